/*
 * Builds and caches, per entity class, the reflection metadata that the mapping helpers need. This
 * covers the backtick-wrapped table name, the primary key field and its column names, and the
 * persistable fields with their column names. It also covers the fields marked for logical
 * deletion, update and create timestamps, and encryption. Instances come from getEntityClassMeta,
 * which creates each one once and keeps it in a static concurrent map, and getEntityClassMetaInfo
 * reads one property from it with a fallback. The constructor does all the reflection up front, so
 * the field-derived members come from one filtered field list and are only read afterwards.
 */
package com.github.valnorex.springx.mybatisplus.util;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.mybatisplus.annotation.AutoId;
import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.CreateTime;
import com.github.valnorex.springx.mybatisplus.annotation.Ignore;
import com.github.valnorex.springx.mybatisplus.annotation.IsDeleted;
import com.github.valnorex.springx.mybatisplus.annotation.Secret;
import com.github.valnorex.springx.mybatisplus.annotation.UpdateTime;
import com.github.valnorex.springx.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

public class EntityClassMeta {
    private Logger log = LoggerFactory.getLogger(EntityClassMeta.class);
    /**
     * Cache keyed by entity class; entries are never removed, and the locking in
     * getEntityClassMeta makes each class get one stored instance.
     */
    private static final Map<Class<?>, EntityClassMeta> entityClassMetaMap = new ConcurrentHashMap<>();
    private final Class<?> entityClass;

    private final List<Field> allFields;
    /**
     * Column names of allFields except final ones; stays null when allFields is empty, as do the
     * mappings, deletion field and field lists below.
     */
    private List<String> tableColumnNames;
    /**
     * Field name to wrapped column name, including final fields; when a subclass and a superclass
     * declare the same field name, the superclass entry is put last and wins.
     */
    private Map<String, String> propertyColumnMappings;

    private final String tableName;
    private final Field primaryKeyField;
    private String primaryKeyColumnName;
    private String primaryKeyUnwrapColumnName;
    private Field isDeletedField;
    private List<Field> updateTimeFields;
    private List<Field> createTimeFields;
    private List<Field> secretFields;

    /**
     * Order matters: initIsDeletedField looks columns up in propertyColumnMappings, so the
     * mappings must exist before it runs. The primary key is searched on the unfiltered field
     * list, so it can be found even when allFields ends up empty.
     */
    public EntityClassMeta(Class<?> entityClass) {
        this.entityClass = entityClass;
        this.allFields = initAllFields(entityClass);
        this.tableName = initTableName(entityClass);
        this.primaryKeyField = initPrimaryKeyField(entityClass);
        if (Objects.nonNull(primaryKeyField)) {
            this.primaryKeyColumnName = EntityUtil.getColumnName(primaryKeyField);
            this.primaryKeyUnwrapColumnName = EntityUtil.getColumnName(primaryKeyField, false);
        }
        if (!allFields.isEmpty()) {
            this.tableColumnNames = initTableColumns(entityClass, allFields);
            this.propertyColumnMappings = initPropertyColumnMappings(entityClass, allFields);
            this.isDeletedField = initIsDeletedField(allFields);
            this.updateTimeFields = initUpdateTimeFields(allFields);
            this.createTimeFields = initCreateTimeFields(allFields);
            this.secretFields = initSecretFields(allFields);
        }
    }

    /**
     * Same as the three-argument form with a null default.
     */
    public static <R> R getEntityClassMetaInfo(Class<?> entityClass, Function<EntityClassMeta, R> function) {
        return getEntityClassMetaInfo(entityClass, function, null);
    }

    /**
     * Applies function to the cached metadata and replaces a null result with def, e.g. asking for
     * the property mappings of a class with no persistable fields yields def instead of null.
     */
    public static <R> R getEntityClassMetaInfo(Class<?> entityClass, Function<EntityClassMeta, R> function, R def) {
        EntityClassMeta entityClassMeta = getEntityClassMeta(entityClass);
        if (Objects.nonNull(entityClassMeta)) {
            R info = function.apply(entityClassMeta);
            if (Objects.isNull(info)) {
                return def;
            }
            return info;
        }
        return def;
    }

    /**
     * Double-checked creation: the lock-free get serves cached entries, and the second get inside
     * the lock keeps two threads from both building and storing metadata for the same class. The
     * returned value is never null.
     */
    public static EntityClassMeta getEntityClassMeta(Class<?> entityClass) {
        EntityClassMeta entityClassMeta = entityClassMetaMap.get(entityClass);
        if (Objects.isNull(entityClassMeta)) {
            synchronized (entityClassMetaMap) {
                entityClassMeta = entityClassMetaMap.get(entityClass);
                if (Objects.isNull(entityClassMeta)) {
                    entityClassMeta = new EntityClassMeta(entityClass);
                    entityClassMetaMap.put(entityClass, entityClassMeta);
                }
            }
        }
        return entityClassMeta;
    }

    /**
     * Precedence is AutoTable, then Table, then Entity (each only when its name is not blank), then
     * the simple class name in underline form, and the result is always wrapped in backticks.
     */
    private static String initTableName(Class<?> clazz) {
        AutoTable autoTable = clazz.getAnnotation(AutoTable.class);
        if (autoTable != null && StringUtils.isNotBlank(autoTable.name())) {
            return EntityUtil.wrapColumnName(autoTable.name());
        }
        Table table = clazz.getAnnotation(Table.class);
        if (table != null && StringUtils.isNotBlank(table.name())) {
            return EntityUtil.wrapColumnName(table.name());
        }
        Entity entity = clazz.getAnnotation(Entity.class);
        if (entity != null && StringUtils.isNotBlank(entity.name())) {
            return EntityUtil.wrapColumnName(entity.name());
        }
        String simpleName = clazz.getSimpleName();
        return EntityUtil.wrapColumnName(EntityUtil.camelCase2underline(simpleName));
    }

    public static Field initPrimaryKeyField(final Class<?> clazz) {
        List<Field> allFieldsList = getAllDeclaredFields(clazz);
        if (allFieldsList.isEmpty()) {
            return null;
        }
        for (Field field : allFieldsList) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        for (Field field : allFieldsList) {
            if (field.isAnnotationPresent(AutoId.class)) {
                return field;
            }
        }
        return null;
    }

    private List<Field> initSecretFields(List<Field> fields) {
        List<Field> secretFields = new ArrayList<Field>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Secret.class)) {
                secretFields.add(field);
            }
        }
        return secretFields;
    }

    private List<Field> initUpdateTimeFields(List<Field> fields) {
        List<Field> updateTimeFields = new ArrayList<Field>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(UpdateTime.class)) {
                updateTimeFields.add(field);
            }
        }
        return updateTimeFields;
    }

    private List<Field> initCreateTimeFields(List<Field> fields) {
        List<Field> createTimeFields = new ArrayList<Field>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(CreateTime.class)) {
                createTimeFields.add(field);
            }
        }
        return createTimeFields;
    }

    private Field initIsDeletedField(List<Field> fields) {
        for (Field field : fields) {
            if (field.isAnnotationPresent(IsDeleted.class)) {
                return field;
            }
        }
        // This fallback relies on propertyColumnMappings having been set earlier in the
        // constructor.
        String isDeleted = EntityUtil.wrapColumnName("is_deleted");
        for (Field field : fields) {
            if (StringUtils.equalsAny(propertyColumnMappings.get(field.getName()), isDeleted, "is_deleted")) {
                return field;
            }
        }
        return null;
    }

    /**
     * Keys are Java field names and values are wrapped column names; the clazz argument is not
     * read.
     */
    public static Map<String, String> initPropertyColumnMappings(Class<?> clazz, List<Field> fields) {
        Map<String, String> map = new HashMap<String, String>();
        fields.forEach(field -> {
            String columnName = EntityUtil.getColumnName(field);
            map.put(field.getName(), columnName);
        });
        return map;
    }

    /**
     * Keeps the order of the given list; final fields are dropped here even though they stay in
     * allFields and in the property mappings.
     */
    private List<String> initTableColumns(Class<?> entityClass, List<Field> fields) {
        if (Objects.isNull(fields) || fields.isEmpty()) {
            return null;
        }
        List<String> columnNames = new ArrayList<>();
        fields.forEach((f) -> {
            int modifiers = f.getModifiers();
            boolean isColumn = true;
            if (Modifier.isFinal(modifiers)
                    || Modifier.isStatic(modifiers)) {
                isColumn = false;
            }
            // 是否忽略
            if (isIgnore(f)) {
                isColumn = false;
            }
            if (isColumn) {
                columnNames.add(EntityUtil.getColumnName(f));
            }
        });
        return columnNames;
    }

    private static List<Field> initAllFields(Class<?> clazz) {
        List<Field> allFields = getAllDeclaredFields(clazz);
        allFields.removeIf(EntityClassMeta::isIgnore);
        return allFields;
    }

    /**
     * Walks from clazz up to the root of the hierarchy, appending each level's declared fields, so
     * subclass fields come first and a shadowed name appears once per declaring class. A null
     * class yields an empty list.
     */
    private static List<Field> getAllDeclaredFields(Class<?> clazz) {
        List<Field> allFields = new ArrayList<>();
        Class<?> currentClass = clazz;
        while (currentClass != null) {
            Field[] declaredFields = currentClass.getDeclaredFields();
            Collections.addAll(allFields, declaredFields);
            currentClass = currentClass.getSuperclass();
        }
        return allFields;
    }

    private static boolean isIgnore(Field field) {
        if (field.isSynthetic()) {
            return true;
        }
        if (Modifier.isStatic(field.getModifiers())) {
            return true;
        }
        Ignore ignore = field.getAnnotation(Ignore.class);
        if (Objects.nonNull(ignore)) {
            return true;
        }
        return false;
    }

    public Logger getLog() {
        return log;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public List<Field> getAllFields() {
        return allFields;
    }

    public List<String> getTableColumnNames() {
        return tableColumnNames;
    }

    public Map<String, String> getPropertyColumnMappings() {
        return propertyColumnMappings;
    }

    public String getTableName() {
        return tableName;
    }

    public Field getPrimaryKeyField() {
        return primaryKeyField;
    }

    public String getPrimaryKeyColumnName() {
        return primaryKeyColumnName;
    }

    public String getPrimaryKeyUnwrapColumnName() {
        return primaryKeyUnwrapColumnName;
    }

    public Field getIsDeletedField() {
        return isDeletedField;
    }

    public List<Field> getUpdateTimeFields() {
        return updateTimeFields;
    }

    public List<Field> getCreateTimeFields() {
        return createTimeFields;
    }

    public List<Field> getSecretFields() {
        return secretFields;
    }
}
