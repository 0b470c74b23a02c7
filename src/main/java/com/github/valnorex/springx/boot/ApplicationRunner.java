/*
 * Callbacks run after startup; the two-argument run forwards to the one-argument run, whose
 * default does nothing, so overriding either works.
 */
package com.github.valnorex.springx.boot;

import com.github.valnorex.springx.context.ApplicationContext;

/**
 * 启动
 */
public interface ApplicationRunner {

    /**
     * spring-boot启动成功后执行
     */
    default void run(CommandLineArgument args) throws Exception {}

    /**
     * spring-boot启动成功后执行
     */
    default void run(ApplicationContext applicationContext, CommandLineArgument args) throws Exception {
        // Drops the context and passes on only the arguments.
        run(args);
    }

}
