package com.github.valnorex.springx.context.event;

import com.github.valnorex.springx.context.ApplicationContext;

/**
 * autowired完成的事件
 */
public class AutowiredCompletedApplicationEvent extends ApplicationEvent<ApplicationContext> {


    /**
     * Create a new ApplicationEvent.
     *
     * @param source the object on which the event initially occurred
     */
    public AutowiredCompletedApplicationEvent(ApplicationContext source) {
        super(source);
    }
}
