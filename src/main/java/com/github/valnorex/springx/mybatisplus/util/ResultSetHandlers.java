/*
 * Builds Commons DbUtils result set handlers that turn JDBC rows into scalars, arrays, maps or
 * beans, optionally with camel-case naming. When camelCase is true, each map or bean handler gets
 * a CamelCaseRowProcessor. Its toMap rewrites column labels from underscore form to camel case.
 * Its CamelCaseBeanProcessor fills bean fields itself through EntityUtil, matching each field's
 * column name against the result set's column names. For types KmsUtil marks as secret, non-null
 * string values of secret fields are decrypted before they are set.
 */
package com.github.valnorex.springx.mybatisplus.util;

import com.github.valnorex.springx.utils.ObjectUtils;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.BeanProcessor;
import org.apache.commons.dbutils.handlers.ArrayHandler;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.BeanMapHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class ResultSetHandlers {

    @SuppressWarnings("unchecked")
    public static <T> ScalarHandler<T> scalarHandler(Class<T> type){
        // handle reads only the first column of the first row and leaves any later rows unread; an
        // empty result set gives null.
        return new ScalarHandler<T>(){
            @Override
            public T handle(ResultSet resultSet) throws SQLException {
                if (resultSet.next()){
                    Object object = resultSet.getObject(1);
                    return ObjectUtils.cast(object, type);
                }
                return null;
            }
        };
    }

    public static ArrayHandler arrayHandler(){
        return new ArrayHandler();
    }

    public static ArrayListHandler arrayListHandler(){
        return new ArrayListHandler();
    }

    /**
     * With camelCase false, DbUtils' default row processor is used, so map keys stay as the column
     * labels.
     */
    public static MapListHandler mapListHandler(boolean camelCase){
        if (camelCase){
            return new MapListHandler(new CamelCaseRowProcessor());
        }else {
            return new MapListHandler();
        }
    }

    public static MapHandler mapHandler(boolean camelCase){
        if (camelCase){
            return new MapHandler(new CamelCaseRowProcessor());
        }else {
            return new MapHandler();
        }
    }

    /**
     * keyColumnIndexOrName is parsed again for every row: a numeric string is taken as a 1-based
     * column index, anything else as a column label, and the key is always read with getString.
     */
    public static <V> BeanMapHandler<String, V> beanMapHandler(final String keyColumnIndexOrName, Class<V> type, boolean camelCase){
        if (camelCase){

            return new BeanMapHandler<String, V>(type, new CamelCaseRowProcessor()){
                @Override
                protected String createKey(ResultSet rs) throws SQLException {
                    int columnIndex = 1;
                    String columnName = null;
                    try {
                        columnIndex = Integer.parseInt(keyColumnIndexOrName);
                    } catch (NumberFormatException nfe){
                        columnName = keyColumnIndexOrName;
                    }
                    // For example "3" parses, so the key comes from column 3, while "user_code"
                    // makes parseInt throw, so the key is read by that name.
                    return columnName == null ? rs.getString(columnIndex) : rs.getString(columnName);
                }
            };
        }else {

            // Same key rule as the camel-case branch, but beans are filled by DbUtils' default
            // bean processor.
            return new BeanMapHandler<String, V>(type){
                @Override
                protected String createKey(ResultSet rs) throws SQLException {
                    int columnIndex = 1;
                    String columnName = null;
                    try {
                        columnIndex = Integer.parseInt(keyColumnIndexOrName);
                    } catch (NumberFormatException nfe){
                        columnName = keyColumnIndexOrName;
                    }
                    return columnName == null ? rs.getString(columnIndex) : rs.getString(columnName);
                }
            };
        }
    }

    public static <T> BeanHandler<T> beanHandler(Class<T> type, boolean camelCase){
        if (camelCase){
            return new BeanHandler<T>(type, new CamelCaseRowProcessor());
        }else {
            return new BeanHandler<T>(type);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> BeanListHandler<T> beanListHandler(Class<? extends T> type, boolean camelCase){
        if (camelCase){
            // BasicRowProcessor passes toBeanList to CamelCaseBeanProcessor, so every row goes
            // through doBeanList with its field matching and decryption.
            return new BeanListHandler<>(type,new CamelCaseRowProcessor());
        }else {
            return new BeanListHandler<>(type);
        }
    }

    /**
     * Only map conversion is overridden here; bean conversions are handed to
     * CamelCaseBeanProcessor through the super constructor.
     */
    static class CamelCaseRowProcessor extends BasicRowProcessor{
        public CamelCaseRowProcessor(){
           super(new CamelCaseBeanProcessor());
        }

        @Override
        public Map<String, Object> toMap(ResultSet resultSet) throws SQLException {
            ResultSetMetaData rsmd = resultSet.getMetaData();
            int cols = rsmd.getColumnCount();
            // The map is case-insensitive, so a lookup by "userName" or "username" finds the same
            // entry.
            Map<String,Object> result = createCaseInsensitiveHashMap(cols);

            for (int i = 1; i <= cols; i++) {
                // The key is the column label, then the column name, then the 1-based position; an
                // alias "user_name" becomes "userName", and a column with neither label nor name
                // at position 3 becomes "3".
                String propKey = rsmd.getColumnLabel(i);
                if (null == propKey || 0 == propKey.length()) {
                    propKey = rsmd.getColumnName(i);
                }
                if (null == propKey || 0 == propKey.length()) {
                    propKey = Integer.toString(i);
                }
                // Two columns that convert to keys differing only in case, such as "user_id"
                // giving "userId" and "userid", share one entry, and the later column's value
                // wins.
                propKey = toCamelCase(propKey);
                result.put(propKey, resultSet.getObject(i));
            }

            return result;
        }

    }

    static class CamelCaseBeanProcessor extends BeanProcessor{

        /**
         * list 映射
         * @param resultSet
         * @param type
         * @param <T>
         * @return
         * @throws SQLException
         */
        @Override
        public <T> List<T> toBeanList(ResultSet resultSet, Class<? extends T> type) throws SQLException {
            return doBeanList(resultSet, type, true);
        }

        /**
         * 公共处理方法
         * @param resultSet
         * @param type
         * @param <T>
         * @return
         * @throws SQLException
         */
        private <T> List<T> doBeanList(ResultSet resultSet, Class<? extends T> type, boolean batch) throws SQLException {
            List<T> results = new ArrayList<T>();
            // This moves the cursor onto the first row, which is why the loop below is a do-while:
            // a plain while would skip that row. An empty result returns an empty list before any
            // reflection is done.
            if (!resultSet.next()){
                return results;
            }
            // Fields, column names and the secret-class flag are computed once and reused for
            // every row.
            List<Field> allFields = EntityUtil.getAllFields(type);
            ResultSetMetaData metaData = resultSet.getMetaData();
            List<String> columnNames = new ArrayList<>();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Columns are matched by getColumnName, not getColumnLabel as in toMap.
                columnNames.add(metaData.getColumnName(i));
            }
            boolean secretClass = KmsUtil.isSecretClass(type);
            // With batch false, only the row the cursor is already on is mapped.
            if (!batch){
                // 单个，转换类
                results.add(this.initBean(resultSet,newInstance(type), columnNames, allFields, secretClass));
                return results;
            }
            // 手动实现多个转换
            do {
                // 映射每一行的数据放入bean
                results.add(this.initBean(resultSet,newInstance(type), columnNames, allFields, secretClass));
            } while (resultSet.next());

            return results;
        }


        /**
         * Populates the bean's properties with the column values in the current row of the
         * {@code ResultSet}.
         *
         * @param resultSet ResultSet
         * @param bean  Bean
         * @throws SQLException
         */
        private <T> T initBean(ResultSet resultSet, T bean, List<String> columnNames, List<Field> allFields, boolean secretClass) throws SQLException {
            // A field is set only when its column name is in the list, by exact, case-sensitive
            // match; other fields keep whatever newInstance or the caller left in them.
            for (Field field : allFields) {
                String columnName = EntityUtil.getColumnName(field, false);
                if (columnNames.contains(columnName)){
                    Object value = resultSet.getObject(columnName);
                    // Decryption needs all four conditions: a secret class, a non-null String
                    // value, and a field marked secret; any other value is set unchanged.
                    if (secretClass && Objects.nonNull(value) && value instanceof String && KmsUtil.isSecretField(bean.getClass(), columnName)){
                        // 解密
                        value = KmsUtil.decrypt(String.valueOf(value));
                    }
                    EntityUtil.setFieldValue(field, value, bean);
                }
            }
            return bean;
        }

        @Override
        public <T> T populateBean(ResultSet resultSet, T bean) throws SQLException {
            // Fills the given bean from the current row without moving the cursor, and recomputes
            // fields and column names on each call.
            List<Field> allFields = EntityUtil.getAllFields(bean.getClass());
            ResultSetMetaData metaData = resultSet.getMetaData();
            List<String> columnNames = new ArrayList<>();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                columnNames.add(metaData.getColumnName(i));
            }
            return initBean(resultSet,bean ,columnNames, allFields, KmsUtil.isSecretClass(bean.getClass()));
        }

    }

    /**
     * Drops every underscore, uppercases the character after it and lowercases all others:
     * "USER_NAME" gives "userName", "a__b" gives "aB", and "_id" gives "Id".
     */
    private static String toCamelCase(String underscoreName){
        StringBuilder result = new StringBuilder();
        boolean nextUpperCase = false;
        for (char c : underscoreName.toCharArray()) {
            if (c == '_') {
                nextUpperCase = true;
            } else {
                if (nextUpperCase) {
                    result.append(Character.toUpperCase(c));
                    nextUpperCase = false;
                } else {
                    result.append(Character.toLowerCase(c));
                }
            }
        }
        return result.toString();
    }

}
