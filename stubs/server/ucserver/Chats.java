// Stand-in for the UC server (not the real product): instant messaging. A chat session is
// {chatId, chatName, group, participants:[IM address], messages:[ChatContent], unread:{address:n},
// announced:[address], files:{url:ChatAttachment}}; one-to-one sessions are reused per pair.
package ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static ucserver.Api.is;
import static ucserver.Store.*;
import static ucserver.UcServer.Req;
import static ucserver.UcServer.Res;

class Chats {
    private final Api api;
    private final Map<String, JsonObject> slots = new HashMap<>(); // upload url -> UploadSlotRequest + chatId
    private final Map<String, byte[]> files = new HashMap<>();

    Chats(Api api) { this.api = api; }

    /** The websocket of this user opened: IM is connected. */
    void connected(String userId) {
        JsonObject s = new JsonObject();
        s.addProperty("status", "CON");
        api.server.event(userId, "InstantMessaging", Api.typed("CONNECTION_STATUS", "connectionStatus", s));
    }

    Res handle(Req r, JsonObject account) {
        if (r.seg.isEmpty() || !r.seg.get(0).equals("imchat")) return null;
        String me = str(Store.user(account), "imAddress");
        if (is(r, "POST", "imchat")) {
            JsonObject create = obj(r.json(), "createChat");
            List<String> others = new ArrayList<>();
            for (JsonElement p : arr(create, "participants")) if (!p.getAsString().equalsIgnoreCase(me)) others.add(p.getAsString());
            JsonObject chat = others.size() == 1 ? single(me, others.get(0)) : null; // the app names one-to-one chats too
            if (chat == null) chat = newChat(me, others, str(create, "chatName"));
            open(chat, me);
            return Res.empty(201);
        }
        if (is(r, "DELETE", "imchat", "id")) {
            for (JsonElement c : api.store.arr("chats")) if (contains(arr(c.getAsJsonObject(), "participants"), me)) leave(c.getAsJsonObject(), me, false);
            return Res.empty(200);
        }
        if (is(r, "POST", "imchat", "chatList")) return Res.ok(chatList(r.json(), me, account));
        if (is(r, "POST", "imchat", "chatContents")) return contents(r.json(), me, account);
        if (is(r, "POST", "imchat", "counter")) {
            JsonObject reset = obj(r.json(), "resetUnreadMsgCounter");
            JsonObject chat = str(reset, "groupChatId") != null ? chat(str(reset, "groupChatId")) : single(me, str(reset, "participantId"));
            if (chat != null) obj(chat, "unread").addProperty(me.toLowerCase(), 0);
            return Res.empty(200);
        }
        if (is(r, "POST", "imchat", "file")) {
            JsonObject slot = r.json();
            JsonObject chat = str(slot, "groupChatId") != null ? chat(str(slot, "groupChatId")) : single(me, str(slot, "participantId"));
            if (chat == null) return Res.error(404, "_error.IM-NoChat_");
            String url = api.store.newId("file");
            slot.addProperty("chatId", str(chat, "chatId"));
            slots.put(url, slot);
            JsonObject res = new JsonObject();
            res.addProperty("userId", api.store.userIdOf(account));
            res.addProperty("participantId", str(slot, "participantId"));
            res.addProperty("groupChatId", str(slot, "groupChatId"));
            res.addProperty("uploadUrl", url);
            return Res.ok(res);
        }
        if ((is(r, "POST", "imchat", "file", "*") || is(r, "PUT", "imchat", "file", "*")) && slots.containsKey(r.seg.get(2))) {
            JsonObject slot = slots.remove(r.seg.get(2));
            JsonObject att = new JsonObject();
            att.addProperty("fileName", str(slot, "fileName"));
            att.addProperty("contentType", str(slot, "contentType"));
            att.addProperty("url", r.seg.get(2));
            att.addProperty("size", (long) r.body.length);
            att.addProperty("date", System.currentTimeMillis());
            files.put(r.seg.get(2), r.body);
            send(chat(str(slot, "chatId")), me, str(slot, "message"), str(slot, "messageId"), att);
            return Res.empty(200);
        }
        if (is(r, "GET", "imchat", "file", "*")) {
            byte[] b = files.get(r.seg.get(2));
            return b == null ? Res.empty(404) : new Res(200, "application/octet-stream", b);
        }
        if (is(r, "POST", "imchat", "leaveChatPermanently", "*")) {
            JsonObject chat = chat(r.seg.get(2));
            if (chat == null || !contains(arr(chat, "participants"), me)) return Res.empty(400);
            leave(chat, me, true);
            return Res.empty(200);
        }
        if (r.seg.size() < 3 || !r.seg.get(1).equals("id")) return null;
        JsonObject chat = chat(r.seg.get(2));
        if (chat == null || !contains(arr(chat, "participants"), me)) return Res.error(404, "_error.IM-NoChat_");
        if (is(r, "PUT", "imchat", "id", "*")) { open(chat, me); return Res.empty(200); }
        if (is(r, "DELETE", "imchat", "id", "*")) { leave(chat, me, false); return Res.empty(200); }
        if (is(r, "POST", "imchat", "id", "*")) {
            JsonObject typing = new JsonObject();
            typing.addProperty("chatId", str(chat, "chatId"));
            typing.addProperty("chatPartner", me);
            typing.add("indicateTyping", obj(r.json(), "indicateTyping"));
            for (String p : others(chat, me)) tell(p, Api.typed("TYPING", "typing", typing.deepCopy()));
            return Res.empty(200);
        }
        if (is(r, "POST", "imchat", "id", "*", "msg")) {
            JsonObject msg = obj(r.json(), "sendMessage");
            send(chat, me, str(msg, "message"), str(msg, "id"), null);
            return Res.empty(200);
        }
        if (is(r, "POST", "imchat", "id", "*", "add")) {
            JsonArray add = arr(obj(r.json(), "addParticipants"), "participants");
            chat.addProperty("group", true);
            for (JsonElement p : add) {
                if (contains(arr(chat, "participants"), p.getAsString())) continue;
                for (String o : others(chat, "")) tell(o, changed(chat, p.getAsString(), "ENTERED"));
                arr(chat, "participants").add(p.getAsString());
            }
            for (JsonElement p : add) incoming(chat, me, p.getAsString(), null, null);
            return Res.empty(200);
        }
        if (is(r, "DELETE", "imchat", "id", "*", "msg", "*")) {
            JsonObject m = find(arr(chat, "messages"), "messageId", r.seg.get(4));
            if (m == null || !me.equalsIgnoreCase(str(m, "userId"))) return Res.empty(404);
            m.addProperty("deleted", true);
            m.addProperty("dateDeleted", System.currentTimeMillis());
            JsonObject d = new JsonObject();
            d.addProperty("messageId", str(m, "messageId"));
            d.addProperty("from", me);
            d.addProperty("chatId", str(chat, "chatId"));
            d.addProperty("dateDeleted", m.get("dateDeleted").getAsLong());
            for (String p : others(chat, "")) {
                JsonObject e = d.deepCopy();
                if (!bool(chat, "group")) e.addProperty("participantId", p.equalsIgnoreCase(me) ? others(chat, me).get(0) : me);
                JsonObject o = new JsonObject();
                o.addProperty("type", "MESSAGE_DELETED");
                o.add("messageDeleted", e);
                tell(p, o);
            }
            return Res.empty(200);
        }
        return null;
    }

    // ---- sessions ----

    private JsonObject chat(String id) { return find(api.store.arr("chats"), "chatId", id); }

    private JsonObject single(String me, String partner) {
        for (JsonElement e : api.store.arr("chats")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray p = arr(c, "participants");
            if (!bool(c, "group") && p.size() == 2 && contains(p, me) && contains(p, partner)) return c;
        }
        return null;
    }

    private JsonObject newChat(String me, List<String> others, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("chatId", api.store.newId("chat"));
        if (name != null) c.addProperty("chatName", name);
        c.addProperty("group", others.size() > 1);
        c.addProperty("startDate", System.currentTimeMillis());
        JsonArray p = arr(c, "participants");
        p.add(me);
        others.forEach(p::add);
        api.store.arr("chats").add(c);
        return c;
    }

    private static List<String> others(JsonObject chat, String me) {
        List<String> out = new ArrayList<>();
        for (JsonElement p : arr(chat, "participants")) if (!p.getAsString().equalsIgnoreCase(me)) out.add(p.getAsString());
        return out;
    }

    /** The user (re)opens the chat: CREATE_CHAT to the user, INCOMING_CHAT to the others who don't have it. */
    private void open(JsonObject chat, String me) {
        JsonObject s = new JsonObject();
        s.addProperty("type", "CREATE_CHAT");
        s.addProperty("chatId", str(chat, "chatId"));
        s.add("participants", strings(others(chat, me)));
        s.addProperty("chatName", str(chat, "chatName"));
        if (bool(chat, "group")) s.addProperty("groupChatId", str(chat, "chatId"));
        tell(me, sync(s));
        arr(chat, "announced").remove(new JsonPrimitive(me.toLowerCase()));
        arr(chat, "announced").add(me.toLowerCase());
        for (String p : others(chat, me)) incoming(chat, me, p, null, null);
    }

    /** Tells a participant of the chat with an INCOMING_CHAT, once; returns false if it was told before. */
    private boolean incoming(JsonObject chat, String from, String to, String text, JsonObject msg) {
        if (contains(arr(chat, "announced"), to.toLowerCase())) return false;
        arr(chat, "announced").add(to.toLowerCase());
        JsonObject in = new JsonObject();
        in.addProperty("isChatConference", bool(chat, "group"));
        in.addProperty("chatId", str(chat, "chatId"));
        in.addProperty("initiator", from);
        in.addProperty("chatName", str(chat, "chatName"));
        in.addProperty("message", text);
        if (msg != null) attachmentFields(in, msg);
        tell(to, Api.typed("INCOMING_CHAT", "incomingChat", in));
        return true;
    }

    private void send(JsonObject chat, String me, String text, String id, JsonObject attachment) {
        JsonObject m = new JsonObject();
        m.addProperty("messageId", id != null ? id : api.store.newId("m"));
        m.addProperty("date", System.currentTimeMillis());
        m.addProperty("userId", me);
        m.addProperty("message", text);
        if (attachment != null) m.add("attachment", attachment);
        arr(chat, "messages").add(m);
        JsonObject s = new JsonObject();
        s.addProperty("type", "SEND_MSG");
        s.addProperty("chatId", str(chat, "chatId"));
        s.addProperty("message", text);
        s.addProperty("messageId", str(m, "messageId"));
        attachmentFields(s, m);
        tell(me, sync(s));
        for (String p : others(chat, me)) {
            JsonObject unread = obj(chat, "unread");
            unread.addProperty(p.toLowerCase(), (unread.has(p.toLowerCase()) ? unread.get(p.toLowerCase()).getAsInt() : 0) + 1);
            if (incoming(chat, me, p, text, m)) continue;
            JsonObject n = new JsonObject();
            n.addProperty("chatId", str(chat, "chatId"));
            n.addProperty("sender", me);
            n.addProperty("message", text);
            n.addProperty("messageId", str(m, "messageId"));
            n.addProperty("currentCountOfParticipants", arr(chat, "participants").size());
            attachmentFields(n, m);
            tell(p, Api.typed("NEW_MESSAGE", "newMessage", n));
        }
    }

    private static void attachmentFields(JsonObject event, JsonObject msg) {
        JsonObject a = msg.has("attachment") ? msg.getAsJsonObject("attachment") : null;
        if (a == null) return;
        event.addProperty("attachmentUrl", str(a, "url"));
        event.addProperty("attachmentFileName", str(a, "fileName"));
        event.addProperty("attachmentFileType", str(a, "contentType"));
        event.add("attachmentSize", a.get("size"));
    }

    private void leave(JsonObject chat, String me, boolean permanently) {
        JsonObject s = new JsonObject();
        s.addProperty("type", permanently ? "LEAVE_CHAT_PERMANENTLY" : "LEAVE_CHAT");
        s.addProperty("chatId", str(chat, "chatId"));
        tell(me, sync(s));
        arr(chat, "announced").remove(new JsonPrimitive(me.toLowerCase()));
        if (permanently) arr(chat, "participants").remove(new JsonPrimitive(me));
        for (String p : others(chat, me)) tell(p, changed(chat, me, permanently ? "LEFT_PERMANENTLY" : "LEFT"));
    }

    private static JsonObject changed(JsonObject chat, String partner, String change) {
        JsonObject c = new JsonObject();
        c.addProperty("chatId", str(chat, "chatId"));
        c.addProperty("chatPartner", partner);
        c.addProperty("change", change);
        return Api.typed("CHAT_CHANGED", "chatChanged", c);
    }

    private static JsonObject sync(JsonObject s) {
        s.addProperty("eventType", "SYNCHRONIZE_CLIENTS");
        JsonObject o = new JsonObject();
        o.add("synchronizeClients", s);
        return o;
    }

    /** Sends an IMEvent to the account with this IM address. */
    private void tell(String imAddress, JsonObject imEvent) {
        JsonObject account = api.store.accountBy("imAddress", imAddress);
        if (account != null) api.server.event(api.store.userIdOf(account), "InstantMessaging", imEvent);
    }

    // ---- history ----

    /** The user's chats, newest first; only the one asked for when a group id or partner is given. */
    private List<JsonObject> mine(String me, String groupChatId, String participantId) {
        List<JsonObject> out = new ArrayList<>();
        if (groupChatId != null || participantId != null) {
            JsonObject c = groupChatId != null ? chat(groupChatId) : null;
            if (c == null && participantId != null) c = single(me, participantId);
            if (c != null && contains(arr(c, "participants"), me)) out.add(c);
            return out;
        }
        for (JsonElement e : api.store.arr("chats")) {
            JsonObject c = e.getAsJsonObject();
            if (contains(arr(c, "participants"), me) && (bool(c, "group") || !arr(c, "messages").isEmpty())) out.add(c);
        }
        out.sort((a, b) -> Long.compare(last(b), last(a)));
        return out;
    }

    private static long last(JsonObject c) {
        JsonArray m = arr(c, "messages");
        return m.isEmpty() ? c.get("startDate").getAsLong() : m.get(m.size() - 1).getAsJsonObject().get("date").getAsLong();
    }

    private static int unread(JsonObject c, String me) {
        JsonObject u = obj(c, "unread");
        return u.has(me.toLowerCase()) ? u.get(me.toLowerCase()).getAsInt() : 0;
    }

    private JsonObject chatList(JsonObject req, String me, JsonObject account) {
        List<JsonObject> chats = mine(me, str(req, "groupChatId"), str(req, "participantId"));
        int from = req.has("nextPageIndex") ? req.get("nextPageIndex").getAsInt() : 0;
        int size = req.has("pageSize") ? req.get("pageSize").getAsInt() : chats.size();
        JsonArray entries = new JsonArray();
        int total = 0;
        for (JsonObject c : chats) total += unread(c, me);
        for (int i = Math.max(from, 0); i < Math.min(chats.size(), from + size); i++) {
            JsonObject c = chats.get(i), e = new JsonObject();
            e.add("startDate", c.get("startDate"));
            e.add("participants", strings(others(c, me)));
            if (bool(c, "group")) {
                e.addProperty("groupChatId", str(c, "chatId"));
                e.addProperty("groupChatName", str(c, "chatName"));
            }
            JsonArray m = arr(c, "messages");
            if (!m.isEmpty()) e.add("teaser", m.get(m.size() - 1));
            e.addProperty("unreadMsgCounter", unread(c, me));
            entries.add(e);
        }
        JsonObject res = new JsonObject();
        res.addProperty("userId", api.store.userIdOf(account));
        res.add("chatHistory", entries);
        res.addProperty("nextPageIndex", from + size < chats.size() ? from + size : -1);
        res.addProperty("totalUnreadMsgCounter", total);
        return res;
    }

    private Res contents(JsonObject req, String me, JsonObject account) {
        JsonObject chat = str(req, "groupChatId") != null ? chat(str(req, "groupChatId")) : single(me, str(req, "participantId"));
        if (chat != null && !contains(arr(chat, "participants"), me)) chat = null;
        JsonArray messages = chat == null ? new JsonArray() : arr(chat, "messages");
        int from = req.has("nextPageIndex") ? Math.max(req.get("nextPageIndex").getAsInt(), 0) : 0;
        int size = req.has("pageSize") ? req.get("pageSize").getAsInt() : messages.size();
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(messages.size(), from + size); i++)
            page.add(messages.get(bool(req, "reverseSort") ? messages.size() - 1 - i : i));
        JsonObject res = new JsonObject();
        res.addProperty("userId", api.store.userIdOf(account));
        res.addProperty("participantId", str(req, "participantId"));
        res.addProperty("groupChatId", str(req, "groupChatId"));
        res.add("content", page);
        res.addProperty("nextPageIndex", from + size < messages.size() ? from + size : -1);
        res.add("maxRetrievableDays", Store.user(account).get("chatHistoryMaxRetrievableDays"));
        return Res.ok(res);
    }
}
