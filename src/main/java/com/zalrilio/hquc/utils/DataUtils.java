package com.zalrilio.hquc.utils;

import android.text.TextUtils;

import com.lib.volley.net.model.NameValuePair;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;

public class DataUtils {
    private static LinkedHashMap<String, String> lastParams;
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public synchronized static LinkedHashMap<String, String> parseParams(final String str) {
        if (str == null) {
            return null;
        } else {
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
            String[] items = null;
            String[] splitItem = null;
            items = str.split("\u0003\u0002");
            for (int index = 0; items != null
                    && index < items.length; index++) {
                splitItem = items[index].split("=", 2);
                if (splitItem != null && splitItem.length == 2) {
                    if (splitItem[0].contains("\u0002" + "RT")) {
                        paramsMap.put("RT", splitItem[1]);
                    } else {
                        paramsMap.put(splitItem[0].trim(), splitItem[1]);
                    }
                }
            }
            return paramsMap;
        }
    }
    
    public static String getError(String result) {
        LinkedHashMap<String, String> params = parseParams(result);
        if (lastParams == null) {
            lastParams = new LinkedHashMap<String, String>();
        }
        lastParams = params;
        return params != null ? params.get("ERR") : "";
    }

    public static int parseIntSafe(String intStr){
        int result = 0;
        try {
            result = Integer.parseInt(intStr);
        } catch (NumberFormatException e) {
            Logger.error("DataUtils", e.getMessage());
        }
        return result;
    }

    public static String withNetworkScheme(String url){
        if (TextUtils.isEmpty(url)){
            return url;
        }
        String netType = Preferences.getInstance().getString("SP_PERSONAL_SETTING_FOR_NET_TYPE","http");
        String[] parts = url.split(":");
        if (parts != null && parts.length == 2) {
            return netType + ":" + parts[1];
        }
        return url;
    }

    public static String generateNonce(){
        int rnd = NONCE_RANDOM.nextInt(90000) + 10000;
        return System.currentTimeMillis() / 1000 + "" + rnd;
    }

    public static String  buildSignedQuery(List<NameValuePair> params, String token){
        if (TextUtils.isEmpty(token)){
            token = "DEFAULT_TOKEN_PLACEHOLDER";
        }
        String nonce = generateNonce();
        String sign;
        StringBuilder builder = new StringBuilder();
        StringBuilder str = new StringBuilder();
        for (int index = 0; params != null && index < params.size(); index++) {
            str.append(params.get(index).getName() + "="
                    + params.get(index).getValue());
            if (index < (params.size() - 1)) {
                str.append("&");
            }
        }
        str.append("SIGN_SALT_PLACEHOLDER");
        str.append(token);
        str.append(nonce);
        sign = HashUtils.sha1(str.toString());

        builder.append("?");
        builder.append("tcktimeonce=" + nonce);
        builder.append("&");
        builder.append("tcksigntype=" + "sha1");
        builder.append("&");
        builder.append("tcksign=" + sign);

        return builder.toString();
    }

    public static String  buildSignedQuery(String params, String token){
        if (TextUtils.isEmpty(token)){
            token = "DEFAULT_TOKEN_PLACEHOLDER";
        }
        String nonce = generateNonce();
        String sign;
        StringBuilder str = new StringBuilder();
        str.append(params);
        str.append("SIGN_SALT_PLACEHOLDER");
        str.append(token);
        str.append(nonce);
        sign = HashUtils.sha1(str.toString());

        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append("tcktimeonce=" + nonce);
        builder.append("&");
        builder.append("tcksigntype=" + "sha1");
        builder.append("&");
        builder.append("tcksign=" + sign);

        return builder.toString();
    }

}
