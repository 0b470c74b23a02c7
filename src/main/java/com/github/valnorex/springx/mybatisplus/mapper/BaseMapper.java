/*
 * Joins the select, insert, update and delete mapper interfaces into one type per entity T, the
 * type MapperFactory builds proxies for.
 */
package com.github.valnorex.springx.mybatisplus.mapper;

import com.github.valnorex.springx.mybatisplus.mapper.delete.DeleteMapper;
import com.github.valnorex.springx.mybatisplus.mapper.insert.InsertMapper;
import com.github.valnorex.springx.mybatisplus.mapper.select.SelectMapper;
import com.github.valnorex.springx.mybatisplus.mapper.update.UpdateMapper;

public interface BaseMapper<T> extends SelectMapper<T>, InsertMapper<T>, UpdateMapper<T>, DeleteMapper<T> {
}
