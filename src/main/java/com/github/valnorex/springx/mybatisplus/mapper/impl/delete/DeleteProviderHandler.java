/*
 * Deletes rows of the handler's entity table through the shared DAO, either by primary key or by a
 * parsed Condition. The single-key delete wraps its key and reuses the multi-key path, which runs
 * one parameterized statement per key as a batch and adds up the per-row counts. The condition
 * delete renders a single statement from parseCondition's where text and binds its parameters.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl.delete;

import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.mapper.delete.DeleteMapper;
import com.github.valnorex.springx.mybatisplus.mapper.impl.AbstractProviderHandler;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeleteProviderHandler
        extends AbstractProviderHandler
        implements DeleteMapper<Object> {

    @Override
    public <K extends Serializable> int deleteByPrimaryKey(K primaryKey) {
        // The key is wrapped as a one-element set so single and multi-key deletes share the same
        // batch path.
        return deleteByPrimaryKeys(Collections.singleton(primaryKey));
    }

    @Override
    public <K extends Serializable> int deleteByPrimaryKeys(Iterable<K> primaryKeys) {
        // An empty key iterable returns 0 before any SQL is built, so no empty batch reaches the
        // DAO.
        if (!primaryKeys.iterator().hasNext()){
            return 0;
        }
        String tableName = EntityUtil.getTableName(getEntityClass());
        String primaryKeyColumnName = EntityUtil.getPrimaryKeyColumnName(getEntityClass());
        String sql = String.format("delete from %s where %s = ?", tableName, primaryKeyColumnName);

        List<Object[]> paramsList = new ArrayList<>();
        // Each key becomes its own one-element parameter row, so keys [1, 2, 3] give three
        // executions of the same statement.
        for (K primaryKey : primaryKeys) {
            paramsList.add(new Object[]{primaryKey});
        }
        int[] batch = getCommonDao().batch(sql, paramsList.toArray(new Object[0][]));
        return sumInts(batch);
    }

    @Override
    public int delete(Condition condition) {
        String tableName = EntityUtil.getTableName(getEntityClass());
        ConditionResult conditionResult = parseCondition(condition);
        // The where text comes already rendered from parseCondition, and its values stay bound as
        // separate parameters.
        String sql = String.format("delete from %s %s", tableName, conditionResult.getWhereTemplateStr());
        return getCommonDao().update(sql, conditionResult.getParamArray());
    }

}
