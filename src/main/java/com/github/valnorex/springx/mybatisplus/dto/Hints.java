/*
 * Carries per-query options built by chaining: whether null values are ignored (true unless
 * changed), which properties to select, a list of sorts, and a limit or a page. Static factories
 * create a new instance and apply one sort, limit or page; instance methods change this object and
 * return it so calls can be chained. Variants that take a getter reference turn it into its
 * property name through FunctionUtil before storing it.
 */
package com.github.valnorex.springx.mybatisplus.dto;

import com.github.valnorex.springx.function.SerializableFunction;
import com.github.valnorex.springx.mybatisplus.page.Page;
import com.github.valnorex.springx.mybatisplus.util.FunctionUtil;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Data
public class Hints<T> {
    private static final boolean DEFAULT_VALUE_OF_IGNORE_NULL_VALUE = true;
    private boolean ignoreNullValue;
    
    /**
     * Holds property names, not column names; being a HashSet, duplicates collapse and insertion
     * order is not kept.
     */
    private Set<String> selectPropertyNames;

    /**
     * Null until the first addSort, then kept in the order the sorts were added.
     */
    private List<Sort> sorts;
    private Limit limit;
    private Page page;

    public Hints() {
        this.ignoreNullValue = DEFAULT_VALUE_OF_IGNORE_NULL_VALUE;
        this.selectPropertyNames = new HashSet<>();
    }

    public static<T> Hints<T> limitOf(int limit) {
        return new Hints<T>().limit(limit);
    }

    public static<T> Hints<T> orderDescBy(String column, int limit) {
        return new Hints<T>().addDescSort(column).limit(limit);
    }

    public static<T> Hints<T> orderDescBy(SerializableFunction<T> function, int limit) {
        return new Hints<T>().addDescSort(function).limit(limit);
    }

    public static<T> Hints<T> orderDescBy(String column) {
        return new Hints<T>().addDescSort(column);
    }

    public static<T> Hints<T> orderBy(String column) {
        return new Hints<T>().addSort(column);
    }

    public static<T> Hints<T> orderDescBy(SerializableFunction<T> function) {
        return new Hints<T>().addDescSort(function);
    }

    public static<T> Hints<T> orderBy(SerializableFunction<T> function) {
        return new Hints<T>().addSort(function);
    }

    public Hints<T> ignoreNullValue(boolean value) {
        this.ignoreNullValue = value;
        return this;
    }

    /**
     * Replaces any earlier selection with this one name, whereas appendSelectPropertyNames adds to
     * it.
     */
    public Hints<T> setSelectPropertyName(String selectPropertyName) {
        selectPropertyNames.clear();
        selectPropertyNames.add(selectPropertyName);
        return this;
    }
    @SafeVarargs
    public final Hints<T> appendSelectPropertyNames(SerializableFunction<T>... functions) {
        for (SerializableFunction<T> function : functions) {
            selectPropertyNames.add(FunctionUtil.getPropertyName(function));
        }
        return this;
    }


    public Hints<T> addSort(String column, Direction direction) {
        if (sorts == null) {
            this.sorts = new ArrayList<>();
        }
        sorts.add(new Sort(column, direction));
        return this;
    }

    public Hints<T> addSort(SerializableFunction<T> function, Direction direction) {
        // Kept as the property name; the order by writes its column (@Column too).
        return addSort(FunctionUtil.getPropertyName(function), direction);
    }
    public Hints<T> addSort(String column) {
        return addSort(column, Direction.ASC);
    }
    public Hints<T> addSort(SerializableFunction<T> function) {
        return addSort(function, Direction.ASC);
    }
    public Hints<T> addDescSort(String column) {
        return addSort(column, Direction.DESC);
    }
    public Hints<T> addDescSort(SerializableFunction<T> function) {
        return addSort(function, Direction.DESC);
    }

    public Hints<T> limit(int limit) {
        return limit(0, limit);
    }
    /**
     * Offset counts rows to skip: limit(20, 10) stores offset 20 and limit 10, and limit(n) uses
     * offset 0. Setting a limit leaves any page already set in place.
     */
    public Hints<T> limit(int offset, int limit) {
        this.limit = new Limit(offset, limit);
        return this;
    }

    public static<T> Hints<T> setPage(Page page) {
        return new Hints<T>().page(page);
    }
    public static<T> Hints<T> setPage(int pageNum, int pageSize) {
        return new Hints<T>().page(pageNum, pageSize);
    }
    /**
     * Unlike page(Page), this keeps any limit already set.
     */
    public Hints<T> page(int pageNum, int pageSize) {
        this.page = new Page();
        page.setPageNum(pageNum);
        page.setPageSize(pageSize);
        return this;
    }
    public Hints<T> page(Page page) {
        this.page = page;
        // 设置分页，limit置空
        this.setLimit(null);
        return this;
    }
}
