package com.zalrilio.hquc.utils;

public class ClickThrottle {
    private static long lastClickTime;

    public static boolean isRapidClick(){
        long now = System.currentTimeMillis();
        long m = now - lastClickTime;
        if (0 < m && m < 800){
            return true;
        }
        lastClickTime =now;
        return false;

    }
}
