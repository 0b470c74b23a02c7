/*
 * Argument checks that throw IllegalArgumentException with the given message; notNull is isTrue
 * applied to a non-null test.
 */
package com.github.valnorex.springx.utils;

/**
 * 断言，不满足时抛出 IllegalArgumentException
 */
public class Assert {

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object object, String message) {
        isTrue(object != null, message);
    }
}
