// Stand-in for the app's API server, for this machine: serves every URL that UrlUtils builds and
// the object store of the OSS stand-in over HTTPS on 127.0.0.1, with in-memory state seeded from
// stubs/seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer implements HttpHandler {
    private static final String BUCKET = "example-bucket";
    private static final int PAGE_SIZE = 5;
    private static final long DAY = 86400;
    private static final String JSON = "application/json; charset=utf-8";

    private final SecureRandom random = new SecureRandom();
    private final String sessName = "SESS" + hex(16);
    private HttpsServer server;
    private ExecutorService executor;
    private String base;

    private String servicePhone;
    private final List<JSONObject> activities = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, JSONObject> wechat = new HashMap<>();
    private JSONArray banners;
    private final Map<String, Set<String>> joins = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>(); // sessid -> {token, uid}
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>(); // access_token -> openid
    private final Set<String> usedWxCodes = new HashSet<>();
    private final Set<String> ossTokens = new HashSet<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, List<Object[]>> answers = new HashMap<>(); // path -> queued {code, body, delay ms}
    private final List<String[]> requests = new ArrayList<>(); // {path, params or "METHOD size"}
    private int nextUid;
    private int nextActivityId;

    /** A non-2xx answer. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String body) {
            super(body);
            this.code = code;
        }
    }

    public static ApiServer start(int port) throws Exception {
        ApiServer s = new ApiServer();
        s.reset();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub-server.p12")) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.createContext("/", s);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        s.base = "https://127.0.0.1:" + s.port();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Reloads stubs/seed.json; drops sessions, codes and WeChat tokens (issued OSS tokens stay valid). */
    public synchronized void reset() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        activities.clear();
        users.clear();
        wechat.clear();
        joins.clear();
        feedback.clear();
        objects.clear();
        sessions.clear();
        codes.clear();
        wxTokens.clear();
        usedWxCodes.clear();
        failing.clear();
        answers.clear();
        requests.clear();
        servicePhone = seed.getString("servicePhone");
        banners = seed.getJSONArray("banners");
        long now = now();
        nextActivityId = 1;
        JSONArray arr = seed.getJSONArray("activities");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject a = arr.getJSONObject(i);
            for (String k : new String[]{"created", "bmjz", "actstart", "actexit"}) {
                a.put(k, now + Math.round(a.getDouble(k + "_days") * DAY));
            }
            activities.add(a);
            nextActivityId = Math.max(nextActivityId, a.getInt("id") + 1);
        }
        nextUid = 1;
        arr = seed.getJSONArray("users");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject u = arr.getJSONObject(i);
            Set<String> joined = new LinkedHashSet<>();
            JSONArray j = (JSONArray) u.remove("joined");
            for (int k = 0; j != null && k < j.length(); k++) {
                joined.add(j.getString(k));
            }
            joins.put(u.getString("uid"), joined);
            users.add(u);
            nextUid = Math.max(nextUid, u.getInt("uid") + 1);
        }
        arr = seed.getJSONArray("wechat");
        for (int i = 0; i < arr.length(); i++) {
            wechat.put(arr.getJSONObject(i).getString("openid"), arr.getJSONObject(i));
        }
        JSONObject objs = seed.getJSONObject("objects");
        Iterator<String> keys = objs.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            objects.put(k, Base64.getDecoder().decode(objs.getString(k)));
        }
    }

    /** For tests: until reset, the API path answers a failure status (3). */
    public synchronized void fail(String path) {
        failing.add(path);
    }

    /** For tests: the next request to path gets this answer instead, after delayMillis (queued, each used once). */
    public synchronized void answer(String path, int code, String body, long delayMillis) {
        answers.computeIfAbsent(path, k -> new ArrayList<>()).add(new Object[]{code, body, delayMillis});
    }

    /** The parameters (JSON text) of each request made to an API path since reset, or "METHOD size" of each request to an object path. */
    public synchronized List<String> requests(String path) {
        List<String> out = new ArrayList<>();
        for (String[] r : requests) {
            if (r[0].equals(path)) {
                out.add(r[1]);
            }
        }
        return out;
    }

    // ---- read access for tests: JSON as text, since tests see org.json through another class loader ----

    /** The stored activities as a JSON array, times in epoch seconds, each with its owner. */
    public synchronized String activities() {
        return new JSONArray(activities).toString();
    }

    public synchronized Set<String> joinedIds(String uid) {
        Set<String> s = joins.get(uid);
        return s == null ? Collections.<String>emptySet() : new LinkedHashSet<>(s);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized Set<String> objectKeys() {
        return new LinkedHashSet<>(objects.keySet());
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The account record of a phone number (uid, name, password, mail, weixin, unionid, uuname, sku), or null. */
    public synchronized String user(String phone) {
        JSONObject user = find("name", phone);
        return user == null ? null : user.toString();
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            byte[] body = bos.toByteArray();
            try {
                boolean isObject = path.startsWith("/" + BUCKET + "/");
                JSONObject p = isObject ? null : params(ex, body);
                Object[] answer;
                synchronized (this) {
                    List<Object[]> queued = answers.get(path);
                    answer = queued == null || queued.isEmpty() ? null : queued.remove(0);
                    requests.add(new String[]{path, isObject ? ex.getRequestMethod() + " " + body.length : p.toString()});
                }
                if (answer != null) {
                    Thread.sleep((Long) answer[2]);
                    send(ex, (Integer) answer[0], JSON, ((String) answer[1]).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (isObject) {
                    object(ex, path.substring(BUCKET.length() + 2), body);
                    return;
                }
                Object out;
                synchronized (this) {
                    out = api(path, p, sessionUid(ex));
                }
                send(ex, 200, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Fail f) {
                send(ex, f.code, JSON, f.getMessage().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, JSON, "{\"status\":500}".getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            ex.getResponseBody().write(b);
        }
        ex.close();
    }

    private synchronized void object(HttpExchange ex, String key, byte[] body) throws Exception {
        if ("PUT".equals(ex.getRequestMethod())) {
            // Only checks that the x-oss-security-token header holds a token once handed out by
            // /ossapi/osstoken; tokens stay valid across reset. The request signature and the
            // Expiration sent with the token are never checked, unlike OSS, which rejects a PUT
            // whose signature does not match or whose STS token has expired.
            if (!ossTokens.contains(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
                throw new Fail(403, "{\"Code\":\"InvalidSecurityToken\"}");
            }
            objects.put(key, body);
            StringBuilder md5 = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                md5.append(String.format("%02X", b));
            }
            ex.getResponseHeaders().set("ETag", md5.append('"').toString());
            send(ex, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] b = objects.get(key);
        if (b == null) {
            throw new Fail(404, "{\"Code\":\"NoSuchKey\"}");
        }
        String type = URLConnection.guessContentTypeFromName(key);
        send(ex, 200, type == null ? "application/octet-stream" : type, b);
    }

    /** Form body (addPostRequest) or JSON body (the others). */
    private JSONObject params(HttpExchange ex, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JSONObject p = new JSONObject();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].length() > 0) {
                    p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        } else if (text.startsWith("{")) {
            p = new JSONObject(text);
        }
        return p;
    }

    /** The uid of the session named by the Cookie and confirmed by X-CSRF-Token, or null. */
    private String sessionUid(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String csrf = ex.getRequestHeaders().getFirst("X-CSRF-Token");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            String[] s = kv.length == 2 && kv[0].equals(sessName) ? sessions.get(kv[1]) : null;
            if (s != null && s[0].equals(csrf)) {
                return s[1];
            }
        }
        return null;
    }

    private Object api(String path, JSONObject p, String uid) throws Exception {
        if (failing.contains(path)) {
            return status(3);
        }
        switch (path) {
            case "/match/releactlist":
                return page(listed(null, null), p);
            case "/match/myreleactlist":
                return uid == null ? status(2) : page(listed(uid, null), p);
            case "/match/myjoin":
                return uid == null ? status(2) : page(listed(null, joins.get(uid)), p);
            case "/match/releact":
                return detail(p.optString("id"));
            case "/match/releactadd":
                return publish(p, uid);
            case "/mavenapi/onepay/zeropay":
                return zeroPay(p, uid);
            case "/mavenapi/onepay/pay":
                return charge(p, uid);
            case "/userapi/app_services/userlogin":
                return login(p);
            case "/userapi/user/register":
                return register(p);
            case "/userapi/forgetpass":
                return forgetPass(p);
            case "/match/bangding":
                return bind(p, uid);
            case "/userapi/app_services/jiebang":
                if (uid == null) {
                    return status(2);
                }
                find("uid", uid).put("weixin", "").put("unionid", "");
                return status(1);
            case "/umoneyapi/verifycode":
                return sendCode(p.optString("phone"), p.optString("channel"), false);
            case "/umoneyapi/zhmmcode":
                return sendCode(p.optString("phone"), p.optString("channel"), true);
            case "/match/getopenid":
                return openId(p.optString("code"));
            case "/match/getuserr":
                return wxUser(p.optString("openid"), p.optString("access_token"));
            case "/website/carousellist":
                JSONArray out = new JSONArray();
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject b = banners.getJSONObject(i);
                    out.put(new JSONObject().put("thumbnail", abs(b.getString("thumbnail")))
                            .put("jumpurl", abs(b.getString("jumpurl"))));
                }
                return out;
            case "/match/phonelist":
                return new JSONObject().put("phone", servicePhone);
            case "/website/notityadd":
                if (p.optString("content").isEmpty()) {
                    return status(3);
                }
                feedback.add(p.optString("content"));
                return status(1);
            case "/ossapi/osstoken":
                String token = hex(32);
                ossTokens.add(token);
                return new JSONObject().put("AccessKeyId", "STS." + hex(8)).put("AccessKeySecret", hex(16))
                        .put("Expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString())
                        .put("SecurityToken", token);
            default:
                throw new Fail(404, "{\"status\":404}");
        }
    }

    // ---- activities ----

    /** Activities newest first, only those of owner and/or in ids when given. */
    private List<JSONObject> listed(String owner, Set<String> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : activities) {
            if ((owner == null || owner.equals(a.optString("owner"))) && (ids == null || ids.contains(a.optString("id")))) {
                out.add(a);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(y.optLong("created"), x.optLong("created"));
            }
        });
        return out;
    }

    private JSONObject page(List<JSONObject> list, JSONObject p) throws Exception {
        int page = Math.max(1, p.optInt("current_page", 1));
        JSONArray arr = new JSONArray();
        long now = now();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            JSONObject a = list.get(i);
            arr.put(new JSONObject().put("id", a.getString("id")).put("acturl", abs(a.getString("acturl")))
                    .put("actname", a.getString("actname")).put("actplace", a.getString("actplace"))
                    .put("actstart", time(a.getLong("actstart")))
                    .put("bmjs", Math.floorDiv(a.getLong("bmjz") - now, DAY)));
        }
        return new JSONObject().put("total", list.size()).put("num", PAGE_SIZE).put("list", arr);
    }

    private JSONObject activity(String id) {
        for (JSONObject a : activities) {
            if (a.optString("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject detail(String id) throws Exception {
        JSONObject a = activity(id);
        if (a == null) {
            return status(3);
        }
        long now = now();
        int stage = now < a.getLong("bmjz") ? 0 : now < a.getLong("actstart") ? 1 : 2;
        return new JSONObject().put("id", id).put("actid", id).put("acturl", abs(a.getString("acturl")))
                .put("actname", a.getString("actname")).put("actdesc", a.getString("actdesc"))
                .put("actplace", a.getString("actplace")).put("actprice", a.getString("actprice"))
                .put("actstart", time(a.getLong("actstart"))).put("actexit", time(a.getLong("actexit")))
                .put("bmjz", time(a.getLong("bmjz"))).put("created", time(a.getLong("created")))
                .put("zhuangt", stage);
    }

    private JSONObject publish(JSONObject p, String uid) throws Exception {
        if (uid == null) {
            return status(2);
        }
        JSONObject a = new JSONObject();
        try {
            for (String k : new String[]{"actname", "actplace", "actdesc", "acturl", "actprice"}) {
                if (p.optString(k).trim().isEmpty()) {
                    return status(3);
                }
                a.put(k, p.optString(k).trim());
            }
            for (String k : new String[]{"bmjz", "actstart", "actexit"}) {
                a.put(k, Long.parseLong(p.optString(k)));
            }
            if (Integer.parseInt(a.getString("actprice")) < 0) {
                return status(3);
            }
        } catch (NumberFormatException e) {
            return status(3);
        }
        if (a.getLong("bmjz") > a.getLong("actstart") || a.getLong("actstart") > a.getLong("actexit")) {
            return status(3);
        }
        String id = String.valueOf(nextActivityId++);
        activities.add(a.put("id", id).put("owner", uid).put("created", now()));
        return status(1).put("id", id);
    }

    private JSONObject zeroPay(JSONObject p, String uid) throws Exception {
        if (uid == null) {
            return status(2);
        }
        JSONObject extras = p.optJSONObject("extras");
        JSONObject a = activity(extras == null ? null : extras.optString("ppt_id"));
        if (a == null || !"0".equals(a.getString("actprice")) || now() >= a.getLong("bmjz")) {
            return status(3);
        }
        joins.get(uid).add(a.getString("id"));
        return status(1);
    }

    /** Paid sign-up: the charge handed to the payment stand-in (no join until a payment is confirmed). */
    private JSONObject charge(JSONObject p, String uid) throws Exception {
        if (uid == null) {
            throw new Fail(401, status(2).toString());
        }
        JSONObject extras = p.optJSONObject("extras");
        JSONObject a = activity(extras == null ? null : extras.optString("ppt_id"));
        if (a == null || p.optInt("amount") <= 0) {
            throw new Fail(400, status(3).toString());
        }
        return new JSONObject().put("id", "ch_" + hex(12)).put("object", "charge")
                .put("order_no", p.optString("order_no")).put("amount", p.optInt("amount"))
                .put("channel", p.optString("channel")).put("ppt_id", a.getString("id"))
                .put("subject", a.getString("actname"));
    }

    // ---- accounts ----

    private JSONObject find(String field, String value) {
        for (JSONObject u : users) {
            if (value != null && !value.isEmpty() && value.equals(u.optString(field))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject session(JSONObject u) throws Exception {
        String sessid = hex(16);
        String token = hex(16);
        sessions.put(sessid, new String[]{token, u.getString("uid")});
        JSONObject user = new JSONObject().put("uid", u.getString("uid")).put("name", u.getString("name"))
                .put("mail", u.optString("mail")).put("unionid", u.optString("unionid"))
                .put("sku", abs(u.optString("sku"))).put("uuname", u.optString("uuname"));
        return new JSONObject().put("sessid", sessid).put("session_name", sessName).put("token", token).put("user", user);
    }

    private JSONObject login(JSONObject p) throws Exception {
        if (p.has("weixin")) {
            JSONObject u = find("weixin", p.optString("weixin"));
            return u == null ? status(3) : session(u);
        }
        JSONObject u = find("name", p.optString("username"));
        if (u == null || !u.getString("password").equals(p.optString("password"))) {
            return status(2);
        }
        return session(u);
    }

    private boolean checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private void bindWx(JSONObject u, JSONObject wx) throws Exception {
        u.put("weixin", wx.getString("openid")).put("unionid", wx.getString("unionid"))
                .put("uuname", wx.getString("nickname")).put("sku", wx.getString("headimgurl"));
    }

    /** Binds a phone number to the WeChat user of this login: creates the account if new. */
    private JSONObject register(JSONObject p) throws Exception {
        String phone = p.optString("username");
        String pass = p.optString("password");
        JSONObject wx = wechat.get(p.optString("weixin"));
        if (phone.isEmpty() || pass.isEmpty() || wx == null) {
            return status(3);
        }
        JSONObject other = find("weixin", wx.getString("openid"));
        if (other != null && !other.getString("name").equals(phone)) {
            return status(4);
        }
        if (!checkCode(phone, p.optString("code"))) {
            return status(2);
        }
        JSONObject u = find("name", phone);
        if (u == null) {
            u = new JSONObject().put("uid", String.valueOf(nextUid++)).put("name", phone).put("mail", "");
            users.add(u);
            joins.put(u.getString("uid"), new LinkedHashSet<String>());
        }
        u.put("password", pass);
        bindWx(u, wx);
        return session(u);
    }

    private JSONObject forgetPass(JSONObject p) throws Exception {
        JSONObject u = find("name", p.optString("phone"));
        if (u == null || p.optString("pass").isEmpty()) {
            return status(3);
        }
        if (!checkCode(p.optString("phone"), p.optString("verCode"))) {
            return status(2);
        }
        u.put("password", p.optString("pass"));
        return status(1);
    }

    private JSONObject bind(JSONObject p, String uid) throws Exception {
        if (uid == null) {
            return status(2);
        }
        JSONObject wx = wechat.get(p.optString("weixin"));
        JSONObject other = wx == null ? null : find("weixin", wx.getString("openid"));
        if (wx == null || (other != null && !other.getString("uid").equals(uid))) {
            return status(3);
        }
        bindWx(find("uid", uid), wx);
        return status(1);
    }

    /** The SMS gateway stand-in: a log line, read back with lastCode(phone). */
    private String sendCode(String phone, String channel, boolean mustExist) throws Exception {
        if (!phone.matches("\\d{11}") || (mustExist && find("name", phone) == null)) {
            throw new Fail(400, status(3).toString());
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("[stub SMS] " + phone + " (" + channel + "): 验证码 " + code);
        return "ok";
    }

    // ---- WeChat stand-in ----

    private JSONObject openId(String code) throws Exception {
        int dot = code.indexOf('.');
        String openid = dot > 0 ? code.substring(0, dot) : "";
        if (!wechat.containsKey(openid) || !usedWxCodes.add(code)) {
            throw new Fail(400, new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString());
        }
        String token = hex(24);
        wxTokens.put(token, openid);
        return new JSONObject().put("openid", openid).put("access_token", token).put("expires_in", 7200);
    }

    private JSONObject wxUser(String openid, String token) throws Exception {
        JSONObject wx = wechat.get(openid);
        if (wx == null || !openid.equals(wxTokens.get(token))) {
            throw new Fail(400, new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential").toString());
        }
        return new JSONObject().put("openid", openid).put("nickname", wx.getString("nickname"))
                .put("headimgurl", abs(wx.getString("headimgurl"))).put("unionid", wx.getString("unionid"));
    }

    // ---- helpers ----

    private static JSONObject status(int s) throws Exception {
        return new JSONObject().put("status", s);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(epochSeconds * 1000));
    }

    /** A path on this server ("/example-bucket/...") becomes a full URL; other values stay. */
    private String abs(String url) {
        return url.startsWith("/") ? base + url : url;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
