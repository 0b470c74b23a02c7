package com.github.valnorex.springx.boot;

import com.github.valnorex.springx.context.env.Environment;

/**
 * 初始化器
 * 在配置文件加载完成后扫描包之前
 */
public interface ApplicationInitializer {

    /**
     * spring-boot启动前执行
     */
    @Deprecated
    default void run(CommandLineArgument args) throws Exception {}

    /**
     * spring-boot启动前执行
     */
    @Deprecated
    default void run(Environment environment, CommandLineArgument args) throws Exception {
        // Routes to initialize(args), which falls back to run(args); with no overrides nothing
        // happens.
        initialize(args);
    }

    /**
     * spring-boot启动前执行
     */
    default void initialize(CommandLineArgument args) throws Exception {
        run(args);
    }

    /**
     * spring-boot启动前执行
     */
    default void initialize(Environment environment, CommandLineArgument args) throws Exception {
        // Falls back to run(environment, args), then initialize(args), then run(args), so
        // overriding any one of them is enough.
        run(environment, args);
    }
}
