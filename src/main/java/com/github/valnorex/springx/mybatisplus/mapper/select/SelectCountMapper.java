/*
 * Declares row counts returned as long: over all rows, over rows matching a Condition, or over
 * rows matching an example entity. Each is routed by @Provider to one handler class.
 */
package com.github.valnorex.springx.mybatisplus.mapper.select;

import com.github.valnorex.springx.mybatisplus.annotation.Provider;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.mapper.Mapper;
import com.github.valnorex.springx.mybatisplus.mapper.impl.select.SelectCountProviderHandler;

/**
 * Counts go through SelectCountProviderHandler.
 */
public interface SelectCountMapper<T> extends Mapper<T> {

    @Provider(type = SelectCountProviderHandler.class)
    long count();

    @Provider(type = SelectCountProviderHandler.class)
    long countByCondition(Condition condition);

    @Provider(type = SelectCountProviderHandler.class)
    long countByEntity(T entity);
}
