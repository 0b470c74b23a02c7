/*
 * Extends java.util.Properties and fills itself once, in the constructor. Each source is added
 * with putAll, so a later source overrides an earlier one on shared keys: the base file first,
 * then each active profile's file, then every argument.
 */
package com.github.valnorex.springx.context.env;

import com.github.valnorex.springx.utils.ExceptionUtils;
import com.github.valnorex.springx.utils.PropertiesUtils;
import com.github.valnorex.springx.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 合并后的配置：类路径上的 application.properties，其上是激活的 profile 的
 * application-{profile}.properties，最上是启动参数
 */
public class ProfileProperties extends java.util.Properties {

    public static final String PROFILES_ACTIVE = "spring.profiles.active";

    private final List<String> profiles = new ArrayList<>();

    public ProfileProperties(Map<String, String> arguments) {
        load("application.properties");
        // An argument for spring.profiles.active wins even when it is blank. Otherwise the value
        // comes from the base file, which is why that file must be loaded before this lookup.
        String active = arguments.getOrDefault(PROFILES_ACTIVE, getProperty(PROFILES_ACTIVE));
        if (StringUtils.isNotBlank(active)) {
            // For "dev, prod" the dev file loads before the prod file, so prod's values win on any
            // keys the two share.
            for (String profile : active.split(",")) {
                profiles.add(profile.trim());
                load("application-" + profile.trim() + ".properties");
            }
        }
        putAll(arguments);
    }

    private void load(String classPath) {
        try {
            putAll(PropertiesUtils.loadClasspathProperties(classPath));
        } catch (IOException e) {
            throw ExceptionUtils.unchecked(e);
        }
    }

    public List<String> getProfiles() {
        return profiles;
    }
}
