/*
 * Tests the networking layer (tasks, requests, error messages) on Robolectric against a local
 * `HttpServer` or an unreachable port. `Probe` and `StrProbe` are minimal JSON and string tasks
 * whose URL, parameters, https upgrade and retry count each test sets. `Probe` also counts built
 * requests and records retry numbers. `run` executes a task, records the listener callbacks in
 * order and blocks until a result arrives. `serve` starts a loopback server that answers redirects
 * or echoes the request method, so the tests can check redirects, charsets, encoding, retries and
 * the mapping from errors to user messages.
 */
package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lib.volley.net.json.FormRequest;
import com.lib.volley.net.json.StringRequest;
import com.lib.volley.net.model.BasicNameValuePair;
import com.lib.volley.net.model.NameValuePair;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.model.NetResultImpl;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.BaseTask;
import com.lib.volley.net.task.JsonTask;
import com.lib.volley.net.task.StringTask;
import com.sun.net.httpserver.HttpServer;
import com.zalrilio.hquc.queue.LoginTask;
import com.zalrilio.hquc.utils.ErrorMessages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * Set only by `serve`; `tearDown` stops it so each test frees its port.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    static class Probe extends JsonTask {
        String url;
        List<NameValuePair> params;
        boolean https;
        /**
         * `retries` is returned as the task's maximum retry count. `built` counts every
         * `createRequest` call, including each retry's rebuild.
         */
        int retries, built;
        final List<Integer> retried = new ArrayList<>();

        Probe(String url) {
            this.url = url;
        }

        @Override public int getMethod() { return Request.Method.POST; }
        @Override public String getUrl() { return url; }
        @Override public List<NameValuePair> getParams() { return params; }
        @Override protected boolean shouldUpgradeToHttps() { return https; }
        @Override protected int getMaxRetries() { return retries; }
        /**
         * Records the 1-based number of each retry, so two retries leave [1, 2].
         */
        @Override protected void onRetry(int retry, Request<JSONObject> next) { retried.add(retry); }
        @Override public NetResult parseResponse(JSONObject o) { return new NetResultImpl(true, o); }
        /**
         * Turns the error into the same user message that `message` gives, so tests can compare
         * the text directly.
         */
        @Override public NetResult parseError(TaiUNetError e) { return new NetResultImpl(-1, message(e)); }

        @Override
        public Request<JSONObject> createRequest() {
            // Counted before delegating, so the count includes requests whose build or send later
            // fails.
            built++;
            return super.createRequest();
        }
    }

    static class StrProbe extends StringTask {
        String url;
        List<NameValuePair> params;
        boolean https;

        StrProbe(String url) {
            this.url = url;
        }

        @Override public int getMethod() { return Request.Method.GET; }
        @Override public String getUrl() { return url; }
        @Override public List<NameValuePair> getParams() { return params; }
        @Override protected boolean shouldUpgradeToHttps() { return https; }
        @Override public NetResult parseResponse(String s) { return new NetResultImpl(true, s); }
        @Override public NetResult parseError(TaiUNetError e) { return new NetResultImpl(-1, message(e)); }
    }

    static String message(TaiUNetError e) {
        // Maps through the status code and error type that `TaiUNetError` carries; the
        // `VolleyError` overload below converts first and ends here.
        return ErrorMessages.getErrorMessage(e.statusCode, e.errorType);
    }

    static String message(VolleyError error) {
        return message(TaiUNetError.error(error));
    }

    static NetworkResponse status(int code) {
        // An empty body and headers are enough, since message mapping uses only the status code.
        return new NetworkResponse(code, new byte[0], Collections.<String, String>emptyMap(), false);
    }

    private static NetResult run(BaseTask<?> task, List<String> events) {
        // A one-element array lets the anonymous listener hand the result back to this method.
        final NetResult[] out = new NetResult[1];
        task.setStateListener(new BaseTask.StateListener() {
            @Override public <T> void onStart(BaseTask<T> t) { events.add("start"); }
            @Override public <T> void onFinish(BaseTask<T> t) { events.add("finish"); }
        });
        task.setResultListener(new BaseTask.ResultListener() {
            @Override
            public <T> void onResult(BaseTask<T> t, NetResult result) {
                // Records the thread the result arrives on, which is how the first test proves
                // delivery on the main looper.
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "result on main" : "result elsewhere");
                out[0] = result;
            }
        });
        task.execute();
        // `execute` returns before the request finishes, so this waits for the result listener to
        // fire.
        AppHost.waitUntil("result", () -> out[0] != null);
        return out[0];
    }

    private static NetResult run(BaseTask<?> task) {
        return run(task, new ArrayList<>());
    }

    private String serve() throws Exception {
        // Port 0 lets the system pick a free port; `base` then reads the chosen port back for the
        // URLs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Paths of a 3 and two digits answer with that status and a `Location` to /ok, with no
            // body (length -1). So /302 ends at /ok, which echoes the method the redirect used.
            if (path.matches("/3\\d\\d")) {
                ex.getResponseHeaders().set("Location", base + "/ok");
                ex.sendResponseHeaders(Integer.parseInt(path.substring(1)), -1);
            } else {
                boolean gbk = path.equals("/gbk");
                // Only /gbk answers with GBK-encoded text and a matching charset header. Every
                // other path answers with JSON naming the request method, e.g. {"method":"GET"}.
                byte[] body = (gbk ? "中文" : "{\"method\":\"" + ex.getRequestMethod() + "\"}").getBytes(gbk ? "GBK" : "UTF-8");
                ex.getResponseHeaders().set("Content-Type", gbk ? "text/plain; charset=GBK" : "application/json");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            // Closing the exchange ends the response, including the body-less redirects.
            ex.close();
        });
        server.start();
        return base;
    }

    @Test
    public void taskDeliversResultOnMainThread() {
        LoginTask login = new LoginTask();
        login.prepare("demo", "123456", false);
        // Login tasks send form-encoded bodies in UTF-8, checked here on the built request before
        // the task runs.
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", login.createRequest().getBodyContentType());
        List<String> events = new ArrayList<>();
        NetResult result = run(login, events);
        assertTrue(result.isSuccess());
        assertEquals(32, ((JSONObject) result.getData()).optJSONObject("bsloginfo").optString("token").length());
        // The fixed order shows that the start listener fires first, then the result on the main
        // thread, then finish.
        assertEquals(Arrays.asList("start", "result on main", "finish"), events);
    }

    @Test
    public void lostConnectionIsRetriedUpToMaxRetries() throws Exception {
        int port;
        // Binds a free port and closes it again, leaving a port that refuses connections and so
        // yields a no-connection error.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Probe probe = new Probe("http://127.0.0.1:" + port + "/x");
        probe.retries = 2;
        assertEquals("没有网络连接，检查网络后再试吧（App_001）", run(probe).getMessage());
        // With two retries the request is built three times: the first attempt plus one rebuild
        // per retry.
        assertEquals(3, probe.built);
        assertEquals(Arrays.asList(1, 2), probe.retried);
        run(probe);
        // A second run of the same probe adds another three builds (3 + 3 = 6), so the retry count
        // restarts on each execute.
        assertEquals(6, probe.built);

        Probe once = new Probe(probe.url);
        run(once);
        // Without setting `retries` the default is 0, so a failure is not retried and the request
        // is built once.
        assertEquals(1, once.built);
    }

    @Test
    public void redirectsFollowedAsGetOnlyFor301To303() throws Exception {
        String base = serve();
        for (String code : new String[] {"301", "302", "303"}) {
            NetResult result = run(new Probe(base + "/" + code));
            // 301, 302 and 303 are all followed with GET, even though `Probe` sends POST.
            assertTrue(code + " " + result.getMessage(), result.isSuccess());
            assertEquals("GET", ((JSONObject) result.getData()).getString("method"));
        }
        NetResult kept = run(new Probe(base + "/307"));
        // A 307 is not followed. It becomes an error whose message is the fallback used for
        // unmapped codes.
        assertEquals("系统出了一点问题，请稍后再试（LocalTU_100）", kept.getMessage());
        // The string task follows a redirect too and returns the raw echo body.
        assertEquals("{\"method\":\"GET\"}", run(new StrProbe(base + "/302")).getData());
    }

    @Test
    public void paramsEncodedAndHttpUpgradedWhenAsked() {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "x y"),
                new BasicNameValuePair("b", null), new BasicNameValuePair("c", "中&="));
        Probe probe = new Probe("http://h.example/p");
        StrProbe strProbe = new StrProbe("http://h.example/p");
        probe.params = params;
        strProbe.params = params;
        // Spaces become '+', a `null` value becomes an empty value, and other characters are
        // percent-encoded from their UTF-8 bytes. Both task types encode in the same way.
        assertEquals("a=x+y&b=&c=%E4%B8%AD%26%3D", probe.getBody());
        assertEquals("a=x+y&b=&c=%E4%B8%AD%26%3D", strProbe.getBody());
        // With no parameters set the body is empty rather than `null`.
        assertEquals("", new Probe("").getBody());

        assertEquals("http://h.example/p", probe.createRequest().getUrl());
        probe.https = true;
        strProbe.https = true;
        assertEquals("https://h.example/p", probe.createRequest().getUrl());
        // The GET string task appends the encoded body as the query, after the https upgrade.
        assertEquals("https://h.example/p?a=x+y&b=&c=%E4%B8%AD%26%3D", strProbe.createRequest().getUrl());
        for (String kept : new String[] {"https://h.example/p", "ftp://h.example/p", "h.example/p?u=http://x"}) {
            probe.url = kept;
            assertEquals(kept, probe.createRequest().getUrl());
        }
    }

    @Test
    public void formRequestReadsCharsetAndPutsGetBodyInQuery() throws Exception {
        assertEquals("中文", run(new StrProbe(serve() + "/gbk")).getData());
        // The charset comes from the `Content-Type` parameter. In the cases below, a missing or
        // empty charset, a header without a media type, or no header at all gives the default
        // passed in.
        assertEquals("GBK", FormRequest.parseCharset(Collections.singletonMap("Content-Type", "text/html; charset=GBK"), "utf-8"));
        for (String type : new String[] {"text/html", "text/html; charset=", "charset=GBK"}) {
            assertEquals("utf-8", FormRequest.parseCharset(Collections.singletonMap("Content-Type", type), "utf-8"));
        }
        assertEquals("utf-8", FormRequest.parseCharset(Collections.<String, String>emptyMap(), "utf-8"));

        assertEquals("http://h.example/p?a=1&b=2", new StringRequest(Request.Method.GET, "http://h.example/p", "a=1&b=2", null, null).getUrl());
        // When the URL already has a query, the body is joined with '&' instead of '?'.
        assertEquals("http://h.example/p?q=1&a=1", new StringRequest(Request.Method.GET, "http://h.example/p?q=1", "a=1", null, null).getUrl());
        assertEquals("http://h.example/p", new StringRequest(Request.Method.GET, "http://h.example/p", "", null, null).getUrl());
        // Only GET moves the body into the URL; a POST keeps the URL as given.
        assertEquals("http://h.example/p", new StringRequest(Request.Method.POST, "http://h.example/p", "a=1", null, null).getUrl());
    }

    @Test
    public void errorsMapToMessages() {
        assertEquals("服务器请求超时，请稍后再试(App_1001)", message(new TimeoutError()));
        assertEquals("没有网络连接，检查网络后再试吧（App_001）", message(new NoConnectionError()));
        assertEquals("抱歉，系统出了一点小问题，请您稍后再试（TU_404）", message(new ServerError(status(404))));
        assertEquals("当前访问人数过多，请您稍后再试（TU_403）", message(new AuthFailureError(status(403))));
        // A 503 gives the same TU_500 message, so any 5xx status shares one message.
        assertEquals("抱歉，系统出了一点小问题，请您稍后再试（TU_500）", message(new ServerError(status(503))));
        assertEquals("抱歉，系统出了一点小问题，请您稍后再试（TU_600）", message(new ParseError()));
        // A status with no mapping, such as 600, falls back to the LocalTU_100 message.
        assertEquals("系统出了一点问题，请稍后再试（LocalTU_100）", message(new ServerError(status(600))));
    }
}
