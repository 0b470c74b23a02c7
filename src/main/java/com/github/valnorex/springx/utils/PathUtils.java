/*
 * Normalizes slash-separated paths for joining and for class loader lookups.
 */
package com.github.valnorex.springx.utils;

/**
 * 路径工具类
 */
public class PathUtils {

    /**
     * 用 / 连接各段路径，合并重复的分隔符并去掉末尾的分隔符，如 ("GET", "/", "user/") 得到 GET/user
     */
    public static String path(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            if (StringUtils.isBlank(path)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(path.trim().replace('\\', '/'));
        }
        // For ("GET", "/", "user/") the join gives GET///user/, collapsing gives GET/user/, and
        // the trailing slash is then cut. A lone "/" is kept, and input that is all blank gives an
        // empty string.
        String path = sb.toString().replaceAll("/{2,}", "/");
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * 转为 ClassLoader 可用的资源路径：去掉 classpath: 前缀和开头的 /
     */
    public static String getClassloaderClassPath(String classPath) {
        String path = classPath.replace('\\', '/');
        if (path.startsWith("classpath:")) {
            path = path.substring("classpath:".length());
        }
        // Class loader resource names have no leading slash, so "classpath:/conf/app.properties"
        // becomes conf/app.properties.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
}
