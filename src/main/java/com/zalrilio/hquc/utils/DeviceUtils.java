/*
 * Identifies the device. getImei returns a device id with fallbacks. getDeviceType classifies the
 * hardware maker into a DeviceType by substring match on Build.MANUFACTURER, and TaiUApplication
 * stores that type's string in preferences.
 */
package com.zalrilio.hquc.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils {

    /** 收银设备类型，type 作为 banksdk 上报 */
    public enum DeviceType {
        /**
         * OTHER is the fallback for any maker that matches nothing, and unlike the others its type
         * string is not ASCII.
         */
        LKL("LKL"), LCSW("LCSW"), JICAI("JICAI"), LIANDI_A8("LIANDI_A8"), XDL("XDL"), SUNMI("SUNMI"), OTHER("无");

        private final String type;

        DeviceType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** 设备号：有权限时取 IMEI，否则取 ANDROID_ID */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        String id = null;
        try {
            // The permission check comes first, so getDeviceId is only called when it is allowed.
            // Any exception from either step is logged and treated as no id.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            Logger.error("DeviceUtils", e);
        }
        // ANDROID_ID is used when the IMEI is null or empty, which includes the case where the
        // permission was missing.
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                Logger.error("DeviceUtils", e);
            }
        }
        // Never returns null; if both sources fail, the result is an empty string.
        return id != null ? id : "";
    }

    /** 按厂商判断设备类型 */
    public static DeviceType getDeviceType() {
        // Lower-casing makes the matching case-insensitive, so "SUNMI" matches "sunmi". The checks
        // run in order and the first substring hit wins; a null manufacturer matches nothing and
        // gives OTHER.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("lakala")) {
            return DeviceType.LKL;
        } else if (manufacturer.contains("lcsw")) {
            return DeviceType.LCSW;
        } else if (manufacturer.contains("jicai")) {
            return DeviceType.JICAI;
        } else if (manufacturer.contains("landi")) {
            return DeviceType.LIANDI_A8;
        } else if (manufacturer.contains("newland")) {
            return DeviceType.XDL;
        } else if (manufacturer.contains("sunmi")) {
            return DeviceType.SUNMI;
        }
        return DeviceType.OTHER;
    }
}
