/*
 * Request method kinds: four HTTP verbs plus an AUTHENTICATION value.
 */
package com.almevex.client.service;

/*
 * 请求方法
 */
public enum Method {
	POST, GET, DELETE, PUT, AUTHENTICATION
}
