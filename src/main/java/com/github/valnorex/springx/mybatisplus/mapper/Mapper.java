/*
 * Shared string keys: one statement name and the parameter names for condition, hints, type,
 * entity, list and primary keys.
 */
package com.github.valnorex.springx.mybatisplus.mapper;

public interface Mapper<T> {
    String GET_GENERIC_MAPPER_SQL = "getGenericMapperSql";
    String PARAM_CONDITION = "condition";
    String PARAM_HINTS = "hints";
    String PARAM_TYPE = "type";
    String PARAM_ENTITY = "entity";
    String PARAM_ENTITIES = "list";
    String PARAM_PRIMARY_KEY = "primaryKey";
    String PARAM_PRIMARY_KEYS = "primaryKeys";


}
