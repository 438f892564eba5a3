/*
 * Sends a POST to the login URL that carries form parameters built from a user id, a salted and
 * hashed password, and stored device and customer values. prepare stores the inputs and builds the
 * parameter list once. getUrl turns that same list into a signed query, and getParams returns the
 * list. parseResponse separates an rt of -3 from other failures, so the caller gets the full reply
 * object for that case.
 */
package com.zalrilio.hquc.queue;

import com.android.volley.Request;
import com.lib.volley.net.model.BasicNameValuePair;
import com.lib.volley.net.model.NameValuePair;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.model.NetResultImpl;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.JsonTask;
import com.zalrilio.hquc.utils.ApiUrls;
import com.zalrilio.hquc.utils.DataUtils;
import com.zalrilio.hquc.utils.ErrorMessages;
import com.zalrilio.hquc.utils.Logger;
import com.zalrilio.hquc.utils.PasswordHasher;
import com.zalrilio.hquc.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginTask extends JsonTask {
    private final String tag = "LoginTask";
    private String userId;
    private String password;
    /**
     * When true, the stored customer number is added as cusid.
     */
    private boolean withCusId;
    /**
     * Null until prepare runs, so getUrl and getParams both depend on prepare being called first.
     */
    List<NameValuePair> params;
    public void prepare(String userId, String password, boolean withCusId) {
        this.userId=userId;
        this.password=password;
        this.withCusId=withCusId;
        // Later preference changes do not reach the request until prepare is called again.
        params=buildParams();
    }

    @Override
    public String getUrl() {
        // The signed query is computed from the same list that getParams returns, so the list must
        // not be changed between the two calls.
        return DataUtils.withNetworkScheme(ApiUrls.getLoginUrl()+DataUtils.buildSignedQuery(params, ""));
    }

    /**
     * 获取请求参数
     */
    @Override
    public List<NameValuePair> getParams() {
        return params;
    }
    public List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("logtype", "U"));
        params.add(new BasicNameValuePair("uid", userId));
        // The salt text is appended before hashing, and only the hash goes into the parameters.
        params.add(new BasicNameValuePair("pwd", PasswordHasher.hash(password+"YOUR_PASSWORD_SALT")));
        params.add(new BasicNameValuePair("app", "QUCM"));
        params.add(new BasicNameValuePair("logsys", "BS"));
        params.add(new BasicNameValuePair("logapp", "PD"));
        params.add(new BasicNameValuePair("imei", Preferences.getInstance().getString("SP_IMEI_NO","")));
        if (withCusId) {
            // Falls back to C000000000 when no customer number is stored.
            params.add(new BasicNameValuePair("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C000000000")));
        }
        return params;
    }

    @Override
    public NetResult parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return new NetResultImpl(-1, "亲，服务器错误～");
        } else {
            Logger.debug("response : " + jsonObject.toString());
            if (jsonObject.has("rt") && 1 != jsonObject.optInt("rt", -1)) {//返回值不为1
                // Checked before the generic failure path, so rt -3 comes back as a non-success
                // result that carries code -3 and the whole reply object instead of an error
                // message.
                if (jsonObject.has("rt") && -3 == jsonObject.optInt("rt", -1)) {//登录返回值为-3
                    return new NetResultImpl(false, -3, jsonObject);
                }
                String msg = "亲，服务器错误～";
                if (jsonObject.has("err")) {
                    msg = jsonObject.optString("err", "亲，服务器错误～");
                }
                // Every other rt except 1 fails with the err text or the fixed message; an rt that
                // is not numeric is read as -1, so it also lands here.
                return new NetResultImpl(-1, msg);
            } else {
                // A reply with rt 1 or with no rt is a success that holds the full object.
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

}
