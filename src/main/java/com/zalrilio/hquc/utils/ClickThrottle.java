/*
 * Treats any click within 800 ms of the last accepted click as rapid; rejected clicks never move
 * that shared timestamp.
 */
package com.zalrilio.hquc.utils;

public class ClickThrottle {
    private static long lastClickTime;

    public static boolean isRapidClick(){
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        if (0 < elapsed && elapsed < 800){
            return true;
        }
        lastClickTime =now;
        return false;

    }
}
