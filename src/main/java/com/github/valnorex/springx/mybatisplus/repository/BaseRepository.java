/*
 * Gives one entity type a repository that sends each persistence call to a MyBatis-style
 * BaseMapper, resolved the first time it is needed and then cached. Most methods pass straight
 * through to that mapper. The class adds soft deletes (an update that sets an is-deleted flag on
 * an otherwise empty entity), a where-clause form that takes named ${...} parameters, lookups by a
 * single property, and page variants. The page variants check that a page is bound, then cast the
 * list result to PageList.
 */
package com.github.valnorex.springx.mybatisplus.repository;

import com.github.valnorex.springx.function.SerializableFunction;
import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.mybatisplus.annotation.Ignore;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.BaseMapper;
import com.github.valnorex.springx.mybatisplus.mapper.MapperFactory;
import com.github.valnorex.springx.mybatisplus.page.PageHelper;
import com.github.valnorex.springx.mybatisplus.page.PageList;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.Assert;
import com.github.valnorex.springx.utils.ClassUtils;
import com.github.valnorex.springx.utils.CollectionUtils;
import com.github.valnorex.springx.utils.Templater;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * T is the entity type and Mapper its mapper type; a subclass must bind both type arguments so
 * that the type lookups on getClass() have something to find.
 */
public class BaseRepository<T, Mapper extends BaseMapper<T>> implements BaseMapper<T> {

    private static final Logger log = LoggerFactory.getLogger(BaseRepository.class);
    @Ignore
    private Mapper baseMapper;

    /**
     * Resolves the mapper the first time it is called and stores it in baseMapper, so later calls
     * reuse the same instance; index 1 matches Mapper's position in BaseRepository<T, Mapper>.
     */
    protected Mapper getMapper(){
        if (Objects.isNull(baseMapper)){
            Class<Mapper> mapperClass = ClassUtils.getGenericType(getClass(), 1);
            baseMapper = MapperFactory.getMapper(mapperClass);
        }
        return baseMapper;
    }

    @Override
    public int save(T entity) {
        return getMapper().save(entity);
    }

    @Override
    public int saveByHints(T entity, Hints hints) {
        return getMapper().saveByHints(entity, hints);
    }

    @Override
    public int saveAll(Iterable<T> entities) {
        return getMapper().saveAll(entities);
    }

    @Override
    public int saveAllByHints(Iterable<T> entities, Hints hints) {
        return getMapper().saveAllByHints(entities, hints);
    }

    @Override
    public int saveBatch(Iterable<T> entities) {
        return getMapper().saveBatch(entities);
    }

    @Override
    public int saveBatchByHints(Iterable<T> entities, Hints hints) {
        return getMapper().saveBatchByHints(entities, hints);
    }

    @Override
    public <K extends Serializable> int deleteByPrimaryKey(K primaryKey) {
        return getMapper().deleteByPrimaryKey(primaryKey);
    }

    /**
     * Soft-deletes a single row: a fresh entity carrying only the is-deleted value is given the
     * primary key, then sent through updateByPrimaryKey instead of a DELETE.
     */
    public <K extends Serializable> int deleteLogicByPrimaryKey(K primaryKey) {
        T entity = getIsDeletedEntity();
        EntityUtil.setPrimaryKeyValue(entity, primaryKey);
        return getMapper().updateByPrimaryKey(entity);
    }

    @Override
    public <K extends Serializable> int deleteByPrimaryKeys(Iterable<K> primaryKeys) {
        return getMapper().deleteByPrimaryKeys(primaryKeys);
    }

    @Override
    public int delete(Condition condition) {
        return getMapper().delete(condition);
    }

    /**
     * Soft-deletes the rows that match the condition by updating them with the is-deleted entity.
     */
    public int deleteByLogic(Condition condition) {
        return getMapper().update(getIsDeletedEntity(), condition);
    }

    public int deleteAll() {
        // Passes a null Condition to the mapper's delete rather than building an empty one, so
        // which rows are removed is decided by how the mapper handles null.
        return getMapper().delete(null);
    }

    public int deleteAllByLogic() {
        // Soft-delete version of deleteAll: the same null condition, with the is-deleted entity as
        // the update values.
        return getMapper().update(getIsDeletedEntity(), null);
    }

    /**
     * Builds a new instance of the entity class found through the runtime class's superclass
     * generics, and lets EntityUtil set its is-deleted field. A new object is made on each call,
     * so callers may change it, as deleteLogicByPrimaryKey does when it adds the key.
     */
    private T getIsDeletedEntity() {
        //逻辑删除
        Class<T> entityClass = ClassUtils.getSupperGenericType(getClass());
        T object = ClassUtils.newObject(entityClass);
        EntityUtil.setIsDeletedValue(object);
        return object;
    }

    @Override
    public List<T> findAll() {
        return getMapper().findAll();
    }

    @Override
    public List<T> findAllByWhere(String where, Object... params) {
        return getMapper().findAllByWhere(where, params);
    }

    public List<T> findAllByWhere(String where, Map<String, Object> params){
        // Collects the ${name} placeholders in the clause; false is passed through to Templater
        // unchanged.
        List<String> paramNames = Templater.getVariableNames(where, false);
        if (CollectionUtils.isEmpty(paramNames)){
            // With no placeholders this resolves to the varargs overload with no parameters, not
            // back to this Map overload.
            return this.findAllByWhere(where);
        } else {
            Object[] paramValues = new Object[paramNames.size()];
            // Each pass fills one bind value and swaps the first remaining ${name} for ?. For
            // example, "age > ${min} and name = ${n}" with {min=18, n="a"} becomes "age > ? and
            // name = ?" with [18, "a"]. Bind positions follow the list order, so this relies on
            // names coming back in the order they appear.
            for (int i = 0; i < paramNames.size(); i++) {
                String paramName = paramNames.get(i);
                // A name missing from params binds whatever params.get returns for it, which is
                // null for the standard maps.
                paramValues[i] = params.get(paramName);
                where = where.replaceFirst("\\$\\{" + paramName +"}", "?");
            }
            return getMapper().findAllByWhere(where, paramValues);
        }
    }

    public List<T> findAllByProperty(SerializableFunction<T> propertyFunc, Object property) {
        return findAllByPropertyHints(propertyFunc, property, new Hints<>());
    }

    public List<T> findAllByPropertyHints(SerializableFunction<T> propertyFunc, Object property, Hints hints) {
        // The condition is typed from the runtime class's generics, and andEqual adds an equality
        // on the column picked by the property getter.
        Condition<T> condition = new Condition<>(ClassUtils.getGenericType(getClass()));
        condition.and().andEqual(propertyFunc, property);
        return getMapper().findAllByConditionHints(condition, hints);
    }

    public T findOneByProperty(SerializableFunction<T> propertyFunc, Object property) {
        // Passes a fresh, empty Hints so both overloads share one path.
        return findOneByProperty(propertyFunc, property, new Hints());
    }

    public T findOneByProperty(SerializableFunction<T> propertyFunc, Object property, Hints hints) {
        Condition<T> condition = new Condition<>(ClassUtils.getGenericType(getClass()));
        condition.and().andEqual(propertyFunc, property);
        return getMapper().findOne(condition, hints);
    }

    /**
     * Builds the same equality condition as findOneByProperty but asks the mapper for the last
     * match instead of the first.
     */
    public T findLastOneByProperty(SerializableFunction<T> propertyFunc, Object property) {
        Condition<T> condition = new Condition<>(ClassUtils.getGenericType(getClass()));
        condition.and().andEqual(propertyFunc, property);
        return getMapper().findLastOne(condition);
    }

    @Override
    public List<T> findAllHints(Hints hints) {
        return getMapper().findAllHints(hints);
    }

    public PageList<T> findPageHints(Hints hints) {
        // A page must be bound in PageHelper or carried by hints. Because || short-circuits, hints
        // may be null only when PageHelper already holds a page.
        Assert.isTrue(Objects.nonNull(PageHelper.getPage()) || Objects.nonNull(hints.getPage()), "分页参数不能为空");
        // The cast succeeds only if the mapper returned a PageList; any other list type throws
        // ClassCastException here.
        return (PageList<T>)findAllHints(hints);
    }

    @Override
    public List<T> findAllByCondition(Condition condition) {
        return getMapper().findAllByCondition(condition);
    }

    @Override
    public List<T> findAllByConditionHints(Condition condition, Hints hints) {
        return getMapper().findAllByConditionHints(condition, hints);
    }

    public PageList<T> findPageByConditionHints(Condition condition, Hints hints) {
        // Same page check as findPageHints, with the condition applied to the query.
        Assert.isTrue(Objects.nonNull(PageHelper.getPage()) || Objects.nonNull(hints.getPage()), "分页参数不能为空");
        return (PageList<T>)findAllByConditionHints(condition, hints);
    }

    @Override
    public List<T> findAllByEntity(T entity) {
        return getMapper().findAllByEntity(entity);
    }

    @Override
    public List<T> findAllByEntityHints(T entity, Hints hints) {
        return getMapper().findAllByEntityHints(entity, hints);
    }

    public PageList<T> findPageByEntityHints(T entity, Hints hints) {
        // Same page check as findPageHints; the entity works as the query-by-example filter.
        Assert.isTrue(Objects.nonNull(PageHelper.getPage()) || Objects.nonNull(hints.getPage()), "分页参数不能为空");
        return (PageList<T>)findAllByEntityHints(entity, hints);
    }

    @Override
    public <K> List<K> findColumn(T entity, Class<K> clazz, Hints hints) {
        return getMapper().findColumn(entity, clazz, hints);
    }

    @Override
    public <K> List<K> findColumnByCondition(Condition condition, Class<K> clazz, Hints hints) {
        return getMapper().findColumnByCondition(condition, clazz, hints);
    }

    @Override
    public <K extends Serializable> List<K> findPrimaryKeys(Condition condition, Hints hints) {
        return getMapper().findPrimaryKeys(condition, hints);
    }

    public <K extends Serializable> PageList<K> findPagePrimaryKeys(Condition condition, Hints hints) {
        // Pages over primary keys only; the cast rests on the mapper returning a PageList of keys
        // while paging is active.
        Assert.isTrue(Objects.nonNull(PageHelper.getPage()) || Objects.nonNull(hints.getPage()), "分页参数不能为空");
        return (PageList<K>)findPrimaryKeys(condition, hints);
    }

    @Override
    public <K extends Serializable> List<K> findPrimaryKeys(T entity, Hints hints) {
        return getMapper().findPrimaryKeys(entity, hints);
    }

    public <K extends Serializable> PageList<K> findPagePrimaryKeys(T entity, Hints hints) {
        // Entity-based form of the key paging above, with the same check and cast.
        Assert.isTrue(Objects.nonNull(PageHelper.getPage()) || Objects.nonNull(hints.getPage()), "分页参数不能为空");
        return (PageList<K>)findPrimaryKeys(entity, hints);
    }

    public boolean existByCondition(Condition condition) {
        // True when at least one row matches; it runs a full count rather than stopping at the
        // first hit.
        return countByCondition(condition) > 0;
    }

    public boolean existByEntity(T entity) {
        return countByEntity(entity) > 0;
    }

    @Override
    public long count() {
        return getMapper().count();
    }

    @Override
    public long countByCondition(Condition condition) {
        return getMapper().countByCondition(condition);
    }

    @Override
    public long countByEntity(T entity) {
        return getMapper().countByEntity(entity);
    }

    @Override
    public <K extends Serializable> T findByPrimaryKey(K primaryKey) {
        return getMapper().findByPrimaryKey(primaryKey);
    }

    @Override
    public T findOne(Condition condition) {
        return getMapper().findOne(condition);
    }

    @Override
    public T findOne(Condition condition, Hints hints) {
        return getMapper().findOne(condition, hints);
    }

    @Override
    public T findOne(T entity) {
        return getMapper().findOne(entity);
    }

    @Override
    public T findOne(T entity, Hints hints) {
        return getMapper().findOne(entity, hints);
    }

    @Override
    public T findLastOne(Condition condition) {
        return getMapper().findLastOne(condition);
    }

    @Override
    public T findLastOne(T entity) {
        return getMapper().findLastOne(entity);
    }

    @Override
    public T findSingle(Condition condition) {
        return getMapper().findSingle(condition);
    }

    @Override
    public int updateByPrimaryKey(T entity) {
        return getMapper().updateByPrimaryKey(entity);
    }

    @Override
    public int updateByPrimaryKeyHints(T entity, Hints hints) {
        return getMapper().updateByPrimaryKeyHints(entity, hints);
    }

    @Override
    public int update(T entity, Condition condition) {
        return getMapper().update(entity, condition);
    }

    @Override
    public int updateByHints(T entity, Condition condition, Hints hints) {
        return getMapper().updateByHints(entity, condition, hints);
    }

    @Override
    public int updateBatchByPrimaryKey(Iterable<T> entities, Hints hints) {
        return getMapper().updateBatchByPrimaryKey(entities, hints);
    }

    @Override
    public int updateBatchByPrimaryKey(Iterable<T> entities) {
        return getMapper().updateBatchByPrimaryKey(entities);
    }

    @Override
    public <E> E query(String sql, Class<E> clazz, Object... params) {
        return getMapper().query(sql, clazz, params);
    }

    @Override
    public <E> E query(String sql, Class<E> clazz, Map<String, Object> params) {
        return getMapper().query(sql, clazz, params);
    }

    @Override
    public <E> List<E> queryList(String sql, Class<E> clazz, Object... params) {
        return getMapper().queryList(sql, clazz, params);
    }

    @Override
    public <E> List<E> queryList(String sql, Class<E> beanClass, Map<String, Object> params) {
        return getMapper().queryList(sql, beanClass, params);
    }

    public <E> PageList<E> queryPageList(String sql, Class<E> clazz, Object... params){
        // With no Hints argument, only a page bound in PageHelper can satisfy this check.
        Assert.notNull(PageHelper.getPage(), "分页参数不能为空");
        // The cast to PageList depends on the mapper returning one while a PageHelper page is
        // bound.
        return (PageList<E>)queryList(sql, clazz, params);
    }

    @Override
    public <E> Map<String, E> queryListMap(String sql, Class<E> valueClazz, Object... params) {
        return getMapper().queryListMap(sql, valueClazz, params);
    }

    @Override
    public <E> Map<String, E> queryListMap(String sql, String keyColumnIndexOrName, Class<E> valueClazz, Object... params) {
        return getMapper().queryListMap(sql, keyColumnIndexOrName, valueClazz, params);
    }

    @Override
    public <E> Map<String, E> queryListMap(String sql, SerializableFunction<E> function, Class<E> valueClazz, Object... params) {
        return getMapper().queryListMap(sql, function, valueClazz, params);
    }

    @Override
    public List<Map<String, Object>> queryListMap(String sql, Object... params) {
        return getMapper().queryListMap(sql, params);
    }

    /**
     * Requires a page bound in PageHelper, just as queryPageList does.
     */
    public PageList<Map<String, Object>> queryPageListMap(String sql, Object... params) {
        Assert.notNull(PageHelper.getPage(), "分页参数不能为空");
        return (PageList<Map<String, Object>>)queryListMap(sql, params);
    }

    @Override
    public List<Map<String, Object>> queryCamelListMap(String sql, Object... params) {
        return getMapper().queryCamelListMap(sql, params);
    }

    public PageList<Map<String, Object>> queryPageCamelListMap(String sql, Object... params) {
        // Same PageHelper requirement and cast as queryPageListMap, applied to the camel-case map
        // rows from queryCamelListMap.
        Assert.notNull(PageHelper.getPage(), "分页参数不能为空");
        return (PageList<Map<String, Object>>)queryCamelListMap(sql, params);
    }

    @Override
    public Map<String, Object> queryMap(String sql, Object... params) {
        return getMapper().queryMap(sql, params);
    }

    @Override
    public Map<String, Object> queryCamelMap(String sql, Object... params) {
        return getMapper().queryCamelMap(sql, params);
    }

    @Override
    public List<Map<String, Object>> queryListMap(String sql, Map<String, Object> params) {
        return getMapper().queryListMap(sql, params);
    }

    @Override
    public List<Map<String, Object>> queryCamelListMap(String sql, Map<String, Object> params) {
        return getMapper().queryCamelListMap(sql, params);
    }

    @Override
    public Map<String, Object> queryMap(String sql, Map<String, Object> params) {
        return getMapper().queryMap(sql, params);
    }

    @Override
    public Map<String, Object> queryCamelMap(String sql, Map<String, Object> params) {
        return getMapper().queryCamelMap(sql, params);
    }
}
