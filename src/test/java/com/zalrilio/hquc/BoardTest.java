/*
 * Checks the main queue board after a demo login: tab titles with waiting counts, the number list
 * of each tab, the heartbeat refresh, resetting numbers, the collapsible more panel, and the
 * no-network toast. The static helpers here log in and read the board back from its views;
 * DeskTakeNumberTest reuses them. Reads go through views and adapters rather than the activity's
 * fields, so a check passes only once the UI shows the result.
 */
package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrilio.hquc.activity.MainActivity;
import com.zalrilio.hquc.activity.TakeNumberActivity;
import com.zalrilio.hquc.activity.model.QueueInfo;
import com.zalrilio.hquc.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** The demo shop's board, loaded. */
    static MainActivity board() throws Exception {
        // The board counts as loaded once the last tab is the history tab.
        MainActivity main = AppHost.loginToMain("demo", "123456");
        AppHost.waitUntil("tabs", () -> tabs(main).endsWith("历史"));
        return main;
    }

    /** Pauses the board, so the heartbeat skips its refreshes and only the app's own requests refresh it. */
    static void quiet(MainActivity main) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
    }

    /** Takes a number at the board's desk form and waits for its toast. */
    static void take(MainActivity main, String persons) {
        // Counting the toasts before the click makes the wait end on the next toast, not on one
        // that was already shown.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) main.findViewById(R.id.ed_person)).setText(persons);
        main.findViewById(R.id.tv_take_num).performClick();
        AppHost.waitUntil("take " + persons, () -> ShadowToast.shownToastCount() > toasts);
    }

    /** Each tab as "title:count" ("title" when it shows no count). */
    static String tabs(MainActivity main) {
        ViewGroup group = main.findViewById(R.id.mRadioGroup_content);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View tab = group.getChildAt(i);
            TextView count = tab.findViewById(R.id.sliding_menu_one_tv);
            out.append(i > 0 ? " " : "").append(((TextView) tab.findViewById(R.id.sliding_menu_one_text)).getText())
                    .append(count.getVisibility() == View.VISIBLE ? ":" + count.getText() : "");
        }
        return out.toString();
    }

    static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(index).findViewById(R.id.sliding_menu_one_text).performClick();
    }

    static ListView list(MainActivity main, int page) {
        // The fragment pager tags each page fragment as android:switcher, then the pager id, then
        // the page position, so this finds a page's fragment without keeping a reference to it.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + page)
                .getView().findViewById(R.id.listView);
    }

    /** Row i of the list on the page of the given tab, as its adapter builds it. */
    static View row(MainActivity main, int page, int i) {
        // Passing no recycled view makes the adapter build a fresh row, so this reads the bound
        // data even for rows that are not on screen.
        return list(main, page).getAdapter().getView(i, null, list(main, page));
    }

    /** The numbers the page of the given tab lists. */
    static List<String> rows(MainActivity main, int page) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(main, page).getAdapter().getCount(); i++) {
            out.add(((TextView) row(main, page, i).findViewById(R.id.tv_c_jhno)).getText().toString());
        }
        return out;
    }

    @Test
    public void boardShowsTabsWithCountsAndListsTheChosenType() throws Exception {
        MainActivity main = board();
        assertEquals("小桌:0 中桌:0 大桌:0 历史", tabs(main));
        // With no one waiting, the first page's list is hidden.
        assertEquals(View.GONE, list(main, 0).getVisibility());
        take(main, "2");
        take(main, "4");
        // Two persons go to the first tab and four to the second, so the first take gives A001 and
        // the second gives B001.
        AppHost.waitUntil("counts", () -> tabs(main).equals("小桌:1 中桌:1 大桌:0 历史"));
        assertEquals(List.of("A001"), rows(main, 0));
        assertEquals(View.VISIBLE, list(main, 0).getVisibility());
        tab(main, 1);
        AppHost.waitUntil("中桌 list", () -> rows(main, 1).equals(List.of("B001")));
        // Choosing the second tab stores its code, B, under SP_CHOOSE_TABLE_TYPE.
        assertEquals("B", Preferences.getInstance().getString("SP_CHOOSE_TABLE_TYPE", ""));
        // Calls updateQueue directly: a type without pdnum shows 0. Only the prefix is checked, so
        // whatever follows the third tab is left open.
        main.updateQueue(new Gson().fromJson("{tabletypeinfo:[{c_ntype:小桌,pdnum:5},{c_ntype:中桌},{c_ntype:大桌},{c_ntype:包间}]}", QueueInfo.class));
        assertTrue(tabs(main).startsWith("小桌:5 中桌:0 大桌:0 "));
    }

    @Test
    public void heartbeatRefreshesTheBoardOnlyWhileItIsInFront() throws Exception {
        MainActivity main = board();
        // With the board paused, a number taken at a separate TakeNumberActivity must not reach
        // the board's tabs.
        quiet(main);
        TakeNumberActivity desk = AppHost.open(TakeNumberActivity.class);
        ((EditText) desk.findViewById(R.id.ed_person)).setText("1");
        desk.findViewById(R.id.tv_take_num).performClick();
        AppHost.waitUntil("self-service number", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A001"));
        // Waits 6.5 s of wall time while the looper keeps being idled; the tabs must still show
        // zero afterwards.
        long end = System.nanoTime() + 6_500_000_000L;
        AppHost.waitUntil("6.5 s", () -> System.nanoTime() > end);
        assertEquals("小桌:0 中桌:0 大桌:0 历史", tabs(main));
        // After the resume, the heartbeat refresh brings in A001 without any request made by the
        // board itself.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        AppHost.waitUntil("heartbeat refresh", () -> tabs(main).startsWith("小桌:1"));
        assertEquals(List.of("A001"), rows(main, 0));
    }

    @Test
    public void dualZeroResetsTheNumbers() throws Exception {
        MainActivity main = board();
        take(main, "2");
        take(main, "2");
        // After two takes, the reset button makes the next number start again at A001.
        main.findViewById(R.id.tv_dual_zero_btn).performClick();
        AppHost.waitUntil("reset", () -> "号码归零操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        take(main, "1");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A001小桌取号成功"));
        AppHost.waitUntil("counts", () -> tabs(main).startsWith("小桌:1 "));
    }

    @Test
    public void morePanelTogglesAndIsRememberedOnTheNextLaunch() throws Exception {
        MainActivity main = AppHost.loginToMain("demo", "123456");
        View panel = main.findViewById(R.id.v_more_info);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Collapsing hides the panel and turns the arrow 180 degrees. The state is saved, so a
        // newly opened MainActivity starts collapsed.
        main.findViewById(R.id.rl_more_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(180f, main.findViewById(R.id.iv_arrow_more).getRotation(), 0);

        MainActivity next = AppHost.open(MainActivity.class);
        assertEquals(View.GONE, next.findViewById(R.id.v_more_info).getVisibility());
        ((EditText) next.findViewById(R.id.ed_person)).setText("3");
        // Expanding again turns the arrow back to 0 and clears the persons field that was typed
        // while the panel was collapsed.
        next.findViewById(R.id.rl_more_btn).performClick();
        assertEquals(View.VISIBLE, next.findViewById(R.id.v_more_info).getVisibility());
        assertEquals(0f, next.findViewById(R.id.iv_arrow_more).getRotation(), 0);
        assertEquals("", ((EditText) next.findViewById(R.id.ed_person)).getText().toString());
        assertFalse(Preferences.getInstance().getBoolean("SP_MORE_BUTTON_STATUS", true));
    }

    @Test
    public void losingTheNetworkShowsAToast() throws Exception {
        MainActivity main = AppHost.loginToMain("demo", "123456");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // Clearing the active network and broadcasting a connectivity change makes the board show
        // its no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppHost.waitUntil("toast", () -> "没有网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isNetworkConnected());
        int toasts = ShadowToast.shownToastCount();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        AppHost.app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppHost.waitUntil("back online", main::isNetworkConnected);
        // An unchanged toast count means that coming back online shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
