package com.github.valnorex.springx.web.annotation;

import com.github.valnorex.springx.web.constant.RequestMethod;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求映射，用在控制器类上时为其方法路径的前缀
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestMapping {

    /**
     * 路径，为空时方法取方法名，类取类名首字母小写（带和去掉 Controller 两种）
     */
    String[] value() default {};

    /**
     * 支持的请求方法，为空时为 GET、POST、PUT 和 DELETE
     */
    RequestMethod[] method() default {};

    /**
     * 响应的 Content-Type，为空时为 JSON
     */
    String[] produces() default {};

    /**
     * 是否打印请求日志
     */
    boolean printLog() default true;

    /**
     * 日志中是否带请求体
     */
    boolean printLogBody() default true;

    /**
     * 日志中是否带返回结果
     */
    boolean printLogResult() default false;
}
