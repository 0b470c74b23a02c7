package com.github.valnorex.springx.context;

/**
 * bean 销毁接口
 * 销毁时执行的回调方法
 */
public interface DisposableBean {
    /**
     * Callback run when the bean is destroyed.
     */
    void destroy();
}
