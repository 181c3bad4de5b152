package com.landaren.combo

import com.torvinor.framework.utils.ComboLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * While global auto-test is on, modules are handed out behind this proxy, which logs every call
 * the game makes on them before passing it on.
 */
class AutoTestInvocationHandler(private val target: Any?) : InvocationHandler {

    val proxyInstance: Any?
        get() {
            val target = target ?: return null
            val interfaces = generateSequence<Class<*>>(target.javaClass) { it.superclass }
                .flatMap { it.interfaces.asSequence() }.distinct().toList().toTypedArray()
            return Proxy.newProxyInstance(target.javaClass.classLoader, interfaces, this)
        }

    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        ComboLog.d("auto test: ${method.declaringClass.simpleName}.${method.name}(${args?.joinToString() ?: ""})")
        return try {
            method.invoke(target, *(args ?: emptyArray()))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }
}
