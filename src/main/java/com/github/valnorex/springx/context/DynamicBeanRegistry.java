/*
 * Hook that returns extra bean definitions keyed by bean name; the overload taking classes falls
 * back to the context-only one, whose default adds nothing.
 */
package com.github.valnorex.springx.context;

import com.github.valnorex.springx.context.factory.BeanDefinition;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * 动态bean注册器
 */
public interface DynamicBeanRegistry {

    /**
     * 动态注册bean
     */
    default Map<String, BeanDefinition> registerBeans(ApplicationContext applicationContext){
        // An empty map means no beans are registered.
        return Collections.emptyMap();
    }

    /**
     * 动态注册bean
     */
    default Map<String, BeanDefinition> registerBeans(ApplicationContext applicationContext, Set<Class<?>> classes){
        // Ignores the classes unless an implementation overrides this.
        return registerBeans(applicationContext);
    }
}
