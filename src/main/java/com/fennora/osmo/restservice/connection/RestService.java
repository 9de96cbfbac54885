/*
 * Runs the REST session as one shared object: it starts a login through either a Keycloak token
 * flow or a legacy password flow, reacts to the logon, user-information, general-information and
 * logout answers through its RestResponseListener callbacks, and tears the session down again.
 * Session state sits in static fields (auth cookies, server URL, cached GeneralInformation, last
 * login key), and three AtomicBoolean flags guard against overlapping login, renewal and log-off.
 * A login counts as finished only when the user-information answer arrives: that handler connects
 * the event socket, replays requests saved during a renewal and releases the login blockers.
 * renewLogin cancels queued requests, drops the cookies and logs in again, while logout's answer
 * or error runs logoffSession, which may start a login that was waiting. Login progress and server
 * information are published through LiveData.
 */
package com.fennora.osmo.restservice.connection;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telderen.osmc.OsmoEngine;
import com.telderen.osmc.webservice.OSMCService;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.error.RestError;
import com.fennora.osmo.restservice.eventing.EventSocket;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.restservice.servlet.CallHistory;
import com.fennora.osmo.restservice.servlet.Conferencing;
import com.fennora.osmo.restservice.servlet.Contacts;
import com.fennora.osmo.restservice.servlet.InstantMessaging;
import com.fennora.osmo.restservice.servlet.RestClient;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.ui.MessageBox;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.util.Utils;
import com.fennora.osmo.util.VersionUtil;
import com.torrovo.osmo.R;
import com.torrovo.osmo.Repository;
import com.torrovo.osmo.integration.CrashReporting;
import com.torrovo.osmo.integration.GlideApp;
import com.torrovo.osmo.login.my2fa.compose.login.login.GeneralInfoState;
import com.torrovo.osmo.login.my2fa.compose.login.login.LoginState;
import com.torrovo.osmo.login.my2fa.compose.login.login.RestServiceObserverState;
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage;
import com.torrovo.osmo.login.my2fa.data.network.SessionCookieJar;
import com.torrovo.osmo.network.ConnectionPath;
import com.torrovo.osmo.network.ConnectionState;
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.norrilio.webclient.protobuf.general.GeneralInformation;
import net.norrilio.webclient.protobuf.user.LoginInitRequest;
import net.norrilio.webclient.protobuf.user.LogonRequest;
import net.norrilio.webclient.protobuf.user.LogoutRequest;
import net.norrilio.webclient.protobuf.user.User;

import okhttp3.Cookie;

public class RestService implements RestResponseListener {

    /**
     * Single shared instance, created on the first getInstance call and never reset by the code
     * here.
     */
    @SuppressLint("StaticFieldLeak")
    private static RestService instance = null;
    /**
     * Cookie name to value; null means no session. isLoggedIn needs it non-null and non-empty, and
     * it is nulled on renewal, log-off and clearSession.
     */
    private static HashMap<String,String > authCookies;
    /**
     * Cached base URL, set by serverBaseUrl only from a non-empty proxy preference and reset to
     * null by each full login and by clearSession, so serverBaseUrl can return null when no proxy
     * address is stored.
     */
    private static String serverUrl;
    /**
     * Event channel, replaced in the constructor and initialised with the auth cookies in
     * connectSocket.
     */
    private static EventSocket eventSocket;
    /**
     * Latest server GeneralInformation; null until a general-information answer is handled and
     * again after clearSession.
     */
    private static final AtomicReference<GeneralInformation> generalInformationRef = new AtomicReference<>(null);
    /**
     * Subscriber id and password joined by buildLoginKey for the last login started. A match lets
     * login skip re-authentication when a session exists; it is cleared by
     * updateAuthCookies(null), logoffSession, clearSession and failed logon answers so the next
     * login runs in full.
     */
    private static String lastLoginKey = null;
    /**
     * Blocks overlapping login() calls. It is cleared only by resetLoginBlockers: on a
     * user-information response, on a login failure, on a skipped login, or in clearSession.
     */
    private static final AtomicBoolean loginInProgress = new AtomicBoolean();
    /**
     * Taken by renewLogin so only one renewal starts at a time; cleared together with
     * loginInProgress in resetLoginBlockers.
     */
    private static final AtomicBoolean renewingLogin = new AtomicBoolean();
    /**
     * Set while a /logoff is out: a second logout sends none, and a login asked for meanwhile
     * (loginAfterLogoff) starts once logoffSession has released the old session.
     */
    private static final AtomicBoolean loggingOff = new AtomicBoolean();
    /**
     * Set by login while loggingOff holds and consumed exactly once by logoffSession.
     */
    private static boolean loginAfterLogoff;
    /**
     * Turned true by extraRequests when the server version supports OSMO data; the observer added
     * by needOsmoData then fetches it. postValue delivers on the main thread later, not within the
     * posting call.
     */
    private static final MutableLiveData<Boolean> osmoDataRequested = new MutableLiveData<>(false);
    /**
     * Kept as one instance so the same observer that needOsmoData adds can be removed in
     * onOsmoDataObserved.
     */
    private Observer<Boolean> osmoDataObserver;
    /**
     * Built lazily by buildUserAgent and userAgentFull and nulled in clearSession, so the next
     * call rebuilds it.
     */
    public static String userAgent;
    /**
     * Filled only by saveRequestForRenew while cancelPendingRequests runs; emptied by
     * restorePendingRequests and clearSession.
     */
    private final ArrayList<GenericRequest> pendingRequests = new ArrayList<>();
    /**
     * Login progress for observers: Loading when a login starts, then Success, Error or
     * ErrorPasswordChange from the answers; postValue lets network threads update it.
     */
    public MutableLiveData<LoginState> loginState = new MutableLiveData<>(LoginState.Empty.INSTANCE);
    /**
     * Server-information progress: Loading when requested, then Success or Error from the
     * general-information answers.
     */
    public MutableLiveData<GeneralInfoState> genInfoState = new MutableLiveData<>(GeneralInfoState.Empty.INSTANCE);

    /**
     * Resets both login flags and the OSMO-data flag, creates the event socket for the app context
     * and binds the observer; through getInstance this runs once.
     */
    private RestService() {
        loginInProgress.set(false);
        renewingLogin.set(false);
        osmoDataRequested.postValue(false);
        eventSocket = new EventSocket(getAppContext());
        osmoDataObserver = this::onOsmoDataObserved;
    }

    /**
     * Sends the requests saved by saveRequestForRenew again once the renewed session has user
     * information. They were cancelled, so each is built anew. The list is then emptied so nothing
     * is sent twice.
     */
    private void restorePendingRequests() {
        if (pendingRequests.size() > 0) {
            Log.v("[RestService]", "Renew Login: Restore " + pendingRequests.size() + " pending requests");
            for (GenericRequest request : pendingRequests) {
                request.restRequest.executeAgain();
            }
            pendingRequests.clear();
        }
    }
    /**
     * Drops all session state held here and in each servlet singleton, tears down GlideApp,
     * releases the login blockers and broadcasts USER_LOGGED_OUT. It runs after failed logon
     * answers and from logoffSession.
     */
    private void clearSession() {
        Log.i("[RestService]", "clear: All REST data cleared");
        authCookies = null;
        userAgent = null;
        serverUrl = null;
        generalInformationRef.set(null);
        lastLoginKey = null;
        pendingRequests.clear();
        osmoDataRequested.postValue(false);
        resetLoginBlockers();

        CallControl.getInstance().clearAllData();
        CallHistory.getInstance().clearAllData();
        Conferencing.getInstance().clearData();
        Contacts.getInstance().clearAllData();
        InstantMessaging.getInstance().clearAllData();
        RestUser.getInstance().clearAllData();

        GlideApp.tearDown();

        Intent loggedOutIntent = new Intent("com.torrovo.osmo.action.USER_LOGGED_OUT");
        getAppContext().sendBroadcast(loggedOutIntent);
    }

    /**
     * An open socket is closed first so init starts a fresh connection with the current cookies.
     * With no session but a known user id it runs login instead; with no user id it asks RestUser
     * for user information.
     */
    private void connectSocket() {
        if (eventSocket != null && eventSocket.isOpen()) {
            eventSocket.disconnect();
        }
        boolean loggedIn = isLoggedIn();
        boolean userIdAvailable = !TextUtils.isEmpty(RestUser.getInstance().getUserId());
        Log.i("[RestService]", "connectSocket - Rest API " + (loggedIn ? "" : "not ") + "authenticated, init socket connection");
        if (loggedIn && userIdAvailable) {
            eventSocket.init(getAuthCookies());
        } else if (userIdAvailable) {
            login();
        } else {
            RestUser.getInstance().userInformation();
        }
    }

    private Context getAppContext() {
        return OsmoApplication.getOsmoAppContext();
    }

    /**
     * Returns only the cookie values, not their names, as a view backed by the map; null when no
     * session exists.
     */
    @Nullable
    public static Collection<String> getAuthCookies() {
        return authCookies == null ? null : authCookies.values();
    }

    @Nullable
    public static GeneralInformation getGeneralInformation() {
        return generalInformationRef.get();
    }

    /**
     * E.g. version "V" and build time "B" give "V (B)". handleGeneralInformation turns a missing
     * version into "", so "" with "B" gives " (B)", which the trim turns into "(B)"; with no
     * general information the result is "".
     */
    public static String getGeneralInformationText() {
        final StringBuilder sb = new StringBuilder();
        final GeneralInformation gi = getGeneralInformation();
        if (gi != null) {
            if (gi.getVersion() != null) {
                sb.append(gi.getVersion());
            }
            if (gi.getBuildTime() != null) {
                sb.append(" (");
                sb.append(gi.getBuildTime());
                sb.append(")");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Synchronized so concurrent first calls still get one instance; isLoggedIn also calls this,
     * so a static login check creates the service as well.
     */
    public static synchronized RestService getInstance() {
        if (instance == null) {
            // Instantiation is lazy
            instance = new RestService();
        }
        return instance;
    }

    /**
     * Builds a new BaseViewModel on each call just to reach its Repository; the callers here use
     * it only for updateConnectionState.
     */
    private Repository createRepository() {
        return new BaseViewModel((Application) getAppContext().getApplicationContext()).getRepository();
    }

    /**
     * E.g. id "u1" and password "p" give "u1|p"; login compares this with lastLoginKey to spot a
     * repeat login with the same credentials.
     */
    private String buildLoginKey(String id, String password) {
        return String.format("%s|%s", id, password);
    }

    /**
     * A session exists when at least one auth cookie is held; in the token branch the token is
     * read a second time and must still be non-null.
     */
    public static boolean isLoggedIn() {
        String accessToken = TokenStorage.Companion.getInstance(getInstance().getAppContext()).getAccessToken();
        boolean isNewLoginFlow = false;
        boolean isLoggedIn;

        if(accessToken != null){
            if(TokenStorage.Companion.getInstance(getInstance().getAppContext()).getAccessToken() != null){
                isNewLoginFlow = true;
            }
            isLoggedIn = isNewLoginFlow && authCookies != null && authCookies.size() > 0;

        }else {
            isLoggedIn = authCookies != null && authCookies.size() > 0;
        }
        return isLoggedIn;
    }

    /**
     * False until general information with a version is cached; the version rule itself lies in
     * VersionUtil.
     */
    public static boolean isUcVersionSupported() {
        final GeneralInformation gi = getGeneralInformation();
        return gi != null && gi.getVersion() != null && VersionUtil.isUcVersionSupported(gi.getVersion());
    }

    private boolean isSocketConnectingOrOpen() {
        return eventSocket != null && eventSocket.isConnectingOrOpen();
    }

    /**
     * Acts only on true: it fetches OSMO data if extraRequests left the observer state at Success,
     * then detaches itself and resets the state to Default, so a later needOsmoData has to add it
     * again.
     */
    private void onOsmoDataObserved(Boolean wasRequested) {
        if (wasRequested) {
            if (Utils.INSTANCE.getRestServiceObserverState() == RestServiceObserverState.Success.INSTANCE) {
                RestUser.getInstance().osmoData();
            }
            osmoDataRequested.removeObserver(osmoDataObserver);
            Utils.INSTANCE.setRestServiceObserverState(RestServiceObserverState.Default.INSTANCE);
        }
    }

    /**
     * Predicate for cancelAll that matches every queued request; used after a login failure.
     */
    private static boolean acceptRequest(final Request request) {
        // Instruct Volley to remove all the requests matching the criteria
        return true;
    }

    /**
     * Every request but a logoff gets cancelled. Requests other than the logon are kept so they can
     * be replayed after the renewed login.
     */
    private boolean saveRequestForRenew(final Request request) {
        // Instruct Volley to remove all the requests matching the criteria
        if (request instanceof GenericRequest) {
            final GenericRequest rr = (GenericRequest) request;
            final int method = rr.restResponse.getMethodId();
            // A logoff is left to finish: its answer releases the session and starts a waiting login.
            if (method == 11) return false;
            // The logon request itself is not kept for later
            if (method != 10) {
                pendingRequests.add((GenericRequest) request);
                Log.v("[RestService]", "Renew Login: Save request (" + RestConstants.getMethodTextForMethodID(method) + ") for later.");
            }
        }
        return true;
    }

    /**
     * Loading is posted only when no session exists. General information is requested alongside
     * when none is cached, but the logon goes out without waiting for that answer.
     */
    private void startLegacyLogin(String subscriberId, String password, String tokenPreference) {
        if (!isLoggedIn()) {
            loginState.postValue(LoginState.Loading.INSTANCE);
        }
        if (generalInformationRef.get() == null) {
            requestServerGeneralInfo();
        }
        // The password travels Base64-encoded from its UTF-8 bytes with no line breaks, e.g. "abc"
        // becomes "YWJj".
        final String r2_b64 = Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        final LogonRequest req = new LogonRequest();
        req.setUserId(subscriberId);
        req.setPassword(r2_b64);
        req.setClientToken(tokenPreference);
        final RestRequest<LogonRequest, Object> r = new RestRequest<>();
        // Id 10 routes the answer to the logon cases of onResponse and onErrorResponse, since this
        // service is the response listener.
        r.setMethodId(10);
        r.setMessageData(req);
        r.setRestResponseListener(this);
        r.execute();
    }

    /**
     * Unlike the legacy flow, it always posts Loading and does not request general information; id
     * 110 routes the answer to the Keycloak login cases.
     */
    private void startKeycloakLogin(String token, String tokenPreference) {
        loginState.postValue(LoginState.Loading.INSTANCE);
        final LoginInitRequest req = new LoginInitRequest();
        req.setToken(token);
        req.setClientToken(tokenPreference);
        final RestRequest<LoginInitRequest, Object> r = new RestRequest<>();
        r.setMethodId(110);
        r.setMessageData(req);
        r.setRestResponseListener(this);
        r.execute();
    }

    /**
     * SessionCookieJar is cleared only when auth cookies were present. The servlet log-offs and
     * clearSession always run. Synchronized with renewLogin, so a renewal on a network thread
     * cannot act between clearSession releasing the login blockers and the waiting login() taking them.
     */
    private synchronized void logoffSession() {
        // The UC connection state is set to OFF first, whether or not a session existed.
        createRepository().updateConnectionState(ConnectionPath.UC, ConnectionState.OFF);
        if (authCookies != null) {
            authCookies = null;
            lastLoginKey = null;
            SessionCookieJar.Companion.getInstance().clearCookies();
            Log.i("[RestService]", "Log-off complete: Auth-cookie released.");
        }
        CallControl.getInstance().logoff();
        InstantMessaging.getInstance().logoff();
        RestUser.getInstance().logoff();
        clearSession();
        // loggingOff is released only after clearSession has reset the login flags, so a waiting
        // login starts against a cleared session.
        loggingOff.set(false);
        if (loginAfterLogoff) {
            loginAfterLogoff = false;
            login();
        }
    }

    /**
     * After this both login() and renewLogin can take their flags again.
     */
    private void resetLoginBlockers() {
        Log.v("[RestService]", "Renew Login: Complete, reset login blockers.");
        loginInProgress.set(false);
        renewingLogin.set(false);
    }


    /**
     * The queue is stopped so nothing is dispatched while cancelAll runs saveRequestForRenew on
     * each request, then restarted for the new login.
     */
    private void cancelPendingRequests() {
        final RequestQueue requestQueue = ConnectionClient.getInstance(getAppContext()).getRequestQueue();
        requestQueue.stop();
        ConnectionClient.getInstance(getAppContext()).getRequestQueue().cancelAll(this::saveRequestForRenew);
        requestQueue.start();
    }

    /**
     * Caches the proxy address preference when it is non-empty; otherwise returns the cached
     * value, which login and clearSession reset to null.
     */
    public static String serverBaseUrl(Context context) {
        String prefSrv = DefaultPrefs.getProxyAddress(context);
        if (!TextUtils.isEmpty(prefSrv) && !prefSrv.equals("")) {
            serverUrl = DefaultPrefs.getProxyAddress(context);
        }
        return serverUrl;
    }

    /**
     * E.g. version name N gives "AndroidOsmo/N"; userAgentFull builds the same value in the same
     * shared field.
     */
    static String buildUserAgent() {
        if (userAgent == null) {
            userAgent = "AndroidOsmo/" + OsmoService.getApplicationVersionName();
        }
        return userAgent;
    }

    /**
     * Merges by cookie name, so a cookie with a name already held replaces its value. null clears
     * the map but keeps lastLoginKey, unlike updateAuthCookies; an empty list leaves an empty map,
     * which isLoggedIn treats as no session.
     */
    public static void updateAuthCookieCookies(List<Cookie> cookies) {
        // Clear cookies
        if (cookies == null) {
            authCookies = null;
        }
        else {
            // If no cookies
            if (authCookies == null) {
                authCookies = new HashMap<>();
            }
            for (Cookie cookie : cookies) {
                authCookies.put(cookie.name(), cookie.value());
            }
        }
    }
    /**
     * null ends the session and forgets the login key so the next login runs in full; a non-null
     * map is merged in, overwriting values with equal names.
     */
    public static void updateAuthCookies(HashMap<String,String> cookies) {

        // Clear cookies
        if (cookies == null) {
            authCookies = null;
            lastLoginKey = null;
        }
        else {
            // If no cookies
            if (authCookies == null) {
                authCookies = new HashMap<>();
            }
            authCookies.putAll(cookies);
        }
    }

    public static String userAgentFull() {
        if (userAgent == null) {
            userAgent = "AndroidOsmo/" + OsmoService.getApplicationVersionName();
        }
        return userAgent;
    }

    public void disconnectSocket() {
        if (eventSocket != null) {
            Log.i("[RestService]", "Initiate socket disconnection");
            eventSocket.disconnect();
        }
    }

    /**
     * Does nothing until general information is cached. The device-validation version check
     * decides whether a SOAP login through OSMCService with the stored credentials is also made,
     * and the OSMO-data version check decides whether the flag that needOsmoData's observer waits
     * for is raised.
     */
    public void extraRequests() {
        final GeneralInformation gi = getGeneralInformation();
        if (gi != null) {
            RestUser.getInstance().getPreferredDevice();

            if (!VersionUtil.featureSupported(gi.getVersion(), VersionUtil.INSTANCE.getUcDevicesValidationVersion())) {
                Log.d("[RestService]", "extraRequests: Login to SOAP, to validate the devices and get OsmoData");
                OSMCService.login(
                        UCEngine.instance(getAppContext()),
                        SecurePrefs.getUcSubscriberId(getAppContext()),
                        SecurePrefs.getUcPassword(getAppContext()),
                        OsmoEngine.platformInfo,
                        OsmoEngine.cellularDN);
            }
            if (VersionUtil.featureSupported(gi.getVersion(), VersionUtil.INSTANCE.getOsmoDataVersion())) {
                Log.i("[RestService]", "extraRequests: Getting OSMO-data from Rest API ");
                // The flag is posted and delivered later on the main thread, so the Success state
                // set next is already in place when onOsmoDataObserved reads it.
                osmoDataRequested.postValue(true);
                Utils.INSTANCE.setRestServiceObserverState(RestServiceObserverState.Success.INSTANCE);
            }
            RestClient.getInstance().getHandyContactsConfig();
        }
    }

    /**
     * Replaces a missing version and build time with "" and a missing Keycloak flag with false, so
     * later readers need no null checks, then caches the object, publishes Success and adds the
     * server URL and version to crash reports.
     */
    public void handleGeneralInformation(GeneralInformation generalInfo) {
        if (TextUtils.isEmpty(generalInfo.getVersion())) {
            generalInfo.setVersion("");
        }
        if (TextUtils.isEmpty(generalInfo.getBuildTime())) {
            generalInfo.setBuildTime("");
        }
        if(generalInfo.getKeycloakEnabled() == null) {
            generalInfo.setKeycloakEnabled(false);
        }

        generalInformationRef.set(generalInfo);
        genInfoState.postValue(new GeneralInfoState.Success(generalInfo));
        Log.i("[RestService]", "UC Server Info: v. " + generalInfo.getVersion() + ", build. " + generalInfo.getBuildTime()
                + ", hasKeycloaK. "+ generalInfo.getKeycloakEnabled()
                + " (eventing " + (isUcVersionSupported() ? "" : "not ") + "supported)");

        Context context = getAppContext();
        CrashReporting.addUcDetails(serverBaseUrl(context), generalInfo.getVersion());
    }

    public boolean isSocketConnected() {
        return eventSocket != null && eventSocket.isOpen();
    }

    /**
     * The compareAndSet lets only one caller through. A same-credential login with live cookies
     * just refreshes the socket and releases the login blockers. A stored access token selects the
     * Keycloak flow; otherwise the legacy flow is used.
     */
    public void login() {
        // During a log-off the call is parked; logoffSession replays it once the old session is
        // released.
        if (loggingOff.get()) {
            loginAfterLogoff = true;
            return;
        }
        if (loginInProgress.compareAndSet(false, true)) {
            final String subscriberId = SecurePrefs.getUcSubscriberId(getAppContext());
            final String password = SecurePrefs.getUcPassword(getAppContext());
            final String key = buildLoginKey(subscriberId, password);
            // Both checks are needed: matching credentials alone may follow an ended session, and
            // live cookies alone may belong to other credentials.
            if (isLoggedIn() && key.equals(lastLoginKey)) {
                Log.i("[RestService]", "Skip login process, user " + subscriberId + " is already logged in");
                // The session has already been established - just refresh socket-connectivity, if needed.
                refreshConnectivity(getAppContext());
                resetLoginBlockers();
            }
            else {
                // The key is recorded before any answer arrives; failed logon answers clear it
                // again.
                lastLoginKey = key;
                // Resetting serverUrl makes serverBaseUrl read the proxy preference afresh for
                // this login.
                serverUrl = null;
                createRepository().updateConnectionState(ConnectionPath.UC, ConnectionState.CONNECTING);

                final String tokenPreference = DefaultPrefs.getTokenPreference(getAppContext());
                String accessToken = TokenStorage.Companion.getInstance(getAppContext()).getAccessToken();

                if (accessToken != null) {
                    Log.d("[RestService]", "KeyCloak Token exists");
                    startKeycloakLogin(accessToken, tokenPreference);

                } else {
                    Log.d("[RestService]", "Old LoginFlow ");
                    startLegacyLogin(subscriberId, password, tokenPreference);
                }
            }
        }
    }

    /**
     * Without a session, local log-off happens immediately. With one, logoffSession runs when the
     * logout response or error arrives; until then a new login waits (a login's answer handled
     * after it would otherwise lose its cookies to that log-off).
     */
    public void logout() {
        if(isLoggedIn()) {
            if (loggingOff.getAndSet(true)) return;
            Log.i("[RestService]", "REST logout request.");
            if(eventSocket!=null) eventSocket.disconnect();

            final LogoutRequest logoutReq = new LogoutRequest(SecurePrefs.getUcSubscriberId(getAppContext()));
            logoutReq.setClientToken(DefaultPrefs.getTokenPreference(getAppContext()));

            final RestRequest<LogoutRequest, Object> r = new RestRequest<>();
            // Id 11 routes the answer to the logout cases, where both success and error end in
            // logoffSession.
            r.setMethodId(11);
            r.setMessageData(logoutReq);
            r.setRestResponseListener(this);
            r.execute();
        }
        else{
            this.logoffSession();
        }
    }

    /**
     * observeForever has no lifecycle, so the observer stays until onOsmoDataObserved removes it
     * after a true value; LiveData passes the current value on registration, so a true posted
     * earlier still triggers it.
     */
    public void needOsmoData() {
        osmoDataRequested.observeForever(osmoDataObserver);
    }

    /**
     * Returns true only for a logout answered with 401, telling a caller such as RestErrorListener
     * that no error log is needed; every other error is handled here and still reported as
     * unhandled.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public boolean onErrorResponse(@NonNull VolleyError error) {
        boolean handled = false;
        if (error instanceof RestError) {
            final RestError re = (RestError)error;
            switch (re.methodId) {
                // General information
                case 0:
                    Log.e("[RestService]", "ERROR unexpected General_Information response "
                            + re.httpConnectionCode);

                    genInfoState.postValue(new GeneralInfoState.Error(re.toString()));
                    if (re.httpConnectionCode == 503) {
                        // Inform of server outage
                        Toast.makeText(getAppContext(),R.string.server_currently_unavailable, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Logout
                case 11:
                    // A 401 to the logoff is logged as a successful logout; either way the local
                    // log-off runs.
                    if (re.httpConnectionCode == 401) {
                        Log.i("[RestService]", "Logout successfully!");
                        handled = true;
                    }
                    else {
                        Log.e("[RestService]", "ERROR unexpected logout response "
                            + re.httpConnectionCode);
                    }
                    logoffSession();
                    break;

                // Logon and keycloak login
                case 10:
                case 110:
                    final String errorCodeId = re.getErrorCodeId();
                    boolean invalidPasswordFlag = false;

                    // Only a 401 body is read, looking for "PasswordMustBeChanged", which selects
                    // the password-change state instead of a plain error.
                    if (re.httpConnectionCode == 401) {
                        final String msgData;
                        try {
                            final NetworkResponse networkResponse = re.networkResponse;
                            // The body is decoded with the charset named in the response headers;
                            // an unsupported charset is rethrown unchecked.
                            msgData = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                        } catch (UnsupportedEncodingException e) {
                            Log.d("[RestService]", "Network response data to string parsing failed");
                            throw new RuntimeException(e);
                        }
                        Log.d("[RestService]", "Network response data (401 error): " + msgData);
                        invalidPasswordFlag = msgData.contains("PasswordMustBeChanged");
                    }

                    String errorMsg = "";
                    if (!TextUtils.isEmpty(errorCodeId)) {
                        errorMsg = RestConstants.getErrorDescription(getAppContext(),errorCodeId);
                        // A missing description, or one whose text still contains "_error", falls
                        // back to the generic login-failure string.
                        if ((null == errorMsg) || (errorMsg.contains("_error"))) {
                            errorMsg = getAppContext().getString(R.string.short_fail_uc_login);
                        }
                        // UCEngine hears of the failure only when the server supplied an error
                        // code id.
                        UCEngine.instance(getAppContext()).restLoginFailure(errorMsg, re.httpConnectionCode);
                    }
                    Log.e("[RestService]", "Login failure " + errorCodeId);
                    // Every queued request is cancelled before the blockers are freed, so a new
                    // login starts with an empty queue.
                    ConnectionClient.getInstance(getAppContext()).getRequestQueue().cancelAll(RestService::acceptRequest);
                    resetLoginBlockers();
                    if (invalidPasswordFlag) {
                        loginState.postValue(LoginState.ErrorPasswordChange.INSTANCE);
                    } else {
                        loginState.postValue(new LoginState.Error(""));
                    }
                    break;
            }
        }
        else {
            // Errors that are not RestError carry no method id, so they are reported as unknown
            // and also fail the general-information state.
            Toast.makeText(getAppContext(),R.string.Error_Unknown, Toast.LENGTH_SHORT).show();
            genInfoState.postValue(new GeneralInfoState.Error(""));
        }
        return handled;
    }

    /**
     * Broadcasts CALL_NOT_AVAILABLE and marks all chats inactive once the event socket closes.
     */
    public void onEventSocketClosed() {
        Context clostContext = getAppContext();
        Intent socketClosedIntent = new Intent("com.torrovo.osmo.action.CALL_NOT_AVAILABLE");
        clostContext.getApplicationContext().sendBroadcast(socketClosedIntent);
        InstantMessaging.handleAllChatsInactiveOnDisconnection();
    }

    public void onEventSocketError() {
        Context context = getAppContext();
        String errMsg = context.getString(R.string.cc_connect_error);
        MessageBox.instance().showToast(context, errMsg, Toast.LENGTH_LONG);
    }

    /**
     * After the socket opens, CallControl takes a call snapshot and Contacts refreshes after the
     * disconnection.
     */
    public void onEventSocketOpened() {
        CallControl.getInstance().snapshotCallInfo();
        Contacts.getInstance().attemptRefreshingAfterDisconnection();
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onResponse(@NonNull RestResponse response) {
        // The method id set on the request chooses the case, as the case labels name.
        final int methodId = response.getMethodId();
        final Object responseObj = response.getResponseContent();
        final int responseCode = response.getHttpResponseCode();
        switch (methodId) {
            // General information
            case 0:
                if (responseObj instanceof GeneralInformation) {
                    final GeneralInformation generalInfo = (GeneralInformation) responseObj;
                    handleGeneralInformation(generalInfo);
                    genInfoState.postValue(new GeneralInfoState.Success(generalInfo));
                }
                break;
            // User information
            case 70:
                // Only a 200 carrying a User completes login: user stored, UC marked connected,
                // broadcasts sent, then the socket is connected and saved requests are replayed.
                if (responseCode == 200) {
                    if (responseObj instanceof User) {
                        RestUser.getInstance().updateUser((User) responseObj);
                        UCEngine.instance(getAppContext()).setUcConnected();
                        createRepository().updateConnectionState(ConnectionPath.UC, ConnectionState.UC_LOGGED_IN);
                        Intent loggedInIntent = new Intent("com.torrovo.osmo.action.USER_LOGGED_IN");
                        getAppContext().sendBroadcast(loggedInIntent);
                        connectSocket();
                        restorePendingRequests();
                        RestServiceUtils.INSTANCE.getGeneralInfoData(generalInformationRef.get());
                        Intent userGetPermissionsIntent = new Intent("com.torrovo.osmo.action.USER_GET_PERMISSIONS");
                        getAppContext().sendBroadcast(userGetPermissionsIntent);
                        Log.e("[RestService]", "RestUser info egine. REST-UC ");
                    }
                    // Success is posted for any 200, even when the content is not a User.
                    loginState.postValue(LoginState.Success.INSTANCE);
                }
                // Blockers are released for every user-information answer, 200 or not, ending the
                // login or renewal that asked for it.
                resetLoginBlockers();
                break;
            // Logon
            case 10:
                // A 200 logon only opens the session; the login finishes when user information is
                // answered.
                if (responseCode == 200) {
                    Log.i("[RestService]", "Login complete!");
                    // Get User
                    RestUser.getInstance().userInformation();
                } else {
                    // Forgetting the key makes a retry with the same credentials run in full;
                    // clearSession also releases the login blockers.
                    lastLoginKey = null;
                    clearSession();
                    loginState.postValue(new LoginState.Error(""));
                }
                break;
            // Keycloak login
            case 110:
                // Unlike the legacy logon, Success is posted right away, before user information
                // arrives.
                if(responseCode == 200) {
                    Log.i("[RestService]", "Login with keycloak complete!");
                    RestUser.getInstance().userInformation();
                    loginState.postValue(LoginState.Success.INSTANCE);
                } else {
                    lastLoginKey = null;
                    clearSession();
                    loginState.postValue(new LoginState.Error(""));
                }
                break;

            // Logout
            case 11:
                logoffSession();
                break;

            default:
                Log.e("[RestService]", "ERROR. there is no handling for " + RestConstants.getMethodTextForMethodID(methodId) + " responses.");
                break;
        } // end of switch
    }

    /**
     * Starts only when no renewal holds the flag and no login is running; if a login is running,
     * renewingLogin stays set until that login's blockers are reset. Requests are cancelled and
     * saved before the cookies are dropped, so login no longer sees a session and runs the full
     * flow.
     */
    synchronized void renewLogin() {
        if (renewingLogin.compareAndSet(false, true)) {
            if (!loginInProgress.get()) {
                Log.v("[RestService]", "Renew Login: Starting, added login blockers.");
                cancelPendingRequests();
                updateAuthCookies(null);
                // Do the login-process again
                login();
            }
        }
    }

    /**
     * Acts only on configurations that are not SIP-only and on servers with supported eventing; a
     * socket that is already connecting or open is left alone.
     */
    public void refreshConnectivity(Context context) {
        boolean sipOnlyConfigured = OsmoService.isSipOnlyConfigured(context);
        boolean ucSupported = isUcVersionSupported();
        boolean socketRefresh = !sipOnlyConfigured && ucSupported;
        if (socketRefresh && !isSocketConnectingOrOpen()) {
            Log.i("[RestService]", "Refreshing socket connectivity!");
            connectSocket();
        }
        else if (socketRefresh){
            Log.d("[RestService]", "Refreshing socket skipped");
        }
    }

    /**
     * A bodiless GET whose answer is decoded into GeneralInformation; success and failure land in
     * the general-information cases of onResponse and onErrorResponse.
     */
    public void requestServerGeneralInfo() {
        genInfoState.postValue(GeneralInfoState.Loading.INSTANCE);
        Log.i("[RestService]", "REST general info request.");
        final RestRequest<String, GeneralInformation> req = new RestRequest<>();
        req.setMethodId(0);
        req.setHttpMethod(Request.Method.GET);
        req.setMessageData(null);
        req.setResponseClassType(GeneralInformation.class);
        req.setRestResponseListener(this);
        req.execute();
    }

    public void safeWebSocketDisconnection() {
        // The socket stays open while CallControl reports any connection.
        if (!CallControl.getInstance().hasAnyConnection()) {
            disconnectSocket();
        }
        else {
            Log.i("[RestService]", "Socket disconnection skipped due to existing call data on user");
        }
    }

}
