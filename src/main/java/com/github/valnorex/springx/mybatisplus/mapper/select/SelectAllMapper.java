/*
 * Declares list queries that return List<T> and are all bound by @Provider to one handler class.
 * findAll takes no filter. The other methods filter by a raw where string with varargs params, by
 * a Condition, or by an example entity; findAllHints, findAllByConditionHints and
 * findAllByEntityHints add Hints.
 */
package com.github.valnorex.springx.mybatisplus.mapper.select;

import com.github.valnorex.springx.mybatisplus.annotation.Provider;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.Mapper;
import com.github.valnorex.springx.mybatisplus.mapper.impl.select.SelectAllProviderHandler;

import java.util.List;

/**
 * Every list query goes through SelectAllProviderHandler.
 */
public interface SelectAllMapper<T> extends Mapper<T> {

    @Provider(type = SelectAllProviderHandler.class)
    List<T> findAll();

    @Provider(type = SelectAllProviderHandler.class)
    List<T> findAllByWhere(String where, Object... params);

    @Provider(type = SelectAllProviderHandler.class)
    List<T> findAllHints(Hints hints);

    @Provider(type = SelectAllProviderHandler.class)
    List<T> findAllByCondition(Condition condition);

    @Provider(type = SelectAllProviderHandler.class)
    List<T> findAllByConditionHints(Condition condition, Hints hints);

    @Provider(type = SelectAllProviderHandler.class)
    List<T> findAllByEntity(T entity);

    @Provider(type = SelectAllProviderHandler.class)
    List<T> findAllByEntityHints(T entity, Hints hints);
}
