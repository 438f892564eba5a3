/*
 * Read-only view of a request outcome: success flag, code, data and message.
 */
package com.lib.volley.net.model;

/**
 * Description: 封装的请求结果<br> 
 * 
 */
public interface NetResult {
	
	public boolean isSuccess();
	
	public int getCode();
	
	public Object getData();
	
	public String getMessage();
	
}
