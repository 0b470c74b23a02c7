package com.github.valnorex.springx.mybatisplus.dto;

import lombok.Data;

/**
 * One predicate of a QueryCondition, such as `age` &gt; ?, joined to the one before it by AND or OR.
 * Exactly one of the four value-kind flags is true.
 */
@Data
public class QueryExpression {
    /**
     * AND or OR
     */
    private String expressionAndOrOperator;
    private String column;
    private String operator;
    private Object value;
    /**
     * 第二个值，用于 BETWEEN
     */
    private Object theOtherValue;
    /**
     * The parser picks placeholders from the operator text; these flags record which value fields
     * are in use.
     */
    private boolean noValue;
    private boolean singleValue;
    private boolean betweenValue;
    private boolean listValue;

    /**
     * Only the AND/OR joiner is set here; the other fields are filled through the Lombok setters.
     */
    public QueryExpression(String expressionAndOrOperator) {
        this.expressionAndOrOperator = expressionAndOrOperator;
    }
}
