/*
 * Thin wrapper over java.util.logging. Each level method maps to a JUL Level, with debug as FINE
 * and error as SEVERE, and builds the message by filling each {} with the next argument in order.
 * A Throwable in the last argument is handed to JUL as the thrown value and never fills a slot.
 */
package com.github.valnorex.springx.log;

import java.util.Objects;
import java.util.logging.Level;

/**
 * 日志记录器，{} 为参数占位符，最后一个参数为 Throwable 时输出其堆栈
 */
public class Logger {

    private final java.util.logging.Logger logger;

    Logger(String name) {
        this.logger = java.util.logging.Logger.getLogger(name);
    }

    public void debug(String format, Object... args) {
        log(Level.FINE, format, args);
    }

    public void info(String format, Object... args) {
        log(Level.INFO, format, args);
    }

    public void warn(String format, Object... args) {
        log(Level.WARNING, format, args);
    }

    public void error(String format, Object... args) {
        log(Level.SEVERE, format, args);
    }

    private void log(Level level, String format, Object... args) {
        // Returns early when the level is disabled, so no formatting work is done.
        if (!logger.isLoggable(level)) {
            return;
        }
        Throwable thrown = null;
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            thrown = (Throwable) args[args.length - 1];
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int index;
        while ((index = format.indexOf("{}", from)) >= 0 && argIndex < args.length) {
            // Trace: format "a {} b {}" with args (1, ex) gives "a 1 b {}" logged with ex's stack
            // trace. Any {} left without an argument stays as literal text.
            if (args[argIndex] == thrown && argIndex == args.length - 1) {
                break;
            }
            sb.append(format, from, index).append(Objects.toString(args[argIndex++]));
            from = index + 2;
        }
        sb.append(format.substring(from));
        logger.logp(level, logger.getName(), null, sb.toString(), thrown);
    }
}
