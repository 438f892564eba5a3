/*
 * Returns the text before the first "://" as the URL's scheme, or "" when there is none.
 */
package com.lib.volley.net.util;

public class UrlUtils {

	/** "://" 前的协议名，原样返回；没有时返回 "" */
	public static String getScheme(String url) {
		if (url == null) {
			return "";
		}
		int index = url.indexOf("://");
		if (index <= 0 || url.lastIndexOf('/', index) >= 0 || url.lastIndexOf('?', index) >= 0) {
			return "";
		}
		return url.substring(0, index);
	}
}
