package com.github.valnorex.springx.mybatisplus.dto;

/**
 * Marker for the condition builders; operators are written as SQL text ("=", "IN", "IS NULL", ...).
 */
public interface ExpressionConstants {
}
