package com.landaRen.support.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reaches classes that may be missing from a build (optional modules) by name.
 */
public class ReflectionUtils {
    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Object newInstance(String className) throws Exception {
        return getClass(className).getDeclaredConstructor().newInstance();
    }

    public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args) throws Exception {
        return getClass(className).getDeclaredConstructor(parameterTypes).newInstance(args);
    }

    /**
     * An instance of the named interface whose calls all go to the handler.
     */
    public static Object newInstanceInterface(ClassLoader loader, String interfaceName, InvocationHandler handler)
            throws ClassNotFoundException {
        return Proxy.newProxyInstance(loader, new Class<?>[]{Class.forName(interfaceName, false, loader)}, handler);
    }

    /**
     * Calls a public method; null parameter types and arguments mean none.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws Exception {
        Method method = target.getClass().getMethod(methodName, parameterTypes == null ? new Class<?>[0] : parameterTypes);
        return method.invoke(target, args == null ? new Object[0] : args);
    }

    public static Object getStaticFieldValue(String className, String fieldName) throws Exception {
        return getClass(className).getField(fieldName).get(null);
    }
}
