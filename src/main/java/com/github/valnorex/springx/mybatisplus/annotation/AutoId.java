/*
 * Runtime field annotation that picks a primary key generation strategy from four choices. The
 * strategy defaults to auto and overwrite defaults to false.
 */
package com.github.valnorex.springx.mybatisplus.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置主键生成
 */
@Documented
@Inherited
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoId {
	Strategy value() default Strategy.auto;
	boolean overwrite() default false;
	enum Strategy {
    	uuid, uuid32, snowflake, auto
    }
}
