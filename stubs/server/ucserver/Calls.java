// Stand-in for the UC server (not the real product): third-party call control (POST
// /callcontrol/control), conferences (/callcontrol/conf/) and the journal (/journal). A call is
// {parties:[{user, number, name, contactId, device, connectionId, state, direction, start}]};
// every change sends each party's user its CallInfo snapshot as a CallControl event. A call that a
// user's mobile client placed over SIP, or the user's desk phone placed, is reported by the PBX
// (UcServer.deviceCall, deskCall) and monitored here like the rest. A WebRTC screen-share account
// asked for in a conference starts its share (presenter, viewer address, a ScreenSharing event to
// each participant).
package ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static ucserver.Api.is;
import static ucserver.Store.*;
import static ucserver.UcServer.Req;
import static ucserver.UcServer.Res;

class Calls {
    private final Api api;
    private final List<JsonObject> calls = new ArrayList<>();

    Calls(Api api) { this.api = api; }

    Res handle(Req r, JsonObject account) {
        String me = api.store.userIdOf(account);
        if (is(r, "POST", "callcontrol", "control")) return control(r.json(), account, me);
        if (is(r, "GET", "callcontrol", "conf")) return Res.ok(conferences(me));
        if (r.seg.size() == 3 && r.seg.get(0).equals("callcontrol") && r.seg.get(1).equals("conf")) {
            JsonObject conf = find(api.store.arr("conferences"), "conferenceId", r.seg.get(2));
            if (conf == null) return Res.empty(404);
            if (r.method.equals("GET")) return Res.ok(conf);
            if (r.method.equals("PUT")) { merge(conf, r.json()).addProperty("conferenceId", r.seg.get(2)); confChanged(conf, "UPDATED"); return Res.ok(conf); }
            if (r.method.equals("DELETE")) {
                api.store.arr("conferences").remove(conf);
                confChanged(conf, "DELETED");
                return Res.ok(conferences(me));
            }
        }
        if (is(r, "GET", "callcontrol", "screenshare", "basicCall")) {
            for (JsonElement c : api.store.arr("conferences")) {
                JsonObject conf = c.getAsJsonObject(), p = participant(conf, me);
                if (p == null || str(conf, "presenterId") == null || "DISCONNECTED".equals(str(p, "state"))) continue;
                JsonObject share = new JsonObject();
                share.addProperty("conferenceId", str(conf, "conferenceId"));
                share.addProperty("state", "RUNNING");
                share.addProperty("presenterId", str(conf, "presenterId"));
                return Res.ok(share);
            }
            return Res.empty(204);
        }
        if (is(r, "POST", "callcontrol", "webrtc", "account")) {
            JsonObject add = r.json(), conf = find(api.store.arr("conferences"), "conferenceId", str(add, "conferenceId"));
            if (conf != null && add.has("screenShare") && add.get("screenShare").getAsBoolean()) shareStarted(conf, me);
            JsonObject acc = new JsonObject();
            acc.addProperty("accountId", api.store.newId("webrtc"));
            acc.addProperty("subscriberId", me);
            return Res.ok(acc);
        }
        JsonArray journal = arr(account, "journal");
        if (is(r, "POST", "journal")) {
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : journal) entries.add(e.getAsJsonObject());
            entries.sort((x, y) -> Long.compare(y.get("createdTime").getAsLong(), x.get("createdTime").getAsLong()));
            JsonObject f = r.json();
            int max = f.has("maxResults") ? f.get("maxResults").getAsInt() : 0;
            JsonArray out = new JsonArray();
            for (JsonObject e : entries) if (max <= 0 || out.size() < max) out.add(e);
            return Res.ok(out);
        }
        if (is(r, "POST", "journal", "ids") || is(r, "DELETE", "journal")) {
            JsonArray ids = r.method.equals("DELETE") ? new JsonArray() : arr(r.json(), "recordIds");
            if (r.method.equals("DELETE")) for (JsonElement e : journal) ids.add(str(e.getAsJsonObject(), "recordId"));
            for (JsonElement id : ids) remove(journal, "recordId", id.getAsString());
            JsonObject d = new JsonObject();
            d.add("recordIds", ids);
            JsonObject e = new JsonObject();
            e.addProperty("type", "DELETED");
            e.add("deletedEvent", d);
            api.server.event(me, "Journal", e);
            return Res.empty(200);
        }
        return null;
    }

    // ---- call control ----

    private Res control(JsonObject action, JsonObject account, String me) {
        Set<String> touched = new LinkedHashSet<>();
        touched.add(me);
        if (action.has("getMailContent")) return Res.ok(mail(str(action.getAsJsonObject("getMailContent"), "conferenceId")));
        String key = action.keySet().isEmpty() ? "snapshotCallInfo" : action.keySet().iterator().next();
        JsonObject a = action.get(key).isJsonObject() ? action.getAsJsonObject(key) : new JsonObject();
        JsonObject[] found = party(str(a, "callId"));
        JsonObject call = found == null ? null : found[0], mine = found == null ? null : found[1];
        switch (key) {
            case "makeCall": {
                JsonArray numbers = arr(a, "calledNumbers");
                if (numbers.size() > 1) {
                    JsonObject conf = adhoc(str(a, "title"), account, numbers);
                    for (JsonElement p : arr(conf, "participants")) touched.add(str(obj(p.getAsJsonObject(), "user"), "userId"));
                    break;
                }
                String device = str(a, "prefDevice") != null ? str(a, "prefDevice") : deviceAddress(account, "outBound");
                // A device already connected in a call consults: that call is held.
                for (JsonObject o : calls) for (JsonElement p : arr(o, "parties"))
                    if (me.equals(str(p.getAsJsonObject(), "user")) && device.equals(str(p.getAsJsonObject(), "device")) && "CONNECTED".equals(str(p.getAsJsonObject(), "state"))) {
                        for (JsonElement q : arr(o, "parties")) state(q, q == p ? "HOLD" : "HELD");
                        touched.addAll(users(o));
                    }
                JsonObject c = new JsonObject();
                arr(c, "parties").add(newParty(account, str(Store.user(account), "businessphone"), device, "OUT", "DELIVERED"));
                arr(c, "parties").add(callee(numbers.get(0).getAsString(), c));
                calls.add(c);
                touched.addAll(users(c));
                break;
            }
            case "acceptCall":
                if (mine != null && "ALERTING".equals(str(mine, "state"))) for (JsonElement p : arr(call, "parties")) state(p, "CONNECTED");
                break;
            case "dropCall":
                if (call != null) { touched.addAll(users(call)); end(call); }
                break;
            case "holdCall":
            case "retrieveCall":
                if (mine == null) break;
                boolean hold = key.equals("holdCall");
                if (!hold) for (JsonObject c : calls) for (JsonElement p : arr(c, "parties"))
                    if (me.equals(str(p.getAsJsonObject(), "user")) && "CONNECTED".equals(str(p.getAsJsonObject(), "state"))) state(p, "HOLD");
                for (JsonElement p : arr(call, "parties")) state(p, p == mine ? (hold ? "HOLD" : "CONNECTED") : (hold ? "HELD" : "CONNECTED"));
                touched.addAll(users(call));
                break;
            case "handoverCall":
                if (mine != null) mine.addProperty("device", str(a, "handOverTo"));
                break;
            case "transferCall": {
                if (mine == null) break;
                touched.addAll(users(call));
                JsonObject[] other = party(str(a, "transferTo"));
                JsonArray parties = arr(call, "parties");
                parties.remove(mine);
                if (other != null && other[0] != call) { // consultation: join the two remote parties
                    arr(other[0], "parties").remove(other[1]);
                    for (JsonElement p : arr(other[0], "parties")) { parties.add(p); state(p, "CONNECTED"); }
                    touched.addAll(users(other[0]));
                    calls.remove(other[0]);
                    for (JsonElement p : parties) state(p, "CONNECTED");
                } else {
                    parties.add(callee(str(a, "transferTo"), call));
                }
                touched.addAll(users(call));
                break;
            }
            case "mergeCalls": {
                JsonObject[] x = party(str(a, "activeCallId")), y = party(str(a, "heldCallId"));
                if (x == null || y == null) break;
                JsonArray numbers = new JsonArray();
                for (JsonObject[] c : new JsonObject[][]{x, y}) {
                    for (JsonElement p : arr(c[0], "parties")) if (p != c[1]) numbers.add(str(p.getAsJsonObject(), "number"));
                    touched.addAll(users(c[0]));
                    calls.remove(c[0]);
                }
                adhoc(null, account, numbers);
                break;
            }
            case "joinConference":
            case "dropConference": {
                JsonObject conf = find(api.store.arr("conferences"), "conferenceId", str(a, "conferenceId"));
                if (conf == null) break;
                JsonObject p = participant(conf, me);
                if (p == null && key.equals("joinConference")) { p = participantFor(account, null); arr(conf, "participants").add(p); }
                if (p != null) p.addProperty("state", key.equals("joinConference") ? "CONFERENCED" : "DISCONNECTED");
                conf.addProperty("state", connected(conf) > 0 ? "ACTIVE" : "CREATED");
                confChanged(conf, "UPDATED");
                for (JsonElement q : arr(conf, "participants")) touched.add(str(obj(q.getAsJsonObject(), "user"), "userId"));
                break;
            }
            case "dropConferenceParticipant":
            case "muteConferenceParticipant":
            case "unmuteConferenceParticipant":
                for (JsonElement c : api.store.arr("conferences")) {
                    JsonObject p = find(arr(c.getAsJsonObject(), "participants"), "id", str(a, "connectionId"));
                    if (p == null) continue;
                    if (key.startsWith("drop")) p.addProperty("state", "DISCONNECTED");
                    else p.addProperty("state", key.startsWith("mute") ? "MUTED" : "CONFERENCED");
                    for (JsonElement q : arr(c.getAsJsonObject(), "participants")) touched.add(str(obj(q.getAsJsonObject(), "user"), "userId"));
                    confChanged(c.getAsJsonObject(), "UPDATED");
                }
                break;
            default: // snapshotCallInfo and the rest: the current state
                return Res.ok(callInfo(account));
        }
        if (call != null) touched.addAll(users(call));
        return Res.ok(changed(touched, account));
    }

    /** Sends each touched user its CallInfo as a CallControl event; returns the user's own. */
    private JsonObject changed(Set<String> touched, JsonObject account) {
        String me = api.store.userIdOf(account);
        for (String u : touched) {
            JsonObject acc = u == null ? null : api.store.account(u);
            if (acc != null && !u.equals(me)) api.server.event(u, "CallControl", callInfo(acc));
        }
        JsonObject info = callInfo(account);
        api.server.event(me, "CallControl", info);
        return info;
    }

    /** The PBX reports a call that this device of the user placed itself (e.g. a SIP call of the mobile client): connected, monitored here as any other. */
    void deviceCall(JsonObject account, String number, String device) {
        JsonObject c = new JsonObject();
        arr(c, "parties").add(newParty(account, str(Store.user(account), "businessphone"), device, "OUT", "CONNECTED"));
        JsonObject callee = callee(number, c);
        state(callee, "CONNECTED");
        arr(c, "parties").add(callee);
        calls.add(c);
        changed(new LinkedHashSet<>(users(c)), account);
    }

    /** The address of the user's device of this type (e.g. "BUSINESS_PHONE"), else of its "inBound" or "outBound" one. */
    String device(JsonObject account, String which) {
        JsonObject desk = find(arr(account, "devices"), "type", which);
        return desk != null ? str(desk, "address") : deviceAddress(account, which);
    }

    /** The PBX reports a call from this number ringing at the user's inbound device (a SIP call reaching the mobile client): monitored as any other. */
    void deviceIncoming(JsonObject account, String number) {
        JsonObject c = new JsonObject();
        arr(c, "parties").add(newParty(null, number, number, "OUT", "DELIVERED"));
        arr(c, "parties").add(newParty(account, str(Store.user(account), "businessphone"), deviceAddress(account, "inBound"), "IN", "ALERTING"));
        calls.add(c);
        changed(new LinkedHashSet<>(users(c)), account);
    }

    /** The party and its call for a connection id, or null. */
    private JsonObject[] party(String connectionId) {
        if (connectionId == null) return null;
        for (JsonObject c : calls) for (JsonElement p : arr(c, "parties"))
            if (connectionId.equals(str(p.getAsJsonObject(), "connectionId"))) return new JsonObject[]{c, p.getAsJsonObject()};
        return null;
    }

    private static void state(JsonElement party, String state) { party.getAsJsonObject().addProperty("state", state); }

    private static List<String> users(JsonObject call) {
        List<String> out = new ArrayList<>();
        for (JsonElement p : arr(call, "parties")) if (str(p.getAsJsonObject(), "user") != null) out.add(str(p.getAsJsonObject(), "user"));
        return out;
    }

    List<String> devices(String user) {
        List<String> devices = new ArrayList<>();
        for (JsonObject c : calls) for (JsonElement p : arr(c, "parties")) if (user.equals(str(p.getAsJsonObject(), "user"))) devices.add(str(p.getAsJsonObject(), "device"));
        return devices;
    }

    private JsonObject newParty(JsonObject account, String number, String device, String direction, String state) {
        JsonObject p = new JsonObject();
        if (account != null) {
            JsonObject u = Store.user(account);
            p.addProperty("user", str(u, "userId"));
            p.addProperty("firstName", str(u, "firstname"));
            p.addProperty("lastName", str(u, "lastname"));
            p.addProperty("contactId", str(u, "contactId"));
        }
        p.addProperty("number", number);
        p.addProperty("device", device);
        p.addProperty("connectionId", api.store.newId("con"));
        p.addProperty("direction", direction);
        p.addProperty("state", state);
        p.addProperty("start", System.currentTimeMillis());
        return p;
    }

    /** The called party: a user of this server rings on its inbound device; any other number answers at once. */
    private JsonObject callee(String number, JsonObject call) {
        JsonObject account = accountByNumber(number);
        if (account == null) {
            for (JsonElement p : arr(call, "parties")) state(p, "CONNECTED");
            return newParty(null, number, number, "IN", "CONNECTED");
        }
        return newParty(account, number, deviceAddress(account, "inBound"), "IN", "ALERTING");
    }

    private JsonObject accountByNumber(String number) {
        String n = number == null ? "" : number.replaceAll("[^0-9]", "");
        for (JsonElement e : api.store.arr("accounts")) {
            String b = str(Store.user(e.getAsJsonObject()), "businessphone");
            b = b == null ? "" : b.replaceAll("[^0-9]", "");
            if (!n.isEmpty() && !b.isEmpty() && (b.endsWith(n) || n.endsWith(b))) return e.getAsJsonObject();
        }
        return null;
    }

    private String deviceAddress(JsonObject account, String which) {
        JsonObject d = find(arr(account, "devices"), "id", str(account, which));
        return d != null ? str(d, "address") : str(Store.user(account), "businessphone");
    }

    /** The call ends: each user party gets a journal entry. */
    private void end(JsonObject call) {
        calls.remove(call);
        JsonArray parties = arr(call, "parties");
        for (JsonElement pe : parties) {
            JsonObject p = pe.getAsJsonObject();
            JsonObject account = api.store.account(str(p, "user"));
            if (account == null) continue;
            JsonObject other = parties.size() > 1 ? parties.get(parties.get(0) == pe ? 1 : 0).getAsJsonObject() : p;
            JsonObject info = new JsonObject();
            info.addProperty("displayName", (str(other, "firstName") == null ? "" : str(other, "firstName") + " " + str(other, "lastName")).trim());
            info.addProperty("refId", str(other, "contactId"));
            info.addProperty("normalizedNumber", str(other, "number"));
            JsonObject j = new JsonObject();
            j.addProperty("recordId", api.store.newId("j"));
            j.addProperty("userId", str(p, "user"));
            JsonArray b = new JsonArray();
            b.add(info);
            j.add("callerInfoB", b);
            j.addProperty("callType", "ALERTING".equals(str(p, "state")) ? "NOT_RESPONDING" : "NORMAL");
            j.addProperty("createdTime", p.get("start").getAsLong() / 1000);
            j.addProperty("direction", "IN".equals(str(p, "direction")) ? "INCOMING" : "OUTGOING");
            j.addProperty("duration", String.valueOf((System.currentTimeMillis() - p.get("start").getAsLong()) / 1000));
            j.addProperty("intDevB", str(other, "number"));
            j.addProperty("mediaType", "VOICE");
            arr(account, "journal").add(j);
            JsonObject added = new JsonObject();
            added.add("addedEntry", j);
            JsonObject e = new JsonObject();
            e.addProperty("type", "ADDED");
            e.add("addedEvent", added);
            api.server.event(str(p, "user"), "Journal", e);
        }
    }

    /** The user's CallInfo: each of the user's parties seen from the user, and the conferences the user is in. */
    JsonObject callInfo(JsonObject account) {
        String me = api.store.userIdOf(account);
        JsonObject info = new JsonObject();
        info.addProperty("device", deviceAddress(account, "outBound"));
        // While one of the user's calls is held for another, the user alternates or merges; no further consultation.
        // A held call alone stays the user's active one; hold and retrieve are each call's own.
        boolean consulting = false, live = false;
        for (JsonObject c : calls) for (JsonElement p : arr(c, "parties")) if (me.equals(str(p.getAsJsonObject(), "user"))) {
            consulting |= "HOLD".equals(str(p.getAsJsonObject(), "state"));
            live |= !"HOLD".equals(str(p.getAsJsonObject(), "state"));
        }
        info.add("servicePermitted", strings(consulting ? List.of("TRANSFER", "HANDOVER", "CONFERENCE", "ALTERNATE")
                : List.of("TRANSFER", "HANDOVER", "CONFERENCE", "CONSULTATION", "ALTERNATE")));
        JsonArray out = arr(info, "calls");
        for (JsonObject c : calls) {
            JsonArray parties = arr(c, "parties");
            for (JsonElement pe : parties) {
                JsonObject p = pe.getAsJsonObject();
                if (!me.equals(str(p, "user"))) continue;
                JsonObject other = parties.size() > 1 ? parties.get(parties.get(0) == pe ? 1 : 0).getAsJsonObject() : p;
                JsonObject call = new JsonObject();
                call.addProperty("connectionId", str(p, "connectionId"));
                call.addProperty("state", str(p, "state"));
                call.addProperty("direction", str(p, "direction"));
                call.addProperty("device", str(p, "device"));
                boolean held = "HOLD".equals(str(p, "state"));
                call.addProperty("active", !held || !live);
                call.addProperty("visible", true);
                call.addProperty("firstName", str(other, "firstName") == null ? "" : str(other, "firstName"));
                call.addProperty("lastName", str(other, "lastName") == null ? "" : str(other, "lastName"));
                call.addProperty("devB", str(other, "number"));
                call.addProperty("intDevB", str(other, "number"));
                call.addProperty("contactDevB", str(other, "contactId"));
                call.addProperty("typeDevB", str(other, "user") != null ? "INTERNAL" : "EXTERNAL");
                call.add("servicePermitted", strings("ALERTING".equals(str(p, "state")) && "IN".equals(str(p, "direction"))
                        ? List.of("DEFLECT") : consulting ? List.of(held ? "RETRIEVE" : "HOLD", "TRANSFER", "HANDOVER")
                        : List.of(held ? "RETRIEVE" : "HOLD", "TRANSFER", "HANDOVER", "CONSULTATION")));
                call.add("startTime", p.get("start"));
                out.add(call);
            }
        }
        JsonArray confs = arr(info, "conferences");
        for (JsonElement ce : api.store.arr("conferences")) {
            JsonObject p = participant(ce.getAsJsonObject(), me);
            if (p == null || !"CONFERENCED".equals(str(p, "state")) && !"MUTED".equals(str(p, "state"))) continue;
            JsonObject conf = new JsonObject();
            conf.addProperty("device", info.get("device").getAsString());
            JsonObject data = ce.getAsJsonObject().deepCopy();
            participant(data, me).addProperty("isDeviceA", true); // the user's own connection
            conf.add("data", data);
            conf.addProperty("state", "CONNECTED");
            conf.addProperty("type", "CONFERENCE");
            conf.add("servicePermitted", strings(List.of("HOLD", "HANDOVER")));
            confs.add(conf);
        }
        return info;
    }

    // ---- conferences ----

    private JsonArray conferences(String me) {
        JsonArray out = new JsonArray();
        for (JsonElement c : api.store.arr("conferences")) {
            JsonObject conf = c.getAsJsonObject();
            if (me.equals(str(obj(conf, "creator"), "userId")) || participant(conf, me) != null) out.add(conf);
        }
        return out;
    }

    private static JsonObject participant(JsonObject conf, String userId) {
        for (JsonElement p : arr(conf, "participants"))
            if (userId.equals(str(obj(p.getAsJsonObject(), "user"), "userId"))) return p.getAsJsonObject();
        return null;
    }

    private static int connected(JsonObject conf) {
        int n = 0;
        for (JsonElement p : arr(conf, "participants")) if (!"DISCONNECTED".equals(str(p.getAsJsonObject(), "state"))) n++;
        return n;
    }

    private JsonObject participantFor(JsonObject account, String number) {
        JsonObject p = new JsonObject();
        p.addProperty("id", api.store.newId("con"));
        JsonObject user = new JsonObject();
        if (account != null) {
            JsonObject u = Store.user(account);
            for (String[] k : new String[][]{{"userId", "userId"}, {"display", "displayName"}, {"contactId", "contactId"}, {"firstName", "firstname"}, {"lastName", "lastname"}})
                user.addProperty(k[0], str(u, k[1]));
            number = str(u, "businessphone");
        }
        p.add("user", user);
        p.addProperty("address", number);
        p.addProperty("displayNumber", number);
        p.addProperty("state", "CONFERENCED");
        p.addProperty("isModerator", false);
        p.addProperty("dialIn", false);
        return p;
    }

    /** An ad hoc conference of the user and the numbers, all conferenced in. */
    private JsonObject adhoc(String title, JsonObject account, JsonArray numbers) {
        JsonObject conf = new JsonObject();
        conf.addProperty("conferenceId", api.store.newId("conf"));
        conf.addProperty("title", title != null ? title : "Conference");
        conf.addProperty("startTime", System.currentTimeMillis());
        conf.addProperty("state", "ACTIVE");
        conf.addProperty("isDeletable", true);
        conf.addProperty("isModerated", false);
        JsonObject u = Store.user(account);
        JsonObject creator = new JsonObject();
        creator.addProperty("userId", str(u, "userId"));
        creator.addProperty("contactId", str(u, "contactId"));
        conf.add("creator", creator);
        JsonObject self = participantFor(account, null);
        self.addProperty("isModerator", true);
        arr(conf, "participants").add(self);
        for (JsonElement n : numbers) arr(conf, "participants").add(participantFor(accountByNumber(n.getAsString()), n.getAsString()));
        conf.addProperty("participantCount", arr(conf, "participants").size());
        api.store.arr("conferences").add(conf);
        confChanged(conf, "CREATED");
        return conf;
    }

    private void confChanged(JsonObject conf, String cause) {
        JsonObject e = new JsonObject();
        e.addProperty("cause", cause);
        e.addProperty("conferenceId", str(conf, "conferenceId"));
        Set<String> users = new LinkedHashSet<>();
        users.add(str(obj(conf, "creator"), "userId"));
        for (JsonElement p : arr(conf, "participants")) users.add(str(obj(p.getAsJsonObject(), "user"), "userId"));
        for (String u : users) if (u != null) api.server.event(u, "Conferences", e);
    }

    /** The user presents in the conference: its viewer address is set and each participant hears of the running share. */
    private void shareStarted(JsonObject conf, String presenter) {
        String id = api.store.newId("share");
        conf.addProperty("presenterId", presenter);
        conf.addProperty("viewerEncryptedURL", api.server.baseUrl() + "/conference/" + id);
        JsonObject e = new JsonObject();
        e.addProperty("conferenceId", str(conf, "conferenceId"));
        e.addProperty("encryptedConferenceId", id);
        e.addProperty("presenterId", presenter);
        e.addProperty("state", "RUNNING");
        for (JsonElement p : arr(conf, "participants")) api.server.event(str(obj(p.getAsJsonObject(), "user"), "userId"), "ScreenSharing", e);
    }

    private JsonObject mail(String conferenceId) {
        JsonObject conf = find(api.store.arr("conferences"), "conferenceId", conferenceId);
        JsonObject m = new JsonObject();
        if (conf == null) return m;
        m.addProperty("subject", str(conf, "title"));
        JsonArray body = new JsonArray();
        body.add("Conference: " + str(conf, "title"));
        JsonObject bridge = obj(conf, "bridgeNumbers");
        if (str(bridge, "toll") != null) body.add("Dial-in: " + str(bridge, "toll"));
        if (str(conf, "pin") != null) body.add("PIN: " + str(conf, "pin"));
        m.add("body", body);
        return m;
    }
}
