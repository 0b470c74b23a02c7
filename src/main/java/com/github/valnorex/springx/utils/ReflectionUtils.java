/*
 * Reflective field reads and method calls by name. The name-based calls go through findMethod,
 * which picks a method by name, argument count, static flag and argument types. They then go
 * through invokeMethod, which passes failures to ExceptionUtils.
 */
package com.github.valnorex.springx.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射工具类，方法抛出的异常原样（非受检）抛出
 */
public class ReflectionUtils {

    public static Field findField(Class<?> clazz, String name) {
        // The walk goes up to Object and returns the first declared match, so a subclass field
        // hides a same-named superclass field.
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }

    public static Object getField(String fieldName, Object target) {
        Field field = findField(target.getClass(), fieldName);
        Assert.notNull(field, "no field " + fieldName + " in " + target.getClass().getName());
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw ExceptionUtils.unchecked(e);
        }
    }

    public static Object invokeMethod(Method method, Object target, Object... args) {
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            // Failures pass through ExceptionUtils, so an exception thrown by the invoked method
            // surfaces as itself, unwrapped.
            throw ExceptionUtils.unchecked(e);
        }
    }

    /**
     * 按方法名和参数个数查找对象的方法（含父类）并调用
     */
    public static Object invokeMethod(Object target, String methodName, Object... args) {
        return invokeMethod(findMethod(target.getClass(), methodName, args, false), target, args);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String methodName, Object... args) {
        // Casting null to Object makes the second argument unfit for a String parameter, so only
        // the Method overload applies.
        return invokeMethod(findMethod(clazz, methodName, args, true), (Object) null, args);
    }

    private static Method findMethod(Class<?> clazz, String methodName, Object[] args, boolean statics) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            // The first match wins, and the class is searched before its superclasses.
            // getDeclaredMethods has no fixed order, so when two overloads both fit the arguments,
            // either one may be chosen.
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(methodName)
                        && method.getParameterCount() == args.length
                        && Modifier.isStatic(method.getModifiers()) == statics
                        && isCompatible(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no method " + methodName + " in " + clazz.getName());
    }

    private static boolean isCompatible(Class<?>[] parameterTypes, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            // A null argument fits any parameter. Boxed arguments fit primitive parameters through
            // wrap, so an Integer fits int but not long.
            if (args[i] != null && !ClassUtils.isAssignableFrom(parameterTypes[i], args[i].getClass())) {
                return false;
            }
        }
        return true;
    }
}
