/*
 * Context contract that joins environment access, listable bean lookup and event publishing with a
 * startup date, a bootstrap class, an id and a destroy step.
 */
package com.github.valnorex.springx.context;

import com.github.valnorex.springx.context.env.EnvironmentCapable;
import com.github.valnorex.springx.context.event.ApplicationEventPublisher;
import com.github.valnorex.springx.context.factory.ListableBeanFactory;

/**
 *
 * 上下文接口
 */
public interface ApplicationContext extends EnvironmentCapable, ListableBeanFactory, ApplicationEventPublisher {

    /**
     * The startup date is stored and read back as a plain long.
     */
    void setStartupDate(long startupDate);

    long getStartupDate();

    /**
     * 获取启动引导类
     */
    Class<?> getApplicationClass();

    /**
     * Identifier of this application.
     */
    String getApplicationId();

    /**
     * 销毁
     */
    void destroy();

}
