/* Stand-in for the SDK's game server (not served here): a plain HTTP server on 127.0.0.1 that
 * answers the endpoints SdkApi calls with the JSON the SDK reads (or with a body a test sets for
 * a path, as a faulty server might), checks each request's sign,
 * encodes and decodes with the SDK's own FmdszUtils and keeps users, scores, saves, orders,
 * events and invites in memory. Region hosts are "<region>-sdk.test"; order numbers are
 * "<region>_<digits>". */
package com.valrorel.sdk.overseassdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    public static final String HOST = "sdk.test";
    private static final String CHANNEL_XML = "src/main/assets/yhsdk/config/channel.xml";
    private static final List<String> EU = Arrays.asList("GB", "IE", "FR", "DE", "NL", "BE", "LU", "ES", "PT", "IT", "CH", "AT",
            "DK", "SE", "NO", "FI", "PL", "CZ", "HU", "GR", "RO", "UA", "TR", "RU");
    private static final List<String> SG = Arrays.asList("SG", "MY", "ID", "TH", "VN", "PH", "JP", "KR", "CN", "TW", "HK",
            "IN", "AU", "NZ");

    private final String appId;
    private final String appKey;
    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private int orderSeq = 0;
    private boolean serverDelivery = false;
    private final Map<String, Integer> requests = new HashMap<>();
    private final Map<String, String> bodies = new HashMap<>();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Order> ordersByGoogleOrder = new HashMap<>();
    private final Map<String, String[]> storageUrls = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Set<String> inviteDevices = new HashSet<>();
    private final Set<String> whiteDevices = new HashSet<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Set<String> banned = new HashSet<>();
    private String notice = "";
    private int forceNotice = 0;

    private static class User {
        String uid, type, country, region, name = "", photo = "", pushToken, fbId, invitedBy;
        long regTime;
        Long score;
        boolean inviteRewarded;
        Set<String> linked = new HashSet<>();
        List<String> friends = new ArrayList<>();
    }

    private static class Order {
        String sn, uid, productId, productName, money, currency, ext, payType, googleOrder, purchaseToken;
        boolean delivered;
    }

    /** App id and key from the channel config the SDK ships (FLOW_APP_ID, FLOW_APP_KEY). */
    public static StandInServer start() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get(CHANNEL_XML)), StandardCharsets.UTF_8);
        return start(tag(xml, "FLOW_APP_ID"), tag(xml, "FLOW_APP_KEY"));
    }

    public static StandInServer start(String appId, String appKey) throws IOException {
        return new StandInServer(appId, appKey);
    }

    private StandInServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Sets SdkUrlApi's server settings to this server; call before the SDK's first request. */
    public void pointSdkHere() {
        SdkUrlApi.scheme = "http://";
        SdkUrlApi.apiHost = HOST + ":" + port();
        SdkUrlApi.baseUrl = "http://" + SdkUrlApi.apiHost;
        SdkUrlApi.privacyUrl = SdkUrlApi.baseUrl + "/index/privacy/";
    }

    /** From now on POSTs to this path get this body as it is (null: the normal answer again). */
    public synchronized void answer(String path, String body) {
        bodies.put(path, body);
    }

    /** Puts a device id on the white list that checkWhiteDevice answers from. */
    public synchronized void allowDevice(String did) {
        whiteDevices.add(did);
    }

    /** Bans a user (uid as the SDK sends it, "f:..."): its user-info answers carry flag "0". */
    public synchronized void ban(String uid) {
        banned.add(uid);
    }

    /** The notice every user-info answer carries from now on ("" for none; force 1 hides its OK). */
    public synchronized void notice(String text, int force) {
        notice = text;
        forceNotice = force;
    }

    /** What the server keeps of a user (uid as the SDK sends it), or null if it never saw it. */
    public synchronized JSONObject user(String uid) throws Exception {
        User u = users.get(uid);
        return u == null ? null : new JSONObject().put("type", u.type).put("name", u.name).put("photo", u.photo)
                .put("pushToken", u.pushToken).put("linked", new JSONArray(u.linked))
                .put("invitedBy", u.invitedBy);
    }

    /** The leaderboard score kept for a player, or null. */
    public synchronized Long score(String uid) {
        User u = users.get(uid);
        return u == null ? null : u.score;
    }

    /** The event reports received so far: {"path":..., "x":{...}}. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/storage/")) {
                storage(ex, path.substring("/storage/".length()));
            } else if (path.startsWith("/flowsdk/") || path.startsWith("/flowapp/")) {
                reply(ex, 200, event(path, ex.getRequestURI().getRawQuery()));
            } else if ("POST".equals(ex.getRequestMethod()) && body(path) != null) {
                send(ex, 200, body(path).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject answer;
                synchronized (this) {
                    answer = post(path, form, host, ex.getRequestHeaders().getFirst("Accept-Language"));
                }
                if (answer == null) {
                    send(ex, 404, null);
                } else {
                    reply(ex, 200, answer);
                }
            } else {
                send(ex, 404, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            send(ex, 500, null);
        } finally {
            ex.close();
        }
    }

    private JSONObject post(String path, Map<String, String> form, String host, String lang) throws Exception {
        if (!appId.equals(form.get("app_id"))) {
            return fail("unknown app");
        }
        if (!sign(form).equals(form.get("sign"))) {
            return fail("sign error");
        }
        requests.merge(path, 1, Integer::sum);
        switch (path) {
            case "/sdk/api/getTime":
                return getTime(form);
            case "/sdk/api/checkWhiteDevice":
                return checkWhiteDevice(form);
            case "/sdk/user/info":
                return userInfo(form, host, lang);
        }
        String uid = uidOf(form.get("token"));
        User u = uid == null ? null : users.get(uid);
        if (u == null) {
            return fail("invalid token");
        }
        switch (path) {
            case "/sdk/user/token":
                return new JSONObject().put("ret", 1).put("msg", "success")
                        .put("content", new JSONObject().put("firebase_custom_token", customToken(u.uid)));
            case "/sdk/user/storage":
                return storageUrl(form, u, host);
            case "/sdk/user/bind":
                return bind(form, u);
            case "/sdk/user/validInvite":
                return validInvite(form, u);
            case "/sdk/user/getInvites":
                return getInvites(form, u);
            case "/proxygo/sdk/leaderboard/user":
                return leaderboardUser(form, u, host);
            case "/proxygo/sdk/leaderboard/query":
                return leaderboardQuery(form, u, host);
            case "/sdk/api/request":
                return requestOrder(form, u);
            case "/sdk/api/response/100":
                return verifyOrder(form, u, host);
            case "/sdk/api/modNotify":
                return finishOrder(form, u);
        }
        return null;
    }

    /** data = "<appid>_^<now>,<did of the package field>". */
    private JSONObject getTime(Map<String, String> form) throws Exception {
        String[] pkg = dec(form.get("package")).split(",");
        if (pkg.length != 2) {
            return fail("bad package");
        }
        return ok(new JSONObject().put("data", enc(appId + "_^" + now() + "," + pkg[1])));
    }

    private JSONObject checkWhiteDevice(Map<String, String> form) throws Exception {
        String[] data = dec(form.get("data")).split(",");
        if (data.length < 2 || !whiteDevices.contains(data[1])) {
            return fail("device not in white list");
        }
        return ok(new JSONObject().put("result", enc(appId + "_^" + data[1])));
    }

    /** Signs a new user up on first sight of an "x:" token; answers with a session token. */
    private JSONObject userInfo(Map<String, String> form, String host, String lang) throws Exception {
        String uid = uidOf(form.get("token"));
        if (uid == null) {
            return fail("invalid token");
        }
        String type = form.get("type");
        User u = users.get(uid);
        if (u == null) {
            u = new User();
            u.uid = uid;
            u.type = type;
            u.country = lang != null && lang.indexOf('-') > 0 ? lang.substring(lang.indexOf('-') + 1) : "US";
            u.region = EU.contains(u.country) ? "eu" : SG.contains(u.country) ? "sg" : "us";
            u.regTime = now();
            users.put(uid, u);
        }
        if ("gp".equals(type) || "fb".equals(type)) {
            u.linked.add(type);
        }
        String displayName = "FLOW!APP@#" + u.type + "|" + u.country + "|" + u.region + "," + u.name;
        JSONObject claims = jwtClaims(form.get("id_token"));
        if (claims != null && firebaseUid(uid).equals(claims.optString("user_id", claims.optString("sub")))) {
            String name = claims.optString("name");
            if (name.startsWith("FLOW!APP@#")) {
                displayName = name;
                u.name = name.indexOf(',') < 0 ? "" : name.substring(name.indexOf(',') + 1);
            } else if (!name.isEmpty()) {
                displayName = "FLOW!APP@#" + type + "," + name;
                u.name = name;
            }
            u.photo = claims.optString("picture", u.photo);
        }
        String[] pkg = dec(form.get("package")).split(",");
        String allowed = pkg.length == 2 && pkg[1].equals(form.get("did")) && !banned.contains(uid) ? "1" : "0";
        String token = "s" + hex(16);
        tokens.put(token, uid);
        JSONObject content = new JSONObject()
                .put("token", token)
                .put("avatar_url", u.photo)
                .put("reg_time", String.valueOf(u.regTime))
                .put("country", u.country)
                .put("api_region", u.region)
                .put("display_name", displayName)
                .put("invite_info", "Play with me!_^http://" + host + "/invite?pid=invite")
                .put("notice", notice)
                .put("is_force_notice", forceNotice)
                .put("data", enc(appId + "_^" + form.get("time") + "," + allowed));
        return ok(content);
    }

    private JSONObject storageUrl(Map<String, String> form, User u, String host) throws Exception {
        if (!u.region.equals(form.get("api_region"))) {
            return fail("wrong region");
        }
        String id = hex(16);
        long expire = now() + 3600;
        storageUrls.put(id, new String[]{u.uid + "/" + form.get("role_id"), String.valueOf(expire)});
        String url = "http://" + u.region + "-" + host.substring(host.indexOf(HOST)) + "/storage/" + id;
        return ok(new JSONObject().put("get_url", url).put("put_url", url).put("expire", expire));
    }

    private void storage(HttpExchange ex, String id) throws IOException {
        String[] grant;
        synchronized (this) {
            grant = storageUrls.get(id);
        }
        if (grant == null || Long.parseLong(grant[1]) < now()) {
            send(ex, 403, null);
        } else if ("PUT".equals(ex.getRequestMethod())) {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                blobs.put(grant[0], body);
            }
            send(ex, 200, null);
        } else {
            byte[] body;
            synchronized (this) {
                body = blobs.get(grant[0]);
            }
            send(ex, body == null ? 404 : 200, body);
        }
    }

    /** type "1": push token; otherwise enc("campaign,afAdId,mediaSource,did,token"), campaign "<region>.<enc(inviter uid)>". */
    private JSONObject bind(Map<String, String> form, User u) throws Exception {
        if ("1".equals(form.get("type"))) {
            u.pushToken = form.get("data");
            return ok(new JSONObject());
        }
        String[] data = dec(form.get("data")).split(",", -1);
        if (data.length != 5 || !data[3].equals(form.get("did")) || !data[4].equals(form.get("token"))) {
            return fail("bad data");
        }
        User inviter = users.get(dec(data[0].substring(data[0].indexOf('.') + 1)));
        if (inviter == null || inviter == u || u.invitedBy != null || inviteDevices.contains(data[3])) {
            return fail("invite not accepted");
        }
        u.invitedBy = inviter.uid;
        inviteDevices.add(data[3]);
        return ok(new JSONObject());
    }

    private JSONObject validInvite(Map<String, String> form, User u) throws Exception {
        String[] data = dec(form.get("data")).split(",", -1);
        if (data.length != 3 || !data[0].equals(form.get("did")) || !data[1].equals(form.get("token")) || !data[2].equals(form.get("time"))) {
            return fail("bad data");
        }
        if (u.invitedBy == null) {
            return fail("no invite");
        }
        if (u.inviteRewarded) {
            return fail("invite reward already taken");
        }
        u.inviteRewarded = true;
        return new JSONObject().put("ret", 1).put("msg", "success");
    }

    private JSONObject getInvites(Map<String, String> form, User u) throws Exception {
        int count = 0;
        for (User other : users.values()) {
            if (u.uid.equals(other.invitedBy)) {
                count++;
            }
        }
        return ok(new JSONObject().put("data", enc(appId + "_^" + u.uid + "," + count + "," + form.get("time") + "_^" + u.region)));
    }

    private JSONObject leaderboardUser(Map<String, String> form, User u, String host) throws Exception {
        if (!u.region.equals(region(host))) {
            return ok(new JSONObject().put("redirect_api_region", u.region));
        }
        String[] s = dec(form.get("score")).split("_\\^");
        if (s.length != 2 || !s[1].equals(form.get("did")) || !s[0].matches("-?\\d+")) {
            return fail("bad score");
        }
        u.score = Long.parseLong(s[0]);
        if (form.containsKey("displayname")) {
            u.name = form.get("displayname");
        }
        if (form.containsKey("photourl")) {
            u.photo = form.get("photourl");
        }
        if (form.containsKey("friends")) {
            // The list starts with the player's own Facebook id, then the friends' ids.
            JSONArray list = new JSONArray(form.get("friends"));
            u.fbId = list.length() > 0 ? list.optString(0) : null;
            u.friends.clear();
            for (int i = 1; i < list.length(); i++) {
                u.friends.add(list.optString(i));
            }
        }
        return ok(new JSONObject());
    }

    /** offset: first page when not "1&n" (page from n) or "0&n" (page before n); firstOffset/lastOffset are the next/previous cursors. */
    private JSONObject leaderboardQuery(Map<String, String> form, User u, String host) throws Exception {
        if (!u.region.equals(region(host))) {
            return ok(new JSONObject().put("redirect_api_region", u.region));
        }
        String type = form.get("type");
        if (!Arrays.asList("global", "country", "friend").contains(type)) {
            return fail("unknown type");
        }
        List<User> board = new ArrayList<>();
        for (User other : users.values()) {
            boolean in = "global".equals(type)
                    || "country".equals(type) && other.country.equals(form.get("data"))
                    || "friend".equals(type) && (other == u || other.fbId != null && u.friends.contains(other.fbId));
            if (in && other.score != null) {
                board.add(other);
            }
        }
        board.sort((a, b) -> a.score.equals(b.score) ? a.uid.compareTo(b.uid) : Long.compare(b.score, a.score));
        int limit = form.get("limit").matches("\\d+") ? Integer.parseInt(form.get("limit")) : 10;
        String offset = form.get("offset");
        int start;
        if (offset.matches("1&\\d+")) {
            start = Integer.parseInt(offset.substring(2));
        } else if (offset.matches("0&\\d+")) {
            start = Math.max(0, Integer.parseInt(offset.substring(2)) - limit);
            limit = Integer.parseInt(offset.substring(2)) - start;
        } else {
            int before = form.get("user_before").matches("\\d+") ? Integer.parseInt(form.get("user_before")) : 0;
            start = Math.max(0, board.indexOf(u) - before);
        }
        start = Math.min(start, board.size());
        int end = Math.min(board.size(), start + limit);
        JSONArray data = new JSONArray();
        for (int i = start; i < end; i++) {
            User e = board.get(i);
            data.put(new JSONObject().put("rank", i + 1).put("uid", e.uid).put("displayname", e.name)
                    .put("photourl", e.photo).put("country", e.country).put("score", e.score));
        }
        return ok(new JSONObject().put("firstOffset", String.valueOf(end)).put("lastOffset", String.valueOf(start)).put("data", data));
    }

    /** How many signed requests of the app came to this path. */
    public synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    /** Whether the game confirmed delivery of this order (modNotify), or the server delivered it. */
    public synchronized boolean delivered(String orderSn) {
        Order o = orders.get(orderSn);
        return o != null && o.delivered;
    }

    /**
     * On: the app has a notify URL, so the server delivers each checked order to the game's server
     * itself and answers has_notify_url true; off (the default): the game delivers and confirms.
     */
    public synchronized void serverDelivery(boolean on) {
        serverDelivery = on;
    }

    /** Creates a consumable order (product_type "1") numbered "<region>_<digits>". */
    private JSONObject requestOrder(Map<String, String> form, User u) throws Exception {
        String[] pkg = dec(form.get("package")).split(",");
        if (pkg.length != 2 || !pkg[1].equals(form.get("did")) || form.get("product_id").isEmpty()) {
            return fail("bad order");
        }
        Order o = newOrder(u, form.get("product_id"), "1");
        o.productName = form.get("product_name");
        o.money = form.get("money");
        o.currency = form.get("currency");
        o.ext = form.get("ext");
        return ok(new JSONObject().put("order_sn", o.sn).put("product_type", o.payType));
    }

    /**
     * Checks a Google purchase against the order: data = enc("token,googleOrderId,did"). Without
     * order_sn the purchase is a non-consumable (product_type "2") and gets its order here. The
     * answer's data is enc("<order_sn>_^payType,flag,time"), flag 0 illegal, 1 delivered, 2 not
     * yet delivered.
     */
    private JSONObject verifyOrder(Map<String, String> form, User u, String host) throws Exception {
        String sent = form.get("order_sn");
        String orderRegion = sent == null ? u.region : sent.substring(0, Math.max(0, sent.indexOf('_')));
        if (!orderRegion.equals(region(host))) {
            return ok(new JSONObject().put("redirect_api_region", orderRegion));
        }
        String[] data = dec(form.get("data")).split(",", -1);
        String googleOrder = data.length == 3 ? data[1] : "";
        boolean genuine = data.length == 3 && data[0].equals(form.get("token")) && data[2].equals(form.get("did"))
                && !googleOrder.isEmpty() && !form.get("purchase_token").isEmpty();
        Order byGoogle = genuine ? ordersByGoogleOrder.get(googleOrder) : null;
        Order o;
        if (sent != null) {
            o = orders.get(sent.split(",")[0]);
        } else if (genuine && byGoogle == null) {
            o = newOrder(u, form.get("product_id"), "2");
        } else {
            o = byGoogle;
        }
        String flag;
        if (!genuine || o == null || !o.uid.equals(u.uid) || !o.productId.equals(form.get("product_id"))
                || byGoogle != null && byGoogle != o || o.googleOrder != null && !o.googleOrder.equals(googleOrder)) {
            flag = "0";
        } else {
            o.googleOrder = googleOrder;
            o.purchaseToken = form.get("purchase_token");
            ordersByGoogleOrder.put(googleOrder, o);
            o.delivered |= serverDelivery;
            flag = o.delivered ? "1" : "2";
        }
        String sn = o != null ? o.sn : sent == null ? "" : sent;
        String payType = o != null ? o.payType : "1";
        return ok(new JSONObject()
                .put("has_notify_url", serverDelivery)
                .put("notified", o != null && o.delivered)
                .put("order_sn", sn)
                .put("ext", o != null && o.ext != null ? o.ext : "")
                .put("data", enc(sn + "_^" + payType + "," + flag + "," + form.get("time"))));
    }

    private JSONObject finishOrder(Map<String, String> form, User u) throws Exception {
        Order o = orders.get(form.get("order_sn").split(",")[0]);
        if (o == null || !o.uid.equals(u.uid) || o.googleOrder == null) {
            return fail("unknown or unpaid order");
        }
        o.delivered = true;
        return ok(new JSONObject());
    }

    private Order newOrder(User u, String productId, String payType) {
        Order o = new Order();
        o.sn = u.region + "_" + System.currentTimeMillis() + String.format("%03d", orderSeq++ % 1000);
        o.uid = u.uid;
        o.productId = productId;
        o.payType = payType;
        orders.put(o.sn, o);
        return o;
    }

    private synchronized JSONObject event(String path, String query) throws Exception {
        String x = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("x=")) {
                x = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        if (x == null) {
            return fail("no data");
        }
        JSONObject json = new JSONObject(x);
        events.add(new JSONObject().put("path", path).put("x", json));
        return appId.equals(json.optString("appid")) ? new JSONObject().put("ret", 1).put("msg", "success") : fail("unknown app");
    }

    /** "x:" + enc("<uid>&<appid>") as the SDK builds it, or a session token this server gave out. */
    private String uidOf(String token) {
        if (token == null) {
            return null;
        }
        if (token.startsWith("x:")) {
            String plain = dec(token.substring(2));
            int amp = plain.lastIndexOf('&');
            return amp > 0 && plain.substring(amp + 1).equals(appId) ? plain.substring(0, amp) : null;
        }
        return tokens.get(token);
    }

    /** A token shaped like a Firebase custom token, unsigned, carrying {"uid": the Firebase uid}. */
    private static String customToken(String uid) throws Exception {
        // Firebase's own custom tokens are RS256-signed by a service account and also carry iss,
        // sub, aud, iat and exp, so Firebase Authentication would not accept this one.
        return jwtPart(new JSONObject().put("alg", "none").put("typ", "JWT")) + "."
                + jwtPart(new JSONObject().put("uid", firebaseUid(uid))) + ".";
    }

    /** The SDK's uid is "f:" + the URL-encoded Firebase uid. */
    private static String firebaseUid(String uid) {
        return uid.startsWith("f:") ? URLDecoder.decode(uid.substring(2), StandardCharsets.UTF_8) : uid;
    }

    private static String jwtPart(JSONObject json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The claims of a JWT-shaped ID token, or null when the token is not one. */
    private static JSONObject jwtClaims(String idToken) {
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8));
        } catch (Throwable e) {
            return null;
        }
    }

    /** md5 (lower hex) of the key-sorted "key=value" pairs but sign, joined with "&", then the app key. */
    private String sign(Map<String, String> form) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (!e.getKey().equals("sign")) {
                b.append(b.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((b + appKey).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte x : md5) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private static String enc(String text) {
        return FmdszUtils.getFmdszUtils().encode(text);
    }

    private synchronized String body(String path) {
        return bodies.get(path);
    }

    private static String dec(String text) {
        return text == null ? "" : FmdszUtils.getFmdszUtils().decode(text);
    }

    /** "us-sdk.test:1234" gives "us", "sdk.test:1234" gives "". */
    private static String region(String host) {
        int dash = host.indexOf('-');
        return dash > 0 && dash < host.indexOf('.') ? host.substring(0, dash) : "";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static JSONObject ok(JSONObject content) throws Exception {
        return new JSONObject().put("ret", 1).put("msg", "success").put("content", content);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", msg);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static void reply(HttpExchange ex, int code, JSONObject json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
