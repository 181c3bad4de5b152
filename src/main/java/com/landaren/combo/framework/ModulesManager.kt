/*
 * Maps fixed module names to class names and reads each class's static INSTANCE field, which is
 * the field a Kotlin object exposes. Loaded modules are cached by name. Dispatchers are looked up
 * on each call as the nested "$Dispatcher" class. An unknown name, a missing class or a missing
 * field gives null.
 */
package com.landaren.combo.framework

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds the modules by name. Each module is a Kotlin object, its Dispatcher a nested object; a kind
 * whose class is not in this build answers null.
 */
object ModulesManager {
    /**
     * Insertion order is kept, and modules() loads and returns modules in this order.
     */
    private val moduleClasses = linkedMapOf(
        "launch" to "com.torvinor.framework.LaunchModule",
        "log" to "com.torvinor.framework.module.log.LogModule",
        "ua" to "com.landaren.combo.ua.UAModule",
        "attribution" to "com.landaren.combo.attribution.AttributionModule",
        "account" to "com.landaren.combo.account.AccountModule",
    )

    private val loaded = ConcurrentHashMap<String, Any>()

    fun loadModule(name: String): Any? {
        val className = moduleClasses[name] ?: return null
        // Only non-null results are cached, so a module whose class is missing is looked up by
        // reflection again on every call.
        return loaded[name] ?: objectOf(className)?.also { loaded[name] = it }
    }

    fun dispatcher(name: String): IComboDispatcher? {
        val className = moduleClasses[name] ?: return null
        // "ua" resolves to "com.landaren.combo.ua.UAModule$Dispatcher". The result is not cached,
        // and a failed cast gives null.
        return objectOf("$className\$Dispatcher") as? IComboDispatcher
    }

    fun modules(): List<IComboModuleInterfaceRoot> =
        moduleClasses.keys.mapNotNull { loadModule(it) as? IComboModuleInterfaceRoot }

    private fun objectOf(className: String): Any? = try {
        // get(null) reads a static field; class, field and access failures all come out as null.
        Class.forName(className).getField("INSTANCE").get(null)
    } catch (e: ReflectiveOperationException) {
        null
    }
}
