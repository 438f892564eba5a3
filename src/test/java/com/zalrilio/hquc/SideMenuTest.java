/*
 * Tests MainActivity's side menu and back-key handling after logging in. The menu helper finds the
 * SlidingMenu as the last child of the content frame, where attachToActivity adds it. The back
 * helper sends KEYCODE_BACK through onKeyDown as the hardware key would. The tests cover the
 * toggle button, back closing an open menu without the exit prompt, and logout starting
 * LoginActivity with a cleared task. They also cover the double-back exit that stops HeartService
 * and ends its scheduled executor thread.
 */
package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lib.slidingmenu.SlidingMenu;
import com.zalrilio.hquc.activity.LoginActivity;
import com.zalrilio.hquc.activity.MainActivity;
import com.zalrilio.hquc.activity.SettingActivity;
import com.zalrilio.hquc.core.HeartService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static SlidingMenu menu(MainActivity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        // Depends on the menu being attached after setContentView and nothing being added to the
        // content frame after it; otherwise this cast fails.
        return (SlidingMenu) content.getChildAt(content.getChildCount() - 1);
    }

    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void menuOpensClosesAndBackClosesIt() throws Exception {
        MainActivity main = AppHost.loginToMain("demo", "123456");
        SlidingMenu menu = menu(main);
        // btn_slideslip toggles the menu. isMenuShowing reads the stub's open flag, which changes
        // at once even though the slide animation takes 250 ms.
        main.findViewById(R.id.btn_slideslip).performClick();
        assertTrue(menu.isMenuShowing());
        main.findViewById(R.id.btn_slideslip).performClick();
        assertFalse(menu.isMenuShowing());
        main.findViewById(R.id.btn_slideslip).performClick();
        // Toasts are cleared so the null check below proves that back with the menu open only
        // closed it and did not show the exit prompt.
        ShadowToast.reset();
        back(main);
        assertFalse(menu.isMenuShowing());
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btn_slideslip).performClick();
        // Picking a menu item closes the menu before SettingActivity is followed.
        menu.findViewById(R.id.tv_menu_setting).performClick();
        assertFalse(menu.isMenuShowing());
        AppHost.follow(SettingActivity.class);
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        MainActivity main = AppHost.loginToMain("demo", "123456");
        main.findViewById(R.id.btn_slideslip).performClick();
        menu(main).findViewById(R.id.tv_menu_logout).performClick();
        assertTrue(main.isFinishing());
        Intent login = AppHost.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly NEW_TASK together with CLEAR_TOP and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndStopsTheHeartbeat() throws Exception {
        MainActivity main = AppHost.loginToMain("demo", "123456");
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出系统", ShadowToast.getTextOfLatestToast());
        // After more than two seconds the next back counts as a new first press, so it shows the
        // prompt again, giving two toasts, instead of leaving.
        long apart = System.currentTimeMillis() + 2200;
        AppHost.waitUntil("2.2 s", () -> System.currentTimeMillis() > apart);
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // No service is stopped until the exit really happens.
        assertNull(shadowOf(AppHost.app()).getNextStoppedService());
        // This press comes within two seconds of the previous one, so the activity finishes and
        // HeartService is stopped.
        back(main);
        assertTrue(main.isFinishing());
        assertEquals(HeartService.class.getName(), shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
        AppHost.reset(); // the host destroys the stopped service
        // Executors' default thread factory names threads pool-N-thread-M, and an idle scheduled
        // executor waits in a DelayedWorkQueue. Polling until no such thread remains shows the
        // heartbeat schedule was shut down with the service.
        AppHost.waitUntil("heartbeat thread's end", () -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(t -> t.getKey().getName().startsWith("pool-") && Arrays.toString(t.getValue()).contains("DelayedWorkQueue")));
    }
}
