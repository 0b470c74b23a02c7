/*
 * Runtime method annotation that names the ProviderHandler subtype for the annotated method. The
 * type element has no default, so every use of this annotation must give it.
 */
package com.github.valnorex.springx.mybatisplus.annotation;

import com.github.valnorex.springx.mybatisplus.mapper.impl.ProviderHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Provider {

    /** Sql provider handler class */
    Class<? extends ProviderHandler> type();

}
