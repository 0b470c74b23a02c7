/*
 * Maps each DbType to a handler instance created once in the static block and shared by all
 * lookups.
 */
package com.github.valnorex.springx.mybatisplus.ddl;

import com.github.valnorex.springx.mybatisplus.datasource.DbType;

import java.util.HashMap;
import java.util.Map;

public class DialectHandlerFactory {
    private static DefaultDialectHandler defaultDialectHandler = new DefaultDialectHandler();
    public static Map<DbType, DialectHandler> dialectHandlerMap = new HashMap<>();
    static {
        dialectHandlerMap.put(DbType.MySql, new MySqlDialectHandler());
        dialectHandlerMap.put(DbType.SQLite, new SqliteDialectHandler());
        dialectHandlerMap.put(DbType.Other, defaultDialectHandler);
    }

    /**
     * A plain map lookup, so a DbType without an entry yields null; the map is public, so its
     * entries can be replaced at runtime.
     */
    public static DialectHandler getDialectHandler(DbType dbType){
        return dialectHandlerMap.get(dbType);
    }
}
