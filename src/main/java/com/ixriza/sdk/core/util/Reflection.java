/*
 * Finds a static method by name and by exact parameter types, each the runtime class of its
 * argument, and invokes it with no receiver. A missing class or method throws, and an exception
 * thrown by the method itself arrives wrapped in InvocationTargetException.
 */
package com.ixriza.sdk.core.util;

import java.lang.reflect.Method;

/**
 * Calls into optional modules that may be absent from the app.
 */
public class Reflection {

    /**
     * Calls the static method of className that takes args' classes (none when args is null).
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
        for (int i = 0; i < types.length; i++) {
            // For example, args {"a", 5} give (String, Integer), so a method declared as (String,
            // int) is not matched.
            types[i] = args[i].getClass();
        }
        Method method = Class.forName(className).getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}
