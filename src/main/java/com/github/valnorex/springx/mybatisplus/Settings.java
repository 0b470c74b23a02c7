/*
 * Holds four SQL logging switches as static strings that all callers share. Each getter reads a
 * JVM system property and falls back to the matching static value. It returns true only when the
 * result equals the string "true". A system property set on the JVM therefore wins over any value
 * stored through the setters.
 */
package com.github.valnorex.springx.mybatisplus;

import java.util.Objects;

public class Settings {

	/**
	 * 控制sql语句打印
	 */
	private static String logSqlEnabled = "true";
	/**
	 * 控制sql参数打印
	 */
	private static String logSqlParamEnabled = "true";
	/**
	 * 控制插入语句的参数打印
	 */
	private static String logInsertSqlParamEnabled = "true";
	/**
	 * 控制批量插入语句的参数打印
	 */
	private static String logInsertBatchSqlParamEnabled = "false";

	public static boolean isLogSqlEnabled() {
		// The comparison is case-sensitive, so a property set to "TRUE" or "yes" yields false.
		return Objects.equals(System.getProperty("springx.myabtisplus.logSql.enabled", logSqlEnabled), "true");
	}

	public static boolean isLogSqlParamEnabled() {
		return Objects.equals(System.getProperty("springx.myabtisplus.logSql.param.enabled", logSqlParamEnabled), "true");
	}

	public static boolean isLogInsertSqlParamEnabled() {
		return Objects.equals(System.getProperty("springx.myabtisplus.logSql.param.insert.enabled", logInsertSqlParamEnabled), "true");
	}

	public static boolean isLogInsertBatchSqlParamEnabled() {
		return Objects.equals(System.getProperty("springx.myabtisplus.logSql.param.insert.batch.enabled", logInsertBatchSqlParamEnabled), "true");
	}

	/**
	 * Stores the flag in string form so that the getter treats it the same way as a property
	 * value.
	 */
	public static void setLogSqlEnabled(boolean logSqlEnabled) {
		Settings.logSqlEnabled = String.valueOf(logSqlEnabled);
	}

	public static void setLogSqlParamEnabled(boolean logSqlParamEnabled) {
		Settings.logSqlParamEnabled = String.valueOf(logSqlParamEnabled);
	}

	public static void setLogInsertSqlParamEnabled(boolean logInsertSqlParamEnabled) {
		Settings.logInsertSqlParamEnabled = String.valueOf(logInsertSqlParamEnabled);
	}

	public static void setLogInsertBatchSqlParamEnabled(boolean logInsertBatchSqlParamEnabled) {
		Settings.logInsertBatchSqlParamEnabled = String.valueOf(logInsertBatchSqlParamEnabled);
	}
}
