/*
 * Database kinds, with helpers that test whether a value is MySQL or SQLite.
 */
package com.github.valnorex.springx.mybatisplus.datasource;

import java.util.Objects;

public enum DbType {
    MySql,SQLite,Other;

    public boolean isMysql(){
        return Objects.equals(this, MySql);
    }

    public boolean isSqlite(){
        return Objects.equals(this, SQLite);
    }
}
