/*
 * Posts a signed queuecancle request for one queue number on behalf of the stored customer.
 * setQueueNumber builds the JSON body once, from the number and the current preferences. getUrl
 * signs that same body with the stored API key and appends the signed query to the queue URL,
 * while getBody supplies the body as the payload. parseResponse turns the server's rt code into
 * success or an error message, and parseError maps transport failures to a message.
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
 * 取消叫号
 */
public class CancelTask extends JsonTask {
    private final String tag = "CancelTask";
    /**
     * Read only when setQueueNumber rebuilds the body, so assigning it any other way does not
     * change the request.
     */
    int queueNumber;
    String body;

    public void setQueueNumber(int queueNumber) {
        this.queueNumber = queueNumber;
        // The body is a snapshot. It must be built before getUrl or getBody run, since both read
        // it, and later preference changes are not picked up until setQueueNumber is called again.
        body = buildBody();
    }

    @Override
    public String getUrl() {
        // The signature covers the exact string that getBody returns; the two stay in step only
        // because both read the same field.
        return DataUtils.withNetworkScheme(ApiUrls.getQueueUrl() + DataUtils.buildSignedQuery(body, Preferences.getInstance().getString("SP_USER_API_KEY", "")));
    }

    @Override
    public String getBody() {
        return body;
    }

    public String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("dotype", "queuecancle");
            json.put("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C000000000"));
            json.put("token", Preferences.getInstance().getString("SP_USER_TOKEN", ""));
            json.put("app", "QUCM");
            json.put("imei", Preferences.getInstance().getString("SP_IMEI_NO", ""));
            json.put("pdno", queueNumber);
        } catch (JSONException e) {
            // A JSONException stops the remaining puts, but the keys already added are still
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
            // A reply without rt counts as success, and an rt that cannot be read as a number
            // becomes -1 and fails. For example, {"rt":0,"err":"busy"} gives a failure with
            // message busy, while {"rt":1} gives a success that carries the object.
            if (jsonObject.has("rt") && 1 != jsonObject.optInt("rt", -1)) {//返回值不为1
                String msg = "亲，服务器错误～";
                if (jsonObject.has("err")) {
                    msg = jsonObject.optString("err", "亲，服务器错误～");
                }
                return new NetResultImpl(-1, msg);
            } else {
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
        // No form parameters are supplied; the request data is carried by the body.
        return null;
    }

}
