/*
 * Adds to BeanFactory a lookup of every bean of a type, keyed by name, and access to all bean
 * definitions.
 */
package com.github.valnorex.springx.context.factory;

import java.util.Collection;
import java.util.Map;

/**
 *
 * 可列举的bean工厂
 */
public interface ListableBeanFactory extends BeanFactory {

    <T> Map<String, T> getBeansOfType(Class<T> requiredType);

    Collection<BeanDefinition> getBeanDefinitions();

}
