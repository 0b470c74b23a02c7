/*
 * Defines code compiled at runtime, which computes a result from a context map.
 */
package com.github.valnorex.springx.classloader;

import java.util.Map;

/**
 * 动态执行器
 */
public interface DynamicHandler<T> {
    T handle(Map<String, Object> context);
}
