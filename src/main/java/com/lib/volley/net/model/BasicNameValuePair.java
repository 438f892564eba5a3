/*
 * Immutable name/value pair: both parts are fixed in the constructor and returned unchanged, null
 * included.
 */
package com.lib.volley.net.model;

/**
 * Description: HTTP请求参数的简单实现<br>
 */
public class BasicNameValuePair implements NameValuePair {

	private final String name;

	private final String value;

	public BasicNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}
}
