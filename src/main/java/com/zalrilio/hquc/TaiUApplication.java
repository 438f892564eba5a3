/*
 * Process-wide application object. On startup it publishes itself as the singleton and stores the
 * detected device type in preferences. It then initialises the network manager and attaches a
 * connectivity service, which pages query through getNetConnectService.
 */
package com.zalrilio.hquc;

import android.app.Application;

import com.lib.volley.net.NetworkManager;
import com.zalrilio.hquc.base.ParamBase;
import com.zalrilio.hquc.service.AppContextProvider;
import com.zalrilio.hquc.service.NetConnectService;
import com.zalrilio.hquc.utils.DeviceUtils;
import com.zalrilio.hquc.utils.Preferences;

import de.greenrobot.event.EventBus;

public class TaiUApplication extends Application implements AppContextProvider {

    private static TaiUApplication instance;

    private NetConnectService netConnectService;

    public static TaiUApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this object to anything the following initialisers
        // trigger; before onCreate runs, getInstance returns null.
        instance = this;
        // Preferences has to be initialised before getInstance is used on the next line.
        Preferences.init(this);
        Preferences.getInstance().putString("sp_save_equipment_type", DeviceUtils.getDeviceType().getType());
        NetworkManager.getInstance().init(this);
        netConnectService = new NetConnectService();
        netConnectService.onAttach(this);
    }

    @Override
    public Application getApplication() {
        return this;
    }

    public NetConnectService getNetConnectService() {
        return netConnectService;
    }

    /**
     * 通知各页面关闭（152）
     */
    public void exitApp() {
        EventBus.getDefault().post(new ParamBase(152));
    }
}
