/*
 * Type helpers over reflection: type checks that treat primitives as their wrappers, lookup of
 * generic type arguments on superclasses and interfaces, and creation of objects through a
 * no-argument constructor. The generic lookups share toClass, which turns a type argument into a
 * Class or null.
 */
package com.github.valnorex.springx.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.temporal.Temporal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 类工具类
 */
public class ClassUtils {

    /**
     * Holds the eight primitive types; void.class is absent, so wrap returns it unchanged.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVE_WRAPPERS = new HashMap<>();

    static {
        PRIMITIVE_WRAPPERS.put(boolean.class, Boolean.class);
        PRIMITIVE_WRAPPERS.put(byte.class, Byte.class);
        PRIMITIVE_WRAPPERS.put(char.class, Character.class);
        PRIMITIVE_WRAPPERS.put(short.class, Short.class);
        PRIMITIVE_WRAPPERS.put(int.class, Integer.class);
        PRIMITIVE_WRAPPERS.put(long.class, Long.class);
        PRIMITIVE_WRAPPERS.put(float.class, Float.class);
        PRIMITIVE_WRAPPERS.put(double.class, Double.class);
    }

    /**
     * 基本类型转为包装类型，其他类型原样返回
     */
    public static Class<?> wrap(Class<?> clazz) {
        return PRIMITIVE_WRAPPERS.getOrDefault(clazz, clazz);
    }

    /**
     * superType 是否为 type 的父类或接口，基本类型与其包装类型视为相同
     */
    public static boolean isAssignableFrom(Class<?> superType, Class<?> type) {
        // Both sides are wrapped before the check, so (Integer.class, int.class) is true, but
        // (long.class, Integer.class) is false because no widening is applied.
        return wrap(superType).isAssignableFrom(wrap(type));
    }

    /**
     * 基本类型及其包装类型
     */
    public static boolean isBaseType(Class<?> clazz) {
        // containsValue matches the wrapper classes, so Integer.class and int.class both count.
        return clazz.isPrimitive() || PRIMITIVE_WRAPPERS.containsValue(clazz);
    }

    public static boolean isString(Class<?> clazz) {
        return CharSequence.class.isAssignableFrom(clazz);
    }

    public static boolean isNumber(Class<?> clazz) {
        return Number.class.isAssignableFrom(wrap(clazz));
    }

    public static boolean isDate(Class<?> clazz) {
        // Besides Date and its subclasses, any Temporal such as LocalDate counts.
        return Date.class.isAssignableFrom(clazz) || Temporal.class.isAssignableFrom(clazz);
    }

    public static <T> Class<T> getGenericType(Class<?> clazz) {
        return getGenericType(clazz, 0);
    }

    /**
     * 父类的泛型参数，如 UserDao extends BaseDao&lt;User&gt; 取得 User；子类没有泛型时继续向上查找
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getGenericType(Class<?> clazz, int index) {
        // For class C extends A and A extends B<String>, C's superclass A is not parameterized, so
        // the loop moves on to A and returns String. An index past the argument count throws
        // ArrayIndexOutOfBoundsException, and a type variable argument gives null.
        for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            Type type = current.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[index];
                return (Class<T>) toClass(argument);
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no generic super class");
    }

    public static <T> Class<T> getSupperGenericType(Class<?> clazz) {
        return getGenericType(clazz, 0);
    }

    /**
     * 接口的第一个泛型参数，如 UserMapper extends BaseMapper&lt;User&gt; 取得 User
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getInterfaceGenericType(Class<?> clazz) {
        // Directly declared interfaces are checked first, taking only the first type argument and
        // skipping one that toClass cannot resolve. Then each of those interfaces is searched for
        // its own super-interfaces. Superclasses are not searched, and null means no match.
        for (Type type : clazz.getGenericInterfaces()) {
            if (type instanceof ParameterizedType) {
                Class<?> argument = toClass(((ParameterizedType) type).getActualTypeArguments()[0]);
                if (argument != null) {
                    return (Class<T>) argument;
                }
            }
        }
        for (Class<?> anInterface : clazz.getInterfaces()) {
            Class<T> argument = getInterfaceGenericType(anInterface);
            if (argument != null) {
                return argument;
            }
        }
        return null;
    }

    /**
     * A parameterized argument such as List<String> resolves to List; type variables, wildcards
     * and generic arrays give null.
     */
    private static Class<?> toClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return null;
    }

    /**
     * 通过无参构造方法创建对象
     */
    public static <T> T newObject(Class<T> clazz) {
        try {
            // setAccessible lets this reach a private constructor too. A missing constructor, an
            // abstract class or an exception thrown by the constructor comes back unchecked, the
            // last unwrapped by ExceptionUtils.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw ExceptionUtils.unchecked(e);
        }
    }
}
