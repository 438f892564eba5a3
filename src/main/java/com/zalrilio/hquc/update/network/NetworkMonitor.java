/*
 * Reports whether the device had an active connection, and whether it was Wi-Fi, through
 * ConnectivityManager. The network state is read once, in the constructor, so isConnected and
 * getNetworkType describe that moment; only a new instance sees later changes.
 */
package com.zalrilio.hquc.update.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    
    private Context context;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    
    public NetworkMonitor(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Snapshot taken only here; it is null when no network is active, which isConnected treats
        // as disconnected.
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }
    
    /**
     * 是否在连接状态
     */
    public boolean isConnected() {
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取网络类型
     @return 0=无网络 1=WIFI 2=其他网络
     */
    public int getNetworkType() {
        if (!isConnected()) {
            return 0;// 无网络
        }
        // Reached only when connected, so networkInfo is non-null here; any type other than Wi-Fi,
        // such as mobile data, yields 2.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {// WIFI
            return 1;
        }
        // 其他网络
        return 2;
        
    }

}
