/*
 * Static registries keyed by an application's entry class, holding each plugin's command-line
 * arguments, environment and application context so other code can reach a plugin's beans by that
 * class. The maps are shared by all callers, and a later put for the same class replaces the
 * earlier entry.
 */
package com.github.valnorex.springx.utils;

import com.github.valnorex.springx.boot.CommandLineArgument;
import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.context.env.Environment;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class SpringPluginUtils {

    private static final Map<Class, CommandLineArgument> pluginCommandLineArgumentMap = new HashMap<>();
    private static final Map<Class, Environment> pluginEnvironmentMap = new HashMap<>();
    private static final Map<Class, ApplicationContext> applicationContextMap = new HashMap<>();

    public static void putEnvironment(Class<?> applicationEntryClass,Environment environment){
        pluginEnvironmentMap.put(applicationEntryClass, environment);
    }

    public static void putCommandLineArgument(Class<?> applicationEntryClass,CommandLineArgument commandLineArgument){
        pluginCommandLineArgumentMap.put(applicationEntryClass, commandLineArgument);
    }

    public static JFrame getBean(Class<?> appClass, Class<JFrame> jFrameClass) {
        // Throws NullPointerException when no context was put for appClass, so
        // putApplicationContext must run first.
        return applicationContextMap.get(appClass).getBean(jFrameClass);
    }

    public static <T> Map<String, T> getBeansOfType(Class<?> appClass,Class<T> beanClass) {
        // Same precondition as getBean; returns the context's map of bean names to beans of the
        // given type.
        return applicationContextMap.get(appClass).getBeansOfType(beanClass);
    }

    public static void putApplicationContext(Class<?> appClass,ApplicationContext applicationContext) {
        SpringPluginUtils.applicationContextMap.put(appClass, applicationContext);
    }
}
