// Stand-in for the Droi account server (not available here): the OAuth authorization page, token check and account info.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The page lets a user name an account and authorize (or deny) the requesting app; the page's
 * script hands the result JSON to DroiAccountSDK.onLoginResult. Tokens live 7200 s and are bound
 * to the app id and the account's open id (derived from app id and account name). The posts answer
 * HTTP 200 with {"result":0,...} or {"result":code,"desc":...}, since HttpHelper drops non-2xx bodies.
 */
public final class AccountServer {
    private static final long LIFETIME_S = 7200;
    private final Map<String, String> nicknames = new HashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public void register(HttpServer http, StandInServer owner) {
        http.createContext("/account/oauth/", this::handle);
    }

    /** What the page's script hands to onLoginResult once the user authorizes appId as account. */
    private synchronized String authorize(String appId, String account, String state) throws JSONException {
        String openid = openid(appId, account);
        nicknames.put(openid, account);
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        tokens.put(token, new String[] {appId, openid, String.valueOf(System.currentTimeMillis() + LIFETIME_S * 1000)});
        return new JSONObject().put("result", 0).put("openid", openid).put("access_token", token)
                .put("expires_in", LIFETIME_S).putOpt("state", state).toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String type = "application/json; charset=utf-8";
        String out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/account/oauth/authorize") && ex.getRequestMethod().equals("GET")) {
                type = "text/html; charset=utf-8";
                out = page(query(ex.getRequestURI().getRawQuery()));
            } else if (ex.getRequestMethod().equals("POST")) {
                String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body;
                try {
                    body = new JSONObject(raw);
                } catch (JSONException e) {
                    body = null;
                }
                out = (body == null ? fail(470001, "bad request body") : answer(path, body)).toString();
            } else {
                out = fail(404, "no such endpoint: " + path).toString();
            }
        } catch (JSONException e) {
            out = "{\"result\":-1,\"desc\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject b) throws JSONException {
        String[] grant = tokens.get(b.optString("token"));
        if (grant != null && Long.parseLong(grant[2]) <= System.currentTimeMillis()) {
            tokens.remove(b.optString("token"));
            grant = null;
        }
        if (grant == null || !grant[0].equals(b.optString("app_id"))) {
            return fail(470004, "token is invalid or expired");
        }
        long left = (Long.parseLong(grant[2]) - System.currentTimeMillis()) / 1000;
        switch (path) {
            case "/account/oauth/checktoken":
                return new JSONObject().put("result", 0).put("openid", grant[1]).put("expires_in", left);
            case "/account/oauth/accountinfo":
                if (!grant[1].equals(b.optString("openid"))) {
                    return fail(470005, "openid does not match the token");
                }
                if (!"userinfo".equals(b.optString("scope"))) {
                    return fail(470007, "unsupported scope: " + b.optString("scope"));
                }
                return new JSONObject().put("result", 0).put("openid", grant[1]).put("nickname", nicknames.get(grant[1]));
            default:
                return fail(404, "no such endpoint: " + path);
        }
    }

    /** Without "account" the sign-in form; with it the result page whose script reports to the app. */
    private String page(Map<String, String> q) throws JSONException {
        String appId = q.getOrDefault("app_id", ""), account = q.getOrDefault("account", "").trim();
        String result = null;
        if (appId.isEmpty()) {
            result = fail(-1, "app_id is missing").toString();
        } else if ("0".equals(q.get("confirm"))) {
            result = fail(-1, "access denied").toString();
        } else if ("1".equals(q.get("confirm")) && !account.isEmpty()) {
            result = authorize(appId, account, q.get("state"));
        }
        if (result != null) {
            return "<!DOCTYPE html><html><body><script>DroiAccountSDK.onLoginResult("
                    + JSONObject.quote(result) + ");</script></body></html>";
        }
        String color = q.getOrDefault("page_style", "").matches("#?[0-9a-fA-F]{6}")
                ? "#" + q.get("page_style").replace("#", "") : "#1e88e5";
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Authorize</title></head><body><form method=\"get\" action=\"/account/oauth/authorize\">"
                + "<p>" + esc(q.getOrDefault("package_name", appId)) + " asks to use your account.</p>");
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("account") && !e.getKey().equals("confirm")) {
                h.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"")
                        .append(esc(e.getValue())).append("\">");
            }
        }
        return h.append("<p><input name=\"account\" placeholder=\"account\"></p><button name=\"confirm\" value=\"1\" style=\"background:")
                .append(color).append(";color:#fff\">Authorize</button> <button name=\"confirm\" value=\"0\">Deny</button>")
                .append("</form></body></html>").toString();
    }

    private static JSONObject fail(int code, String desc) throws JSONException {
        return new JSONObject().put("result", code).put("desc", desc);
    }

    private static String openid(String appId, String account) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((appId + "\n" + account).getBytes(StandardCharsets.UTF_8));
            return "o" + hex(d).substring(0, 27);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) {
                q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(eq < 0 ? "" : part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
