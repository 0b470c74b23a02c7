package com.github.valnorex.springx.mybatisplus.page;

import java.util.List;

/**
 * One page of rows, with the total row count of the whole query and the page asked for.
 */
public interface PageList<T> extends List<T> {

    /**
     * This is the count for the whole query, so it can exceed size().
     */
    long getTotal();

    void setTotal(long total);

    int getPageNum();

    void setPageNum(int pageNum);

    int getPageSize();

    void setPageSize(int pageSize);
}
