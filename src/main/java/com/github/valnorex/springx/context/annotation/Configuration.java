/*
 * Runtime, inherited type annotation meta-annotated with Component, so every configuration class
 * also carries the component marker one level up.
 */
package com.github.valnorex.springx.context.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@Component
public @interface Configuration {

    /**
     * Defaults to an empty string.
     */
    String value() default "";
}
