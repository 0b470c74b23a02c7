/*
 * Runs ad hoc SQL through the DAO that getCommonDao() returns, and passes each call straight
 * through to that DAO without changing it. The one exception is the queryListMap overload that
 * takes a method reference. Most overloads come in pairs: one binds positional parameters from an
 * array or varargs, the other binds named parameters from a Map. Results are typed single values,
 * typed lists, keyed maps of typed rows, or raw row maps, in plain or "Camel" form. The DAO
 * decides how each result is shaped.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl.select;

import com.github.valnorex.springx.function.SerializableFunction;
import com.github.valnorex.springx.mybatisplus.mapper.select.SelectCommonMapper;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.mybatisplus.util.FunctionUtil;

import java.util.List;
import java.util.Map;

/**
 * Stateless apart from the inherited DAO access, so every method depends only on its arguments and
 * getCommonDao().
 */
public class SelectCommonProviderHandler extends AbstractSelectProviderHandler implements SelectCommonMapper<Object> {

    /**
     * Returns one value converted to clazz. The count handler uses this with Long.class to read a
     * single count(1) cell.
     */
    @Override
    public <E> E query(String sql, Class<E> clazz, Object[] params) {
        return getCommonDao().query(sql, clazz, params);
    }
    @Override
    public <E> E query(String sql, Class<E> clazz, Map<String, Object> params) {
        return getCommonDao().query(sql, clazz, params);
    }
    @Override
    public <E> List<E> queryList(String sql, Class<E> beanClass, Object[] params) {
        return getCommonDao().queryList(sql, beanClass, params);
    }

    @Override
    public <E> List<E> queryList(String sql, Class<E> beanClass, Map<String, Object> params) {
        return getCommonDao().queryList(sql, beanClass, params);
    }

    @Override
    public <E> Map<String, E> queryListMap(String sql, Class<E> valueClazz, Object[] params) {
        return getCommonDao().queryListMap(sql, valueClazz, params);
    }

    /**
     * The key column is passed to the DAO as given, either as an index or as a name.
     */
    @Override
    public <E> Map<String, E> queryListMap(String sql, String keyColumnIndexOrName, Class<E> valueClazz, Object... params) {
        return getCommonDao().queryListMap(sql, keyColumnIndexOrName, valueClazz, params);
    }

    /**
     * Resolves the key column from the method reference, then takes the same path as the
     * string-keyed overload. Both therefore key the result map the same way. The property is
     * written as the column it maps to in the value class, as in conditions and sorts.
     */
    @Override
    public <E> Map<String, E> queryListMap(String sql, SerializableFunction<E> function, Class<E> valueClazz, Object... params) {
        // Extracts the property name from the serializable method reference, for example the
        // getter passed by the caller.
        String propertyName = FunctionUtil.getPropertyName(function);
        // Looks the property up in valueClazz's property-to-column map. If there is no entry, it
        // falls back to EntityUtil.camelCase2underline of the property name, so unmapped
        // properties still produce a column name.
        String columnName = EntityUtil.getPropertyColumnMappings(valueClazz)
                .getOrDefault(propertyName, EntityUtil.camelCase2underline(propertyName));
        return getCommonDao().queryListMap(sql, columnName, valueClazz, params);
    }

    @Override
    public List<Map<String, Object>> queryListMap(String sql, Object... params) {
        return getCommonDao().queryListMap(sql, params);
    }

    @Override
    public List<Map<String, Object>> queryCamelListMap(String sql, Object... params) {
        return getCommonDao().queryCamelListMap(sql, params);
    }

    @Override
    public Map<String, Object> queryMap(String sql, Object... params) {
        return getCommonDao().queryMap(sql, params);
    }

    @Override
    public Map<String, Object> queryCamelMap(String sql, Object... params) {
        return getCommonDao().queryCamelMap(sql, params);
    }

    @Override
    public List<Map<String, Object>> queryListMap(String sql, Map<String, Object> params) {
        return getCommonDao().queryListMap(sql, params);
    }

    @Override
    public List<Map<String, Object>> queryCamelListMap(String sql, Map<String, Object> params) {
        return getCommonDao().queryCamelListMap(sql, params);
    }

    @Override
    public Map<String, Object> queryMap(String sql, Map<String, Object> params) {
        return getCommonDao().queryMap(sql, params);
    }

    @Override
    public Map<String, Object> queryCamelMap(String sql, Map<String, Object> params) {
        return getCommonDao().queryCamelMap(sql, params);
    }

}
