/*
 * Turns any Throwable into something a caller can throw without declaring it, and renders stack
 * traces as text.
 */
package com.github.valnorex.springx.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

/**
 * 异常工具类
 */
public class ExceptionUtils {

    /**
     * 转为非受检异常：RuntimeException 原样返回，反射调用的异常取其目标异常
     */
    public static RuntimeException unchecked(Throwable throwable) {
        // Reflective calls wrap the real exception, so an InvocationTargetException holding an
        // IllegalStateException returns that IllegalStateException. Errors are thrown here rather
        // than returned, and checked exceptions get wrapped.
        if (throwable instanceof InvocationTargetException && throwable.getCause() != null) {
            return unchecked(throwable.getCause());
        }
        if (throwable instanceof RuntimeException) {
            return (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        return new RuntimeException(throwable);
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }
}
