/*
 * Builds projections on top of the entity lookups. findColumn and findColumnByCondition run the
 * matching entity query, then reduce each row either to one field value or to a copy of type
 * clazz. findPrimaryKeys selects only the primary key column and maps it straight to the key
 * field's type. The hints' selected property names decide both which columns are queried and how
 * rows are reduced, so they must be non-null for the column methods.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl.select;

import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.select.SelectColumnMapper;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.BeanUtils;
import com.github.valnorex.springx.utils.ObjectUtils;
import com.github.valnorex.springx.utils.ReflectionUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectColumnProviderHandler
        extends SelectAllProviderHandler
        implements SelectColumnMapper<Object> {

    @Override
    public <K> List<K> findColumn(Object entity, Class<K> clazz, Hints hints) {
        List<Object> allByEntityHints = findAllByEntityHints(entity, hints);
        Set<String> selectPropertyNames = hints.getSelectPropertyNames();
        List<K> result = new ArrayList<>();
        // With exactly one selected property each row yields that field's value cast to clazz;
        // selecting name with String.class gives the list of names. With zero or several, each row
        // is copied property by property into a new clazz object.
        if (selectPropertyNames.size() == 1){
            String fieldName = selectPropertyNames.iterator().next();
            Field field = ReflectionUtils.findField(getEntityClass(), fieldName);
            for (Object o : allByEntityHints) {
                // 获取指定的字段值
                result.add(ObjectUtils.cast(EntityUtil.getFieldValue(field, o), clazz));
            }
        } else {
            for (Object o : allByEntityHints) {
                result.add(BeanUtils.copyProperties(o, clazz));
            }
        }
        return result;
    }

    @Override
    public <K> List<K> findColumnByCondition(Condition condition, Class<K> clazz, Hints hints) {
        // Same reduction as findColumn, but the rows are filtered by a Condition instead of an
        // example entity.
        List<Object> allByConditionHints = findAllByConditionHints(condition, hints);
        Set<String> selectPropertyNames = hints.getSelectPropertyNames();
        List<K> result = new ArrayList<>();
        if (selectPropertyNames.size() == 1){
            String fieldName = selectPropertyNames.iterator().next();
            Field field = ReflectionUtils.findField(getEntityClass(), fieldName);
            for (Object o : allByConditionHints) {
                // 获取指定的字段值
                result.add(ObjectUtils.cast(EntityUtil.getFieldValue(field, o), clazz));
            }
        } else {
            for (Object o : allByConditionHints) {
                result.add(BeanUtils.copyProperties(o, clazz));
            }
        }
        return result;
    }

    @Override
    public <K extends Serializable> List<K> findPrimaryKeys(Condition condition, Hints hints) {
        String tableName = EntityUtil.getTableName(getEntityClass());
        String primaryKeyColumnName = EntityUtil.getPrimaryKeyColumnName(getEntityClass());
        Field primaryKeyField = EntityUtil.getPrimaryKeyField(getEntityClass());
        ConditionResult conditionResult = parseCondition(condition);
        String whereStr = conditionResult.getWhereTemplateStr();
        String orderByLimit = parseOrderByLimit(hints);

        // Only the key column is selected, and each row is read as the primary key field's type,
        // so the result holds bare keys in the order and page the hints set.
        String sql = String.format("select %s from %s %s %s", primaryKeyColumnName, tableName, whereStr, orderByLimit);
        return queryWithHintsPage(hints, ()-> getCommonDao().queryList(sql, primaryKeyField.getType(), conditionResult.getParamArray()));
    }

    @Override
    public <K extends Serializable> List<K> findPrimaryKeys(Object entity, Hints hints) {
        String tableName = EntityUtil.getTableName(getEntityClass());
        String primaryKeyColumnName = EntityUtil.getPrimaryKeyColumnName(getEntityClass());
        Field primaryKeyField = EntityUtil.getPrimaryKeyField(getEntityClass());
        // The non-null entity fields, narrowed by the hints' selected properties, form the filter,
        // as in findAllByEntityHints.
        ConditionResult conditionResult = parseEntityCondition(entity, hints);
        String whereStr = conditionResult.getWhereTemplateStr();
        String orderByLimit = parseOrderByLimit(hints);

        String sql = String.format("select %s from %s %s %s", primaryKeyColumnName, tableName, whereStr, orderByLimit);
        return queryWithHintsPage(hints, ()-> getCommonDao().queryList(sql, primaryKeyField.getType(), conditionResult.getParamArray()));
    }

}
