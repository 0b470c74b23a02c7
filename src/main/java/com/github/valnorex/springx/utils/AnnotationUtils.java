/*
 * Finds an annotation on a class or method, either placed directly or carried as a meta-annotation
 * on another annotation type. The class search walks the superclass chain and, at each level, that
 * class's interfaces. The private overload does the depth-first meta search and shares one visited
 * set across its recursion, so annotation types that annotate each other are not searched again.
 */
package com.github.valnorex.springx.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * 注解查找工具类，支持注解上的注解（元注解）
 */
public class AnnotationUtils {

    /**
     * 在类、其注解的元注解、父类和接口上查找注解
     */
    public static <A extends Annotation> A findAnnotation(Class<?> clazz, Class<A> annotationType) {
        // The first hit wins. A class's own annotations and their meta-annotations are checked
        // before its interfaces, and both come before the superclass.
        for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            A annotation = findAnnotation(current, annotationType, new HashSet<>());
            if (annotation != null) {
                return annotation;
            }
            for (Class<?> anInterface : current.getInterfaces()) {
                // Recursing through the public overload lets the search reach interfaces extended
                // by this interface, since an interface has no superclass.
                annotation = findAnnotation(anInterface, annotationType);
                if (annotation != null) {
                    return annotation;
                }
            }
        }
        return null;
    }

    /**
     * 在方法及其注解的元注解上查找注解
     */
    public static <A extends Annotation> A findAnnotation(Method method, Class<A> annotationType) {
        // Only the method itself is searched, not the methods it overrides.
        return findAnnotation(method, annotationType, new HashSet<>());
    }

    private static <A extends Annotation> A findAnnotation(AnnotatedElement element, Class<A> annotationType,
                                                           Set<Class<?>> visited) {
        A annotation = element.getAnnotation(annotationType);
        if (annotation != null) {
            return annotation;
        }
        for (Annotation present : element.getAnnotations()) {
            Class<? extends Annotation> presentType = present.annotationType();
            // Types from java.lang.annotation, such as Retention, are skipped. A type already in
            // visited is also skipped, which stops endless loops.
            if (presentType.getName().startsWith("java.lang.annotation") || !visited.add(presentType)) {
                continue;
            }
            annotation = findAnnotation(presentType, annotationType, visited);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }
}
