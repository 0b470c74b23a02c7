/*
 * Keeps started application contexts by application id and remembers the last one registered as
 * the current one.
 */
package com.github.valnorex.springx.utils;

import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.context.env.Environment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已启动应用的上下文：最近启动的为当前应用，也可按应用id取得
 */
public class SpringUtils {

    private static final Map<String, ApplicationContext> applicationContexts = new ConcurrentHashMap<>();
    private static volatile ApplicationContext applicationContext;

    public static void putApplicationContext(ApplicationContext context) {
        applicationContexts.put(context.getApplicationId(), context);
        // The volatile field makes the latest registration visible to other threads. Registering
        // the same id again replaces the earlier context.
        applicationContext = context;
    }

    public static Environment getEnvironment() {
        // Throws NullPointerException until putApplicationContext has run once.
        return applicationContext.getEnvironment();
    }

    public static Environment getEnvironment(String applicationId) {
        return applicationContexts.get(applicationId).getEnvironment();
    }
}
