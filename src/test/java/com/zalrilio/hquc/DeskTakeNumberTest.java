/*
 * Checks the number-taking form on the board and on a standalone NumberView: keypad input, phone
 * number rules driven by the stored queue_need_mobile parameter, server refusals, ticket files,
 * and search by queue. Tests on the board pause it with quiet, so only the app's own requests
 * refresh the lists. Standalone NumberView tests swap in a listener that records each call in
 * sent, so their assertions compare what the form passed on rather than server results.
 */
package com.zalrilio.hquc;

import static com.zalrilio.hquc.BoardTest.board;
import static com.zalrilio.hquc.BoardTest.quiet;
import static com.zalrilio.hquc.BoardTest.row;
import static com.zalrilio.hquc.BoardTest.rows;
import static com.zalrilio.hquc.BoardTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrilio.hquc.activity.MainActivity;
import com.zalrilio.hquc.activity.model.SystemParamInfo;
import com.zalrilio.hquc.activity.model.SystemParamInfoModel;
import com.zalrilio.hquc.activity.model.TableTypeInfoModel;
import com.zalrilio.hquc.utils.Preferences;
import com.zalrilio.hquc.view.numview.NumberOperListener;
import com.zalrilio.hquc.view.numview.NumberView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeskTakeNumberTest {

    /**
     * Holds one entry per listener call: persons/mobile/type for takes and type/text for searches.
     * JUnit creates a new instance for each test method, so the list starts empty every time.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Presses keypad keys: digits, D for 删除, C for 清空. */
    private static void keys(View root, String keys) {
        GridView grid = root.findViewById(R.id.gridList);
        for (char key : keys.toCharArray()) {
            // Each key's index in this string is its grid position, e.g. D is 3, C is 7 and 0 is
            // 11. A character not in the string gives -1.
            int position = "123D456C7890".indexOf(key);
            grid.performItemClick(null, position, position);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void storeNeedMobile(String value) {
        SystemParamInfoModel param = new SystemParamInfoModel();
        param.c_id = "queue_need_mobile";
        param.c_value = value;
        SystemParamInfo params = new SystemParamInfo();
        params.parminfo = List.of(param);
        // Replaces the whole stored parameter list, so each call sets the mobile rule for the
        // submissions that follow.
        Preferences.getInstance().putObject("SP_SYSTEM_PARAMS", params);
    }

    /** A NumberView of the given clerk type that records what it passes on. */
    private NumberView numberView(MainActivity main, String clerkType) {
        NumberView view = new NumberView(main);
        view.setClerktype(main, clerkType);
        view.setNumberOperListener(new NumberOperListener() {
            @Override
            public void onTakeNumberWithClerk(String persons, String mobile, String type) {
                sent.add(persons + "/" + mobile + "/" + type);
            }

            @Override
            public void onSearch(String type, String text) {
                sent.add(type + "/" + text);
            }

            @Override
            public void onAutoTakeNumber() {
            }
        });
        return view;
    }

    /** Enters persons and mobile, presses 取号 and gives the toast it showed, or "" for none. */
    private static String submit(View view, String persons, String mobile) {
        // Clearing the toasts first means an empty result is certain to mean this submission
        // showed no toast. Server answers arrive later and need waitUntil.
        ShadowToast.reset();
        ((EditText) view.findViewById(R.id.ed_person)).setText(persons);
        ((EditText) view.findViewById(R.id.ed_mobile)).setText(mobile);
        view.findViewById(R.id.tv_take_num).performClick();
        return ShadowToast.shownToastCount() == 0 ? "" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void keypadNumberIsTakenPrintedAndListed() throws Exception {
        MainActivity main = board();
        quiet(main);
        View desk = main.findViewById(R.id.v_number_view);
        // 3D2 types 3, deletes it, then types 2. After the mobile field gets focus, 99C types 99
        // and clears it before the number is typed, leaving persons 2 and mobile 13800138000.
        keys(desk, "3D2");
        desk.findViewById(R.id.ed_mobile).requestFocus();
        keys(desk, "99C13800138000");
        assertEquals("2", text(desk, R.id.ed_person));
        assertEquals("13800138000", text(desk, R.id.ed_mobile));
        desk.findViewById(R.id.tv_take_num).performClick();
        AppHost.waitUntil("number", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A001小桌取号成功\n就餐时间："));
        // A successful take clears both fields.
        assertEquals("", text(desk, R.id.ed_person) + text(desk, R.id.ed_mobile));
        // The printed ticket is written as tickets/ticket-1.txt in the app's files directory.
        String ticket = new String(Files.readAllBytes(new File(main.getFilesDir(), "tickets/ticket-1.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(ticket, ticket.contains("排队号：A001\n桌型：小桌（2人）"));
        assertTrue(ticket, ticket.contains("QR: http://service.example/queapi/look.php?cusid=C000000001&pdno=1\n扫码实时查询排队情况"));
        AppHost.waitUntil("refresh", () -> rows(main, 0).equals(List.of("A001")));
        assertEquals("13800138000", text(row(main, 0, 0), R.id.tv_mobile_number));
    }

    @Test
    public void deskRefusesEmptyPersonsABadMobileAndWhatTheServerRefuses() throws Exception {
        MainActivity main = board();
        quiet(main);
        storeNeedMobile("1");
        View desk = main.findViewById(R.id.v_number_view);
        assertEquals("顾客人数不能为空", submit(desk, "", "13800138000"));
        // Mobile numbers of ten or twelve digits are refused, while an eleven-digit number is
        // accepted.
        assertEquals("手机号码输入不合法", submit(desk, "2", "1380013800"));
        assertEquals("手机号码输入不合法", submit(desk, "2", "138001380001"));
        // Eleven persons passes the local checks and shows no toast at once; the server's refusal
        // arrives later.
        assertEquals("", submit(desk, "11", ""));
        AppHost.waitUntil("refusal", () -> "没有适合11人的桌型".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", submit(desk, "5", ""));
        AppHost.waitUntil("number", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("C001大桌取号成功"));
        AppHost.waitUntil("refresh", () -> tabs(main).equals("小桌:0 中桌:0 大桌:1 历史"));
        assertFalse(new File(main.getFilesDir(), "tickets/ticket-2.txt").exists());
    }

    @Test
    public void selfServiceMobileRulesFollowTheParamsExceptFor111589() throws Exception {
        MainActivity main = board();
        NumberView view = numberView(main, "C");
        // Before the parameter is stored, an empty mobile number passes.
        assertEquals("", submit(view, "2", ""));
        storeNeedMobile("1");
        assertEquals("手机号码不能为空", submit(view, "2", ""));
        assertEquals("手机号码输入不合法", submit(view, "2", "1380013800a"));
        assertEquals("", submit(view, "2", "13800138000"));
        // With a mobile number required, 111589 persons is still accepted without one, but any
        // mobile number given must still be valid.
        assertEquals("", submit(view, "111589", ""));
        assertEquals("手机号码输入不合法", submit(view, "111589", "123"));
        storeNeedMobile("0");
        assertEquals("", submit(view, "3", ""));
        // Only the accepted submissions reach the listener, each carrying the type C set through
        // setClerktype.
        assertEquals(List.of("2//C", "2/13800138000/C", "111589//C", "3//C"), sent);
    }

    @Test
    public void searchNeedsATypeAndText() throws Exception {
        MainActivity main = board();
        NumberView view = numberView(main, "S");
        List<TableTypeInfoModel> types = new ArrayList<>();
        for (String code : new String[] {"A", "B"}) {
            TableTypeInfoModel type = new TableTypeInfoModel();
            type.c_ncode = code;
            type.c_ntype = code + "桌";
            types.add(type);
        }
        // Types A and B give two tags, so the tag at index 1 is B.
        view.setSearchView(true, types);
        ViewGroup tags = view.findViewById(R.id.id_flowlayout);
        EditText search = view.findViewById(R.id.ed_search);
        search.setText("12");
        view.findViewById(R.id.tv_search).performClick();
        assertEquals("请选择队列", ShadowToast.getTextOfLatestToast());
        // Searching before any tag is chosen shows the choose-queue toast, and choosing a tag with
        // empty text shows the text toast. The tag with 12 gives the only recorded search, B/12.
        // Clicking the same tag again deselects it, so the next search shows the choose-queue
        // toast again.
        tags.getChildAt(1).performClick();
        search.setText("");
        view.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入号码数字部分或者手机号", ShadowToast.getTextOfLatestToast());
        search.setText("12");
        view.findViewById(R.id.tv_search).performClick();
        tags.getChildAt(1).performClick();
        ShadowToast.reset();
        view.findViewById(R.id.tv_search).performClick();
        assertEquals("请选择队列", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("B/12"), sent);
    }
}
