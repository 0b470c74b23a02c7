/*
 * Thin delegates to FunctionUtils that resolve a property or column name from a serializable
 * function reference.
 */
package com.github.valnorex.springx.mybatisplus.util;

import com.github.valnorex.springx.function.SerializableFunction;
import com.github.valnorex.springx.utils.FunctionUtils;

public class FunctionUtil {

    public static String getPropertyName(SerializableFunction function) {
        return FunctionUtils.getPropertyName(function);
    }

    public static String getColumnName(SerializableFunction function) {
        return FunctionUtils.getColumnName(function);
    }
}
