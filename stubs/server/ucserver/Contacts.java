// Stand-in for the UC server (not the real product): contacts, contact groups, search and pictures.
// Each account has its own contact list (account.contacts = contact ids) and groups; search runs
// over every contact in the store.
package ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static ucserver.Api.is;
import static ucserver.Api.typed;
import static ucserver.Store.*;
import static ucserver.UcServer.Req;
import static ucserver.UcServer.Res;

class Contacts {
    private final Api api;
    private final Map<String, Long> modified = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    Contacts(Api api) { this.api = api; }

    Res handle(Req r, JsonObject account) {
        String userId = api.store.userIdOf(account);
        JsonArray list = arr(account, "contacts");
        if (is(r, "GET", "contacts")) {
            long since = r.q("modSince") == null ? -1 : Long.parseLong(r.q("modSince"));
            JsonArray out = new JsonArray();
            for (JsonElement id : list) {
                JsonObject c = api.store.contact(id.getAsString());
                if (c != null && modified.getOrDefault(id.getAsString(), 0L) > since) out.add(c);
            }
            return since >= 0 && out.isEmpty() ? Res.empty(500) : Res.ok(out);
        }
        if (is(r, "POST", "contacts", "search")) {
            JsonArray out = search(r.json());
            return out.isEmpty() ? Res.empty(204) : Res.ok(out);
        }
        if (is(r, "GET", "contacts", "id", "*")) {
            JsonObject c = api.store.contact(r.seg.get(2));
            return c == null ? Res.empty(204) : Res.ok(c);
        }
        if (is(r, "POST", "contacts", "id")) {
            JsonObject c = r.json();
            String id = api.store.newId("c");
            c.addProperty("contactId", id);
            c.addProperty("contactType", "PERSONAL"); // the user's own copy, also of a directory entry
            c.addProperty("readOnly", false);
            api.store.arr("contacts").add(c);
            list.add(id);
            changed(userId, id);
            return Res.json(201, c);
        }
        if (is(r, "PUT", "contacts", "id", "*")) {
            JsonObject c = api.store.contact(r.seg.get(2));
            if (c == null) return Res.empty(404);
            merge(c, r.json()).addProperty("contactId", r.seg.get(2));
            changed(userId, r.seg.get(2));
            return Res.ok(c);
        }
        if (is(r, "DELETE", "contacts", "id", "*")) {
            String id = r.seg.get(2);
            if (!contains(list, id)) return Res.empty(404);
            list.remove(new com.google.gson.JsonPrimitive(id));
            if (api.store.accountBy("contactId", id) == null) remove(api.store.arr("contacts"), "contactId", id);
            for (JsonElement g : arr(account, "groups")) arr(g.getAsJsonObject(), "contactId").remove(new com.google.gson.JsonPrimitive(id));
            changed(userId, id);
            return Res.empty(200);
        }
        if (is(r, "POST", "contacts", "img", "*")) {
            JsonObject c = api.store.contact(r.seg.get(2));
            if (c == null) return Res.empty(404);
            String type = r.headers.getOrDefault("content-type", "");
            if (!type.startsWith("image/")) return Res.error(415, "_error.Global-WrongMimeType_");
            pictures.put(r.seg.get(2), r.body);
            c.addProperty("hasPicture", true);
            c.addProperty("pictureId", api.store.newId("p"));
            changed(userId, r.seg.get(2));
            return Res.empty(200);
        }
        if (is(r, "GET", "contacts", "img", "*")) {
            byte[] b = pictures.get(r.seg.get(2));
            return b == null ? Res.empty(404) : new Res(200, "image/jpeg", b);
        }
        JsonArray groups = arr(account, "groups");
        if (is(r, "GET", "contacts", "groups")) return Res.ok(groups);
        if (is(r, "POST", "contacts", "groups")) {
            JsonObject g = r.json();
            g.addProperty("groupId", api.store.newId("g"));
            arr(g, "contactId");
            groups.add(g);
            groupChanged(userId, str(g, "groupId"));
            return Res.json(201, g);
        }
        if (is(r, "PUT", "contacts", "groups", "*") || is(r, "DELETE", "contacts", "groups", "*")) {
            JsonObject g = find(groups, "groupId", r.seg.get(2));
            if (g == null) return Res.empty(404);
            if (r.method.equals("PUT")) merge(g, r.json()).addProperty("groupId", r.seg.get(2));
            else groups.remove(g);
            groupChanged(userId, r.seg.get(2));
            return r.method.equals("PUT") ? Res.ok(g) : Res.empty(200);
        }
        return null;
    }

    /** Contacts matching a SearchFilter: name words, phone number "[n]", IM address, user id or department. */
    private JsonArray search(JsonObject f) {
        JsonArray out = new JsonArray();
        String phone = str(f, "phoneNumber");
        if (phone != null) phone = digits(phone);
        JsonObject byUser = api.store.account(str(f, "userId"));
        for (JsonElement e : api.store.arr("contacts")) {
            JsonObject c = e.getAsJsonObject();
            boolean match;
            if (f.has("name")) {
                match = true;
                String all = (str(c, "firstName") + " " + str(c, "lastName") + " " + str(c, "displayName")).toLowerCase();
                for (JsonElement n : f.getAsJsonArray("name")) match &= all.contains(n.getAsString().toLowerCase());
            } else if (phone != null) {
                match = false;
                for (String k : new String[]{"businessPhone", "businessPhone2", "homePhone", "mobilePhone"}) {
                    String n = str(c, k) == null ? "" : digits(str(c, k));
                    match |= !phone.isEmpty() && !n.isEmpty() && (n.endsWith(phone) || phone.endsWith(n));
                }
            } else if (f.has("imAddress")) match = str(f, "imAddress").equalsIgnoreCase(str(c, "imaddress"));
            else if (f.has("userId")) match = byUser != null && str(Store.user(byUser), "contactId").equals(str(c, "contactId"));
            else if (f.has("department")) match = str(f, "department").equalsIgnoreCase(str(c, "department"));
            else match = false;
            if (match) out.add(c);
        }
        return out;
    }

    private static String digits(String s) { return s.replaceAll("[^0-9]", ""); }

    private void changed(String userId, String contactId) {
        modified.put(contactId, System.currentTimeMillis());
        JsonObject e = new JsonObject();
        e.addProperty("userId", userId);
        e.addProperty("contactId", contactId);
        api.server.event(userId, "Contacts", typed("CONTACT_LIST_CHANGED", "contactListChangedEvent", e));
    }

    private void groupChanged(String userId, String groupId) {
        JsonObject e = new JsonObject();
        e.addProperty("userId", userId);
        e.addProperty("groupId", groupId);
        api.server.event(userId, "Contacts", typed("CONTACT_GROUP_CHANGED", "contactGroupChangedEvent", e));
    }
}
