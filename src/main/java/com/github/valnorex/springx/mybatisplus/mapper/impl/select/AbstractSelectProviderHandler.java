/*
 * Shared SQL-building steps for the select handlers, driven by the entity class metadata and a
 * Hints object. They render the order-by and limit tail, an equality condition from an entity's
 * non-null columns, and the select column list. Queries then run through queryWithHintsPage. It
 * first checks every sort column against the entity's known columns and property names. It then
 * applies the hints' page around the query and afterwards puts back whatever page state was there
 * before.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl.select;

import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.dto.Limit;
import com.github.valnorex.springx.mybatisplus.dto.Sort;
import com.github.valnorex.springx.mybatisplus.mapper.impl.AbstractProviderHandler;
import com.github.valnorex.springx.mybatisplus.page.Page;
import com.github.valnorex.springx.mybatisplus.page.PageHelper;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.CollectionUtils;
import com.github.valnorex.springx.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public abstract class AbstractSelectProviderHandler
        extends AbstractProviderHandler {

    protected String parseOrderByLimit(Hints hints){
        String orderByLimitStr = "";
        String orderBy = parseOrderBy(hints);
        String limit = parseLimit(hints);

        // The order-by part comes first. The trim at the end removes the leading space when only a
        // limit is present, so " limit 10" becomes "limit 10".
        if (StringUtils.isNotBlank(orderBy)){
            orderByLimitStr += orderBy;
        }
        if (StringUtils.isNotBlank(limit)){
            // 这里一定要加个空格，否则回拼接成：order by createTime desclimit 10
            orderByLimitStr += " " + limit;
        }
        return orderByLimitStr.trim();
    }

    protected String parseOrderBy(Hints hints){
        String orderStr = "";
        if (Objects.nonNull(hints.getSorts()) && !hints.getSorts().isEmpty()){
            List<Sort> sorts = hints.getSorts();
            // Sorts createTime DESC and id ASC give "order by create_time DESC,id ASC" when
            // createTime maps to create_time. A name with no mapping is used as written.
            String orderFields = sorts.stream()
                    // a property name is written as its column, as in conditions
                    .map(sort -> EntityUtil.getPropertyColumnMappings(getEntityClass())
                            .getOrDefault(sort.getColumn(), sort.getColumn()) + " " + sort.getDirection().name())
                    .collect(Collectors.joining(","));
            orderStr = "order by " + orderFields;
        }
        return orderStr;
    }

    protected static String parseLimit(Hints hints){
        String limitStr = "";
        if (Objects.nonNull(hints.getLimit())){
            Limit limit = hints.getLimit();
            limitStr = "limit " + limit.getLimit();
            // Offset is written only when positive: limit 10 with offset 0 gives "limit 10", and
            // with offset 20 gives "limit 10 offset 20".
            if (limit.getOffset() > 0){
                limitStr += " offset " + limit.getOffset();
            }
        }
        return limitStr;
    }

    protected ConditionResult parseEntityCondition(Object entity){
        return parseEntityCondition(entity, null);
    }

    protected ConditionResult parseEntityCondition(Object entity, Hints hints){
        // Without hints no select filter applies, so every non-null column becomes a condition.
        Set<String> selectPropertyNames = Objects.isNull(hints) ? Collections.emptySet(): hints.getSelectPropertyNames();
        Map<String, Object> columnMap = EntityUtil.toColumnMap(entity, hints);
        Map<String, String> propertyColumnMappings = EntityUtil.getPropertyColumnMappings(getEntityClass());
        List<Object> params = new ArrayList<>();
        //封装sql where语句
        StringBuilder sb = new StringBuilder();
        // Each non-null column becomes "column = ?", with its converted and encrypted value bound
        // in the same order. Null values never filter.
        columnMap.forEach((columnName, value) -> {
            if (Objects.nonNull(value)) {
                // 处理select属性
                if (Objects.nonNull(selectPropertyNames) && !selectPropertyNames.isEmpty()){
                    // the set holds property names, the map's keys are column names
                    if (selectPropertyNames.stream().map(propertyColumnMappings::get).anyMatch(columnName::equals)){
                        sb.append(columnName).append(" = ?").append(" and ");
                        params.add(encryptFieldValue(columnName, toColumnValue(value)));
                    }
                } else {
                    sb.append(columnName).append(" = ?").append(" and ");
                    params.add(encryptFieldValue(columnName, toColumnValue(value)));
                }
            }
        });
        // Removes the last "and ": "id = ? and name = ? and " becomes "id = ? and name = ? "
        // before the trim. An entity with no usable values gives empty text and no params.
        if (sb.length() > 0) {
            //删除最后一个and字符串
            sb.delete(sb.length() - 4, sb.length());
        }
        return new ConditionResult(sb.toString().trim(), params);
    }

    protected <K> List<K> queryWithHintsPage(Hints hints, Supplier<List> supplier){
        // The sort check runs before the supplier, so an unknown sort column throws before any SQL
        // is executed.
        checkSortColumns(hints);
        // The page in place before the call is restored in finally, or cleared if there was none.
        // The hints' page therefore affects only this query, even when the query throws.
        Page originalPage = PageHelper.getPage();
        try {
            if (Objects.nonNull(hints) && Objects.nonNull(hints.getPage())){
                PageHelper.setPage(hints.getPage().getPageNum(), hints.getPage().getPageSize());
            }
            return supplier.get();
        }finally {
            if (Objects.isNull(originalPage)){
                PageHelper.clearPage();
            } else {
                PageHelper.setPage(originalPage);
            }
        }
    }

    protected String parseSelectColumn(Hints hints){
        // With no selected properties every mapped column is listed, or * when the entity has no
        // column list. Otherwise each selected property is mapped to its column name.
        if (CollectionUtils.isEmpty(hints.getSelectPropertyNames())){
            List<String> columnNames = EntityUtil.getColumnNames(getEntityClass());
            if (Objects.isNull(columnNames)){
                return "*";
            }
            return String.join(",", columnNames);
        }
        Map<String, String> propertyColumnMappings = EntityUtil.getPropertyColumnMappings(getEntityClass());
        Set<String> selectPropertyNames = hints.getSelectPropertyNames();
        return selectPropertyNames.stream().map(propertyColumnMappings::get).collect(Collectors.joining(","));
    }

    /**
     * Each sort column must match a known column (with or without backticks) or property name,
     * compared trimmed and case-insensitively, since sort text is put straight into the SQL.
     */
    private void checkSortColumns(Hints hints){
        if (Objects.isNull(hints) || Objects.isNull(hints.getSorts()) || hints.getSorts().isEmpty()){
            return;
        }
        // The set holds each column both as written and with backticks removed, plus every
        // property and its column, all lower-cased. For example, a column `user_name` lets a sort
        // on USER_NAME or " user_name " pass.
        Set<String> knownColumns = new HashSet<>();
        List<String> columnNames = EntityUtil.getColumnNames(getEntityClass());
        if (Objects.nonNull(columnNames)){
            for (String columnName : columnNames) {
                if (Objects.nonNull(columnName)) {
                    knownColumns.add(columnName.toLowerCase(Locale.ROOT));
                    knownColumns.add(columnName.replace("`", "").toLowerCase(Locale.ROOT));
                }
            }
        }
        Map<String, String> mappings = EntityUtil.getPropertyColumnMappings(getEntityClass());
        if (Objects.nonNull(mappings)){
            mappings.forEach((property, column) -> {
                if (Objects.nonNull(property)) {
                    knownColumns.add(property.toLowerCase(Locale.ROOT));
                }
                if (Objects.nonNull(column)) {
                    knownColumns.add(column.toLowerCase(Locale.ROOT));
                }
            });
        }
        for (Object item : hints.getSorts()) {
            String column = Objects.toString(((Sort) item).getColumn(), null);
            if (Objects.isNull(column) || !knownColumns.contains(column.trim().toLowerCase(Locale.ROOT))){
                throw new IllegalArgumentException("Unknown sort column: " + column);
            }
        }
    }


}
