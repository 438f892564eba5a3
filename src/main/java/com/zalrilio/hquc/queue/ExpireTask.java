/*
 * Posts a signed queueexpire request for one queue number on behalf of the stored customer.
 * setQueueNumber stores the number and builds the JSON body. getUrl signs that body with the
 * stored API key for the queue URL's query, and getBody sends it. parseResponse treats any rt
 * other than 1 as a failure, and parseError maps transport errors to a message.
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
 * 过号提醒
 */
public class ExpireTask extends JsonTask {
    private final String tag = "DeadlineTask";
    /**
     * Reaches the request only through buildBody, which setQueueNumber calls.
     */
    int queueNumber;
    String body;
    public void setQueueNumber(int queueNumber) {
        this.queueNumber=queueNumber;
        // Building here fixes the body at call time, so setQueueNumber must come before the task
        // is sent; until then body is null.
        body=buildBody();
    }

    @Override
    public String getUrl() {
        // The signed query and the posted body come from the one field, so they describe the same
        // request.
        return DataUtils.withNetworkScheme(ApiUrls.getQueueUrl()+ DataUtils.buildSignedQuery(body, Preferences.getInstance().getString("SP_USER_API_KEY", "")));
    }

    @Override
    public String getBody() {
        return body;
    }

    public String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("dotype", "queueexpire");
            json.put("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C000000000"));
            json.put("token", Preferences.getInstance().getString("SP_USER_TOKEN", ""));
            json.put("app", "QUCM");
            json.put("imei", Preferences.getInstance().getString("SP_IMEI_NO", ""));
            // The number goes in as a JSON number, for example pdno 7 serializes as "pdno":7.
            json.put("pdno", queueNumber);
        } catch (JSONException e) {
            // An exception leaves the keys added so far in place, and the partial JSON is still
            // returned.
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
            // A missing rt is treated as success. For example, {"rt":-1} with no err fails with
            // the fixed message, while {"rt":2,"err":"late"} fails with the message late.
            if (jsonObject.has("rt") && 1 != jsonObject.optInt("rt", -1)) {//返回值不为1
                String msg = "亲，服务器错误～";
                if (jsonObject.has("err")) {
                    msg = jsonObject.optString("err", "亲，服务器错误～");
                }
                return new NetResultImpl(-1, msg);
            } else {
                // The result keeps the full reply object so the caller can read its other fields.
                return new NetResultImpl(true, jsonObject);
            }
        }
    }

    @Override
    public NetResult parseError(TaiUNetError netError) {

        String errorStr = ErrorMessages.getErrorMessage(netError.statusCode, netError.errorType);

        // Failure code -1 with a message chosen from the status code and error type.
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
