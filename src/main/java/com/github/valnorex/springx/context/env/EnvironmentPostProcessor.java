/*
 * Single callback that receives an Environment for further processing.
 */
package com.github.valnorex.springx.context.env;

/**
 * 环境后置处理器
 */
public interface EnvironmentPostProcessor {

    void postProcessEnvironment(Environment environment);
}
