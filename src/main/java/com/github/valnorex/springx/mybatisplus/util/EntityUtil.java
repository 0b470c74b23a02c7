/*
 * Static helpers that map entity objects to table and column names and read or write their fields
 * by reflection. Class-level lookups all go through EntityClassMeta's cache, while getColumnName
 * and wrapColumnName derive names directly from a Field and are also used by EntityClassMeta while
 * it builds that cache. toColumnMap turns an entity into a column-to-value map, and the setters
 * write primary keys and the logical-deletion flag back into entities.
 */
package com.github.valnorex.springx.mybatisplus.util;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.exception.DatabaseException;
import com.github.valnorex.springx.utils.ObjectUtils;
import com.github.valnorex.springx.utils.ReflectionUtils;
import com.github.valnorex.springx.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Column;

public class EntityUtil {
    private static final Logger log = LoggerFactory.getLogger(EntityUtil.class);

    public static String getTableName(Class<?> clazz) {
        return EntityClassMeta.getEntityClassMetaInfo(clazz, EntityClassMeta::getTableName);
    }

    /**
     * Strips every backtick, so `order_item` becomes order_item; returns null when no table name
     * is produced.
     */
    public static String getUnwrapTableName(Class<?> clazz) {
        String tableName = EntityClassMeta.getEntityClassMetaInfo(clazz, EntityClassMeta::getTableName);
        if (Objects.nonNull(tableName)) {
            return tableName.replace("`", "");
        }
        return null;
    }

    public static Map<String, String> getPropertyColumnMappings(Class<?> clazz) {
        // Falls back to an empty map when the class has no persistable fields.
        return EntityClassMeta.getEntityClassMetaInfo(clazz, EntityClassMeta::getPropertyColumnMappings, Collections.emptyMap());
    }

    public static String getPrimaryKeyColumnName(Class<?> clazz) {
        return EntityClassMeta.getEntityClassMetaInfo(clazz, EntityClassMeta::getPrimaryKeyColumnName);
    }

    public static Field getPrimaryKeyField(Class<?> clazz) {
        return EntityClassMeta.getEntityClassMetaInfo(clazz, EntityClassMeta::getPrimaryKeyField);
    }

    /**
     * A null hints behaves like ignoreNullValue set to true.
     */
    public static Map<String, Object> toColumnMap(Object entity, Hints hints) {
        if (Objects.isNull(hints)) {
            return toColumnMap(entity);
        }
        return toColumnMap(entity, hints.isIgnoreNullValue());
    }

    public static Map<String, Object> toColumnMap(Object entity) {
        return toColumnMap(entity, true);
    }

    /**
     * Keys are wrapped column names and values come from getFieldValue, so an unreadable field
     * counts as null. entity must not be null, since its class is looked up first, and when two
     * fields map to the same column the later one's value stays.
     */
    public static Map<String, Object> toColumnMap(Object entity, boolean ignoreNullValue) {
        Map<String, Object> map = new HashMap<>();
        List<Field> fields = EntityClassMeta.getEntityClassMetaInfo(entity.getClass(), EntityClassMeta::getAllFields);
        for (Field field : fields) {
            Object value = getFieldValue(field, entity);
            if (ignoreNullValue) {
                if (value != null) {
                    map.put(getColumnName(field), value);
                }
            } else {
                map.put(getColumnName(field), value);
            }
        }
        return map;
    }

    public static List<Field> getAllFields(Class<?> clazz) {
        return EntityClassMeta.getEntityClassMetaInfo(clazz, EntityClassMeta::getAllFields);
    }

    public static List<String> getColumnNames(Class<?> clazz) {
        return EntityClassMeta.getEntityClassMetaInfo(clazz, EntityClassMeta::getTableColumnNames);
    }

    public static String getColumnName(Field field) {
        return getColumnName(field, true);
    }

    public static String getColumnName(Field field, boolean wrap) {
        Column column = field.getAnnotation(Column.class);
        String fieldName = field.getName();
        if (!Objects.isNull(column) && !StringUtils.isBlank(column.name())) {
            if (wrap) {
                return wrapColumnName(column.name());
            } else {
                return column.name();
            }
        }
        if (wrap) {
            return wrapColumnName(camelCase2underline(fieldName));
        } else {
            return camelCase2underline(fieldName);
        }
    }


    public static String camelCase2underline(String camelCaseStr) {
        return StringUtils.camelCase2underline(camelCaseStr);
    }


    /**
     * Surrounds the name with backticks, e.g. is_deleted becomes `is_deleted`.
     */
    public static String wrapColumnName(String columnName) {
        return "`".concat(columnName).concat("`");
    }

    /**
     * 获取字段值
     */
    public static Object getFieldValue(String fieldName, Object obj) {
        return ReflectionUtils.getField(fieldName, obj);
    }

    /**
     * 获取字段值
     */
    public static Object getFieldValue(Field field, Object obj) {
        // Any failure, including a null field, is logged and reported as null, so callers cannot
        // tell it from a field that really holds null.
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (Throwable e) {
            log.warn(String.format("An error occurred while getting value from field %s.", field.getName()), e);
        }
        return null;
    }

    /**
     * The value is converted to the field's declared type with ObjectUtils.cast before assignment;
     * an access failure is rethrown unchecked.
     */
    public static void setFieldValue(Field field, Object value, Object entity) {
        Class<?> type = field.getType();
        try {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            field.set(entity, ObjectUtils.cast(value, type));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing when the class has no key field or id is null, so an existing key value is left
     * alone.
     */
    public static void setPrimaryKeyValue(Object entity, Object id) {
        Field primaryKeyField = EntityClassMeta.getEntityClassMetaInfo(entity.getClass(), EntityClassMeta::getPrimaryKeyField);
        if (Objects.nonNull(primaryKeyField) && Objects.nonNull(id)) {
            setFieldValue(primaryKeyField, id, entity);
        }
    }

    /**
     * The key field is looked up from the first entity, and only that entity's current key
     * decides. If it already has a value, no entity is changed; otherwise ids are consumed in
     * order, one per entity, even when an id is null. E.g. entities a and b, with a's key null and
     * ids [10, 11], get 10 and 11. An ids list shorter than the entities makes List.get throw.
     */
    public static void setPrimaryKeyValues(Iterable<Object> entities, List<Object> ids) {
        int index = 0;
        Field primaryKeyField = null;
        Boolean hasSetId = Boolean.FALSE;
        for (Object entity : entities) {
            if (Objects.isNull(primaryKeyField)) {
                primaryKeyField =
                        EntityClassMeta.getEntityClassMetaInfo(entity.getClass(), EntityClassMeta::getPrimaryKeyField);
                hasSetId = Objects.nonNull(getFieldValue(primaryKeyField, entity));
            }
            if (Objects.equals(hasSetId, Boolean.FALSE)) {
                Object id = ids.get(index++);
                if (Objects.nonNull(id)) {
                    setFieldValue(primaryKeyField, id, entity);
                }
            }
        }
    }

    /**
     * Throws DatabaseException when the class has no deletion field; otherwise sets true for
     * boolean or Boolean fields, and 1 cast to the field's type for any other type.
     */
    public static <T> void setIsDeletedValue(T object) {
        Field field = EntityClassMeta.getEntityClassMetaInfo(object.getClass(), EntityClassMeta::getIsDeletedField);
        if (Objects.isNull(field)) {
            throw new DatabaseException(getTableName(object.getClass()) + "表is_deleted字段不存在，或实体" + object.getClass().getName() + "属性未使用@IsDeleted标记，无法逻辑删除");
        }
        Object isDeletedValue = 1;
        if (Objects.equals(field.getType(), boolean.class) || Objects.equals(field.getType(), Boolean.class)) {
            isDeletedValue = true;
        }
        setFieldValue(field, isDeletedValue, object);
    }
}
