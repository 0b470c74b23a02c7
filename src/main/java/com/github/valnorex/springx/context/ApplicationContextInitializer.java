/*
 * Callback that receives a context of type C, which must extend ApplicationContext.
 */
package com.github.valnorex.springx.context;

/**
 * 应用上下文初始化器
 *  用于在容器实例化之前完成一些初始化操作
 */
public interface ApplicationContextInitializer<C extends ApplicationContext> {

    void initialize(C context);
}
