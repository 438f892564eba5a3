/*
 * Request whose result is the decoded response text, unchanged, so the listener receives the body
 * as a string. parseString is the protected hook a subclass can override to transform it.
 */
package com.lib.volley.net.json;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * string request
 *
 */
public class StringRequest extends FormRequest<String> {

	@Override
	protected String parseBody(String str) {
		return parseString(str);
	}

	/**
	 * Uses the base constructor's fixed 20000 ms single-attempt retry policy.
	 */
	public StringRequest(int method, String url, String body,
			Listener<String> listener, ErrorListener errorListener) {
		super(method, url, body, listener, errorListener);
	}
	
	/**
	 * timeoutMs takes the place of the default 20000 in the RetryPolicy.
	 */
	public StringRequest(int method, String url, String body,
			Listener<String> listener, ErrorListener errorListener,
			int timeoutMs) {
		super(method, url, body, listener, errorListener, timeoutMs);
	}

	protected String parseString(String str) {
		return str;
	}
}
