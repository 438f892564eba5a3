package com.zalrilio.hquc.service;

import android.app.Application;

/**
 * 提供 Application 引用来供 Service 初始化
 */
public interface AppContextProvider {

    /**
     * NetConnectService casts this to TaiUApplication, so it must be one.
     */
    Application getApplication();

}
