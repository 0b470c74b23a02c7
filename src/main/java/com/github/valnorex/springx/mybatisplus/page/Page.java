/*
 * Mutable page request that defaults to page 1 with 10 rows; getOffset turns it into a count of
 * rows to skip.
 */
package com.github.valnorex.springx.mybatisplus.page;

/**
 * 分页参数，页码从 1 开始
 */
public class Page {
    private int pageNum = 1;
    private int pageSize = 10;

    public Page() {
    }

    public Page(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 跳过的行数，如第 3 页每页 10 行得到 20
     */
    public int getOffset() {
        // A pageNum of 0 or below is clamped to the first page, so pageNum 0 with size 10 gives an
        // offset of 0, not -10.
        return Math.max(pageNum - 1, 0) * pageSize;
    }
}
