/*
 * Updates rows of the entity's table. updateByHints fills update-time fields and turns the entity
 * into a column map. It then builds a SET clause with one placeholder per written column and
 * appends the parsed condition's WHERE, binding SET values first and condition values after them.
 * updateByPrimaryKeyHints calls updateByHints with an equality on the primary key. The batch
 * method runs one statement per entity on a single connection with auto-commit turned off. It adds
 * up the affected row counts, commits once at the end, and rolls back everything on the first
 * failing statement.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl.update;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.mybatisplus.Settings;
import com.github.valnorex.springx.mybatisplus.dao.BaseDao;
import com.github.valnorex.springx.mybatisplus.datasource.DbType;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.exception.DatabaseException;
import com.github.valnorex.springx.mybatisplus.mapper.impl.AbstractProviderHandler;
import com.github.valnorex.springx.mybatisplus.mapper.update.UpdateMapper;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.DateUtils;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UpdateProviderHandler extends AbstractProviderHandler implements UpdateMapper<Object> {
    /**
     * The logger is created for BaseDao, so batch SQL logs appear under that logger's name.
     */
    private static final Logger log = LoggerFactory.getLogger(BaseDao.class);

    @Override
    public int updateByPrimaryKey(Object entity) {
        return updateByPrimaryKeyHints(entity, new Hints());
    }

    /**
     * 根据主键修改实体
     * @param entity 实体类
     * @return 影响行数
     */
    @Override
    public int updateByPrimaryKeyHints(Object entity, Hints hints) {
        Condition objectCondition = new Condition(getEntityClass());
        // The key field is read from the entity's runtime class, while the condition is built for
        // getEntityClass().
        Field primaryKeyField = EntityUtil.getPrimaryKeyField(entity.getClass());
        Object fieldValue = EntityUtil.getFieldValue(primaryKeyField, entity);
        objectCondition
                .and()
                .andEqual(primaryKeyField.getName(), fieldValue);
        return updateByHints(entity, objectCondition, hints);
    }

    /**
     * 根据条件更新实体
     *
     * @param entity
     * @param condition 更新条件
     * @return 影响行数
     */
    @Override
    public int update(Object entity, Condition condition) {
        return updateByHints(entity, condition, new Hints());
    }

    /**
     * 根据条件更新实体
     *
     * @param entity
     * @param condition 更新条件
     * @param hints     特殊配置
     * @return 影响行数
     */
    @Override
    public int updateByHints(Object entity, Condition condition, Hints hints) {
        String tableName = EntityUtil.getTableName(getEntityClass());

        // The single entity is wrapped so it shares fillTime with the batch path, and it uses the
        // same false flag.
        fillTime(Collections.singleton(entity), false);
        List<Object> params = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // hints is passed on, so it can affect which columns appear in the map.
        Map<String, Object> columnMap = EntityUtil.toColumnMap(entity, hints);
        DbType dbType = getCommonDao().getDbType();
        // Enums are bound as their string form, and Dates become text on SQLite. With
        // ignoreNullValue set, null columns are left out of SET; otherwise every column is written,
        // nulls included. In both cases each value goes through encryptFieldValue for its column.
        columnMap.forEach((columnName, value) -> {
            if (Objects.nonNull(value) && value.getClass().isEnum()) {
                value = String.valueOf(value);
            }

            if (dbType.isSqlite() && Objects.nonNull(value) && value instanceof Date) {
                value = DateUtils.getDateTimeStr((Date) value);
            }

            if (hints.isIgnoreNullValue()) {
                if (Objects.nonNull(value)) {
                    sb.append(columnName).append(" = ?").append(", ");
                    value = encryptFieldValue(columnName, value);
                    params.add(value);
                }
            } else {
                sb.append(columnName).append(" = ?").append(", ");
                value = encryptFieldValue(columnName, value);
                params.add(value);
            }
        });

        // Removes the trailing ", ", for example "a = ?, b = ?, " becomes "a = ?, b = ?".
        if (sb.length() > 0) {
            sb.delete(sb.length() - 2, sb.length());
        }

        // Order matters: SET parameters are already in params, and the condition's parameters are
        // appended after them, matching the placeholder order in the final SQL.
        ConditionResult conditionResult = parseCondition(condition);

        String sql = String.format("update %s set %s %s", tableName, sb, conditionResult.getWhereTemplateStr());

        params.addAll(conditionResult.getParams());
        return getCommonDao().update(sql, params.toArray());
    }

    @Override
    public int updateBatchByPrimaryKey(Iterable<Object> entities) {
        return updateBatchByPrimaryKey(entities, new Hints());
    }

    @Override
    public int updateBatchByPrimaryKey(Iterable<Object> entities, Hints hints) {
        // Only a Collection gets these shortcuts. An empty collection returns 0 without opening a
        // connection. A single element goes through the condition-based updateByPrimaryKeyHints.
        // Other Iterables always use the JDBC loop.
        if (entities instanceof Collection) {
            if (((Collection) entities).isEmpty()) {
                return 0;
            }
            if (((Collection) entities).size() == 1) {
                return updateByPrimaryKeyHints(entities.iterator().next(), hints);
            }
        }

        String tableName = EntityUtil.getTableName(getEntityClass());
        String primaryKeyColumnName = EntityUtil.getPrimaryKeyColumnName(getEntityClass());
        Field primaryKeyField = EntityUtil.getPrimaryKeyField(getEntityClass());
        // Update-time fields are filled as in updateByHints.
        fillTime(entities, false);

        DbType dbType = getCommonDao().getDbType();
        int sum = 0;
        // try-with-resources closes the connection. The original auto-commit setting is saved so
        // it can be restored after commit or rollback.
        try (Connection connection = getCommonDao().getDataSource().getConnection()) {
            boolean oldAutoCommit = connection.getAutoCommit();
            // With auto-commit off, all the per-entity updates become visible together at the
            // final commit.
            connection.setAutoCommit(false);

            for (Object entity : entities) {
                Object primaryKeyFieldValue = EntityUtil.getFieldValue(primaryKeyField, entity);
                // Entities without a key value are skipped silently and add nothing to the count.
                if (Objects.isNull(primaryKeyFieldValue)) {
                    continue;
                }

                // The value conversion and the null handling are the same as in updateByHints, but
                // done separately for each entity.
                Map<String, Object> columnMap = EntityUtil.toColumnMap(entity, hints);
                List<Object> params = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                columnMap.forEach((columnName, value) -> {
                    if (Objects.nonNull(value) && value.getClass().isEnum()) {
                        value = String.valueOf(value);
                    }

                    if (dbType.isSqlite() && Objects.nonNull(value) && value instanceof Date) {
                        value = DateUtils.getDateTimeStr((Date) value);
                    }

                    if (hints.isIgnoreNullValue()) {
                        if (Objects.nonNull(value)) {
                            sb.append(columnName).append(" = ?").append(", ");
                            value = encryptFieldValue(columnName, value);
                            params.add(value);
                        }
                    } else {
                        sb.append(columnName).append(" = ?").append(", ");
                        value = encryptFieldValue(columnName, value);
                        params.add(value);
                    }
                });

                if (sb.length() > 0) {
                    sb.delete(sb.length() - 2, sb.length());
                }


                // The key is added last, so it binds to the "where key = ?" placeholder after all
                // the SET values.
                params.add(primaryKeyFieldValue);

                // For example, table user with key id and columns name and age gives "update user
                // set name = ?, age = ? where id = ?" with params [name, age, id].
                String sql = String.format("update %s set %s where %s = ?", tableName, sb, primaryKeyColumnName);
                // SQL is logged only when SQL logging is enabled, and the parameters are logged
                // only when parameter logging is also enabled.
                if (Settings.isLogSqlEnabled()) {
                    if (Settings.isLogSqlParamEnabled()) {
                        log.info("[执行SQL] {}, params: {}", sql, params);
                    } else {
                        log.info("[执行SQL] {}", sql);
                    }
                }


                try (PreparedStatement preparedStatement = connection.prepareStatement(sql)) {

                    // JDBC parameter indexes start at 1, so list index i binds to position i + 1.
                    for (int i = 0; i < params.size(); i++) {
                        preparedStatement.setObject(i + 1, params.get(i));
                    }
                    sum += preparedStatement.executeUpdate();
                } catch (Exception e) {
                    // A failing statement rolls back the updates of all earlier entities, restores
                    // auto-commit, and rethrows. The outer catch then wraps the exception.
                    connection.rollback();
                    connection.setAutoCommit(oldAutoCommit);
                    throw e;
                }
            }

            // The commit happens only after every entity has been processed.
            connection.commit();
            connection.setAutoCommit(oldAutoCommit);
        } catch (Exception e) {
            // Any failure, including SQLException from the connection, reaches the caller as a
            // DatabaseException.
            throw new DatabaseException(e);
        }

        return sum;
    }

}
