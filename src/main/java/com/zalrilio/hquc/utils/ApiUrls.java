/*
 * Chooses between production and development endpoints for login and queue requests, taking the
 * development address whenever DebugFlags.DEBUG is true.
 */
package com.zalrilio.hquc.utils;

import com.zalrilio.hquc.DebugFlags;

public class ApiUrls {
    /**
     * Copied from DebugFlags.DEBUG when the class loads; the URL getters read DebugFlags.DEBUG
     * directly instead.
     */
    public static final boolean debug = DebugFlags.DEBUG;

    public static String getLoginUrl(){
        String url = "https://service.example/bcs/login/bcslogin.php";
        if (DebugFlags.DEBUG){
            url = "https://service-dev.example/bcs/login/bcslogin.php";
        }
        return url;
    }

    public static String getQueueUrl(){
        String url ="https://service.example/queapi/queueapi.php";
        if (DebugFlags.DEBUG){
            url = "http://service-dev.example/queapi/queueapi.php";
        }
        return url;
    }

}
