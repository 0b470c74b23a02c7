package com.github.valnorex.springx.web.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 从请求头取值，转换为参数的类型
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestHeader {

    /**
     * 请求头名称
     */
    String value();

    /**
     * 请求中没有该请求头时的值，空字符串表示没有默认值
     */
    String defaultValue() default "";

    /**
     * 没有值时是否以 400 拒绝请求
     */
    boolean required() default true;
}
