/*
 * Event with the ApplicationContext as its source, marking that startup has finished.
 */
package com.github.valnorex.springx.context.event;

import com.github.valnorex.springx.context.ApplicationContext;

/**
 * Spring应用程序启动完成事件，这是此应用程序中的最后一个事件
 */
public class StartedApplicationEvent extends ApplicationEvent<ApplicationContext> {
    /**
     * Passes the context to ApplicationEvent as the source.
     */
    public StartedApplicationEvent(ApplicationContext source) {
        super(source);
    }
}
