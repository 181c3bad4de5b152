/*
 * Loads classes by name and works with them by reflection. It can build an instance through the
 * no-argument constructor, call a public method on an object, or make a proxy of a named
 * interface.
 */
package com.landaren.aerial.cn.utils

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/**
 * Reaches a library that may be absent from the app by name.
 */
object ReflectionUtils {
    fun getClass(className: String): Class<*>? = Class.forName(className)

    fun newInstance(className: String): Any? = Class.forName(className).getDeclaredConstructor().newInstance()

    fun invokeMethod(target: Any?, name: String, paramTypes: Array<Class<*>?>?, args: Array<Any?>?): Any? {
        // A null paramTypes or args stands for a method that takes no arguments.
        val method = target!!.javaClass.getMethod(name, *(paramTypes ?: emptyArray()))
        method.isAccessible = true
        return method.invoke(target, *(args ?: emptyArray()))
    }

    fun newInstanceInterface(loader: ClassLoader?, interfaceName: String, handler: InvocationHandler): Any? =
        Proxy.newProxyInstance(loader, arrayOf(Class.forName(interfaceName, true, loader)), handler)
}
