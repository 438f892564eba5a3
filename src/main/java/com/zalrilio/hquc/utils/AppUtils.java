/*
 * Reads this app's own version data and the screen width. All package lookups go through
 * getPackageInfo, which logs and returns null when the package cannot be found.
 */
package com.zalrilio.hquc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /** 本应用的 versionCode，取不到时为 0 */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /** 本应用的 versionName，withPrefix 为 true 时前面加 "V" */
    public static String getVersionName(Context context, boolean withPrefix) {
        PackageInfo info = getPackageInfo(context);
        String name = info != null && info.versionName != null ? info.versionName : "";
        return withPrefix ? "V" + name : name;
    }

    /**
     * Width in pixels for the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppUtils", e);
            return null;
        }
    }
}
