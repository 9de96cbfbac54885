/*
 * Gathers the string keys and numeric codes that label intents, intent extras, preferences and
 * status values across the app. The nested classes only group these constants by area: a sender
 * and its receiver agree on a message by both using the same field. Actions holds intent action
 * strings and Extras holds the keys for values attached to intents. The remaining classes hold
 * small integer or string codes. Position.toString is the only method in the file.
 */
package com.fennora.osmo;

import java.util.Locale;

public class Constants {
    /**
     * Result and permission keys whose values equal their field names. These four are plain static
     * fields rather than final ones, so an assignment anywhere changes the value for every reader.
     */
    public static String ARG_REQUEST_KEY_RESULT = "ARG_REQUEST_KEY_RESULT";
    public static String ARG_PHONE_PERM_GRANTED = "ARG_PHONE_PERM_GRANTED";
    public static String ARG_MIC_PERM_GRANTED = "ARG_MIC_PERM_GRANTED";

    public static String ARG_REQUEST_RESULT = "ARG_REQUEST_RESULT";

    /**
     * Position kinds. UNKNOWN is declared first, so its ordinal is 0.
     */
    public enum Position {
        UNKNOWN, MOBILE, CELL, DESKPHONE, RECENT;


        @Override
        public String toString() {
            String name = super.toString();
            name = name.substring(0, 1) + name.substring(1).toLowerCase(Locale.US);
            return name;
        }
    }

    /**
     * Intent action strings. Every action except PAUSE and TOGGLEPAUSE uses the
     * com.torrovo.osmo.action prefix, so none of them can match another app's actions by accident.
     */
    public static class Actions {

        /**
         * These two use the com.android.music.musicservicecommand namespace instead of the app's
         * own prefix, so they must keep exactly this text.
         */
        public final static String PAUSE = "com.android.music.musicservicecommand.pause";
        public final static String TOGGLEPAUSE = "com.android.music.musicservicecommand.togglepause";

        /**
         * The CFW field names map to strings that say FORWARDING. Intent matching compares the
         * string values, not the field names, so only the values must agree between sender and
         * receiver.
         */
        public final static String MWI_STATUS = "com.torrovo.osmo.action.MWI_STATUS";
        public final static String CFW_STATUS = "com.torrovo.osmo.action.FORWARDING_STATUS";
        public final static String CFW_DATA = "com.torrovo.osmo.action.FORWARDING_DATA";
        public final static String REFRESH_PRESENCE = "com.torrovo.osmo.action.REFRESH_PRESENCE";

        public final static String HANDLE_MUTE_NOTIFICATION = "com.torrovo.osmo.action.HANDLE_MUTE_NOTIFICATION";
        public final static String HANDLE_SPEAKER_NOTIFICATION = "com.torrovo.osmo.action.HANDLE_SPEAKER_NOTIFICATION";
        public final static String HANDLE_END_NOTIFICATION = "com.torrovo.osmo.action.HANDLE_END_NOTIFICATION";

        public final static String TABS_AT_CALL_END = "com.torrovo.osmo.action.TABS_AT_CALL_END";

        /**
         * Disable and enable of all tabs are opposite requests with separate strings, so a
         * receiver tells them apart by comparing the action.
         */
        public final static String TABS_DISABLE_ALL_TABS = "com.torrovo.osmo.action.TABS_DISABLE_ALL_TABS";
        public final static String TABS_ENABLE_ALL_TABS = "com.torrovo.osmo.action.TABS_ENABLE_ALL_TABS";

        /**
         * SVC_OFF and SVC_OFF_DELAY are distinct strings. A filter that lists only one of them
         * will not receive the other.
         */
        public final static String SVC_OFF = "com.torrovo.osmo.action.SVC_OFF";
        public final static String SVC_OFF_DELAY = "com.torrovo.osmo.action.SVC_OFF_DELAY";
        public final static String SVC_ON = "com.torrovo.osmo.action.SVC_ON";
        public final static String FINISH_ACTIVITY = "com.torrovo.osmo.action.FINISH_ACTIVITY";
        public final static String ADD_VIDEO_VIEWS = "com.torrovo.osmo.action.ADD_VIDEO_VIEWS";

        /**
         * Cell/mobile number changed (either force updated or changed by user)
         */
        public final static String CELL_CHG = "com.torrovo.osmo.action.CELL_CHG";

        /**
         * The user has been logged in with authentication
         */
        public static final String USER_LOGGED_IN = "com.torrovo.osmo.action.USER_LOGGED_IN";

        /**
         * The user has been logged out/ logging out
         */
        public final static String USER_LOGGED_OUT = "com.torrovo.osmo.action.USER_LOGGED_OUT";

        /**
         * Dialer requests service to get permissions
         */
        public final static String USER_GET_PERMISSIONS = "com.torrovo.osmo.action.USER_GET_PERMISSIONS";

        /**
         * Service has been successfully registered on SIP Server
         */
        public final static String SIP_REGISTERED = "com.torrovo.osmo.action.SIP_REGISTERED";

        /**
         * New call waits for answer by user or rejected
         */
        public final static String NEW_CALL = "com.torrovo.osmo.action.NEW_CALL";

        /**
         * The four CSTA call-state actions each repeat the field name after the prefix, so the
         * string can be found from the name.
         */
        public final static String CSTA_ALERTING = "com.torrovo.osmo.action.CSTA_ALERTING";
        public final static String CSTA_DELIVERED = "com.torrovo.osmo.action.CSTA_DELIVERED";
        public final static String CSTA_DIVERTED = "com.torrovo.osmo.action.CSTA_DIVERTED";
        public final static String CSTA_ESTABLISHED = "com.torrovo.osmo.action.CSTA_ESTABLISHED";

        /**
         * Handover Action - Handover in Phone application
         */
        public final static String HANDOVER = "com.torrovo.osmo.action.HANDOVER";
        /**
         * Handover Action - Start Tablet activity
         */
        public final static String TABLET_HANDOVER = "com.torrovo.osmo.action.TABLET_HANDOVER";

        /**
         * The underlying call has been cleared
         */
        public final static String CALL_CLEAR = "com.torrovo.osmo.action.CALL_CLEAR";

        /**
         * Automatic recall of a call started
         */
        public final static String CALL_RECALL = "com.torrovo.osmo.action.CALL_RECALL";

        /**
         * Call which is available for application GUI is put on hold
         */
        public final static String CALL_HOLDING_SUCCEED = "com.torrovo.osmo.action.CALL_HOLDING_SUCCEED";

        public final static String SHOW_DIALER = "com.torrovo.osmo.action.SHOW_DIALER";

        /**
         * Call which is available for application GUI is transferred
         */
        public final static String CALL_TRANSFERRED = "com.torrovo.osmo.action.CALL_TRANSFERRED";

        /**
         * Instant-message actions. Each one is a separate string, so a receiver that wants several
         * of them must register for each.
         */
        public final static String IM_DELETE_MESSAGE  = "com.torrovo.osmo.action.IM_DELETE_MESSAGE";
        /**
         * IM new message arrived
         */
        public final static String IM_NEW_MESSAGE  = "com.torrovo.osmo.action.IM_NEW_MESSAGE";
        public final static String IM_MESSAGE_DELETED_FROM_USER  = "com.torrovo.osmo.action.IM_MESSAGE_DELETED_FROM_USER";
        public final static String IM_CHAT_LEFT  = "com.torrovo.osmo.action.IM_CHAT_LEFT";
        public final static String IM_CONTENT_UPDATE  = "com.torrovo.osmo.action.IM_CONTENT_UPDATE";
        public final static String IM_TYPING = "com.torrovo.osmo.action.IM_TYPING";
        public final static String IM_ERROR = "com.torrovo.osmo.action.IM_ERROR";

        public final static String WIDGET_UPDATE = "com.torrovo.osmo.action.WIDGET_UPDATE";

        /**
         * Incoming call for application GUI
         */
        public final static String CALL_AVAILABLE = "com.torrovo.osmo.action.CALL_AVAILABLE";

        public final static String CALL_NOT_AVAILABLE = "com.torrovo.osmo.action.CALL_NOT_AVAILABLE";
        public final static String ERROR = "com.torrovo.osmo.action.ERROR";

        /**
         * Direct mode changed action
         */
        public final static String DIRECT_MODE_CHANGED = "com.torrovo.osmo.action.DIRECT_MODE_CHANGED";

        /**
         * Change of the connectivity status (No connection/ Wi-Fi/ mobile data)
         */
        public final static String CONNECTIVITY_CHG = "com.torrovo.osmo.action.CONNECTIVITY_CHG";

        /**
         * New voicemail has arrived or number of unheard message is cleared
         */
        public final static String VM_CHG = "com.torrovo.osmo.action.VM_CHG";

        public final static String UNREAD_MESSAGES = "com.torrovo.osmo.action.UNREAD_MESSAGES";

        public final static String CLEAR_CALL_ACTIVITY = "com.torrovo.osmo.action.CLEAR_CALL_ACTIVITY";

        public static final String CONTACT_RESOLVED = "com.torrovo.osmo.action.CONTACT_RESOLVED";

        public static final String SWITCH_TABS = "com.torrovo.osmo.action.SWITCH_TABS";

        public final static String RELEASE_TRANSFER_UI = "com.torrovo.osmo.action.RELEASE_TRANSFER_UI";

        /**
         * An action which is used for a preferred device selection
         */
        public final static String PREFERRED_DEVICE = "com.torrovo.osmo.action.PREFERRED_DEVICE";

        public final static String TRANSFER_REQ_SENT = "com.torrovo.osmo.action.TRANSFER_REQ_SENT";

        public final static String CHAT_STATUS_CON = "com.torrovo.osmo.action.CHAT_STATUS_CON";

        public final static String CHAT_SESSION_CREATE = "com.torrovo.osmo.action.CHAT_SEESION_CREATE";
        /**
         * App side notify there is desk phone registration status changed
         */
        public static final String DESK_REGISTRATION_STATUS = "com.torrovo.osmo.action.DESK_REGISTRATION_STATUS";

        public static final String CHAT_REMOVE_NOTIFICATION = "com.torrovo.osmo.action.CHAT_REMOVE_NOTIFICATION";

        public static final String HUNT_GROUPS_UPDATE = "com.torrovo.osmo.action.HUNT_GROUPS_UPDATE";

        public static final String PHONE_STATE_CHANGED = "com.torrovo.osmo.action.PHONE_STATE_CHANGED";

        public static final String GET_CONFERENCES = "com.torrovo.osmo.action.GET_CONFERENCES";
    }

    /**
     * FINISH_ACTIVITY_CODE is an int, not the FINISH_ACTIVITY action string in Actions. The two
     * are separate values and cannot replace each other.
     */
    public static class ActivityCodes {
        public static final int FINISH_ACTIVITY_CODE = 101;
    }

    /**
     * Keys for values carried in intent extras. Most use the com.torrovo.osmo.extra prefix, but a
     * few use the android.phone.extra prefix or short bare keys. Those must stay exactly as
     * written so the reading side finds them.
     */
    public static class Extras {
        public static final String ADD_CONTACT = "com.torrovo.osmo.extra.ADD_CONTACT";

        public static final String CHAT_PARTICIPANTS = "com.torrovo.osmo.extra.CHAT_PARTICIPANTS";
        public static final String CHAT_TITLE = "com.torrovo.osmo.extra.CHAT_TITLE";
        public static final String CHAT_ADD_PARTICIPANT = "com.torrovo.osmo.extra.CHAT_ADD_PARTICIPANT";
        public static final String GROUP_ADD_PARTICIPANT = "com.torrovo.osmo.extra.GROUP_ADD_PARTICIPANT";
        public static final String SHARE_ATTACHMENT_URI_CHAT = "com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT";
        public static final String FORWARD_CHAT_TEXT = "com.torrovo.osmo.extra.FORWARD_CHAT_TEXT";

        /**
         * An indication that the phone has already handled the call
         */
        public static final String EXTRA_ALREADY_CALLED = "android.phone.extra.ALREADY_CALLED";
        /**
         * Uses the android.phone.extra prefix, like EXTRA_ALREADY_CALLED above, rather than the
         * app's own prefix.
         */
        public static final String EXTRA_ORIGINAL_URI = "android.phone.extra.ORIGINAL_URI";
        public final static String CSTA_HUNT_GROUPS_UPDATE_VALUE = "com.torrovo.osmo.extra.CSTA_HUNT_GROUPS_UPDATE_VALUE";
        public final static String CALLS_LIST = "com.torrovo.osmo.extra.CALLS_LIST";
        /**
         * Has the same FORWARDING_STATUS suffix as Actions.CFW_STATUS but sits under the extra
         * prefix, so the action and its extra key never share a string.
         */
        public static final String CFW_STATUS = "com.torrovo.osmo.extra.FORWARDING_STATUS";
        public static final String DIAL_ADDRESS = "com.torrovo.osmo.extra.DIAL_ADDRESS";
        public static final String OSMO_DN = "com.torrovo.osmo.extra.OSMO_DN";
        public static final String VM_NUMBER = "com.torrovo.osmo.extra.VM_NUMBER";
        public static final String CALL_ID = "com.torrovo.osmo.extra.CALL_ID";
        /**
         * The field name SIP_STATE_CHG and the value suffix OSMO differ. A lookup uses the value,
         * so renaming the field is harmless but changing the string breaks readers.
         */
        public static final String SIP_STATE_CHG = "com.torrovo.osmo.extra.OSMO";
        public static final String CONTACT_DETAILS = "com.torrovo.osmo.extra.CONTACT_DETAILS";

        /**
         * Like the three CALL_AVAILABLE keys below, these are bare camelCase keys with no package
         * prefix.
         */
        public static final String LOCAL_OSMO_CALL = "localOsmoCall";

        public static final String CC_OUTGOING_ACTION = "ccOutgoingAction";
        /**
         * Boolean-Extra which signals whether the TRANSFERABLE capability is supported by CSTA
         */
        public static final String CALL_AVAILABLE_TRANSFERABLE = "com.torrovo.osmo.extra.TRANSFERABLE";
        /**
         * Boolean-Extra which signals whether the DEFLECTABLE capability is supported by CSTA
         */
        public static final String CALL_AVAILABLE_DEFLECTABLE = "com.torrovo.osmo.extra.DEFLECTABLE";
        /**
         * Boolean-Extra which signals whether the SEAMLESSHANDOVERABLE capability is supported by CSTA
         */
        public static final String CALL_AVAILABLE_SEAMLESSHANDOVERABLE = "com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE";
        /**
         * Boolean-Extra which signals whether the SILENTHANDOVERABLE capability is supported by CSTA
         */
        public static final String CALL_AVAILABLE_SILENTHANDOVERABLE = "com.torrovo.osmo.extra.SILENTHANDOVERABLE";
        /**
         * Boolean-Extra which signals whether the HUNTEDCALL capability is supported by CSTA
         */
        public static final String CALL_AVAILABLE_HUNTEDCALL = "com.torrovo.osmo.extra.HUNTEDCALL";
        /**
         * String-Extra which signals the local state of a call
         */
        public static final String CALL_AVAILABLE_LOCALSTATE = "com.torrovo.osmo.extra.LOCALSTATE";
        /**
         * Unlike the neighbouring CALL_AVAILABLE keys, these three have no prefix. Their values
         * are plain camelCase words.
         */
        public static final String CALL_AVAILABLE_NUMBER = "callAvailableNumber";
        public static final String CALL_AVAILABLE_NAME = "callAvailableName";
        public static final String CALL_AVAILABLE_TYPE = "callAvailableType";
        /**
         * String-Extra which contains the SIP URI
         */
        public static final String CALL_AVAILABLE_SIPURI = "com.torrovo.osmo.extra.SIPURI";
        public static final String CALL_AVAILABLE_WEBSOCKET = "com.torrovo.osmo.extra.WEBSOCKET";
        public final static String DIRECT_CHAT = "com.torrovo.osmo.extra.DIRECT_CHAT";

        /**
         * The initial and the manual service start use separate keys, so one intent can carry
         * either flag or both.
         */
        public static final String INITIAL_SVC_START = "com.torrovo.osmo.extra.INITIAL_SVC_START";
        public static final String IM_IGNORE_NOTIFICATION = "com.torrovo.osmo.extra.IM_IGNORE_NOTIFICATION";
        public static final String MWI_ON = "com.torrovo.osmo.extra.MWI_ON";
        public static final String ONLY_GRAPHICALLY = "com.torrovo.osmo.extra.ONLY_GRAPHICALLY";
        public static final String CURRENT_TAB = "com.torrovo.osmo.extra.CURRENT_TAB";
        public static final String SAVE_CURRENT_TAB = "com.torrovo.osmo.extra.SAVE_CURRENT_TAB";

        public static final String CELL_NUMBER = "com.torrovo.osmo.extra.CELL_NUMBER";

        public static final String MOVE_CALL = "com.torrovo.osmo.extra.MOVE_CALL";

        public static final String MANUAL_SVC_START = "com.torrovo.osmo.extra.MANUAL_SVC_START";

        public static final String REQUEST_FROM_DIALPAD = "com.torrovo.osmo.extra.REQUEST_FROM_DIALPAD";

        public static final String TYPING_MESSAGE = "com.torrovo.osmo.extra.TYPING_MESSAGE";

        /**
         * Has the same DESK_REGISTRATION_STATUS suffix as the action of that name but sits under
         * the extra prefix, so one intent can carry the action and this key without a clash.
         */
        public static final String DESK_REGISTRATION_STATUS = "com.torrovo.osmo.extra.DESK_REGISTRATION_STATUS";

        /**
         * The short field name CONN_STATE maps to the longer CONNECTIVITY_STATE string.
         */
        public static final String CONN_STATE = "com.torrovo.osmo.extra.CONNECTIVITY_STATE";

        public static final String UC_CALL_UPDATE = "com.torrovo.osmo.extra.UC_CALL_UPDATE";

        public static final String INCOMING_CALL_TABLET = "com.torrovo.osmo.extra.INCOMING_CALL_TABLET";

        public static final String UC_PRESENCE_UPDATE = "com.torrovo.osmo.extra.UC_PRESENCE_UPDATE";

        public static final String CONTACT = "com.torrovo.osmo.extra.CONTACT";

        public static final String INITIAL_CHAT_MSG = "com.torrovo.osmo.extra.INITIAL_CHAT_MSG";

        public static final String OPEN_SETTINGS_FROM_COMPOSE = "com.torrovo.osmo.extra.OPEN_SETTINGS_FROM_COMPOSE";

        public static final String PERMISSIONS_FROM_COMPOSE = "com.torrovo.osmo.extra.PERMISSIONS_FROM_COMPOSE";


        public static final String LOG_STATE = "com.torrovo.osmo.extra.LOG_STATE";

        /**
         * Boolean-Extra which signals whether the service shall originate the call
         */
        public static final String KEYPAD_CALL = "com.torrovo.osmo.extra.KEYPAD_CALL";

        public static final String OSMO_DN_CHG = "com.torrovo.osmo.extra.OSMO_DN_CHG";

        /**
         * Three keys for one deleted message: its id, whether the delete succeeded, and its
         * timestamp.
         */
        public static final String MESSAGE_ID = "com.torrovo.osmo.extra.MESSAGE_ID";
        public static final String MESSAGE_DELETED_SUCCESSFULLY = "com.torrovo.osmo.extra.MESSAGE_DELETED_SUCCESSFULLY";
        public static final String MESSAGE_DELETED_TIMESTAMP = "com.torrovo.osmo.extra.MESSAGE_DELETED_TIMESTAMP";

        public static final String IM_ADDRESS = "com.torrovo.osmo.extra.IM_ADDRESS";

        public static final String IMG_URI = "com.torrovo.osmo.extra.IMG_URI";

        public static final String CHAT_ERROR_MESSAGE = "com.torrovo.osmo.extra.CHAT_ERROR_MESSAGE";

        public static final String CHAT_ID = "com.torrovo.osmo.extra.CHAT_ID";

        public static final String ERROR_ACTION = "com.torrovo.osmo.extra.ERROR_ACTION";
        public static final String ERROR_STATUS = "com.torrovo.osmo.extra.ERROR_STATUS";
        public static final String ERROR_TYPE = "com.torrovo.osmo.extra.ERROR_TYPE";

        public static final String OPEN_QR_SCANNER_FROM_COMPOSE = "com.torrovo.osmo.extra.OPEN_QR_SCANNER_FROM_COMPOSE";

        public static final String SHOW_PROGRESS_DLG_ON_START = "com.torrovo.osmo.extra.SHOW_PROGRESS_DLG_ON_START";

    }

    /**
     * Four codes that combine certificate validity with an allow-all or disallow-invalid policy.
     * The numbers work as two flags: adding 2 marks an invalid certificate and adding 1 marks the
     * disallow-invalid policy. So 0 = valid with allow-all, and 3 = invalid (2) + disallow-invalid
     * (1).
     */
    public static class CertificateValidatonResult {
        public static final int CERT_VALID_ALLOW_ALL = 0;
        public static final int CERT_VALID_DISALLOW_INVALID = 1;
        public static final int CERT_INVALID_ALLOW_ALL = 2;
        public static final int CERT_INVALID_DISALLOW_INVALID = 3;
    }

    /**
     * Error categories numbered 0 to 2. The doc comment ties 0 to a CSTA:Failed event, while 1 and
     * 2 mark CSTA errors and SIP errors.
     */
    public static class ErrorType {
        /**
         * Event is CSTA:Failed
         */
        public static final int CSTA_FAILED_EVENT = 0;
        public static final int CSTA_ERROR = 1;
        public static final int SIP = 2;
    }

    /**
     * Deployment modes are numbered 0 to 2. The invalid value is -1, which lies outside that
     * range, so any non-negative check rules it out.
     */
    public static class NorriLioDeploymentMode {
        public static final int Siemens_NorriLio = 0;
        public static final int IBM_Sametime = 1;
        public static final int Microsoft_OCS = 2;

        public static final int invalid_deployment = -1;
    }

    /**
     * Quality codes rise from 0 as quality falls: 0 is good, 1 low and 2 very low.
     */
    public static class Wifi {

        /**
         * 0 = Good
         */
        public static final int CURRENT_WIFI_GOOD = 0;
        /**
         * 1 = Low
         */
        public static final int CURRENT_WIFI_LOW = 1;
        /**
         * 2 = Very Low
         */
        public static final int CURRENT_WIFI_VERY_LOW = 2;

        /**
         * The higher-numbered level is the lower threshold: WIFI_LEVEL_2 at -90 lies below
         * WIFI_LEVEL_1 at -80. Swapping them would reverse any comparison made against both.
         */
        public static final int WIFI_LEVEL_2 = -90;
        public static final int WIFI_LEVEL_1 = -80;

        public static final int WIFI_CHECK_INTERVAL = 5000;

        public static final int SPACE_BETWEEN_SHAKES = 4;

        public static final int NUMBER_OF_INITIAL_SHAKES = 3;

        /**
         * pattern1 holds two values and pattern2 holds four. Declaring them final fixes only the
         * array reference.
         */
        public static final long[] pattern1 = { 30, 30 };
        public static final long[] pattern2 = { 30, 30, 200, 30 };
    }

    /**
     * The two timeouts below are written as products: 30 * 1000 = 30000 and 8 * 1000 = 8000. The
     * video-accept wait is therefore 3.75 times the request wait. Both are long, so they can be
     * added to long time values without an int overflow.
     */
    public static class CallFeatures {
        public final static String TRANSFER_INTERNAL_FAILURE = "tranfer_internal_failure";
        public final static String PREFERENCE_TRANSFERONHOLD_SUPPORTED = "transferOnHold_supported";
        public final static String PREFERENCE_SIPOVERDATACONNECTION_SUPPORTED = "sipOverDataConnection_supported";

        /**
         * Time which is used as waiting interval for the acceptor to decide whether to upgrade the call to video or not.
         */
        public static final long ACCEPT_VIDEO_TIMEOUT = 30 * 1000;

        /**
         * Time which is used as waiting interval for a request sent to the OSV
         */
        public static final long OSV_REQUEST_TIMEOUT = 8 * 1000;
    }

    /**
     * Fixed strings for special caller number types. The conference value is display-style text,
     * "In Conference", with a space and capitals, while anonymous and restricted are lower-case
     * words.
     */
    public static class CallNumberType {
        public static final String anonymous = "anonymous";
        public static final String restricted = "restricted";
        public static final String conference = "In Conference";
    }

    /**
     * Name of the default rule set. Like the ARG keys above, it is a plain static field, not a
     * final one.
     */
    public static String defaultRuleSet = "_$_DefaultRuleSet";
}
