/*
 * Manages the event WebSocket for the logged-in user and dispatches each incoming message to the
 * matching handler. init stores the session cookies and calls connectWebSocket. That method turns
 * the server base URL into a ws or wss address and hands it, with the user id and cookies, to a
 * new EventHandler. As that handler's listener, this class reports socket open, close and error to
 * RestService and writes state changes to LogService. onMessage unwraps the topic and content of
 * each message, parses the content into the protobuf event type for its topic and calls the
 * handler for that topic.
 */
package com.fennora.osmo.restservice.eventing;

import android.content.Context;
import android.text.TextUtils;

import com.neovisionaries.ws.client.WebSocketException;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogService;
import com.fennora.osmo.restservice.JsonParser;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.eventing.ws.WebSocketConnectorListener;
import com.fennora.osmo.restservice.servlet.Conferencing;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.ui.MessageBox;
import com.torrovo.osmo.R;
import com.torrovo.osmo.util.LogUtilKt;

import java.util.ArrayList;
import java.util.Collection;

import net.norrilio.webclient.protobuf.callcontrol.AgentStateChangedEvent;
import net.norrilio.webclient.protobuf.callcontrol.CallInfo;
import net.norrilio.webclient.protobuf.callcontrol.ScreenSharing;
import net.norrilio.webclient.protobuf.contact.ContactEvent;
import net.norrilio.webclient.protobuf.im.IMEvent;
import net.norrilio.webclient.protobuf.rules.RulesEvent;
import net.norrilio.webclient.protobuf.user.UserEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSocket implements WebSocketConnectorListener {
    private final Context appContext;
    
    private static final String TAG = "[EventSocket]";
    
    private EventHandler eventHandler; // Implements the WebSocket connection and associated events.
    
    public static final String HEARTBEAT_HEADER = "X-Heartbeat-Server";
    
    public static final String HEARTBEAT_PERIOD = "30";
    
    /**
     * Kept across reconnects: init(null) reuses these, and disconnect clears them so a later init
     * needs new cookies.
     */
    private ArrayList<String> cookies = null;
    
    public EventSocket(Context appContext) {
        // Only the application context is kept, so the context given to the constructor is not
        // itself retained.
        appContext = appContext.getApplicationContext();
        this.appContext = appContext;
    }
    
    private void connectWebSocket() {
        String logTopics = RestConstants.getTopicQueryString();
        String userId = RestUser.getInstance().getUserId();
        
        String webSocketBaseUrl = RestService.serverBaseUrl(appContext);
        boolean isHttps;
        
        if (webSocketBaseUrl.startsWith("https://")) {
            webSocketBaseUrl = webSocketBaseUrl.replace("https", "wss");
            isHttps = true;
        } else if (webSocketBaseUrl.startsWith("http://")) {
            webSocketBaseUrl = webSocketBaseUrl.replace("http", "ws");
            isHttps = false;
        } else {
            Log.e(TAG, "connectWebSocket - Not valid url for WebSocket '" + webSocketBaseUrl + "'");
            return;
        }
        
        String url = webSocketBaseUrl + "/ws" + logTopics;
        
        // A missing user id shows the login-error toast and stops before any socket is created.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(userId)) {
            MessageBox.instance().showToast(appContext, appContext.getString(R.string.cc_login_error), 1);
            Log.e(TAG, "connectWebSocket - abort: " + String.format("Socket URL: %s, User: %s", url, userId));
            return;
        }
        Log.d(TAG, "connectWebSocket - initiating...");
        // A new EventHandler replaces the field on each connection; init closes an open or still
        // connecting one before getting here.
        eventHandler = new EventHandler(this);
        eventHandler.createConnector(appContext, url, userId, cookies, isHttps);
        eventHandler.connect();
    }
    
    /**
     * Whether the message is empty or the "1|X" placeholder.
     */
    private boolean isBlankMessage(String message) {
        return TextUtils.isEmpty(message) || message.equalsIgnoreCase("1|X");
    }
    
    /**
     * Does nothing unless RestConstants.EVENT_LOGGING is set. Instant-messaging content is parsed
     * and passed through removeErrorMsgData before logging. The declared JSONException propagates
     * to onMessage, which catches it.
     */
    private void logMessage(String eventType, String jsonContent) throws JSONException {
        if (!RestConstants.EVENT_LOGGING) {
            return;
        }
        if (!TextUtils.isEmpty(jsonContent)) {
            switch (eventType) {
                case "Contacts":
                    if (!jsonContent.contains("CONTACT_PRESENCE_CHANGE"))
                        //Presence events are not logged
                        Log.v(TAG, "onMessage: " + eventType + ": " + jsonContent);
                    break;
                case "InstantMessaging": {
                    Log.v(TAG, "onMessage: " + eventType + ": "
                            + JsonParser.toLog(LogUtilKt.removeErrorMsgData(JsonParser.parseJson(IMEvent.class, jsonContent))));
                    break;
                }
                case "User":
                    //User presence updates are not logged
                    if (!jsonContent.contains("USER_PRESENCE_CHANGE"))
                        Log.v(TAG, "onMessage: " + eventType + ": " + jsonContent);
                    break;
                default:
                    Log.v(TAG, "onMessage: " + eventType + ": " + jsonContent);
                    break;
            }
        }
    }
    
    /**
     * Closes the event stream listener.
     */
    public void disconnect() {
        Log.d(TAG, "close - initiated");
        
        // Acts when cookies are held or no handler exists: the handler, if any, is closed and the
        // cookies are dropped. A handler with null cookies is left untouched. The eventHandler
        // field itself is kept, so isOpen and isConnectingOrOpen still follow its socket.
        if (cookies != null || (eventHandler == null)) {
            if (eventHandler != null) {
                eventHandler.close();
            }
            cookies = null;
        }
    }
    
    
    /**
     * Initializes the socket with the given cookies and connects.
     */
    public void init(Collection<String> newCookies) {
        // An open or still connecting handler is closed and dropped before reconnecting.
        if (eventHandler != null && eventHandler.isConnectingOrOpen()) {
            eventHandler.close();
            eventHandler = null;
        }
        Log.d(TAG, "init with cookie " + (newCookies != null ? newCookies.size() : null));
        
        // When newCookies is null the cookies from the last init are kept, so a reconnect can pass
        // null. If none were ever stored, or the list is empty, no connection is attempted.
        if (newCookies != null)
            cookies = new ArrayList<>(newCookies);
        if (cookies == null || cookies.size() < 1) {
            Log.e(TAG, "Early return, cannot continue to connection cookie is empty");
            return;
        }
        connectWebSocket();
    }
    
    public boolean isConnectingOrOpen() {
        return eventHandler != null && eventHandler.isConnectingOrOpen();
    }
    
    public boolean isOpen() {
        return eventHandler != null && eventHandler.isOpen();
    }
    
    @Override
    public void onSocketOpen() {
        Log.i(TAG, "onSocketOpen");
        LogService.writeLegibleLine(appContext, "WebSocket connection OPENED");
        // RestService is told about open, close and socket errors; connect failures below are only
        // logged.
        RestService.getInstance().onEventSocketOpened();
    }
    
    @Override
    public void onSocketClosed(boolean byNetwork) {
        Log.i(TAG, "onSocketClosed: by network " + byNetwork);
        // The byNetwork flag is only logged; RestService gets the same close notice either way.
        RestService.getInstance().onEventSocketClosed();
    }
    
    @Override
    public void onSocketError(Throwable t) {
        Log.e(TAG, "onSocketError: " + t, t);
        RestService.getInstance().onEventSocketError();
    }
    
    @Override
    public void onSocketStateChanged(String msg) {
        String logMsg = "WebSocket connection " + msg;
        LogService.writeLegibleLine(appContext, logMsg);
    }
    
    @Override
    public void onSocketConnectError(Throwable t) {
        Log.e(TAG, "onSocketConnectError: " + t, t);
        // Unlike onSocketError, this reports nothing to RestService; a WebSocketException adds its
        // error code to the log.
        if (t instanceof WebSocketException) {
            WebSocketException ex = (WebSocketException) t;
            Log.e(TAG, "onConnectionError: ERROR " + ex.getError());
        }
    }
    
    
    /**
     * Called when new message received. Parses message to corresponding JSon object and passes to corresponding manager.
     *
     * @param msgData WebSocket message data
     */
    @Override
    public void onMessage(String msgData) {
        if (isBlankMessage(msgData)) {
            return; // Ignore empty event or "1|X"
        }
        try {
            
            String eventType = "";
            String eventContent = "";
            
            // Messages are expected as a prefix, a '|' and a JSON array whose first element holds
            // eventType and content; for example A|[{"eventType":"User","content":{"k":1}}] yields
            // eventType User and content {"k":1}.
            int index = msgData.indexOf("|");
            
            // index > 0 needs at least one character before the '|'. A message starting with '|'
            // or lacking one keeps empty content and is later dropped as an unexpected type.
            if (index > 0) {
                eventContent = msgData.substring(index + 1);
            }
            
            if (eventContent.startsWith("[") && eventContent.endsWith("]")) {
                JSONArray array = new JSONArray(eventContent);
                
                // Only the first array element is read and further elements are ignored; a missing
                // eventType or content key throws JSONException, caught below.
                if (array.length() > 0) {
                    JSONObject jsonObject = array.getJSONObject(0);
                    eventType = jsonObject.getString("eventType");
                    eventContent = jsonObject.getJSONObject("content").toString();
                    
                    logMessage(eventType, eventContent);
                }
            }
            // Topics not listed in SUBSCRIBED_TOPICS are dropped. CallControlMsg is checked after
            // that, so it is only warned about when it is a subscribed topic, and it is never
            // dispatched.
            if (TextUtils.isEmpty(eventType)
                    || !RestConstants.SUBSCRIBED_TOPICS.contains(eventType)) {
                Log.e(TAG, "onMessage: not expected type '" + eventType + "'");
                return;
            } else if (eventType.equalsIgnoreCase("CallControlMsg")) {
                Log.w(TAG, "Possible error: [CallControlMsg] " + msgData);
                return;
            }
            
            // Each case parses the content into its protobuf type and skips the handler when
            // JsonParser returns null.
            switch (eventType) {
                case "CallControl": {
                    CallInfo callInfo = JsonParser.parseJson(CallInfo.class, eventContent);
                    if (callInfo != null) {
                        Log.i(TAG, "CallInfo message received and parsed.");
                        CallInfoHandler.manageEvent(appContext, callInfo);
                    }
                    break;
                }
                case "InstantMessaging": {
                    IMEvent IMEvent = JsonParser.parseJson(IMEvent.class, eventContent);
                    if (IMEvent != null) {
                        Log.i(TAG, "InstantMessaging event received and parsed.");
                        InstantMessagingHandler.handleEvent(appContext, IMEvent);
                    }
                    break;
                }
                case "DeviceControl": {
                    AgentStateChangedEvent agentStateEvent =
                            JsonParser.parseJson(AgentStateChangedEvent.class, eventContent);
                    if (agentStateEvent != null) {
                        Log.i(TAG, "agentStateEvent message received and parsed.");
                        AgentStateEventHandler.manageEvent(agentStateEvent);
                    }
                    Log.i(TAG, "agentStateEvent message received and parsed.");
                    break;
                }
                case "Conferences":
                    // Conference events ignore their content and re-fetch the whole conference
                    // list.
                    Conferencing.getInstance().getAllConferencesList();
                    break;
                case "Rules": {
                    RulesEvent rulesEvent = JsonParser.parseJson(RulesEvent.class, eventContent);
                    if (rulesEvent != null) {
                        Log.i(TAG, "Rule event received and parsed.");
                        RulesEventHandler.manageEvent(appContext, rulesEvent);
                    }
                    break;
                }
                case "Contacts": {
                    final ContactEvent contactEvent = JsonParser.parseJson(ContactEvent.class, eventContent);
                    if (contactEvent != null) {
                        Log.i(TAG, "Contact event received and parsed.");
                        ContactEventHandler.manageEvent(appContext, contactEvent);
                    }
                    break;
                }
                case "User": {
                    UserEvent userEvent = JsonParser.parseJson(UserEvent.class, eventContent);
                    if (userEvent != null) {
                        UserEventHandler.manageEvent(userEvent);
                    }
                    break;
                }
                case "ScreenSharing":
                    //screenShare
                    final ScreenSharing screenSharing = JsonParser.parseJson(ScreenSharing.class, eventContent);
                    if (screenSharing != null) {
                        Log.i(TAG, "screenSharing message received and parsed.");
                        ScreenSharingEventHandler.manageEvent(appContext, screenSharing);
                    }
                    break;
            }
        } catch (JSONException jex) {
            // Malformed array JSON or a missing eventType or content key is logged here, and the
            // message is dropped.
            Log.e(TAG, "JSONException:onMessage", jex);
        }
    }
}
