// Stand-in for the cloud, account and WeChat sign-in servers (not available here): Droi objects, users, files and OAuth login plus WeChat's authorize/access_token/userinfo, as one local HTTP server; the account server's handlers come from AccountServer.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps every table in memory (a LinkedHashMap of stored objects per table), files by id, and the
 * one WeChat account it signs in. Requests are handled one at a time under the server's lock.
 */
public final class StandInServer {
    private static final String REF = "_ReferenceType";
    private static final int EXPAND_DEPTH = 3;

    private final HttpServer http;
    private final ExecutorService pool;
    private final WeChatAccount account;
    private final Map<String, LinkedHashMap<String, JSONObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();
    private final Set<String> codes = new HashSet<>();
    private final Random random = new SecureRandom();
    private boolean tokenIssued;
    private long lastTime;

    private StandInServer(HttpServer http, WeChatAccount account) {
        this.http = http;
        this.account = account;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port, WeChatAccount account) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StandInServer s = new StandInServer(http, account);
            HttpHandler h = s::handle;
            for (String p : new String[] {"/v2/ip_list", "/droi/", "/wechat/", "/sns/"}) {
                http.createContext(p, h);
            }
            new AccountServer().register(http, s);
            http.setExecutor(s.pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String ipListUrl() {
        return baseUrl() + "/v2/ip_list";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Stores obj in table (its "_Id", or a new one), setting the times as an insert does. */
    public synchronized void put(String table, JSONObject obj) {
        try {
            store(table, obj.optString("_Id", newId(24)), new JSONObject(obj.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A copy of the stored object, or null. */
    public synchronized JSONObject get(String table, String id) {
        JSONObject o = rows(table).get(id);
        return o == null ? null : copy(o);
    }

    /** Copies of every stored object of table, in insertion order. */
    public synchronized List<JSONObject> all(String table) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : rows(table).values()) {
            list.add(copy(o));
        }
        return list;
    }

    /** Args: [port (18080)] [openid] [access token] [nickname] [sex 1|2] [headimgurl] [city]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String avatarId = Long.toHexString(System.nanoTime());
        String avatarUrl = "http://127.0.0.1:" + port + "/droi/files/v2/" + avatarId;
        WeChatAccount account = new WeChatAccount(arg(args, 1, "oStandInOpenid000001"),
                arg(args, 2, "standin-access-token-" + Long.toHexString(System.currentTimeMillis())),
                arg(args, 3, "\u6d4b\u8bd5\u7528\u6237"), Integer.parseInt(arg(args, 4, "1")),
                arg(args, 5, avatarUrl), arg(args, 6, "\u5317\u4eac"));
        StandInServer s = start(port, account);
        if (args.length <= 5) {
            synchronized (s) {
                s.files.put(avatarId, avatarPng());
                s.fileNames.put(avatarId, "avatar.png");
            }
        }
        System.out.println(s.ipListUrl());
        Thread.currentThread().join();
    }

    private static String arg(String[] args, int i, String def) {
        return args.length > i ? args[i] : def;
    }

    /** The default account's head image: a plain disc. */
    private static byte[] avatarPng() throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0xC8E6C9));
        g.fillOval(18, 18, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, body);
            }
        } catch (JSONException e) {
            r = error(400, 1070003, "bad json: " + e.getMessage());
        } catch (RuntimeException e) {
            r = error(500, 1070001, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
            if (r.bytes.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.bytes);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Reply json(int status, JSONObject o, String type) {
        return new Reply(status, type, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(String key, Object value) throws JSONException {
        JSONObject o = new JSONObject().put("Code", 0);
        if (key != null) {
            o.put(key, value);
        }
        return json(200, o, "application/json; charset=utf-8");
    }

    private static Reply error(int status, int code, String message) {
        try {
            return json(status, new JSONObject().put("Code", code).put("Message", message),
                    "application/json; charset=utf-8");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat-style answer: no envelope, and no charset named (the app decodes the bytes itself). */
    private static Reply weChat(JSONObject o) {
        return json(200, o, "application/json");
    }

    private static JSONObject body(byte[] body) throws JSONException {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    private static Reply missing(String table, String id) {
        return error(404, 1040001, "no object " + id + " in " + table);
    }

    // ---- routing

    private Reply route(String m, String path, Map<String, String> q, byte[] raw) throws JSONException {
        switch (path) {
            case "/v2/ip_list":
                return ok("Result", new JSONArray().put(baseUrl()));
            // Any request gets a fresh code straight back in a JSON envelope, with no app id,
            // redirect or user step. WeChat's own authorize step is a page the user confirms,
            // which then redirects to the app's callback with the code and state in the query.
            case "/wechat/authorize": {
                String code = newId(32);
                codes.add(code);
                return ok("code", code);
            }
            case "/sns/oauth2/access_token": {
                // Only the code is checked here, and appid, secret and grant_type in the query are
                // ignored, whereas WeChat rejects a request whose app credentials are wrong. As
                // with WeChat, a code works only once, because removing it from the set makes a
                // second use fail with 40029.
                if (!codes.remove(q.get("code"))) {
                    return weChat(new JSONObject().put("errcode", 40029).put("errmsg", "invalid code"));
                }
                tokenIssued = true;
                // The answer carries only access_token, openid and expires_in. WeChat's answer
                // also has refresh_token and scope, so code that reads those gets nothing from
                // this stub.
                return weChat(new JSONObject().put("access_token", account.accessToken)
                        .put("openid", account.openid).put("expires_in", 7200));
            }
            case "/sns/userinfo": {
                // Once any code has been exchanged, the account's token stays valid for the life
                // of the process, with no expiry after the 7200 seconds announced. WeChat's access
                // tokens do expire.
                if (!validToken(q.get("openid"), q.get("access_token"))) {
                    return weChat(new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential"));
                }
                // WeChat's userinfo answer also includes province, country and privilege, where
                // this stub sends only these five fields of the one configured account.
                return weChat(new JSONObject().put("openid", account.openid).put("nickname", account.nickname)
                        .put("sex", account.sex).put("headimgurl", account.headimgurl).put("city", account.city));
            }
            default:
                break;
        }
        String[] s = path.substring(1).split("/");
        if (s.length < 3 || !s[0].equals("droi") || !s[2].equals("v2")) {
            return error(404, 1070004, "no such endpoint: " + m + " " + path);
        }
        List<String> rest = Arrays.asList(s).subList(3, s.length);
        int n = rest.size();
        boolean get = m.equals("GET"), post = m.equals("POST"), put = m.equals("PUT"), del = m.equals("DELETE");
        switch (s[1]) {
            case "users":
            case "groups": {
                String table = s[1].equals("users") ? "_User" : "_Group";
                boolean users = table.equals("_User");
                if (n == 0 && get) {
                    return query(table, q);
                }
                if (users && n == 1 && post && rest.get(0).equals("oauth")) {
                    return login(body(raw));
                }
                if (users && n == 3 && post && rest.get(1).equals("oauth")) {
                    return bind(rest.get(0), rest.get(2), body(raw));
                }
                if (n == 1 && put) {
                    if (!rows(table).containsKey(rest.get(0))) {
                        return missing(table, rest.get(0));
                    }
                    return ok("Result", store(table, rest.get(0), body(raw)));
                }
                if (n == 1 && del) {
                    return delete(table, rest.get(0));
                }
                break;
            }
            case "objects": {
                if (n == 1 && get) {
                    return query(rest.get(0), q);
                }
                if (n == 1 && post) {
                    JSONObject o = body(raw);
                    return ok("Result", store(rest.get(0), o.optString("_Id", newId(24)), o));
                }
                if (n == 2 && put) {
                    return ok("Result", store(rest.get(0), rest.get(1), body(raw)));
                }
                if (n == 2 && del) {
                    return delete(rest.get(0), rest.get(1));
                }
                break;
            }
            case "atomic":
                if (n == 2 && post) {
                    return atomicAdd(rest.get(0), rest.get(1), body(raw));
                }
                break;
            case "files":
                if (n == 0 && post) {
                    String id = newId(24);
                    files.put(id, raw);
                    fileNames.put(id, q.getOrDefault("name", id));
                    return ok("Result", new JSONObject().put("_Id", id).put("Uri", baseUrl() + "/droi/files/v2/" + id));
                }
                if (n == 1 && get) {
                    byte[] bytes = files.get(rest.get(0));
                    if (bytes == null) {
                        return error(404, 1040001, "no file " + rest.get(0));
                    }
                    String type = URLConnection.guessContentTypeFromName(fileNames.get(rest.get(0)));
                    return new Reply(200, type == null ? "image/jpeg" : type, bytes);
                }
                break;
            default:
                break;
        }
        return error(404, 1070004, "no such endpoint: " + m + " " + path);
    }

    // ---- storage

    private LinkedHashMap<String, JSONObject> rows(String table) {
        LinkedHashMap<String, JSONObject> t = tables.get(table);
        return t == null ? new LinkedHashMap<>() : t;
    }

    /** Inserts or updates: fields of in replace stored ones; creation time kept, modified time set. */
    private JSONObject store(String table, String id, JSONObject in) throws JSONException {
        LinkedHashMap<String, JSONObject> t = tables.computeIfAbsent(table, k -> new LinkedHashMap<>());
        JSONObject cur = t.get(id);
        String now = now();
        if (cur == null) {
            cur = new JSONObject().put("_CreationTime", now);
            t.put(id, cur);
        }
        for (Iterator<String> it = in.keys(); it.hasNext();) {
            String k = it.next();
            if (!k.equals("_CreationTime")) {
                cur.put(k, stripExpansion(in.get(k)));
            }
        }
        return cur.put("_Id", id).put("_ModifiedTime", now);
    }

    /** A reference is stored without the "_Object" a client may echo back. */
    private static Object stripExpansion(Object v) throws JSONException {
        if (v instanceof JSONObject && REF.equals(((JSONObject) v).optString("_DataType"))) {
            ((JSONObject) v).remove("_Object");
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                stripExpansion(a.get(i));
            }
        }
        return v;
    }

    private Reply delete(String table, String id) throws JSONException {
        if (rows(table).remove(id) == null) {
            return missing(table, id);
        }
        return ok(null, null);
    }

    private Reply atomicAdd(String table, String id, JSONObject b) throws JSONException {
        JSONObject o = rows(table).get(id);
        if (o == null) {
            return missing(table, id);
        }
        String key = b.getString("key");
        int value = o.optInt(key, 0) + b.getInt("value");
        o.put(key, value).put("_ModifiedTime", now());
        return ok("Result", new JSONObject().put(key, value));
    }

    /** Strictly increasing times, so ordering by them follows the order of writes. */
    private String now() {
        long t = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = t;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    private String newId(int hexChars) {
        StringBuilder sb = new StringBuilder(hexChars);
        for (int i = 0; i < hexChars; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- queries

    private Reply query(String table, Map<String, String> q) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        int offset;
        int limit;
        try {
            JSONObject where = q.containsKey("where") ? new JSONObject(q.get("where")) : null;
            for (JSONObject o : rows(table).values()) {
                if (where == null || match(o, where)) {
                    found.add(o);
                }
            }
            offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
            limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
        } catch (JSONException | NumberFormatException e) {
            return error(400, 1070003, "bad query: " + e.getMessage());
        }
        if ("true".equals(q.get("count"))) {
            return ok("Count", found.size());
        }
        String order = q.get("order");
        if (order != null && !order.isEmpty()) {
            String[] keys = order.split(",");
            Collections.sort(found, (a, b) -> {
                for (String k : keys) {
                    k = k.trim();
                    boolean desc = k.startsWith("-");
                    String field = desc ? k.substring(1) : k;
                    int c = compare(resolve(a, field), resolve(b, field));
                    if (c != 0) {
                        return desc ? -c : c;
                    }
                }
                return 0;
            });
        }
        JSONArray result = new JSONArray();
        for (int i = Math.max(offset, 0); i < found.size() && result.length() < limit; i++) {
            result.put(expand(found.get(i), 0));
        }
        return ok("Result", result);
    }

    private boolean match(JSONObject o, JSONObject c) throws JSONException {
        if (c.has("and") || c.has("or")) {
            boolean and = c.has("and");
            JSONArray parts = c.getJSONArray(and ? "and" : "or");
            for (int i = 0; i < parts.length(); i++) {
                if (match(o, parts.getJSONObject(i)) != and) {
                    return !and;
                }
            }
            return and;
        }
        Object field = resolve(o, c.getString("field"));
        Object value = c.opt("value") == JSONObject.NULL ? null : c.opt("value");
        String op = c.getString("op");
        if (op.equals("EQ") || op.equals("NEQ")) {
            boolean same = value == null ? field == null
                    : field != null && (field instanceof Number && value instanceof Number
                            ? compare(field, value) == 0 : field.equals(value));
            return same == op.equals("EQ");
        }
        boolean comparable = field instanceof Number && value instanceof Number
                || field instanceof String && value instanceof String;
        int cmp = comparable ? compare(field, value) : 0;
        switch (op) {
            case "GT":
                return comparable && cmp > 0;
            case "GE":
                return comparable && cmp >= 0;
            case "LT":
                return comparable && cmp < 0;
            case "LE":
                return comparable && cmp <= 0;
            default:
                throw new JSONException("unknown op " + op);
        }
    }

    /** Numbers numerically, anything else by its text; null sorts first. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }

    /** A dotted path; each step through a reference reads the stored object (or the reference itself when missing). */
    private Object resolve(JSONObject o, String path) {
        Object cur = o;
        for (String step : path.split("\\.")) {
            if (!(cur instanceof JSONObject)) {
                return null;
            }
            JSONObject target = target(cur);
            cur = (target != null ? target : (JSONObject) cur).opt(step);
        }
        return cur == JSONObject.NULL ? null : cur;
    }

    /** The stored object a reference points at, or null. */
    private JSONObject target(Object v) {
        if (!(v instanceof JSONObject) || !REF.equals(((JSONObject) v).optString("_DataType"))) {
            return null;
        }
        JSONObject ref = (JSONObject) v;
        return rows(ref.optString("_Table")).get(ref.optString("_Id"));
    }

    /** A copy whose references (also in lists) carry "_Object", the expanded stored object. */
    private JSONObject expand(JSONObject o, int depth) throws JSONException {
        JSONObject out = copy(o);
        if (depth >= EXPAND_DEPTH) {
            return out;
        }
        for (Iterator<String> it = out.keys(); it.hasNext();) {
            Object v = out.get(it.next());
            JSONArray list = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
            for (int i = 0; i < list.length(); i++) {
                JSONObject target = target(list.get(i));
                if (target != null) {
                    ((JSONObject) list.get(i)).put("_Object", expand(target, depth + 1));
                }
            }
        }
        return out;
    }

    // ---- WeChat and Droi sign-in

    /** The account's token, once handed out for a code, is valid for its openid. */
    private boolean validToken(String openid, String token) {
        return tokenIssued && account.openid.equals(openid) && account.accessToken.equals(token);
    }

    private Reply login(JSONObject b) throws JSONException {
        String provider = b.getString("provider");
        String id = b.getString("id");
        if (!validToken(id, b.optString("token"))) {
            return error(401, 1040002, "invalid " + provider + " token");
        }
        JSONObject user = null;
        for (JSONObject u : rows("_User").values()) {
            JSONObject auth = u.optJSONObject("authData");
            JSONObject p = auth == null ? null : auth.optJSONObject(provider);
            if (p != null && id.equals(p.optString("id"))) {
                user = u;
                break;
            }
        }
        if (user == null) {
            JSONObject auth = new JSONObject().put(provider, new JSONObject().put("id", id));
            user = store("_User", newId(24), new JSONObject().put("authData", auth));
        }
        return ok("Result", new JSONObject().put("Token", newId(32)).put("User", user));
    }

    private Reply bind(String userId, String action, JSONObject b) throws JSONException {
        JSONObject user = rows("_User").get(userId);
        if (user == null) {
            return missing("_User", userId);
        }
        String provider = b.getString("provider");
        JSONObject auth = user.optJSONObject("authData");
        if (auth == null) {
            auth = new JSONObject();
            user.put("authData", auth);
        }
        if (action.equals("bind")) {
            String id = b.getString("id");
            if (!validToken(id, b.optString("token"))) {
                return error(401, 1040002, "invalid " + provider + " token");
            }
            auth.put(provider, new JSONObject().put("id", id));
        } else if (action.equals("unbind")) {
            auth.remove(provider);
        } else {
            return error(404, 1070004, "no such endpoint: oauth/" + action);
        }
        user.put("_ModifiedTime", now());
        return ok("Result", user);
    }
}
