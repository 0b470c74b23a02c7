package com.github.valnorex.springx.context.env;

/**
 * 全局环境变量读取接口
 */
public interface EnvironmentCapable {

    /**
     * Gives access to the global environment.
     */
    Environment getEnvironment();
}
