/*
 * A String-keyed map whose getters convert stored values on read.
 */
package com.github.valnorex.springx.utils;

import java.util.HashMap;

/**
 * 可按类型取值的 HashMap，值通过 ObjectUtils.cast 转换
 */
public class PropertyHashMap extends HashMap<String, Object> {

    /**
     * A missing key or null value gives null; conversion failures from cast propagate.
     */
    public <T> T getProperty(String key, Class<T> type) {
        return ObjectUtils.cast(get(key), type);
    }

    public Long getLong(String key) {
        return getProperty(key, Long.class);
    }
}
