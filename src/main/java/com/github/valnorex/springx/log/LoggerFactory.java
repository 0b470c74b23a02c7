/*
 * Creates a new Logger, named after the class's fully qualified name, on every call.
 */
package com.github.valnorex.springx.log;

/**
 * 日志记录器工厂
 */
public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getName());
    }
}
