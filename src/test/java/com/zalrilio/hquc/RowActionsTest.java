/*
 * Tests the actions on queue rows (call, dining, pass, cancel and the phone link) on the board,
 * using the `board`, `quiet`, `take`, `rows`, `row`, `tab` and `tabs` helpers shared with
 * `BoardTest`. Most tests take numbers of the first table type, click a row's buttons and then
 * wait for the toast and the refreshed list. Acting on a row that is not first in line needs a
 * confirmation, which `answer` checks and answers. The last test drives `QueueAdapter` directly to
 * show which buttons each row state shows in and out of sign mode.
 */
package com.zalrilio.hquc;

import static com.zalrilio.hquc.BoardTest.board;
import static com.zalrilio.hquc.BoardTest.quiet;
import static com.zalrilio.hquc.BoardTest.row;
import static com.zalrilio.hquc.BoardTest.rows;
import static com.zalrilio.hquc.BoardTest.tab;
import static com.zalrilio.hquc.BoardTest.tabs;
import static com.zalrilio.hquc.BoardTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrilio.hquc.activity.MainActivity;
import com.zalrilio.hquc.activity.main.QueueAdapter;
import com.zalrilio.hquc.activity.model.QueueInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static String spoken() {
        // Reads what was last spoken through the newest `TextToSpeech` instance; callers check the
        // instance for `null` first.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static void toast(String text) {
        // Results arrive after a request, so this waits for the exact toast instead of reading the
        // latest one right away.
        AppHost.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers the confirmation the row asked with, after checking its question. */
    private static void answer(String question, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_cdialog_title)).getText().toString());
        dialog.findViewById(button).performClick();
    }

    /** The action buttons a row shows, in layout order. */
    private static String buttons(View row) {
        StringBuilder out = new StringBuilder();
        // Button order is fixed, and hidden buttons add nothing, so a row with only dining and
        // cancel visible gives those two labels joined together.
        for (int id : new int[] {R.id.tv_call_number, R.id.tv_dining, R.id.tv_pass_number, R.id.tv_cancel}) {
            TextView button = row.findViewById(id);
            out.append(button.getVisibility() == View.VISIBLE ? button.getText() : "");
        }
        return out.toString();
    }

    /** The paused board with three numbers of the first type waiting. */
    private static MainActivity threeWaiting() throws Exception {
        MainActivity main = board();
        quiet(main);
        // Each call takes one number for 2 people. Three calls give A001, A002 and A003 in the
        // first tab.
        take(main, "2");
        take(main, "2");
        take(main, "2");
        AppHost.waitUntil("list", () -> rows(main, 0).size() == 3);
        return main;
    }

    @Test
    public void callSpeaksAndDiningAndPassChangeTheFirstNumber() throws Exception {
        MainActivity main = threeWaiting();
        row(main, 0, 0).findViewById(R.id.tv_call_number).performClick();
        // Calling the first row speaks its number without asking and does not remove it from the
        // list.
        AppHost.waitUntil("speech", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null && "请A001号顾客就餐".equals(spoken()));
        row(main, 0, 0).findViewById(R.id.tv_dining).performClick();
        toast("就餐操作成功！");
        // Dining on the first row removes A001 once the list refreshes; the pass below then
        // removes A002.
        AppHost.waitUntil("refresh", () -> rows(main, 0).equals(List.of("A002", "A003")));
        row(main, 0, 0).findViewById(R.id.tv_pass_number).performClick();
        toast("过号操作成功！");
        AppHost.waitUntil("refresh", () -> rows(main, 0).equals(List.of("A003")));
        // The tab labels show the waiting count per table type, here one small table left.
        assertEquals("小桌:1 中桌:0 大桌:0 历史", tabs(main));
    }

    @Test
    public void aRowThatIsNotFirstAsksBeforeActing() throws Exception {
        MainActivity main = threeWaiting();
        row(main, 0, 1).findViewById(R.id.tv_dining).performClick();
        // The left button declines. The later check that A002 is gone and A001 and A003 remain
        // shows that only the confirmed pass took effect.
        answer("当前操作为跳号操作，是否就餐?", R.id.btn_cdialog_left);
        row(main, 0, 1).findViewById(R.id.tv_pass_number).performClick();
        answer("当前操作为跳号操作，是否过号?", R.id.btn_cdialog_right);
        toast("过号操作成功！");
        AppHost.waitUntil("refresh", () -> rows(main, 0).equals(List.of("A001", "A003")));
        row(main, 0, 1).findViewById(R.id.tv_call_number).performClick();
        answer("当前操作为跳号操作，是否叫号?", R.id.btn_cdialog_right);
        // After the pass, row 1 holds A003, so the confirmed call speaks A003.
        AppHost.waitUntil("speech", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null && "请A003号顾客就餐".equals(spoken()));
    }

    @Test
    public void revokeInHistoryPutsTheNumberBack() throws Exception {
        MainActivity main = board();
        quiet(main);
        take(main, "2");
        AppHost.waitUntil("list", () -> rows(main, 0).size() == 1);
        row(main, 0, 0).findViewById(R.id.tv_pass_number).performClick();
        toast("过号操作成功！");
        AppHost.waitUntil("refresh", () -> rows(main, 0).isEmpty());
        tab(main, 3);
        // A passed number moves to the history tab (index 3).
        AppHost.waitUntil("history", () -> rows(main, 3).equals(List.of("A001")));
        View passed = row(main, 3, 0);
        // A passed number in history shows the dining and cancel buttons.
        assertEquals("就餐撤销", buttons(passed));
        passed.findViewById(R.id.tv_cancel).performClick();
        toast("撤销操作成功！");
        AppHost.waitUntil("history emptied", () -> rows(main, 3).isEmpty());
        // The old row view still points at A001, which is back in line after the revoke, so a
        // second cancel is refused with a toast.
        passed.findViewById(R.id.tv_cancel).performClick();
        toast("A001号排队中，不能操作");
        tab(main, 0);
        AppHost.waitUntil("back in line", () -> rows(main, 0).equals(List.of("A001")));
    }

    @Test
    public void aMobileNumberPlacesACallOnlyWithThePermission() throws Exception {
        MainActivity main = board();
        quiet(main);
        ((EditText) main.findViewById(R.id.ed_mobile)).setText("13800138000");
        take(main, "2");
        AppHost.waitUntil("list", () -> rows(main, 0).size() == 1);
        TextView mobile = row(main, 0, 0).findViewById(R.id.tv_mobile_number);
        assertEquals("13800138000", mobile.getText().toString());
        // Drains intents started earlier, so the `assertNull` below only sees what the phone click
        // starts.
        while (AppHost.nextStarted() != null) {
        }
        mobile.performClick();
        assertEquals("请去设置的应用管理中检查该软件是否有电话权限!", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());
        // With `CALL_PHONE` granted, the same click starts an `ACTION_CALL` to the number.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        mobile.performClick();
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
    }

    @Test
    public void rowButtonsFollowTheStateInAndOutOfSignMode() throws Exception {
        MainActivity main = board();
        List<QueueInfoModel> items = new ArrayList<>();
        // Each pair holds `i_state` and `i_sign` for one model row.
        for (int[] stateAndSign : new int[][] {{0, 0}, {2, 0}, {3, 0}, {0, 1}}) {
            QueueInfoModel item = new QueueInfoModel();
            item.i_state = stateAndSign[0];
            item.i_sign = stateAndSign[1];
            items.add(item);
        }
        QueueAdapter adapter = new QueueAdapter(main);
        FrameLayout parent = new FrameLayout(main);
        View row = null;
        for (boolean sign : new boolean[] {false, true}) {
            adapter.setData(items, sign);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                // Passing back the previous row as the recycled view checks that each state sets
                // every button's visibility itself instead of keeping the last row's.
                row = adapter.getView(i, row, parent);
                shown.add(buttons(row));
            }
            // Outside sign mode, state 0 shows call, dining and pass whatever the sign. In sign
            // mode, state 0 without a sign shows nothing and state 0 with a sign shows only
            // cancel. States 2 and 3 look the same in both modes.
            assertEquals(sign ? List.of("", "就餐撤销", "撤销", "撤销") : List.of("叫号就餐过号", "就餐撤销", "撤销", "叫号就餐过号"), shown);
        }
    }
}
