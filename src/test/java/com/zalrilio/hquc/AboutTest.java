package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrilio.hquc.activity.AboutActivity;
import com.zalrilio.hquc.log.LogPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The download dialog is added asynchronously, so this runs the looper until a fragment with
     * that tag exists and then returns it.
     */
    private static DialogFragment prompt(AboutActivity about) {
        AppHost.waitUntil("download prompt", () -> about.getFragmentManager().findFragmentByTag("TaiUDownloadDialog") != null);
        return (DialogFragment) about.getFragmentManager().findFragmentByTag("TaiUDownloadDialog");
    }

    @Test
    public void aboutShowsVersionCompanyAndToolsOnLongPress() {
        AboutActivity about = AppHost.open(AboutActivity.class);
        assertEquals("版本号V1.0.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        // The year is read from the calendar at run time, so the expected line follows the current
        // year.
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " 版权所有",
                text(about.getWindow().getDecorView(), R.id.tv_company_info));
        assertEquals(View.GONE, about.findViewById(R.id.ll_tool).getVisibility());
        about.findViewById(R.id.tv_logo).performLongClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_tool).getVisibility());
    }

    @Test
    public void checkUpdateAsksServerOnlyOnOtherDevices() {
        AboutActivity about = AppHost.open(AboutActivity.class);
        about.findViewById(R.id.tv_update).performClick();
        assertEquals("首个版本", text(prompt(about).getView(), R.id.tv_dlg_comment));
        // After the manufacturer changes, the same click shows a toast instead of the dialog, so
        // the update check reads the device maker at click time.
        ShadowBuild.setManufacturer("SUNMI");
        about.findViewById(R.id.tv_update).performClick();
        assertEquals("检查到新版本升级，请到应用商店搜\"星河\"更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logUploadSendsTheAppsOwnLogAndDeletesIt() throws Exception {
        AboutActivity about = AppHost.open(AboutActivity.class);
        File log = new File(LogPaths.getLogDir() + LogPaths.getLogFileName());
        // Deleting the log first makes the first upload click find no file and show the no-log
        // toast.
        log.delete();
        about.findViewById(R.id.tv_ftp_upload).performClick();
        assertEquals("暂无日志文件！", ShadowToast.getTextOfLatestToast());
        File uploaded = new File("target/backend-ftp/" + LogPaths.getLogFileName());
        uploaded.delete();
        // The update check produces the log entry that the later content assertion looks for;
        // prompt waits until that check has answered.
        about.findViewById(R.id.tv_update).performClick();
        prompt(about);
        about.findViewById(R.id.tv_ftp_upload).performClick();
        AppHost.waitUntil("upload", () -> "上传日志成功...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(log.exists());
        String text = new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8);
        // The uploaded file must contain a line with a yyyy-MM-dd HH:mm:ss timestamp, followed by
        // the AppLog tag and the update-check message.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d AppLog 检查版本信息.*"));
        // Advances the main looper's clock by seven seconds so that delayed work posted by the
        // upload runs. It then waits until no thread's stack shows an AboutActivity inner class,
        // so the upload thread has ended before the next test resets state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        AppHost.waitUntil("upload thread's end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("AboutActivity$")));
    }

    /** 在收银设备（SUNMI）上启动的应用，如同新进程：先忘掉上一个应用留在静态变量里的东西 */
    public static class SunmiApplication extends TaiUApplication {
        @Override
        public void onCreate() {
            // Resetting here, ahead of super.onCreate, clears statics before the application
            // stores anything in them. The checked exception is rethrown unchecked because
            // onCreate cannot declare it.
            try {
                AppHost.reset();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The manufacturer is set before super.onCreate so that the application's start-up
            // sees it; the following test relies on this to find the download row hidden.
            ShadowBuild.setManufacturer("SUNMI");
            super.onCreate();
        }
    }

    @Test
    @Config(application = SunmiApplication.class)
    public void startOnPosDeviceStoresItsTypeSoAboutHidesDownload() throws Exception {
        AboutActivity about = AppHost.open(AboutActivity.class);
        assertEquals(View.GONE, about.findViewById(R.id.ll_download).getVisibility());
    }

    @Test
    public void phoneNeedsPermissionAndWebsiteOpensInWebview() {
        AboutActivity about = AppHost.open(AboutActivity.class);
        // Without the call permission, the click only shows a toast. After the permission is
        // granted, the same click starts an ACTION_CALL intent.
        about.findViewById(R.id.tv_tel).performClick();
        assertEquals("请去设置的应用管理中检查该软件是否有电话权限!", ShadowToast.getTextOfLatestToast());
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.tv_tel).performClick();
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
        about.findViewById(R.id.tv_website).performClick();
        // follow waits for the web view activity's start intent and opens it. The first child of
        // its content view is the WebView whose last loaded URL is checked.
        TaiUWebviewActivty web = AppHost.follow(TaiUWebviewActivty.class);
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.example/", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void downloadPromptFromLinkAndDoubleTapRefusesOffline() throws Exception {
        AboutActivity about = AppHost.open(AboutActivity.class);
        about.findViewById(R.id.tv_download).performClick();
        DialogFragment dialog = prompt(about);
        assertEquals("云帆排队取号", text(dialog.getView(), R.id.tv_dlg_title));
        dialog.getView().findViewById(R.id.tv_cancel).performClick();
        AppHost.waitUntil("prompt closed", () -> about.getFragmentManager().findFragmentByTag("TaiUDownloadDialog") == null);
        // Two taps on the version row about 100 ms apart open the download prompt again. With the
        // active network then cleared, the prompt's download button shows a toast and starts no
        // activity.
        about.findViewById(R.id.ll_version).performClick();
        Thread.sleep(100);
        about.findViewById(R.id.ll_version).performClick();
        ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        prompt(about).getView().findViewById(R.id.tv_download).performClick();
        assertEquals("网络不可用，请检查网络后再试", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());
    }
}
