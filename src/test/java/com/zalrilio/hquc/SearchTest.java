/*
 * Tests the search screen, both from a real board session and when opened directly with a list of
 * table types. The first test takes a number with a mobile, opens search from the board and finds
 * that number by the mobile. It then cancels the number from the result dialog and confirms that a
 * later search no longer finds it. The second test checks that the history entry gets no tag and
 * that a search needs both a chosen type and some text.
 */
package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrilio.hquc.activity.MainActivity;
import com.zalrilio.hquc.activity.SearchActivity;
import com.zalrilio.hquc.activity.model.TableTypeInfoModel;
import com.zalrilio.hquc.custom.SearchResultDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static void search(SearchActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.ed_search)).setText(text);
        // Validation and the request both start from this click, so callers wait for any server
        // result.
        screen.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void findsNumberByMobileAndCancelsIt() throws Exception {
        MainActivity main = AppHost.loginToMain("demo", "123456");
        ViewGroup tabs = main.findViewById(R.id.mRadioGroup_content);
        // Waits for the four tabs built from the server's table types before taking a number.
        AppHost.waitUntil("tabs", () -> tabs.getChildCount() == 4);
        ((EditText) main.findViewById(R.id.ed_person)).setText("2");
        ((EditText) main.findViewById(R.id.ed_mobile)).setText("13800138000");
        main.findViewById(R.id.tv_take_num).performClick();
        // A number counts as taken once its ticket file exists.
        AppHost.waitUntil("number taken", new File(AppHost.app().getFilesDir(), "tickets/ticket-1.txt")::exists);

        main.findViewById(R.id.iv_search).performClick();
        SearchActivity screen = AppHost.follow(SearchActivity.class);
        ((ViewGroup) screen.findViewById(R.id.id_flowlayout)).getChildAt(0).performClick();
        search(screen, "13800138000");
        AppHost.waitUntil("result dialog", () -> ShadowDialog.getLatestDialog() instanceof SearchResultDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        String message = ((TextView) result.findViewById(R.id.tv_message)).getText().toString();
        // The dialog message must show both the mobile and the number A001 that was taken.
        assertTrue(message, message.contains("13800138000") && message.contains("排队号码为：A001"));

        result.findViewById(R.id.btn_cdialog_left).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The left button sends the cancel while a loading dialog shows; that dialog closing marks
        // the request as done.
        AppHost.waitUntil("cancel sent", () -> !loading.isShowing());
        search(screen, "1");
        // Searching for the digit part of the cancelled number finds nothing, so the cancel
        // removed it from the queue.
        AppHost.waitUntil("no match", () -> "查询无该排队".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchNeedsTypeAndTextAndOffersNoHistory() throws Exception {
        ArrayList<TableTypeInfoModel> types = new ArrayList<>();
        types.add(new TableTypeInfoModel());
        types.add(new TableTypeInfoModel());
        types.get(0).c_ntype = "小桌";
        // The history table is added last and gets no tag, which is why only two tags appear.
        types.add(TableTypeInfoModel.initHistoryTable());
        SearchActivity screen = AppHost.open(SearchActivity.class,
                new Intent(AppHost.app(), SearchActivity.class).putParcelableArrayListExtra("INTENT_FOR_TABLE_DATA", types));
        ViewGroup tags = screen.findViewById(R.id.id_flowlayout);
        assertEquals(2, tags.getChildCount());
        assertEquals("小桌", ((TextView) tags.getChildAt(0)).getText().toString());

        search(screen, "1");
        // With no type chosen, the search is refused before the text is checked.
        assertEquals("请选择队列", ShadowToast.getTextOfLatestToast());
        tags.getChildAt(0).performClick();
        search(screen, "");
        // With a type chosen, empty text is refused with its own toast.
        assertEquals("请输入号码数字部分或者手机号", ShadowToast.getTextOfLatestToast());
        // A second click on the chosen tag clears the choice, so the next search again asks for a
        // queue.
        tags.getChildAt(0).performClick();
        search(screen, "1");
        assertEquals("请选择队列", ShadowToast.getTextOfLatestToast());
    }
}
