/*
 * Reduces a VolleyError to an HTTP status code and a numeric error category.
 */
package com.lib.volley.net.model;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Description: 网络错误<br>
 * errorType 1-其他错误, 2-超时, 3-服务器返回了状态码, 4-无网络
 */
public class TaiUNetError {

	public int statusCode; //HTTP状态码，无响应时为0

	public int errorType;

	/**
	 * The exception type is checked before the status, so a timeout is type 2 and a lost
	 * connection type 4 whatever the status. Otherwise a 500 reply gives statusCode 500 and type
	 * 3, while a null error or one without a response keeps statusCode 0 and becomes type 1.
	 */
	public static TaiUNetError error(VolleyError volleyError) {
		TaiUNetError error = new TaiUNetError();
		if (volleyError != null && volleyError.networkResponse != null) {
			error.statusCode = volleyError.networkResponse.statusCode;
		}
		if (volleyError instanceof TimeoutError) {
			error.errorType = 2;
		} else if (volleyError instanceof NoConnectionError) {
			error.errorType = 4;
		} else if (error.statusCode == 0) {
			error.errorType = 1;
		} else {
			error.errorType = 3;
		}
		return error;
	}
}
