/*
 * Robolectric tests for the login screen, driven through its own fields and button with `AppHost`
 * reset before each test. `login` fills in the form and clicks the button; the tests then wait for
 * the outcome, because a refusal, the shop choice and the board all arrive later. After a
 * successful login the tests check the stored session values through `pref`. They also cover the
 * failing logins that leave those values empty and the account that must choose one of several
 * shops before logging in again.
 */
package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hquc.activity.LoginActivity;
import com.zalrilio.hquc.activity.MainActivity;
import com.zalrilio.hquc.custom.LoginChooseDialog;
import com.zalrilio.hquc.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * Opens a new `LoginActivity` on every call, so each attempt starts from a freshly created
     * screen. It returns right after the click, and callers must wait for any result the network
     * sends back.
     */
    private static LoginActivity login(String name, String password) {
        LoginActivity login = AppHost.open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_pswd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    private static void awaitBoard() {
        // Polls the started intents until one names `MainActivity`; a `null` intent or one for
        // another screen counts as not yet there.
        AppHost.waitUntil("board", () -> {
            Intent next = AppHost.nextStarted();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    private static String pref(String key) {
        // Missing keys read as "", which is how the refused-login tests tell that no session or
        // name was saved.
        return Preferences.getInstance().getString(key, "");
    }

    @Test
    public void loginStoresSessionAndOpensBoard() {
        login("demo", "123456");
        awaitBoard();
        // The toast text starts with the restaurant name the server returned, so this checks the
        // reply's content as well as the success.
        assertEquals("演示餐厅，登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("C000000001", pref("SP_USER_CUSNO"));
        assertEquals(32, pref("SP_USER_TOKEN").length());
        assertEquals(32, pref("SP_USER_API_KEY").length());
        // A second, fresh `LoginActivity` shows "demo" already filled in, so the name was stored
        // and is read back when the screen opens.
        assertEquals("demo", ((TextView) AppHost.open(LoginActivity.class).findViewById(R.id.login_name)).getText().toString());
    }

    @Test
    public void emptyNameAndRefusedLoginStayOnLogin() {
        login("", "123456");
        // The empty name is rejected at once without waiting, unlike the refusal below, which
        // comes back from the server and needs `waitUntil`.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login("demo", "wrong");
        AppHost.waitUntil("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // `null` here means the refused login never started another screen.
        assertNull(AppHost.nextStarted());
        assertEquals("", pref("SP_USER_TOKEN"));
        // A refused login stores neither the token nor the login name.
        assertEquals("", pref("sp_login_name"));
    }

    @Test
    public void severalShopsPickOneAndLogInAgain() throws Exception {
        login("chain", "888888");
        AppHost.waitUntil("shop choice", () -> ShadowDialog.getLatestDialog() instanceof LoginChooseDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView shops = (ListView) dialog.findViewById(R.id.lv_login_info);
        // The list fills its rows after layout, so this waits for exactly the two shops the
        // account has.
        AppHost.waitUntil("shop rows", () -> shops.getChildCount() == 2);
        TextView second = (TextView) shops.getChildAt(1).findViewById(R.id.tv_sys_item_name);
        assertEquals("连锁餐饮二号店", second.getText().toString());
        // The shop choice appears before any session is saved; a token exists only after a shop is
        // picked.
        assertEquals("", pref("SP_USER_TOKEN"));
        Thread.sleep(800); // the login button's throttle
        // Picking a row closes the dialog and logs in again for that shop, which stores the second
        // shop's customer number.
        second.performClick();
        assertFalse(dialog.isShowing());
        awaitBoard();
        assertEquals("C000000003", pref("SP_USER_CUSNO"));
        assertEquals(32, pref("SP_USER_TOKEN").length());
    }
}
