package com.github.valnorex.springx.context;

/**
 * 初始化bean接口
 */
public interface InitializingBean {

    /**
     * bean初始化完成后回调
     */
    void afterPropertiesSet();
}
