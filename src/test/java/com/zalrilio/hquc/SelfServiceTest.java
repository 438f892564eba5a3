/*
 * Drives the self-service take-number screen under Robolectric, starting each test from
 * AppHost.reset and filling the persons and mobile fields through the take helper. The first test
 * logs in and opens the system-data screen so the params get cached in Preferences under
 * SP_SYSTEM_PARAMS. It then checks that TakeNumberActivity shows the cached marquee text, and that
 * a successful take writes a ticket file, shows a success toast and clears the persons field. The
 * second test seeds params that require a mobile number and walks the validation toasts in order.
 * It then checks that back leaves the screen open while the persons value 111589 finishes it.
 */
package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrilio.hquc.activity.SysDataSearchActivity;
import com.zalrilio.hquc.activity.TakeNumberActivity;
import com.zalrilio.hquc.activity.model.SystemParamInfo;
import com.zalrilio.hquc.activity.model.SystemParamInfoModel;
import com.zalrilio.hquc.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelfServiceTest {

    @Before
    public void setUp() throws Exception {
        // The first test expects ticket-1.txt, and TicketPrinter only picks that name when no
        // earlier ticket file is left, so each test depends on this reset.
        AppHost.reset();
    }

    private static void take(TakeNumberActivity screen, String persons, String mobile) {
        ((EditText) screen.findViewById(R.id.ed_person)).setText(persons);
        ((EditText) screen.findViewById(R.id.ed_mobile)).setText(mobile);
        // The same screen is reused between calls, so each call overwrites both fields before
        // clicking; an empty string stands for a field left blank.
        screen.findViewById(R.id.tv_take_num).performClick();
    }

    @Test
    public void guestTakesNumberUnderTheParamsMarquee() throws Exception {
        AppHost.loginToMain("demo", "123456");
        AppHost.open(SysDataSearchActivity.class);
        // The params arrive asynchronously after the system-data screen opens. The marquee is
        // checked right after TakeNumberActivity opens, so opening it before the cache is filled
        // would miss the text.
        AppHost.waitUntil("params cached", () -> Preferences.getInstance().getObject("SP_SYSTEM_PARAMS") != null);
        TakeNumberActivity screen = AppHost.open(TakeNumberActivity.class);
        TextView marquee = screen.findViewById(R.id.v_marquee_textview);
        assertEquals(View.VISIBLE, marquee.getVisibility());
        assertEquals("欢迎光临，请留意叫号，过号需重新排队", marquee.getText().toString());

        take(screen, "2", "");
        File printed = new File(AppHost.app().getFilesDir(), "tickets/ticket-1.txt");
        // The ticket is written only once the server reply is handled, so the test polls for the
        // file before it looks at the toast.
        AppHost.waitUntil("ticket printed", printed::exists);
        // The toast text is also passed as the failure message, so a mismatch shows what was
        // actually displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("A001小桌取号成功"));
        String ticket = new String(Files.readAllBytes(printed.toPath()), "UTF-8");
        assertTrue(ticket, ticket.contains("排队号：A001") && ticket.contains("扫码实时查询排队情况"));
        assertEquals("", ((EditText) screen.findViewById(R.id.ed_person)).getText().toString());
    }

    @Test
    public void paramsDecideMobileAndOnlyTheCodeCloses() throws Exception {
        // The stored list holds only queue_need_mobile=1 and no marquee entry, so no login or
        // server call is needed and the marquee is GONE.
        SystemParamInfoModel needMobile = new SystemParamInfoModel();
        needMobile.c_id = "queue_need_mobile";
        needMobile.c_value = "1";
        SystemParamInfo params = new SystemParamInfo();
        params.parminfo = Collections.singletonList(needMobile);
        Preferences.getInstance().putObject("SP_SYSTEM_PARAMS", params);
        TakeNumberActivity screen = AppHost.open(TakeNumberActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.v_marquee_textview).getVisibility());

        // Validation order is empty persons, then empty mobile, then a 10-digit mobile rejected as
        // malformed. Each refusal toast is checked right after the click, so these checks happen
        // without any server round trip.
        take(screen, "", "");
        assertEquals("顾客人数不能为空", ShadowToast.getTextOfLatestToast());
        take(screen, "2", "");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        take(screen, "2", "1380013800");
        assertEquals("手机号码输入不合法", ShadowToast.getTextOfLatestToast());
        take(screen, "2", "13800138000");
        // An 11-digit mobile passes validation and goes to the server; with no login the reply is
        // a refusal, so the test waits until the toast changes from the previous validation
        // message.
        AppHost.waitUntil("refusal", () -> !"手机号码输入不合法".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // Back alone does not finish this screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // Typing 111589 as persons with an empty mobile finishes the screen instead of taking a
        // number.
        take(screen, "111589", "");
        assertTrue(screen.isFinishing());
    }
}
