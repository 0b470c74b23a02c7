/*
 * Lists the eight HTTP request methods as enum constants.
 */
package com.github.valnorex.springx.web.constant;

/**
 * HTTP 请求方法
 */
public enum RequestMethod {

	GET,

	HEAD,

	POST,

	PUT,

	PATCH,

	DELETE,

	OPTIONS,

	TRACE
}
