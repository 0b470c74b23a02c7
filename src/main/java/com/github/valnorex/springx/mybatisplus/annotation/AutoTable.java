package com.github.valnorex.springx.mybatisplus.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.persistence.Index;
import javax.persistence.Table;

/**
 * 设置表自动创建
 */
@Documented
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Table
public @interface AutoTable {
	/**
	 * table name
	 */
	String name() default "";
	/**
	 * 备注
	 */
	String comment() default "";
	/**
	 * 字符集
	 */
	String charset() default "";
	/**
	 * indexes
	 */
	Index[] indexes() default {};
	/**
	 * 是否启用自动建表
	 */
	boolean enabled() default true;
	/**
	 * 支持检测并添加新字段
	 */
	boolean addColumn() default true;
	/**
	 * 支持检测并删除多余字段
	 */
	boolean dropColumn() default false;
}
