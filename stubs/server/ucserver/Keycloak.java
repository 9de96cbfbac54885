// Stand-in for the Keycloak sign-in service (not the real product): a plain stand-in that lets the
// app's OpenID Connect code run. It answers the endpoints of the realm "uc" that the app calls, under
// /auth/realms/uc/protocol/openid-connect/: auth (a login page checked against the accounts of
// data.json, then a redirect with code and state), token (the authorization_code grant with PKCE and
// the refresh_token grant) and logout (ends the session and the UC server's sessions begun with its
// tokens, then redirects back). Access and refresh
// tokens are opaque; the UC server checks the access token on REST and websocket calls. The ID token
// is an unsigned JWT: the app checks its claims, not a signature.
package ucserver;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static ucserver.UcServer.Req;
import static ucserver.UcServer.Res;

public class Keycloak {
    static final String PATH = "/auth/realms/uc/protocol/openid-connect/";
    private static final int LIFESPAN = 300;

    private final UcServer server;
    /** Session id to user: a session starts at the login page and ends at logout. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Code to the parameters of its login (sid, nonce, code_challenge, redirect_uri). */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** Access and refresh tokens to their session id. */
    private final Map<String, String> access = new ConcurrentHashMap<>(), refresh = new ConcurrentHashMap<>();
    private final Map<String, String> nonces = new ConcurrentHashMap<>();

    Keycloak(UcServer server) { this.server = server; }

    /** The user of a live access token, or null. */
    String user(String accessToken) {
        String sid = accessToken == null ? null : access.get(accessToken);
        return sid == null ? null : sessions.get(sid);
    }

    /** The session of a live access token, or null. */
    String sid(String accessToken) { return accessToken == null ? null : access.get(accessToken); }

    /** True while the user has a session (from the login page until logout). */
    public boolean signedIn(String user) { return sessions.containsValue(user); }

    /** The user's access tokens pass their lifespan: they are refused from now on, the refresh tokens still serve. */
    public void expireAccess(String user) {
        access.values().removeIf(sid -> user.equals(sessions.get(sid)));
    }

    /** The user's access and refresh tokens pass their lifespans: both are refused from now on. */
    public void expire(String user) {
        access.values().removeIf(sid -> user.equals(sessions.get(sid)));
        refresh.values().removeIf(sid -> user.equals(sessions.get(sid)));
    }

    Res handle(Req r) {
        String endpoint = r.path.substring(PATH.length());
        if (endpoint.equals("auth") && r.method.equals("GET")) return page(r.query, "");
        if (endpoint.equals("auth") && r.method.equals("POST")) return login(form(r.text()));
        if (endpoint.equals("token") && r.method.equals("POST")) return token(form(r.text()));
        if (endpoint.equals("logout")) return logout(r);
        return Res.empty(404);
    }

    /** The login page: a form that posts the user's name and password with the request's parameters. */
    private static Res page(Map<String, ?> params, String error) {
        StringBuilder html = new StringBuilder("<html><body><h1>Sign in</h1><p>" + error + "</p><form method=\"post\" action=\""
                + PATH + "auth\">");
        for (Map.Entry<String, ?> p : params.entrySet()) {
            if (p.getKey().equals("username") || p.getKey().equals("password")) continue;
            html.append("<input type=\"hidden\" name=\"").append(p.getKey()).append("\" value=\"").append(escape(value(p.getValue()))).append("\">");
        }
        html.append("<input name=\"username\" value=\"").append(escape(value(params.containsKey("username") ? params.get("username") : params.get("login_hint")))).append("\">")
                .append("<input type=\"password\" name=\"password\"><input type=\"submit\" value=\"Sign in\"></form></body></html>");
        return new Res(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Res login(Map<String, String> f) {
        JsonObject account = null;
        for (var e : server.store.arr("accounts")) {
            String id = server.store.userIdOf(e.getAsJsonObject());
            if (id.equalsIgnoreCase(f.get("username")) || id.split("@")[0].equalsIgnoreCase(f.get("username"))) account = e.getAsJsonObject();
        }
        if (account == null || !Store.str(account, "password").equals(f.get("password"))) return page(f, "Invalid username or password.");
        String sid = id();
        sessions.put(sid, server.store.userIdOf(account));
        Map<String, String> grant = new HashMap<>(f);
        grant.put("sid", sid);
        String code = id();
        codes.put(code, grant);
        return Res.empty(302).header("Location: " + f.get("redirect_uri") + "?state=" + encode(f.getOrDefault("state", "")) + "&code=" + code);
    }

    private Res token(Map<String, String> f) {
        String sid = null;
        if ("authorization_code".equals(f.get("grant_type"))) {
            Map<String, String> grant = codes.remove(f.getOrDefault("code", ""));
            if (grant != null && Objects.equals(grant.get("redirect_uri"), f.get("redirect_uri"))
                    && Objects.equals(grant.get("code_challenge"), s256(f.get("code_verifier")))) {
                sid = grant.get("sid");
                if (grant.get("nonce") != null) nonces.put(sid, grant.get("nonce"));
            }
        } else if ("refresh_token".equals(f.get("grant_type")) && f.get("refresh_token") != null) {
            sid = refresh.remove(f.get("refresh_token"));
        }
        String user = sid == null ? null : sessions.get(sid);
        if (user == null) {
            JsonObject e = new JsonObject();
            e.addProperty("error", "invalid_grant");
            return Res.json(400, e);
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", server.baseUrl() + "/auth/realms/uc");
        claims.addProperty("sub", user);
        claims.addProperty("aud", "osmo");
        claims.addProperty("azp", "osmo");
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + LIFESPAN);
        claims.addProperty("sid", sid);
        if (nonces.containsKey(sid)) claims.addProperty("nonce", nonces.get(sid));
        claims.addProperty("preferred_username", user);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", put(access, sid));
        t.addProperty("token_type", "Bearer");
        t.addProperty("expires_in", LIFESPAN);
        t.addProperty("refresh_token", put(refresh, sid));
        t.addProperty("id_token", base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".");
        t.addProperty("scope", "openid");
        return Res.ok(t);
    }

    /** Ends the session named by the ID token hint, then sends the browser to the app's logout callback. */
    private Res logout(Req r) {
        String hint = r.q("id_token_hint");
        if (hint != null) {
            String sid = Store.str(Store.GSON.fromJson(new String(Base64.getUrlDecoder().decode(hint.split("\\.")[1]),
                    StandardCharsets.UTF_8), JsonObject.class), "sid");
            if (sid != null && sessions.remove(sid) != null) {
                access.values().removeIf(sid::equals);
                refresh.values().removeIf(sid::equals);
                server.endKeycloakSession(sid);
            }
        }
        String back = r.q("post_logout_redirect_uri");
        if (back == null) return Res.text(200, "You are signed out.");
        return Res.empty(302).header("Location: " + back + (r.q("state") == null ? "" : "?state=" + encode(r.q("state"))));
    }

    private static String put(Map<String, String> tokens, String sid) {
        String token = id();
        tokens.put(token, sid);
        return token;
    }

    private static String id() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String s256(String verifier) {
        if (verifier == null) return "";
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String kv : body.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private static String value(Object v) {
        if (v instanceof java.util.List) v = ((java.util.List<?>) v).isEmpty() ? null : ((java.util.List<?>) v).get(0);
        return v == null ? "" : v.toString();
    }

    private static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
