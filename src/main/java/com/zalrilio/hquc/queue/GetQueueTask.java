/*
 * Posts a signed queueget request whose body may carry a code, a queue number and a key, each one
 * only when it is non-empty. prepare stores the three values and builds the body. getUrl signs
 * that body with the stored API key for the queue URL's query, and getBody posts it. Unlike the
 * other queue replies, parseResponse accepts an rt of 0 as well as 1.
 */
package com.zalrilio.hquc.queue;

import android.text.TextUtils;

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

public class GetQueueTask extends JsonTask {
    private final String tag = "GetTakeListDataTask";
    /**
     * Sent as ncode only when non-empty.
     */
    private String code;
    /**
     * Kept as text and sent as pdno only when non-empty, so it goes out as a JSON string, not a
     * number.
     */
    private String queueNumber;
    /**
     * Sent as skey only when non-empty.
     */
    private String key;
    String body;
    public void prepare(String code, String queueNumber, String key) {
        this.code=code;
        this.queueNumber=queueNumber;
        this.key=key;
        // The body is built once here; prepare must be called before sending, and passing null or
        // empty strings simply leaves those keys out.
        body=buildBody();
    }

    @Override
    public String getUrl() {
        // The signature covers the same body string that getBody returns.
        return DataUtils.withNetworkScheme(ApiUrls.getQueueUrl()+DataUtils.buildSignedQuery(body, Preferences.getInstance().getString("SP_USER_API_KEY", "")));
    }

    @Override
    public String getBody() {
        return body;
    }

    public String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("dotype", "queueget");
            json.put("cusid", Preferences.getInstance().getString("SP_USER_CUSNO","C000000000"));
            json.put("token", Preferences.getInstance().getString("SP_USER_TOKEN", ""));
            // TextUtils.isEmpty is true for both null and "", so either value skips the key.
            if (!TextUtils.isEmpty(code)) {
                json.put("ncode", code);
            }
            if (!TextUtils.isEmpty(queueNumber)) {
                json.put("pdno", queueNumber);
            }
            if (!TextUtils.isEmpty(key)) {
                json.put("skey", key);
            }
            json.put("app", "QUCM");
            json.put("imei", Preferences.getInstance().getString("SP_IMEI_NO", ""));
        } catch (JSONException e) {
            // An exception keeps whatever keys were added before it.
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
            // rt values 1 and 0 both pass, as does a reply with no rt. For example, {"rt":0} gives
            // success, while {"rt":-2} fails with the err text or, without err, the fixed message.
            if (jsonObject.has("rt") && 1 != jsonObject.optInt("rt", -1) && jsonObject.optInt("rt", -1) != 0) {//返回值不为1和0
                String msg = "亲，服务器错误～";
                if (jsonObject.has("err")) {
                    // Because err is known to exist, this returns its text; the empty default is
                    // not reached by that check.
                    msg = jsonObject.optString("err", "");
                }
                return new NetResultImpl(-1, msg);
            } else {
                return new NetResultImpl(true, jsonObject);
            }
    }
    }

        @Override
        public NetResult parseError (TaiUNetError netError){

            String errorStr = ErrorMessages.getErrorMessage(netError.statusCode, netError.errorType);
            // Code -1 plus a message looked up from the HTTP status code and error type.
            return new NetResultImpl(-1, errorStr);
        }

        @Override
        public int getMethod () {
            return Request.Method.POST;
        }

        @Override
        public List<NameValuePair> getParams () {
            return null;
        }
    }
