/*
 * Lists rows of the handler's entity table as entity objects, filtered by a raw where string, a
 * Condition or an example entity. Hints add sort, limit, selected columns and page. Each query is
 * built as text first and executed inside queryWithHintsPage, so the sort checks and paging apply
 * when it runs.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl.select;

import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.select.SelectAllMapper;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.StringUtils;
import lombok.SneakyThrows;

import java.util.List;

public class SelectAllProviderHandler
        extends AbstractSelectProviderHandler
        implements SelectAllMapper<Object> {

    @Override
    public List<Object> findAll() {
        return findAllByConditionHints(null, new Hints<>());
    }

    @Override
    public List<Object> findAllByWhere(String where, Object... params) {
        String tableName = EntityUtil.getTableName(getEntityClass());
        String whereStr = where;
        // The prefix is added unless the text already starts with "where " in any case, so "id =
        // ?" becomes "where id = ?". The text and params go into the SQL unchanged, with no sort
        // or limit.
        if (!StringUtils.startWithAnyIgnoreCase(whereStr, new String[]{"where "})) {
            whereStr = "where " + whereStr;
        }

        Hints hints = new Hints<>();
        String sql = String.format("select %s from %s %s", parseSelectColumn(hints), tableName, whereStr);
        return queryWithHintsPage(hints, ()-> getCommonDao().queryList(sql, getEntityClass(), params));
    }

    @Override
    public List<Object> findAllHints(Hints hints) {
        return findAllByConditionHints(null, hints);
    }

    @Override
    public List<Object> findAllByCondition(Condition condition) {
        return findAllByConditionHints(condition, new Hints<>());
    }

    @Override
    public List<Object> findAllByConditionHints(Condition condition, Hints hints) {
        String tableName = EntityUtil.getTableName(getEntityClass());
        ConditionResult conditionResult = parseCondition(condition);
        String whereStr = conditionResult.getWhereTemplateStr();

        String orderByLimit = parseOrderByLimit(hints);

        // Select columns come from the hints, so only the selected columns are read when
        // selectPropertyNames is set.
        String selectColumn = parseSelectColumn(hints);
        String sql = String.format("select %s from %s %s %s", selectColumn, tableName, whereStr, orderByLimit);
        return queryWithHintsPage(hints, ()-> getCommonDao().queryList(sql, getEntityClass(), conditionResult.getParamArray()));
    }

    @Override
    public List<Object> findAllByEntity(Object entity) {
        return findAllByEntityHints(entity, new Hints<>());
    }

    @SneakyThrows
    @Override
    public List<Object> findAllByEntityHints(Object entity, Hints hints) {
        String tableName = EntityUtil.getTableName(getEntityClass());
        // The non-null fields of the example entity become equality filters, narrowed to the
        // selected properties when the hints name some.
        ConditionResult conditionResult = parseEntityCondition(entity, hints);
        String whereStr = conditionResult.getWhereTemplateStr();

        String orderByLimit = parseOrderByLimit(hints);
        String sql = String.format("select %s from %s %s %s",
                parseSelectColumn(hints),
                tableName,
                whereStr,
                orderByLimit);
        // The supplier defers the query so that it runs after the page from the hints has been
        // set.
        return queryWithHintsPage(hints, ()-> getCommonDao().queryList(sql, getEntityClass(), conditionResult.getParamArray()));
    }


}
