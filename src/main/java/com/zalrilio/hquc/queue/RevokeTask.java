/*
 * Posts a signed queuerevoke request for one queue number on behalf of the stored customer.
 * setQueueNumber stores the number and builds the JSON body. getUrl signs that body with the
 * stored API key for the queue URL's query, and getBody posts it. parseResponse reports success
 * only for an rt of 1 or an absent rt, and parseError converts transport errors into a message.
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
 * 过号重新上取号表
 */
public class RevokeTask extends JsonTask {
    private final String tag = "QueuerevokeTask";
    /**
     * Only buildBody reads it, so it reaches the request only through setQueueNumber.
     */
    int queueNumber;
    String body;


    public void setQueueNumber(int queueNumber) {
        this.queueNumber=queueNumber;
        // setQueueNumber must be called before the task is sent; until then body is null, and
        // afterwards it stays a snapshot of the preferences at that moment.
        body=buildBody();
    }

    @Override
    public String getUrl() {
        // The signature is computed over the same string that getBody posts.
        return DataUtils.withNetworkScheme(ApiUrls.getQueueUrl()+DataUtils.buildSignedQuery(body, Preferences.getInstance().getString("SP_USER_API_KEY", "")));
    }

    @Override
    public String getBody() {
        return body;
    }

    public String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("dotype", "queuerevoke");
            json.put("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C000000000"));
            json.put("token", Preferences.getInstance().getString("SP_USER_TOKEN", ""));
            json.put("app", "QUCM");
            json.put("imei", Preferences.getInstance().getString("SP_IMEI_NO", ""));
            // Sent as a JSON number; for example, number 15 becomes "pdno":15.
            json.put("pdno", queueNumber);
        } catch (JSONException e) {
            // On an exception the keys already put are kept and returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public NetResult parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return new NetResultImpl(-1, "亲，服务器错误～");
        } else {
            Logger.debug("response : " + jsonObject.toString());
            // An rt present and not equal to 1 fails with the err text or the fixed message. For
            // example, {"rt":0} with no err fails with the fixed message.
            if (jsonObject.has("rt") && 1 != jsonObject.optInt("rt", -1)) {//返回值不为1
                String msg = "亲，服务器错误～";
                if (jsonObject.has("err")) {
                    msg = jsonObject.optString("err", "亲，服务器错误～");
                }
                return new NetResultImpl(-1, msg);
            } else {
                // The success result keeps the whole reply object for the caller.
                return new NetResultImpl(true, jsonObject);
            }
        }
    }

    @Override
    public NetResult parseError(TaiUNetError netError) {
        String errorStr = ErrorMessages.getErrorMessage(netError.statusCode, netError.errorType);

        // The error result uses code -1 and a message based on the status code and error type.
        return new NetResultImpl(-1, errorStr);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public List<NameValuePair> getParams() {
        return null;
    }

}
