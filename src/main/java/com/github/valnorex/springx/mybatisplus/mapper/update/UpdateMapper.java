/*
 * Declares updates that return an int: of one entity by primary key, of one entity with a
 * Condition, or of an Iterable of entities by primary key. Each has a Hints variant, and all go
 * through @Provider to one handler class.
 */
package com.github.valnorex.springx.mybatisplus.mapper.update;

import com.github.valnorex.springx.mybatisplus.annotation.Provider;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.Mapper;
import com.github.valnorex.springx.mybatisplus.mapper.impl.update.UpdateProviderHandler;

/**
 * Every update goes through UpdateProviderHandler.
 */
public interface UpdateMapper<T> extends Mapper<T> {

    @Provider(type = UpdateProviderHandler.class)
    int updateByPrimaryKey(T entity);

    @Provider(type = UpdateProviderHandler.class)
    int updateByPrimaryKeyHints(T entity, Hints hints);

    @Provider(type = UpdateProviderHandler.class)
    int update(T entity, Condition condition);

    @Provider(type = UpdateProviderHandler.class)
    int updateByHints(T entity, Condition condition, Hints hints);

    /**
     * This method is overloaded for the Hints variant instead of getting a separate Hints-suffixed
     * name, as updateByPrimaryKeyHints does.
     */
    @Provider(type = UpdateProviderHandler.class)
    int updateBatchByPrimaryKey(Iterable<T> entities);

    @Provider(type = UpdateProviderHandler.class)
    int updateBatchByPrimaryKey(Iterable<T> entities, Hints hints);
}
