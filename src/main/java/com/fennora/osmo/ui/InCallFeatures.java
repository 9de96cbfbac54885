/*
 * Shows the features that can be used on the active call or, when started with the held-call
 * extra, on the held call, as items on a preference screen, and runs the one the user picks.
 * onCreate loads the layout, keeps a reference to each item, registers an InCallFeaturesReceiver
 * and calls updateStatus. updateStatus shows or removes items using the services CallControl
 * permits for the call or conference, and a call-available intent from CstaAgent or CallControl.
 * Clicks go through onPreferenceTreeClick: some call CallControl directly, others store an
 * outgoing action code and open CallActivity through startTransferMoveActivity. A transfer of a
 * connected CSTA call may first send a hold request, then wait for the receiver's broadcasts,
 * guarded by a progress dialog and an 8-second timer.
 */
package com.fennora.osmo.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.telderen.osmc.activities.base.AppPreferenceActivity;
import com.fennora.osmo.Constants;
import com.fennora.osmo.cc.Call;
import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.CstaAgent;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.itemdata.DataCall;
import com.fennora.osmo.restservice.itemdata.DataConference;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.settings.DefaultPrefs;
import com.torrovo.osmo.R;
import com.torrovo.osmo.util.RegisterReceiverUtil;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Activity for showing the Call Features and invoking feature requests
 * from the end user.
 */
public class InCallFeatures extends AppPreferenceActivity
        implements InCallFeaturesReceiver.InCallFeat {

    /**
     * Intent extra read once in onCreate; when true, every lookup uses the held connection instead
     * of the active one.
     */
    public final static String CC_IS_HELD_CALL = "incall_features_is_held_call";
    /**
     * Set to true when the user cancels the hold dialog, and back to false when a new hold request
     * is sent and in onDestroy; static, so every instance shares it.
     */
    public static boolean holdCancelled = false;
    /**
     * True only from sending a CSTA hold until success, error, transfer or destroy; startTransfer
     * ignores hold-success broadcasts while it is false.
     */
    public static boolean sentHoldRequest = false;

    /**
     * Both IDs start as "" and are replaced from CallControl in onCreate and updateStatus, so the
     * null checks in onStart only pass once CallControl has returned null.
     */
    private String activeConnectionId = "";
    private String heldConnectionId = "";

    /**
     * Fixed for the activity's lifetime; it selects the held connection everywhere and disables
     * the call-available intent path.
     */
    private boolean heldCall = false;

    // The InCallFeatures menu items
    private Preference infoPreference;
    private Preference transferPreference;
    private Preference deflectPreference;
    private Preference clearPreference;
    private Preference holdPreference;
    private Preference retrievePreference;
    private Preference consultPreference;
    private Preference alternatePreference;
    private Preference conferencePreference;
    private Preference consultTransferPreference;
    private Preference returnToCallPreference;

    // The receiver to handle intents
    private InCallFeaturesReceiver receiver;

    // Contains call entry reference
    private Call call;

    /**
     * These four fields are filled on each click and then read by startTransferMoveActivity calls,
     * including the later startTransfer after a hold succeeds.
     */
    private Constants.Position callAvailableType;
    private String callAvailableNumber;
    private String callAvailableName;
    private Intent callAvailableIntent;

    // Used for handling a hold request
    private ProgressDialog holdProgressDialog;
    /**
     * Fires HoldTimeoutTask if no hold result arrives within 8000 ms; cancelled by
     * cancelHoldTimerAndDialog and onDestroy.
     */
    private Timer holdTimer;

    /**
     * Handles the Cancel key being pressed when the Hold Progress Dialog is
     * being displayed.
     */
    private final DialogInterface.OnCancelListener holdCancelListener
            = dialog -> {
                // Runs when the user cancels the progress dialog; it disables the transfer item
                // and stops the timer, but sentHoldRequest is left as it is.
                Log.d("[InCallFeatures]", "OnCancelListener - onCancel");
                holdCancelled = true;
                transferPreference.setEnabled(false);
                cancelHoldTimerAndDialog();
            };

    /**
     * Shows the Call Not Available alert dialog.
     */
    private void showCallNotAvailableAlert() {
        // Uses the MessageBox overload with no type argument, unlike the confirm-clear dialogs.
        MessageBox.instance().showAlert(this,
                getString(R.string.incall_features_call_not_available),
                getString(R.string.app_name));
    }

    /**
     * Start the Call Activity for transfer/move to another destination.
     */
    public static void startTransferMoveActivity(Context context, String callAvailableName,
                                                 String callAvailableNumber, Constants.Position callAvailableType, int ccOutgoingAction) {

        // Nulls become "" and UNKNOWN so CallActivity always receives non-null extras.
        if (callAvailableName == null) {
            callAvailableName = "";
        }
        if (callAvailableNumber == null) {
            callAvailableNumber = "";
        }
        if (callAvailableType == null) {
            callAvailableType = Constants.Position.UNKNOWN;
        }

        Intent actIntent = new Intent(context, CallActivity.class);

        // CLEAR_TOP with SINGLE_TOP reuses a CallActivity already on the stack; NEW_TASK lets a
        // non-activity Context start it.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK;
        actIntent.setFlags(flags);
        // HANDOVER together with the MOVE_CALL extra marks this start as a move of an existing
        // call.
        actIntent.setAction("com.torrovo.osmo.action.HANDOVER");
        actIntent.putExtra("callAvailableName", callAvailableName);
        actIntent.putExtra("callAvailableNumber", callAvailableNumber);
        actIntent.putExtra("callAvailableType", callAvailableType);

        // Indicate this is a move action
        actIntent.putExtra("com.torrovo.osmo.extra.MOVE_CALL", true);

        // Send the ccOutgoingAction when the user clicked on the button to move
        actIntent.putExtra("ccOutgoingAction", ccOutgoingAction);
        // The codes passed in are 2, 3, 4, 12 or 14 from clicks and 0 after a successful hold.
        context.startActivity(actIntent);
    }

    /**
     * Shows or removes a preference.
     *
     * @param pref  preference to set visibility for
     * @param shown true to show it, false to remove it
     */
    private void setPreferenceShown(Preference pref, boolean shown) {

        // A null item, for example a key missing from the layout, is silently ignored.
        if (pref != null) {
            if (shown) {
                // Enabling here undoes an earlier setEnabled(false), such as the one in the hold
                // cancel listener.
                pref.setEnabled(true);
                getPreferenceScreen().addPreference(pref);
            } else {
                getPreferenceScreen().removePreference(pref);
            }
        }

    }

    /**
     * Finds the Call Available Intent.
     *
     * @return the CallAvailable Intent or null if not found
     */
    private Intent findCallAvailableIntent() {
        // The held screen never uses a call-available intent, so only connection-based handling
        // remains.
        if (heldCall) {
            return null;
        }

        // When the CstaAgent exists its result is returned as is, even null, with no fallback to
        // CallControl.
        CstaAgent csta = OsmoService.csta;
        if (csta != null) {
            return csta.getCallAvailableIntent();
        }

        Intent retIntent = null;
        Intent callAvailableIntent = CallControl.getInstance().getCallControlNotification(this);

        // The CallControl notification is kept only when its action is CALL_NOT_AVAILABLE
        // (case-insensitive); any other action gives null.
        if (callAvailableIntent != null
                && "com.torrovo.osmo.action.CALL_NOT_AVAILABLE".equalsIgnoreCase(callAvailableIntent.getAction())) {
            retIntent = CallControl.getInstance().getCallControlNotification(this);
        }

        return retIntent;
    }

    @Override
    public void handleFailure(String errorStatus) {
        Log.d("[InCallFeatures]", "handleFailure - " + errorStatus);
        // Called for the ERROR broadcast; clearing sentHoldRequest makes a late hold-success
        // broadcast a no-op.
        cancelHoldTimerAndDialog();
        sentHoldRequest = false;
    }

    @Override
    public void handleTransferSuccess() {
        Log.d("[InCallFeatures]", "handleTransferSuccess");
        // Called for the CALL_TRANSFERRED broadcast; only the hold flag is cleared and the screen
        // stays open.
        sentHoldRequest = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("[InCallFeatures]", "onCreate()");
        Intent intent = getIntent();
        heldCall = intent.getBooleanExtra(CC_IS_HELD_CALL, false);

        // Initial snapshot only; updateStatus reads both IDs again on every refresh.
        heldConnectionId = CallControl.getInstance().getHeldConnectionId();
        activeConnectionId = CallControl.getInstance().getActiveConnectionId();
        call = CallStateKeeper.getNewCall();

        addPreferencesFromResource(R.xml.incall_features_layout);

        infoPreference = getPreferenceScreen().findPreference("incall_features_info");
        transferPreference = getPreferenceScreen().findPreference("incall_features_transfer");
        deflectPreference = getPreferenceScreen().findPreference("incall_features_deflect");
        clearPreference = getPreferenceScreen().findPreference("incall_features_clear");
        holdPreference = getPreferenceScreen().findPreference("incall_features_hold");
        retrievePreference = getPreferenceScreen().findPreference("incall_features_retrieve");
        consultPreference = getPreferenceScreen().findPreference("incall_features_consult");
        alternatePreference = getPreferenceScreen().findPreference("incall_features_alternate");
        conferencePreference = getPreferenceScreen().findPreference("incall_features_conference");
        consultTransferPreference = getPreferenceScreen().findPreference("incall_features_consultTransfer");
        returnToCallPreference = getPreferenceScreen().findPreference("incall_features_returnToCallScreen");

        // Return-to-call is decided once here; updateStatus never touches it, so a removed item
        // stays removed for this instance.
        if (call != null) {
            SipEngine.CallState callSateEntry = call.state;

            setPreferenceShown(returnToCallPreference, (callSateEntry == SipEngine.CallState.ACTIVE
                    || callSateEntry == SipEngine.CallState.RINGING
                    || callSateEntry == SipEngine.CallState.OUTGOING
                    || callSateEntry == SipEngine.CallState.ALERTING));
        } else {
            setPreferenceShown(returnToCallPreference, false);
        }
        // Starts with no pending hold, since the static flag may still hold a value from an
        // earlier instance.
        holdProgressDialog = null;
        sentHoldRequest = false;

        // Now register this activity for Call NotAvailable/Clear/Hold!
        IntentFilter filter = new IntentFilter("com.torrovo.osmo.action.CALL_CLEAR");
        filter.addAction("com.torrovo.osmo.action.CALL_AVAILABLE");
        filter.addAction("com.torrovo.osmo.action.CALL_NOT_AVAILABLE");
        filter.addAction("com.torrovo.osmo.action.CALL_HOLDING_SUCCEED");
        filter.addAction("com.torrovo.osmo.action.ERROR");
        filter.addAction("com.torrovo.osmo.action.CALL_TRANSFERRED");
        // Registered before updateStatus, so broadcasts sent during the first refresh are not
        // missed; each action is mapped to a callback in the receiver.
        receiver = new InCallFeaturesReceiver(this);
        RegisterReceiverUtil.INSTANCE.registerContextReceiverWithPermission(this, receiver, filter, "com.torrovo.osmo.permission.OSMO_INTERNAL", null);

        // onResume calls updateStatus again, so the first start refreshes twice.
        updateStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("[InCallFeatures]", "onDestroy()");
        // Teardown mirrors onCreate: unregister, stop any pending hold, then reset the static
        // flags so the next instance starts clean.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (holdTimer != null) {
            holdTimer.cancel();
        }
        if (holdProgressDialog != null) {
            holdProgressDialog.dismiss();
            holdProgressDialog = null;
        }
        sentHoldRequest = false;
        holdCancelled = false;
        // Clears any outgoing action code a click stored in CallControl.
        CallControl.getInstance().resetOutGoingAction();
    }

    /**
     * Maps each item key to its action; handled keys return true, and unknown keys fall through to
     * the superclass.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Log.v("[InCallFeatures]", "onPreferenceTreeClick() " + preference.getKey() + " [" + preference.getTitle() + "]");
        String name = "";
        String number = "";
        String localState = "";

        String connectionId;

        // Read fresh from CallControl on each click rather than from the cached fields, since
        // connections may change while the screen is open.
        if (heldCall) {
            connectionId = CallControl.getInstance().getHeldConnectionId();
        } else {
            connectionId = CallControl.getInstance().getActiveConnectionId();
        }
        name = CallControl.getInstance().getDisplayNameFor(connectionId);
        number = CallControl.getInstance().getNumberFor(connectionId);

        callAvailableIntent = findCallAvailableIntent();
        // On the active screen a call-available intent wins: type, number, name and local state
        // come from its extras, and the type falls back to UNKNOWN if it is not a Position.
        if (callAvailableIntent != null && !heldCall) {
            Bundle extras = callAvailableIntent.getExtras();
            if (extras != null && extras.get("callAvailableType") instanceof Constants.Position) {
                callAvailableType = (Constants.Position) extras.get("callAvailableType");
            } else {
                callAvailableType = Constants.Position.UNKNOWN;
            }
            callAvailableNumber = callAvailableIntent.getStringExtra("callAvailableNumber");
            callAvailableName = callAvailableIntent.getStringExtra("callAvailableName");
            localState = callAvailableIntent.getStringExtra("com.torrovo.osmo.extra.LOCALSTATE");

        } else if (connectionId != null) {
            // Setting name and number values here as there is an alternate call
            callAvailableName = name;
            callAvailableNumber = number;
        }

        switch (preference.getKey()) {
            case "incall_features_clear":
                // Three cases: a CSTA call with no connection, which confirms with the intent's
                // name and number and type 4; a connection, which confirms with type 4 or 12 for a
                // held call and different text for a conference; or nothing, which shows the
                // not-available alert.
                if (callAvailableIntent != null && connectionId == null && !heldCall) {
                    callAvailableName = callAvailableIntent.getStringExtra("callAvailableName");
                    callAvailableNumber = callAvailableIntent.getStringExtra("callAvailableNumber");
                    String msg=getString(R.string.confirm_clear_call, callAvailableName, callAvailableNumber);
                    MessageBox.instance().showAlert(this, msg, getString(R.string.app_name), 4);
                } else if (connectionId != null) {
                    int questionText = R.string.confirm_clear_call;
                    if (CallControl.getInstance().isConnectionIdConference(connectionId)) {
                        questionText = R.string.confirm_exit_conference;
                    }

                    int type = 4;

                    if (heldCall) {
                        type = 12;
                    }
                    MessageBox.instance().showAlert(this,
                            getString(questionText, name, number),
                            getString(R.string.app_name), type);
                } else {
                    showCallNotAvailableAlert();
                }
                break;
            case "incall_features_hold":
                Log.d("[InCallFeatures]", "onPreferenceTreeClick - Hold the Call via webSocket...");
                // connectionId may be null here; it is passed to CallControl unchanged.
                CallControl.getInstance().holdCall(connectionId);
                break;
            case "incall_features_retrieve":
                Log.d("[InCallFeatures]", "onPreferenceTreeClick - Retrieve the Call via webSocket...");
                CallControl.getInstance().retrieveCall(connectionId);
                break;
            case "incall_features_alternate":
                Log.d("[InCallFeatures]", "onPreferenceTreeClick - Alternate the Call via webSocket...");
                CallControl.getInstance().alternateCall();
                break;
            case "incall_features_conference":
                Log.d("[InCallFeatures]", "onPreferenceTreeClick - Merge calls via webSocket...");
                CallControl.getInstance().mergeCalls();
                // Removed at once so the merge cannot be sent twice; the next updateStatus may add
                // it back.
                if (conferencePreference != null) {
                    getPreferenceScreen().removePreference(conferencePreference);
                }
                break;
            case "incall_features_deflect":
                Log.d("[InCallFeatures]", "onPreferenceTreeClick - Deflect the Call via webSocket...");
                // The same code is stored in CallControl and passed to CallActivity.
                CallControl.getInstance().setOutGoingAction(3);
                startTransferMoveActivity(this, callAvailableName, callAvailableNumber,
                        callAvailableType, 3);
                break;
            case "incall_features_transfer":


                // Branch order matters: held call (code 12), then a transferable CSTA call with no
                // connection, then a connection (code 2), else the alert.
                if (heldCall) {
                    Log.d("[InCallFeatures]", "onPreferenceTreeClick - Transfer held call via webSocket...");
                    CallControl.getInstance().setOutGoingAction(12);
                    startTransferMoveActivity(this, callAvailableName, callAvailableNumber,
                            callAvailableType, 12);
                } else if (callAvailableIntent != null
                        && callAvailableIntent.getBooleanExtra("com.torrovo.osmo.extra.TRANSFERABLE", false)
                        && connectionId == null) {
                    // If localState is missing from the intent, it is null, which fails this
                    // check and leads to a transfer without hold.
                    if (DefaultPrefs.getTransferOnHoldSupported(this)
                            && CstaAgent.CstaConnectionState.CONNECTED.toString().equalsIgnoreCase(localState)) {
                        Log.d("[InCallFeatures]", "onPreferenceTreeClick - TransferOnHold is supported, "
                                + "sending CstaHoldCall request...");
                        // Indeterminate and cancelable; cancelling goes to holdCancelListener.
                        holdProgressDialog = ProgressDialog.show(this,
                                "",
                                getString(R.string.holding_the_call),
                                true,
                                true,
                                holdCancelListener);
                        // A new Timer is created for each request; if no result arrives within 8
                        // s, HoldTimeoutTask resets the state and shows an alert.
                        TimerTask timerTask = new HoldTimeoutTask();
                        holdTimer = new Timer("CstaHoldCallTimer");
                        holdTimer.schedule(timerTask, 8000L);
                        OsmoService.sip.cstaHoldCall();
                        // Flags are set after the request is sent, so startTransfer ignores the
                        // result unless this path ran.
                        sentHoldRequest = true;
                        holdCancelled = false;
                    } else {
                        Log.d("[InCallFeatures]", "onPreferenceTreeClick - Transfer without holding first...");
                        startTransferMoveActivity(this, callAvailableName, callAvailableNumber,
                                callAvailableType, 2);
                    }
                } else if (connectionId != null) {
                    Log.d("[InCallFeatures]", "onPreferenceTreeClick - Transfer the Call via webSocket...");
                    CallControl.getInstance().setOutGoingAction(2);
                    startTransferMoveActivity(this, callAvailableName, callAvailableNumber,
                            callAvailableType, 2);
                } else {
                    showCallNotAvailableAlert();
                }
                break;
            case "incall_features_consult":
                Log.d("[InCallFeatures]", "onPreferenceTreeClick - Begin consultation via webSocket...");
                performConsultationCall(heldCall);
                break;
            case "incall_features_consultTransfer":
                Log.d("[InCallFeatures]", "onPreferenceTreeClick - Consultation transfer via webSocket...");
                CallControl.getInstance().transferWhileConsultTransfer();
                break;
            case "incall_features_returnToCallScreen":
                Log.d("[InCallFeatures]", "onPreferenceTreeClick - Returning to Call Screen");

                // This item is reachable only when call was non-null in onCreate, since it is
                // removed otherwise; the state is checked again because the call may have moved on
                // since then.
                SipEngine.CallState callSateEntry = call.state;

                if (callSateEntry == SipEngine.CallState.ACTIVE
                        || callSateEntry == SipEngine.CallState.RINGING
                        || callSateEntry == SipEngine.CallState.OUTGOING
                        || callSateEntry == SipEngine.CallState.ALERTING) {
                    CallStateKeeper.launchCallScreen(this, call.contactData.phoneNumber, "", call.videoMode);
                } else {
                    Toast.makeText(this, R.string.NoActiveCalls, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Only this path returns the superclass result; every handled key returns true.
                return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return true;
    }

    /**
     * Resets the Hold Request state variables to allow a subsequent CSTA Hold
     * request.
     */
    private void resetHoldRequestState() {
        // Only stops the timer and dialog; sentHoldRequest is left unchanged.
        cancelHoldTimerAndDialog();
    }

    /**
     * Cancels the Hold Timer and dialog - if they are active.
     */
    private void cancelHoldTimerAndDialog() {
        if (holdTimer != null) {
            // purge drops the cancelled task from the queue; the field is not cleared, and
            // cancelling a Timer again has no effect.
            holdTimer.cancel();
            holdTimer.purge();
        }
        if (holdProgressDialog != null) {
            holdProgressDialog.dismiss();
            holdProgressDialog = null;
        }
    }

    @Override
    public void onResume() {
        // Do all the needed menu changes here.
        super.onResume();
        Log.v("[InCallFeatures]", "onResume()");
        // Runs on every resume because permitted services may change while the screen is in the
        // background.
        updateStatus();
    }

    @Override
    public void onStart() {
        Log.v("[InCallFeatures]", "onStart()");
        super.onStart();
        // On the held screen the intent is always null, so this finishes only when both the active
        // and held IDs are null; example: active null, held null, heldCall true leads to finish.
        callAvailableIntent = findCallAvailableIntent();
        if (callAvailableIntent == null && activeConnectionId == null) {
            if (heldCall && heldConnectionId == null) {
                finish();
            }
        }
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    public void performConsultationCall(boolean isHeldIntent) {
        // Held consultations use code 14 and active ones use 4; the name, number and type come
        // from the last click.
        int ccOutgoingAction;
        if (isHeldIntent) {
            ccOutgoingAction = 14;
        } else {
            ccOutgoingAction = 4;
        }

        CallControl.getInstance().setOutGoingAction(ccOutgoingAction);
        startTransferMoveActivity(this, callAvailableName, callAvailableNumber, callAvailableType, ccOutgoingAction);
    }

    @Override
    public void startTransfer(Constants.Position localState) {
        // Ignores hold-success broadcasts for requests this screen did not send.
        if (!sentHoldRequest) {
            return;
        }

        // The position in the broadcast must equal the type saved at click time; on a mismatch the
        // dialog and timer keep running until the timeout. Code 0 is passed, and CallControl's
        // stored action is left unchanged.
        if (localState == callAvailableType) {
            sentHoldRequest = false;
            cancelHoldTimerAndDialog();
            startTransferMoveActivity(this,
                    callAvailableName,
                    callAvailableNumber,
                    callAvailableType,
                    0);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void updateStatus() {
        // Called from onCreate, onResume and CALL_AVAILABLE broadcasts; it reads all state again
        // and rebuilds which items are shown.
        activeConnectionId = CallControl.getInstance().getActiveConnectionId();

        heldConnectionId = CallControl.getInstance().getHeldConnectionId();

        // finish() only schedules closing, so the rest of the method still runs.
        if (heldCall && TextUtils.isEmpty(heldConnectionId)) {
            Log.i("[InCallFeatures]", "Early return the held/second connection no longer exists.");
            finish();
        }

        boolean isActiveConference = CallControl.getInstance().hasConferences();
        DataConference dataConference = CallControl.getInstance().getExistingConference();

        HashSet<String> availableServices = null;

        // Held screen: services come from the not-active call, or from the conference only when
        // its state is HOLD. Active screen: from the active call, or from any existing conference.
        if (heldCall) {
            DataCall callData = CallControl.getInstance().getNotActiveCall();

            if (callData != null) {
                availableServices = CallControl.getInstance().getPermittedServicesForCall(callData);
            } else if (dataConference != null) {
                if ("HOLD".equalsIgnoreCase(dataConference.getState())) {
                    availableServices = CallControl.getInstance()
                            .getPermittedServicesForConference(dataConference);
                }
            }
        } else {
            DataCall callData = CallControl.getInstance().getActiveCall();

            if (callData != null) {
                availableServices = CallControl.getInstance().getPermittedServicesForCall(callData);
            } else if (dataConference != null) {
                availableServices = CallControl.getInstance().getPermittedServicesForConference(dataConference);
            }
        }
        // An empty set removes every service-driven item below.
        if (availableServices == null) {
            availableServices = new HashSet<>();
        }

        callAvailableIntent = findCallAvailableIntent();

        String connectionId;

        if (heldCall) {
            connectionId = heldConnectionId;
        } else {
            connectionId = activeConnectionId;
        }

        String name = CallControl.getInstance().getDisplayNameFor(connectionId);
        String number = CallControl.getInstance().getNumberFor(connectionId);

        // Fall back to the name and number of the call available intent
        if (callAvailableIntent != null) {
            // The intent's name and number are used only when the connection gave neither.
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
                name = callAvailableIntent.getStringExtra("callAvailableName");
                number = callAvailableIntent.getStringExtra("callAvailableNumber");
            }
        }

        infoPreference.setTitle(name);
        infoPreference.setSummary(number);

        // Once removed, the info item is not added back by this method; when the name equals the
        // number ignoring case (for example "1234" and "1234"), only the title is shown.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
            setPreferenceShown(infoPreference, false);
        } else {
            if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(number)) {
                infoPreference.setSummary(null);
            }
        }

        // This is for CALL AVAILABLE/TRANSFER BACK INTO
        if (callAvailableIntent != null) {
            // With an intent, clear is only enabled and not added; without one, it is shown only
            // when TERMINATE is permitted.
            clearPreference.setEnabled(true);
            boolean transferable = callAvailableIntent.getBooleanExtra("com.torrovo.osmo.extra.TRANSFERABLE", false);
            transferPreference.setEnabled(transferable);
        } else {
            boolean showTerminate = availableServices.contains("TERMINATE");
            setPreferenceShown(clearPreference, showTerminate);
        }

        // Example: TRANSFER permitted with an active conference shows the item only if a held
        // connection exists; without a conference, TRANSFER alone is enough.
        boolean showTransferEnabled = availableServices.contains("TRANSFER")
                && (!isActiveConference || (heldConnectionId != null));
        setPreferenceShown(transferPreference, showTransferEnabled);

        boolean showDeflect = availableServices.contains("DEFLECT");
        setPreferenceShown(deflectPreference, showDeflect);

        boolean showHold = availableServices.contains("HOLD");
        setPreferenceShown(holdPreference, showHold);

        boolean showRetrieve = availableServices.contains("RETRIEVE");
        setPreferenceShown(retrievePreference, showRetrieve);

        // Consultation is hidden whenever a held connection exists.
        boolean showConsult = availableServices.contains("CONSULTATION")
                && heldConnectionId == null;
        setPreferenceShown(consultPreference, showConsult);

        // Follows the same conference rule as transfer.
        boolean showConference = availableServices.contains("CONFERENCE") && (
                !isActiveConference || (heldConnectionId != null));
        setPreferenceShown(conferencePreference, showConference);

        // These two items use CallControl's overall permitted services, not the per-call set; when
        // that set is null, they keep their previous visibility.
        if ((CallControl.getInstance().getPermittedServices()) != null) {
            setPreferenceShown(consultTransferPreference, CallControl.getInstance().getPermittedServices()
                    .contains("TRANSFER"));
            setPreferenceShown(alternatePreference, CallControl.getInstance().getPermittedServices()
                    .contains("ALTERNATE"));
        }
    }

    /**
     * The TimerTask used to handle a Hold Request that got no response in time.
     */
    private class HoldTimeoutTask extends TimerTask {
        /**
         * Runs on the Timer's own thread after 8 s with no hold-success or error broadcast.
         */
        @Override
        public void run() {
            resetHoldRequestState();
            MessageBox.instance().showAlert(InCallFeatures.this, InCallFeatures.this.getString(R.string.unexpected_result), InCallFeatures.this.getString(R.string.app_name));
        }
    }

}
