/*
 * Declares raw-SQL queries. Each takes the SQL text plus either positional params as varargs or
 * named params as a Map. Results come back as one typed value, a typed list, a map of typed
 * values, or untyped rows as maps. The queryCamel methods mirror queryListMap and queryMap one for
 * one. Every method goes to the same handler class through @Provider.
 */
package com.github.valnorex.springx.mybatisplus.mapper.select;

import com.github.valnorex.springx.function.SerializableFunction;
import com.github.valnorex.springx.mybatisplus.annotation.Provider;
import com.github.valnorex.springx.mybatisplus.mapper.Mapper;
import com.github.valnorex.springx.mybatisplus.mapper.impl.select.SelectCommonProviderHandler;

import java.util.List;
import java.util.Map;

/**
 * Raw SQL queries go through SelectCommonProviderHandler; positional parameters come as an array,
 * named ${name} parameters as a map.
 */
public interface SelectCommonMapper<T> extends Mapper<T> {

    @Provider(type = SelectCommonProviderHandler.class)
    <E> E query(String sql, Class<E> clazz, Object... params);

    /**
     * Java picks this overload only when the argument's static type is Map<String, Object>. A
     * Map<String, String> does not match it, and it binds instead as a single positional value of
     * the varargs form.
     */
    @Provider(type = SelectCommonProviderHandler.class)
    <E> E query(String sql, Class<E> clazz, Map<String, Object> params);

    @Provider(type = SelectCommonProviderHandler.class)
    <E> List<E> queryList(String sql, Class<E> clazz, Object... params);

    @Provider(type = SelectCommonProviderHandler.class)
    <E> List<E> queryList(String sql, Class<E> beanClass, Map<String, Object> params);

    @Provider(type = SelectCommonProviderHandler.class)
    <E> Map<String, E> queryListMap(String sql, Class<E> valueClazz, Object... params);

    /**
     * The key column is given as one String, whether a name or an index is meant.
     */
    @Provider(type = SelectCommonProviderHandler.class)
    <E> Map<String, E> queryListMap(String sql, String keyColumnIndexOrName, Class<E> valueClazz, Object... params);

    /**
     * The map key is taken through a SerializableFunction, such as a method reference on E.
     */
    @Provider(type = SelectCommonProviderHandler.class)
    <E> Map<String, E> queryListMap(String sql, SerializableFunction<E> function, Class<E> valueClazz, Object... params);

    /**
     * A Class cannot be passed here as the first positional value, because the Class<E> overload
     * is more specific and wins.
     */
    @Provider(type = SelectCommonProviderHandler.class)
    List<Map<String, Object>> queryListMap(String sql, Object... params);

    @Provider(type = SelectCommonProviderHandler.class)
    List<Map<String, Object>> queryCamelListMap(String sql, Object... params);

    @Provider(type = SelectCommonProviderHandler.class)
    Map<String, Object> queryMap(String sql, Object... params);

    @Provider(type = SelectCommonProviderHandler.class)
    Map<String, Object> queryCamelMap(String sql, Object... params);

    /**
     * The same rule applies here: only a Map<String, Object> reaches this overload, and other maps
     * fall to the varargs form.
     */
    @Provider(type = SelectCommonProviderHandler.class)
    List<Map<String, Object>> queryListMap(String sql, Map<String, Object> params);

    @Provider(type = SelectCommonProviderHandler.class)
    List<Map<String, Object>> queryCamelListMap(String sql, Map<String, Object> params);

    @Provider(type = SelectCommonProviderHandler.class)
    Map<String, Object> queryMap(String sql, Map<String, Object> params);

    @Provider(type = SelectCommonProviderHandler.class)
    Map<String, Object> queryCamelMap(String sql, Map<String, Object> params);
}
