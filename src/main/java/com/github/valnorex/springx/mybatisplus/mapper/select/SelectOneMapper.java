/*
 * Declares queries that return a single entity T: by primary key, or filtered by a Condition or an
 * example entity, optionally with Hints. findLastOne and findSingle are further single-row
 * variants sent to the same handler class.
 */
package com.github.valnorex.springx.mybatisplus.mapper.select;

import com.github.valnorex.springx.mybatisplus.annotation.Provider;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.Mapper;
import com.github.valnorex.springx.mybatisplus.mapper.impl.select.SelectOneProviderHandler;

import java.io.Serializable;

/**
 * Single-row queries go through SelectOneProviderHandler.
 */
public interface SelectOneMapper<T> extends Mapper<T> {

    @Provider(type = SelectOneProviderHandler.class)
    <K extends Serializable> T findByPrimaryKey(K primaryKey);

    /**
     * findOne(null) is ambiguous between the Condition and T overloads, so a null filter needs a
     * cast.
     */
    @Provider(type = SelectOneProviderHandler.class)
    T findOne(Condition condition);

    @Provider(type = SelectOneProviderHandler.class)
    T findOne(Condition condition, Hints hints);

    @Provider(type = SelectOneProviderHandler.class)
    T findOne(T entity);

    @Provider(type = SelectOneProviderHandler.class)
    T findOne(T entity, Hints hints);

    @Provider(type = SelectOneProviderHandler.class)
    T findLastOne(Condition condition);

    @Provider(type = SelectOneProviderHandler.class)
    T findLastOne(T entity);

    @Provider(type = SelectOneProviderHandler.class)
    T findSingle(Condition condition);
}
