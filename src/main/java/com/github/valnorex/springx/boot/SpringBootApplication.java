/*
 * Runtime-retained, type-level annotation for the startup class that is itself meta-annotated with
 * Configuration; its attributes carry launch options, each with a default.
 */
package com.github.valnorex.springx.boot;

import com.github.valnorex.springx.context.annotation.Configuration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 启动注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Configuration
public @interface SpringBootApplication {

    String[] basePackages() default {};

    /**
     * Excluded types can be given as class references here or as name strings below.
     */
    Class<?>[] exclude() default {};

    String[] excludeName() default {};

    /**
     * Defaults: async off, tray on, debug off.
     */
    boolean asyncEnabled() default false;

    boolean trayEnabled() default true;

    boolean debug() default false;

    String name() default "";
}
