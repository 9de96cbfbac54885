/*
 * Bridges Java to a native SIP user agent through JNI. Commands go down through the native
 * methods, most of which return an int status. Events come up through private static callbacks
 * that the native side invokes, and each callback forwards its event to one static SipUaListener.
 * That listener is stored when instance() first builds the singleton, so instance() has to run
 * before native events arrive if they are to reach a listener. The action and status constants
 * used in both directions also feed getStatusString, which turns an action/status pair into a
 * localized message.
 */
package com.fennora.osmo.cc;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import androidx.annotation.Keep;

import com.torrovo.osmo.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.MustBeDocumented;

@Keep
public class SipUA {

  /**
   * UA Actions
   */
  public static final int SIP_ACTION_NOT_SPECIFIED = 0;
  /**
   * Action codes identify which operation a status report belongs to. Native code passes them as
   * actionType to onStatus, and getStatusString uses them to pick a message that fits the action.
   */
  public static final int SIP_ACTION_STARTUP = 1;
  public static final int SIP_ACTION_INITIALIZATION = 2;
  public static final int SIP_ACTION_REGISTRATION = 3;
  public static final int SIP_ACTION_SHUTDOWN = 4;
  public static final int SIP_ACTION_HANDOVER = 5;
  public static final int SIP_ACTION_TOGGLE_HOLD = 6;
  public static final int SIP_ACTION_CALL = 7;
  public static final int SIP_ACTION_SNAPSHOT = 8;
  public static final int SIP_ACTION_SENDDTMF = 9;
  public static final int SIP_ACTION_NETWORK = 10;
  public static final int SIP_ACTION_MEDIA_CONFIG = 11;
  public static final int SIP_ACTION_CHANGE_CONFIG_3G  = 12;
  public static final int SIP_ACTION_MAKE_CALL_3G = 13;


    /**
   * Moving Destinations
   */
  public static final int MOVE_TO_DESK = 0;
  /**
   * Handover destinations. Each value is also an index into MOVE_DESTINATION_STRINGS, for example
   * MOVE_TO_CELL (2) gives "Cell", so the two lists must stay in the same order.
   */
  public static final int MOVE_TO_OSMO = 1;
  public static final int MOVE_TO_CELL = 2;
  public static final int MOVE_TO_VM_DIALABLE = 3;   //VoiceMail DN
  public static final int MOVE_TO_VM_GNF = 4;   //Voicemail GNF
  public static final int MOVE_TO_NONE = 5;   //None
  public static final int MOVE_TO_DN = 6;   //handover to an arbitrary DN

  /**
   * Static field shared by every callback. Only the constructor writes it, and instance() runs the
   * constructor at most once, so it keeps the listener from the first instance() call.
   */
  private static SipUaListener mListener;

  /**
   * Lazily created singleton, read and written only inside the synchronized instance().
   */
  private static SipUA mInstance = null;
  /**
   * Status values for decline(int), taken from the standard SIP responses 486 Busy Here and 603
   * Decline.
   */
  public static final int DECLINE_CALL_BUSY = 486; //busy
  public static final int DECLINE_CALL_DEFAULT = 603; //decline
    /**
     * SIP UA Status code
     */
    public static final int SIP_STATUS_SUCCESS = 0;
    /**
     * Values from 401 to 606 match SIP response codes. The 9xx values and 0, 1 and -1 come from
     * the user agent itself, and getStatusString switches on all of them.
     */
    public static final int SIP_STATUS_UA_FAILURE = 1;
    public static final int SIP_STATUS_ERROR_401 = 401;
    public static final int SIP_STATUS_ERROR_402 = 402;
    public static final int SIP_STATUS_ERROR_403 = 403;
    public static final int SIP_STATUS_ERROR_404 = 404;
    public static final int SIP_STATUS_ERROR_408 = 408;
    public static final int SIP_STATUS_ERROR_414 = 414;
    public static final int SIP_STATUS_ERROR_415 = 415;
    public static final int SIP_STATUS_ERROR_480 = 480;
    public static final int SIP_STATUS_ERROR_484 = 484;
    public static final int SIP_STATUS_ERROR_486 = 486;
    public static final int SIP_STATUS_ERROR_487 = 487;
    public static final int SIP_STATUS_ERROR_488 = 488;
    public static final int SIP_STATUS_ERROR_500 = 500;
    public static final int SIP_STATUS_ERROR_501 = 501;
    public static final int SIP_STATUS_ERROR_502 = 502;
    public static final int SIP_STATUS_ERROR_503 = 503;
    public static final int SIP_STATUS_ERROR_504 = 504;
    public static final int SIP_STATUS_ERROR_505 = 505;
    public static final int SIP_STATUS_ERROR_603 = 603;
    public static final int SIP_STATUS_ERROR_606 = 606;
    public static final int SIP_STATUS_CALL_ALREADY_HELD = 903;
    public static final int SIP_STATUS_NOT_IN_CALL		    = 902;
    public static final int SIP_STATUS_UA_NOT_STARTED     = 904;
    public static final int SIP_STATUS_SUCCESS_ENABLE_MDA = 906;
    public static final int SIP_STATUS_FAILED_MDA         = 907;
    public static final int SIP_STATUS_FAILED_MDA_NO_AUTH_INFO = 908;
    public static final int SIP_STATUS_TLS_FAILED              = 909;
    public static final int SIP_STATUS_CSTA_PARSE_ERROR        = 910;
    public static final int SIP_STATUS_CONTENT_TYPE_DOES_NOT_EXIST = 911;
    public static final int SIP_STATUS_CSTA_BODY_MISSING           = 912;
    public static final int SIP_STATUS_CSTA_IS_IN_FAILED_STATE     = 913;
    public static final int SIP_STATUS_SEVERE_COMMN_ERROR          = 950;
    public static final int SIP_STATUS_FAILED_INV_CERT             = 960;
    public static final int SIP_STATUS_UNDEFINED_ERROR             = -1;

    /**
     * Package-private media stream conditions, ordered from normal (0) to bad (2).
     */
    static final int SIPUA_MEDIA_STREAM_NORMAL = 0;
    static final int SIPUA_MEDIA_STREAM_POOR = 1;
    static final int SIPUA_MEDIA_STREAM_BAD = 2;


    /*
    SIP UA error codes
     */
    public static final int SIP_STATUS_STACK_FAILURE               = 920;
    /**
     * 901 is set apart from the 920-923 group but is still matched in getStatusString like any
     * other status.
     */
    public static final int SIP_STATUS_COULD_NOT_SEND_REQUEST      = 901;
    public static final int SIP_STATUS_COULD_NOT_ENABLE_TRACE      = 921;
    public static final int SIP_STATUS_TIMEOUT                     = 922;
    public static final int SIP_STATUS_REQUEST_ERROR               = 923;

    //Registration modes
    static final int  SIPUA_REGISTER_MODE_UNKNOWN = 0;
    static final int  SIPUA_REGISTER_MODE_SIP_ONLY = 1;
    static final int  SIPUA_REGISTER_MODE_SIP_UC_DUAL = 2;

    //identify whether a call should be audio or video in a call function
    public static final int CALL_CONTENT_AUDIO_ONLY = 0;
    public static final int CALL_CONTENT_AUDIO_AND_VIDEO = 1;
    /**
     * Display names indexed by the MOVE_TO_* constants, for example MOVE_TO_VM_GNF (4) gives
     * "Voice Mail GNF". A value above 6 would throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] MOVE_DESTINATION_STRINGS =
            {"Desk", "OSMO", "Cell", "Voice Mail", "Voice Mail GNF", "None", "DN"};
    public static final int SIP_VIDEO_QUALITY_HIGH = 3;
    public static final int SIP_VIDEO_QUALITY_VERYHIGH = 4;
    static final int FALSE = 0;
    static final int TRUE = 1;

    /**
     * Package-private hold states, from an active call (0) to held (2).
     */
    static final int HOLD_STATUS_ACTIVE = 0;
    static final int HOLD_STATUS_ON_HOLD = 1;
    static final int HOLD_STATUS_HELD = 2;

  /**
   * Private so that instance() is the only way to build the object. Because mListener is static,
   * building a second object would replace the listener for every callback.
   */
  private SipUA(SipUaListener listener) {
    mListener = listener;
  }

  /* call back from native code */
  @Keep
  private static void onStatus(int actionType, int statusCode) {
    // Without a listener the status report is dropped, so reports that arrive before instance()
    // are lost instead of failing.
    if (mListener != null) {
      mListener.onUaStatus(actionType, statusCode);
    }
  }

  /**
   * Starts from a generic message and lets the switch replace it with a specific one. Any status
   * or action the switch does not cover keeps the generic text. For example, status 414 with
   * action 3 (REGISTRATION) matches case 414, the action test fails, and the generic text
   * formatted with 3 and 414 is returned.
   */
  public static String getStatusString(Context c, int actionCode, int statusCode) {
    // The sip_default_error resource must take two integer format arguments, action first and then
    // status, or String.format throws.
    String statusString = String.format(c.getString(R.string.sip_default_error), actionCode, statusCode);
    switch(statusCode) {
      case SIP_STATUS_SUCCESS:
        statusString = c.getString(R.string.sip_success);
        break;
      case SIP_STATUS_UA_FAILURE:
        // A UA failure is rewritten only for a call or a DTMF send. Any other action keeps the
        // generic text.
        if(actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_ua_failure_call);
        else if(actionCode == SIP_ACTION_SENDDTMF)
          statusString = c.getString(R.string.sip_ua_failure_senddtmf);
        break;
      case SIP_STATUS_ERROR_401:
        // Unlike most cases, 401 has its own fallback, sip_401_default, formatted with the same
        // two numbers as the generic text.
        if(actionCode == SIP_ACTION_INITIALIZATION)
          statusString = c.getString(R.string.sip_401_initialization);
        else if(actionCode == SIP_ACTION_REGISTRATION)
          statusString = c.getString(R.string.sip_401_registration);
        else if(actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_401_Call);
        else
          statusString = String.format(c.getString(R.string.sip_401_default), actionCode, statusCode);
        break;
      case SIP_STATUS_ERROR_402:
        statusString = c.getString(R.string.sip_402_initialization);
        break;
      case SIP_STATUS_ERROR_403:
        if(actionCode == SIP_ACTION_INITIALIZATION)
          statusString = c.getString(R.string.sip_403_initialization);
        else if(actionCode == SIP_ACTION_REGISTRATION)
          statusString = c.getString(R.string.sip_403_registration);
        else if(actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_403_Call);
        else
          statusString = String.format(c.getString(R.string.sip_403_default), actionCode, statusCode);
        break;
      // There is no else branch here, so a 404 on an action other than initialization,
      // registration or call keeps the generic text.
      case SIP_STATUS_ERROR_404:
        if(actionCode == SIP_ACTION_INITIALIZATION)
          statusString = c.getString(R.string.sip_404_initialization);
        else if(actionCode == SIP_ACTION_REGISTRATION)
          statusString = c.getString(R.string.sip_404_registration);
        else if(actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_404_Call);
        break;
      // 408 always gets a specific message: one for calls and one for every other action.
      case SIP_STATUS_ERROR_408:
        if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_408_call);
        else
          statusString = c.getString(R.string.sip_408_default);
        break;
      case SIP_STATUS_ERROR_414:
        if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_414_call);
        break;
      case SIP_STATUS_ERROR_415:
        if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_415_call);
        break;
      case SIP_STATUS_ERROR_480:
        if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_480_call);
        break;
      case SIP_STATUS_ERROR_484:
        if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_484_call);
        break;
      // 486 and 487 deliberately keep the generic formatted text.
      case SIP_STATUS_ERROR_486:
        break;
      case SIP_STATUS_ERROR_487:
        break;
      case SIP_STATUS_ERROR_488:
        if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_488_call);
        break;
      // Four actions get a message here. A snapshot failure reuses the sip_503_default text and a
      // network action reuses the sip_401_registration text. Other actions keep the generic text.
      case SIP_STATUS_ERROR_500:
        if (actionCode == SIP_ACTION_INITIALIZATION)
          statusString = c.getString(R.string.sip_500_initialization);
        else if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_500_call);
        else if (actionCode == SIP_ACTION_SNAPSHOT)
          statusString = c.getString(R.string.sip_503_default);
        else if (actionCode == SIP_ACTION_NETWORK)
          statusString = c.getString(R.string.sip_401_registration);
        break;
      // 501 shows the same text as a failed call with 500, whatever the action.
      case SIP_STATUS_ERROR_501:
        statusString = c.getString(R.string.sip_500_call);
        break;
      // On a call, 502 shares its text with 603.
      case SIP_STATUS_ERROR_502:
        if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_603_call);
        break;
      case SIP_STATUS_ERROR_503:
        statusString = c.getString(R.string.sip_503_default);
        break;
      case SIP_STATUS_ERROR_504:
        statusString = c.getString(R.string.sip_504_default);
        break;
      // 505 keeps the generic text.
      case SIP_STATUS_ERROR_505:
        break;
      case SIP_STATUS_ERROR_603:
        if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_603_call);
        break;
      case SIP_STATUS_ERROR_606:
        if (actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_606_call);
        break;
      case SIP_STATUS_CALL_ALREADY_HELD:
        statusString = c.getString(R.string.sip_call_already_held);
        break;
      case SIP_STATUS_NOT_IN_CALL:
        statusString = c.getString(R.string.sip_hold_call_not_active);
        break;
      // This success code also keeps the generic text.
      case SIP_STATUS_SUCCESS_ENABLE_MDA:
        break;
      case SIP_STATUS_FAILED_MDA:
        statusString = c.getString(R.string.sip_server_auth_error);
        break;
      case SIP_STATUS_FAILED_MDA_NO_AUTH_INFO:
        statusString = c.getString(R.string.disable_mutual_da);
        break;
      case SIP_STATUS_TLS_FAILED:
        statusString = c.getString(R.string.secure_conn_failed);
        break;
      case SIP_STATUS_CSTA_PARSE_ERROR:
        statusString = c.getString(R.string.sip_csta_parse_error);
        break;
      case SIP_STATUS_CONTENT_TYPE_DOES_NOT_EXIST:
        statusString = c.getString(R.string.sip_csta_content_error);
        break;
      case SIP_STATUS_CSTA_BODY_MISSING:
        statusString = c.getString(R.string.sip_csta_body_missing);
        break;
      case SIP_STATUS_CSTA_IS_IN_FAILED_STATE:
        statusString = c.getString(R.string.sip_csta_in_failed_state);
        break;
      case SIP_STATUS_FAILED_INV_CERT:
        statusString = c.getString(R.string.invalid_certificate);
        break;
      case SIP_STATUS_STACK_FAILURE:
        statusString = c.getString(R.string.sip_stack_failure);
        break;
      case SIP_STATUS_COULD_NOT_ENABLE_TRACE:
        statusString = c.getString(R.string.sip_trace_failure);
        break;
      case SIP_STATUS_TIMEOUT:
        // For a timeout, the text depends on the stage. A call that times out maps to the
        // call_without_wifi message, and any action not listed falls back to sip_timeout_default.
        if(actionCode == SIP_ACTION_STARTUP)
          statusString = c.getString(R.string.sip_timeout_startup);
        else if(actionCode == SIP_ACTION_INITIALIZATION)
          statusString = c.getString(R.string.sip_timeout_initialization);
        else if(actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.call_without_wifi);
        else
          statusString = c.getString(R.string.sip_timeout_default);
        break;
      case SIP_STATUS_REQUEST_ERROR:
        if(actionCode == SIP_ACTION_CALL)
          statusString = c.getString(R.string.sip_request_error);
        break;
      case SIP_STATUS_COULD_NOT_SEND_REQUEST:
        statusString = c.getString(R.string.sip_could_not_send_req);
        break;

      // -1 is handled like any other code because a switch compares exact int values.
      case SIP_STATUS_UNDEFINED_ERROR:
        statusString = c.getString(R.string.sip_stack_undefined_failure);
        break;
    }

    // TextUtils.isEmpty is true for both null and "", so the method never returns null.
    if(TextUtils.isEmpty(statusString))
      statusString = "";

    return statusString;
  }

  /**
   * synchronized keeps two threads from building two objects and overwriting mListener. For
   * example, instance(a) and then instance(b) both return the same object, and callbacks still go
   * to a.
   */
  public static synchronized SipUA instance(SipUaListener listener) {
    if (mInstance == null) {
      mInstance = new SipUA(listener);
    }
    return mInstance;
  }

  /* Login interface, register client with server */
  @Keep
  public static native int initUserAgent(Context context, String sipAddress, String password,boolean isUcDual, int regMode);

  /* Set the cell phone number */
  @Keep
  public static native int setCellDN(String cellDN);

  /**
   * Native instance and static methods are bound by JNI name. Renaming them, or changing their
   * package or class, breaks the link at call time.
   */
  @Keep
  public native int clearConnection();

  /* Logout interface */
  @Keep
  public native int stopUserAgent();

  /* Make outbound call interface */
  @Keep
  public native int call(String num, int callType, SurfaceView surfaceviewLocal, SurfaceView surfaceviewRemote);

  @Keep
  public native int callUpdateVideo( int videoMode, SurfaceView surfaceviewLocal, SurfaceView surfaceviewRemote);

  /* Hangup interface */
  @Keep
  public native int hangup();

  /* Answer interface */
  @Keep
  public native int answer(int videoMode, SurfaceView surfaceviewLocal, SurfaceView surfaceviewRemote);

  /* Decline interface */
  @Keep
  public native int decline(int statusCode);

  /* Ring interface */
  @Keep
  public native int ring(int videoMode, SurfaceView surfaceviewLocal, SurfaceView surfaceviewRemote);

  /* Hold interface */
  @Keep
  public native int hold();

  /* Resume interface */
  @Keep
  public native int resume();

    /*
      Used for HandoVer only
      handoverTargetType = 0 for Desk/Laptop,
			 = 1 for OSMO,
			 = 2 for Cell phone
			 = 3 for Voice Mail DN
			 = 4 for Voice Mail GNF
			 = 5 for Empty String
			 = 6 for handing-over to a specific phone number
    */


    /* Handover interface */
    @Keep
    public native int handover(int callType, int handoverTargetType);

    //Moves a call from one location to another without the need to interrupt the call
    //handoverTargetType = 0 for Desk/Laptop,
    //		     = 1 for OSMO,
    //		     = 2 for Cell phone
    @Keep
    public native int seamlessHandover(int handoverTargetType);

    /**
     * Takes a number in dn, where seamlessHandover takes a target type.
     */
    @Keep
    public native int seamlessHandoverToDn(String dn);

    @Keep
    public native int cancelSeamlessHandover();

    /* handover to an arbitrary phone number */
    @Keep
    public native int handoverToDn(String dn);

    @Keep
    public native int cstaHoldCall();

    @Keep
    public native int cstaRetrieveCall();

    @Keep
    public native int deflectToDn(String dn);

    /* Transfer interface */
    @Keep
    public native int transfer(String num);

    /* register Refresh interface */
    @Keep
    public native int refresh();

    /*Set SIP Forwarding type */
    @Keep
    public native int setForwarding(int type, boolean enable, String dn, int expire);

    /*Get SIP Forwarding type */
    @Keep
    public native int getForwarding();

    /* Send DTMF */
    @Keep
    public native int senddtmf(String dtmfeach);

    /* Mute interface */
    @Keep
    public native int mute(int status);

    @Keep
    public native int setVideoConfig( int videoMode, int bandwidth);

    /* Device Snapshot interface */
    @Keep
    public native int deviceSnapshotStart();

    @Keep
    public native int setAudioCodecs(String codecs);

    @Keep
    public native int setVideoCodecs(String codecs);

    /**
     * Static, so it can be called before instance() exists, like the other static natives that set
     * up the agent.
     */
    @Keep
    public static native int setTraceLevel(int traceLevel);

    // Unsolicited notifications
    @Keep
    private static void onAvailableCodecs(String sipUaAvailableAudioCodecs) {
        // The unsolicited notifications below call mListener directly, so they depend on
        // instance() having stored a listener.
        mListener.onUaAvailableCodecs(sipUaAvailableAudioCodecs);
    }
    @Keep
    private static void onAvailableVideoCodecs(String sipUaAvailableVideoCodecs) { mListener.onUaAvailableVideoCodecs(sipUaAvailableVideoCodecs); }

    @Keep
    private static void onNetworkDown(boolean isDown) {
        mListener.onUaNetworkDown(isDown);
    }

    // call status notifications
    @Keep
    private static void onIncomingCall(String callerId, String callerName, int isVideo, int callId,
                                       int isLinkedCall, int isRedirected){

        // Each int flag becomes a boolean by comparing it to 1, so 0, 2 or -1 all give false.
        mListener.onUaIncomingCall(callerName, callerId,(isVideo==1), callId, (isLinkedCall==1), (isRedirected==1));
    }

    /**
     * The native side calls this to query the cell state and gets the listener's boolean back as
     * its return value.
     */
    @Keep
    private static boolean isCellStateIdle() { return mListener.isCellStateIdle(); }
    /**
     * Sends the cell call state down to the native side.
     */
    @Keep public native void SetCellState(int callState);

    /**
     * mediaStreamCondition is passed to the listener unchanged.
     */
    @Keep
    private static void onCallMediaStreamStatus(int mediaStreamCondition){
        mListener.onUaCallMediaStreamStatus(mediaStreamCondition);
    }

    @Keep
    private static void onCallSecuredStatus(int securedCondition) { mListener.onUaCallSecuredStatus(securedCondition); }

    /**
     * videoMode is passed unchanged to the listener's int parameter.
     */
    @Keep
    private static void onCallVideoModeUpdate(int videoMode, boolean isFocused) {
        mListener.onUACallVideoModeUpdate(videoMode, isFocused);
    }

    @Keep
    private static void onIncomingCallRinging() {
        mListener.onUaIncomingCallRinging();
    }

    /**
     * callId is passed to the listener's int parameter.
     */
    @Keep
    private static void onCallAccepted(int callId) {
        mListener.onUaCallAccepted(callId); }

    @Keep
    private static void onCallEstablished() {
        mListener.onUaCallEstablished();
    }

    @Keep
    private static void onCallEnded() { mListener.onUaCallEnded(); }

    /**
     * The native side passes no status here, so the listener always receives 0.
     */
    @Keep
    private static void onCallRejected() { mListener.onUaCallRejected(0); }

    @Keep
    private static void onCallRinging() {
        mListener.onUaCallRinging();
    }

    /**
     * The listener's int result is returned to the native caller.
     */
    @Keep
    private static int onValidateServer(String srcfrom) { return mListener.onUaValidateServer(srcfrom); }

    // status change notifications
    @Keep
    private static void onChangeConnectionState(int status) { mListener.onUaChangeConnectionState(status); }

    @Keep
    private static void onDisplayUpdate(String callerName, String callerID) {
        mListener.onUaDisplayUpdate(callerName, callerID);
    }

    /**
     * The hold parameter is passed through unchanged.
     */
    @Keep
    private static void onCallHold(int parameter) { mListener.onUaCallHold(parameter); }

    @Keep
    private static void onStopRingBackTone(){
        mListener.onUaStopRingBackTone();
    }


    /**
     * Sends a request with the given method, content and body type to sipAddress.
     */
    @Keep
    public native int sendOptions(String sipAddress, String method, String content, String bodytype);

    /* Set preference of RTP base port */
    @Keep
    public static native void setRtpBasePort(int rtpBasePort);

    /*  enable, disable the camera  */
    @Keep
    public native int setVideoEnable(boolean videoEnable);

    @Keep
    public static native void setPushNotificationSupport(boolean supportPushNotification);

    @Keep
    public static native void setVoipDeviceToken(String voipDeviceToken);

    /* Set the certificate and the certificate password */
    @Keep
    public static native void setCertificate(String certificate, String password);

    /**
     * Static start of the native agent. initUserAgent, setConfigParams and setCertificate are also
     * static, so they do not need the singleton.
     */
    @Keep
    public static native int startUserAgent();

    /**
     * Passes network status, its source, the interface name and an account id down to the native
     * side.
     */
    @Keep
    public native int updateNetworkStatus(int networkStatus, String srcFrom,
                                          String interfaceName, String mAccountId);

    @Keep
    public native int setMediaConfigParams(boolean acousticEchoCancel,
                                           boolean awgnCanceller,
                                           int voiceActivityDetector, boolean triggeredNotifications, boolean forceHwAudioRouting);

    @Keep
    public native int setVideoCaptureCamera(int videoCamera);

    @Keep
    public native int makeCall3G(String num);


    @Keep
    public native boolean getHardwareAudioProcessingEnabled();

  /**
   * Passes the whole static SIP and STUN configuration down in one call.
   */
  @Keep
  public static native int setConfigParams(String sipAddress, String callerId, String domain, String outboundProxy,
                                           boolean setRfc5626, String deviceId, String stunServer, String stunRealm,
                                           boolean useDNS, String stunUser, String stunPass, String transportProtocol,
                                           boolean enableAlwaysOnNetworking, boolean stunWorkarounds);

    @Keep
    public static native void setConfigSipRegister(int registerMode);

    @Keep
    public native int setCustomVideoConfiguration( int highestSupportedWidth, String lowestSupportedCodecName,
                                                   int lowestSupportedHeight, int highestSupportedBitRate, int highestSupportedFrameRate,
                                                   String highestSupportedCodecName);

  /**
   * Source retention removes this annotation at compile time, so it only documents which int
   * values a videoMode parameter takes. SEND_RECEIVE (3) equals RECEIVE_ONLY | SEND_ONLY (1 | 2),
   * and REQUEST_VIDEO (-1) lies outside that range.
   */
  @Retention(RetentionPolicy.SOURCE)
  @MustBeDocumented
  public @interface SipVideoMode {
    int REQUEST_VIDEO = -1;
    int NONE = 0;
    int RECEIVE_ONLY = 1;
    int SEND_ONLY = 2;
    int SEND_RECEIVE = 3;
  }

  @Retention(RetentionPolicy.SOURCE)
  @MustBeDocumented
  public @interface SipVideoCamera {
    int FRONT = 1;
    int REAR = 2;
  }
}
