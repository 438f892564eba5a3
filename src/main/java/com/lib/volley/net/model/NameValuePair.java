package com.lib.volley.net.model;

/**
 * Description: HTTP请求参数<br> 
 * 
 */
public interface NameValuePair {
	
	/**
     * Returns the name.
     *
     * @return The name.
     */
	public String getName();
	
	/**
     * Returns the value of this.
     *
     * @return The value.
     */
	public String getValue();
}
