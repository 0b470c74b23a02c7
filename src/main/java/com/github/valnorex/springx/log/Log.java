/*
 * Static shortcut that sends info messages to one shared Logger named after Log.
 */
package com.github.valnorex.springx.log;

/**
 * 静态日志入口
 */
public class Log {

    private static final Logger logger = LoggerFactory.getLogger(Log.class);

    public static void info(String format, Object... args) {
        logger.info(format, args);
    }
}
