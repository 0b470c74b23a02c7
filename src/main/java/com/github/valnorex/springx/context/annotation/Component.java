/*
 * Runtime, type-level marker; because it is @Inherited, subclasses of an annotated class also
 * report it through getAnnotation.
 */
package com.github.valnorex.springx.context.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 组件注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Component {

    /**
     * Defaults to an empty string.
     */
    String value() default "";
}
