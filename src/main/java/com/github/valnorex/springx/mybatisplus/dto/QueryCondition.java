/*
 * Collects one group of filter expressions, such as (username like '%abc%' or username like
 * '%xyz%'), as data rather than SQL text. Each public builder gets a property name, either
 * directly or from a serializable getter via FunctionUtil, and maps it to a column through
 * propertyColumnMappings. It then creates a QueryExpression carrying its own AND or OR connector,
 * fills in the operator and values, and sets exactly one of four kind flags: no value, single,
 * between or list. It appends the expression to queryExpressions and returns this, so calls chain
 * and the list keeps call order.
 */
package com.github.valnorex.springx.mybatisplus.dto;

import com.github.valnorex.springx.function.SerializableFunction;
import com.github.valnorex.springx.mybatisplus.util.FunctionUtil;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * and or构造器
 * 比如这样：
 * (username like '%abc%' or username like '%xyz%') and userAge <> 18
 *  and (userAge > 18 or userStatus in (1, 2, 3)) and userAge between 10 and 66
 */
@Data
public class QueryCondition<T> implements ExpressionConstants {
    /**
     * 条件AND or OR
     */
    private String conditionAndOrOperator;
    /**
     * 查询表达式
     */
    private List<QueryExpression> queryExpressions = new ArrayList<>();
    /**
     * 字段和列名的映射
     */
    private Map<String, String> propertyColumnMappings;

    /**
     * The connector for the whole group is stored as given, with no check that it is AND or OR.
     * The mapping map is kept by reference, so later changes to it affect column lookups made
     * after those changes.
     */
    public QueryCondition(String conditionAndOrOperator, Map<String, String> propertyColumnMappings) {
        this.conditionAndOrOperator = conditionAndOrOperator;
        // The field has no initializer and nothing sets it before this line, so this test passes
        // on every construction and the argument is stored even when it is null; getColumn copes
        // with a null map.
        if (Objects.isNull(this.propertyColumnMappings)) {
            this.propertyColumnMappings = propertyColumnMappings;
        }
    }

    /**
     * FunctionUtil turns the serializable getter reference into a property name, then the String
     * overload does the work. Every SerializableFunction overload in this class follows the same
     * two-step pattern, so column mapping and flag handling live in one place.
     */
    public QueryCondition<T> andIsNull(SerializableFunction<T> function) {
        String property = FunctionUtil.getPropertyName(function);
        return andIsNull(property);
    }

    /**
     * Adds "column IS NULL" with an AND connector; no value is stored, and the no-value flag tells
     * a consumer to ignore value and theOtherValue.
     */
    public QueryCondition<T> andIsNull(String property) {
        QueryExpression queryExpression = createAndQueryExpression();
        setNoValue(queryExpression, property, "IS NULL");
        return this;
    }

    public QueryCondition<T> orIsNull(SerializableFunction<T> function) {
        String property = FunctionUtil.getPropertyName(function);
        return orIsNull(property);
    }

    public QueryCondition<T> orIsNull(String property) {
        QueryExpression queryExpression = createOrQueryExpression();
        setNoValue(queryExpression, property, "IS NULL");
        return this;
    }


    public QueryCondition<T> andIsNotNull(SerializableFunction<T> function) {
        String property = FunctionUtil.getPropertyName(function);
        return andIsNotNull(property);
    }
    public QueryCondition<T> andIsNotNull(String property) {
        QueryExpression queryExpression = createAndQueryExpression();
        setNoValue(queryExpression, property, "IS NOT NULL");
        return this;
    }

    public QueryCondition<T> orIsNotNull(SerializableFunction<T> function) {
        String property = FunctionUtil.getPropertyName(function);
        return orIsNotNull(property);
    }
    public QueryCondition<T> orIsNotNull(String property) {
        QueryExpression queryExpression = createOrQueryExpression();
        setNoValue(queryExpression, property, "IS NOT NULL");
        return this;
    }

    public QueryCondition<T> andEqual(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return andEqual(property, value);
    }
    /**
     * The value is stored as given with no null check, so andEqual("userAge", null) still yields a
     * single-value "=" expression holding null.
     */
    public QueryCondition<T> andEqual(String property, Object value) {
        QueryExpression queryExpression = createAndQueryExpression();
        setSingleValue(queryExpression, property, "=", value);
        return this;
    }

    public QueryCondition<T> orEqual(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return orEqual(property, value);
    }
    public QueryCondition<T> orEqual(String property, Object value) {
        QueryExpression queryExpression = createOrQueryExpression();
        setSingleValue(queryExpression, property, "=", value);
        return this;
    }

    public QueryCondition<T> andNotEqual(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return andNotEqual(property, value);
    }

    public QueryCondition<T> andNotEqual(String property, Object value) {
        QueryExpression queryExpression = createAndQueryExpression();
        setSingleValue(queryExpression, property, "<>", value);
        return this;
    }

    public QueryCondition<T> orNotEqual(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return orNotEqual(property, value);
    }
    public QueryCondition<T> orNotEqual(String property, Object value) {
        QueryExpression queryExpression = createOrQueryExpression();
        setSingleValue(queryExpression, property, "<>", value);
        return this;
    }

    public QueryCondition<T> andGreaterThan(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return andGreaterThan(property, value);
    }

    public QueryCondition<T> andGreaterThan(String property, Object value) {
        QueryExpression queryExpression = createAndQueryExpression();
        setSingleValue(queryExpression, property, ">", value);
        return this;
    }

    public QueryCondition<T> orGreaterThan(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return orGreaterThan(property, value);
    }
    public QueryCondition<T> orGreaterThan(String property, Object value) {
        QueryExpression queryExpression = createOrQueryExpression();
        setSingleValue(queryExpression, property, ">", value);
        return this;
    }


    public QueryCondition<T> andGreaterThanEqual(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return andGreaterThanEqual(property, value);
    }

    public QueryCondition<T> andGreaterThanEqual(String property, Object value) {
        QueryExpression queryExpression = createAndQueryExpression();
        setSingleValue(queryExpression, property, ">=", value);
        return this;
    }

    public QueryCondition<T> orGreaterThanEqual(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return orGreaterThanEqual(property, value);
    }
    public QueryCondition<T> orGreaterThanEqual(String property, Object value) {
        QueryExpression queryExpression = createOrQueryExpression();
        setSingleValue(queryExpression, property, ">=", value);
        return this;
    }


    public QueryCondition<T> andLessThan(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return andLessThan(property, value);
    }

    public QueryCondition<T> andLessThan(String property, Object value) {
        QueryExpression queryExpression = createAndQueryExpression();
        setSingleValue(queryExpression, property, "<", value);
        return this;
    }

    public QueryCondition<T> orLessThan(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return orLessThan(property, value);
    }
    public QueryCondition<T> orLessThan(String property, Object value) {
        QueryExpression queryExpression = createOrQueryExpression();
        setSingleValue(queryExpression, property, "<", value);
        return this;
    }

    public QueryCondition<T> andLessThanEqual(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return andLessThanEqual(property, value);
    }

    public QueryCondition<T> andLessThanEqual(String property, Object value) {
        QueryExpression queryExpression = createAndQueryExpression();
        setSingleValue(queryExpression, property, "<=", value);
        return this;
    }

    public QueryCondition<T> orLessThanEqual(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return orLessThanEqual(property, value);
    }
    public QueryCondition<T> orLessThanEqual(String property, Object value) {
        QueryExpression queryExpression = createOrQueryExpression();
        setSingleValue(queryExpression, property, "<=", value);
        return this;
    }

    public QueryCondition<T> andBetween(SerializableFunction<T> function, Object value, Object theOtherValue) {
        String property = FunctionUtil.getPropertyName(function);
        return andBetween(property, value, theOtherValue);
    }
    /**
     * value is the lower bound and theOtherValue the upper, with no check of their order or types.
     * For example, andBetween("userAge", 10, 66) gives column userAge, operator BETWEEN, value 10
     * and theOtherValue 66.
     */
    public QueryCondition<T> andBetween(String property, Object value, Object theOtherValue) {
        QueryExpression queryExpression = createAndQueryExpression();
        setBetweenValue(queryExpression, property, value, theOtherValue);
        return this;
    }

    public QueryCondition<T> orBetween(SerializableFunction<T> function, Object value, Object theOtherValue) {
        String property = FunctionUtil.getPropertyName(function);
        return orBetween(property, value, theOtherValue);
    }
    public QueryCondition<T> orBetween(String property, Object value, Object theOtherValue) {
        QueryExpression queryExpression = createOrQueryExpression();
        setBetweenValue(queryExpression, property, value, theOtherValue);
        return this;
    }

    public QueryCondition<T> andIn(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return andIn(property, value);
    }

    /**
     * value is declared as Object and stored unchecked. Nothing here verifies that it is a
     * collection or that it is non-empty; only the list flag marks it as a multi-value operand.
     */
    public QueryCondition<T> andIn(String property, Object value) {
        QueryExpression queryExpression = createAndQueryExpression();
        setListValue(queryExpression, property, value, "IN");
        return this;
    }

    public QueryCondition<T> andNotIn(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return andNotIn(property, value);
    }
    public QueryCondition<T> andNotIn(String property, Object value) {
        QueryExpression queryExpression = createAndQueryExpression();
        setListValue(queryExpression, property, value, "NOT IN");
        return this;
    }

    public QueryCondition<T> orIn(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return orIn(property, value);
    }
    public QueryCondition<T> orIn(String property, Object value) {
        QueryExpression queryExpression = createOrQueryExpression();
        setListValue(queryExpression, property, value, "IN");
        return this;
    }

    public QueryCondition<T> andLike(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return andLike(property, value);
    }

    /**
     * The value is passed through verbatim, so any wildcards must already be in it. Nothing adds
     * '%', so andLike("username", "abc") matches only the exact text unless the caller writes
     * "%abc%".
     */
    public QueryCondition<T> andLike(String property, Object value) {
        QueryExpression queryExpression = createAndQueryExpression();
        setSingleValue(queryExpression, property, "LIKE", value);
        return this;
    }

    public QueryCondition<T> orLike(SerializableFunction<T> function, Object value) {
        String property = FunctionUtil.getPropertyName(function);
        return orLike(property, value);
    }
    public QueryCondition<T> orLike(String property, Object value) {
        QueryExpression queryExpression = createOrQueryExpression();
        setSingleValue(queryExpression, property, "LIKE", value);
        return this;
    }

    /**
     * The connector is kept on each expression, not only on the group. That lets one group mix
     * them: andEqual then orEqual yields expressions tagged AND and then OR, in that order.
     */
    private QueryExpression createAndQueryExpression() {
        return new QueryExpression("AND");
    }

    private QueryExpression createOrQueryExpression() {
        return new QueryExpression("OR");
    }

    /**
     * The column, operator and flags are filled in before the add call, so the list only ever
     * receives a fully built expression.
     */
    private void setNoValue(QueryExpression queryExpression, String property, String operator){
        String column = getColumn(property);
        queryExpression.setColumn(column);
        queryExpression.setOperator(operator);
        setIsNoValue(queryExpression);
        queryExpressions.add(queryExpression);
    }
    /**
     * All four flags are written explicitly, so exactly one is true even if the expression object
     * were reused. Adding a new kind means updating every setIs* helper the same way.
     */
    private void setIsNoValue(QueryExpression queryExpression){
        queryExpression.setNoValue(true);
        queryExpression.setSingleValue(false);
        queryExpression.setBetweenValue(false);
        queryExpression.setListValue(false);
    }

    /**
     * This is shared by the comparison operators (=, <>, >, >=, <, <=) and LIKE; only the operator
     * string differs between them.
     */
    private void setSingleValue(QueryExpression queryExpression, String property, String operator, Object value){
        String column = getColumn(property);
        queryExpression.setColumn(column);
        queryExpression.setOperator(operator);
        queryExpression.setValue(value);
        setIsSingleValue(queryExpression);
        queryExpressions.add(queryExpression);
    }
    private void setIsSingleValue(QueryExpression queryExpression){
        queryExpression.setNoValue(false);
        queryExpression.setSingleValue(true);
        queryExpression.setBetweenValue(false);
        queryExpression.setListValue(false);
    }

    /**
     * The operator is fixed to BETWEEN here rather than passed in, and the second operand goes
     * into theOtherValue, which no other kind sets.
     */
    private void setBetweenValue(QueryExpression queryExpression, String property, Object value, Object theOtherValue){
        String column = getColumn(property);
        queryExpression.setColumn(column);
        queryExpression.setOperator("BETWEEN");
        queryExpression.setValue(value);
        queryExpression.setTheOtherValue(theOtherValue);
        setIsBetweenValue(queryExpression);
        queryExpressions.add(queryExpression);
    }
    private void setIsBetweenValue(QueryExpression queryExpression){
        queryExpression.setNoValue(false);
        queryExpression.setSingleValue(false);
        queryExpression.setBetweenValue(true);
        queryExpression.setListValue(false);
    }

    /**
     * Unlike setSingleValue, the operator comes last in the parameter list, after value. Swapping
     * these String and Object arguments still compiles, because a String is also an Object.
     */
    private void setListValue(QueryExpression queryExpression, String property, Object value, String operator){
        String column = getColumn(property);
        queryExpression.setColumn(column);
        queryExpression.setOperator(operator);
        queryExpression.setValue(value);
        setIsListValue(queryExpression);
        queryExpressions.add(queryExpression);
    }
    private void setIsListValue(QueryExpression queryExpression){
        queryExpression.setNoValue(false);
        queryExpression.setSingleValue(false);
        queryExpression.setBetweenValue(false);
        queryExpression.setListValue(true);
    }

    /**
     * This returns the mapped column name when there is one and the property name otherwise. With
     * mappings {"userAge" -> "user_age"}, "userAge" gives "user_age" and "userName" gives
     * "userName". If the map is null, get throws a NullPointerException, which is caught, and the
     * property name is returned. Any other Throwable raised by the map falls back to the property
     * name the same way.
     */
    private String getColumn(String property) {
        try {
            // 有映射则用映射的列名，否则直接用属性名
            String column = propertyColumnMappings.get(property);
            // A double negation: the branch runs only when the map has no entry for the property,
            // or the entry maps to null.
            if (!Objects.nonNull(column)) {
                return property;
            }
            return column;
        } catch (Throwable throwable) {
            return property;
        }
    }

}
