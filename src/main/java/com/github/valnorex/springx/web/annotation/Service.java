/*
 * Runtime annotation for service classes, meta-annotated with Component; because it is Inherited,
 * subclasses of an annotated class carry it too.
 */
package com.github.valnorex.springx.web.annotation;

import com.github.valnorex.springx.annotation.AliasFor;
import com.github.valnorex.springx.context.annotation.Component;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@Component
public @interface Service {
    // A name set here is aliased to Component's value; the empty default sets none.
    @AliasFor(
            annotation = Component.class
    )
    String value() default "";
}
