/*
 * Receives the mapper and entity classes a handler serves, set by the mapper proxy right after
 * creating it.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl;

public interface ProviderHandler {

    void setMapperClass(Class<?> mapperClass);
    void setEntityClass(Class<?> entityClass);

}
