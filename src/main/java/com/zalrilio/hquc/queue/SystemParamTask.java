/*
 * Fetches the queue's system parameters with a POST. prepareRequest fills a JSON body with the
 * stored customer number, token and IMEI plus a fixed app code, and getUrl signs that same body
 * with the stored API key into the query string. parseResponse turns the JSON reply into success
 * or failure. parseError turns a transport error into a failure whose message is chosen by status
 * code and error type.
 */
package com.zalrilio.hquc.queue;

import com.android.volley.Request;
import com.lib.volley.net.model.NameValuePair;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.model.NetResultImpl;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.JsonTask;
import com.zalrilio.hquc.utils.ApiUrls;
import com.zalrilio.hquc.utils.DataUtils;
import com.zalrilio.hquc.utils.ErrorMessages;
import com.zalrilio.hquc.utils.Logger;
import com.zalrilio.hquc.utils.Preferences;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统参数
 * 
 */
public class SystemParamTask extends JsonTask {
	private final String tag = "SystemParamTask";
	String requestBody = null;

	/**
	 * Must run before the request is sent. getUrl and getBody both read requestBody, which stays null
	 * until this sets it.
	 */
	public void prepareRequest() {
		requestBody = buildRequestJson();
	}

	@Override
	public int getMethod() {
		return Request.Method.POST;
	}

	@Override
	public String getUrl() {
		// The query is signed over the same JSON string that is sent as the body, so requestBody must
		// not change after the URL is built.
		return DataUtils.withNetworkScheme(ApiUrls.getQueueUrl() + DataUtils.buildSignedQuery(requestBody, Preferences.getInstance().getString("SP_USER_API_KEY", "")));
	}
	
	@Override
	public List<NameValuePair> getParams() {
		return null;
	}
	
	@Override
	public String getBody() {
		return requestBody;
	}
	
	public String buildRequestJson(){
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("dotype", "queueparmget");
			// The customer number falls back to a built-in value when none is stored, while the
			// token and IMEI fall back to empty strings.
			dataObject.put("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C060300135"));
			dataObject.put("token", Preferences.getInstance().getString("SP_USER_TOKEN", ""));
			dataObject.put("app", "QUCM");
			dataObject.put("imei", Preferences.getInstance().getString("SP_IMEI_NO", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObject.toString();
	}


	@Override
	public NetResult parseResponse(JSONObject response) {
		if (response == null) {
			return new NetResultImpl(-1, "\u4eb2\uff0c\u670d\u52a1\u5668\u9519\u8bef\uff5e");
		}
		
		Logger.debug("response : " + response);
		if (response.has("rt")) {
			// A missing "rt" counts as success; only a present "rt" that is not 1 fails. optInt
			// also reads the string "1" as 1, so {"rt":"1"} succeeds. {"rt":0,"err":"x"} fails
			// with the message "x", and {"rt":0} fails with the fixed fallback message.
			if (1 != response.optInt("rt", -1)) {
				return new NetResultImpl(-1, response.has("err") ? response.optString("err", "\u4eb2\uff0c\u670d\u52a1\u5668\u9519\u8bef\uff5e") : "\u4eb2\uff0c\u670d\u52a1\u5668\u9519\u8bef\uff5e");
			}
		}
		
		return new NetResultImpl(true, response);
	}

	@Override
	public NetResult parseError(TaiUNetError error) {
		final String msg = ErrorMessages.getErrorMessage(error.statusCode, error.errorType);
		return new NetResultImpl(-1, msg);
	}
}
