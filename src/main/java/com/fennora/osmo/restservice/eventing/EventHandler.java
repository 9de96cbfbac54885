/*
 * Wraps one WebSocket client behind the SocketClient interface and runs its connect and close
 * calls on OsmoService.webSocketExecutor instead of the caller's thread. createConnector must run
 * before connect, since it builds the WebSocketProxyConnector and registers the shared listener.
 * Connect failures are reported back through that same listener.
 */
package com.fennora.osmo.restservice.eventing;

import android.content.Context;

import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.WebSocketException;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.eventing.ws.WebSocketConnectorListener;
import com.fennora.osmo.restservice.eventing.ws.WebSocketProxyConnector;
import com.fennora.osmo.ui.OsmoService;

import java.util.ArrayList;

public class EventHandler {
    public interface SocketClient {
        
        void connect() throws WebSocketException;
        
        void close();
        
        boolean isConnectingOrOpen();
        
        boolean isOpen();
        
        void addListener(WebSocketConnectorListener listener);
        
    }
    
    private final WebSocketConnectorListener listener;
    
    private SocketClient socketClient;
    
    EventHandler(WebSocketConnectorListener listener) {
        this.listener = listener;
    }
    
    /**
     * A null, shut down or terminated executor counts as unavailable, in which case close and
     * connect log an error and do nothing.
     */
    private boolean isExecutorUnavailable() {
        return OsmoService.webSocketExecutor == null || OsmoService.webSocketExecutor.isTerminated() || OsmoService.webSocketExecutor.isShutdown();
    }
    
    private void closeSocket() {
        if (socketClient != null) {
            socketClient.close();
        }
    }
    
    private void connectSocket() {
        // Any exception, not only WebSocketException, is caught here because this runs on the
        // executor and would not reach the caller; it is handed to onSocketConnectError instead.
        try {
            socketClient.connect();
        } catch (Exception ex) {
            listener.onSocketConnectError(ex);
        }
    }
    
    void createConnector(Context App, String eventsUrl, String userId, ArrayList<String> cookie, boolean isHttps) {
        // create the WebSocket connector for the connected user
        socketClient = new WebSocketProxyConnector(App, eventsUrl, userId, cookie, isHttps);
        socketClient.addListener(listener);
    }
    
    public void close() {
        if (isExecutorUnavailable()) {
            Log.e("EventHandler", "Executor for WebSocket is unavailable");
            return;
        }
        OsmoService.webSocketExecutor.execute(() -> closeSocket());
    }
    
    public void connect() {
        if (isExecutorUnavailable()) {
            Log.e("EventHandler", "Executor for WebSocket is unavailable");
            return;
        }
        OsmoService.webSocketExecutor.execute(() -> connectSocket());
    }
    
    /**
     * Both state checks report false while no connector has been created.
     */
    public boolean isConnectingOrOpen() {
        return socketClient != null && socketClient.isConnectingOrOpen();
    }
    
    public boolean isOpen() {
        return socketClient != null && socketClient.isOpen();
    }
}
