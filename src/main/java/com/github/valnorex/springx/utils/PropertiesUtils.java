/*
 * Reads a class path properties resource into a Properties object.
 */
package com.github.valnorex.springx.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 属性文件工具类
 */
public class PropertiesUtils {

    /**
     * 以 UTF-8 读取类路径上的属性文件，文件不存在时返回空的 Properties
     */
    public static Properties loadClasspathProperties(String classPath) throws IOException {
        Properties properties = new Properties();
        // The thread's context class loader is tried first, falling back to this class's loader
        // when it is unset.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = PropertiesUtils.class.getClassLoader();
        }
        try (InputStream inputStream = classLoader.getResourceAsStream(PathUtils.getClassloaderClassPath(classPath))) {
            if (inputStream != null) {
                // Loading through a UTF-8 reader keeps non-Latin text intact;
                // Properties.load(InputStream) would read the bytes as ISO-8859-1.
                properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            }
        }
        return properties;
    }
}
