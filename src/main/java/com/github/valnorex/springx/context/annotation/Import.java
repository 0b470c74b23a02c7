package com.github.valnorex.springx.context.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 导入其他类到容器中
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@Component
public @interface Import {

    /**
     * 包扫描的基本路径
     */
    String[] value() default {};

    /**
     * 注入的类名
     */
    Class<?>[] classes() default {};

}
