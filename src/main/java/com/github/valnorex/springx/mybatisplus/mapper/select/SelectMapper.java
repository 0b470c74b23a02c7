package com.github.valnorex.springx.mybatisplus.mapper.select;

/**
 * Aggregates every select operation into one mapper type.
 */
public interface SelectMapper<T> extends SelectAllMapper<T>, SelectOneMapper<T>, SelectCountMapper<T>,
        SelectColumnMapper<T>, SelectCommonMapper<T> {
}
