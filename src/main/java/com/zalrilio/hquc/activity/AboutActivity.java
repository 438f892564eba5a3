/*
 * Shows the about screen: a version label, a company line carrying the current year, and entries
 * for update checks, log upload, a phone call, the website and an app download. Tapping update on
 * a device of type OTHER sends an AppVersionTask with request id 256. The reply returns through
 * onStringTaskResult, which parses the XML in checkVersion and opens an UpdateDialog. A long press
 * on the logo reveals the hidden tool row. The log upload runs on its own thread with a temporary
 * Looper so it can show toasts.
 */
package com.zalrilio.hquc.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.StringTask;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.TaiUActivity;
import com.zalrilio.hquc.TaiUWebviewActivty;
import com.zalrilio.hquc.activity.model.VersionInfoModel;
import com.zalrilio.hquc.log.FtpUploader;
import com.zalrilio.hquc.log.LogPaths;
import com.zalrilio.hquc.queue.AppVersionTask;
import com.zalrilio.hquc.update.UpdateDialog;
import com.zalrilio.hquc.update.model.UpdateInfo;
import com.zalrilio.hquc.utils.AppUtils;
import com.zalrilio.hquc.utils.ClickThrottle;
import com.zalrilio.hquc.utils.DataUtils;
import com.zalrilio.hquc.utils.DeviceUtils;
import com.zalrilio.hquc.utils.Logger;
import com.zalrilio.hquc.utils.Preferences;
import com.zalrilio.hquc.utils.Toaster;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 关于页面
 */
public class AboutActivity extends TaiUActivity implements View.OnClickListener {

    private TextView logoText;
    private TextView updateText;
    private TextView versionText;
    private TextView ftpUploadText;
    private TextView websiteText;
    private TextView telText;
    /**
     * Hidden in initViews and shown only by the logo long press; the long-press listener reads
     * this field, which is assigned later in initViews but before any press can happen.
     */
    private LinearLayout toolLayout;
    private TextView downloadText;
    /**
     * Its visibility depends on the saved equipment type, decided at the end of initViews.
     */
    private View downloadLayout;
    private TextView companyInfoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTopBar and initViews, since both look up views in it.
        setContentView(R.layout.activity_about_layout);
        initTopBar();
        initViews();
    }

    private void initTopBar() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(R.string.about);
    }

    private void initViews() {
        logoText = (TextView) findViewById(R.id.tv_logo);
        logoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toolLayout.setVisibility(View.VISIBLE);
                // Returning false leaves the long press unconsumed, so the view's normal handling
                // still runs after the tool row is shown.
                return false;
            }
        });

        updateText = (TextView) findViewById(R.id.tv_update);
        updateText.setOnClickListener(this);
        ftpUploadText = (TextView) findViewById(R.id.tv_ftp_upload);
        ftpUploadText.setOnClickListener(this);
        telText = (TextView) findViewById(R.id.tv_tel);
        telText.setOnClickListener(this);

        downloadText = (TextView) findViewById(R.id.tv_download);
        downloadText.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tv_version);
        // The fixed prefix is joined directly to the name from AppUtils.getVersionName, with no
        // separator.
        versionText.setText("版本号"+AppUtils.getVersionName(this, true));

        findViewById(R.id.ll_version).setOnClickListener(this);

        websiteText = (TextView) findViewById(R.id.tv_website);
        websiteText.setOnClickListener(this);

        toolLayout = (LinearLayout) findViewById(R.id.ll_tool);
        toolLayout.setOnClickListener(this);
        toolLayout.setVisibility(View.GONE);
        downloadLayout = findViewById(R.id.ll_download);

        companyInfoText = (TextView)findViewById(R.id.tv_company_info);
        // The year text from getCurrentYear fills the format argument of the company-info
        // resource.
        companyInfoText.setText(getString(R.string.about_company_info, getCurrentYear()));

        // Reads the saved equipment type, defaulting to empty; an empty or unknown type falls
        // through to the last branch and shows the download row, while each of the six listed
        // types hides it.
        String type = Preferences.getInstance().getString("sp_save_equipment_type", "");
        if (DeviceUtils.DeviceType.LKL.getType().equals(type)) {
            downloadLayout.setVisibility(View.GONE);
        } else if (DeviceUtils.DeviceType.LCSW.getType().equals(type)) {
            downloadLayout.setVisibility(View.GONE);
        } else if (DeviceUtils.DeviceType.JICAI.getType().equals(type)) {
            downloadLayout.setVisibility(View.GONE);
        } else if (DeviceUtils.DeviceType.LIANDI_A8.getType().equals(type)) {
            downloadLayout.setVisibility(View.GONE);
        } else if (DeviceUtils.DeviceType.XDL.getType().equals(type)) {
            downloadLayout.setVisibility(View.GONE);
        } else if (DeviceUtils.DeviceType.SUNMI.getType().equals(type)) {
            downloadLayout.setVisibility(View.GONE);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 返回当前年份 */
    public static String getCurrentYear() {
        // Concatenating with an empty string turns the int year from the default calendar into its
        // decimal text.
        return "" + Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public void onStringTaskResult(StringTask task, NetResult result) {
        // 256 matches the id set in sendDataRequest, so only the version query is handled here and
        // other task results are ignored.
        if (task.getRequestId() == 256) {// 获取版本信息
            boolean isSuccess = result.isSuccess();
            if (isSuccess) {
                String data = (String) result.getData();
                checkVersion(data);
            } else {
                // On failure the payload may carry an error message; DataUtils.getError extracts
                // it, and a generic failure toast is used when either the payload or the extracted
                // message is empty.
                String data = (String) result.getData();
                if (!TextUtils.isEmpty(data)) {
                    String errMsg = DataUtils.getError(data);
                    if (!TextUtils.isEmpty(errMsg)) {
                        showToast(errMsg);
                    } else {
                        showToast("获取版本更新失败");
                    }
                } else {
                    showToast("获取版本更新失败");
                }
            }
        }
    }

    /**
     * Walks the XML pull events once: a start tag named xml creates the model, and each known
     * child tag fills one field from its text via nextText, which also moves the parser past that
     * element's end tag.
     */
    private void checkVersion(String data) {
        InputStream inputStream;
        VersionInfoModel versionInfo = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            inputStream = toInputStream(data);
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    // 文档开始事件
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    // 开始元素事件
                    case XmlPullParser.START_TAG:
                        if ("xml".equals(nodeName)) {
                            versionInfo = new VersionInfoModel();
                        } else if ("app".equals(nodeName)) {
                            versionInfo.appName = xmlPullParser.nextText();
                        } else if ("vername".equals(nodeName)) {
                            versionInfo.versionName = xmlPullParser.nextText();
                        } else if ("ver".equals(xmlPullParser.getName())) {
                            versionInfo.versioncode = xmlPullParser.nextText();
                        } else if ("updatetime".equals(xmlPullParser.getName())) {
                            versionInfo.updatetime = xmlPullParser.nextText();
                        } else if ("filename".equals(xmlPullParser.getName())) {
                            versionInfo.apkname = xmlPullParser.nextText();
                        } else if ("downurl".equals(xmlPullParser.getName())) {
                            versionInfo.downloadurl = xmlPullParser.nextText();
                        } else if ("content".equals(xmlPullParser.getName())) {
                            versionInfo.udpateInfo = xmlPullParser.nextText();
                        }
                        break;
                    // 结束元素事件
                    case XmlPullParser.END_TAG:
                        if ("xml".equals(nodeName)) {
                            Logger.debug("检查版本信息" + versionInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Logger.debug("XmlPullParserException");
            if (!TextUtils.isEmpty(data)) {
                showToast(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("IOException");
            if (!TextUtils.isEmpty(data)) {
                showToast(data);
            }
        }

        // A model created before an exception is still used here, so a partly parsed reply can
        // open the dialog with some fields left null.
        if (versionInfo != null) {
            UpdateInfo updateInfo = new UpdateInfo();
            // Fields map across as written: appName to version, versioncode to url, versionName to
            // file name, and the content text to description.
            updateInfo.setVersion(versionInfo.appName);
            updateInfo.setDownloadUrl(versionInfo.downloadurl);
            updateInfo.setUrl(versionInfo.versioncode);
            updateInfo.setFileName(versionInfo.versionName);
            updateInfo.setDescription(versionInfo.udpateInfo);

            // An empty app name is replaced by a fixed default title.
            if (TextUtils.isEmpty(updateInfo.getVersion())) {
                updateInfo.setVersion("星河智能POS");
            }
            UpdateDialog.Builder builder = new UpdateDialog.Builder(AboutActivity.this);
            builder.setCancelable(false).build().show(updateInfo);
        }
    }

    /**
     * Returns null for null or empty text; otherwise the bytes use the platform default charset,
     * which on Android is UTF-8, matching the encoding given to setInput.
     */
    public static InputStream toInputStream(String in) {
        if (TextUtils.isEmpty(in)) {
            return null;
        }
        return new ByteArrayInputStream(in.getBytes());
    }

    /**
     * 发送数据请求
     */
    private void sendDataRequest() {
        // Request id 256 routes the reply back to onStringTaskResult. The task also carries the
        // current version code, a 3000 ms timeout and priority 1, and its tag holds a progress
        // message.
        AppVersionTask task = new AppVersionTask();
        task.setRequestId(256);
        task.setVersion(AppUtils.getVersionCode(this));
        task.setTimeout(3000);
        task.setPriority(1);
        task.setTag("正在发送数据，请稍候……");
        executeTask(task);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_update:
                DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType();
                // Only devices classed as OTHER query the server; every specific device type gets
                // a toast pointing to the app store instead.
                boolean checkVersion = (deviceType == DeviceUtils.DeviceType.OTHER);
                if (checkVersion){
                    sendDataRequest(); // 查询云端版本信息
                }else {
                    showToast("检查到新版本升级，请到应用商店搜\"星河\"更新");
                }
                break;
            case R.id.tv_ftp_upload:
                uploadLogFile();
                break;
            case R.id.tv_tel:
                // ACTION_CALL places the call directly and needs CALL_PHONE at runtime, so without
                // the grant the user is told to enable it and nothing is launched.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    showToast("请去设置的应用管理中检查该软件是否有电话权限!");
                    return;
                }
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.about_company_phone))));
                break;
            case R.id.tv_download: // 下载APP
                downloadApp();
                break;
            case R.id.ll_version:
                // The download dialog opens here only when ClickThrottle.isRapidClick returns true
                // for this tap.
                if (ClickThrottle.isRapidClick()){
                    downloadApp();
                }
                break;
            case R.id.tv_website:
                Intent intent = new Intent(this, TaiUWebviewActivty.class);
                intent.putExtra("INTENT_FOR_WEBVIEW_URL", getString(R.string.about_company_website));
                startActivity(intent);
                break;
        }
    }

    private void uploadLogFile() {
        // The directory string is joined directly to the file name, so the directory must already
        // end with a separator.
        final String dir = LogPaths.getLogDir();
        final String fileName = LogPaths.getLogFileName();
        final File logFile = new File(dir + fileName);
        // When no log file exists, nothing is uploaded and no thread is started.
        if (!logFile.exists()) {
            Toaster.show(this, "暂无日志文件！");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread needs its own Looper for the toasts and the Handler below;
                // Looper.loop at the end keeps it alive until the delayed quit.
                Looper.prepare();
                Toaster.show(AboutActivity.this, "日志文件正在上传！");
                String result = FtpUploader.upload(dir, fileName);
                // Only the string "1" counts as success; any other result, including null, takes
                // the failure branch.
                if ("1".equals(result)) {
                    Toaster.show(AboutActivity.this, "上传日志成功...");
                    // After a successful upload the log is deleted; if it vanished in the
                    // meantime, an empty file is created in its place.
                    if (logFile.exists()) {
                        logFile.delete();
                    } else {
                        try {
                            logFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toaster.show(AboutActivity.this, "上传日志失败,请稍后重试...");
                }
                // Quits once both long toasts (3.5 s each) have been shown and hidden, so the thread ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 7000);
                Looper.loop();
            }
        }).start();
    }

    private void downloadApp(){
        // Builds a fixed download entry with an empty file name and a hard-coded APK address, then
        // opens the dialog in download mode rather than update mode.
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.setDescription("云帆排队取号系统临时下载");
        updateInfo.setVersion("云帆排队取号");
        updateInfo.setFileName("");
        updateInfo.setDownloadUrl("http://app.example/dl2668/app.apk");

        UpdateDialog.Builder builder = new UpdateDialog.Builder(AboutActivity.this);
        builder.setCancelable(false).build().showDownload(updateInfo);
    }
}
