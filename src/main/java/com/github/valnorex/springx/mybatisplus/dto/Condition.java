/*
 * Collects query condition groups for an entity type: the constructor loads the entity's
 * property-to-column mappings once, and each and() or or() call creates a QueryCondition tagged
 * with that connector and the same mappings, appends it, and returns it for the caller to fill.
 * Groups stay in call order.
 */
package com.github.valnorex.springx.mybatisplus.dto;

import com.github.valnorex.springx.mybatisplus.util.EntityUtil;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Data
public class Condition<T> {
    private List<QueryCondition<T>> queryConditions = new ArrayList<>();
    private Map<String, String> propertyColumnMappings;

    public Condition(Class<?> clazz) {
        this.propertyColumnMappings = EntityUtil.getPropertyColumnMappings(clazz);
    }

    public QueryCondition<T> and() {
        QueryCondition<T> queryCondition = createAndQueryCondition();
        queryConditions.add(queryCondition);
        return queryCondition;
    }

    public QueryCondition<T> or() {
        QueryCondition<T> queryCondition = createOrQueryCondition();
        queryConditions.add(queryCondition);
        return queryCondition;
    }

    private QueryCondition<T> createAndQueryCondition() {
        return new QueryCondition<>("AND", propertyColumnMappings);
    }

    private QueryCondition<T> createOrQueryCondition() {
        return new QueryCondition<>("OR", propertyColumnMappings);
    }
}
