// Stand-in for the UC server (not the real product): its in-memory state, loaded from a JSON data
// file (stubs/server/data.json). Objects use the app's message field names (net.norrilio...protobuf).
package ucserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The whole state: general, clientConfig, accounts, contacts, conferences, chats. */
    final JsonObject db;
    private long nextId = 1000;

    private Store(JsonObject db) { this.db = db; }

    static Store load(Path file) throws IOException {
        return new Store(GSON.fromJson(Files.readString(file), JsonObject.class));
    }

    String newId(String prefix) { return prefix + (nextId++); }

    JsonArray arr(String name) { return arr(db, name); }

    static JsonArray arr(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonArray()) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    static JsonObject obj(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonObject()) o.add(name, new JsonObject());
        return o.getAsJsonObject(name);
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The first element of the array whose field has the value (compared ignoring case), or null. */
    static JsonObject find(JsonArray a, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : a) {
            String v = str(e.getAsJsonObject(), field);
            if (value.equalsIgnoreCase(v)) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean remove(JsonArray a, String field, String value) {
        JsonObject o = find(a, field, value);
        return o != null && a.remove(o);
    }

    static JsonArray strings(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equalsIgnoreCase(value)) return true;
        return false;
    }

    /** Copies each field of from into to (a shallow merge, as a PUT of a message does). */
    static JsonObject merge(JsonObject to, JsonObject from) {
        for (String k : from.keySet()) to.add(k, from.get(k).deepCopy());
        return to;
    }

    // ---- accounts: {password, osmo, user:User, devices, inBound, outBound, contacts, groups,
    //      ruleBook, forwarding, huntGroups, journal} ----

    JsonObject account(String userId) {
        for (JsonElement e : arr("accounts"))
            if (str(user(e.getAsJsonObject()), "userId").equalsIgnoreCase(userId)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject user(JsonObject account) { return obj(account, "user"); }

    /** The account whose user has this IM address, contact id or business phone, or null. */
    JsonObject accountBy(String field, String value) {
        if (value == null) return null;
        for (JsonElement e : arr("accounts")) {
            JsonObject u = user(e.getAsJsonObject());
            if (value.equalsIgnoreCase(str(u, field))) return e.getAsJsonObject();
        }
        return null;
    }

    String userIdOf(JsonObject account) { return str(user(account), "userId"); }

    JsonObject contact(String contactId) { return find(arr("contacts"), "contactId", contactId); }
}
