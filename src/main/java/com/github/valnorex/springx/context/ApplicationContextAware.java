package com.github.valnorex.springx.context;

/**
 * 应用上下文读取接口，
 *  在容器实例化完成之后
 */
public interface ApplicationContextAware {

    /**
     * 应用上下文读取接口，
     * 在容器实例化完成之后
     *
     * @param applicationContext 应用上下文
     */
    void onApplicationContext(ApplicationContext applicationContext);
}
