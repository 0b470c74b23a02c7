/*
 * Declares queries that return List<K> instead of entities, filtered by an example entity or a
 * Condition and always taking Hints. K is inferred at the call site and checked only when an
 * element is read, so a mismatched K surfaces as a ClassCastException at that point.
 */
package com.github.valnorex.springx.mybatisplus.mapper.select;

import com.github.valnorex.springx.mybatisplus.annotation.Provider;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.Mapper;
import com.github.valnorex.springx.mybatisplus.mapper.impl.select.SelectColumnProviderHandler;

import java.io.Serializable;
import java.util.List;

/**
 * Projections and primary key queries go through SelectColumnProviderHandler.
 */
public interface SelectColumnMapper<T> extends Mapper<T> {

    @Provider(type = SelectColumnProviderHandler.class)
    <K> List<K> findColumn(T entity, Class<K> clazz, Hints hints);

    @Provider(type = SelectColumnProviderHandler.class)
    <K> List<K> findColumnByCondition(Condition condition, Class<K> clazz, Hints hints);

    @Provider(type = SelectColumnProviderHandler.class)
    <K extends Serializable> List<K> findPrimaryKeys(Condition condition, Hints hints);

    /**
     * A literal null as the first argument matches both this overload and the Condition one, so
     * such a call needs a cast to compile.
     */
    @Provider(type = SelectColumnProviderHandler.class)
    <K extends Serializable> List<K> findPrimaryKeys(T entity, Hints hints);
}
