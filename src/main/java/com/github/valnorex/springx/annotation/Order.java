/*
 * Read at runtime by SimpleApplicationContext to sort DynamicBeanRegistry services; for example,
 * -1 runs before an unannotated registry, which runs before 5.
 */
package com.github.valnorex.springx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 排序，值越小越靠前；没有该注解时按 0 排序
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface Order {

    int value();
}
