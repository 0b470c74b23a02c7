/*
 * Generates and runs SQLite DDL for entity classes, replacing the MySQL handler's table creation,
 * column rendering and column update steps. createTable(dao, class) builds the CREATE TABLE text
 * through createTable(class), which renders each column with createColumn(col, false), runs it,
 * then builds and runs one CREATE INDEX statement per AutoTable index that has a non-blank column
 * list. updateTableColumns renders added columns with createColumn(col, true) and runs every ADD
 * COLUMN before any DROP COLUMN, one statement per dao call.
 */
package com.github.valnorex.springx.mybatisplus.ddl;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.dao.CommonDao;
import com.github.valnorex.springx.mybatisplus.util.EntityClassMeta;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.Index;

public class SqliteDialectHandler extends MySqlDialectHandler {
    private static final Logger log = LoggerFactory.getLogger(SqliteDialectHandler.class);
    /**
     * Each column change is its own ALTER statement, since SQLite's ALTER TABLE takes one add or
     * drop per statement; all adds are queued ahead of the drops and run in that order.
     */
    @Override
    protected void updateTableColumns(CommonDao commonDao, Class<?> entityClass, LinkedHashMap<ColumnInfo, ColumnInfo> addColumnList, List<String> dropColumnList) {
        // 更新表字段
        String tableName = EntityUtil.getTableName(entityClass);
        List<String> sqlList = new ArrayList<>();
        addColumnList.forEach((addColumnInfo, afterColumn) ->{
            // With onlyOne true the column comes out nullable, without a current_timestamp default
            // and without the trailing ",\n" that a CREATE TABLE body needs.
            sqlList.add("alter table " + tableName + " add column " + createColumn(addColumnInfo, true));
        });
        for (String dropColumnName : dropColumnList) {
            sqlList.add("alter table " + tableName + " drop column " + EntityUtil.wrapColumnName(dropColumnName));
        }
        for (String sql : sqlList) {
            commonDao.update(sql);
        }
    }

    /**
     * The table is created first so the indexes have a table to attach to; IF NOT EXISTS on both
     * lets a rerun pass over a table or index that is already there.
     */
    @Override
    protected void createTable(CommonDao commonDao, Class<?> entityClass) {
        String tableSql = createTable(entityClass);
        String tableName = EntityUtil.getTableName(entityClass);
        commonDao.update(tableSql);
        log.info("自动创建表成功: {}", tableName);
        // 创建索引
        List<String> indexList = new ArrayList<>();
        AutoTable annotation = entityClass.getAnnotation(AutoTable.class);
        Index[] indexes = annotation.indexes();
        for (Index index : indexes) {
            if (!StringUtils.isBlank(index.columnList())) {
                StringBuilder indexSb = new StringBuilder();
                indexSb.append("\n").append("CREATE ");
                if (index.unique()) {
                    indexSb.append("UNIQUE ");
                }
                String indexName = index.name();
                if (StringUtils.isBlank(indexName)){
                    // Default name from the column list: for table `user` and columns "name, age",
                    // stripping backticks and spaces and turning commas into underscores gives
                    // name_age, so a unique index is named uniq_user_name_age and a plain one
                    // idx_user_name_age.
                    String name = index.columnList().replace("`", "").replace(" ", "").replace(",", "_");
                    if (index.unique()) {
                        indexName = "uniq_" + tableName.replace("`", "") + "_" + name;
                    } else {
                        indexName = "idx_" + tableName.replace("`", "") + "_" + name;
                    }
                }
                // A name that already holds a backtick is taken as quoted and left as is; any
                // other name is wrapped the way a column name is.
                if (!indexName.contains("`")) {
                    indexName = EntityUtil.wrapColumnName(indexName);
                }
                String columnList = Arrays.stream(index.columnList().split(","))
                        .map(c->{
                            // Columns already holding a backtick are only trimmed; the rest are
                            // trimmed and go through wrapColumnName.
                            if (c.contains("`")) {
                                return c.trim();
                            }
                            return EntityUtil.wrapColumnName(c.trim());
                        }).collect(Collectors.joining(","));
                // Yields, after a leading newline, e.g. CREATE UNIQUE INDEX IF NOT EXISTS <name>
                // on <table>(<col>,<col>);
                indexSb.append("INDEX IF NOT EXISTS ").append(indexName)
                        .append(" on " + tableName + "(")
                        .append(columnList).append(");");
                indexList.add(indexSb.toString());
            }
        }

        for (String indexSql : indexList) {
            commonDao.update(indexSql);
        }
    }

    @Override
    protected String createTable(Class<?> clazz) {
        EntityClassMeta meta = new EntityClassMeta(clazz);
        String tableName = meta.getTableName();
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets the statement run against a database that already has the table.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (\n");
        List<ColumnInfo> tableColumns = getColumnInfos(clazz);
        ColumnInfo pkColumnInfo = null;
        for (ColumnInfo columnInfo : tableColumns) {
            if (columnInfo.isPrimaryKey()) {
                pkColumnInfo = columnInfo;
            }
            sb.append("\t").append(createColumn(columnInfo));
        }
        // Every column ends with ",\n", so removing the character two from the end drops only the
        // last comma: "\tage int(11) null default null ,\n" becomes "...default null \n", and then
        // ");" closes the body.
        sb.delete(sb.length() - 2, sb.length() - 1);
        sb.append(");");
        return sb.toString();
    }

    /**
     * A non-blank columnDefinition replaces everything after the name. An autoincrement primary
     * key must read exactly "integer primary key autoincrement" for SQLite to accept it; any other
     * primary key gets jdbcType(length) primary key.
     */
    @Override
    protected String createColumn(ColumnInfo columnInfo, boolean onlyOne) {
        StringBuilder sb = new StringBuilder();
        sb.append(columnInfo.getName()).append(" ");
        if (StringUtils.isBlank(columnInfo.getColumnDefinition())) {
            if (columnInfo.isPrimaryKey() && columnInfo.isAutoIncrement()) {
                sb.append("integer primary key autoincrement");
            } else if (columnInfo.isPrimaryKey()) {
                sb.append(columnInfo.getJdbcType()).append("(").append(columnInfo.getLength()).append(")").append(" primary key");
            } else {

                // 长度
                if (StringUtils.equalsAnyIgnoreCase(columnInfo.getJdbcType(), "timestamp")) {
                    // timestamp is rewritten to datetime through the ColumnInfo's own setter
                    // before the type text is built.
                    columnInfo.setJdbcType("datetime");
                }
                // A positive precision selects type(precision,scale), e.g. decimal with 10 and 2
                // gives decimal(10,2); the date, time and text types listed next take no size;
                // every other type gets its length, e.g. varchar(64).
                if (Objects.nonNull(columnInfo.getPrecision()) && columnInfo.getPrecision() > 0) {
                    sb.append(columnInfo.getJdbcType()).append("(").append(columnInfo.getPrecision()).append(",").append(columnInfo.getScale()).append(")").append(" ");
                } else if (StringUtils.equalsAnyIgnoreCase(columnInfo.getJdbcType(), "datetime", "timestamp", "date", "text")) {
                    sb.append(columnInfo.getJdbcType()).append(" ");
                } else {
                    sb.append(columnInfo.getJdbcType()).append("(").append(columnInfo.getLength()).append(")").append(" ");
                }

                // The primary key is never reached here. An added column (onlyOne) is nullable:
                // SQLite refuses a not null column without a default on a table that has rows.
                if (!columnInfo.isPrimaryKey() && (columnInfo.isNullable() || onlyOne)) {
                    sb.append("null").append(" ");
                } else {
                    sb.append("not null").append(" ");
                }

                // An added column (onlyOne) cannot default to current_timestamp, which SQLite
                // refuses in ALTER TABLE; it defaults to null and saves fill it.
                if (!onlyOne && isCreateTimeColumn(columnInfo)) {
                    sb.append("default current_timestamp ");
                } else if (!onlyOne && isUpdateTimeColumn(columnInfo)) {
                    sb.append("default current_timestamp ");
                } else {
                    // This branch also takes create and update time columns when onlyOne is set,
                    // giving them default null.
                    sb.append("default").append(" null ");
                }
            }
        } else {
            sb.append(columnInfo.getColumnDefinition());
        }
        // Inside CREATE TABLE each column ends with ",\n"; createTable(Class) trims the comma
        // after the last one.
        if (!onlyOne) {
            sb.append(",\n");
        }
        return sb.toString();
    }
}
