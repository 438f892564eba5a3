/*
 * Stand-in for the app's servers (login, queue API, version check, APK download, log FTP), built with the
 * tests and not part of the app. HTTP on 127.0.0.1:80 and FTP on 127.0.0.1:21; the JVM hosts file
 * (src/test/resources/hosts) points the app's host names here. Accounts, shops, table types, params and the
 * newest version come from stubs/backend/backend-data.json; queue numbers live in memory, per shop, and every
 * answer is computed from that state. reset() reloads the data file and clears all numbers; issued tokens stay valid.
 */
package com.zalrilio.hquc.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public final class BackendServer {

    /** What reset() and publishVersion() reach through JMX, so that a caller in another class loader finds the running server. */
    public interface Control {
        void reload();

        void publish(int ver, String verName, String content);
    }

    private static final String MBEAN = "com.zalrilio.hquc.backend:type=BackendServer";
    private static final String DATA_FILE = "stubs/backend/backend-data.json";
    private static final String FTP_HOME = "target/backend-ftp";
    private static final String DOWNLOAD_BASE = "http://app.example/dl2668/";
    private static final String[] STATE_NAMES = {"排队中", "已就餐", "已过号", "已取消"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static synchronized void start() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBEAN);
            if (mbs.isRegistered(name)) {
                return; // already running in this JVM (maybe started from another class loader)
            }
            ClassLoader system = ClassLoader.getSystemClassLoader();
            if (BackendServer.class.getClassLoader() != system) {
                // e.g. called inside Robolectric's sandbox: run the server from the plain class path instead
                try {
                    Class.forName(BackendServer.class.getName(), true, system).getMethod("start").invoke(null);
                    return;
                } catch (ClassNotFoundException e) {
                    // not on the system class path: run it from here
                }
            }
            State state = new State();
            state.reload();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", state::handle);
            http.setExecutor(Executors.newFixedThreadPool(4));
            http.start();
            startFtp(state.data.getAsJsonObject("ftp"));
            mbs.registerMBean(new StandardMBean(state, Control.class), name);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static synchronized void reset() {
        call("reload", new Object[0], new String[0]);
    }

    public static synchronized void publishVersion(int ver, String verName, String content) {
        call("publish", new Object[]{ver, verName, content}, new String[]{"int", String.class.getName(), String.class.getName()});
    }

    private static void call(String operation, Object[] args, String[] signature) {
        start();
        try {
            ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(MBEAN), operation, args, signature);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: " + operation + " failed", e);
        }
    }

    private static void startFtp(JsonObject ftp) throws Exception {
        File home = new File(FTP_HOME).getAbsoluteFile();
        home.mkdirs();
        DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
        dataConnection.setPassiveAddress("127.0.0.1");
        dataConnection.setPassivePorts("40000-40009");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        listener.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
        BaseUser user = new BaseUser();
        user.setName(ftp.get("user").getAsString());
        user.setPassword(ftp.get("password").getAsString());
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        factory.createServer().start();
    }

    /** One queue number. */
    static final class Num {
        int pdno, seq, gnum, state; // state: 0 waiting, 1 finished, 2 passed, 3 cancelled
        String ncode, jhno, mobile;
        long taken;
    }

    /** The numbers of one shop. */
    static final class Shop {
        final List<Num> nums = new ArrayList<>();
        final Map<String, Integer> lastSeq = new HashMap<>();
        final Map<String, String> lastCalled = new HashMap<>();
        int nextPdno = 1;
    }

    static final class State implements Control {
        JsonObject data;
        JsonObject version;
        final Map<String, String[]> sessions = new HashMap<>(); // token -> {cusid, apikey}
        final Map<String, Shop> shops = new HashMap<>();

        @Override
        public synchronized void reload() {
            try {
                data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            }
            version = data.getAsJsonObject("version").deepCopy();
            shops.clear();
        }

        @Override
        public synchronized void publish(int ver, String verName, String content) {
            version.addProperty("ver", ver);
            version.addProperty("vername", verName);
            version.addProperty("content", content);
            version.addProperty("updatetime", time(now()));
        }

        void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (path.equals("/bcs/login/bcslogin.php")) {
                    send(ex, 200, "application/json; charset=utf-8", login(body, query));
                } else if (path.equals("/queapi/queueapi.php")) {
                    String reply = queue(body, query, ex.getRequestHeaders().getFirst("Host"));
                    send(ex, 200, (reply.startsWith("\u0002") ? "text/plain" : "application/json") + "; charset=utf-8", reply);
                } else if (path.equals("/getappver.php")) {
                    send(ex, 200, "text/xml; charset=utf-8", versionXml());
                } else if (path.startsWith("/dl2668/")) {
                    byte[] apk = new byte[apkSize()];
                    for (int i = 0; i < apk.length; i++) {
                        apk[i] = (byte) (i * 31 + 7);
                    }
                    ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                    ex.sendResponseHeaders(200, apk.length);
                    ex.getResponseBody().write(apk);
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", "stand-in error: " + e);
            } finally {
                ex.close();
            }
        }

        synchronized String login(String body, Map<String, String> query) {
            Map<String, String> form = parseForm(body);
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
            if (!signOk(signed.toString(), "DEFAULT_TOKEN_PLACEHOLDER", query)) {
                return GSON.toJson(error("签名校验失败"));
            }
            JsonObject account = find(data.getAsJsonArray("accounts"), "uid", form.get("uid"));
            if (account == null || !hex("MD5", account.get("password").getAsString() + "YOUR_PASSWORD_SALT").equalsIgnoreCase(form.get("pwd"))) {
                return GSON.toJson(error("用户名或密码错误"));
            }
            List<String> ids = new ArrayList<>();
            for (JsonElement id : account.getAsJsonArray("shops")) {
                ids.add(id.getAsString());
            }
            List<Object> shopList = new ArrayList<>();
            String cusid = form.get("cusid");
            if (ids.size() > 1 && !ids.contains(cusid)) {
                for (String id : ids) {
                    shopList.add(shopInfo(id));
                }
                return GSON.toJson(map("rt", -3, "selecusid", shopList));
            }
            String chosen = ids.contains(cusid) ? cusid : ids.get(0);
            shopList.add(shopInfo(chosen));
            for (String id : ids) {
                if (!id.equals(chosen)) {
                    shopList.add(shopInfo(id));
                }
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            String apikey = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, new String[]{chosen, apikey});
            return GSON.toJson(map("rt", 1, "bsloginfo", map("c_name", account.get("c_name").getAsString(),
                    "apikey", apikey, "token", token, "pdshop", shopList)));
        }

        synchronized String queue(String body, Map<String, String> query, String host) {
            JsonObject req;
            try {
                req = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return GSON.toJson(error("请求格式错误"));
            }
            String dotype = str(req, "dotype");
            boolean textReply = "queueadd".equals(dotype);
            String[] session = sessions.get(str(req, "token"));
            String err = null;
            if (session == null) {
                err = "登录已失效，请重新登录";
            } else if (!signOk(body, session[1], query)) {
                err = "签名校验失败";
            } else if (!session[0].equals(str(req, "cusid"))) {
                err = "门店与登录不符";
            }
            if (err != null) {
                return textReply ? text("rt", "0", "err", err) : GSON.toJson(error(err));
            }
            String cusid = session[0];
            Shop shop = shops.computeIfAbsent(cusid, k -> new Shop());
            switch (dotype) {
                case "queueadd":
                    return add(cusid, shop, req, host);
                case "queueget":
                    return get(shop, req);
                case "queuespeak": {
                    Num n = byPdno(shop, req);
                    if (n == null) {
                        return GSON.toJson(error("排队号不存在"));
                    }
                    shop.lastCalled.put(n.ncode, n.jhno);
                    return GSON.toJson(map("rt", 1, "spktext", "请" + n.jhno + "号顾客就餐"));
                }
                case "queuefinish":
                    return change(shop, req, 1, 0, 2);
                case "queueexpire":
                    return change(shop, req, 2, 0);
                case "queuecancle":
                    return change(shop, req, 3, 0, 2);
                case "queuerevoke":
                    return change(shop, req, 0, 2, 3);
                case "queuedal":
                    shops.put(cusid, new Shop());
                    return GSON.toJson(map("rt", 1));
                case "queueparmget":
                    return GSON.toJson(map("rt", 1, "parminfo", data.getAsJsonArray("params")));
                case "queuewaitget": {
                    List<Object> waitinfo = new ArrayList<>();
                    for (JsonElement t : types()) {
                        String code = str(t.getAsJsonObject(), "c_ncode");
                        Integer seq = shop.lastSeq.get(code);
                        waitinfo.add(map("c_ntype", str(t.getAsJsonObject(), "c_ntype"),
                                "spkno", shop.lastCalled.getOrDefault(code, ""),
                                "jhno", seq == null ? "" : jhno(code, seq),
                                "waitnum", "" + waiting(shop, code, Integer.MAX_VALUE)));
                    }
                    return GSON.toJson(map("rt", 1, "waitinfo", waitinfo));
                }
                default:
                    return GSON.toJson(error("未知操作：" + dotype));
            }
        }

        String add(String cusid, Shop shop, JsonObject req, String host) {
            int gnum = toInt(str(req, "gnum"));
            JsonObject type = null;
            for (JsonElement t : types()) {
                JsonObject o = t.getAsJsonObject();
                if (gnum >= o.get("min").getAsInt() && gnum <= o.get("max").getAsInt()) {
                    type = o;
                    break;
                }
            }
            if (type == null) {
                return text("rt", "0", "err", gnum <= 0 ? "请输入就餐人数" : "没有适合" + gnum + "人的桌型");
            }
            Num n = new Num();
            n.ncode = str(type, "c_ncode");
            n.pdno = shop.nextPdno++;
            n.seq = shop.lastSeq.merge(n.ncode, 1, Integer::sum);
            n.jhno = jhno(n.ncode, n.seq);
            n.gnum = gnum;
            n.mobile = str(req, "mobile");
            n.taken = now();
            int ahead = waiting(shop, n.ncode, Integer.MAX_VALUE);
            shop.nums.add(n);
            String time = time(n.taken);
            String ticket = str(shopInfo(cusid), "c_cusname") + "\n排队号：" + n.jhno + "\n桌型：" + str(type, "c_ntype")
                    + "（" + gnum + "人）\n前面等待：" + ahead + "桌\n取号时间：" + time;
            return text("rt", "1", "jhno", n.jhno, "ntype", str(type, "c_ntype"), "shifttime", time,
                    "prndata", ticket, "prnurl", "http://" + host + "/queapi/look.php?cusid=" + cusid + "&pdno=" + n.pdno);
        }

        String get(Shop shop, JsonObject req) {
            String ncode = str(req, "ncode");
            if (ncode.isEmpty()) {
                ncode = str(types().get(0).getAsJsonObject(), "c_ncode");
            }
            List<Object> typeInfo = new ArrayList<>();
            for (JsonElement t : types()) {
                String code = str(t.getAsJsonObject(), "c_ncode");
                typeInfo.add(map("c_ncode", code, "c_ntype", str(t.getAsJsonObject(), "c_ntype"),
                        "pdnum", waiting(shop, code, Integer.MAX_VALUE)));
            }
            boolean history = "LS".equals(ncode);
            String pdno = str(req, "pdno");
            String skey = str(req, "skey");
            List<Object> queueInfo = new ArrayList<>();
            for (Num n : shop.nums) {
                boolean listed = history ? n.state == 2 || n.state == 3 : n.state == 0 && n.ncode.equals(ncode);
                if (!listed || (!pdno.isEmpty() && toInt(pdno) != n.pdno)) {
                    continue;
                }
                if (!skey.isEmpty() && !skey.equalsIgnoreCase(n.jhno) && !skey.equals(n.mobile)
                        && !(skey.matches("\\d{1,4}") && Integer.parseInt(skey) == n.seq)) {
                    continue;
                }
                queueInfo.add(map("i_pdno", n.pdno, "c_jhno", n.jhno, "c_ncode", n.ncode, "i_gnum", n.gnum,
                        "c_mobile", n.mobile, "i_state", n.state, "i_sign", 0, "i_comment", 0, "c_id", "", "c_openid", "",
                        "waitnum", "" + (n.state == 0 ? waiting(shop, n.ncode, n.pdno) : 0),
                        "minus", "" + (now() - n.taken) / 60000));
            }
            return GSON.toJson(map("rt", 1, "tabletypeinfo", typeInfo, "queueinfo", queueInfo));
        }

        String change(Shop shop, JsonObject req, int to, int... from) {
            Num n = byPdno(shop, req);
            if (n == null) {
                return GSON.toJson(error("排队号不存在"));
            }
            for (int state : from) {
                if (n.state == state) {
                    n.state = to;
                    return GSON.toJson(map("rt", 1));
                }
            }
            return GSON.toJson(error(n.jhno + "号" + STATE_NAMES[n.state] + "，不能操作"));
        }

        synchronized String versionXml() {
            return "<xml><app>" + esc(str(version, "app")) + "</app><vername>" + esc(str(version, "vername"))
                    + "</vername><ver>" + str(version, "ver") + "</ver><updatetime>" + esc(str(version, "updatetime"))
                    + "</updatetime><filename>" + esc(str(version, "filename")) + "</filename><downurl>"
                    + esc(DOWNLOAD_BASE + str(version, "filename")) + "</downurl><content>" + esc(str(version, "content"))
                    + "</content></xml>";
        }

        synchronized int apkSize() {
            return version.get("size").getAsInt();
        }

        JsonArray types() {
            return data.getAsJsonArray("tabletypes");
        }

        JsonObject shopInfo(String cusid) {
            return find(data.getAsJsonArray("shops"), "c_cusid", cusid);
        }

        /** Waiting numbers of a type taken before pdno. */
        static int waiting(Shop shop, String ncode, int beforePdno) {
            int count = 0;
            for (Num n : shop.nums) {
                if (n.state == 0 && n.ncode.equals(ncode) && n.pdno < beforePdno) {
                    count++;
                }
            }
            return count;
        }

        static Num byPdno(Shop shop, JsonObject req) {
            return findNum(shop, toInt(str(req, "pdno")));
        }

        static Num findNum(Shop shop, int pdno) {
            for (Num n : shop.nums) {
                if (n.pdno == pdno) {
                    return n;
                }
            }
            return null;
        }
    }

    static boolean signOk(String params, String token, Map<String, String> query) {
        String nonce = query.getOrDefault("tcktimeonce", "");
        return hex("SHA-1", params + "SIGN_SALT_PLACEHOLDER" + token + nonce).equalsIgnoreCase(query.getOrDefault("tcksign", ""));
    }

    static String hex(String algorithm, String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> error(String err) {
        return map("rt", 0, "err", err);
    }

    /** The text form DataUtils.parseParams reads: items \u0002key=value joined by \u0003. */
    static String text(String... keyValues) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            out.append(i > 0 ? "\u0003" : "").append('\u0002').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        return out.toString();
    }

    static String jhno(String ncode, int seq) {
        return ncode + String.format("%03d", seq);
    }

    /** Wall-clock time (Instant, which Robolectric does not fake as it does System.currentTimeMillis). */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
