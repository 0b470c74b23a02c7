/*
 * Single-method publisher; ApplicationContext extends it to publish events.
 */
package com.github.valnorex.springx.context.event;

/**
 * 事件发布接口
 */
public interface ApplicationEventPublisher {

    void publishEvent(ApplicationEvent event);
}
