/*
 * Mutable holder pairing a columns string with a values string, each read and written through
 * plain getters and setters.
 */
package com.github.valnorex.springx.mybatisplus.dto;

public class DynamicColumn {
    private String columns;
    private String values;

    public String getColumns() {
        return columns;
    }

    public String getValues() {
        return values;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
