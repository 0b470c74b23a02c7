/*
 * Holds what one route resolves to: the bean definition whose object is invoked, the handler
 * method, its @RequestMapping, and its @CrossOrigin. Lombok's @Data generates the accessors used
 * by Dispatcher.
 */
package com.github.valnorex.springx.web;

import com.github.valnorex.springx.context.factory.BeanDefinition;
import com.github.valnorex.springx.utils.AnnotationUtils;
import com.github.valnorex.springx.web.annotation.CrossOrigin;
import com.github.valnorex.springx.web.annotation.RequestMapping;
import lombok.Data;

import java.lang.reflect.Method;
import java.util.Objects;

@Data
class HandlerMapping {
    private BeanDefinition beanDefinition;
    private Method method;
    private RequestMapping requestMapping;
    private CrossOrigin crossOrigin;

    public HandlerMapping(BeanDefinition beanDefinition, Method method){
        this.beanDefinition = beanDefinition;
        this.method = method;
        requestMapping = AnnotationUtils.findAnnotation(method, RequestMapping.class);
        crossOrigin = AnnotationUtils.findAnnotation(method, CrossOrigin.class);
        // The method-level CrossOrigin wins, and the class-level one is used only when the method
        // has none; both may be absent, leaving the field null.
        if (Objects.isNull(crossOrigin)) {
            crossOrigin = AnnotationUtils.findAnnotation(beanDefinition.getClazz(), CrossOrigin.class);
        }
    }
}
