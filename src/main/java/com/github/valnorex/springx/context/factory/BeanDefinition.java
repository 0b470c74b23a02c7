/*
 * Immutable pair of a bean instance and a class, both fixed at construction. The class comes from
 * the caller, not from the object.
 */
package com.github.valnorex.springx.context.factory;

/**
 * bean 定义：bean 对象及其类
 */
public class BeanDefinition {

    private final Object object;
    private final Class<?> clazz;

    public BeanDefinition(Object object, Class<?> clazz) {
        this.object = object;
        this.clazz = clazz;
    }

    public Object getObject() {
        return object;
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
