/*
 * Static shortcuts for reading configuration from the environment that SpringUtils supplies. Each
 * public method fetches the environment afresh through the no-argument getEnv and delegates
 * unchanged to the matching Environment getter, so results follow whatever environment SpringUtils
 * returns at call time. Overloads taking def pass the default straight on to Environment.
 */
package com.github.valnorex.springx.utils;

import com.github.valnorex.springx.context.env.Environment;
import com.github.valnorex.springx.context.env.ProfileProperties;

import java.util.List;
import java.util.Set;

public abstract class EnvUtils {

    /**
     * Looked up on every call rather than cached, so this class holds no state of its own.
     */
    private static Environment getEnv(){
        return SpringUtils.getEnvironment();
    }
    /**
     * Picks the environment by application id instead of the default one; none of the public
     * methods here go through this form.
     */
    private static Environment getEnv(String applicationId){
        return SpringUtils.getEnvironment(applicationId);
    }

    public static ProfileProperties getEnvironmentProperties() {
        return getEnv().getEnvironmentProperties();
    }

    public static String getEnvName(){
        // Treats the first listed profile as the environment name; with an empty profile list,
        // List.get(0) throws IndexOutOfBoundsException.
        return getEnv().getProfiles().get(0);
    }

    public static List<String> getProfiles() {
        return getEnv().getProfiles();
    }

    public static String getApplicationName() {
        return getEnv().getApplicationName();
    }

    public static String getStringProperty(String key) {
        return getEnv().getStringProperty(key);
    }

    public static String getStringProperty(String key, String def) {
        return getEnv().getStringProperty(key, def);
    }

    public static Boolean getBooleanProperty(String key) {
        return getEnv().getBooleanProperty(key);
    }

    public static Boolean getBooleanProperty(String key, Boolean def) {
        return getEnv().getBooleanProperty(key, def);
    }

    public static Integer getIntegerProperty(String key) {
        return getEnv().getIntegerProperty(key);
    }

    public static Integer getIntegerProperty(String key, Integer def) {
        return getEnv().getIntegerProperty(key, def);
    }

    public static Long getLongProperty(String key) {
        return getEnv().getLongProperty(key);
    }

    public static Long getLongProperty(String key, Long def) {
        return getEnv().getLongProperty(key, def);
    }

    public static Double getDoubleProperty(String key) {
        return getEnv().getDoubleProperty(key);
    }

    public static Double getDoubleProperty(String key, Double def) {
        return getEnv().getDoubleProperty(key, def);
    }

    public static List<String> getListProperty(String key) {
        return getEnv().getListProperty(key);
    }

    public static Set<String> getSetProperty(String key) {
        return getEnv().getSetProperty(key);
    }

}
