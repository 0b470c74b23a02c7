/*
 * Keeps a MySQL table in step with an entity class that carries an enabled AutoTable. If the table
 * does not exist, the inherited CREATE TABLE runs. If it exists, the handler reads its column
 * names and, depending on the addColumn and dropColumn flags, collects entity columns missing from
 * the table and table columns that match no field. All changes are then applied in one ALTER TABLE
 * statement. Names are compared with exact, case-sensitive equality between the table's names and
 * each ColumnInfo's unquoted name.
 */
package com.github.valnorex.springx.mybatisplus.ddl;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.dao.CommonDao;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class MySqlDialectHandler extends AbstractDialectHandler {
    private static final Logger log = LoggerFactory.getLogger(MySqlDialectHandler.class);

    @Override
    public void autoTable(CommonDao commonDao, Class<?> entityClass) {
        AutoTable annotation = entityClass.getAnnotation(AutoTable.class);
        // A missing annotation, or one with enabled false, leaves the database untouched.
        if (!Objects.isNull(annotation) && annotation.enabled()) {
            if (commonDao.hasTable(entityClass)){
                // With both add and drop off an existing table is left as it is, unread.
                if (!annotation.addColumn() && !annotation.dropColumn()) {
                    return;
                }
                // 获取表字段集合
                List<String> columnNames = commonDao.queryTableColumnNames(entityClass);
                // An empty name list stops here, so the table is neither altered nor recreated.
                if (CollectionUtils.isEmpty(columnNames)){
                    return;
                }
                List<ColumnInfo> columnInfoList = getColumnInfos(entityClass);
                LinkedHashMap<ColumnInfo, ColumnInfo> addColumnList = new LinkedHashMap<>();
                List<String> dropColumnList = new ArrayList<>();
                if (annotation.addColumn()){
                    // Each missing column maps to the ColumnInfo of the field before it, or to
                    // null for the first field. For example, fields id, name and age checked
                    // against a table with id and age add name after id.
                    for (int i = 0; i < columnInfoList.size(); i++) {
                        ColumnInfo columnInfo = columnInfoList.get(i);
                        if (!columnNames.contains(columnInfo.getUnwrapName())) {
                            addColumnList.put(columnInfo, i > 0 ? columnInfoList.get(i - 1) : null);
                        }
                    }
                }
                if (annotation.dropColumn()) {
                    for (String columnName : columnNames) {
                        // A table column is dropped when no entity field has that unquoted name.
                        if (columnInfoList.stream()
                                .noneMatch(columnInfo -> columnInfo.getUnwrapName().equals(columnName))) {
                            dropColumnList.add(columnName);
                        }
                    }
                }
                updateTableColumns(commonDao, entityClass, addColumnList, dropColumnList);
                // Logs only when something changed; updateTableColumns already skips execution
                // when both inputs are empty.
                if (!addColumnList.isEmpty() || !dropColumnList.isEmpty()) {
                    log.info("自动更新表结构成功: {} , 增加字段：{} , 删除字段：{}",
                            EntityUtil.getTableName(entityClass),
                            addColumnList.keySet().stream().map(ColumnInfo::getName).collect(Collectors.toList()),
                            dropColumnList);
                }
            }else {
                // 这里创建表
                createTable(commonDao, entityClass);
            }
        }
    }

    /**
     * Builds a single statement: the alter table header is written before the first clause, and
     * each add or drop clause ends with ",\n". The last two characters are then swapped for a
     * semicolon, giving for example alter table t, add column ... after id, drop column x; on
     * separate lines. Unlike the inherited version, dropped names pass through
     * EntityUtil.wrapColumnName.
     */
    @Override
    protected void updateTableColumns(CommonDao commonDao, Class<?> entityClass,
                                      LinkedHashMap<ColumnInfo, ColumnInfo> addColumnList,
                                      List<String> dropColumnList) {
        String tableName = EntityUtil.getTableName(entityClass);

        StringBuilder execSql = new StringBuilder();
        addColumnList.forEach((addColumnInfo, afterColumn) -> {
            if (execSql.length() == 0) {
                execSql.append("alter table ").append(tableName).append("\n");
            }
            execSql.append("add column ").append(createColumn(addColumnInfo, true));
            if (Objects.nonNull(afterColumn)) {
                execSql.append(" after ").append(afterColumn.getName());
            }
            execSql.append(",\n");
        });
        for (String dropColumnName : dropColumnList) {
            if (execSql.length() == 0) {
                execSql.append("alter table ").append(tableName).append("\n");
            }
            execSql.append("drop column ").append(EntityUtil.wrapColumnName(dropColumnName)).append(",\n");
        }
        if (execSql.length() > 0) {
            execSql.delete(execSql.length() - 2, execSql.length());
            execSql.append(";");
            // 执行改表语句
            commonDao.execute(execSql.toString());
        }

    }
}
