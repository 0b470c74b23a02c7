/*
 * Bean lookup by name, by name and type, or by type alone, plus a check that a name exists.
 */
package com.github.valnorex.springx.context.factory;

/**
 * bean工厂
 */
public interface BeanFactory {

    Object getBean(String beanName);

    <T> T getBean(String beanName, Class<T> requiredType);

    <T> T getBean(Class<T> requiredType);

    boolean containsBean(String beanName);
}
