/*
 * Generates MySQL-style DDL from annotated entity classes. Each entity field becomes a ColumnInfo
 * holding type, length, nullability and key flags, and each ColumnInfo is rendered as one column
 * definition. createTable(Class) joins these definitions with the primary key, the indexes from
 * AutoTable, and the engine, charset and comment into a CREATE TABLE IF NOT EXISTS statement,
 * which createTable(CommonDao, Class) then executes. updateTableColumns builds ALTER statements
 * for columns a subclass has chosen to add or drop. autoTable here does nothing, so a subclass
 * overrides it to decide when these helpers run.
 */
package com.github.valnorex.springx.mybatisplus.ddl;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.mybatisplus.annotation.AutoId;
import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.CreateTime;
import com.github.valnorex.springx.mybatisplus.annotation.UpdateTime;
import com.github.valnorex.springx.mybatisplus.dao.CommonDao;
import com.github.valnorex.springx.mybatisplus.util.EntityClassMeta;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.ClassUtils;
import com.github.valnorex.springx.utils.ObjectUtils;
import com.github.valnorex.springx.utils.StringUtils;
import lombok.Data;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Index;

public class AbstractDialectHandler implements DialectHandler {
    private static final Logger log = LoggerFactory.getLogger(AbstractDialectHandler.class);


    /**
     * Does nothing; DefaultDialectHandler inherits this, so a handler of that type issues no DDL
     * at all.
     */
    @Override
    public void autoTable(CommonDao commonDao, Class<?> entityClass) {

    }

    /**
     * Builds one ALTER TABLE per added column, placed after its mapped predecessor when that value
     * is non-null, then one per dropped name, and sends them all joined by semicolons in a single
     * execute call; nothing runs when both inputs are empty. Column text comes from createColumn
     * with onlyOne true, so it carries no trailing comma.
     */
    protected void updateTableColumns(CommonDao commonDao, Class<?> entityClass,
                                    LinkedHashMap<ColumnInfo, ColumnInfo> addColumnList,
                                    List<String> dropColumnList) {
        String tableName = EntityUtil.getTableName(entityClass);

        List<String> sqls = new ArrayList<>();
        addColumnList.forEach((addColumnInfo, afterColumn) -> {
            String sql = "alter table " + tableName + " add column " + createColumn(addColumnInfo, true);
            if (Objects.nonNull(afterColumn)) {
                sql = sql + " after " + afterColumn.getName();
            }
            sqls.add(sql);
        });
        for (String dropColumnName : dropColumnList) {
            // Dropped names are used exactly as given, without being wrapped.
            String sql = "alter table " + tableName + " drop column " + dropColumnName ;
            sqls.add(sql);
        }
        if (!sqls.isEmpty()) {
            String execSql = String.join(";", sqls);
            commonDao.execute(execSql);
        }

    }

    /**
     * The success line is logged only if execute returns without throwing.
     */
    protected void createTable(CommonDao commonDao, Class<?> entityClass) {
        String tableSql = createTable(entityClass);
        // 执行建表语句
        commonDao.execute(tableSql);
        log.info("自动创建表成功: {}", EntityUtil.getTableName(entityClass));
    }

    /**
     * Requires the class to carry AutoTable, since its indexes, charset and comment are read from
     * it without a null check.
     */
    protected String createTable(Class<?> clazz) {
        EntityClassMeta meta = new EntityClassMeta(clazz);
        String tableName = meta.getTableName();

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (\n");

        List<ColumnInfo> tableColumns = getColumnInfos(clazz);
        ColumnInfo pkColumnInfo = null;
        // Every column definition ends with a comma and newline; if several fields are primary
        // keys, only the last one found is named in the PRIMARY KEY clause.
        for (ColumnInfo columnInfo : tableColumns) {
            if (columnInfo.isPrimaryKey()){
                pkColumnInfo = columnInfo;
            }
            sb.append("\t")
                    .append(createColumn(columnInfo));
        }

        if (Objects.nonNull(pkColumnInfo)) {
            // 添加主键约束
            sb.append("\tPRIMARY KEY (").append(pkColumnInfo.getName()).append("),\n");
        }

        AutoTable annotation = clazz.getAnnotation(AutoTable.class);
        Index[] indexes = annotation.indexes();
        for (Index index : indexes) {
            if (!StringUtils.isBlank(index.columnList())) {
                sb.append("\t");
                if (index.unique()) {
                    sb.append("UNIQUE ");
                }
                // An unnamed index takes its name from the column list with backticks and spaces
                // removed and commas turned into underscores, e.g. "`a`, b" gives uniq_a_b when
                // unique and idx_a_b otherwise.
                String indexName = index.name();
                if (StringUtils.isBlank(indexName)) {
                    String name = index.columnList()
                            .replace("`", "")
                            .replace(" ", "")
                            .replace(",", "_");
                    if (index.unique()) {
                        indexName = "uniq_" + name;
                    } else {
                        indexName = "idx_" + name;
                    }
                }
                // A name that already contains a backtick is treated as quoted and left unchanged.
                if (!indexName.contains("`")){
                    indexName = EntityUtil.wrapColumnName(indexName);
                }

                // Columns already quoted with backticks are only trimmed; the others are trimmed
                // and wrapped.
                String columnList = Arrays.stream(index.columnList().split(",")).map(c -> {
                    if (c.contains("`")) {
                        return c.trim();
                    }
                    return EntityUtil.wrapColumnName(c.trim());
                }).collect(Collectors.joining(","));
                sb.append("INDEX ").append(indexName)
                        .append(" (").append(columnList).append(")")
                        .append(" USING BTREE,\n");
            }
        }
        // 去掉最后一个定义后的逗号
        sb.delete(sb.length() - 2, sb.length() - 1);
        // The delete above removes only the final comma (range length-2 to length-1) and keeps the
        // newline; it assumes at least one definition was written. Charset falls back to utf8mb4
        // and the table comment to the class's simple name, with 表 always appended.
        sb.append(") ENGINE=InnoDB DEFAULT CHARSET=")
                .append(StringUtils.defaultIfBlank(annotation.charset(),"utf8mb4"))
                .append(" COMMENT='")
                .append(StringUtils.defaultIfBlank(annotation.comment(),clazz.getSimpleName()))
                .append("表")
                .append("';");

        return sb.toString();
    }

    /**
     * This form is for CREATE TABLE bodies, where each definition must end with a comma and
     * newline.
     */
    protected String createColumn(ColumnInfo columnInfo) {
        return createColumn(columnInfo, false);
    }
    protected String createColumn(ColumnInfo columnInfo, boolean onlyOne) {
        StringBuilder sb = new StringBuilder();
        sb.append(columnInfo.getName())
                .append(" ");
        if (StringUtils.isBlank(columnInfo.getColumnDefinition())) {
            // A precision above zero gives type(precision,scale), e.g. decimal(20,6) for a double;
            // otherwise the form is type(length), so date types render as timestamp(0).
            if (Objects.nonNull(columnInfo.getPrecision()) && columnInfo.getPrecision() > 0){
                sb.append(columnInfo.getJdbcType())
                        .append("(")
                        .append(columnInfo.getPrecision())
                        .append(",")
                        .append(columnInfo.getScale())
                        .append(")")
                        .append(" ");
            }else {
                sb.append(columnInfo.getJdbcType())
                        .append("(")
                        .append(columnInfo.getLength())
                        .append(")")
                        .append(" ");
            }
            // Primary keys always get not null, whatever their nullable flag says.
            if (columnInfo.isPrimaryKey() || !columnInfo.isNullable()){
                sb.append("not null")
                        .append(" ");
            }else {
                sb.append("null")
                        .append(" ");
            }

            // Primary keys never get a default clause; create and update time columns default to
            // the current timestamp when their type is timestamp, and the others to null when
            // nullable (MySQL refuses a null default on a not null column).
            if (columnInfo.isPrimaryKey()) {
                if (columnInfo.isAutoIncrement()) {
                    sb.append("auto_increment").append(" ");
                }
            }else if (isCreateTimeColumn(columnInfo) && "timestamp".equals(columnInfo.getJdbcType())) {
                sb.append("default current_timestamp ");
            } else if (isUpdateTimeColumn(columnInfo) && "timestamp".equals(columnInfo.getJdbcType())) {
                sb.append("default current_timestamp on update current_timestamp ");
            }else if (columnInfo.isNullable()) {
                sb.append("default")
                        .append(" null ");
            }
            // The column comment is the Java field name.
            sb.append("comment")
                    .append(" '")
                    .append(columnInfo.getJavaField().getName())
                    .append("'");
        }else {
            sb.append(columnInfo.getColumnDefinition());
        }
        if (!onlyOne) {
            sb.append(",\n");
        }
        return sb.toString();
    }


    /**
     * 是否创建时间
     */
    protected boolean isCreateTimeColumn(ColumnInfo columnInfo){
        // True when the field has CreateTime or its unquoted column name matches one of these four
        // names ignoring case, e.g. CREATED_AT.
        return columnInfo.getJavaField().isAnnotationPresent(CreateTime.class)
                || StringUtils.equalsAnyIgnoreCase(columnInfo.getUnwrapName(),
            "create_time", "created_time", "create_at", "created_at");
    }

    /**
     * 是否更新时间
     */
    protected boolean isUpdateTimeColumn(ColumnInfo columnInfo){
        // Same rule as isCreateTimeColumn, using UpdateTime and the four update names.
        return columnInfo.getJavaField().isAnnotationPresent(UpdateTime.class)
                || StringUtils.equalsAnyIgnoreCase(columnInfo.getUnwrapName(),
                "update_time","updated_time","update_at","updated_at");
    }

    /**
     * Creates one ColumnInfo per field returned by EntityClassMeta.getAllFields, in that order.
     * That order sets the column order in CREATE TABLE and decides which column each added column
     * follows in MySqlDialectHandler.
     */
    protected List<ColumnInfo> getColumnInfos(Class<?> entityClass) {
        EntityClassMeta entityClassMeta = EntityClassMeta.getEntityClassMeta(entityClass);
        List<Field> allFields = entityClassMeta.getAllFields();
        return getColumnInfos(allFields);
    }

    protected List<ColumnInfo> getColumnInfos(List<Field> allFields) {
        return allFields.stream()
                .map(ColumnInfo::new)
                .collect(Collectors.toList());
    }



    @Data
    public static class ColumnInfo {
        /**主键*/
        private boolean primaryKey;
        /**自动增涨*/
        private boolean autoIncrement;
        /**唯一*/
        private boolean unique = false;
        /**可为空*/
        private boolean nullable = true;
        /**字段定义*/
        private String columnDefinition;
        /**字段名称*/
        private String name;
        /**字段名称（去引号）*/
        private String unwrapName;
        /**字段备注*/
        private String comment;
        /**java属性*/
        private Field javaField;
        /**字段类型*/
        private String jdbcType;
        /**字段长度*/
        private Integer length;
        /**精度*/
        private Integer precision;
        /**小数点*/
        private Integer scale;

        public ColumnInfo(Field field) {
            // @Id or AutoId marks a primary key, but auto_increment is set only for boxed Integer
            // or Long keys without AutoId; a primitive long @Id or an AutoId key gets no
            // auto_increment.
            this.primaryKey = field.isAnnotationPresent(Id.class) || field.isAnnotationPresent(AutoId.class);
            this.autoIncrement = primaryKey
                    && ObjectUtils.equalsAny(field.getType(), Integer.class, Long.class)
                    && !field.isAnnotationPresent(AutoId.class);

            this.name = EntityUtil.getColumnName(field);
            this.unwrapName = EntityUtil.getColumnName(field, false);
            this.comment = field.getName();
            this.javaField = field;

            // default
            this.jdbcType = "varchar";
            this.length = 255;
            // Types not listed below keep varchar(255). Floating types set precision 20 and scale
            // 6, which createColumn prefers over length.
            Class<?> fieldType = field.getType();
            if (Objects.equals(fieldType, String.class)) {
                this.jdbcType = "varchar";
                this.length = 255;
            } else if (ObjectUtils.equalsAny(fieldType, Long.class, long.class)) {
                this.jdbcType = "bigint";
                this.length = 20;
            } else if (ObjectUtils.equalsAny(fieldType, Integer.class, int.class)) {
                this.jdbcType = "int";
                this.length = 11;
            } else if (ObjectUtils.equalsAny(fieldType,
                    Double.class, double.class, Float.class, Float.TYPE)) {
                this.jdbcType = "decimal";
                this.precision = 20;
                this.scale = 6;
            } else if (
                    ObjectUtils.equalsAny(fieldType, Boolean.class, boolean.class)) {
                // Booleans are stored as int(1).
                this.jdbcType = "int";
                this.length = 1;
            } else if (
                    ClassUtils.isAssignableFrom(Date.class, fieldType)
                            || ObjectUtils.equalsAny(fieldType,
                            Date.class, LocalDate.class, LocalDateTime.class, LocalTime.class)) {
                // Date and its subclasses, as well as LocalDate, LocalDateTime and LocalTime, map
                // to timestamp with length 0.
                this.jdbcType = "timestamp";
                this.length = 0;
            }

            // An @Column annotation replaces nullable, unique and columnDefinition outright. It
            // replaces precision and scale only when its precision is above zero, and length only
            // when its length is above zero and the type is not timestamp or text.
            Column column = field.getAnnotation(Column.class);
            if (Objects.nonNull(column)) {
                this.columnDefinition = column.columnDefinition();
                this.nullable = column.nullable();
                this.unique = column.unique();
                if (column.precision() > 0) {
                    this.precision = column.precision();
                    this.scale = column.scale();
                }
                if (column.length() > 0 &&
                        !StringUtils.equalsAnyIgnoreCase(this.jdbcType, "timestamp", "text")) {
                    this.length = column.length();
                }
            }
        }
    }


}
