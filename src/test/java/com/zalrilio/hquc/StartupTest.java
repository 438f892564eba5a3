/*
 * Tests InitialActivity's startup sequence: permission request, version check, an optional update
 * download, the system-param sync, then LoginActivity. The start helper opens InitialActivity,
 * drains the intents started so far and answers the permission request as granted. The offline
 * helper removes the active network and hands a connectivity broadcast straight to the app's
 * receiver. The tests cover the normal path and skipping the request when permissions are already
 * granted. They also cover downloading and installing a newer published version, the net-error
 * dialog when offline, and a failed version check that still reaches login.
 */
package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.zalrilio.hquc.activity.InitialActivity;
import com.zalrilio.hquc.activity.LoginActivity;
import com.zalrilio.hquc.activity.model.SystemParamInfo;
import com.zalrilio.hquc.backend.BackendServer;
import com.zalrilio.hquc.custom.NetErrorDialog;
import com.zalrilio.hquc.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static InitialActivity start() {
        InitialActivity initial = AppHost.open(InitialActivity.class);
        // Read before the intents are drained, because the same permissions are replayed below as
        // the result.
        ShadowActivity.PermissionsRequest request = shadowOf(initial).getLastRequestedPermission();
        while (AppHost.nextStarted() != null) {
            // drop the permission request and earlier screens
        }
        // new int[n] is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        initial.onRequestPermissionsResult(0, request.requestedPermissions, new int[request.requestedPermissions.length]);
        return initial;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; the receiver is called directly
        // so the change is seen at once rather than through a broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        TaiUApplication.getInstance().getNetConnectService().onReceive(AppHost.app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void startUpChecksVersionSyncsParamsThenOpensLogin() throws Exception {
        // The param sync needs a logged-in session. The cached marquee text afterwards shows the
        // sync ran before login opened.
        AppHost.loginToMain("demo", "123456");
        start();
        AppHost.follow(LoginActivity.class);
        SystemParamInfo params = (SystemParamInfo) Preferences.getInstance().getObject("SP_SYSTEM_PARAMS");
        assertEquals("欢迎光临，请留意叫号，过号需重新排队", params.getMarqueeText());
    }

    @Test
    public void permissionsAlreadyGrantedStartAtOnce() throws Exception {
        // The first open only reveals which permissions are requested; once they are granted, the
        // second open skips the request and goes straight on.
        String[] asked = shadowOf(AppHost.open(InitialActivity.class)).getLastRequestedPermission().requestedPermissions;
        shadowOf(AppHost.app()).grantPermissions(asked);
        InitialActivity again = AppHost.open(InitialActivity.class);
        assertNull(shadowOf(again).getLastRequestedPermission());
        AppHost.follow(LoginActivity.class);
    }

    @Test
    public void newerVersionDownloadsAndOpensInstaller() throws Exception {
        // Publishes version code 2 with release notes, which startup treats as an update and
        // answers with the download prompt.
        BackendServer.publishVersion(2, "1.0.1", "修复若干问题");
        InitialActivity initial = start();
        AppHost.waitUntil("update prompt", () -> initial.getFragmentManager().findFragmentByTag("TaiUDownloadDialog") != null);
        DialogFragment prompt = (DialogFragment) initial.getFragmentManager().findFragmentByTag("TaiUDownloadDialog");
        assertEquals("修复若干问题", ((TextView) prompt.getView().findViewById(R.id.tv_dlg_comment)).getText().toString());
        prompt.getView().findViewById(R.id.tv_download).performClick();
        // Captured right after the click so its final progress and state can be checked once the
        // download ends.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Intent[] install = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can only use
        // effectively final locals.
        AppHost.waitUntil("installer", () -> (install[0] = AppHost.nextStarted()) != null);
        File apk = new File(AppHost.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer is started only after the whole 102400-byte file is saved, by which time
        // the progress dialog is at 100 and closed.
        assertEquals(102400, apk.length());
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertNull(Preferences.getInstance().getObject("SP_SYSTEM_PARAMS"));
    }

    @Test
    public void offlineSyncShowsNetErrorAndOfflineStartGoesToLogin() throws Exception {
        start();
        offline();
        // Going offline during startup makes the sync fail with a NetErrorDialog, which appears
        // asynchronously.
        AppHost.waitUntil("net error", () -> ShadowDialog.getLatestDialog() instanceof NetErrorDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("网络连接失败，请检查网络设置", ((TextView) dialog.findViewById(R.id.tv_cdialog_title)).getText().toString());
        // The dialog ignores back, so it stays until a button is pressed; the right button moves
        // on to login.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cdialog_right).performClick();
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // A second start while still offline goes straight to LoginActivity.
        start();
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedVersionCheckMovesOnToSyncAndLogin() throws Exception {
        BackendServer.publishVersion(2, "1.0.1", "");
        // Even though a newer version is published, with the net type set to https the version
        // check fails, so no prompt appears. The loading message shows that startup still reached
        // the sync step on its way to login.
        Preferences.getInstance().putString("SP_PERSONAL_SETTING_FOR_NET_TYPE", "https");
        InitialActivity initial = start();
        AppHost.follow(LoginActivity.class);
        assertEquals("正在更新数据，请稍候……", ((TextView) initial.findViewById(R.id.loading_msg)).getText().toString());
        assertNull(initial.getFragmentManager().findFragmentByTag("TaiUDownloadDialog"));
    }
}
