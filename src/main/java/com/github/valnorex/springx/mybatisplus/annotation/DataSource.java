package com.github.valnorex.springx.mybatisplus.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the data source of a mapper interface or a DAO.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataSource {

    /**
     * 数据库名字
     */
    String name();

    /**
     * 数据库脚本默认存放路径
     */
    String[] paths() default {};

    /**
     * 是否支持sqlite
     */
    boolean sqlite() default false;
}
