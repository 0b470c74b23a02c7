/*
 * Typed EventObject: getSource casts the stored source back to T, which the constructor's T
 * parameter keeps consistent.
 */
package com.github.valnorex.springx.context.event;

import java.util.EventObject;

/**
 * 应用事件
 *
 * @param <T> 事件源类型
 */
public abstract class ApplicationEvent<T> extends EventObject {

    public ApplicationEvent(T source) {
        super(source);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getSource() {
        return (T) super.getSource();
    }
}
