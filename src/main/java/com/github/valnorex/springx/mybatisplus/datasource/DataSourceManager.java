/*
 * Caches HikariCP connection pools in one static concurrent map so callers share pools instead of
 * opening new ones. Pools built from explicit properties (including the MySQL, TiDB and SQLite
 * helpers) are keyed by an MD5 of the properties' string form. Pools requested by name or by
 * mapper annotation are keyed by that name and built from the first classpath properties file that
 * a path template yields. During class initialisation, every DataSourceRegister found through
 * SpiUtils can pre-fill the map. Both caching paths check the map without a lock, then check again
 * and build under a lock on the map, so concurrent first callers create one pool per key.
 */
package com.github.valnorex.springx.mybatisplus.datasource;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.utils.AnnotationUtils;
import com.github.valnorex.springx.utils.Assert;
import com.github.valnorex.springx.utils.FileUtils;
import com.github.valnorex.springx.utils.Md5Utils;
import com.github.valnorex.springx.utils.ObjectUtils;
import com.github.valnorex.springx.utils.PathUtils;
import com.github.valnorex.springx.utils.PropertiesUtils;
import com.github.valnorex.springx.utils.SpiUtils;
import com.github.valnorex.springx.utils.StringUtils;
import com.github.valnorex.springx.utils.Templater;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * 通过这里统一获取数据源，以免启动多个连接池，影响连接稳定性
 */
public class DataSourceManager {
    private static final Logger log = LoggerFactory.getLogger(DataSourceManager.class);
    /**
     * Name keys and MD5 keys share this map, so a pool a registrar adds under a name is returned
     * by name lookups without any file being read.
     */
    private static final Map<String, DataSource> datasourceMap = new ConcurrentHashMap<>();
    private static final String defaultDataSourceName = "default";
    /**
     * Templates are tried in order with ${name} substituted; the last has no placeholder, so it
     * matches whatever name is asked for.
     */
    private static final String[] defaultDataSourcePaths;

    static {
        List<DataSourceRegister> services = SpiUtils.findServices(DataSourceRegister.class);
        for (DataSourceRegister dataSourceRegister : services) {
            // Registrars write into the live map before any lookup can run.
            dataSourceRegister.register(datasourceMap);
        }
        defaultDataSourcePaths = new String[]{
                "datasource/${name}.properties",
                "ds/${name}.properties",
                "ds/ds-${name}.properties",
                "datasource/local-test.properties",
        };
    }
    /** 获取数据源 */
    public static DataSource getDataSource(Properties dataSourceProperties) {
        // A later call whose properties print the same string maps to the same key and reuses the
        // pool.
        String md5 = Md5Utils.md5(dataSourceProperties.toString());
        DataSource dataSource = datasourceMap.get(md5);
        if (Objects.nonNull(dataSource)) {
            return dataSource;
        }
        // 初始化数据源
        synchronized (datasourceMap) {
            dataSource = datasourceMap.get(md5);
            if (Objects.nonNull(dataSource)) {
                return dataSource;
            }

            HikariConfig hikariConfig = new HikariConfig(dataSourceProperties);
            dataSource = new HikariDataSource(hikariConfig);
            datasourceMap.put(md5, dataSource);
            log.info("初始化数据源成功：{} , dataSource = {}", hikariConfig.getJdbcUrl(), dataSource);
            return dataSource;
        }
    }
    /** 获取数据源 */
    public static DataSource getMySqlDataSource(
            String host, Integer port, String dbName,
            String userName, String password) {
        Properties properties = new Properties();
        properties.setProperty("jdbcUrl", String.format("jdbc:mysql://%s:%s/%s?useUnicode=true&characterEncoding=utf8&allowMultiQueries=true&rewriteBatchedStatements=true", host, port, dbName));
        try {
            // Probes for the newer driver class; if it cannot be loaded, the older class name is
            // set without being checked.
            Class.forName("com.mysql.cj.jdbc.Driver");
            properties.setProperty("driverClassName", "com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            properties.setProperty("driverClassName", "com.mysql.jdbc.Driver");
        }
        // Credentials are set only when both are non-null; otherwise the pool is built without
        // username and password.
        if(Objects.nonNull(userName) && Objects.nonNull(password)) {
            properties.setProperty("username", userName);
            properties.setProperty("password", password);
        }
        return getDataSource(properties);
    }

    /** 获取数据源 */
    public static DataSource getMySqlDataSource(String host, String dbName) {
        return getMySqlDataSource(host, dbName, true);
    }
    public static DataSource getMySqlDataSource(String host, String dbName, boolean notAuth) {
        // true means no credentials; false uses fixed root/root; both use port 3306.
        if (notAuth) {
            return getMySqlDataSource(host, 3306, dbName, null, null);
        }
        return getMySqlDataSource(host, 3306, dbName, "root", "root");
    }

    /** 获取数据源 */
    public static DataSource getMySqlDataSource(String host, String dbName, String userName, String password) {
        return getMySqlDataSource(host, 3306, dbName, userName, password);
    }

    /** 获取数据源 */
    public static DataSource getTidbDataSource(String host, String dbName, String userName, String password) {
        // Same URL format as MySQL, on port 4000.
        return getMySqlDataSource(host, 4000, dbName, userName, password);
    }

    /** 获取数据源 */
    public static DataSource getDataSource(String name) {
        return getDataSource(name, defaultDataSourcePaths);
    }

    /** 获取数据源 */
    public static DataSource getSqliteDataSource(String dataPath) {
        try {
            if(dataPath.contains("${")) {
                // System properties go in first, and environment variables overwrite any entry
                // with the same key.
                Map<String, Object> context = new HashMap<>();
                System.getProperties().forEach((propertyName, propertyValue)-> context.put(String.valueOf(propertyName), propertyValue));
                context.putAll(System.getenv());
                dataPath = PathUtils.path(Templater.format(dataPath, context));
            }
            // The file is created before the URL is built from the resolved path.
            FileUtils.createNewFile(dataPath);

            Properties dataSourceProperties = new Properties();
            dataSourceProperties.put("jdbcUrl", "jdbc:sqlite:" + dataPath);
            dataSourceProperties.put("driverClassName", "org.sqlite.JDBC");
            return getDataSource(dataSourceProperties);
        } catch (IOException e) {
            // Wraps the checked IOException so callers need not handle it.
            throw new RuntimeException(e);
        }
    }

    /** 获取数据源 */
    public static DataSource getDataSource(Class<?> mapperClass) {
        com.github.valnorex.springx.mybatisplus.annotation.DataSource annotation = AnnotationUtils.findAnnotation(mapperClass,
                com.github.valnorex.springx.mybatisplus.annotation.DataSource.class);
        // With sqlite set, the annotation's name is used as the file path, not as a lookup name,
        // and its paths are ignored.
        if (Objects.nonNull(annotation) && annotation.sqlite()) {
            return getSqliteDataSource(annotation.name());
        }

        String name = null;
        String [] paths = null;
        if (Objects.nonNull(annotation)) {
            name = annotation.name();
            paths = annotation.paths();
        }

        // With no annotation, or with a blank name or empty paths, the defaults "default" and
        // defaultDataSourcePaths are used.
        if (StringUtils.isBlank(name)) {
            name = defaultDataSourceName;
        }
        if (Objects.isNull(paths) || paths.length == 0) {
            paths = defaultDataSourcePaths;
        }

        return getDataSource(name, paths);
    }
    /** 获取数据源 */
    private static DataSource getDataSource(String name, String [] paths) {
        // The key is the name only, so a later call with the same name but other paths gets the
        // pool built first.
        DataSource dataSource = datasourceMap.get(name);
        if (Objects.nonNull(dataSource)) {
            return dataSource;
        }
        // 初始化数据源
        synchronized (datasourceMap) {
            dataSource = datasourceMap.get(name);
            if (Objects.nonNull(dataSource)) {
                return dataSource;
            }

            dataSource = initDataSource(name, paths);
            datasourceMap.put(name, dataSource);
            log.info("初始化数据源成功：{} , dataSource = {}", name, dataSource);
            return dataSource;
        }
    }
    /** 初始化数据源 */
    private static DataSource initDataSource(String name, String [] paths) {
        // Applies the same defaults again for a blank name or empty paths.
        Properties dataSourceProperties = findDataSourceProperties(
                StringUtils.isNotBlank(name) ? name : defaultDataSourceName,
                ObjectUtils.isEmpty(paths)? defaultDataSourcePaths : paths
        );

        // Fails here when no path template produced a non-empty properties file.
        Assert.notNull(dataSourceProperties, "数据源配置为空");

        HikariConfig hikariConfig = new HikariConfig(dataSourceProperties);
        return new HikariDataSource(hikariConfig);
    }

    /** 加载数据源配置
     *
     * @param name name
     * @param paths paths
     * @return Properties
     */
    private static Properties findDataSourceProperties(String name, String [] paths) {
        for (String path : paths) {
            try {
                // Example: name "order" with "ds/ds-${name}.properties" gives
                // "ds/ds-order.properties".
                String classPath = Templater.format(path, Collections.singletonMap("name", name));
                Properties properties = PropertiesUtils.loadClasspathProperties(classPath);
                // An empty result moves on to the next template.
                if (properties.isEmpty()) {
                    continue;
                }

                Properties newProperties = new Properties();
                Map<String, Object> context = new HashMap<>();
                properties.forEach((key, rawValue)->{
                    String value = String.valueOf(rawValue);
                    if(value.contains("${")) {
                        // The lookup context is filled once per file, and only when some value
                        // contains a placeholder.
                        if(context.isEmpty()) {
                            System.getProperties().forEach((propertyName, propertyValue)-> context.put(String.valueOf(propertyName), propertyValue));
                            context.putAll(System.getenv());
                        }
                        value = Templater.format(value, context);
                    }
                    newProperties.put(key, value);
                });

                log.info("加载数据源配置成功：{} , path = {}", name, classPath);
                return newProperties;
            } catch (Exception e) {
                log.debug("加载数据源配置失败：{} , path = {}",name, path);
            }

        }

        // Null when no template gives a non-empty file.
        return null;
    }

}
