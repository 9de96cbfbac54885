/*
 * Wraps one library WebSocket and relays its events to a single WebSocketConnectorListener, acting
 * as the socket client for EventHandler. The constructor fully configures the socket but does not
 * open it: TLS, server name, an optional proxy, and the cookie, authorization, user and heartbeat
 * headers are all set up front. connect() must be called afterwards, and addListener() should come
 * first because the event callbacks call the listener directly. The library's latest state is
 * cached in state to answer isOpen and isConnectingOrOpen. closedByUser records whether close()
 * began the disconnect, so onSocketClosed can report whether the close was remote.
 */
package com.fennora.osmo.restservice.eventing.ws;

import android.content.Context;

import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.ProxySettings;
import com.neovisionaries.ws.client.StatusLine;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketError;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogUtil;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.connection.proxy.AppProxy;
import com.fennora.osmo.restservice.connection.security.Security;
import com.fennora.osmo.restservice.eventing.EventHandler;
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage;
import com.torrovo.osmo.util.RestUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AuthorizationService;

public class WebSocketProxyConnector extends WebSocketAdapter implements EventHandler.SocketClient {

    private static final String TAG = "[WebSocketProxyConnector]";

    private WebSocket socket = null;
    private WebSocketConnectorListener listener;
    /**
     * Last state received in onStateChanged; while it is still null, both isOpen and
     * isConnectingOrOpen return false.
     */
    private WebSocketState state = null;
    /**
     * Set by close() and cleared on each successful connect, so onDisconnected can tell an
     * app-initiated close from any other.
     */
    private boolean closedByUser = false;
    private Context context;

    public WebSocketProxyConnector(Context context, String serverUri, String userId, ArrayList<String> cookies, boolean secure) {
        this.context = context;
        boolean allowInvalid = Security.isAllowInvalidSsl();
        Log.d(TAG, "SeverURI: " + serverUri +
                ", userId: " + userId + ", secure: " + secure + ", invalid (" + allowInvalid + ")");

        // The timeout set below is TimeUnit.MINUTES.toMillis(10) = 600000 ms, cast to int for the
        // factory.
        WebSocketFactory factory = new WebSocketFactory();

        // setting a high connection timeout
        factory.setConnectionTimeout((int) TimeUnit.MINUTES.toMillis(10));

        // if we connect over HTTPS, set the app's SSLSocketFactory
        if (secure) {
            factory.setSSLSocketFactory(Security.getSecureSocketFactory(context));
            // Hostname verification is turned off only when invalid SSL is allowed; otherwise a
            // certificate whose name does not match the host fails the handshake.
            factory.setVerifyHostname(!allowInvalid);
        }

        // setting the server name to the host of the server base url
        try {
            // If the base URL is malformed, the server name is left unset and construction
            // continues.
            factory.setServerName(new URL(RestService.serverBaseUrl(context)).getHost());
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException", e);
        }

        // a proxy might be configured
        String proxyUrl = AppProxy.getProxyUrl(RestService.serverBaseUrl(context));
        // A null proxy URL means a direct connection; otherwise the proxy is put into the
        // factory's settings before createSocket, so the created socket uses it.
        if (proxyUrl != null) {
            Log.d(TAG, "proxy exists -->" + " " + proxyUrl);
            ProxySettings proxySettings = factory.getProxySettings();
            proxySettings.setServer(proxyUrl);
        }

        try {
            socket = factory.createSocket(serverUri);
            socket.addListener(this);

            // mark the request when it goes through a proxy
            if (proxyUrl != null) {
                socket.addHeader("X-Atmosphere-WebSocket-Proxy", "true");
            }

            // pass along the session cookies
            for (String cookie : cookies) {
                // Only cookies containing one of these two names are forwarded, each trimmed and
                // sent as its own Cookie header; for example, a JSESSIONID entry plus an unrelated
                // cookie yields one header.
                if ((cookie.contains("NorriLioUC") || cookie.contains("JSESSIONID"))) {
                    Log.d(TAG, "Cookie exist");
                    socket.addHeader("Cookie", cookie.trim());
                }
            }
            String accessToken = TokenStorage.Companion.getInstance(context).getAccessToken();
            socket.addHeader("User-Agent", RestService.userAgent);
            // With no stored access token, the handshake carries no Authorization header.
            if (accessToken != null) {
                Log.d(TAG, "KeyCloak token exist :");
                socket.addHeader("Authorization", RestUtils.INSTANCE.withBearer(accessToken));
            }
            // the user id header identifies the user
            socket.addHeader("OSC_USERID", userId);
            socket.addHeader("X-Heartbeat-Server", "30");

        } catch (IOException e) {
            // If createSocket fails, socket stays null, and connect() later reports that as
            // SOCKET_CONNECT_ERROR.
            Log.e(TAG, "IOException", e);
        }
    }

    @Override
    public void addListener(WebSocketConnectorListener listener) {
        this.listener = listener;
    }

    @Override
    public void close() {
        Log.d(TAG, "close()");
        if (socket != null) {
            closedByUser = true;
            // closedByUser is set before disconnecting so that the following onDisconnected
            // reports remote = false; with no socket, close() does nothing.
            socket.disconnect(WebSocketCloseCode.NORMAL, "App manually disconnection");

        }
    }

    @Override
    public boolean isOpen() {
        return state == WebSocketState.OPEN;
    }

    @Override
    public boolean isConnectingOrOpen() {
        // CREATED counts as well, so a socket that was built but never connected is reported as
        // connecting or open.
        return (state == WebSocketState.OPEN || state == WebSocketState.CONNECTING || state == WebSocketState.CREATED);
    }

    /**
     * Pong frames are ignored and nothing is forwarded to the listener.
     */
    @Override
    public void onPongFrame(WebSocket websocket, WebSocketFrame frame) {
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) {
        listener.onMessage(text);
    }

    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
        // state is updated before the listener is notified, so a listener that calls isOpen from
        // its callback sees the new state.
        super.onStateChanged(websocket, newState);
        Log.i(TAG, "onSocketStateChanged " + newState);
        state = newState;
        listener.onSocketStateChanged(newState.name());
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
        listener.onSocketOpen();
        // Reset on every successful open so that a later disconnect, after a reconnect, is not
        // taken for a user close.
        closedByUser = false;
    }


    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        String frame = "server frame: " + LogUtil.stringOf(serverCloseFrame)
                + "\nclient frame: " + LogUtil.stringOf(clientCloseFrame)
                + "\nclosed by server: " + closedByServer;
        Log.d(TAG, "onDisconnected -> " + frame + " userTriggered: " + closedByUser);

        // remote is the inverse of closedByUser, not the library's closedByServer flag, so a
        // network drop without a close() call is reported as remote = true.
        listener.onSocketClosed(!closedByUser);
    }

    @Override
    public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {
        // The superclass handling runs first; the listener then receives the exception that a
        // callback threw.
        super.handleCallbackError(websocket,cause);
        listener.onSocketError(cause);
    }

    @Override
    public void connect() throws WebSocketException {
        try {
            Log.d(TAG, "connect()");
            // A socket that failed to build in the constructor surfaces here as a
            // WebSocketException instead of a NullPointerException.
            if (socket == null) {
                throw new WebSocketException(WebSocketError.SOCKET_CONNECT_ERROR, "Socket was not created");
            }
            socket.connect();
        } catch (OpeningHandshakeException e) {
            WebSocketError error = e.getError();
            byte[] body = e.getBody();
            String s = "empty";
            // The response body is decoded as UTF-8 only for the log; "empty" marks a missing
            // body.
            if (body != null)
                s = new String(body, StandardCharsets.UTF_8);

            StatusLine statusLine = e.getStatusLine();
            // On HTTP 401 a token refresh is started, but the handshake failure is still rethrown
            // below.
            if(statusLine.getStatusCode()== HttpURLConnection.HTTP_UNAUTHORIZED){
                RestUtils.INSTANCE.refresh(new AuthorizationService(this.context.getApplicationContext()), TokenStorage.Companion.getInstance(this.context), this.context.getApplicationContext());
            }
            Log.e(TAG, "Error [" + error.name() + "] " +
                    // status line
                    "HTTP Version  " + statusLine.getHttpVersion() +
                    ", Status Code " + statusLine.getStatusCode() +
                    ", Reason Phrase = " + statusLine.getReasonPhrase()
                    + ", Body = " +s
            );
            Map<String, List<String>> headers = e.getHeaders();
            // Every response header is logged; a header with no values is logged by name only.
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                if (values == null || values.size() == 0) {
                    Log.e(TAG, "OpeningHandshakeException " + key);
                } else {
                    for (String value : values) {
                        Log.e(TAG, "OpeningHandshakeException name: " + key + "value: " + value);
                    }
                }
            }
            // After logging, the original handshake exception is rethrown so the caller sees the
            // failure.
            throw e;
        }
    }
}
