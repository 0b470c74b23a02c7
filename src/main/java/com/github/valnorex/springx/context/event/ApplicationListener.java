/*
 * Functional interface, so a lambda can handle events of type E.
 */
package com.github.valnorex.springx.context.event;

import java.util.EventListener;

/**
 * 事件监听
 */
@FunctionalInterface
public interface ApplicationListener<E extends ApplicationEvent> extends EventListener {

    void onApplicationEvent(E event);

}
