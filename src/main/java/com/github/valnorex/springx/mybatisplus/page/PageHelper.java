package com.github.valnorex.springx.mybatisplus.page;

/**
 * Holds the page of the current thread; while one is set, list queries of CommonDao are paged.
 * The page stays set until clearPage is called.
 */
public class PageHelper {

    /**
     * The value is per thread, so a pooled thread carries a page into its next task unless
     * clearPage runs.
     */
    private static final ThreadLocal<Page> PAGE = new ThreadLocal<>();

    public static void setPage(int pageNum, int pageSize) {
        setPage(new Page(pageNum, pageSize));
    }

    public static void setPage(Page page) {
        PAGE.set(page);
    }

    public static Page getPage() {
        return PAGE.get();
    }

    public static void clearPage() {
        PAGE.remove();
    }
}
