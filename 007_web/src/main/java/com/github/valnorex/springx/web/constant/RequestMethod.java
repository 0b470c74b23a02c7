package com.github.valnorex.springx.web.constant;

/**
 * HTTP 请求方法
 */
public enum RequestMethod {

	/**
	 * Constants keep their declared order, so ordinal values follow GET through TRACE.
	 */
	GET,

	HEAD,

	POST,

	PUT,

	PATCH,

	DELETE,

	OPTIONS,

	TRACE
}
