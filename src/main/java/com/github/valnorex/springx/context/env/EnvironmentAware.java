/*
 * Callback that hands an Environment to the implementing object.
 */
package com.github.valnorex.springx.context.env;

/**
 * 全局环境变量读取接口
 */
public interface EnvironmentAware {

    void onEnvironment(Environment environment);
}
