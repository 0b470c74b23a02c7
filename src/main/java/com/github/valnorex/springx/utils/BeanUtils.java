/*
 * Builds a new object of a target class and fills it from same-named fields of a source object,
 * converting each value with ObjectUtils.cast.
 */
package com.github.valnorex.springx.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Bean 工具类
 */
public class BeanUtils {

    /**
     * 创建 targetClass 的对象，并把 source 中同名字段的值（转换为目标字段的类型）复制过去
     */
    public static <T> T copyProperties(Object source, Class<T> targetClass) {
        // The target is created through its no-argument constructor even when source is null, so a
        // null source yields a blank object rather than null.
        T target = ClassUtils.newObject(targetClass);
        if (source == null) {
            return target;
        }
        for (Class<?> current = targetClass; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field targetField : current.getDeclaredFields()) {
                int modifiers = targetField.getModifiers();
                Field sourceField = ReflectionUtils.findField(source.getClass(), targetField.getName());
                // Static and final target fields are skipped. The source field is looked up
                // through the source's whole class chain, so inherited source fields count.
                if (sourceField == null || Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                try {
                    sourceField.setAccessible(true);
                    targetField.setAccessible(true);
                    targetField.set(target, ObjectUtils.cast(sourceField.get(source), targetField.getType()));
                } catch (IllegalAccessException e) {
                    throw ExceptionUtils.unchecked(e);
                }
            }
        }
        return target;
    }
}
