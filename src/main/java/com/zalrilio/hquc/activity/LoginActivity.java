/*
 * Runs the login screen: it restores the last entered user name and sends a login request with id
 * 257. On success it stores the API key, a customer id and the token in Preferences, then opens
 * MainActivity. A reply with code -3 and a shop list opens a chooser, and the choice stores its
 * customer id and repeats the login with the shop flag set.
 */
package com.zalrilio.hquc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.JsonTask;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.TaiUActivity;
import com.zalrilio.hquc.base.ParamBase;
import com.zalrilio.hquc.activity.model.LoginInfo;
import com.zalrilio.hquc.activity.model.RPShopModel;
import com.zalrilio.hquc.custom.LoginChooseDialog;
import com.zalrilio.hquc.queue.LoginTask;
import com.zalrilio.hquc.utils.ClickThrottle;
import com.zalrilio.hquc.utils.Preferences;
import com.zalrilio.hquc.utils.Toaster;
import com.zalrilio.hquc.view.DelImgView;

import java.util.List;

public class LoginActivity extends TaiUActivity implements View.OnClickListener {

    private TextView loginButton;
    private TextView settingButton;
    private EditText nameInput;
    private EditText pswdInput;
    private DelImgView clearNameButton;
    private DelImgView clearPswdButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        initViews();
        restoreLoginName();
    }


    /**
     * Event id 257 on the event bus skips the request and opens the main screen directly.
     */
    @Override
    public void onEventMainThread(ParamBase paramBase) {
        switch (paramBase.id) {
            case 257:
                goToMain();
                break;
        }
    }

    /**
     * Ties each clear button to its field and clears that field on click. The password field takes
     * a DialerKeyListener, which limits key input to phone dialer characters.
     */
    private void initViews() {
        loginButton = (TextView) findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);
        settingButton = (TextView) findViewById(R.id.tv_setting);
        settingButton.setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.login_name);
        pswdInput = (EditText) findViewById(R.id.login_pswd);
        clearNameButton = (DelImgView) findViewById(R.id.img_deletename);
        clearPswdButton = (DelImgView) findViewById(R.id.img_deletepwd);
        clearNameButton.setOperEditText(nameInput);
        clearPswdButton.setOperEditText(pswdInput);
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.setText("");
                nameInput.requestFocusFromTouch();
            }
        });
        clearPswdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pswdInput.setText("");
                pswdInput.requestFocusFromTouch();
            }
        });
        pswdInput.setKeyListener(DialerKeyListener.getInstance());
    }

    /**
     * The name comes from the value that goToMain saves. The cursor is moved to the end only when
     * a name was restored.
     */
    private void restoreLoginName() {
        nameInput.setText(Preferences.getInstance().getString("sp_login_name", ""));
        if (!TextUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setSelection(nameInput.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                login(false);
                break;
            case R.id.tv_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * An empty name stops with a toast before any request is sent, and an empty password is not
     * checked here. Taps that ClickThrottle reports as rapid are dropped.
     */
    private void login(boolean isShop) {
        String uName = nameInput.getText().toString();
        if (TextUtils.isEmpty(uName)) {
            Toaster.show(this, "用户名不能为空");
            return;
        }
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        requestLogin(uName, isShop);
    }


    @Override
    public void onJsonTaskResult(JsonTask task, NetResult result) {
        switch (task.getRequestId()) {
            case 257:
                if (result.isSuccess()) {
                    Gson gson = new Gson();
                    LoginInfo loginInfo = gson.fromJson(result.getData().toString(), LoginInfo.class);
                    if (loginInfo != null && loginInfo.bsloginfo != null) {
                        if (loginInfo.bsloginfo.pdshop == null || loginInfo.bsloginfo.pdshop.isEmpty()) {
                            Toaster.show(this, "客户ID为空，登录失败");
                            return;
                        }
                        Preferences.getInstance().putString("SP_USER_API_KEY", loginInfo.bsloginfo.apikey);
                        Preferences.getInstance().putString("SP_USER_CUSNO", loginInfo.bsloginfo.pdshop.get(0).c_cusid);
                        Preferences.getInstance().putString("SP_USER_TOKEN", loginInfo.bsloginfo.token);
                        Toaster.show(this, loginInfo.bsloginfo.c_name + "，登录成功");
                        goToMain();
                    } else {
                        Toaster.show(this, "用户异常，登录失败");
                    }
                } else {
                if (result.getCode() == -3) {
                    // the account has several shops; let the user pick one
                    LoginInfo loginInfo = new Gson().fromJson(result.getData().toString(), LoginInfo.class);
                    if (loginInfo != null && loginInfo.selecusid != null && !loginInfo.selecusid.isEmpty()) {
                        showShopDialog(loginInfo.selecusid);
                    } else {
                        Toaster.show(this, "用户异常，登录失败");
                    }
                } else {
                    // Any other failure code shows the server's message text.
                    showToast(result.getMessage());
                }
                }
                break;
        }
    }


    /**
     * The name is saved before leaving so that restoreLoginName can fill it in on the next visit.
     * This activity is finished so that Back does not return to it.
     */
    public void goToMain() {
        Preferences.getInstance().putString("sp_login_name", nameInput.getText().toString());
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The password is read at send time, so edits made after the tap but before sending are
     * included.
     */
    private void requestLogin(String account, boolean isShop) {
        LoginTask loginTask = new LoginTask();
        loginTask.setRequestId(257);
        loginTask.prepare(account, pswdInput.getText().toString(), isShop);
        loginTask.setPriority(1);
        loginTask.setTag("正在发送数据，请稍候……");
        executeTask(loginTask);
    }

    /**
     * The chosen shop's customer id is stored before login(true) runs. The retry passes through
     * the same empty-name and rapid-click checks as a normal tap.
     */
    private void showShopDialog(List<RPShopModel> data) {
        final LoginChooseDialog dialog = new LoginChooseDialog(this, data);
        dialog.setListener(new LoginChooseDialog.ShopSelectListener() {
            @Override
            public void onShopSelected(RPShopModel selectShop) {
                dialog.dismiss();
                Preferences.getInstance().putString("SP_USER_CUSNO", selectShop.c_cusid);
                login(true);
            }
        });
        dialog.show();
    }


}
