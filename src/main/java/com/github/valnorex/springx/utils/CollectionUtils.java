/*
 * Reports a collection as empty when it is null or has no elements.
 */
package com.github.valnorex.springx.utils;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
