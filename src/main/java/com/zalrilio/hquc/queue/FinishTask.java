/*
 * Posts a signed queuefinish request that carries a queue number and a table value for the stored
 * customer. prepare records both values and builds the JSON body. getUrl signs that body with the
 * stored API key to form the queue URL's query, and getBody posts the same string. parseResponse
 * accepts only an rt of 1 or an absent rt, and parseError maps transport errors to a message.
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

public class FinishTask extends JsonTask {
    private final String tag = "DiningTask";
    int queueNumber;
    String body;
    /**
     * Written into the body as table; with Android's JSONObject a null value removes the key, so a
     * null table is simply left out.
     */
    String table;
    public void prepare(int queueNumber,String table) {
        this.queueNumber=queueNumber;
        this.table=table;
        // prepare must run before the task is sent, because getUrl and getBody both read the body
        // that it builds. Calling prepare again replaces both values and the body.
        body=buildBody();
    }

    @Override
    public String getUrl() {
        // The signature is computed over the exact body that getBody posts.
        return DataUtils.withNetworkScheme(ApiUrls.getQueueUrl()+DataUtils.buildSignedQuery(body, Preferences.getInstance().getString("SP_USER_API_KEY", "")));
    }

    @Override
    public String getBody() {
        return body;
    }

    public String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("dotype", "queuefinish");
            json.put("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C000000000"));
            json.put("token", Preferences.getInstance().getString("SP_USER_TOKEN", ""));
            json.put("app", "QUCM");
            json.put("imei", Preferences.getInstance().getString("SP_IMEI_NO", ""));
            // With queue number 12 and table A3, the body includes "pdno":12 and "table":"A3" next
            // to the customer, token, app and device fields.
            json.put("pdno", queueNumber);
            json.put("table", table);
        } catch (JSONException e) {
            // On an exception the keys added so far are still serialized.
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
            // Any rt other than 1 fails, carrying the err text or the fixed message, while an
            // absent rt passes. An rt that cannot be parsed as a number is read as -1.
            if (jsonObject.has("rt") && 1 != jsonObject.optInt("rt", -1)) {//返回值不为1
                String msg = "亲，服务器错误～";
                if (jsonObject.has("err")) {
                    msg = jsonObject.optString("err", "亲，服务器错误～");
                }
                return new NetResultImpl(-1, msg);
            } else {
                // The success result carries the whole reply object for the caller to read.
                return new NetResultImpl(true, jsonObject);
            }
        }
    }

    @Override
    public NetResult parseError(TaiUNetError netError) {

        String errorStr = ErrorMessages.getErrorMessage(netError.statusCode, netError.errorType);

        // Transport failures are reported with code -1 and a message derived from the status code
        // and error type.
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
