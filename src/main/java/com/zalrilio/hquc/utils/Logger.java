package com.zalrilio.hquc.utils;

import android.util.Log;

public class Logger {
    public static boolean enabled = true;

    public static void debug(String msg) {
        if (!enabled || msg ==  null) {
            return;
        }
        Log.d("AppLog", msg);
    }

    public static void debug(Object tag, String msg) {
        if (!enabled || msg == null) {
            return;
        }
        Log.d(tagOf(tag), msg);
    }

    public static void error(Object tag, String msg) {
        if (!enabled || msg == null) {
            return;
        }
        Log.e(tagOf(tag), msg);
    }

    public static void error(Object tag, Throwable throwable) {
        if (!enabled || throwable == null) {
            return;
        }
        Log.e(tagOf(tag), throwable.getMessage(), throwable);
    }

    private static String tagOf(Object obj){
        if (obj == null){
            return "AppLog";
        }
        String tag = obj.getClass().getSimpleName();
        boolean isStr = "String".equals(tag);
        if(isStr){
            tag = obj.toString();
        }
        return tag;
    }
}
