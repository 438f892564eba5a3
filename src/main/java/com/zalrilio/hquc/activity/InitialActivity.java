/*
 * Runs the startup screen: it checks runtime permissions, then, when a network is present, asks
 * the server for version information as XML and either shows a non-cancelable update dialog or
 * moves on to fetch system parameters. The parameters are stored in Preferences before
 * LoginActivity opens, and with no network at start the screen goes straight to login. Replies
 * arrive through onStringTaskResult and onJsonTaskResult, keyed by the request ids 256 and 265.
 * Several steps post to the handler rather than calling checkNetworkAndSync directly. Event-bus
 * ids and dialog buttons either re-enter that sync step or leave the screen.
 */
package com.zalrilio.hquc.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.JsonTask;
import com.lib.volley.net.task.StringTask;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.TaiUActivity;
import com.zalrilio.hquc.base.ParamBase;
import com.zalrilio.hquc.activity.model.SystemParamInfo;
import com.zalrilio.hquc.activity.model.VersionInfoModel;
import com.zalrilio.hquc.queue.AppVersionTask;
import com.zalrilio.hquc.queue.SystemParamTask;
import com.zalrilio.hquc.custom.CommonDialog;
import com.zalrilio.hquc.custom.NetErrorDialog;
import com.zalrilio.hquc.update.UpdateDialog;
import com.zalrilio.hquc.update.model.UpdateInfo;
import com.zalrilio.hquc.utils.AppUtils;
import com.zalrilio.hquc.utils.DataUtils;
import com.zalrilio.hquc.utils.DeviceUtils;
import com.zalrilio.hquc.utils.Logger;
import com.zalrilio.hquc.utils.Preferences;
import com.zalrilio.hquc.utils.Toaster;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialActivity extends TaiUActivity {

    /**
     * Hidden in onCreate and made visible only by checkNetworkAndSync, which also clears tipsText;
     * the handler's INIT_MSG_SHOW_TIP_DIALOG case fills tipsText later.
     */
    private LinearLayout tipsLayout;
    private TextView tipsText;
    
    /**
     * Shown while a version or parameter request is running; hidden when the no-network dialog
     * appears and again in onDestroy.
     */
    private FrameLayout loadingLayout;
	private TextView loadingMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        tipsLayout.setVisibility(View.GONE);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        loadingLayout = (FrameLayout)findViewById(R.id.fl_init_loading);
        loadingMsg = (TextView) findViewById(R.id.loading_msg);
		loadingMsg.setVisibility(View.VISIBLE);
		loadingMsg.setText("正在检查版本，请稍候……");


        // On API 23+ startInit runs from checkPermissions when every permission is already
        // granted, else from onRequestPermissionsResult once the required ones come back granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //校验权限
            checkPermissions();
        } else {
            startInit();
        }

    }

    @Override
    public void onEventMainThread(ParamBase paramBase) {
        // Id 256 opens login, 259 routes its payload into the tips text through the handler, 151
        // re-runs the network check and parameter sync, and 152 closes this screen; other ids are
        // ignored.
        switch (paramBase.id) {
            case 256:
                goToLogin();
                break;
            case 259:
                // The handler casts msg.obj to String, so the data of event 259 must be a String
                // or null, or the cast throws there.
                handler.obtainMessage(INIT_MSG_SHOW_TIP_DIALOG, paramBase.data).sendToTarget();
                break;
            case 151:
                checkNetworkAndSync();
                break;
            case 152:
                finish();
                break;
        }
    }

    /**
     * The IMEI is stored only while the saved value is empty, so the first stored value is kept on
     * later starts. The activity finishes so that Back from login does not return to this screen.
     */
    private void goToLogin() {
        if (TextUtils.isEmpty(Preferences.getInstance().getString("SP_IMEI_NO", ""))) {
            Preferences.getInstance().putString("SP_IMEI_NO", DeviceUtils.getImei(this));
        }
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * The inherited right-click callback retries the same network check and parameter sync used
     * after the version check.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        checkNetworkAndSync();
    }

    /**
     * 256 is the request id set in requestVersionCheck. A failed
     * version check does not block startup; it moves on to the param sync.
     */
    @Override
    public void onStringTaskResult(StringTask task, NetResult result) {
        switch (task.getRequestId()) {
            case 256:
                if (result.isSuccess()) {
                    parseVersionXml((String) result.getData());
                } else {
                    handler.obtainMessage(INIT_MSG_CHECK_NETWORK).sendToTarget();
                }
                break;
        }
    }

    @Override
    public void onJsonTaskResult(JsonTask task, NetResult result) {
        // Parameters are saved only when the reply parses and carries parminfo; in every other
        // case the earlier SP_SYSTEM_PARAMS value stays untouched. Login opens either way, so a
        // failed fetch never blocks startup.
        switch (task.getRequestId()) {
            case 265:
                if (result.isSuccess() && result.getData() != null) {
                    Gson gson = new Gson();
                    SystemParamInfo systemParamInfo = gson.fromJson(result.getData().toString(), SystemParamInfo.class);
                    if (systemParamInfo != null && systemParamInfo.parminfo != null) {
                        Preferences.getInstance().putObject("SP_SYSTEM_PARAMS", systemParamInfo);
                    }
                }
                goToLogin();
                break;
        }
    }

    /**
     * The pull parser walks the reply tag by tag and creates the model at the opening xml tag.
     * Each recognised child tag then fills one field through nextText. The finally block decides
     * the next step even after a parse or IO error, so a partly filled model is still compared
     * against the installed version.
     */
    private void parseVersionXml(String xml) {
        VersionInfoModel versionInfoModel = null;
        try {
            org.xmlpull.v1.XmlPullParser parser = Xml.newPullParser();
            parser.setInput(toInputStream(xml), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case org.xmlpull.v1.XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("xml".equals(name)) {
                            versionInfoModel = new VersionInfoModel();
                        } else if ("app".equals(name)) {
                            versionInfoModel.appName = parser.nextText();
                        } else if ("vername".equals(name)) {
                            versionInfoModel.versionName = parser.nextText();
                        } else if ("ver".equals(parser.getName())) {
                            versionInfoModel.versioncode = parser.nextText();
                        } else if ("updatetime".equals(parser.getName())) {
                            versionInfoModel.updatetime = parser.nextText();
                        } else if ("filename".equals(parser.getName())) {
                            versionInfoModel.apkname = parser.nextText();
                        } else if ("downurl".equals(parser.getName())) {
                            versionInfoModel.downloadurl = parser.nextText();
                        } else if ("content".equals(parser.getName())) {
                            versionInfoModel.udpateInfo = parser.nextText();
                        }
                        break;
                    case org.xmlpull.v1.XmlPullParser.END_TAG:
                        name = parser.getName();
                        if ("xml".equals(name)) {
                            Logger.debug("检查版本信息" + versionInfoModel);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            e.printStackTrace();
            Logger.debug("XmlPullParserException");
            // On a parse failure the raw reply text is shown as a toast when it is not empty.
            if (!TextUtils.isEmpty(xml)) {
                showToast(xml);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("IOException");
            if (!TextUtils.isEmpty(xml)) {
                showToast(xml);
            }
        } finally {
            // Example: if the server's ver is 105 and the installed version code is 104, then 105
            // > 104 and the update dialog opens. With equal or lower values, or with no ver tag,
            // the sync message is posted instead.
            if (versionInfoModel != null) {
                int localVersion = AppUtils.getVersionCode(this);
                if (versionInfoModel.versioncode != null && DataUtils.parseIntSafe(versionInfoModel.versioncode) > localVersion) {
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.setVersion(versionInfoModel.appName);
                    updateInfo.setDownloadUrl(versionInfoModel.downloadurl);
                    updateInfo.setUrl(versionInfoModel.versioncode);
                    updateInfo.setFileName(versionInfoModel.versionName);
                    updateInfo.setDescription(versionInfoModel.udpateInfo);
                    // When the reply has no app tag, or it is empty, the app's own name from
                    // resources is used for the version field.
                    if (TextUtils.isEmpty(updateInfo.getVersion())) {
                        updateInfo.setVersion(this.getString(R.string.app_name));
                    }
                    // The dialog cannot be cancelled, and this branch posts no sync message, so
                    // startup does not move on to the parameter request from here.
                    new UpdateDialog.Builder(this).setCancelable(false).build().show(updateInfo);
                } else {
                    handler.obtainMessage(INIT_MSG_CHECK_NETWORK).sendToTarget();
                }
            } else {
                handler.obtainMessage(INIT_MSG_CHECK_NETWORK).sendToTarget();
            }
        }
    }

    /**
     * Returns null for a null or empty string and otherwise a stream over the string's bytes in
     * the platform default charset.
     */
    public static InputStream toInputStream(String src) {
        InputStream in = null;
        if (!TextUtils.isEmpty(src)) {
            byte[] input = src.getBytes();
            in = new ByteArrayInputStream(input);
            return in;
        }
        return null;
    }

    /**
     * Message codes read by the handler's switch; messages with any other what value are ignored.
     */
    private static final int INIT_MSG_SHOW_TIP_DIALOG = 0x01;
    private static final int INIT_MSG_CHECK_NETWORK = 0x02;
    private static final int INIT_MSG_SHOW_DIALOG = 0x03;

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * activity. Messages are handled there in the order they are posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_MSG_SHOW_TIP_DIALOG:
                    if (tipsText != null) {
                        tipsText.setText((String) msg.obj);
                    }
                    break;
                case INIT_MSG_CHECK_NETWORK:
                    checkNetworkAndSync();
                    break;
                // Builds a dialog whose right button re-runs the sync and whose left button does
                // nothing.
                case INIT_MSG_SHOW_DIALOG:
                    CommonDialog dialog = new CommonDialog(InitialActivity.this);
                    dialog.setListener(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void onRightClick() {
                            checkNetworkAndSync();
                        }

                        @Override
                        public void onLeftClick() {
                        }
                    });
                    dialog.showWithButtonVisibility("检查到新版本升级，请到应用商店搜\"星辰\"更新", false, true);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is hidden after super.onDestroy, using the reference taken in onCreate.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Checks 18 permissions one by one and collects every one not yet granted into a single system
     * request with code 0, which onRequestPermissionsResult matches. When nothing is missing,
     * startInit runs at once.
     */
    @TargetApi(23)
    private void checkPermissions() {
        List<String> permissions = new ArrayList();
        List<String> message = new ArrayList();
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("WRITE_EXTERNAL_STORAGE");
        }

        permission = "android.permission.READ_EXTERNAL_STORAGE";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("READ_EXTERNAL_STORAGE");
        }

        permission = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("MOUNT_UNMOUNT_FILESYSTEMS");
        }

        permission = "android.permission.RECEIVE_BOOT_COMPLETED";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("RECEIVE_BOOT_COMPLETED");
        }

        permission = "android.permission.READ_LOGS";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("READ_LOGS");
        }

        permission = "android.permission.INTERNET";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("INTERNET");
        }

        permission = "android.permission.READ_PHONE_STATE";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("READ_PHONE_STATE");
        }

        permission = "com.android.launcher.permission.INSTALL_SHORTCUT";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("INSTALL_SHORTCUT");
        }

        permission = "android.permission.ACCESS_WIFI_STATE";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("ACCESS_WIFI_STATE");
        }

        permission = "android.permission.ACCESS_NETWORK_STATE";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("ACCESS_NETWORK_STATE");
        }

        permission = "android.permission.CHANGE_WIFI_STATE";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("CHANGE_WIFI_STATE");
        }

        permission = "android.permission.CHANGE_NETWORK_STATE";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("CHANGE_NETWORK_STATE");
        }

        permission = "android.permission.CHANGE_WIFI_MULTICAST_STATE";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("CHANGE_WIFI_MULTICAST_STATE");
        }

        permission = "android.permission.ACCESS_COARSE_LOCATION";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("ACCESS_COARSE_LOCATION");
        }

        permission = "android.permission.CHANGE_CONFIGURATION";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("CHANGE_CONFIGURATION");
        }

        permission = "android.permission.CAMERA";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("CAMERA");
        }

        permission = "android.permission.VIBRATE";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("VIBRATE");
        }

        permission = "android.permission.MODIFY_AUDIO_SETTINGS";
        if (!this.addPermissionIfMissing(permissions, permission)) {
            message.add("MODIFY_AUDIO_SETTINGS");
        }
        // When the request goes out, this method returns, and startup resumes only from the
        // permission result callback.
        if (permissions.size() > 0) {
            if (message.size() > 0) {
                permission = "You need to grant access to " + message.get(0);

                for (int i = 1; i < message.size(); ++i) {
                    permission = permission + ", " + message.get(i);
                }
            }
            this.requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
            return;
        }
        startInit();
    }

    /**
     * Adds the permission to the list whenever it is not granted. Returns false only when it is
     * not granted and the system reports that no rationale should be shown, as on a first request
     * or after a permanent denial. Otherwise it returns true.
     */
    @TargetApi(23)
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every entry starts at PERMISSION_GRANTED, so a permission that was not part of this
     * request counts as granted. The results then overwrite those defaults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Integer> perms = new HashMap<>();
        perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.MOUNT_UNMOUNT_FILESYSTEMS", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.RECEIVE_BOOT_COMPLETED", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.READ_LOGS", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.INTERNET", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.READ_PHONE_STATE", PackageManager.PERMISSION_GRANTED);
        perms.put("com.android.launcher.permission.INSTALL_SHORTCUT", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.ACCESS_WIFI_STATE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.ACCESS_NETWORK_STATE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.CHANGE_WIFI_STATE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.CHANGE_WIFI_MULTICAST_STATE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.CHANGE_NETWORK_STATE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.ACCESS_COARSE_LOCATION", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.CHANGE_CONFIGURATION", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.CAMERA", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.VIBRATE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.MODIFY_AUDIO_SETTINGS", PackageManager.PERMISSION_GRANTED);
        // Only request code 0 is handled here; other codes go to the superclass.
        switch (requestCode) {
            case 0:
                for (int i = 0; i < permissions.length; ++i) {
                    // grantResults is read index by index alongside permissions, so each returned
                    // permission overwrites its default entry.
                    perms.put(permissions[i], grantResults[i]);
                }
                // Only these four permissions gate startup; a denial of any other one still lets
                // startInit run. Example: if the camera is denied, the toast shows and startInit
                // is not called again from here.
                if (perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && perms.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && perms.get("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
                        && perms.get("android.permission.MODIFY_AUDIO_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("重新加载LauncherActivity");
                    startInit();
                } else {
                    Toaster.show(this, "请打开设置权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * When offline, both the version check and the parameter fetch are skipped and login opens
     * directly.
     */
    private void startInit() {
        if (isNetworkConnected()) {
            requestVersionCheck();
        } else {
            goToLogin();
        }
    }

    /**
     * Sends the installed version code with request id 256, which onStringTaskResult matches, and
     * a timeout value of 3000.
     */
    private void requestVersionCheck() {
        loadingLayout.setVisibility(View.VISIBLE);
	    loadingMsg.setText("正在检查版本，请稍候……");
        AppVersionTask task = new AppVersionTask();
        task.setVersion(AppUtils.getVersionCode(this));
        task.setRequestId(256);
        task.setTimeout(3000);
        task.setPriority(0);
        executeTask(task);
    }

    /**
     * Clears and shows the tips row, then fetches parameters when a network is present. Otherwise
     * it shows an error dialog whose left button closes the app and whose right button opens login
     * without parameters. Any exception here is only logged, and the loading view stays as it was.
     */
    private void checkNetworkAndSync() {
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            tipsText.setText("");
            tipsLayout.setVisibility(View.VISIBLE);
            if (isNetworkConnected()) {
                requestSystemParams();
            } else {
                NetErrorDialog netErrorDialog = new NetErrorDialog(this);
                netErrorDialog.setListener(new NetErrorDialog.NetErrorListener() {
                    @Override
                    public void onLeftClick() {
                        finish();
                    }

                    @Override
                    public void onRightClick() {
                        goToLogin();
                    }
                });
                netErrorDialog.showMessage(getString(R.string.network_neterror), false);
                // The loading view is hidden only on the no-network path; on the online path it
                // stays visible until the parameter reply arrives.
                loadingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error("InitialActivity", e);
        }
    }

    /**
     * Request id 265 is matched in onJsonTaskResult.
     */
    private void requestSystemParams(){
        loadingLayout.setVisibility(View.VISIBLE);
        loadingMsg.setText("正在更新数据，请稍候……");
        SystemParamTask systemParamTask = new SystemParamTask();
        systemParamTask.prepareRequest();
        systemParamTask.setRequestId(265);
        systemParamTask.setPriority(0);
        executeTask(systemParamTask);
    }
}
