package com.github.valnorex.springx.web.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 从查询参数或表单参数取值，转换为参数的类型
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestParam {

    /**
     * 请求参数名
     */
    String value();

    /**
     * 请求中没有该参数时的值，空字符串表示没有默认值
     */
    String defaultValue() default "";

    /**
     * 没有值时是否以 400 拒绝请求
     */
    boolean required() default true;
}
