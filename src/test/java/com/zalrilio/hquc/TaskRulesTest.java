package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lib.volley.net.model.BasicNameValuePair;
import com.lib.volley.net.model.NameValuePair;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.JsonTask;
import com.zalrilio.hquc.queue.CancelTask;
import com.zalrilio.hquc.queue.GetQueueTask;
import com.zalrilio.hquc.queue.LoginTask;
import com.zalrilio.hquc.queue.SpeakTask;
import com.zalrilio.hquc.queue.SystemParamTask;
import com.zalrilio.hquc.queue.TakeNumTask;
import com.zalrilio.hquc.queue.WaitSeatInfoTask;
import com.zalrilio.hquc.utils.DataUtils;
import com.zalrilio.hquc.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    private static final String DEFAULT = "亲，服务器错误～";
    private static final String[] REPLIES = {"{rt:1}", "{rt:0,err:e}", "{rt:0}", "{rt:-3,err:e}", "{rt:2}", "{}"};

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static String summary(NetResult result) {
        return result.isSuccess() + " " + result.getCode() + " " + result.getMessage();
    }

    private static void check(JsonTask task, String... expected) throws Exception {
        for (int i = 0; i < REPLIES.length; i++) {
            String got = summary(task.parseResponse(new JSONObject(REPLIES[i])));
            assertEquals(task.getClass().getSimpleName() + " " + REPLIES[i], expected[i].replace("D", DEFAULT), got);
        }
        assertEquals("false -1 " + DEFAULT, summary(task.parseResponse(null)));
    }

    @Test
    public void parseResponseReadsRtAndErr() throws Exception {
        check(new LoginTask(), "true -1 ", "false -1 e", "false -1 D", "false -3 ", "false -1 D", "true -1 ");
        check(new GetQueueTask(), "true -1 ", "true -1 ", "true -1 ", "false -1 e", "false -1 D", "true -1 ");
        for (JsonTask task : new JsonTask[] {new SpeakTask(), new CancelTask(), new SystemParamTask(), new WaitSeatInfoTask()}) {
            check(task, "true -1 ", "false -1 e", "false -1 D", "false -1 e", "false -1 D", "true -1 ");
        }
        NetResult choose = new LoginTask().parseResponse(new JSONObject("{rt:-3,selecusid:[{c_cusid:C2}]}"));
        assertEquals("C2", ((JSONObject) choose.getData()).getJSONArray("selecusid").getJSONObject(0).getString("c_cusid"));
        assertEquals("false -1 ", summary(new GetQueueTask().parseResponse(new JSONObject("{rt:2,err:''}"))));
        assertEquals("false -1 " + DEFAULT, summary(new SpeakTask().parseResponse(new JSONObject("{rt:'x'}"))));
    }

    @Test
    public void takeNumberReplyReadAsTextItems() {
        TakeNumTask task = new TakeNumTask();
        NetResult taken = task.parseResponse("\u0002rt=1\u0003\u0002jhno=A001\u0003\u0002prndata=桌型=小桌\n2人\u0003\u0002prnurl=http://x/?a=1");
        assertTrue(taken.isSuccess());
        Map<?, ?> items = (Map<?, ?>) taken.getData();
        assertEquals("A001", items.get("jhno"));
        assertEquals("桌型=小桌\n2人", items.get("prndata"));
        assertEquals("http://x/?a=1", items.get("prnurl"));

        NetResult refused = task.parseResponse("\u0002rt=0\u0003\u0002err=没有适合11人的桌型");
        assertFalse(refused.isSuccess());
        assertEquals("没有适合11人的桌型", refused.getMessage());
        assertFalse(task.parseResponse("\u0002rt=10").isSuccess());
        assertEquals("false -1 " + DEFAULT, summary(task.parseResponse(null)));
    }

    private static String sha1(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static void assertSigned(String query, String signed) throws Exception {
        Matcher m = Pattern.compile("\\?tcktimeonce=(\\d+)&tcksigntype=sha1&tcksign=(\\w+)").matcher(query);
        assertTrue(query, m.matches());
        assertEquals(sha1(signed + m.group(1)), m.group(2));
    }

    @Test
    public void signedQueryAndSchemeAsServerExpects() throws Exception {
        String body = "{\"dotype\":\"queueget\",\"token\":\"中\"}";
        assertSigned(DataUtils.buildSignedQuery(body, "key1"), body + "SIGN_SALT_PLACEHOLDERkey1");
        assertSigned(DataUtils.buildSignedQuery(body, ""), body + "SIGN_SALT_PLACEHOLDERDEFAULT_TOKEN_PLACEHOLDER");
        List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("uid", "demo"), new BasicNameValuePair("imei", ""));
        assertSigned(DataUtils.buildSignedQuery(form, null), "uid=demo&imei=SIGN_SALT_PLACEHOLDERDEFAULT_TOKEN_PLACEHOLDER");

        assertEquals("http://s.example/a.php?b=1", DataUtils.withNetworkScheme("https://s.example/a.php?b=1"));
        assertEquals("", DataUtils.withNetworkScheme(""));
        Preferences.getInstance().putString("SP_PERSONAL_SETTING_FOR_NET_TYPE", "https");
        assertEquals("https://s.example/a.php", DataUtils.withNetworkScheme("http://s.example/a.php"));
        assertEquals("http://127.0.0.1:81/a", DataUtils.withNetworkScheme("http://127.0.0.1:81/a"));
    }
}
