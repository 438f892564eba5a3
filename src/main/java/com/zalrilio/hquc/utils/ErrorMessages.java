/*
 * Maps a failure to a Chinese message for the user, looked up in a static table filled once when
 * the class loads.
 */
package com.zalrilio.hquc.utils;

import android.text.TextUtils;

import java.util.HashMap;

public final class ErrorMessages {
    private static HashMap<String, String> messages = new HashMap<>();


    static {
        initMessages();
    }

    private static void initMessages() {
        messages.put("2", "服务器请求超时，请稍后再试(App_1001)");
        messages.put("4", "没有网络连接，检查网络后再试吧（App_001）");
        // Left open: getErrorMessage appends the status code and a closing bracket, so 429 gives a
        // message ending in TU_429）.
        messages.put("4XX", "当前访问人数过多，请您稍后再试（TU_");
        messages.put("404", "抱歉，系统出了一点小问题，请您稍后再试（TU_404）");
        messages.put("5XX", "抱歉，系统出了一点小问题，请您稍后再试（TU_500）");
        messages.put("1", "抱歉，系统出了一点小问题，请您稍后再试（TU_600）");
        messages.put("-1", "系统出了一点问题，请稍后再试（LocalTU_100）");
    }

    /**errorType 1-general error, 2-timeout, 4-no network; otherwise the HTTP status code decides**/
    public static String getErrorMessage(int statusCode, int errorType) {
        String message = "";
        // errorType wins over statusCode: types 1, 4 and 2 return their fixed messages whatever
        // the status, and only other types fall through to the status ranges, where 404 is tested
        // before the general 400–499 band.
        if (errorType == 1) {//other errors
            message = messages.get("1");
        }  else if (errorType == 4) {
            message = messages.get("4");
        } else if (errorType == 2){
            message= messages.get("2");
        }else if (statusCode == 404)
            message = messages.get("404");
        else if (statusCode >= 400 && statusCode < 500)
            message = messages.get("4XX") + statusCode + "）";
        else if (statusCode >= 500 && statusCode < 600)
            message = messages.get("5XX");
        else
            message = messages.get("-1");

        // Guards against a missing table entry; with the table as filled, every branch already
        // finds a non-empty message.
        if (TextUtils.isEmpty(message))
            message = "系统出了一点问题，请稍后再试（LocalTU_100）";
        return message;
    }
}
