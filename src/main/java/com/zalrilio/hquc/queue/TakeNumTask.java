/*
 * Takes a queue number with a POST. The body is the JSON built by setParams, and the query string
 * is that same body signed with the stored API key. The reply arrives as a plain string, and
 * toResult parses it into a map to decide success. A transport error becomes a failure whose
 * message is chosen by status code and error type.
 */
package com.zalrilio.hquc.queue;

import android.text.TextUtils;

import com.android.volley.Request;
import com.lib.volley.net.model.NameValuePair;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.model.NetResultImpl;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.StringTask;
import com.zalrilio.hquc.utils.ApiUrls;
import com.zalrilio.hquc.utils.DataUtils;
import com.zalrilio.hquc.utils.ErrorMessages;
import com.zalrilio.hquc.utils.Preferences;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拿号
 * 
 */
public class TakeNumTask extends StringTask {
	private final String tag = "TakeNumTask";
	/**
	 * Besides the three fields set through setParams, openId, cid, tpid and comment are read only
	 * when the body is built, so they must be assigned before setParams is called.
	 */
	public String personNumber;
	public String mobile;
	public String clerkType;
	public String openId;
	public  String cid;
	public String tpid;
	public String comment;
	/**
	 * Stays null until setParams runs, so the task must not be sent before that call.
	 */
	String requestBody;

	@Override
	public int getMethod() {
		return Request.Method.POST;
	}

	@Override
	public String getUrl() {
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

	@Override
	public NetResult parseResponse(String response) {
		return toResult(response);
	}

	public void setParams(String personNumber, String mobile, String clerkType){
		this.personNumber = personNumber;
		this.mobile = mobile;
		this.clerkType = clerkType;
		// The body is built here and not at send time, so changes to the public fields made after
		// this call do not reach the request.
		requestBody = buildRequestJson();
	}
	public String buildRequestJson(){
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("dotype", "queueadd");
			dataObject.put("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C060300135"));
			dataObject.put("token", Preferences.getInstance().getString("SP_USER_TOKEN", ""));
			dataObject.put("app", "QUCM");
			dataObject.put("rttype", "TU");
			dataObject.put("imei", Preferences.getInstance().getString("SP_IMEI_NO", ""));
			
			// Each optional key is written only when its value is non-empty. For example,
			// personNumber "4" with an empty mobile yields "gnum":"4" and no "mobile" key.
			if (!TextUtils.isEmpty(personNumber)) {
				dataObject.put("gnum", personNumber);
			}
			if (!TextUtils.isEmpty(mobile)) {
				dataObject.put("mobile", mobile);
			}
			if (!TextUtils.isEmpty(openId)) {
				dataObject.put("openid", openId);
			}
			if (!TextUtils.isEmpty(cid)) {
				dataObject.put("cid", cid);
			}
			if (!TextUtils.isEmpty(tpid)) {
				dataObject.put("tpid", tpid);
			}
			if (!TextUtils.isEmpty(comment)) {
				dataObject.put("comment", comment);
			}
			
			if (!TextUtils.isEmpty(clerkType)) {
				dataObject.put("clerktype", clerkType);
			}
			dataObject.put("scoure", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObject.toString();
	}

	/**
	 * The reply is a plain string parsed into a map. It succeeds only when "rt" is the string "1".
	 * Otherwise the result's message is whatever the map holds under "err". A null reply gives the
	 * fixed fallback message.
	 */
	public NetResult toResult(String src) {
		if (src != null) {
			Map results = DataUtils.parseParams(src);

			String rt = (String) results.get("rt");

			if (!TextUtils.isEmpty(rt) && "1".equals(rt)) {
				return new NetResultImpl(true, results);
			} else {
				// When the map holds no "err", the failure carries a null message.
				return new NetResultImpl(-1, (String) results.get("err"));
			}
		} else {
			return new NetResultImpl(-1, "\u4eb2\uff0c\u670d\u52a1\u5668\u9519\u8bef\uff5e");
		}
	}
	@Override
	public NetResult parseError(TaiUNetError error) {
		final String msg = ErrorMessages.getErrorMessage(error.statusCode, error.errorType);
		return new NetResultImpl(-1, msg);
	}
}
