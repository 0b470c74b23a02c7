/*
 * Holds a row offset, 0 unless given, and a row count that is an Integer and so may be null.
 */
package com.github.valnorex.springx.mybatisplus.dto;

public class Limit {
    private int offset = 0;
    private Integer limit;

    public Limit(Integer limit) {
        this.limit = limit;
    }

    public Limit(Integer offset, Integer limit) {
        this.limit = limit;
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
