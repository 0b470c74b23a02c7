/*
 * Formats a Date as text with a fixed date-time pattern.
 */
package com.github.valnorex.springx.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTimeStr(Date date) {
        // A new SimpleDateFormat is made per call because that class is not thread-safe; the
        // default time zone applies.
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
    }
}
