/*
 * Class-level runtime annotation stacked on Controller, so it brings Controller's own
 * meta-annotations, Component among them.
 */
package com.github.valnorex.springx.web.annotation;

import com.github.valnorex.springx.annotation.AliasFor;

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
@Controller
public @interface RestController {
    // Aliased to Controller's value rather than directly to Component's.
    @AliasFor(
            annotation = Controller.class
    )
    String value() default "";
}
