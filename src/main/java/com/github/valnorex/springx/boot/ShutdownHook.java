/*
 * Shutdown callbacks form a chain: shutdown(context, args) calls shutdown(args), which calls the
 * deprecated run(args), whose default does nothing.
 */
package com.github.valnorex.springx.boot;

import com.github.valnorex.springx.context.ApplicationContext;

/**
 * 钩子函数基类
 */
public interface ShutdownHook {

    /**
     * 销毁钩子
     */
    @Deprecated
    default void run(CommandLineArgument args){}

    /**
     * 销毁钩子
     */
    default void shutdown(CommandLineArgument args){
        // Keeps existing overrides of the deprecated run(args) working.
        run(args);
    }

    /**
     * 销毁钩子
     */
    default void shutdown(ApplicationContext applicationContext, CommandLineArgument args){
        shutdown(args);
    }
}
