/*
 * Tracks the device's network connection for the application. onAttach reads the current state
 * once and registers this receiver with the application for connectivity broadcasts. Each
 * broadcast re-runs updateNetworkState, which rewrites networkState, networkType and the Wi-Fi
 * address, MAC and SSID fields, and shows a toast when no network is available. onDetach
 * unregisters the receiver and depends on a matching earlier onAttach.
 */
package com.zalrilio.hquc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalrilio.hquc.TaiUApplication;
import com.zalrilio.hquc.utils.Logger;
import com.zalrilio.hquc.utils.Toaster;

/**
 * Connectivity service helper
 */
public class NetConnectService extends BroadcastReceiver implements ServiceLifecycle {

    private TaiUApplication application;
    private String networkType = "";
    private String ipAddress = "";
    private String macAddress = "";
    private String ssid = "";

    // 1 = disconnected, 2 = mobile, 3 = wifi
    private int networkState;

    /**
     * Determines whether connectivity service is connected.
     */
    public boolean isConnected() {
        // Mobile (2) and Wi-Fi (3) both count as connected. networkState is 0 until the first
        // update, which also reads as connected.
        return networkState != 1;
    }

    @Override
    public void onAttach(AppContextProvider context) {
        // Runs before application is assigned below, so on a first attach this initial check shows
        // no toast because application is still null.
        updateNetworkState(context.getApplication());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        application = (TaiUApplication) context.getApplication();
        application.registerReceiver(this, filter);
    }

    @Override
    public void onDetach(AppContextProvider context) {
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // relies on an earlier onAttach.
        context.getApplication().unregisterReceiver(this);
    }

    // ConnectivityManager.CONNECTIVITY_ACTION
    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetworkState(context);

    }


    private void updateNetworkState(Context context) {
        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Cleared on every update so that a type from an earlier connection cannot survive a
        // change, for example "4g" left over after the network drops.
        networkType = "";
        if (info == null || !info.isAvailable()) {
            networkState = 1;
        } else {
            Logger.debug(this, "NetworkInfo:" + info.toString());
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkState = 3;
                networkType = "wifi";
            } else {
                networkState = 2;
                readMobileNetworkType(context);
            }

        }

        // Wi-Fi details are read whatever the active network type is, so these fields are not tied
        // to networkState.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ipAddress = formatIpAddress(wifiInfo.getIpAddress());
            macAddress = wifiInfo.getMacAddress();
            ssid = wifiInfo.getSSID();
            // Strips the double quotes Android wraps around SSIDs; for example "\"Office\""
            // becomes "Office".
            if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } else {
            ipAddress = "";
            macAddress = "";
            ssid = "";
        }

        // application stays null until onAttach sets it, which limits the toast to updates after
        // attaching.
        if(application != null && networkState == 1) {
            Toaster.show(application, "\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5");
        }
    }

    private void readMobileNetworkType(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, networkType stays "" from the reset in updateNetworkState.
        if (telephonyManager != null)
            networkType = getNetworkGeneration(telephonyManager.getNetworkType());
    }

    private String formatIpAddress(int ip) {
        // The address int is little-endian: lowest byte is the first octet
        StringBuilder ipText = new StringBuilder();
        ipText.append((ip & 0xFF)).append(".")
                .append((ip >> 8 & 0xFF)).append(".")
                .append((ip >> 16 & 0xFF)).append(".")
                .append((ip >> 24 & 0xFF));
        return ipText.toString();
    }

    /**
     * Maps a TelephonyManager network type code to "2g", "3g" or "4g". Any code not listed here,
     * including the unknown type, yields "".
     */
    public static String getNetworkGeneration(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            default:
                return "";
        }
    }
}
