/*
 * Derives property and column names from serializable getter method references by reading the
 * compiler-generated SerializedLambda.
 */
package com.github.valnorex.springx.utils;

import com.github.valnorex.springx.function.SerializableFunction;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;

/**
 * 从 getter 的方法引用中取得属性名和列名
 */
public class FunctionUtils {

    /**
     * User::getUserName 得到 userName，User::isActive 得到 active
     */
    public static String getPropertyName(SerializableFunction<?> function) {
        String methodName = getSerializedLambda(function).getImplMethodName();
        // The length checks keep a bare "get" or "is" as it is; other names are only passed
        // through lowerFirst.
        if (methodName.startsWith("get") && methodName.length() > 3) {
            methodName = methodName.substring(3);
        } else if (methodName.startsWith("is") && methodName.length() > 2) {
            methodName = methodName.substring(2);
        }
        return StringUtils.lowerFirst(methodName);
    }

    /**
     * User::getUserName 得到 user_name
     */
    public static String getColumnName(SerializableFunction<?> function) {
        return StringUtils.camelCase2underline(getPropertyName(function));
    }

    private static SerializedLambda getSerializedLambda(SerializableFunction<?> function) {
        try {
            // A serializable lambda class gets a private writeReplace method that returns its
            // SerializedLambda. A function without one fails with a NoSuchMethodException wrapped
            // as unchecked.
            Method writeReplace = function.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            return (SerializedLambda) writeReplace.invoke(function);
        } catch (Exception e) {
            throw ExceptionUtils.unchecked(e);
        }
    }
}
