/*
 * Wraps an Apache Commons DbUtils QueryRunner over one DataSource to run SQL, read JDBC metadata
 * and map results to scalars, beans or maps. Each constructor or static factory resolves a
 * DataSource, stores the runner, then opens one connection to detect the database type, which
 * later decides how execute runs a statement. Methods that take a Map rewrite ${name} placeholders
 * into "?" and bind the values in order before delegating to the positional overloads. List
 * queries check PageHelper.getPage() and, when a page is set, run a count query plus a
 * limit/offset query and return a PageInfo. Calls that run SQL log it through logSql under the
 * Settings switches, and every caught SQLException is rethrown as a DatabaseException through
 * newDalException.
 */
package com.github.valnorex.springx.mybatisplus.dao;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.mybatisplus.Settings;
import com.github.valnorex.springx.mybatisplus.datasource.DataSourceManager;
import com.github.valnorex.springx.mybatisplus.datasource.DbType;
import com.github.valnorex.springx.mybatisplus.exception.DatabaseException;
import com.github.valnorex.springx.mybatisplus.page.Page;
import com.github.valnorex.springx.mybatisplus.page.PageHelper;
import com.github.valnorex.springx.mybatisplus.page.PageInfo;
import com.github.valnorex.springx.mybatisplus.page.PageList;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.mybatisplus.util.ResultSetHandlers;
import com.github.valnorex.springx.utils.ClassUtils;
import com.github.valnorex.springx.utils.CollectionUtils;
import com.github.valnorex.springx.utils.ObjectUtils;
import com.github.valnorex.springx.utils.StringUtils;
import com.github.valnorex.springx.utils.Templater;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class CommonDao {

    private static final Logger log = LoggerFactory.getLogger(BaseDao.class);

    /**
     * Built around a DataSource, so each call without a Connection argument takes a fresh
     * connection from it and QueryRunner closes that connection afterward.
     */
    private final QueryRunner queryRunner;

    /**
     * Set only by initDbType during construction and read by execute to pick update or execute.
     */
    private DbType dbType;

    public CommonDao() {
        // Delegates to the named-source constructor with the name "default".
        this("default");
    }

    public CommonDao(String dataSourceName) {
        DataSource dataSource = DataSourceManager.getDataSource(dataSourceName);
        // queryRunner must be assigned before initDbType runs, because initDbType reads the
        // DataSource back through getDataSource().
        this.queryRunner = new QueryRunner(dataSource);
        initDbType(dataSource);
    }

    public CommonDao(DataSource dataSource) {
        // Same order as the named constructor: the runner first, then type detection through it.
        this.queryRunner = new QueryRunner(dataSource);
        initDbType(dataSource);
    }

    /**
     * Detects the database type once from connection metadata, falling back to the Hikari driver
     * class name.
     */
    private void initDbType(DataSource dataSource) {
        // Preset to Other so any unrecognised product keeps that value.
        this.dbType = DbType.Other;
        try {
            String productName = null;
            // Opens a real connection at construction, so an unreachable database fails here with
            // a DatabaseException rather than at the first query.
            try (Connection connection = getDataSource().getConnection()){
                productName = connection.getMetaData().getDatabaseProductName();
            }
            // Only a blank product name triggers the fallback, and only for a HikariDataSource;
            // any other pool keeps the blank name and ends as Other.
            if (StringUtils.isBlank(productName) && dataSource instanceof HikariDataSource){
                HikariDataSource hikariDataSource = (HikariDataSource) dataSource;
                productName = hikariDataSource.getDriverClassName();
            }

            // The name is compared with "sqlite" first and then "mysql"; any other value leaves
            // Other.
            if (StringUtils.equalsAnyIgnoreCase(productName, "sqlite")){
                this.dbType = DbType.SQLite;
            } else if (StringUtils.equalsAnyIgnoreCase(productName, "mysql")){
                this.dbType = DbType.MySql;
            }
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public DataSource getDataSource() {
        return this.queryRunner.getDataSource();
    }

    /**
     * All mysql and tidb overloads end here, taking the DataSource from DataSourceManager with the
     * given host, port, database and credentials.
     */
    public static CommonDao mysql(String host, Integer port, String dbName, String userName, String password) {
        return new CommonDao(DataSourceManager.getMySqlDataSource(host, port, dbName, userName, password));
    }
    public static CommonDao mysql(String host, String dbName) {
        // Default MySQL port 3306 with null user name and password.
        return mysql(host, 3306, dbName, null, null);
    }

    public static CommonDao mysql(String host, String dbName, boolean notAuth) {
        // notAuth true passes null credentials; false uses the fixed pair root/root.
        if (notAuth){
            return mysql(host, 3306, dbName, null, null);
        }else {
            return mysql(host, 3306, dbName, "root", "root");
        }
    }

    public static CommonDao mysql(String host, String dbName, String userName, String password) {
        return mysql(host, 3306, dbName, userName, password);
    }
    public static CommonDao tidb(String host, String dbName, String userName, String password) {
        // Same MySQL data source factory; only the port changes, to 4000.
        return mysql(host, 4000, dbName, userName, password);
    }

    public static CommonDao sqlite(String dataPath) {
        return new CommonDao(DataSourceManager.getSqliteDataSource(dataPath));
    }

    public static CommonDao newDao(String dataSourceName) {
        // Equivalent to new CommonDao(dataSourceName): both look the name up in DataSourceManager.
        return new CommonDao(DataSourceManager.getDataSource(dataSourceName));
    }

    public List<String> queryTableNames(){
        // A null pattern means the table name is not used as a filter.
        return queryTableNames(null);
    }

    public List<String> queryTableNames(String tableNamePattern){
        try {
            try (Connection connection = getDataSource().getConnection()) {
                DatabaseMetaData metaData = connection.getMetaData();
                // 获取表信息
                ResultSet columns = metaData.getTables(connection.getCatalog(), connection.getSchema(), tableNamePattern, null);
                try {
                    ColumnListHandler<String> columnListHandler = new ColumnListHandler<>("TABLE_NAME");
                    // The handler reads every row before the finally block closes the ResultSet,
                    // and the connection closes after that through try-with-resources.
                    return columnListHandler.handle(columns);
                } finally {
                    DbUtils.closeQuietly(columns);
                }
            }
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public List<Map<String, Object>> queryTables(){
        return queryTables(null);
    }

    /**
     * Each map is one getTables metadata row, holding columns such as TABLE_NAME and TABLE_TYPE.
     */
    public List<Map<String, Object>> queryTables(String tableNamePattern){
        try {
            try (Connection connection = getDataSource().getConnection()) {
                DatabaseMetaData metaData = connection.getMetaData();
                // 获取表信息
                ResultSet columns = metaData.getTables(connection.getCatalog(), connection.getSchema(), tableNamePattern, null);
                try {
                    MapListHandler mapListHandler = new MapListHandler();
                    return mapListHandler.handle(columns);
                } finally {
                    DbUtils.closeQuietly(columns);
                }
            }
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }


    public List<String> queryTableColumnNames(Class<?> entityClass){
        // A blank table name from EntityUtil returns an empty list without touching the database.
        String tableName = EntityUtil.getUnwrapTableName(entityClass);
        if (Objects.isNull(tableName) || tableName.isEmpty()){
            return Collections.emptyList();
        }
        return queryTableColumnNames(tableName);
    }

    /**
     * tableName is a JDBC pattern, so '%' and '_' in it act as wildcards and can match columns of
     * several tables.
     */
    public List<String> queryTableColumnNames(String tableName){
        try {
            try (Connection connection = getDataSource().getConnection()) {
                DatabaseMetaData metaData = connection.getMetaData();
                // 获取列信息
                ResultSet columns = metaData.getColumns(connection.getCatalog(), connection.getSchema(), tableName, null);
                try {
                    ColumnListHandler<String> columnListHandler = new ColumnListHandler<>("COLUMN_NAME");
                    return columnListHandler.handle(columns);
                } finally {
                    DbUtils.closeQuietly(columns);
                }
            }
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * Each map is one column's metadata row from getColumns, e.g. COLUMN_NAME, TYPE_NAME and
     * COLUMN_SIZE.
     */
    public List<Map<String, Object>> queryTableColumns(String tableName){
        try {
            try (Connection connection = getDataSource().getConnection()) {
                DatabaseMetaData metaData = connection.getMetaData();
                // 获取列信息
                ResultSet tables = metaData.getColumns(connection.getCatalog(), connection.getSchema(), tableName, null);
                try {
                    MapListHandler mapListHandler = new MapListHandler();
                    return mapListHandler.handle(tables);
                } finally {
                    DbUtils.closeQuietly(tables);
                }
            }
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public List<Map<String, Object>> queryTableIndexs(String tableName){
        // Lists all indexes, unique or not.
        return queryTableIndexs(tableName, false);
    }

    public List<Map<String, Object>> queryTableIndexs(String tableName, boolean unique){
        try {
            try (Connection connection = getDataSource().getConnection()) {
                DatabaseMetaData metaData = connection.getMetaData();
                // 获取索引信息
                ResultSet indexs = metaData.getIndexInfo(connection.getCatalog(), connection.getSchema(), tableName, unique,false);
                try {
                    MapListHandler mapListHandler = new MapListHandler();
                    return mapListHandler.handle(indexs);
                } finally {
                    DbUtils.closeQuietly(indexs);
                }
            }
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public boolean hasTable(Class<?> entityClass){
        String tableName = EntityUtil.getUnwrapTableName(entityClass);
        // A class with no table name answers false with no database call.
        if (Objects.isNull(tableName) || tableName.isEmpty()){
            return false;
        }
        return hasTable(tableName);
    }

    public boolean hasTable(String tableName){
        try {
            try (Connection connection = getDataSource().getConnection()) {
                DatabaseMetaData metaData = connection.getMetaData();
                // 获取表信息
                ResultSet tables = metaData.getTables(connection.getCatalog(), connection.getSchema(), tableName, null);
                try {
                    // True when the metadata returns at least one row; since the name is a
                    // pattern, a wildcard character in it can match a different table.
                    return tables.next();
                } finally {
                    DbUtils.closeQuietly(tables);
                }
            }
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * Runs the statement once per row of params and returns one update count per row.
     */
    public int[] batch(String sql, Object[][] params) {
        try {
            logSql(sql, params);
            return this.queryRunner.batch(sql, params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public int execute(String sql, Object... params) {
        try {
            logSql(sql, params);
            // SQLite has no stored procedures (its driver has no CallableStatement), so there the
            // statement runs as a plain update.
            return dbType.isSqlite() ? this.queryRunner.update(sql, params) : this.queryRunner.execute(sql, params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * Returns one handled result for each result set the statement produces.
     */
    public <T> List<T> execute(String sql, ResultSetHandler<T> rsh, Object... params) {
        try {
            logSql(sql, params);
            return this.queryRunner.execute(sql, rsh, params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * No parameters are bound; the handler reads the generated keys.
     */
    public <T> T insert(String sql, ResultSetHandler<T> rsh) {
        try {
            logSql(sql);
            return this.queryRunner.insert(sql, rsh);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public <T> T insert(String sql, ResultSetHandler<T> rsh, Object... params) {
        try {
            logSql(sql, params);
            return this.queryRunner.insert(sql, rsh, params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * ${name} placeholders are read from the bean's fields of that name, as in insertBatch.
     */
    public <T> T insert(String sql, Object bean) {
        Map<String, Object> params = new HashMap<>();
        // getVariableNames is called here with true, unlike the false used by every other
        // placeholder method in this class.
        Templater.getVariableNames(sql, true).forEach(name -> params.put(name, EntityUtil.getFieldValue(name, bean)));
        // params is a Map, so this resolves to insert(String, Map) rather than back into this
        // Object overload.
        return insert(sql, params);
    }

    public <T> T insert(String sql, Map<String, Object> params) {
        // Placeholders are ${name}. Each one is swapped for "?" in order, so paramValues[i] binds the
        // i-th name, e.g. "values(${a},${b})" becomes "values(?,?)" with [params.get("a"),
        // params.get("b")]. A name missing from the map binds null.
        List<String> paramNames = Templater.getVariableNames(sql, false);
        if (CollectionUtils.isEmpty(paramNames)){
            // With no placeholders the SQL runs as is; ScalarHandler returns the first column of
            // the first generated-key row, e.g. an auto-increment id.
            return insert(sql, new ScalarHandler<>());
        }
        Object[] paramValues = new Object[paramNames.size()];
        for (int i = 0; i < paramNames.size(); i++) {
            String paramName = paramNames.get(i);
            paramValues[i] = params.get(paramName);
            // replaceFirst takes a regex, so the dollar and braces are escaped; replacing the
            // first occurrence in name order keeps each "?" aligned with paramValues.
            sql = sql.replaceFirst("\\$\\{"+paramName+"\\}", "?");
        }
        return insert(sql, new ScalarHandler<>(), paramValues);
    }


    /**
     * Uses the caller's connection, which QueryRunner leaves open, so several inserts can share
     * one transaction.
     */
    public <T> T insert(Connection connection, String sql, ResultSetHandler<T> rsh, Object... params) {
        try {
            logSql(sql, params);
            return this.queryRunner.insert(connection, sql, rsh, params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * Each params row is one execution; the handler reads the generated keys of the whole batch.
     */
    public <T> T insertBatch(String sql, ResultSetHandler<T> rsh, Object[][] params){
        try {
            logSql(sql, params);
            return this.queryRunner.insertBatch(sql, rsh, params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * Builds one parameter row per bean from its fields named by the placeholders and returns the
     * first column of the generated keys, one entry per generated row.
     */
    public <T> List<T> insertBatch(String sql, List<Object> beans){
        List<String> paramNames = Templater.getVariableNames(sql, false);
        if (CollectionUtils.isEmpty(paramNames)){
            // No placeholders: the statement is sent with an empty parameter array.
            return insertBatch(sql, new ColumnListHandler<>(), new Object[][]{});
        }

        // 每个对象对应一行参数
        Object[][] params = new Object[beans.size()][];
        for (int j = 0; j < beans.size(); j++) {
            Object bean = beans.get(j);
            Object[] row = new Object[paramNames.size()];
            for (int i = 0; i < paramNames.size(); i++) {
                String paramName = paramNames.get(i);
                row[i] = EntityUtil.getFieldValue(paramName, bean);
                // Only the pass for the first bean finds placeholders; after it the SQL holds only
                // "?" and later replaceFirst calls change nothing, while the values are still read
                // from each bean.
                sql = sql.replaceFirst("\\$\\{"+paramName+"\\}", "?");
            }
            params[j] = row;
        }
        return insertBatch(sql, new ColumnListHandler<>(), params);
    }

    /**
     * Same placeholder rewriting as insert(String, Map); a name missing from the map binds null.
     */
    public <T> T query(String sql, Class<T> clazz, Map<String, Object> params){
        List<String> paramNames = Templater.getVariableNames(sql, false);
        if (CollectionUtils.isEmpty(paramNames)){
            // Two arguments resolve to the varargs overload with no parameters.
            return query(sql, clazz);
        }
        Object[] paramValues = new Object[paramNames.size()];
        for (int i = 0; i < paramNames.size(); i++) {
            String paramName = paramNames.get(i);
            paramValues[i] = params.get(paramName);
            sql = sql.replaceFirst("\\$\\{"+paramName+"\\}", "?");
        }
        // paramValues is an Object[], so this binds to the varargs overload, not back to this Map
        // one.
        return query(sql, clazz, paramValues);
    }

    public <T> T query(String sql, Class<T> clazz, Object... params) {
        try {
            logSql(sql, clazz, params);
            // String, base, number and date classes go through ResultSetHandlers.scalarHandler,
            // e.g. query("select count(1) from t", Long.class) for a count; any other class is
            // mapped to a bean by beanHandler.
            if (ClassUtils.isString(clazz)
                    || ClassUtils.isBaseType(clazz)
                    || ClassUtils.isNumber(clazz)
                    || ClassUtils.isDate(clazz)){
                return this.queryRunner.query(sql, ResultSetHandlers.scalarHandler(clazz), params);
            } else {
                return this.queryRunner.query(sql, ResultSetHandlers.beanHandler(clazz, true), params);
            }
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public <T> List<T> queryList(String sql, Class<T> clazz, Map<String, Object> params) {
        List<String> paramNames = Templater.getVariableNames(sql, false);
        if (CollectionUtils.isEmpty(paramNames)){
            return queryList(sql, clazz);
        }
        Object[] paramValues = new Object[paramNames.size()];
        for (int i = 0; i < paramNames.size(); i++) {
            String paramName = paramNames.get(i);
            paramValues[i] = params.get(paramName);
            sql = sql.replaceFirst("\\$\\{"+paramName+"\\}", "?");
        }
        return queryList(sql, clazz, paramValues);
    }

    public <T> List<T> queryList(String sql, Class<T> clazz, Object... params) {

        // A page from PageHelper switches to paged mode; with none the query runs unchanged.
        Page page = PageHelper.getPage();
        if (Objects.nonNull(page)){
            // 分页查询
            // The whole query is counted as a subquery, so the same params bind to both queries.
            String countSql = String.format("select count(1) from (%s) tmp_count", sql);
            Long total = query(countSql, Long.class, params);
            // The page clause is appended to the SQL text, e.g. pageSize 10 and offset 20 give
            // "... limit 10 offset 20"; these numbers come from Page, not from params.
            String pageSql = String.format("%s limit %s offset %s", sql, page.getPageSize(), page.getOffset());
            List<T> pageResult = doQueryList(pageSql, clazz, params);
            // Callers get a PageInfo, a PageList carrying total, pageNum and pageSize beside the
            // rows, so they can cast the returned List to read them.
            PageList<T> pageList = new PageInfo<>(pageResult);
            pageList.setTotal(total);
            pageList.setPageNum(page.getPageNum());
            pageList.setPageSize(page.getPageSize());
            return pageList;
        }

        return doQueryList(sql, clazz, params);
    }

    /**
     * Runs one list query with no paging; the paged path calls it with the already limited SQL.
     */
    private <T> List<T> doQueryList(String sql, Class<T> clazz, Object... params) {
        try {
            logSql(sql, clazz, params);
            if (ClassUtils.isString(clazz)
                    || ClassUtils.isBaseType(clazz)
                    || ClassUtils.isNumber(clazz)
                    || ClassUtils.isDate(clazz)){
                // Scalar classes take the first column of each row and convert it with
                // ObjectUtils.cast; an empty result gives an empty list.
                List<Object[]> list = this.queryRunner.query(sql, ResultSetHandlers.arrayListHandler(), params);
                List<T> resultList = new ArrayList<>();
                for (Object[] row : list) {
                    resultList.add(ObjectUtils.cast(row[0], clazz));
                }
                return resultList;
            } else {
                // Bean classes map every row through beanListHandler.
                return this.queryRunner.query(sql, ResultSetHandlers.beanListHandler(clazz, true), params);
            }
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public <T> Map<String, T> queryListMap(String sql, Class<T> beanClass, Object... params) {
        // Key "1" selects the first column as the map key.
        return queryListMap(sql, "1", beanClass, params);
    }

    public <T> Map<String, T> queryListMap(String sql, String keyColumnIndexOrName, Class<T> beanClass,
                                           Object... params) {
        try {
            logSql(sql, beanClass, params);
            if (Objects.nonNull(keyColumnIndexOrName)){
                // Backticks are stripped, so a MySQL-quoted name such as `user_id` is looked up as
                // user_id.
                keyColumnIndexOrName = keyColumnIndexOrName.replace("`", "");
            }
            return this.queryRunner.query(sql, ResultSetHandlers.beanMapHandler(keyColumnIndexOrName, beanClass, true), params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public List<Map<String, Object>> queryListMap(String sql, Object... params) {

        // Same paging flow as queryList, with rows returned as maps.
        Page page = PageHelper.getPage();
        if (Objects.nonNull(page)){
            // 分页查询
            String countSql = String.format("select count(1) from (%s) tmp_count", sql);
            Long total = query(countSql, Long.class, params);
            String pageSql = String.format("%s limit %s offset %s", sql, page.getPageSize(), page.getOffset());
            List<Map<String, Object>> pageResult = doQueryListMap(pageSql, false, params);
            PageList<Map<String, Object>> pageList = new PageInfo<>(pageResult);
            pageList.setTotal(total);
            pageList.setPageNum(page.getPageNum());
            pageList.setPageSize(page.getPageSize());
            return pageList;
        }

        return doQueryListMap(sql, false, params);
    }

    public List<Map<String, Object>> queryCamelListMap(String sql, Object... params) {
        // Identical to queryListMap(String, Object...) except for the true flag passed to
        // mapListHandler, in both the paged and unpaged paths.
        Page page = PageHelper.getPage();
        if (Objects.nonNull(page)){
            // 分页查询
            String countSql = String.format("select count(1) from (%s) tmp_count", sql);
            Long total = query(countSql, Long.class, params);
            String pageSql = String.format("%s limit %s offset %s", sql, page.getPageSize(), page.getOffset());
            List<Map<String, Object>> pageResult = doQueryListMap(pageSql, true, params);
            PageList<Map<String, Object>> pageList = new PageInfo<>(pageResult);
            pageList.setTotal(total);
            pageList.setPageNum(page.getPageNum());
            pageList.setPageSize(page.getPageSize());
            return pageList;
        }
        return doQueryListMap(sql, true, params);
    }

    /**
     * A Map argument resolves here rather than to the varargs overload; the rewritten SQL and
     * collected values are then passed on positionally, so paging still applies.
     */
    public List<Map<String, Object>> queryListMap(String sql, Map<String, Object> params) {
        List<Object> values = new ArrayList<>();
        String boundSql = bindNamedParams(sql, params, values);
        return queryListMap(boundSql, values.toArray());
    }

    public List<Map<String, Object>> queryCamelListMap(String sql, Map<String, Object> params) {
        List<Object> values = new ArrayList<>();
        String boundSql = bindNamedParams(sql, params, values);
        return queryCamelListMap(boundSql, values.toArray());
    }

    /**
     * Same ${name} to "?" rewriting as insert(String, Map): returns the rewritten SQL and adds the
     * values to {@code values} in placeholder order.
     */
    private static String bindNamedParams(String sql, Map<String, Object> params, List<Object> values) {
        // With no placeholders the loop does nothing: the SQL comes back unchanged and values
        // stays empty.
        for (String paramName : Templater.getVariableNames(sql, false)) {
            values.add(params.get(paramName));
            sql = sql.replaceFirst("\\$\\{" + paramName + "\\}", "?");
        }
        return sql;
    }

    /**
     * camelCase is passed straight to ResultSetHandlers.mapListHandler.
     */
    private List<Map<String, Object>> doQueryListMap(String sql, boolean camelCase, Object... params) {
        try {
            logSql(sql, params);
            return this.queryRunner.query(sql, ResultSetHandlers.mapListHandler(camelCase), params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public Map<String, Object> queryMap(String sql, Object... params){
        try {
            logSql(sql, params);
            // Reads one row as a map through mapHandler(false).
            return this.queryRunner.query(sql, ResultSetHandlers.mapHandler(false), params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }
    /**
     * Same placeholder rewriting as insert(String, Map); no placeholders falls through to the
     * varargs queryMap.
     */
    public Map<String, Object> queryMap(String sql, Map<String, Object> params){
        List<String> paramNames = Templater.getVariableNames(sql, false);
        if (CollectionUtils.isEmpty(paramNames)){
            return queryMap(sql);
        }
        Object[] paramValues = new Object[paramNames.size()];
        for (int i = 0; i < paramNames.size(); i++) {
            String paramName = paramNames.get(i);
            paramValues[i] = params.get(paramName);
            sql = sql.replaceFirst("\\$\\{"+paramName+"\\}", "?");
        }
        return queryMap(sql, paramValues);
    }

    public Map<String, Object> queryCamelMap(String sql, Object... params){
        try {
            logSql(sql, params);
            // Same as queryMap except for mapHandler(true).
            return this.queryRunner.query(sql, ResultSetHandlers.mapHandler(true), params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * Same placeholder rewriting as queryMap(String, Map), ending in the camel variant.
     */
    public Map<String, Object> queryCamelMap(String sql, Map<String, Object> params){
        List<String> paramNames = Templater.getVariableNames(sql, false);
        if (CollectionUtils.isEmpty(paramNames)){
            return queryCamelMap(sql);
        }
        Object[] paramValues = new Object[paramNames.size()];
        for (int i = 0; i < paramNames.size(); i++) {
            String paramName = paramNames.get(i);
            paramValues[i] = params.get(paramName);
            sql = sql.replaceFirst("\\$\\{"+paramName+"\\}", "?");
        }
        return queryCamelMap(sql, paramValues);
    }

    public int update(String sql) {
        try {
            logSql(sql);
            return this.queryRunner.update(sql);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    public int update(String sql, Object param) {
        try {
            // The single value is wrapped in an array only for logging, so logSql sees one
            // parameter.
            logSql(sql, new Object[]{param});
            return this.queryRunner.update(sql, param);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * Returns the row count QueryRunner reports for the statement.
     */
    public int update(String sql, Object... params) {
        try {
            logSql(sql, params);
            return this.queryRunner.update(sql, params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }

    /**
     * The given connection is used and left open by QueryRunner, letting the caller commit or roll
     * back.
     */
    public int update(Connection connection, String sql, Object... params) {
        try {
            logSql(sql, params);
            return this.queryRunner.update(connection, sql, params);
        } catch (SQLException e) {
            throw newDalException(e);
        }
    }


    private void logSql(String sql) {
        logSql(sql, null, null);
    }

    private void logSql(String sql, Object[] params) {
        logSql(sql, null, params);
    }

    private void logSql(String sql, Class type, Object[] params) {
        // Nothing is logged unless Settings.isLogSqlEnabled(); parameters are added only when
        // isLogSqlParamEnabled allows them.
        if (!Settings.isLogSqlEnabled()){
            return;
        }
        if (isLogSqlParamEnabled(sql, params)){
            log.info("[执行SQL] {}, params: {}", sql, parseParamStr(params));
        }else {
            log.info("[执行SQL] {}", sql);
        }
    }

    private boolean isLogSqlParamEnabled(String sql, Object[] params) {
        // Insert detection is a substring test on the lowercased SQL: "INSERT INTO t" matches
        // "insert ", but "insert" followed by a line break does not.
        boolean insert = sql.toLowerCase().contains("insert ");
        if (insert){
            if (!Settings.isLogInsertSqlParamEnabled()){
                return false;
            }
            // More than one element counts as batch, so an insert with two positional parameters
            // is treated like a two-row batch.
            boolean batch = Objects.nonNull(params) && params.length>1;
            if (batch && !Settings.isLogInsertBatchSqlParamEnabled()){
                return false;
            }
        }
        // Every statement, insert or not, still needs the general parameter switch.
        return Settings.isLogSqlParamEnabled();
    }

    private static String parseParamStr(Object[] params) {
        if (Objects.isNull(params)) {
            return "[]";
        } else {
            String paramStr;
            // A batch passes Object[][] through the Object[] parameter, and this runtime type
            // check picks the row layout: each row on its own tab-indented line prefixed with its
            // index.
            if (Objects.nonNull(params) && params instanceof Object[][]){
                ArrayList<Object> rows = new ArrayList<>();
                int index = 0;
                for (Object param : params) {
                    Object[] row = (Object[]) param;
                    rows.add("\r\n\t"+(index++)+": "+ Arrays.toString(row));
                }
                paramStr = rows.toString();
            } else {
                // Plain parameters print as one list, e.g. [a, 1].
                paramStr = Arrays.toString(params);
            }
            return paramStr;
        }
    }

    /**
     * Declared to return rather than throw, so callers write throw newDalException(e) and the
     * compiler sees that each catch block ends there.
     */
    private RuntimeException newDalException(SQLException e) {
        return new DatabaseException(e);
    }

    /**
     * Calls made directly on the runner skip logSql and the DatabaseException wrapping.
     */
    public QueryRunner getQueryRunner() {
        return queryRunner;
    }

    /**
     * Fixed at construction; Other when the product was not recognised.
     */
    public DbType getDbType() {
        return dbType;
    }
}
