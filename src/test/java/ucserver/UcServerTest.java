package ucserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The UC server stand-in answers the sign-in sequence over HTTP and pushes events over /ws. */
public class UcServerTest {
    private final HttpClient http = HttpClient.newHttpClient();

    private HttpResponse<String> send(String method, String url, String cookie, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (cookie != null) b.header("Cookie", cookie);
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void signInThenPresenceEventOverWebsocket() throws Exception {
        UcServer server = new UcServer(0, Path.of("stubs/server/data.json"));
        try {
            String base = server.baseUrl();
            assertTrue(send("GET", base + "/", null, null).body().contains("\"version\":\"V10.4-0.15.0\""));

            String wrong = Base64.getEncoder().encodeToString("nope".getBytes());
            HttpResponse<String> denied = send("POST", base + "/login", null, "{\"userId\":\"alice@system\",\"password\":\"" + wrong + "\"}");
            assertEquals(401, denied.statusCode());
            assertTrue(denied.body().contains("_error.User-UserIdOrPasswordWrong_"));

            String password = Base64.getEncoder().encodeToString("secret".getBytes());
            HttpResponse<String> login = send("POST", base + "/login", null, "{\"userId\":\"alice@system\",\"password\":\"" + password + "\",\"clientToken\":\"t\"}");
            assertEquals(200, login.statusCode());
            String setCookie = login.headers().firstValue("Set-Cookie").orElseThrow();
            assertTrue(setCookie.startsWith("NorriLioUC="));

            assertTrue(send("GET", base + "/user", setCookie, null).body().contains("\"userId\":\"alice@system\""));
            assertTrue(send("GET", base + "/user/alice%40system/device/", setCookie, null).body().contains("inBoundPreferredDevice"));
            assertTrue(send("GET", base + "/user/osmo", setCookie, null).body().contains("deskFqn="));

            BlockingQueue<String> events = new LinkedBlockingQueue<>();
            WebSocket ws = http.newWebSocketBuilder().header("Cookie", setCookie).header("OSC_USERID", "alice@system")
                    .buildAsync(URI.create(base.replace("http", "ws") + "/ws?topic=User&topic=InstantMessaging"), new WebSocket.Listener() {
                        @Override
                        public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
                            events.add(data.toString());
                            w.request(1);
                            return null;
                        }
                    }).get(10, TimeUnit.SECONDS);
            assertTrue(events.poll(10, TimeUnit.SECONDS).contains("\"type\":\"CONNECTION_STATUS\""));

            assertEquals(200, send("PUT", base + "/user/presence", setCookie, "{\"userPresence\":{\"state\":\"DND\"}}").statusCode());
            String event = events.poll(10, TimeUnit.SECONDS);
            assertTrue(event, event.matches("\\d+\\|\\[\\{\"eventType\":\"User\",\"content\":\\{\"type\":\"USER_PRESENCE_CHANGE\".*"));
            assertTrue(event.contains("\"state\":\"DND\""));
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();

            assertEquals(200, send("POST", base + "/logoff", setCookie, "{\"userId\":\"alice@system\"}").statusCode());
            assertEquals(401, send("GET", base + "/user", setCookie, null).statusCode());
        } finally {
            server.stop();
        }
    }
}
