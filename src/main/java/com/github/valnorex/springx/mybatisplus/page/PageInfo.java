/*
 * A list of rows plus page metadata. The constructor copies only the rows, so total, pageNum and
 * pageSize stay 0 until their setters are called. equals and hashCode are inherited from
 * ArrayList, so two instances with the same rows compare equal whatever their metadata.
 */
package com.github.valnorex.springx.mybatisplus.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * PageList backed by an ArrayList holding the rows of the page.
 */
public class PageInfo<T> extends ArrayList<T> implements PageList<T> {
    private long total;
    private int pageNum;
    private int pageSize;

    public PageInfo(Collection<? extends T> rows) {
        super(rows);
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public int getPageNum() {
        return pageNum;
    }

    @Override
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String toString() {
        return "PageInfo{total=" + total + ", pageNum=" + pageNum + ", pageSize=" + pageSize + ", rows=" + super.toString() + "}";
    }
}
