/*
 * Declares insert operations on a single entity or on an Iterable of entities, each with a variant
 * that takes Hints. Every method returns an int, and the @Provider annotation on each one names
 * InsertProviderHandler as the handler class. saveAll and saveBatch are separate entries, each
 * with its own Hints variant.
 */
package com.github.valnorex.springx.mybatisplus.mapper.insert;

import com.github.valnorex.springx.mybatisplus.annotation.Provider;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.Mapper;
import com.github.valnorex.springx.mybatisplus.mapper.impl.insert.InsertProviderHandler;

/**
 * Every insert goes through InsertProviderHandler; generated keys are written back to the entities.
 */
public interface InsertMapper<T> extends Mapper<T> {

    @Provider(type = InsertProviderHandler.class)
    int save(T entity);

    @Provider(type = InsertProviderHandler.class)
    int saveByHints(T entity, Hints hints);

    @Provider(type = InsertProviderHandler.class)
    int saveAll(Iterable<T> entities);

    @Provider(type = InsertProviderHandler.class)
    int saveAllByHints(Iterable<T> entities, Hints hints);

    @Provider(type = InsertProviderHandler.class)
    int saveBatch(Iterable<T> entities);

    @Provider(type = InsertProviderHandler.class)
    int saveBatchByHints(Iterable<T> entities, Hints hints);
}
