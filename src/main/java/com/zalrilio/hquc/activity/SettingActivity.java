/*
 * Builds the settings menu screen: onCreate sets the layout, then registers this activity as the
 * click listener for the back arrow and for the three menu rows. onClick switches on the clicked
 * view's id. The back arrow closes the screen, and each row starts its own screen: about, personal
 * setting or system data search. The row fields are only used to attach the listeners.
 */
package com.zalrilio.hquc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hquc.R;
import com.zalrilio.hquc.TaiUActivity;

public class SettingActivity extends TaiUActivity implements View.OnClickListener{

    private LinearLayout sysDataSearchLayout,personalSettingLayout,aboutLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        // The title bar and menu lookups must come after setContentView, because findViewById
        // searches the content view set just above.
        initTitleBar();
        initMenu();
    }

    private void initTitleBar(){
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        // The title view is given its text and made visible here, so the shared title bar layout
        // can keep it hidden elsewhere.
        titleView.setText("设置");
        titleView.setVisibility(View.VISIBLE);
    }

    private void initMenu(){
        aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
        aboutLayout.setOnClickListener(this);
        sysDataSearchLayout = (LinearLayout) findViewById(R.id.ll_sys_data_search);
        sysDataSearchLayout.setOnClickListener(this);
        personalSettingLayout = (LinearLayout) findViewById(R.id.ll_personal_setting);
        personalSettingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four ids wired in initTitleBar and initMenu reach a case; any other view falls
        // to default and does nothing.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_about:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.ll_personal_setting:
                startActivity(new Intent(this,PersonalSetting.class));
                break;
            case R.id.ll_sys_data_search:
                startActivity(new Intent(this,SysDataSearchActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
