/*
 * Fetches the app's version information with a GET whose query parameters come from stored
 * preferences and from the version set on the task. The caller sets the version. The network layer
 * then calls getUrl, getParams and getMethod to send the request. It passes the reply text to
 * parseResponse, which hands it to toResult, and it passes a transport failure to parseError.
 */
package com.zalrilio.hquc.queue;

import android.text.TextUtils;

import com.android.volley.Request;
import com.lib.volley.net.model.BasicNameValuePair;
import com.lib.volley.net.model.NameValuePair;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.model.NetResultImpl;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.StringTask;
import com.zalrilio.hquc.utils.DataUtils;
import com.zalrilio.hquc.utils.DeviceUtils;
import com.zalrilio.hquc.utils.ErrorMessages;
import com.zalrilio.hquc.utils.Logger;
import com.zalrilio.hquc.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取版本号
 */

public class AppVersionTask extends StringTask {

    /**
     * Sent as the ver parameter; it stays 0 if setVersion is not called before getParams runs.
     */
    int version;

    @Override
    public NetResult parseResponse(String response) {
        return toResult(response);
    }

    @Override
    public String getUrl() {
        return DataUtils.withNetworkScheme("http://appserver.example/getappver.php");
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public List<NameValuePair> getParams() {
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("app", "qucm"));
        httpParams.add(new BasicNameValuePair("askcusver", "Y"));
        // Falls back to the C000000000 customer number when no customer number is stored.
        httpParams.add(new BasicNameValuePair("cusid", Preferences.getInstance().getString("SP_USER_CUSNO", "C000000000")));

        String deviceType = Preferences.getInstance().getString("sp_save_equipment_type", DeviceUtils.DeviceType.OTHER.getType());
        // A stored device type of 无 is sent as an empty banksdk value; any other device type is
        // sent unchanged.
        httpParams.add(new BasicNameValuePair("banksdk", deviceType.equals("无") ? "" : deviceType));
        // String concatenation turns the int into text, so version 12 gives ver=12.
        httpParams.add(new BasicNameValuePair("ver", "" + version));

        return httpParams;
    }

    public NetResult toResult(String returnStr) {
        Logger.debug("response : " + returnStr);
        // an empty reply or an HTML page counts as a failure
        if (TextUtils.isEmpty(returnStr) || returnStr.contains("!DOCTYPE") || returnStr.contains("<html")) {
            return new NetResultImpl(false, returnStr);
        } else {
            // Any other non-empty text, such as a plain or JSON body, becomes a success that
            // carries the raw string.
            return new NetResultImpl(true, returnStr);
        }
    }

    @Override
    public NetResult parseError(TaiUNetError netError) {
        // The message is chosen from the HTTP status code and error type, and the result is always
        // marked as failed.
        String errorStr = ErrorMessages.getErrorMessage(netError.statusCode, netError.errorType);
        return new NetResultImpl(false, errorStr);
    }

    @Override
    public int getMethod() {
        // GET, while the queue tasks use POST.
        return Request.Method.GET;
    }

}
