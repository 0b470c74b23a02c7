/*
 * Holds the application class and a ProfileProperties built from the command-line options, and
 * offers typed reads over those merged properties. Each typed getter reads the raw string and
 * hands it, with the wanted class and a default, to ObjectUtils.cast. The list and set getters
 * split the value on commas instead. setProperty writes into the same ProfileProperties object, so
 * any later read sees the new value.
 */
package com.github.valnorex.springx.context.env;

import com.github.valnorex.springx.boot.CommandLineArgument;
import com.github.valnorex.springx.boot.SpringBootApplication;
import com.github.valnorex.springx.utils.AnnotationUtils;
import com.github.valnorex.springx.utils.ObjectUtils;
import com.github.valnorex.springx.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用的环境：配置、激活的 profile 和应用名
 */
public class Environment {

    public static final String APPLICATION_NAME = "spring.application.name";

    private final Class<?> applicationClass;
    private final ProfileProperties environmentProperties;

    public Environment(Class<?> applicationClass, CommandLineArgument args) {
        this.applicationClass = applicationClass;
        // Building ProfileProperties loads application.properties and the active profile files
        // from the classpath right here, so a failed load makes this constructor throw an
        // unchecked exception.
        this.environmentProperties = new ProfileProperties(args.getOptions());
    }

    public Class<?> getApplicationClass() {
        return applicationClass;
    }

    public ProfileProperties getEnvironmentProperties() {
        return environmentProperties;
    }

    public List<String> getProfiles() {
        return environmentProperties.getProfiles();
    }

    /**
     * spring.application.name，未配置时为 @SpringBootApplication 的 name，再没有则为启动类的类名
     */
    public String getApplicationName() {
        // findAnnotation can return null when the class has no @SpringBootApplication; the empty
        // name that results lets the class's simple name become the fallback.
        SpringBootApplication annotation = AnnotationUtils.findAnnotation(applicationClass, SpringBootApplication.class);
        String name = annotation == null ? "" : annotation.name();
        // A configured spring.application.name beats both fallbacks. For example, with no such
        // property and a blank annotation name, a class named MyApp yields "MyApp".
        return getStringProperty(APPLICATION_NAME, StringUtils.defaultIfBlank(name, applicationClass.getSimpleName()));
    }

    public void setProperty(String key, String value) {
        environmentProperties.setProperty(key, value);
    }

    public String getStringProperty(String key) {
        return environmentProperties.getProperty(key);
    }

    public String getStringProperty(String key, String def) {
        return environmentProperties.getProperty(key, def);
    }

    public Boolean getBooleanProperty(String key) {
        return getProperty(key, Boolean.class, null);
    }

    public Boolean getBooleanProperty(String key, Boolean def) {
        return getProperty(key, Boolean.class, def);
    }

    public Integer getIntegerProperty(String key) {
        return getProperty(key, Integer.class, null);
    }

    public Integer getIntegerProperty(String key, Integer def) {
        return getProperty(key, Integer.class, def);
    }

    public Long getLongProperty(String key) {
        return getProperty(key, Long.class, null);
    }

    public Long getLongProperty(String key, Long def) {
        return getProperty(key, Long.class, def);
    }

    public Double getDoubleProperty(String key) {
        return getProperty(key, Double.class, null);
    }

    public Double getDoubleProperty(String key, Double def) {
        return getProperty(key, Double.class, def);
    }

    /**
     * 逗号分隔的值，未配置时为空列表
     */
    public List<String> getListProperty(String key) {
        return toList(getStringProperty(key));
    }

    /**
     * 逗号分隔的值拆成去掉首尾空白的列表，空白值为空列表
     */
    public static List<String> toList(String value) {
        List<String> values = new ArrayList<>();
        if (StringUtils.isNotBlank(value)) {
            // split drops trailing empty pieces but keeps inner ones, so "a, b,,c," gives [a, b,
            // "", c]: each item is trimmed, but an empty item in the middle is not removed.
            for (String item : value.split(",")) {
                values.add(item.trim());
            }
        }
        return values;
    }

    public Set<String> getSetProperty(String key) {
        // LinkedHashSet drops repeated items and keeps the order in which each was first seen, so
        // "x,y,x" gives [x, y].
        return new LinkedHashSet<>(getListProperty(key));
    }

    private <T> T getProperty(String key, Class<T> type, T def) {
        // A missing key reaches ObjectUtils.cast as null; parsing, and what is returned for
        // unparsable text, are left to that method.
        return ObjectUtils.cast(getStringProperty(key), type, def);
    }
}
