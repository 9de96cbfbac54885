// Stand-in for the UC server (not the real product): the older SOAP services that servers before
// V10.4-0.15.0 serve under /axis/services/ (OSMCService: login, logout; UserService: getDeviceList,
// addDevice, updateDevice). SOAP 1.1 envelopes are read with the JDK's DOM parser and written as
// text. Objects travel as Binary wrappers {data64, version}: data64 is the Base64 of a count byte,
// then per property its field id byte and value (string = int length + UTF-8, int, long, boolean;
// nested object = int version, int type, string data64; vector = short count + elements). The
// devices are the account's devices that the REST side serves.
package ucserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static ucserver.Store.*;
import static ucserver.UcServer.Req;
import static ucserver.UcServer.Res;

class Soap {
    static final String OSMC = "http://osmc.jalnoren.com/services/osmc";
    static final String USER = "http://osmc.jalnoren.com/services/user";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Field types by field id of the objects read: S string, I int, B boolean. */
    static final String DEVICE = "SSIISSIBBBBBBBB";
    static final int DEVICE_TYPE = 20517, TARGET_TYPE = 20535;

    private final Api api;
    private final Store store;
    /** SOAP session token (authStatement) to user id. */
    final Map<String, String> sessions = new HashMap<>();

    Soap(Api api) {
        this.api = api;
        this.store = api.store;
    }

    /** True while the server reports a version before V10.4-0.15.0 (GET /). */
    boolean served() {
        int[] version = Arrays.stream(str(obj(store.db, "general"), "version").substring(1).split("[.-]"))
                .mapToInt(Integer::parseInt).toArray();
        return Arrays.compare(version, new int[]{10, 4, 0, 15, 0}) < 0;
    }

    Res handle(Req r) {
        Element call;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = child(f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body)).getDocumentElement(), "Body");
            call = first(body);
        } catch (Exception e) {
            return fault("Client", "Unreadable envelope: " + e.getMessage());
        }
        String op = r.seg.get(2) + "." + call.getLocalName();
        if (op.equals("OSMCService.login")) return login(call);
        String token = text(call, "authStatement");
        String user = token == null ? null : sessions.get(token);
        if (user == null) return fault("Server", "Invalid authStatement");
        JsonObject account = store.account(user);
        switch (op) {
            case "OSMCService.logout":
                sessions.remove(token);
                return reply(call, null);
            case "UserService.getDeviceList": {
                List<Object> devices = new ArrayList<>();
                for (JsonElement d : api.devices(account)) devices.add(nested(DEVICE_TYPE, device(d.getAsJsonObject())));
                String preferred = str(account, "inBound");
                return reply(call, binary(call, USER, "DeviceListBinary",
                        data64(0, devices, 4, preferred == null ? null : nested(TARGET_TYPE, data64(0, preferred)))));
            }
            case "UserService.addDevice": {
                Map<Integer, Object> sent = read(binaryData(call, "device"), DEVICE);
                JsonObject d = new JsonObject();
                d.addProperty("id", store.newId("dev"));
                set(d, sent);
                int type = (Integer) sent.getOrDefault(2, 0), sub = (Integer) sent.getOrDefault(3, 0);
                d.addProperty("type", type != 7 ? "PHONE" : sub == 7 ? "OSMO_MOBILE_CELLULAR" : "OSMO_MOBILE");
                d.addProperty("deletable", true);
                arr(account, "devices").add(d);
                api.deviceChanged(user, "ADD", d);
                return reply(call, binary(call, USER, "DeviceBinary", device(d)));
            }
            case "UserService.updateDevice": {
                Map<Integer, Object> sent = read(binaryData(call, "updatedDevice"), DEVICE);
                JsonObject d = find(arr(account, "devices"), "id", (String) sent.get(0));
                if (d == null) return fault("Server", "No such device");
                set(d, sent);
                api.deviceChanged(user, "UPDATE", d);
                return reply(call, null);
            }
            default:
                return fault("Client", "No operation " + op);
        }
    }

    private Res login(Element call) {
        JsonObject account = store.account(text(call, "username"));
        if (account == null || !str(account, "password").equals(text(call, "password")))
            return reply(call, binary(call, OSMC, "ExtendedLoginInfoBinary", data64(4, "[EC1] Invalid user name or password")));
        String user = store.userIdOf(account);
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return reply(call, binary(call, OSMC, "ExtendedLoginInfoBinary", data64(0, token,
                2, str(obj(store.db, "general"), "version"), 7, user, 9, account.has("osmo") ? str(account, "osmo") : "")));
    }

    /** A REST device as a SOAP Device: id, name, type, subType, address, registered, preferred, preferable. */
    private static String device(JsonObject d) {
        return data64(0, str(d, "id"), 1, str(d, "name"), 2, d.has("typeNr") ? d.get("typeNr").getAsInt() : 0,
                3, d.has("subTypeNr") ? d.get("subTypeNr").getAsInt() : null, 4, str(d, "address"),
                9, bool(d, "registered"), 10, bool(d, "preferred"), 12, bool(d, "preferable"));
    }

    /** Copies the sent SOAP Device fields that the REST device has into it. */
    private static void set(JsonObject d, Map<Integer, Object> sent) {
        if (sent.containsKey(1)) d.addProperty("name", (String) sent.get(1));
        if (sent.containsKey(2)) d.addProperty("typeNr", (Integer) sent.get(2));
        if (sent.containsKey(3)) d.addProperty("subTypeNr", (Integer) sent.get(3));
        if (sent.containsKey(4)) d.addProperty("address", (String) sent.get(4));
        if (sent.containsKey(12)) d.addProperty("preferable", (Boolean) sent.get(12));
    }

    // ---- the binary form ----

    /** A nested object: its type and data64. */
    private static final class Nested {
        final int type; final String data64;
        Nested(int type, String data64) { this.type = type; this.data64 = data64; }
    }

    private static Nested nested(int type, String data64) { return new Nested(type, data64); }

    /** data64 of field id and value pairs (String, Integer, Boolean, Nested or a List of them); null values are left out. */
    static String data64(Object... fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            int count = 0;
            for (int i = 1; i < fields.length; i += 2) if (fields[i] != null) count++;
            out.writeByte(count);
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] == null) continue;
                out.writeByte((Integer) fields[i]);
                write(out, fields[i + 1]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value instanceof String) {
            byte[] b = ((String) value).getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
        } else if (value instanceof Integer) {
            out.writeInt((Integer) value);
        } else if (value instanceof Boolean) {
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Nested) {
            out.writeInt(0);
            out.writeInt(((Nested) value).type);
            write(out, ((Nested) value).data64);
        } else {
            List<?> list = (List<?>) value;
            out.writeShort(list.size());
            for (Object o : list) write(out, o);
        }
    }

    /** The fields of data64 by field id; types gives each field's type by its id. */
    static Map<Integer, Object> read(String data64, String types) {
        Map<Integer, Object> fields = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data64.trim())))) {
            for (int n = in.readByte(); n > 0; n--) {
                int id = in.readByte();
                switch (types.charAt(id)) {
                    case 'S': byte[] b = new byte[in.readInt()]; in.readFully(b); fields.put(id, new String(b, StandardCharsets.UTF_8)); break;
                    case 'I': fields.put(id, in.readInt()); break;
                    default: fields.put(id, in.readBoolean()); break;
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return fields;
    }

    // ---- the envelope ----

    private static Element first(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        return null;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName())) return (Element) n;
        return null;
    }

    /** The text of a parameter; null when it is missing or nil. */
    private static String text(Element call, String name) {
        Element e = child(call, name);
        return e == null || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : e.getTextContent();
    }

    private static String binaryData(Element call, String name) {
        return text(child(call, name), "data64");
    }

    /** The return element of a Binary wrapper type in its namespace. */
    private static String binary(Element call, String namespace, String type, String data64) {
        return "<" + call.getLocalName() + "Return xsi:type=\"ns2:" + type + "\" xmlns:ns2=\"" + namespace + "\">"
                + "<data64 xsi:type=\"xsd:string\">" + data64 + "</data64><version xsi:type=\"xsd:int\">0</version>"
                + "</" + call.getLocalName() + "Return>";
    }

    private static Res reply(Element call, String returned) {
        return envelope(200, "<ns1:" + call.getLocalName() + "Response xmlns:ns1=\"" + escape(call.getNamespaceURI()) + "\">"
                + (returned == null ? "" : returned) + "</ns1:" + call.getLocalName() + "Response>");
    }

    private static Res fault(String code, String message) {
        return envelope(500, "<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode><faultstring>"
                + escape(message) + "</faultstring></soapenv:Fault>");
    }

    private static Res envelope(int status, String body) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV + "\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
        return new Res(status, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
