/*
 * Turns call-control (CSTA) events into app reactions and hands configuration data to the native
 * layer. Static callbacks turn each event into broadcast intents, toasts, alerts, preference
 * writes and updates to CallManager and OsmoService state. Every static callback reads
 * `instance.context`, so `instance(Context)` must run before any of them. Static fields hold a
 * snapshot of the current call, which `getCallAvailableIntent` reads after calling
 * `getIntentData`. `sendConfigData` sets `configDataFromUC` before `parseConfigData`. While that
 * flag is set, `onConfigData` caches SIP credentials and then starts the SIP engine, clearing the
 * flag.
 */
package com.fennora.osmo.cc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.StringRes;

import com.fennora.osmo.Constants;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.DeviceHandler;
import com.fennora.osmo.securityutils.OsmoCrypto;
import com.fennora.osmo.ui.InCallFeatures;
import com.fennora.osmo.ui.MessageBox;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.VoiceMailPreferences;
import com.fennora.osmo.ui.items.ErrorItem;
import com.fennora.osmo.ui.items.LoadingItem;
import com.fennora.osmo.util.GeneralUtils;
import com.torrovo.osmo.R;
import com.torrovo.osmo.integration.CrashReporting;
import com.torrovo.osmo.push.OsmoFcm;

import java.util.Locale;

@Keep
public class CstaAgent {

    private static final String LOG_TAG = "[CstaAgent]";

    /**
     * Set by onTransferRecall for every cause except recallNoAnswer and cleared only by
     * onCallNotAvailable. While it is true, each onTransferRecall broadcasts CALL_RECALL.
     */
    public static boolean transferRecall = false;
    /**
     * Set by onTransferFailed so that the next onTransferRecall skips its toast once and clears
     * the flag. onCallNotAvailable also clears it.
     */
    public static boolean blockNextRecallToast = false;

    /**
     * Overwritten by onCallAvailable, except on its early returns, and reported by both
     * call-available intents.
     */
    public static boolean huntedCall = false;

    @Keep
    public static boolean deflectable;

    @Keep
    public static boolean localOsmoCall = false;

    /**
     * Holds an ordinal of Constants.Position, set to UNKNOWN by the constructor.
     * getCallAvailableIntent indexes values() with it, so it must stay a valid ordinal.
     */
    @Keep
    public static int position;

    /**
     * Starts true and changes only when onDeskRegistrationStatus reports.
     */
    @Keep
    public static boolean deskRegistered = true;

    @Keep
    public static boolean transferable;

    @Keep
    public static boolean silentHandoverable;

    @Keep
    public static boolean seamlessHandoverable;

    @Keep
    public static String displayName, displayNumber;

    @Keep
    public static String sipUri;

    /**
     * Holds an ordinal of CstaConnectionState that indexes values() in getCallAvailableIntent.
     */
    @Keep
    public static int localState;

    @Keep
    public static boolean noDeskPhone = false; // No DeskPhone configured where you can log on

    @Keep
    public static boolean supportCallForwarding;

    @Keep
    public static boolean supportTransferOnHold;

    @Keep
    public static boolean supportSIPOverDataConnection;

    /**
     * onCallAvailable compares raw ints against these values. Only 1 marks the call as local, and
     * 2 also skips clearing the handover flag.
     */
    public interface LocalOsmoCall {
        int LocalOsmoCall_OTHER = 0;
        int LocalOsmoCall_LOCAL = 1;
        int LocalOsmoCall_LOCAL_DIFFNET = 2;
    }

    /**
     * Code elsewhere in this file turns ints into these constants with values()[i], so reordering
     * them would change which state an incoming int means.
     */
    public enum CstaConnectionState {
        UNKNOWN, INITIATED, ALERTING, CONNECTED, HOLD, QUEUED, FAIL, NULL;

        @Override
        public String toString() {
            // Capitalises only the first letter, so HOLD becomes "Hold". Locale.US keeps the
            // lowercasing independent of the device language.
            String name = super.toString();
            return name.substring(0, 1) + name.substring(1).toLowerCase(Locale.US);
        }
    }

    /**
     * Assigned only in instance(Context); calling the public constructor directly does not set it.
     */
    private static CstaAgent instance;

    /**
     * Set by sendConfigData and cleared by onConfigData, either on its empty-FQN path or after it
     * starts the SIP engine.
     */
    private static boolean configDataFromUC = false;

    private Context context;

    /**
     * Written by onConfigData on every call and read by is4kSystem.
     */
    private static String switchServerVersion;
    public static boolean OSVMoveAllowed = true;

    // ###############################################
    // ### Public methods
    public static CstaAgent instance(Context context) {
        // The singleton is created lazily without locking, and any Context passed by later callers
        // is ignored.
        if (instance == null) {
            instance = new CstaAgent(context);
        }
        return instance;
    }

    public CstaAgent(Context context) {
        // Keeping the application context stops the long-lived singleton from holding on to an
        // Activity.
        this.context = context.getApplicationContext();
        // The constructor resets the shared static snapshot, so building a second object also
        // clears what the first one saw.
        position = Constants.Position.UNKNOWN.ordinal();
        displayName = "";
        displayNumber = "";
        configDataFromUC = false;
        localState = CstaConnectionState.UNKNOWN.ordinal();

    }

    /**
     * The `type` argument is not read. Two statuses map to a message only for one action value
     * each, such as invalidDeviceID with action 0. Any other status is looked up as a string
     * resource of the same name. Example: invalidDeviceID with action 1 leaves the text empty and
     * returns defaultFetchMsg. A null status makes the switch throw; the exception is logged and
     * the default is used.
     */
    private static String getCstaMsgString(int type, String status, @StringRes int defaultFetchMsg, int action) {
        String cstaMsg = "";
        try {
            // fetch localized message for the CSTA status, falling back to a string resource named like the status
            switch (status) {
                case "invalidCstaMessage":
                    if (action == 2) {
                        cstaMsg = instance.context.getString(R.string.invalidCstaMessage);
                    }
                    break;
                case "invalidDeviceID":
                    if (action == 0) {
                        cstaMsg = instance.context.getString(R.string.invalidDeviceID);
                    }
                    break;
                default:
                    // getIdentifier returns 0 when no string resource carries that name.
                    int id = instance.context.getResources().getIdentifier(status, "string", instance.context.getPackageName());
                    if (id != 0) {
                        cstaMsg = instance.context.getString(id);
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getCstaMsgString() - Exception", e);
        }

        return TextUtils.isEmpty(cstaMsg) ? instance.context.getString(defaultFetchMsg) : cstaMsg;
    }

    /**
     * Does a case-sensitive substring test, so null, empty, or a version without "HP4K" gives
     * false. It logs on every call.
     */
    public static boolean is4kSystem() {
        if (!TextUtils.isEmpty(switchServerVersion) && switchServerVersion.contains("HP4K")) {
            Log.d(LOG_TAG, "is4kSystem: HP4K System found");
            return true;
        } else {
            Log.d(LOG_TAG, "is4kSystem: NO HP4K System found");
            return false;
        }
    }

    @Keep
    public static void onCallAlerting() {
        Log.d(LOG_TAG, "onCallAlerting() - Sending CSTA ALERTING intent...");
        Intent intent = new Intent("com.torrovo.osmo.action.CSTA_ALERTING");
        instance.context.sendBroadcast(intent);
    }

    @Keep
    public static void onCallAvailable(int deskPhone, String displayName, String displayNumber, String sipUri, int localOsmoCall,
                                       boolean deflectable, boolean silentHandoverable, boolean transferable,
                                       boolean seamlessHandoverable, int localState, boolean huntedCall, boolean deskRegistered) {
        // The deskPhone argument indexes Position.values(), so a value outside the enum throws
        // ArrayIndexOutOfBoundsException.
        Constants.Position position = Constants.Position.values()[deskPhone];

        if (position == Constants.Position.UNKNOWN) { // Only if the call is on DeskPhone or Cell, send the intent to call.
            return;
        }

        // For localOsmoCall 2 (LOCAL_DIFFNET) the intent still reports the call as not local.
        boolean isLocalOsmoCall = (localOsmoCall == 1);

        Log.d(LOG_TAG, "onCallAvailable() - localOsmoCallId " + localOsmoCall);

        // While a cellular call is ringing or off-hook, a desk-phone event returns before any
        // broadcast or state change, so huntedCall also keeps its old value. A missing
        // TelephonyManager counts as idle.
        if (position == Constants.Position.DESKPHONE) {
            TelephonyManager telephonyManager = (TelephonyManager) instance.context.getSystemService(Context.TELEPHONY_SERVICE);
            int cellCallState = telephonyManager != null ? telephonyManager.getCallState() : TelephonyManager.CALL_STATE_IDLE;
            if (cellCallState != TelephonyManager.CALL_STATE_IDLE) {
                // a cellular call is in progress
                Log.d(LOG_TAG, "onCallAvailable() - Cell is non-csta call; don't send Call Available.");
                return;
            }
        }

        // localState must be a valid ordinal of CstaConnectionState, or indexing values() throws.
        CstaConnectionState cstaConnectionState = CstaConnectionState.values()[localState];

        // The parameters shadow the static fields of the same names. Only huntedCall is written
        // back here; the other flags go into the intent only.
        CstaAgent.huntedCall = huntedCall;

        Log.d(LOG_TAG, "onCallAvailable() - sending CALL AVAILABLE intent (" + position + "), (" + cstaConnectionState +
                "), (" + displayName + "), (" + displayNumber + "), (" + sipUri + "), localcall=" + isLocalOsmoCall +
                " hunted=" + CstaAgent.huntedCall);
        Intent intent = new Intent("com.torrovo.osmo.action.CALL_AVAILABLE");
        intent.putExtra("callAvailableType", position);
        // If both name and number are empty, the name is replaced by the localised "anonymous"
        // text while the number stays empty.
        if (TextUtils.isEmpty(displayName) && TextUtils.isEmpty(displayNumber)) {
            displayName = instance.context.getString(R.string.anonymous);
        }
        intent.putExtra("callAvailableName", displayName);
        // Calling equalsIgnoreCase here means displayNumber must not be null. Any casing of "In
        // Conference" is matched.
        if (displayNumber.equalsIgnoreCase("In Conference")) { // to the user we always show "in conference" instead of a number
            intent.putExtra("callAvailableNumber", instance.context.getString(R.string.in_conference));
        } else {
            intent.putExtra("callAvailableNumber", displayNumber);
        }
        intent.putExtra("com.torrovo.osmo.extra.DEFLECTABLE", deflectable);
        intent.putExtra("com.torrovo.osmo.extra.SILENTHANDOVERABLE", silentHandoverable);
        intent.putExtra("com.torrovo.osmo.extra.TRANSFERABLE", transferable);
        intent.putExtra("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", seamlessHandoverable);
        intent.putExtra("localOsmoCall", isLocalOsmoCall);
        // The state is sent as text through the enum's toString, for example "Hold".
        intent.putExtra("com.torrovo.osmo.extra.LOCALSTATE", String.valueOf(cstaConnectionState));
        intent.putExtra("com.torrovo.osmo.extra.SIPURI", sipUri);
        intent.putExtra("com.torrovo.osmo.extra.HUNTEDCALL", CstaAgent.huntedCall);
        instance.context.sendBroadcast(intent);

        // If there is a CallAvailable for a call on Hold new initalized we will show a message box to inform the user.
        if (OsmoService.sip.newInitialization) {
            OsmoService.sip.newInitialization = false;
            if (cstaConnectionState == CstaConnectionState.HOLD) {
                MessageBox.instance().showAlert(instance.context, instance.context.getString(R.string.existing_call_on_hold_retrieve),
                        instance.context.getString(R.string.existing_call_on_hold_title));
            }
        }

        if (localOsmoCall != 2) {
            // not for LocalOsmoCall_LOCAL_DIFFNET
            if (OsmoService.sip.networkHandoverInProgress) {
                Log.d(LOG_TAG, "onCallAvailable() flag for network handover disabled");
                OsmoService.sip.networkHandoverInProgress = false;
                CallManager.updateLoading(new LoadingItem(false, "call-available"));
            }
        }
    }

    @Keep
    public static void onCallDelivered() {
        Log.d(LOG_TAG, "onCallDelivered() - Sending CSTA DELIVERED intent...");
        Intent intent = new Intent("com.torrovo.osmo.action.CSTA_DELIVERED");
        instance.context.sendBroadcast(intent);
    }

    @Keep
    public static void onCallDiverted() {
        Log.d(LOG_TAG, "onCallDiverted() - Sending CSTA DIVERTED intent...");
        Intent intent = new Intent("com.torrovo.osmo.action.CSTA_DIVERTED");
        instance.context.sendBroadcast(intent);
    }

    @Keep
    public static void onCallEstablished() {
        Log.d(LOG_TAG, "onCallEstablished() - sending CALL_ESTABLISHED intent...");
        Intent intent = new Intent("com.torrovo.osmo.action.CSTA_ESTABLISHED");
        instance.context.sendBroadcast(intent);
    }

    @Keep
    public static void onCallHolding(int deskPhone, String caller) {
        // deskPhone is converted the same way as in onCallAvailable and sent as a Position extra.
        Constants.Position position = Constants.Position.values()[deskPhone];
        Log.d(LOG_TAG, "onCallHolding() position=" + position.name() + "; cause=" + caller);
        Intent intent = new Intent("com.torrovo.osmo.action.CALL_HOLDING_SUCCEED");
        intent.putExtra("callAvailableType", position);

        // A cancelled hold is completed by this event, so both hold flags are reset together.
        if (InCallFeatures.holdCancelled) {
            InCallFeatures.holdCancelled = false;
            InCallFeatures.sentHoldRequest = false;
        }

        Log.d(LOG_TAG, "onCallHolding() - Sending CALL_HOLDING intent...");
        instance.context.sendBroadcast(intent);
    }

    @Keep
    public static void onCallMoved(String displayNumber, int position) {
        Log.d(LOG_TAG, "onCallMoved() number = " + displayNumber + ", position = " + position);
        // The number and position are only logged; the only effect is clearing the pending
        // seamless-handover flag.
        OsmoService.sip.cancelSeamlessHandoverPending = false;
    }

    @Keep
    public static void onCallNotAvailable(int id) {
        // Both recall flags are cleared so that the next call starts without an old recall state.
        transferRecall = false;
        blockNextRecallToast = false;
        Log.d(LOG_TAG, "Message type is: " + id);
        // A null sip counts as no handover in progress. During a handover the not-available
        // broadcast is suppressed; instead the loading indicator is reported as finished and the
        // call state is set to idle.
        if (OsmoService.sip == null || !OsmoService.sip.networkHandoverInProgress) {
            Log.d(LOG_TAG, "onCallNotAvailable() - sending CALL NOT AVAILABLE intent...");
            Intent intent = new Intent("com.torrovo.osmo.action.CALL_NOT_AVAILABLE");
            instance.context.sendBroadcast(intent);
        } else {
            Log.d(LOG_TAG, "onCallNotAvailable() flag for network handover used to be cleared here..");
            CallManager.updateLoading(new LoadingItem(false, "handover-failed"));
            CallStateKeeper.setNewCallStateIdle();
        }
    }

    @Keep
    public static void onCallTransfered(String transferredTo, String transferredName, String transferredSipUri) {
        Log.d(LOG_TAG, "onCallTransfered() number=" + transferredTo + ", name=" + transferredName + ", sipUri=" + transferredSipUri);
        Intent intent = new Intent("com.torrovo.osmo.action.CALL_TRANSFERRED");
        Log.d(LOG_TAG, "onCallTransfered() - Sending CALL_TRANSFERRED intent...");
        instance.context.sendBroadcast(intent);

        // The transfer_toast string gets the name and then the number as its two format arguments.
        MessageBox.instance().showToast(instance.context, instance.context.getString(R.string.transfer_toast, transferredName, transferredTo), Toast.LENGTH_SHORT);
    }

    @Keep
    public static void onConfigData(String deskFqn, String ucConfig, String deskNumber, String vmdeflect, String vmswitch, String cserviceEmail,
                                    String sbc, String sbcTls, String osv, String mwi, String sipdevicePwd, String cell, String version) {
        // A local copy lets the leading "+" be removed below while the parameter keeps its
        // original value for logging.
        String deskFQN = deskFqn;
        // processMoveAllowed ignores the version and always allows moves.
        processMoveAllowed(version);

        CstaAgent.switchServerVersion = version;
        // An empty FQN takes the UC-only path: it stores no preferences, sends no broadcasts and
        // clears the UC flag.
        if (TextUtils.isEmpty(deskFQN)) {
            Log.d(LOG_TAG, "onConfigData - desk FQN is empty.");
            CstaAgent.configDataFromUC = false;
            OsmoService.uc.processOSMOUCOnly();
        } else {
            Log.d(LOG_TAG, "onConfigData - FQN: " + deskFQN + " ConfigDataFromUC: " + configDataFromUC + " cell: [" + cell + "]");

            // Plain preferences are collected in this editor and committed only after the
            // encrypted writes below. The three support flags come from the static fields as they
            // stand now, not from the arguments.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance.context).edit();
            editor.putString("osv_vm_deflect", vmdeflect);
            editor.putString("osv_vm_switch", vmswitch);
            editor.putString("custsvc_email", cserviceEmail);
            editor.putString("sbcList", sbc);
            editor.putString("sbcTlsList", sbcTls);
            editor.putString("osvAddressList", osv);
            editor.putString("pbx_server_version", switchServerVersion);
            editor.putBoolean("cfw_supported", supportCallForwarding);
            editor.putBoolean("transferOnHold_supported", supportTransferOnHold);

            CrashReporting.addPbxDetails(sbc, sbcTls, osv, switchServerVersion);

            // A null cell becomes "" so that cell_override stores an empty string rather than
            // null.
            if (TextUtils.isEmpty(cell)) {
                cell = "";
            }
            if (!(OsmoService.isTelephonyCapable(instance.context))) {
                //For WiFi only devices  we have to override and support Cell number and related calling handle
                editor.putString("cell_override", cell);
            }

            editor.putBoolean("sipOverDataConnection_supported", supportSIPOverDataConnection);
            // use_wifi_only is only ever forced to true here, never back to false. That happens
            // for SIP-only setups when SIP over data is unsupported or the device has no phone
            // radio.
            if (OsmoService.isSipOnlyConfigured(instance.context)) {
                if (!supportSIPOverDataConnection) {
                    editor.putBoolean("use_wifi_only", true);
                    Log.d(LOG_TAG, "onConfigData - SIPOverDataConnection NOT supported, setting PREFERENCE_USE_WIFI_ONLY");
                } else if (DeviceHandler.getCellPhoneType(instance.context) == TelephonyManager.PHONE_TYPE_NONE) {
                    editor.putBoolean("use_wifi_only", true);
                    Log.d(LOG_TAG, "onConfigData - TelephonyManager.PHONE_TYPE_NONE, setting PREFERENCE_USE_WIFI_ONLY");
                }
            }

            if (CstaAgent.configDataFromUC) {

                Log.d(LOG_TAG, "onConfigData - deskFQN: " + deskFqn);

                try {
                    // Example: "+4930123" is stored as "4930123", but on an HP4K system the "+" is
                    // kept.
                    if (deskFQN.startsWith("+") && !CstaAgent.is4kSystem()) {
                        deskFQN = deskFQN.substring(1);
                    }

                    // Cache the SIP credentials
                    final OsmoCrypto osmoCrypto = OsmoCrypto.Companion.getInstance(instance.context);
                    String serverIP = null;
                    String server = "DEFAULT";

                    // commit() writes synchronously, so the credentials are stored before the SIP
                    // engine is started further down.
                    osmoCrypto.getSharedPreferences().edit()
                            .putString("sip_deskphone_dn", deskFQN)
                            .putString("sip_password", sipdevicePwd)
                            .commit();

                    // If we have a sbc TLS List then use the first one.
                    // If we have a sbc list then use the first one.
                    // If we have a osv list then use the first one.
                    // Without a valid server IP the stored one is left unchanged.
                    if (!TextUtils.isEmpty(sbcTls)) {
                        serverIP = GeneralUtils.firstElementIn(sbcTls);
                        server = "SBC TLS";
                    } else if (!TextUtils.isEmpty(sbc)) {
                        serverIP = GeneralUtils.firstElementIn(sbc);
                        server = "SBC";
                    } else if (!TextUtils.isEmpty(osv) && !OsmoFcm.getPushNotificationSupport(instance.context)) {
                        serverIP = GeneralUtils.firstElementIn(osv);
                        server = "OSV/4K";
                    }

                    if (!TextUtils.isEmpty(serverIP) && !"0.0.0.0".equalsIgnoreCase(serverIP)) {
                        Log.d(LOG_TAG, "onConfigData - Server IP from " + server + " = " + serverIP);

                        OsmoCrypto.Companion.getInstance(instance.context).getSharedPreferences().edit()
                                .putString("sip_server_ip", serverIP)
                                .commit();
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "onConfigData encryption", e);
                }
            }
            try {
                // Runs on every non-empty-FQN call, whether or not the data came from UC.
                OsmoCrypto.Companion.getInstance(instance.context).getSharedPreferences().edit()
                        .putString("osmo_dn", deskNumber)
                        .commit();
            } catch (Exception e) {
                Log.e(LOG_TAG, "onConfigData osmoFQDN failed", e);
            }

            // The plain preferences are committed before the broadcasts, so their receivers read
            // the new voicemail and support values.
            editor.commit();
            // The voicemail number is read after the commit so that it reflects the osv_vm_*
            // values written above.
            String vmnumber = VoiceMailPreferences.getCallableVmNumber(instance.context);
            Intent intent = new Intent("com.torrovo.osmo.action.VM_CHG");
            intent.putExtra("com.torrovo.osmo.extra.VM_NUMBER", vmnumber);
            instance.context.sendBroadcast(intent);
            Log.d(LOG_TAG, "onUaConfigDataChg() - Sending EVENT_VM_CHG, EXTRA_VM_NUMBER (" + vmnumber + ")");

            Intent mwiIntent = new Intent("com.torrovo.osmo.action.MWI_STATUS");
            mwiIntent.putExtra("com.torrovo.osmo.extra.MWI_ON", mwi);
            instance.context.sendBroadcast(mwiIntent);
            Log.d(LOG_TAG, "onConfigData - Sending MWI_STATUS intent with MWI=" + mwi);
            Log.d(LOG_TAG, "onConfigData - SupportCallForwarding=" + supportCallForwarding);
            Intent intentWidget = new Intent("com.torrovo.osmo.action.WIDGET_UPDATE");
            intentWidget.putExtra("com.torrovo.osmo.action.HUNT_GROUPS_UPDATE", "HUNT_GROUPS");
            // The hunt-group widget update carries whether this is an HP4K system; is4kSystem is
            // evaluated again for the log line.
            intentWidget.putExtra("com.torrovo.osmo.extra.CSTA_HUNT_GROUPS_UPDATE_VALUE", is4kSystem());
            instance.context.sendBroadcast(intentWidget);
            Log.d(LOG_TAG, "onConfigData - Sending CSTA_HUNT_GROUPS_UPDATE with value " + is4kSystem());

            // The SIP layer gets the device's cell number only on devices that have telephony.
            if (OsmoService.isTelephonyCapable(instance.context)) {
                SipUA.setCellDN(DeviceHandler.getCellNumber(instance.context));
            }

            // The flag is cleared before starting the engine so that a repeated onConfigData does
            // not start it again. The engine is started before the UC devices are created.
            if (CstaAgent.configDataFromUC) {
                CstaAgent.configDataFromUC = false;
                OsmoService.startupSipEngine(instance.context);
                OsmoService.uc.createUCOSMODevices(ucConfig);
            }
        }
    }

    @Keep
    public static void onCstaError(int type, String status, int action) {
        // CSTA errors are sent with ERROR_TYPE 1 and failed events with 0, which lets receivers
        // tell the two apart.
        Log.w(LOG_TAG, "onCstaError() - Sending ERROR intent... (" + status + ") for action (" + action + ")");
        Intent intent = new Intent("com.torrovo.osmo.action.ERROR");
        intent.putExtra("com.torrovo.osmo.extra.ERROR_TYPE", 1);
        intent.putExtra("com.torrovo.osmo.extra.ERROR_STATUS", status);
        intent.putExtra("com.torrovo.osmo.extra.ERROR_ACTION", action);
        // Any outstanding hold request is treated as finished once an error arrives.
        InCallFeatures.sentHoldRequest = false;
        instance.context.sendBroadcast(intent);
        // Unknown statuses fall back to the unexpected_result text.
        String msg = getCstaMsgString(type, status, R.string.unexpected_result, action);

        MessageBox.instance().showToast(instance.context, msg, Toast.LENGTH_LONG);
        // Any status containing this substring hands the message to the SIP login error handling,
        // which needs a non-null status and sip.
        if (status.contains("privilegeViolationSpecifiedDevice")) {
            OsmoService.sip.handleCstaLoginError(msg);
        }
        CallManager.updateError(new ErrorItem(1, status, action));
    }

    @Keep
    public static void onDeskRegistrationStatus(boolean registered) {
        deskRegistered = registered;
        Intent intent = new Intent("com.torrovo.osmo.action.DESK_REGISTRATION_STATUS");
        intent.putExtra("com.torrovo.osmo.extra.DESK_REGISTRATION_STATUS", registered);
        instance.context.sendBroadcast(intent);
        Log.d(LOG_TAG, "onDeskRegistrationStatus() - Sending DESK_REGISTRATION_STATUS intent...");
    }

    @Keep
    public static void onFailedEvent(int type, String status) {
        Log.w(LOG_TAG, "onFailedEvent() - Sending ERROR intent... (" + status + ")");
        Intent intent = new Intent("com.torrovo.osmo.action.ERROR");
        intent.putExtra("com.torrovo.osmo.extra.ERROR_TYPE", 0);
        intent.putExtra("com.torrovo.osmo.extra.ERROR_STATUS", status);
        intent.putExtra("com.torrovo.osmo.extra.ERROR_ACTION", 0);
        instance.context.sendBroadcast(intent);

        // A callCancelled status with a seamless handover pending shows a short toast and clears
        // the flag. Every other status shows a modal alert.
        if (OsmoService.sip.cancelSeamlessHandoverPending && status.equalsIgnoreCase("callCancelled")) {
            MessageBox.instance().showToast(instance.context, instance.context.getString(R.string.seamless_handover_cancelled_toast), Toast.LENGTH_SHORT);
            OsmoService.sip.cancelSeamlessHandoverPending = false;
        } else {
            // Action 0 is passed here, so invalidDeviceID gets its own text, while
            // invalidCstaMessage falls to the resource-name lookup.
            MessageBox.instance().showAlert(instance.context, getCstaMsgString(type, status, R.string.unexpected_cause, 0), instance.context.getString(R.string.app_name));
        }
        CallManager.updateError(new ErrorItem(0, status, 0));
    }

    @Keep
    public static void onForwardingData(int type, int status, String forwardTo, int duration) {
        // The raw forwarding values are passed to receivers unchanged.
        Intent intent = new Intent("com.torrovo.osmo.action.FORWARDING_DATA");
        intent.putExtra("EXTRA_CFW_TYPE", type);
        intent.putExtra("EXTRA_CFW_STATUS", status);
        intent.putExtra("EXTRA_CFW_FORWARDTO", forwardTo);
        intent.putExtra("EXTRA_CFW_RING_DURATION", duration);
        Log.d(LOG_TAG, "onForwardingData() - Sending CFW_DATA intent...");
        instance.context.sendBroadcast(intent);
    }

    @Keep
    public static void onForwardingStatus(boolean hasForwarding) {
        // Only a yes/no forwarding state is broadcast here; details arrive through
        // onForwardingData.
        Intent intent = new Intent("com.torrovo.osmo.action.FORWARDING_STATUS");
        intent.putExtra("com.torrovo.osmo.extra.FORWARDING_STATUS", hasForwarding);
        instance.context.sendBroadcast(intent);
        Log.d(LOG_TAG, "onForwardingStatus() - Sending CFW_STATUS intent...");
    }

    @Keep
    public static void onMissedCallEvent(String callingNumber, String callingName, String diverted) {
        Log.d(LOG_TAG, "onMissedCallEvent() - calling number=" + callingNumber + ", calling name=" + callingName + ", connected=" + diverted);

        // The match ignores case, so "Restricted" is also shown as anonymous.
        if (callingNumber.equalsIgnoreCase("restricted")) {
            callingNumber = instance.context.getString(R.string.anonymous);
        }

        // The missed call is written to the call log as a disconnected incoming call stamped with
        // the current time.
        Call call = new Call(SipEngine.CallState.DISCONNECTED, callingNumber, callingName);
        call.date = System.currentTimeMillis();
        call.incoming = true;
        // Only the text "true", in any case, marks the entry as diverted; callingNumber and
        // diverted must be non-null.
        if (diverted.equalsIgnoreCase("true")) {
            call.diverted = true;
        }
        call.createCallLogEntry(instance.context);
    }

    @Keep
    public static void onMwiEvent(String mwi) {
        Log.d(LOG_TAG, "onMwiEvent() - Sending MWI_STATUS intent... (" + mwi + ")");
        String number = VoiceMailPreferences.getCallableVmNumber(instance.context);
        // The MWI state is dropped with a warning when no callable voicemail number is configured.
        if (!TextUtils.isEmpty(number)) {
            Intent intent = new Intent("com.torrovo.osmo.action.MWI_STATUS");
            intent.putExtra("com.torrovo.osmo.extra.MWI_ON", mwi);
            instance.context.sendBroadcast(intent);
        } else {
            Log.w(LOG_TAG, "onMwiEvent() - Received MWI_STATUS but no VM number configured!");
        }
    }

    @Keep
    public static void onSnapshotDone() {
        // Sends SIP OPTIONS once the snapshot is complete, if the SIP layer exists.
        if (OsmoService.sip != null) {
            Log.d(LOG_TAG, "onSnapshotDone() - SendOptions if needed");
            OsmoService.sip.sendOptions(true);
        } else {
            Log.e(LOG_TAG, "onSnapshotDone() - sip is null");
        }
    }

    @Keep
    public static void onTransferFailed(int type, String cause) {
        Log.d(LOG_TAG, "onTransferFailed()  cause=" + cause);
        // This transfer failure already showed a toast, so the recall toast that may follow is
        // suppressed once.
        blockNextRecallToast = true;
        MessageBox.instance().showToast(instance.context, getCstaMsgString(type, cause, R.string.unexpected_cause, 0), Toast.LENGTH_SHORT);
    }

    @Keep
    public static void onTransferRecall(int type, String cause) {
        // recallNoAnswer does not set the flag, but a true value left by an earlier recall still
        // triggers CALL_RECALL below.
        if (!cause.equalsIgnoreCase("recallNoAnswer")) {
            transferRecall = true;
        }
        Log.d(LOG_TAG, "onTransferRecall() cause=" + cause);
        if (!blockNextRecallToast) {
            MessageBox.instance().showToast(instance.context, getCstaMsgString(type, cause, R.string.unexpected_cause, 0), Toast.LENGTH_LONG);
        } else {
            blockNextRecallToast = false;
        }
        if (transferRecall) {
            Intent intent = new Intent("com.torrovo.osmo.action.CALL_RECALL");
            Log.d(LOG_TAG, "onTransferRecall() - Sending CALL_RECALL intent...");
            instance.context.sendBroadcast(intent);
        }
    }


    /**
     * The version argument is ignored; the result is always true.
     */
    private static void processMoveAllowed(String zPbxServerVersion) {
        CstaAgent.OSVMoveAllowed = true;
        Log.d(LOG_TAG, "processMoveAllowed - Set to true for every system!");
    }

    /**
     * Calls getIntentData before reading the static call fields and returns null when position is
     * UNKNOWN. Unlike onCallAvailable, it adds no anonymous fallback, omits an empty name, sends
     * the number unchanged and uses the static localOsmoCall boolean.
     */
    public Intent getCallAvailableIntent() {
        getIntentData();
        Constants.Position phoneNumberPos = Constants.Position.values()[position];
        if (phoneNumberPos != Constants.Position.UNKNOWN) {
            CstaConnectionState cstaConnectionState = CstaConnectionState.values()[localState];

            Log.d(LOG_TAG, "getCallAvailableIntent() - found call available (" + phoneNumberPos + "), (" + displayName +
                    "), (" + displayNumber + "), (" + cstaConnectionState + "), (" + sipUri + "), (deskRegistered:" + deskRegistered + "), (huntedCall:" + huntedCall + ")...");
            Intent intent = new Intent("com.torrovo.osmo.action.CALL_AVAILABLE");
            intent.putExtra("callAvailableType", phoneNumberPos);
            if (!TextUtils.isEmpty(displayName)) {
                intent.putExtra("callAvailableName", displayName);
            }
            intent.putExtra("callAvailableNumber", displayNumber);
            intent.putExtra("com.torrovo.osmo.extra.DEFLECTABLE", deflectable);
            intent.putExtra("com.torrovo.osmo.extra.SILENTHANDOVERABLE", silentHandoverable);
            intent.putExtra("com.torrovo.osmo.extra.TRANSFERABLE", transferable);
            intent.putExtra("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", seamlessHandoverable);
            intent.putExtra("localOsmoCall", localOsmoCall);
            intent.putExtra("com.torrovo.osmo.extra.LOCALSTATE", String.valueOf(cstaConnectionState));
            intent.putExtra("com.torrovo.osmo.extra.SIPURI", sipUri);
            intent.putExtra("com.torrovo.osmo.extra.HUNTEDCALL", huntedCall);
            return intent;
        }
        return null;
    }

    @Keep
    public static native boolean initCstaAgent();

    @Keep
    public native void handleWifiDown();

    @Keep
    public native String getEpid();

    @Keep
    public native void getForwardingData();

    @Keep
    public native void getIntentData();

    @Keep
    public native int setCellNumber(String cellNumber);

    @Keep
    public native void handleFailedMsgResponse();

    @Keep
    public native String getOND();

    @Keep
    public native void shutdown();

    @Keep
    public native void processCellConnect();

    @Keep
    public native void processCellDisconnect();

    @Keep
    public native int parseConfigData(String data, String cell);

    /**
     * Passes the device's cell number to the native layer through setCellNumber.
     */
    public void initialize() {
        // Set current cell number
        setCellNumber(DeviceHandler.getCellNumberGNF(context));
    }

    /**
     * The flag must be set before parsing, because onConfigData relies on it to cache SIP
     * credentials and start the SIP engine.
     */
    public void sendConfigData(String data) {
        CstaAgent.configDataFromUC = true;
        parseConfigData(data, context.getString(R.string.fail_no_conn));
    }
}
