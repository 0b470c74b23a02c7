/*
 * Declares delete by one key, by several keys and by condition. Each method's Provider annotation
 * names DeleteProviderHandler, which the mapper proxy instantiates and then invokes the same
 * method on.
 */
package com.github.valnorex.springx.mybatisplus.mapper.delete;

import com.github.valnorex.springx.mybatisplus.annotation.Provider;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.mapper.Mapper;
import com.github.valnorex.springx.mybatisplus.mapper.impl.delete.DeleteProviderHandler;

import java.io.Serializable;

public interface DeleteMapper<T> extends Mapper<T> {


    @Provider(type = DeleteProviderHandler.class)
    <K extends Serializable> int deleteByPrimaryKey(K primaryKey);

    @Provider(type = DeleteProviderHandler.class)
    <K extends Serializable> int deleteByPrimaryKeys(Iterable<K> primaryKeys);

    @Provider(type = DeleteProviderHandler.class)
    int delete(Condition condition);

}
