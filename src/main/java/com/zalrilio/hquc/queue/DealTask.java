/*
 * Posts a signed queuedal request for the stored customer; unlike the per-number tasks, the body
 * carries no queue number. prepareBody builds the JSON from preferences, and getUrl signs that
 * body with the stored API key to form the query on the queue URL. getBody sends the same string.
 * parseResponse accepts an rt of 1 or a missing rt, and parseError turns transport failures into a
 * message.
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
 * 双零更新
 */
public class DealTask extends JsonTask {
    private final String tag = "DualZeroTask";
    /**
     * Stays null until prepareBody is called, and both getUrl and getBody read it.
     */
    String body;

    public void prepareBody() {
        // prepareBody must run before the task is sent. Calling it again picks up changed token,
        // customer or device values.
        body = buildBody();
    }

    @Override
    public String getUrl() {
        // The query is derived from the same body string that is posted, so the two match only if
        // the body is not rebuilt in between.
        return DataUtils.withNetworkScheme(ApiUrls.getQueueUrl()+DataUtils.buildSignedQuery(body, Preferences.getInstance().getString("SP_USER_API_KEY", "")));
    }

    @Override
    public String getBody() {
        return body;
    }

    public String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("dotype", "queuedal");
            // The customer number falls back to C000000000, and the token and device id fall back
            // to empty strings when they are not stored.
            json.put("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C000000000"));
            json.put("token", Preferences.getInstance().getString("SP_USER_TOKEN", ""));
            json.put("app", "QUCM");
            json.put("imei", Preferences.getInstance().getString("SP_IMEI_NO", ""));
        } catch (JSONException e) {
            // On a JSONException the keys put so far are kept and serialized as they are.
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
            // An rt that is present but not 1 fails, with the err text when there is one,
            // otherwise the fixed message; an rt that is not a number is read as -1, so it fails
            // too.
            if (jsonObject.has("rt") && 1 != jsonObject.optInt("rt", -1)) {//返回值不为1
                String msg = "亲，服务器错误～";
                if (jsonObject.has("err")) {
                    msg = jsonObject.optString("err", "亲，服务器错误～");
                }
                return new NetResultImpl(-1, msg);
            } else {
                // Success hands the whole reply object to the caller, which reads any further
                // fields itself.
                return new NetResultImpl(true, jsonObject);
            }
        }
    }

    @Override
    public NetResult parseError(TaiUNetError netError) {

        String errorStr = ErrorMessages.getErrorMessage(netError.statusCode, netError.errorType);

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
