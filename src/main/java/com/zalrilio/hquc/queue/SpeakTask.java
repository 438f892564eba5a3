/*
 * Posts a signed queuespeak request for one queue number on behalf of the stored customer.
 * setQueueNumber records the number and builds the JSON body. getUrl signs that body with the
 * stored API key to form the queue URL's query, and getBody posts the same text. parseResponse
 * treats an rt of 1 or a missing rt as success and any other rt as an error message, while
 * parseError handles transport failures.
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
 * 喊号
 * dotype：queuespeak
 * pdno：喊号的单号
 */

public class SpeakTask extends JsonTask {
    private final String tag = "TakeNumTask";
    /**
     * Read only by buildBody, so changes reach the request only through setQueueNumber.
     */
    private int queueNumber;
    String body;


    public void setQueueNumber(int queueNumber) {
        this.queueNumber=queueNumber;
        // The body must exist before getUrl or getBody runs, and it captures the token and device
        // id as they stand at this call.
        body=buildBody();
    }

    @Override
    public String getUrl() {
        // The signed query and the posted body are the same string, so they stay in step.
        return DataUtils.withNetworkScheme(ApiUrls.getQueueUrl()+DataUtils.buildSignedQuery(body, Preferences.getInstance().getString("SP_USER_API_KEY", "")));
    }

    @Override
    public String getBody() {
        return body;
    }

    public String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("dotype", "queuespeak");
            json.put("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C000000000"));
            json.put("token", Preferences.getInstance().getString("SP_USER_TOKEN", ""));
            // For example, number 23 is written as "pdno":23 beside the customer, token, app and
            // device fields.
            json.put("pdno", queueNumber);
            json.put("app", "QUCM");
            json.put("imei", Preferences.getInstance().getString("SP_IMEI_NO", ""));
        } catch (JSONException e) {
            // An exception leaves the earlier keys in place, and they are still serialized.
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
            // Failure takes the err text when present, otherwise the fixed message. An rt that
            // cannot be read as a number counts as -1 and fails.
            if (jsonObject.has("rt") && 1 != jsonObject.optInt("rt", -1)) {//返回值不为1
                String msg = "亲，服务器错误～";
                if (jsonObject.has("err")) {
                    msg = jsonObject.optString("err", "亲，服务器错误～");
                }
                return new NetResultImpl(-1, msg);
            } else {
                // On success the caller receives the full reply object.
                return new NetResultImpl(true, jsonObject);
            }
        }
    }

    @Override
    public NetResult parseError(TaiUNetError netError) {

        String errorStr = ErrorMessages.getErrorMessage(netError.statusCode, netError.errorType);

        // Transport failures become code -1 with a message chosen from the status code and error
        // type.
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
