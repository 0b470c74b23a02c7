/*
 * Counts rows in the table mapped to the handler's entity class. Both methods build "select
 * count(1) from <table> <where>". The table name comes from EntityUtil, and the where template and
 * its parameter array come from a parsed ConditionResult. The where template is built either from
 * an explicit Condition or from the field values of an example entity. The SQL runs through the
 * common DAO as a Long query, and the array is bound to the template's placeholders in order.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl.select;

import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.mapper.impl.AbstractProviderHandler;
import com.github.valnorex.springx.mybatisplus.mapper.select.SelectCountMapper;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;

public class SelectCountProviderHandler extends AbstractSelectProviderHandler implements SelectCountMapper<Object> {


    @Override
    public long count() {
        // Passes a null Condition, so whatever parseCondition produces for null decides the WHERE
        // part.
        return countByCondition(null);
    }

    @Override
    public long countByCondition(Condition condition) {
        AbstractProviderHandler.ConditionResult conditionResult = parseCondition(condition);
        String tableName = EntityUtil.getTableName(getEntityClass());
        // Only the where template is put into the SQL text. Condition values stay as bound
        // parameters in getParamArray().
        String sql = String.format("select count(1) from %s %s", tableName, conditionResult.getWhereTemplateStr());
        // The Long the DAO returns is unboxed into the long return value.
        return getCommonDao().query(sql, Long.class, conditionResult.getParamArray());
    }

    @Override
    public long countByEntity(Object entity) {
        // Same query shape as countByCondition, but the filter is built from the entity's fields.
        AbstractProviderHandler.ConditionResult conditionResult = parseEntityCondition(entity);
        String tableName = EntityUtil.getTableName(getEntityClass());
        String sql = String.format("select count(1) from %s %s", tableName, conditionResult.getWhereTemplateStr());
        return getCommonDao().query(sql, Long.class, conditionResult.getParamArray());
    }
}
