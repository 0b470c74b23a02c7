/*
 * Base for the handlers a mapper proxy dispatches to: it holds the mapper and entity classes and
 * supplies the steps its subclasses share. getCommonDao lazily builds one CommonDao per mapper
 * class from that mapper's data source and runs the entity's table DDL before handing it out.
 * fillAutoId and fillTime stamp generated keys and timestamps onto entities. parseCondition turns
 * a Condition into a WHERE body with positional parameters, converting values with toColumnValue
 * and encrypting secret columns. setMapperClass and setEntityClass must be called first, as all of
 * these read those fields.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.mybatisplus.annotation.AutoId;
import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.CreateTime;
import com.github.valnorex.springx.mybatisplus.annotation.UpdateTime;
import com.github.valnorex.springx.mybatisplus.dao.CommonDao;
import com.github.valnorex.springx.mybatisplus.datasource.DataSourceManager;
import com.github.valnorex.springx.mybatisplus.ddl.DialectHandler;
import com.github.valnorex.springx.mybatisplus.ddl.DialectHandlerFactory;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.QueryCondition;
import com.github.valnorex.springx.mybatisplus.dto.QueryExpression;
import com.github.valnorex.springx.mybatisplus.exception.DatabaseException;
import com.github.valnorex.springx.mybatisplus.util.EntityClassMeta;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.mybatisplus.util.KmsUtil;
import com.github.valnorex.springx.utils.ClassUtils;
import com.github.valnorex.springx.utils.DateUtils;
import com.github.valnorex.springx.utils.IDUtils;
import com.github.valnorex.springx.utils.ObjectUtils;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

public abstract class AbstractProviderHandler implements ProviderHandler {

    private static final Logger log = LoggerFactory.getLogger(AbstractProviderHandler.class);
    /**
     * Static, so every handler instance for one mapper class shares a DAO whatever its handler
     * type; keyed by mapper, since the data source is chosen per mapper class.
     */
    private static final Map<Class<?>, CommonDao> commonDaoMap = new ConcurrentHashMap<>();

    private Class<?> mapperClass;

    private Class<?> entityClass;

    protected CommonDao getCommonDao(){
        CommonDao commonDao = commonDaoMap.get(mapperClass);
        if (Objects.nonNull(commonDao)) {
            return commonDao;
        }
        // The lock is the shared map, so DAO creation for all mappers, DDL included, runs one at a
        // time.
        synchronized (commonDaoMap){
            commonDao = commonDaoMap.get(mapperClass);
            if (Objects.nonNull(commonDao)) {
                return commonDao;
            }
            DataSource dataSource = DataSourceManager.getDataSource(mapperClass);
            commonDao = new CommonDao(dataSource);
            log.debug("初始化CommonDao成功，mapperClass = {}", mapperClass.getName());

            // 动态创建/变更表结构
            try {
                initDdl(commonDao);
            }catch (Exception e){
                e.printStackTrace();
                log.warn("动态创建/变更表结构失败：{}", e.getMessage(), e);
            }
            // Stored after initDdl, so no other thread gets the DAO before the table is ready; a
            // DDL failure is not retried and the DAO is still returned.
            commonDaoMap.put(mapperClass, commonDao);
            return commonDao;
        }
    }

    /**
     * Acts only when the entity carries AutoTable with enabled true; the dialect handler for the
     * DAO's database type then builds or alters the table. Any exception it throws is caught in
     * getCommonDao.
     */
    private void initDdl(CommonDao commonDao) {

        AutoTable annotation = entityClass.getAnnotation(AutoTable.class);
        // 不需要自动创建/更新表
        if (Objects.isNull(annotation)) {
            return;
        }
        // 配置是允许自动建表
        if (annotation.enabled()) {
            DialectHandler dialectHandler = DialectHandlerFactory.getDialectHandler(commonDao.getDbType());
            dialectHandler.autoTable(commonDao, entityClass);
        }

    }

    /**
     * Null stays null. For a column KmsUtil marks secret on this entity, the String.valueOf text
     * is encrypted, e.g. Integer 7 is encrypted as "7". Other values return unchanged.
     */
    protected Object encryptFieldValue(String columnName, Object value) {
        if (Objects.isNull(value)) {
            return null;
        }
        // 加密字段标识
        if (KmsUtil.isSecretField(getEntityClass(), columnName)) {
            return KmsUtil.encrypt(String.valueOf(value));
        }
        return value;
    }

    /**
     * A condition value as the written value of its field: an enum as its name and, on SQLite, a
     * Date as yyyy-MM-dd HH:mm:ss text.
     */
    protected Object toColumnValue(Object value) {
        if (value instanceof Enum) {
            return String.valueOf(value);
        }
        // Calls getCommonDao, so the first Date seen can create the DAO and run the entity's table
        // DDL.
        if (value instanceof Date && getCommonDao().getDbType().isSqlite()) {
            return DateUtils.getDateTimeStr((Date) value);
        }
        return value;
    }

    /**
     * Fills primary keys as the key field's AutoId annotation directs; without that annotation no
     * entity is changed.
     */
    protected void fillAutoId(Iterable<Object> entities) {
        Field primaryKeyField = EntityUtil.getPrimaryKeyField(getEntityClass());
        AutoId annotation = primaryKeyField.getAnnotation(AutoId.class);
        if (Objects.nonNull(annotation)) {
            AutoId.Strategy strategy = annotation.value();

            // auto picks a generator from the key type: Long or long gets a snowflake id, String a
            // UUID string; any other type throws before any entity is touched.
            if (Objects.equals(strategy, AutoId.Strategy.auto)) {
                Class<?> fieldType = primaryKeyField.getType();
                if (Objects.equals(fieldType, Long.class) || Objects.equals(fieldType, long.class)) {
                    strategy = AutoId.Strategy.snowflake;
                } else if (Objects.equals(fieldType, String.class)) {
                    strategy = AutoId.Strategy.uuid;
                } else {
                    throw new DatabaseException("AutoId策略未匹配主键字段类型：" + fieldType.getName());
                }
            }
            // A fresh id is generated for every entity, even one whose existing key is kept.
            for (Object entity : entities) {
                Object id = null;

                if (Objects.equals(strategy, AutoId.Strategy.snowflake)) {
                    id = IDUtils.getSnowflakeId();
                } else if (Objects.equals(strategy, AutoId.Strategy.uuid)) {
                    id = IDUtils.getUUIDString();
                } else if (Objects.equals(strategy, AutoId.Strategy.uuid32)) {
                    id = IDUtils.get32UUIDString();
                }

                // Reached only when the strategy matches none of the three generators; the method
                // returns on the first entity and leaves all of them unchanged.
                if (Objects.isNull(id)) {
                    return;
                }
                // 强制覆盖自动生成ID
                if (annotation.overwrite()) {
                    Object fieldValue = ObjectUtils.cast(id, primaryKeyField.getType());
                    EntityUtil.setFieldValue(primaryKeyField, fieldValue, entity);
                } else {
                    Object fieldValue = EntityUtil.getFieldValue(primaryKeyField, entity);
                    if (Objects.isNull(fieldValue)) {
                        fieldValue = ObjectUtils.cast(id, primaryKeyField.getType());
                        EntityUtil.setFieldValue(primaryKeyField, fieldValue, entity);
                    }
                }
            }
        }
    }

    /**
     * Stamps create-time fields (only when insert is true) and then update-time fields, using the
     * field lists EntityClassMeta holds for the entity class. With insert true the iterable is
     * walked twice, so it must allow repeated iteration.
     */
    protected void fillTime(Iterable<Object> entities, boolean insert) {
        if (insert) {
            List<Field> createTimeFields = EntityClassMeta
                    .getEntityClassMetaInfo(getEntityClass(), EntityClassMeta::getCreateTimeFields);

            for (Object entity : entities) {
                for (Field field : createTimeFields) {
                    Object fieldValue = EntityUtil.getFieldValue(field, entity);
                    fillCreateTime(field, fieldValue, entity);
                }
            }
        }

        List<Field> updateTimeFields = EntityClassMeta
                .getEntityClassMetaInfo(getEntityClass(), EntityClassMeta::getUpdateTimeFields);

        for (Object entity : entities) {
            for (Field field : updateTimeFields) {
                Object fieldValue = EntityUtil.getFieldValue(field, entity);
                fillUpdateTime(field, fieldValue, entity);
            }
        }
    }

    /**
     * The create-time result feeds the update-time step, so on insert a field carrying both
     * annotations, with UpdateTime overwrite false, keeps the fresh create time.
     */
    protected Object fillTime(Field field, Object fieldValue, Object entity, boolean insert) {
        if (insert) {
            fieldValue = fillCreateTime(field, fieldValue, entity);
        }
        return fillUpdateTime(field, fieldValue, entity);
    }

    /**
     * Writes only when the field has UpdateTime and either overwrite is set or the value is null.
     * A Date-compatible field, as ClassUtils judges it, gets a Timestamp of now; a Long-compatible
     * one gets epoch milliseconds. Any other type has its current value written back as is.
     * Returns the value left in the field.
     */
    private static Object fillUpdateTime(Field field, Object fieldValue, Object entity) {
        UpdateTime annotation = field.getAnnotation(UpdateTime.class);

        if (Objects.nonNull(annotation) && (annotation.overwrite() || Objects.isNull(fieldValue))) {
            if (ClassUtils.isAssignableFrom(Date.class, field.getType())) {
                fieldValue = new Timestamp(System.currentTimeMillis());
            }
            if (ClassUtils.isAssignableFrom(Long.class, field.getType())) {
                fieldValue = System.currentTimeMillis();
            }
            EntityUtil.setFieldValue(field, fieldValue, entity);
        }
        return fieldValue;
    }

    /**
     * Same rules, driven by CreateTime; each call reads the clock again, so create and update
     * times set together can differ slightly.
     */
    private static Object fillCreateTime(Field field, Object fieldValue, Object entity) {
        CreateTime annotation = field.getAnnotation(CreateTime.class);

        if (Objects.nonNull(annotation) && (annotation.overwrite() || Objects.isNull(fieldValue))) {
            if (ClassUtils.isAssignableFrom(Date.class, field.getType())) {
                fieldValue = new Timestamp(System.currentTimeMillis());
            }
            if (ClassUtils.isAssignableFrom(Long.class, field.getType())) {
                fieldValue = System.currentTimeMillis();
            }
            EntityUtil.setFieldValue(field, fieldValue, entity);
        }
        return fieldValue;
    }

    /**
     * Builds the WHERE body and the parameter list in one pass, so parameters line up with the ?
     * placeholders in order. Each QueryCondition becomes a parenthesised group joined to the
     * previous one by its own and/or operator, and expressions inside a group are joined the same
     * way. The operator on the first item of each list is ignored. Example, spacing trimmed:
     * groups [name = a AND age BETWEEN 1, 9] OR [status IN x, y] give "(name = ? AND age BETWEEN ?
     * AND ?) OR (status IN (?,?))" with params [a, 1, 9, x, y].
     */
    protected ConditionResult parseCondition(Condition condition) {
        // A null condition means no filter: an empty body and no parameters.
        if (Objects.isNull(condition)) {
            return new ConditionResult("", Collections.emptyList());
        }

        List<Object> params = new ArrayList<>();
        StringBuilder whereCondition = new StringBuilder();

        List<QueryCondition> queryConditions = condition.getQueryConditions();
        int queryConditionIndex = 0;

        for (QueryCondition queryCondition : queryConditions) {
            if (queryConditionIndex++ > 0) {
                whereCondition.append(" ").append(queryCondition.getConditionAndOrOperator()).append(" ");
            }
            whereCondition.append("(");

            List<QueryExpression> queryExpressions = queryCondition.getQueryExpressions();
            int queryExpressionIndex = 0;
            for (QueryExpression queryExpression : queryExpressions) {
                if (queryExpressionIndex++ > 0) {
                    whereCondition.append(" ").append(queryExpression.getExpressionAndOrOperator()).append(" ");
                }

                String operator = queryExpression.getOperator();
                // Column names and operators go into the SQL text as given; only values travel as
                // parameters.
                whereCondition.append(queryExpression.getColumn()).append(" ").append(operator);
                // Operators are matched by exact string; anything unlisted takes the
                // single-placeholder branch.
                if (Objects.equals(operator, "BETWEEN")) {
                    whereCondition.append(" ? ").append("AND").append(" ? ");
                    params.add(toColumnValue(queryExpression.getValue()));
                    params.add(toColumnValue(queryExpression.getTheOtherValue()));
                } else if (Objects.equals(operator, "IN")
                        || Objects.equals(operator, "NOT IN")) {
                    whereCondition.append(" ( ");
                    // The value must be an Iterable. Each item adds one placeholder, and an empty
                    // one leaves nothing between the parentheses.
                    Iterable iterable = (Iterable) queryExpression.getValue();
                    int itemIndex = 0;
                    // Items are converted by toColumnValue before encryption, so a secret enum
                    // column is compared on its encrypted name.
                    for (Object item : iterable) {
                        if (itemIndex++ > 0) {
                            whereCondition.append(",");
                        }
                        whereCondition.append("?");

                        // 加密字段值
                        params.add(encryptFieldValue(queryExpression.getColumn(), toColumnValue(item)));
                    }
                    whereCondition.append(" ) ");
                } else if (Objects.equals(operator, "IS NULL")
                        || Objects.equals(operator, "IS NOT NULL")) {
                    // 无需参数
                } else {
                    whereCondition.append(" ? ");

                    // 加密字段值
                    params.add(encryptFieldValue(queryExpression.getColumn(), toColumnValue(queryExpression.getValue())));
                }
            }
            whereCondition.append(")");
        }
        return new ConditionResult(whereCondition.toString(), params);
    }

    /**
     * Totals a count array, e.g. {1, 1, 0} gives 2; null gives 0, and the int sum wraps past
     * Integer.MAX_VALUE.
     */
    protected int sumInts(int[] batch) {
        if (Objects.isNull(batch)) {
            return 0;
        }
        int sum = 0;
        for (int i : batch) {
            sum += i;
        }
        return sum;
    }

    @Override
    public void setMapperClass(Class<?> mapperClass) {
        this.mapperClass = mapperClass;
    }

    @Override
    public void setEntityClass(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<?> getMapperClass() {
        return mapperClass;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    /**
     * Result of parseCondition: the WHERE body and its parameters in placeholder order.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    protected static class ConditionResult {
        private String whereCondition;
        private List<Object> params;

        /**
         * A null list gives null, not an empty array.
         */
        public Object[] getParamArray() {
            if (Objects.isNull(params)) {
                return null;
            }
            return params.toArray();
        }

        /**
         * Prefixes a non-empty body with "where ", e.g. "(a = ?)" becomes "where (a = ?)". Null or
         * empty gives "", so a caller can append the result to SQL without checking.
         */
        public String getWhereTemplateStr() {
            if (Objects.isNull(whereCondition) || whereCondition.isEmpty()) {
                return "";
            }
            return String.format("where %s", whereCondition);
        }

    }
}
