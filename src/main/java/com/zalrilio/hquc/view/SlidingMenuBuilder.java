/*
 * Builds the home screen's side menu from layout_sliding_menu and attaches it to the given
 * activity. The settings entry closes the menu before opening SettingActivity. The logout entry
 * only posts a ParamBase event on the default EventBus and leaves the screen change to whoever
 * handles that event. Each call to build creates and attaches a new SlidingMenu, so call it once
 * per activity.
 */
package com.zalrilio.hquc.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.lib.slidingmenu.SlidingMenu;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.activity.SettingActivity;
import com.zalrilio.hquc.base.ParamBase;

import de.greenrobot.event.EventBus;

/**
 * 主页侧边栏：设置、退出登录。
 */
public class SlidingMenuBuilder {
    private Activity activity;

    public SlidingMenuBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingMenu build() {
        final SlidingMenu slidingMenu = new SlidingMenu(activity);
        View menuView = LayoutInflater.from(activity).inflate(R.layout.layout_sliding_menu, null);
        menuView.findViewById(R.id.tv_menu_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.showContent();
                activity.startActivity(new Intent(activity, SettingActivity.class));
            }
        });
        menuView.findViewById(R.id.tv_menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity 收到 150 后回到登录页
                EventBus.getDefault().post(new ParamBase(150));
            }
        });
        slidingMenu.setMenu(menuView);
        slidingMenu.attachToActivity(activity);
        return slidingMenu;
    }
}
