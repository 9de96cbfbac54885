// Stand-in for the UC server (not the real product): routes REST requests; this file answers
// sign-in, user, presence, devices, hunt groups, rules and forwarding from the Store.
package ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static ucserver.Store.*;
import static ucserver.UcServer.Req;
import static ucserver.UcServer.Res;

class Api {
    final UcServer server;
    final Store store;
    private final Contacts contacts;
    private final Chats chats;
    final Calls calls;
    final Soap soap;

    Api(UcServer server) {
        this.server = server;
        this.store = server.store;
        contacts = new Contacts(this);
        chats = new Chats(this);
        calls = new Calls(this);
        soap = new Soap(this);
    }

    /** True when the request has this method and its path segments match ("*" = any one segment). */
    static boolean is(Req r, String method, String... seg) {
        if (!r.method.equals(method) || r.seg.size() != seg.length) return false;
        for (int i = 0; i < seg.length; i++) if (!seg[i].equals("*") && !seg[i].equals(r.seg.get(i))) return false;
        return true;
    }

    static JsonObject typed(String type, String inner, JsonObject event) {
        event.addProperty("eventType", type);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add(inner, event);
        return o;
    }

    Res handle(Req r) {
        // Session and general information: no session needed.
        if (is(r, "GET")) return Res.ok(store.db.get("general"));
        if (is(r, "POST", "login")) return login(r);
        if (is(r, "POST", "axis", "services", "*") && soap.served()) return soap.handle(r);
        if (is(r, "POST", "login", "initialize")) return loginInitialize(r);
        if (r.path.startsWith(Keycloak.PATH)) return server.keycloak.handle(r);
        if (r.user == null) return Res.error(401, "_error.User-GeneralUserError_");
        JsonObject account = store.account(r.user);
        if (is(r, "POST", "logoff")) { server.endSession(r); return Res.empty(200); }
        if (is(r, "GET", "client", "config")) {
            JsonObject c = new JsonObject(); c.add("configuration", store.arr("clientConfig"));
            return Res.ok(c);
        }
        Res res = user(r, account);
        if (res == null) res = contacts.handle(r, account);
        if (res == null) res = chats.handle(r, account);
        if (res == null) res = calls.handle(r, account);
        return res != null ? res : Res.empty(404);
    }

    /** Called (under the store lock) when a user's websocket opens. */
    void socketOpened(String user) { chats.connected(user); }

    private Res login(Req r) {
        JsonObject req = r.json();
        JsonObject account = store.account(str(req, "userId"));
        String password = str(req, "password");
        if (account == null || password == null
                || !str(account, "password").equals(new String(Base64.getDecoder().decode(password.trim()), StandardCharsets.UTF_8)))
            return Res.error(401, "_error.User-UserIdOrPasswordWrong_");
        String token = server.newSession(store.userIdOf(account));
        return Res.empty(200).header("Set-Cookie: NorriLioUC=" + token + "; Path=/; HttpOnly");
    }

    /** Sign-in with a Keycloak access token: a session for the token's user. */
    private Res loginInitialize(Req r) {
        String accessToken = str(r.json(), "token"), user = server.keycloak.user(accessToken);
        if (user == null) return Res.error(401, "_error.User-GeneralUserError_");
        String token = server.newSession(user);
        server.bearerSessions.put(token, server.keycloak.sid(accessToken));
        return Res.empty(200).header("Set-Cookie: NorriLioUC=" + token + "; Path=/; HttpOnly");
    }

    // ---- user, presence, devices, hunt groups, rules ----

    private Res user(Req r, JsonObject account) {
        JsonObject user = Store.user(account);
        String userId = str(user, "userId");
        if (is(r, "GET", "user")) return Res.ok(user);
        if (is(r, "GET", "user", "osmo")) return Res.text(200, account.has("osmo") ? str(account, "osmo") : "");
        if (is(r, "PUT", "user", "presence")) {
            merge(obj(user, "state"), r.json());
            presenceChanged(account);
            return Res.empty(200);
        }
        if (is(r, "PUT", "user", "presence", "statustext")) {
            obj(user, "state").addProperty("stateMessage", r.text());
            presenceChanged(account);
            return Res.empty(200);
        }
        if (is(r, "GET", "user", "device")) return Res.ok(devices(account));
        if (is(r, "POST", "user", "device")) {
            JsonObject d = r.json();
            if (str(d, "id") == null || str(d, "id").isEmpty()) d.addProperty("id", store.newId("dev"));
            arr(account, "devices").add(d);
            deviceChanged(userId, "ADD", d);
            return Res.empty(201);
        }
        if (is(r, "PUT", "user", "device", "*") || is(r, "DELETE", "user", "device", "*")) {
            JsonObject d = find(arr(account, "devices"), "id", r.seg.get(2));
            if (d == null) return Res.empty(404);
            if (r.method.equals("PUT")) merge(d, r.json());
            else arr(account, "devices").remove(d);
            deviceChanged(userId, r.method.equals("PUT") ? "UPDATE" : "DELETE", d);
            return Res.empty(200);
        }
        if (is(r, "GET", "user", "*", "device")) return Res.ok(preferred(account));
        if (is(r, "PUT", "user", "*", "device")) {
            JsonObject s = r.json();
            for (String dir : new String[]{"inBound", "outBound"}) {
                JsonObject d = s.has(dir + "PreferredDevice") ? s.getAsJsonObject(dir + "PreferredDevice") : null;
                if (d == null) continue;
                if (find(arr(account, "devices"), "id", str(d, "id")) == null) return Res.empty(404);
                account.addProperty(dir, str(d, "id"));
            }
            JsonObject e = new JsonObject();
            e.add("preferredDeviceSettings", preferred(account));
            server.event(userId, "User", typed("PREFERRED_DEVICE_CHANGED", "preferredDeviceChangedEvent", e));
            return Res.empty(200);
        }
        if (is(r, "GET", "user", "getAgentState")) return Res.ok(arr(account, "huntGroups"));
        if (is(r, "PUT", "user", "setAgentState")) {
            JsonObject req = r.json();
            String group = str(req, "huntGroup");
            boolean busy = "notReady".equalsIgnoreCase(str(req, "state"));
            for (JsonElement g : arr(account, "huntGroups")) {
                JsonObject hg = g.getAsJsonObject();
                if (group == null || group.equals("null") || group.equals(str(hg, "groupDn"))) hg.addProperty("makeBusy", busy);
            }
            JsonObject e = new JsonObject();
            e.addProperty("agentEventType", busy ? "notReady" : "ready");
            e.add("agentMakeBusyStatusList", arr(account, "huntGroups"));
            server.event(userId, "DeviceControl", e);
            return Res.empty(200);
        }
        if (is(r, "GET", "rules")) return Res.ok(obj(account, "ruleBook"));
        if (is(r, "PUT", "rules", "ruleprofile")) {
            JsonObject book = obj(account, "ruleBook");
            JsonObject sent = r.json();
            JsonObject active = null;
            for (JsonElement p : arr(book, "profiles")) {
                JsonObject profile = p.getAsJsonObject();
                boolean on = str(profile, "id").equals(str(sent, "id"));
                profile.addProperty("active", on);
                if (on) active = profile;
            }
            JsonObject e = new JsonObject();
            e.addProperty("ruleProfileId", str(active, "id"));
            e.addProperty("ruleProfileName", str(active, "name"));
            server.event(userId, "Rules", typed("ACTIVE_RULE_PROFILE_CHANGED", "activeRuleProfileChangedEvent", e));
            return active == null ? Res.empty(200) : Res.ok(active);
        }
        if (is(r, "GET", "rules", "forwarding")) return Res.ok(obj(account, "forwarding"));
        if (is(r, "PUT", "rules", "forwarding")) {
            JsonObject f = merge(obj(account, "forwarding"), r.json());
            if (!f.has("forwardingActivated")) f.addProperty("forwardingActivated", false);
            user.addProperty("forwardingActivated", bool(f, "forwardingActivated"));
            JsonObject e = new JsonObject();
            e.add("forwardingSettings", f);
            server.event(userId, "Rules", typed("FORWARDING_CHANGED", "forwardingStateChangedEvent", e));
            return Res.ok(f);
        }
        return null;
    }

    /** The user's devices, the inbound preferred one flagged preferred (each says whether it is inbound only). */
    JsonArray devices(JsonObject account) {
        for (JsonElement e : arr(account, "devices")) {
            JsonObject d = e.getAsJsonObject();
            d.addProperty("preferred", str(d, "id").equals(str(account, "inBound")));
            if (!d.has("inboundOnly")) d.addProperty("inboundOnly", false);
        }
        return arr(account, "devices");
    }

    JsonObject preferred(JsonObject account) {
        JsonObject s = new JsonObject();
        JsonArray devices = devices(account);
        JsonObject in = find(devices, "id", str(account, "inBound")), out = find(devices, "id", str(account, "outBound"));
        if (in != null) s.add("inBoundPreferredDevice", in);
        if (out != null) s.add("outBoundPreferredDevice", out);
        s.add("deviceList", devices);
        return s;
    }

    void deviceChanged(String userId, String mod, JsonObject device) {
        JsonObject e = new JsonObject();
        e.addProperty("deviceModType", mod);
        e.add("device", device);
        server.event(userId, "User", typed("DEVICE_LIST_CHANGED", "deviceListChangedEvent", e));
    }

    /** The user's presence changed: tell the user, copy it to the user's contact and tell everyone else. */
    void presenceChanged(JsonObject account) {
        JsonObject user = Store.user(account);
        JsonObject state = obj(user, "state");
        JsonObject contact = store.contact(str(user, "contactId"));
        String uid = contact != null && str(contact, "presenceuid") != null ? str(contact, "presenceuid") : str(user, "userId");
        JsonObject e = new JsonObject();
        e.addProperty("presenceuid", uid);
        e.addProperty("imaddress", str(user, "imAddress"));
        e.add("newState", state);
        server.event(str(user, "userId"), "User", typed("USER_PRESENCE_CHANGE", "presenceChangedEvent", e.deepCopy()));
        if (contact != null) contact.add("presenceState", state.deepCopy());
        for (JsonElement a : store.arr("accounts")) {
            String other = store.userIdOf(a.getAsJsonObject());
            if (!other.equals(str(user, "userId")))
                server.event(other, "Contacts", typed("CONTACT_PRESENCE_CHANGE", "presenceChangedEvent", e.deepCopy()));
        }
    }
}
