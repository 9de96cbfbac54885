package com.fennora.osmo.cc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.DeviceHandler;
import com.fennora.osmo.securityutils.OsmoCrypto;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.util.CertificateUtil;
import com.torrovo.osmo.network.ConnectionPath;
import com.torrovo.osmo.network.ConnectionState;
import com.torrovo.osmo.push.OsmoFcm;
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel;

import java.util.Map;

/**
 * The SIP side of call control: owns the native user agent (SipUA), receives its callbacks as the
 * SipUaListener, and keeps the call and registration state that the rest of the app reads through
 * OsmoService.sip. Every call state change goes to DeviceHandler.processSipStateChange. The stack
 * calls back on its own thread, so the methods that change the call are synchronized.
 */
public class SipEngine implements SipUaListener {

    private static final String TAG = "[SipEngine]";

    /**
     * How long checkStartupStatus and checkShutdownStatus wait for the native result.
     */
    private static final long STATUS_WAIT_MS = 10000L;

    public enum CallState {
        IDLE, OUTGOING, ALERTING, INCOMING, RINGING, ACTIVE, HOLDING, DISCONNECTED
    }

    /**
     * Who asked for the hold: AUTO is a hold caused by an answered cell call, which is resumed
     * when the cell call ends.
     */
    public enum HoldRequestType {
        NONE, AUTO, USER
    }

    private static SipEngine instance;

    private final Context context;
    private final SipUA sipUA;

    /**
     * The current call; null when there is none.
     */
    public Call call;
    public boolean connectionNotAuthenticated = false;
    public boolean cancelSeamlessHandoverPending = false;
    public boolean newInitialization = false;
    public boolean networkHandoverInProgress = false;
    public SurfaceView localVideo;
    public SurfaceView remoteVideo;

    private CallState callState = CallState.IDLE;
    private HoldRequestType holdReqType = HoldRequestType.NONE;
    /**
     * -1 off, 0 disconnected, 1 connecting, 2 disconnecting, 3 registered.
     */
    private int connectionState = 0;
    private boolean registered = false;

    private final Object statusLock = new Object();
    private boolean startupDone = false;
    private boolean shutdownDone = false;

    private SipEngine(Context context) {
        this.context = context.getApplicationContext();
        // From here on the native callbacks reach this engine.
        this.sipUA = SipUA.instance(this);
    }

    public static synchronized SipEngine instance(Context context) {
        if (instance == null) {
            instance = new SipEngine(context);
        }
        return instance;
    }

    /**
     * Sets the RTP base port when one is stored under "rtp_base_port"; otherwise the stack keeps
     * its own.
     */
    public static void sipCustomRtpPorts(Context context) {
        int port = PreferenceManager.getDefaultSharedPreferences(context).getInt("rtp_base_port", 0);
        if (port > 0) {
            SipUA.setRtpBasePort(port);
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ###############################################
    // ### State

    public CallState getCallState() {
        return callState;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int state) {
        onUaChangeConnectionState(state);
    }

    public boolean isRegistered() {
        return registered;
    }

    public HoldRequestType getHoldReqType() {
        return holdReqType;
    }

    public boolean inCall() {
        return callState != CallState.IDLE && callState != CallState.DISCONNECTED;
    }

    /**
     * A SIP start needs the SIP directory number and a server address.
     */
    public boolean requiredParametersPresent() {
        return !TextUtils.isEmpty(SecurePrefs.getDecryptedSipDN(context))
                && !"0.0.0.0".equalsIgnoreCase(SecurePrefs.getDecryptedSipServerIP(context));
    }

    // ###############################################
    // ### Lifecycle and registration

    public void initializeMode() {
        connectionState = 0;
        registered = false;
    }

    /**
     * Passes the stored SIP account and settings to the stack before startUserAgent.
     */
    public void initConfigurationData(Context ctx) {
        synchronized (statusLock) {
            startupDone = false;
        }
        newInitialization = true;
        String dn = SecurePrefs.getDecryptedSipDN(ctx);
        String server = SecurePrefs.getDecryptedSipServerIP(ctx);
        boolean tls = !TextUtils.isEmpty(prefs().getString("sbcTlsList", ""));
        boolean push = OsmoFcm.getPushNotificationSupport(ctx);

        SipUA.setConfigSipRegister(OsmoService.isSipOnlyConfigured(ctx)
                ? SipUA.SIPUA_REGISTER_MODE_SIP_ONLY : SipUA.SIPUA_REGISTER_MODE_SIP_UC_DUAL);
        SipUA.setPushNotificationSupport(push);
        SipUA.setVoipDeviceToken(DefaultPrefs.getTokenPreference(ctx));
        if (CertificateUtil.sipCertificateExists(ctx)) {
            SipUA.setCertificate(CertificateUtil.getSipCertificatePath(ctx),
                    OsmoCrypto.Companion.getInstance(ctx).getSharedPreferences().getString("mtls_certificate_password", ""));
        }
        // Calls are routed to the cell only when the user turned cell routing on.
        SipUA.setCellDN(prefs().getBoolean("cell_routing", false) ? DeviceHandler.getCellNumberGNF(ctx) : "");
        Log.d(TAG, "initConfigurationData - " + dn + "@" + server + (tls ? " TLS" : " UDP"));
        SipUA.setConfigParams(TextUtils.isEmpty(dn) ? "" : "sip:" + dn + "@" + server, dn, server, server, false,
                prefs().getString("saved_mac_address", ""),
                "", "", false, "", "", tls ? "TLS" : "UDP", push, false);
    }

    /**
     * Waits until the stack reported the result of the start (registration or a failure).
     */
    public void checkStartupStatus() {
        synchronized (statusLock) {
            if (!startupDone) {
                try {
                    statusLock.wait(STATUS_WAIT_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        Log.d(TAG, "checkStartupStatus - done " + startupDone + ", connection state " + connectionState);
    }

    /**
     * Waits until the stack reported the shutdown.
     */
    public void checkShutdownStatus() {
        synchronized (statusLock) {
            if (!shutdownDone) {
                try {
                    statusLock.wait(STATUS_WAIT_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        Log.d(TAG, "checkShutdownStatus - done " + shutdownDone);
    }

    private void setStartupDone() {
        synchronized (statusLock) {
            startupDone = true;
            statusLock.notifyAll();
        }
    }

    private void setShutdownDone() {
        synchronized (statusLock) {
            shutdownDone = true;
            statusLock.notifyAll();
        }
    }

    public void shutdown() {
        Log.i(TAG, "shutdown");
        synchronized (statusLock) {
            shutdownDone = false;
        }
        setRegistered(false);
        sipUA.stopUserAgent();
    }

    public void refreshRegistration() {
        sipUA.refresh();
    }

    /**
     * The app came to the foreground or a push arrived: register again if SIP is down.
     */
    public void changeSipConnectionToConnected() {
        Log.i(TAG, "changeSipConnectionToConnected - connection state " + connectionState);
        if (connectionState <= 0 && requiredParametersPresent()) {
            OsmoService.startupSipEngine(context);
        }
    }

    /**
     * The app went to the background (push mode): unregister unless a call is going on.
     */
    public void changeSipConnectionToDisconnected() {
        Log.i(TAG, "changeSipConnectionToDisconnected - in call " + inCall());
        if (!inCall()) {
            setRegistered(false);
            sipUA.stopUserAgent();
        }
    }

    public void changeSipConnectionToDisconnectedAfterTokenExpiration() {
        Log.i(TAG, "changeSipConnectionToDisconnectedAfterTokenExpiration");
        setRegistered(false);
        sipUA.stopUserAgent();
    }

    /**
     * Status 1 connected, 2 disconnected. A connect during a call is a network handover.
     */
    public void updateNwStatus(int status, String ssid, String bssid, String interfaceName) {
        if (status == 1 && inCall()) {
            networkHandoverInProgress = true;
        }
        sipUA.updateNetworkStatus(status, ssid, interfaceName, bssid);
    }

    public void SetCellState(int cellState) {
        sipUA.SetCellState(cellState);
    }

    /**
     * Answers a call push (SIP OPTIONS with the push's call id) when one is pending.
     */
    public void sendOptions(boolean cleanDictionary) {
        Map<String, String> data = OsmoFcm.getPushNotificationData();
        String callId = data.get(OsmoFcm.PUSH_CALL_ID);
        if (callId != null) {
            sendOptionsAndCleanDictionary(callId, data.get(OsmoFcm.PUSH_FROM_TAG), data.get(OsmoFcm.PUSH_EPID));
        } else if (cleanDictionary) {
            OsmoFcm.clearPushNotificationData();
        }
    }

    public void sendOptionsAndCleanDictionary(String callId, String fromTag, String epId) {
        Log.d(TAG, "sendOptions - call id " + callId);
        sipUA.sendOptions(SecurePrefs.getDecryptedSipDN(context), "OPTIONS",
                "CallId=" + callId + ";FromTag=" + fromTag + ";EpId=" + epId, "text/plain");
        OsmoFcm.clearPushNotificationData();
    }

    public void handleCstaLoginError(String message) {
        Log.w(TAG, "handleCstaLoginError - " + message);
        DeviceHandler.instance().setConnectionStateNotification(context, message, "");
    }

    // ###############################################
    // ### Call jobs

    /**
     * @param videoType 1 for a video call, 0 for voice
     * @return true when the stack accepted the call
     */
    public synchronized boolean call(String destination, int videoType) {
        if (videoType == SipUA.CALL_CONTENT_AUDIO_AND_VIDEO) {
            createVideoViews();
        }
        int status = sipUA.call(destination, videoType, localVideo, remoteVideo);
        Log.i(TAG, "call " + destination + " video " + videoType + " -> " + status);
        if (status != SipUA.SIP_STATUS_SUCCESS) {
            return false;
        }
        Call newCall = Call.updateCreateCall(null, CallState.OUTGOING, destination, "");
        newCall.date = System.currentTimeMillis();
        newCall.videoMode = videoType == SipUA.CALL_CONTENT_AUDIO_AND_VIDEO ? SipUA.SipVideoMode.SEND_RECEIVE : SipUA.SipVideoMode.NONE;
        broadcastSipCallStateChange(CallState.OUTGOING, newCall);
        return true;
    }

    public boolean makeCall3G(String destination) {
        return sipUA.makeCall3G(destination) == SipUA.SIP_STATUS_SUCCESS;
    }

    /**
     * The state moves on with the stack's accepted/established callbacks.
     */
    public void answer(int videoMode) {
        if (videoMode != SipUA.SipVideoMode.NONE) {
            createVideoViews();
        }
        sipUA.answer(videoMode, localVideo, remoteVideo);
    }

    public void declineCall(int sipStatus) {
        sipUA.decline(sipStatus);
    }

    /**
     * Callers pass true for the user's hang-up and false when an answered cell call ends a call
     * still being set up; the stack's hang-up is the same for both.
     */
    public void hangup(boolean userRequest) {
        Log.i(TAG, "hangup - user request " + userRequest);
        sipUA.hangup();
    }

    public void clearConnection() {
        sipUA.clearConnection();
    }

    public void hold(HoldRequestType type) {
        holdReqType = type;
        sipUA.hold();
    }

    public void resume(HoldRequestType type) {
        holdReqType = type;
        sipUA.resume();
    }

    public void cstaHoldCall() {
        sipUA.cstaHoldCall();
    }

    public void cstaRetrieveCall() {
        sipUA.cstaRetrieveCall();
    }

    public void mute(boolean on) {
        synchronized (this) {
            if (call != null) {
                call.muted = on;
            }
        }
        sipUA.mute(on ? SipUA.TRUE : SipUA.FALSE);
    }

    public void senddtmf(String digits) {
        sipUA.senddtmf(digits);
    }

    public void transfer(String destination) {
        sipUA.transfer(destination);
    }

    public void deflectToDn(String destination) {
        sipUA.deflectToDn(destination);
    }

    /**
     * @param target  a SipUA.MOVE_TO_* destination
     * @param deflect true when an alerting call is deflected rather than moved; the stack's
     *                handover serves both
     */
    public void handover(int target, boolean deflect) {
        Log.i(TAG, "handover to " + target + (deflect ? " (deflect)" : ""));
        sipUA.handover(call != null && call.videoMode != SipUA.SipVideoMode.NONE
                ? SipUA.CALL_CONTENT_AUDIO_AND_VIDEO : SipUA.CALL_CONTENT_AUDIO_ONLY, target);
    }

    public void handoverToDn(String destination) {
        sipUA.handoverToDn(destination);
    }

    /**
     * Until the call has moved, the other side may cancel it (CstaAgent reads the flag).
     */
    public void seamlessHandover(int target) {
        cancelSeamlessHandoverPending = true;
        sipUA.seamlessHandover(target);
    }

    public void seamlessHandoverToDn(String destination) {
        cancelSeamlessHandoverPending = true;
        sipUA.seamlessHandoverToDn(destination);
    }

    public void setForwarding(int type, boolean enable, String destination, int expire) {
        sipUA.setForwarding(type, enable, destination, expire);
    }

    public void getForwarding() {
        sipUA.getForwarding();
    }

    // ###############################################
    // ### Media

    private void createVideoViews() {
        if (localVideo == null) {
            localVideo = new SurfaceView(context);
        }
        if (remoteVideo == null) {
            remoteVideo = new SurfaceView(context);
        }
    }

    /**
     * Callers pass true from the message box dialogs and false from the call screen; both change
     * the video mode the same way.
     */
    public void updateVideo(int videoMode, boolean fromDialog) {
        if (videoMode != SipUA.SipVideoMode.NONE) {
            createVideoViews();
        }
        sipUA.callUpdateVideo(videoMode, localVideo, remoteVideo);
    }

    public void resetVideoFlags() {
        localVideo = null;
        remoteVideo = null;
    }

    public void setCaptureCamera(boolean front) {
        sipUA.setVideoCaptureCamera(front ? SipUA.SipVideoCamera.FRONT : SipUA.SipVideoCamera.REAR);
    }

    public void setVideoQuality(int quality) {
        sipUA.setVideoConfig(quality, Integer.parseInt(prefs().getString("pref_h264_bps", "640000")));
    }

    public void setVideoEnabled() {
        sipUA.setVideoEnable(OsmoStateManager.isVideoSupported());
    }

    /**
     * With "pref_enable_qos" on, video is limited to the H.264 bit rate setting; off, the stack
     * chooses (zeros).
     */
    public void setCustomVideoConfiguration(Context ctx) {
        boolean qos = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("pref_enable_qos", false);
        int bitRate = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_h264_bps", "640000"));
        sipUA.setCustomVideoConfiguration(qos ? 640 : 0, "H263", qos ? 144 : 0, qos ? bitRate : 0, qos ? 15 : 0, "H264");
    }

    public void updateVideoCodecs() {
        sipUA.setVideoCodecs(DefaultPrefs.getVideoCodecs(context));
    }

    public void updateWifiCodecs() {
        String codecs = prefs().getString("media_cfg_wifi_codec", "");
        if (!TextUtils.isEmpty(codecs)) {
            sipUA.setAudioCodecs(codecs);
        }
    }

    /**
     * The audio settings of the media configuration screen (defaults as there).
     */
    public void updateMediaConfiguration() {
        SharedPreferences p = prefs();
        sipUA.setMediaConfigParams(p.getBoolean("media_cfg_aecm", true) || p.getBoolean("media_cfg_aecnlp", true),
                p.getBoolean("media_cfg_agc", true),
                Integer.parseInt(p.getString("media_cfg_ns_list", "3")),
                !DefaultPrefs.getDisableCallQualityWarnings(context),
                p.getBoolean("media_cfg_haec", true));
    }

    // ###############################################
    // ### State changes

    /**
     * Makes newCall (or the current call) the current call in newState (or its own state) and
     * hands it to DeviceHandler. A call that ends is logged and the engine goes back to IDLE.
     */
    public synchronized void broadcastSipCallStateChange(CallState newState, Call newCall) {
        if (newCall != null) {
            call = newCall;
        }
        if (call == null) {
            return;
        }
        if (newState != null) {
            call.state = newState;
        }
        callState = call.state;
        Log.i(TAG, "call state " + callState);
        DeviceHandler.instance().processSipStateChange(context, call);
        if (callState == CallState.DISCONNECTED) {
            call.createCallLogEntry(context);
            call = null;
            callState = CallState.IDLE;
            holdReqType = HoldRequestType.NONE;
        }
    }

    /**
     * Moves the current call to newState, once.
     */
    private synchronized void changeState(CallState newState) {
        if (call != null && callState != newState) {
            broadcastSipCallStateChange(newState, null);
        }
    }

    private void setRegistered(boolean nowRegistered) {
        boolean wasRegistered = registered;
        registered = nowRegistered;
        if (nowRegistered && !wasRegistered) {
            Log.i(TAG, "SIP registered");
            context.sendBroadcast(new Intent("com.torrovo.osmo.action.SIP_REGISTERED"));
        }
    }

    // ###############################################
    // ### SipUaListener

    @Override
    public boolean isCellStateIdle() {
        return DeviceHandler.getCellState(context) == TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public synchronized void onUaStatus(int actionCode, int statusCode) {
        Log.d(TAG, "onUaStatus action " + actionCode + " status " + statusCode);
        switch (actionCode) {
            case SipUA.SIP_ACTION_STARTUP:
            case SipUA.SIP_ACTION_INITIALIZATION:
                if (statusCode != SipUA.SIP_STATUS_SUCCESS) {
                    DeviceHandler.instance().setConnectionStateNotification(context,
                            SipUA.getStatusString(context, actionCode, statusCode), "");
                    setStartupDone();
                }
                break;
            case SipUA.SIP_ACTION_REGISTRATION:
                setRegistered(statusCode == SipUA.SIP_STATUS_SUCCESS);
                if (statusCode != SipUA.SIP_STATUS_SUCCESS) {
                    DeviceHandler.instance().setConnectionStateNotification(context,
                            SipUA.getStatusString(context, actionCode, statusCode), "");
                }
                setStartupDone();
                break;
            case SipUA.SIP_ACTION_SHUTDOWN:
                setRegistered(false);
                setShutdownDone();
                break;
            case SipUA.SIP_ACTION_CALL:
                if (statusCode != SipUA.SIP_STATUS_SUCCESS && call != null) {
                    call.status = statusCode;
                    if (statusCode == SipUA.SIP_STATUS_ERROR_486) {
                        DeviceHandler.instance().playBusyTone(context);
                    } else if (statusCode == SipUA.SIP_STATUS_ERROR_404 || statusCode == SipUA.SIP_STATUS_ERROR_484) {
                        DeviceHandler.instance().playErrorTone(context);
                    } else {
                        DeviceHandler.instance().playFastBusyTone(context);
                    }
                    changeState(CallState.DISCONNECTED);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUaNetworkDown(boolean down) {
        Log.i(TAG, "onUaNetworkDown " + down);
        DeviceHandler.instance().setConnectionStateNotification(context);
    }

    @Override
    public void onUaChangeConnectionState(int connection) {
        int previous = connectionState;
        connectionState = connection;
        Log.i(TAG, "connection state " + previous + " -> " + connection);
        if (connection == 3) {
            setRegistered(true);
        } else {
            registered = false;
        }
        if (connection <= 0) {
            setShutdownDone();
        }
        new BaseViewModel((Application) context).getRepository()
                .updateConnectionState(ConnectionPath.SIP, ConnectionState.fromSip(connection, previous));
        DeviceHandler.instance().setConnectionStateNotification(context);
        Intent widget = new Intent("com.torrovo.osmo.action.WIDGET_UPDATE");
        widget.putExtra("com.torrovo.osmo.extra.UC_PRESENCE_UPDATE", true);
        context.sendBroadcast(widget);
    }

    /**
     * The first list the stack offers becomes the stored priority order.
     */
    @Override
    public void onUaAvailableCodecs(String audioCodecs) {
        if (!prefs().contains("media_cfg_wifi_codec")) {
            prefs().edit().putString("media_cfg_wifi_codec", audioCodecs).apply();
        }
    }

    @Override
    public void onUaAvailableVideoCodecs(String videoCodecs) {
        if (!prefs().contains("video_codec")) {
            prefs().edit().putString("video_codec", videoCodecs).apply();
        }
    }

    @Override
    public synchronized void onUaDisplayUpdate(String displayName, String displayNumber) {
        if (call != null) {
            call.updateContactData(displayNumber, displayName);
            CallManager.Companion.updateCommunicatorCallViewModel(call);
        }
    }

    @Override
    public synchronized void onUaCallHold(int callHoldState) {
        if (call == null) {
            return;
        }
        if (callHoldState == SipUA.HOLD_STATUS_HELD) {
            call.isRemotelyHeld = true;
            broadcastSipCallStateChange(null, null);
        } else if (callHoldState == SipUA.HOLD_STATUS_ON_HOLD) {
            changeState(CallState.HOLDING);
        } else {
            call.isRemotelyHeld = false;
            broadcastSipCallStateChange(CallState.ACTIVE, null);
        }
    }

    @Override
    public void onUaStopRingBackTone() {
        DeviceHandler.instance().stopTones(context);
    }

    /**
     * 1 lets the stack go on with a server whose certificate could not be validated, which the
     * user allowed (connectionNotAuthenticated); 0 rejects it.
     */
    @Override
    public int onUaValidateServer(String serverName) {
        Log.w(TAG, "onUaValidateServer " + serverName + " allowed " + connectionNotAuthenticated);
        return connectionNotAuthenticated ? 1 : 0;
    }

    /**
     * SipUA hands over the caller's name first, then the number. A second call while one is going
     * on is refused as busy. A linked call (a call moved here) is answered automatically. ring
     * lets the caller hear ringing; the stack then reports the local ringing.
     */
    @Override
    public synchronized void onUaIncomingCall(String callerName, String callerId, boolean isVideoCall, int callId,
                                 boolean isLinkedCall, boolean isRedirectedCall) {
        Log.i(TAG, "incoming call " + callId + " from " + callerId + " linked " + isLinkedCall + " redirected " + isRedirectedCall);
        if (inCall()) {
            sipUA.decline(SipUA.DECLINE_CALL_BUSY);
            return;
        }
        Call newCall = Call.updateCreateCall(null, CallState.INCOMING, callerId, callerName);
        newCall.incoming = true;
        newCall.date = System.currentTimeMillis();
        newCall.autoAnswer = isLinkedCall;
        newCall.videoMode = isVideoCall ? SipUA.SipVideoMode.SEND_RECEIVE : SipUA.SipVideoMode.NONE;
        broadcastSipCallStateChange(CallState.INCOMING, newCall);
        sipUA.ring(newCall.videoMode, localVideo, remoteVideo);
    }

    @Override
    public void onUaCallEstablished() {
        onUaCallAccepted(0);
    }

    @Override
    public synchronized void onUaIncomingCallRinging() {
        changeState(CallState.RINGING);
        if (call != null && call.autoAnswer) {
            answer(call.videoMode);
        }
    }

    @Override
    public void onUaCallRinging() {
        changeState(CallState.ALERTING);
    }

    @Override
    public synchronized void onUaCallAccepted(int callId) {
        if (call != null && call.base == 0) {
            call.base = SystemClock.elapsedRealtime();
        }
        changeState(CallState.ACTIVE);
    }

    @Override
    public synchronized void onUACallVideoModeUpdate(int videoMode, boolean isFocused) {
        if (videoMode > SipUA.SipVideoMode.NONE) {
            createVideoViews();
        }
        if (call != null) {
            call.videoMode = videoMode;
        }
        CallStateKeeper.setCurrentVideoMode(videoMode);
    }

    @Override
    public void onUaCallEnded() {
        changeState(CallState.DISCONNECTED);
    }

    @Override
    public synchronized void onUaCallRejected(int statusCode) {
        if (call != null && statusCode != 0) {
            call.status = statusCode;
        }
        changeState(CallState.DISCONNECTED);
    }

    @Override
    public void onUaCallMediaStreamStatus(int mediaStreamCondition) {
        Log.i(TAG, "media stream status " + mediaStreamCondition);
    }

    @Override
    public synchronized void onUaCallSecuredStatus(int securedCondition) {
        if (call != null) {
            call.secureCallingEnabled = true;
            call.isSecure = securedCondition != 0;
            CallManager.Companion.updateCommunicatorCallViewModel(call);
        }
    }
}
