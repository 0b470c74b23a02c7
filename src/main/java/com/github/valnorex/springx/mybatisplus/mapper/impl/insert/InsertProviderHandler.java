/*
 * Inserts entities of the handler's entity class through the shared DAO, one at a time or as a
 * batch, and writes the generated keys back onto the entities. Each path first fills auto ids and
 * timestamps, then turns every field into a column value: enums become strings, dates become text
 * on SQLite, and field encryption runs last. saveAll chooses between the single and batch paths by
 * collection size. On SQLite the batch path inserts row by row on one connection and commits the
 * rows together.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl.insert;

import com.github.valnorex.springx.mybatisplus.datasource.DbType;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.impl.AbstractProviderHandler;
import com.github.valnorex.springx.mybatisplus.mapper.insert.InsertMapper;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.DateUtils;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class InsertProviderHandler
        extends AbstractProviderHandler
        implements InsertMapper<Object> {

    @Override
    public int save(Object entity) {
        return saveByHints(entity, new Hints<>());
    }

    @Override
    public int saveByHints(Object entity, Hints hints) {
        String tableName = EntityUtil.getTableName(getEntityClass());
        List<Field> allFields = EntityUtil.getAllFields(getEntityClass());
        // Auto ids are filled before any field is read, so a generated id is part of the column
        // list.
        fillAutoId(Collections.singleton(entity));


        DbType dbType = getCommonDao().getDbType();
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Field field : allFields) {
            Object fieldValue = EntityUtil.getFieldValue(field, entity);
            // Enums are stored in their String.valueOf form, and a null enum stays null.
            if (Objects.nonNull(fieldValue) && field.getType().isEnum()){
                fieldValue = String.valueOf(fieldValue);
            }
            fieldValue = fillTime(field, fieldValue, entity, true);
            if (dbType.isSqlite()){
                // sqlite不支持date类型，转成字符串
                if (Objects.nonNull(fieldValue) && fieldValue instanceof Date){
                    fieldValue = DateUtils.getDateTimeStr((Date) fieldValue);
                }
            }

            // Encryption runs after the enum, time and SQLite conversions, so it sees the value
            // that will actually be bound.
            fieldValue = encryptFieldValue(field.getName(), fieldValue);

            // With ignoreNullValue a column is left out when its final value is null. For example,
            // fields id, name and age with name null give insert into t(id,age) values(?,?).
            if (hints.isIgnoreNullValue()){
                if (Objects.nonNull(fieldValue)) {
                    columns.add(EntityUtil.getColumnName(field));
                    params.add(fieldValue);
                }
            } else {
                columns.add(EntityUtil.getColumnName(field));
                params.add(fieldValue);
            }
        }
        StringBuilder columnSb = new StringBuilder();
        StringBuilder placeholderSb = new StringBuilder();
        for (String column : columns) {
            columnSb.append(column).append(",");
            placeholderSb.append("?").append(",");
        }
        // Drops the trailing comma from both lists; with no columns both lists stay empty.
        if (!columns.isEmpty()) {
            columnSb.deleteCharAt(columnSb.length() - 1);
            placeholderSb.deleteCharAt(placeholderSb.length() - 1);
        }

        String sql = String.format("insert into %s(%s) values(%s)", tableName, columnSb, placeholderSb);
        // ScalarHandler reads the first generated key, which is then set as the entity's primary
        // key, and the method counts one row.
        Object primaryKey = getCommonDao().insert(sql, new ScalarHandler<>(), params.toArray());
        EntityUtil.setPrimaryKeyValues(Collections.singleton(entity), Collections.singletonList(primaryKey));
        return 1;
    }

    @Override
    public int saveAll(Iterable<Object> entities) {
        return saveAllByHints(entities, new Hints<>());
    }

    @Override
    public int saveAllByHints(Iterable<Object> entities, Hints hints) {
        // Only a Collection with more than one element takes the batch path. Any other Iterable,
        // or a collection of zero or one element, goes through saveByHints once per entity, so an
        // empty collection returns 0.
        if (entities instanceof Collection && ((Collection<?>) entities).size() > 1) {
            return saveBatchByHints(entities, hints);
        }
        int sum = 0;
        for (Object entity : entities) {
            sum += saveByHints(entity, hints);
        }
        return sum;
    }

    @Override
    public int saveBatch(Iterable<Object> entities) {
        return saveBatchByHints(entities, new Hints<>());
    }

    @Override
    public int saveBatchByHints(Iterable<Object> entities, Hints hints) {
        // The size checks apply only to Collections. Any other Iterable goes straight to the batch
        // path, which traverses it more than once, so it must be re-iterable.
        if (entities instanceof Collection){
            if (((Collection<?>) entities).isEmpty()) {
                return 0;
            }
            if (((Collection<?>) entities).size() == 1) {
                return saveByHints(entities.iterator().next(), hints);
            }
        }
        String tableName = EntityUtil.getTableName(getEntityClass());
        List<List<Object>> entityList = new ArrayList<>();
        List<Field> allFields = EntityUtil.getAllFields(getEntityClass());
        fillAutoId(entities);
        // Times are filled on the entities before the null scan below, so filled time fields count
        // as non-null.
        fillTime(entities, true);

        // With ignoreNullValue a column is left out only when its field is null in every entity,
        // so each row fills the one column list, with NULL where its own value is null.
        Set<Field> nonNullFields = new HashSet<>();
        for (Object entity : entities) {
            for (Field field : allFields) {
                if (Objects.nonNull(EntityUtil.getFieldValue(field, entity))) {
                    nonNullFields.add(field);
                }
            }
        }

        DbType dbType = getCommonDao().getDbType();
        List<String> columns = new ArrayList<>();
        // Columns are collected only while the first row is built. Every row walks allFields in
        // the same order, so its params line up with that column list.
        for (Object entity : entities) {
            List<Object> params = new ArrayList<>();
            for (Field field : allFields) {
                Object fieldValue = EntityUtil.getFieldValue(field, entity);
                if (Objects.nonNull(fieldValue) && field.getType().isEnum()){
                    fieldValue = String.valueOf(fieldValue);
                }
                if (dbType.isSqlite()){
                    // sqlite不支持date类型，转成字符串
                    if (Objects.nonNull(fieldValue) && fieldValue instanceof Date){
                        fieldValue = DateUtils.getDateTimeStr((Date) fieldValue);
                    }
                }

                fieldValue = encryptFieldValue(field.getName(), fieldValue);

                if (hints.isIgnoreNullValue()){
                    if (nonNullFields.contains(field)) {
                        if (entityList.isEmpty()){
                            columns.add(EntityUtil.getColumnName(field));
                        }
                        params.add(fieldValue);
                    }
                } else {
                    if (entityList.isEmpty()){
                        columns.add(EntityUtil.getColumnName(field));
                    }
                    params.add(fieldValue);
                }
            }
            entityList.add(params);
        }
        StringBuilder columnSb = new StringBuilder();
        StringBuilder placeholderSb = new StringBuilder();
        for (String column : columns) {
            columnSb.append(column).append(",");
            placeholderSb.append("?").append(",");
        }
        if (!columns.isEmpty()) {
            columnSb.deleteCharAt(columnSb.length() - 1);
            placeholderSb.deleteCharAt(placeholderSb.length() - 1);
        }

        String sql = String.format("insert into %s(%s) values(%s)", tableName, columnSb, placeholderSb);
        Object[][] paramsArray = new Object[entityList.size()][];
        for (int i = 0; i < entityList.size(); i++) {
            paramsArray[i] = entityList.get(i).toArray();
        }
        // SQLite takes its own path for inserting the rows and collecting their keys.
        if (getCommonDao().getDbType().isSqlite()){
            return sqliteBatchInsert(entities, sql, paramsArray);
        } else {
            // ColumnListHandler collects one generated key per row, and the keys are set back onto
            // the entities in order.
            List<Object> ids = getCommonDao().insertBatch(sql, new ColumnListHandler<>(), paramsArray);
            EntityUtil.setPrimaryKeyValues(entities, ids);
            // The count is the number of rows (a failed row throws); keys come back only for
            // auto-increment columns.
            return paramsArray.length;
        }
    }

    /**
     * Inserts each row on one connection with auto-commit off, commits once, and then restores the
     * previous auto-commit mode. Any failure, including one from commit, is rethrown wrapped in a
     * RuntimeException, and try-with-resources closes the connection. Keys come back in row order,
     * and their count is the result.
     */
    private int sqliteBatchInsert(Iterable<Object> entities, String sql, Object[][] paramsArray) {
        List<Object> ids = new ArrayList<>();
        try (Connection connection = getCommonDao().getDataSource().getConnection()) {
            boolean autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
            for (Object[] row : paramsArray) {
                Object primaryKey = getCommonDao().insert(connection, sql, new ScalarHandler<>(), row);
                ids.add(primaryKey);
            }
            connection.commit();
            connection.setAutoCommit(autoCommit);
        } catch (Exception e){
            throw new RuntimeException(e);
        }
        EntityUtil.setPrimaryKeyValues(entities, ids);
        return ids.size();
    }
}
