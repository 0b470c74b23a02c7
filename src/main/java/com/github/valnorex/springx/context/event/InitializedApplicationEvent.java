/*
 * Event with the ApplicationContext as its source, marking completed initialization.
 */
package com.github.valnorex.springx.context.event;

import com.github.valnorex.springx.context.ApplicationContext;

/**
 * 应用初始化完成事件
 */
public class InitializedApplicationEvent extends ApplicationEvent<ApplicationContext> {

    /**
     * Passes the context to ApplicationEvent as the source.
     */
    public InitializedApplicationEvent(ApplicationContext source) {
        super(source);
    }
}
