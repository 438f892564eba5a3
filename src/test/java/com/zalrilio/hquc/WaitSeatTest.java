/*
 * Tests the wait-seat screen's per-table-type listing. The take helper types a persons count on
 * MainActivity and waits for the n-th ticket file. The row helper renders one adapter row and
 * joins the type, the current ticket number and the wait count with spaces. After a two-person
 * ticket, the first type shows A001 with one waiting and the second type none. A four-person
 * ticket appears in the second type only after the refresh button is pressed. Without a login the
 * screen shows the server's refusal and an empty list.
 */
package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hquc.activity.MainActivity;
import com.zalrilio.hquc.activity.WaitSeatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WaitSeatTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static void take(MainActivity main, String persons, int ticket) {
        ((EditText) main.findViewById(R.id.ed_person)).setText(persons);
        main.findViewById(R.id.tv_take_num).performClick();
        // TicketPrinter names files by the first unused number, so ticket must be 1 for a test's
        // first take and 2 for its second.
        AppHost.waitUntil("number taken", new File(AppHost.app().getFilesDir(), "tickets/ticket-" + ticket + ".txt")::exists);
    }

    private static String row(ListView list, int position) {
        // Passing null as convertView builds a fresh row each call, so the text reflects the
        // adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_c_n_type)).getText() + " " + ((TextView) row.findViewById(R.id.tv_jh_no)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv_wait_num)).getText();
    }

    @Test
    public void showsWaitingPerTypeAndRefreshes() throws Exception {
        MainActivity main = AppHost.loginToMain("demo", "123456");
        take(main, "2", 1);
        WaitSeatActivity screen = AppHost.open(WaitSeatActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        AppHost.waitUntil("rows", () -> list.getAdapter().getCount() == 3);
        assertEquals("小桌 A001 1", row(list, 0));
        // A type with no ticket has an empty number, hence the double space: type, "", then 0
        // waiting.
        assertEquals("中桌  0", row(list, 1));

        take(main, "4", 2);
        TextView refresh = screen.findViewById(R.id.tv_right);
        assertEquals("刷新", refresh.getText().toString());
        refresh.performClick();
        // Polls until the refreshed data is rendered, with the four-person ticket B001 listed in
        // the second type.
        AppHost.waitUntil("refreshed", () -> row(list, 1).equals("中桌 B001 1"));
    }

    @Test
    public void refusedRequestShowsServerMessage() {
        WaitSeatActivity screen = AppHost.open(WaitSeatActivity.class);
        AppHost.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        ListAdapter rows = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
        assertEquals(0, rows.getCount());
    }
}
