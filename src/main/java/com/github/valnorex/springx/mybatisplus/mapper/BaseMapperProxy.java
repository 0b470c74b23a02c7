/*
 * Adds no methods; a BaseMapper under another type name.
 */
package com.github.valnorex.springx.mybatisplus.mapper;

public interface BaseMapperProxy<T> extends BaseMapper<T> {

}
