/*
 * Returns a single entity by building on the list queries of the select-all handler. findOne asks
 * for one row through Hints.limit(1) and returns the first element, or null when nothing matches.
 * findLastOne also sorts by the primary key column in descending order, so the row with the
 * highest key comes first. findSingle, which findByPrimaryKey uses, fetches without a limit. It
 * throws DatabaseException when more than one row matches instead of picking one.
 */
package com.github.valnorex.springx.mybatisplus.mapper.impl.select;

import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.exception.DatabaseException;
import com.github.valnorex.springx.mybatisplus.mapper.select.SelectOneMapper;
import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import com.github.valnorex.springx.utils.CollectionUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

public class SelectOneProviderHandler extends SelectAllProviderHandler implements SelectOneMapper<Object> {


    @Override
    public <K extends Serializable> Object findByPrimaryKey(K primaryKey) {

        // The condition uses the primary key field's Java name, not its column name, the same way
        // other property-based conditions are written.
        Condition objectCondition = new Condition(getEntityClass());
        Field primaryKeyField = EntityUtil.getPrimaryKeyField(getEntityClass());
        objectCondition
                .and()
                .andEqual(primaryKeyField.getName(), primaryKey);
        // Goes through findSingle, so a duplicated key value causes an exception rather than
        // returning an arbitrary row.
        return findSingle(objectCondition);
    }

    @Override
    public Object findOne(Condition condition) {
        return findOne(condition, null);
    }

    @Override
    public Object findOne(Condition condition, Hints hints) {
        // A missing Hints is replaced so that limit(1) can always be applied.
        if (Objects.isNull(hints)) {
            hints = new Hints();
        }
        List<Object> allByConditionHints = findAllByConditionHints(condition, hints.limit(1));
        if (!CollectionUtils.isEmpty(allByConditionHints)) {
            return allByConditionHints.get(0);
        }
        return null;
    }

    @Override
    public Object findOne(Object entity) {
        return findOne(entity, null);
    }

    @Override
    public Object findOne(Object entity, Hints hints) {
        if (Objects.isNull(hints)) {
            hints = new Hints();
        }
        List<Object> allByEntityHints = findAllByEntityHints(entity, hints.limit(1));
        if (!CollectionUtils.isEmpty(allByEntityHints)) {
            return allByEntityHints.get(0);
        }
        return null;
    }

    @Override
    public Object findLastOne(Condition condition) {
        // Descending order on the key column plus a limit of one gives the highest-key match.
        // findOne then applies limit(1) again.
        return findOne(condition, new Hints().limit(1).addDescSort(EntityUtil.getPrimaryKeyColumnName(getEntityClass())));
    }

    @Override
    public Object findLastOne(Object entity) {
        return findOne(entity, new Hints().limit(1).addDescSort(EntityUtil.getPrimaryKeyColumnName(getEntityClass())));
    }

    @Override
    public Object findSingle(Condition condition) {
        // No limit is set here, so all matching rows are loaded in order to detect more than one
        // match.
        List<Object> allByCondition = findAllByCondition(condition);
        if (CollectionUtils.isEmpty(allByCondition)) {
            return null;
        }

        if (allByCondition.size() == 1) {
            return allByCondition.get(0);
        }

        // Two or more rows are an error. The message says the query result is greater than 1.
        throw new DatabaseException("查询结果大于1");
    }
}
