/*
 * Preference screen for call forwarding with three entries: cfw_all, cfw_busy and cfw_nr, each
 * showing a status and a destination. On resume it hides the entries when forwarding is flagged
 * unsupported. Otherwise it queries over SIP with a progress dialog and an 8-second timeout, or
 * over REST, or falls back to stored values shown disabled under a warning. Results arrive through
 * updateCfwData from the broadcast receiver and through updateCfwDataForUC from the shared
 * RulesViewModel. Both paths update the in-memory status and destination fields, the summaries and
 * the shared-preference copy. Closing a forwarding dialog re-runs the same refresh.
 */
package com.fennora.osmo.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.util.OsmoUriHelper;
import com.fennora.osmo.viewmodels.RulesViewModel;
import com.torrovo.osmo.R;
import com.torrovo.osmo.util.RegisterReceiverUtil;

import java.util.Timer;
import java.util.TimerTask;

import net.norrilio.webclient.protobuf.rules.ForwardItem;
import net.norrilio.webclient.protobuf.rules.ForwardingSettings;

public class CfwPreferences extends PreferenceFragmentCompat implements OSVFeaturesListener {
    /**
     * Type codes and status codes are separate number spaces that reuse the same values: type 1 is
     * cfw_all, 2 is busy and 3 is no answer, while status 0, 1 and 2 are not provisioned, active
     * and inactive. CFW_BUSY and CFW_STATUS_INACTIVE are therefore both 2.
     */
    public static final int CFW_BUSY = 2;
    public static final int CFW_NA = 3;
    public static final int CFW_STATUS_ACTIVE = 1;
    public static final int CFW_STATUS_INACTIVE = 2;
    public static final int CFW_STATUS_NOT_PROVISIONED = 0;
    public static final int CFW_VARIABLE = 1;
    public static final String EXTRA_CFW_FORWARDTO = "EXTRA_CFW_FORWARDTO";
    public static final String EXTRA_CFW_RING_DURATION = "EXTRA_CFW_RING_DURATION";
    public static final String EXTRA_CFW_STATUS = "EXTRA_CFW_STATUS";
    public static final String EXTRA_CFW_TYPE = "EXTRA_CFW_TYPE";
    public static final String FRAGMENT_ID = "[CfwPreferencesFragment]";
    /**
     * The value is in milliseconds and also sets how long queries stay blocked after a short-code
     * error.
     */
    public static final int OSV_REQUEST_TIMEOUT = 8000;
    public static final String PREFERENCE_CFW_ALL = "cfw_all";
    public static final String PREFERENCE_CFW_ALL_DEST = "cfw_all_dest";
    public static final String PREFERENCE_CFW_ALL_STATUS = "cfw_all_status";
    public static final String PREFERENCE_CFW_BUSY = "cfw_busy";
    public static final String PREFERENCE_CFW_BUSY_DEST = "cfw_busy_dest";
    public static final String PREFERENCE_CFW_BUSY_STATUS = "cfw_busy_status";
    public static final String PREFERENCE_CFW_NA_DEST = "cfw_na_dest";
    public static final String PREFERENCE_CFW_NA_STATUS = "cfw_na_status";
    public static final String PREFERENCE_CFW_NR = "cfw_nr";
    /**
     * Key of the supported flag. It reads false when absent, so the entries stay hidden until
     * updateCfwDataForUC stores true.
     */
    public static final String PREFERENCE_CFW_SUPPORTED = "cfw_supported";
    private Preference allPreference;
    /**
     * Status fields hold a CFW_STATUS_* value, or -1 after loadStoredForwarding finds nothing
     * stored. A -1 gives the "unknown" summary.
     */
    private int allStatus = 0;
    private String allDestination = "";
    private Preference busyPreference;
    private int busyStatus = 0;
    private String busyDestination = "";
    /**
     * Counters for a SIP query. prepareToSendOSVRequest sets the expected count, updateCfwData
     * advances the received count, and stopRequestTimers zeroes both and clears the waiting flag.
     */
    private int expectedResponses = 0;
    private int receivedResponses = 0;
    private boolean waitingForResponses = false;
    private Preference noReplyPreference;
    private String noReplyDestination = "";
    private int noReplyStatus = 0;
    /**
     * Accessed only through synchronized methods, because UnblockQueryTask clears it from a Timer
     * thread.
     */
    private boolean queryBlocked;
    private SharedPreferences sharedPreferences;
    private CfwSettingReceiver settingReceiver;
    private ProgressDialog progressDialog;
    private RulesViewModel rulesViewModel;
    private RequestTimeoutTask timeoutTask;
    private Timer timeoutTimer;

    /**
     * When a forwarding dialog closes, this re-runs updatePreferenceVisibility, which requeries
     * the status.
     */
    private final CfwDialogCallBackListener dialogCallback = () -> onDialogClosed();


    private Preference warningPreference;
    /**
     * The entry that started the pending request. The timeout alert goes through it, and it is
     * null for the automatic status query, which then times out silently.
     */
    private Preference pendingPreference;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.v("[CfwPreferences]", "onCreate()");
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.callforwarding_preferences, rootKey);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        allPreference = getPreferenceScreen().findPreference("cfw_all");
        busyPreference = getPreferenceScreen().findPreference("cfw_busy");
        noReplyPreference = getPreferenceScreen().findPreference("cfw_nr");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("[CfwPreferences]", "onDestroy()");
        // Cancels any running timeout and dismisses the progress dialog before the view goes away.
        stopRequestTimers();
        if (settingReceiver != null) {
            // Pairs with the registration in onViewCreated; the field is nulled so a second
            // teardown does not unregister twice.
            requireActivity().unregisterReceiver(settingReceiver);
            settingReceiver = null;
        }
        // Tearing down the view also finishes the host activity.
        requireActivity().finish();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The tag check keeps repeated clicks from stacking a second forwarding dialog.
        if (getParentFragmentManager().findFragmentByTag("CfwDialog") == null) {
            if (preference instanceof CfwDialogPreference) {
                CfwDialog dialog = CfwDialog.newInstance(preference.getKey(), dialogCallback);
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "CfwDialog");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen abandons an in-flight query, so no timeout alert fires while the
        // fragment is paused.
        stopRequestTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("[CfwPreferences]", "onResume()");
        // On every resume this either hides the entries or starts a fresh status query.
        updatePreferenceVisibility();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.preference_feature_cfw));

        // Clears any block left over from an earlier short-code error.
        setQueryBlocked(false);

        rulesViewModel = new ViewModelProvider(requireActivity()).get(RulesViewModel.class);
        // Bound to the view lifecycle, so the observer is removed together with the view.
        rulesViewModel.getForwarding_settings().observe(getViewLifecycleOwner(), this::updateCfwDataForUC);

        IntentFilter intentFilter = new IntentFilter("com.torrovo.osmo.action.FORWARDING_DATA");
        intentFilter.addAction("com.torrovo.osmo.action.ERROR");
        settingReceiver = new CfwSettingReceiver(this);
        // Delivery requires the sender to hold the internal permission. Only forwarding-data and
        // error actions are filtered in.
        RegisterReceiverUtil.INSTANCE.registerContextReceiverWithPermission(requireActivity(),
                settingReceiver, intentFilter, "com.torrovo.osmo.permission.OSMO_INTERNAL", null);
    }

    /**
     * Shows indeterminate progress, schedules an 8000 ms RequestTimeoutTask and arms response
     * counting. stopRequestTimers undoes all of this when enough responses arrive, on timeout, on
     * error or on pause.
     */
    public void prepareToSendOSVRequest(int msgId, int expectedResponses, Preference preference) {
        pendingPreference = preference;
        progressDialog = ProgressDialog.show(getActivity(), "", getString(msgId), true);
        this.expectedResponses = expectedResponses;
        // The constant here is 0, so this resets the received count.
        receivedResponses = CFW_STATUS_NOT_PROVISIONED;
        timeoutTask = new RequestTimeoutTask();
        timeoutTimer = new Timer("GetForwardingTimer");
        timeoutTimer.schedule(timeoutTask, 8000);
        waitingForResponses = true;
    }

    @Override
    public void updateCfwData(int cfwType, int status, String destination, int ringTimeSeconds) {
        showWarning(false);

        // Keeps only the number from a SIP-style URI, so summaries and storage show the bare
        // destination.
        String destinationNumber = OsmoUriHelper.stripUriPrefix(destination);
        if (cfwType == 1) {
            allStatus = status;
            allDestination = destinationNumber;
        } else if (cfwType == 2) {
            busyStatus = status;
            busyDestination = destinationNumber;
        } else if (cfwType == 3) {
            noReplyStatus = status;
            noReplyDestination = destinationNumber;
        } else {
            // An unknown type changes nothing on screen, yet it still counts as a response below.
            Log.d("[CfwPreferences]", "updateCfwData(): invalid forwarding type");
        }
        updateSummary(cfwType);
        updateForwardingForType(cfwType);

        Log.d("[CfwPreferences]", "updateCfwData(): Waiting = " + waitingForResponses + " Event: " + receivedResponses + " Total: " + expectedResponses);
        // Worked example: requestForwardingSettings2 expects 3. The first three broadcasts raise
        // the count to 1, 2 and 3, and at 3 the timer and progress dialog stop before the timeout
        // fires.
        if (waitingForResponses) {
            receivedResponses += 1;
            if (receivedResponses >= expectedResponses) {
                stopRequestTimers();
            }
        }
    }

    private void updatePreferenceVisibility() {
        // Removing entries that are already absent is harmless. The fields keep the instances so
        // the else branch can re-add them.
        if (!sharedPreferences.getBoolean(PREFERENCE_CFW_SUPPORTED, false)) {
            getPreferenceScreen().removePreference(allPreference);
            getPreferenceScreen().removePreference(busyPreference);
            getPreferenceScreen().removePreference(noReplyPreference);
        } else {
            // Re-add entries that were removed while forwarding was unsupported
            if (getPreferenceScreen().findPreference(PREFERENCE_CFW_ALL) == null) {
                getPreferenceScreen().addPreference(allPreference);
            }
            if (getPreferenceScreen().findPreference(PREFERENCE_CFW_BUSY) == null) {
                getPreferenceScreen().addPreference(busyPreference);
            }
            if (getPreferenceScreen().findPreference(PREFERENCE_CFW_NR) == null) {
                getPreferenceScreen().addPreference(noReplyPreference);
            }
            // Querying only in the supported branch means an unsupported setup never contacts the
            // server from this screen.
            queryForwardingStatus();
        }
    }

    private void updateForwardingForType(int cfwType) {
        if (cfwType == 1) {
            // Persists the current status and destination. The last argument is the ring time,
            // which updateCFWPreference does not store.
            updateCFWPreference(requireContext(), 1, allStatus, allDestination, CFW_STATUS_NOT_PROVISIONED);
        } else if (cfwType == CFW_BUSY) {
            updateCFWPreference(requireContext(), CFW_BUSY, busyStatus, busyDestination, CFW_STATUS_NOT_PROVISIONED);
        } else if (cfwType == CFW_NA) {
            updateCFWPreference(requireContext(), CFW_NA, noReplyStatus, noReplyDestination, CFW_STATUS_NOT_PROVISIONED);
        }
    }

    private synchronized void setQueryBlocked(boolean flag) {
        queryBlocked = flag;
    }

    private void showWarning(boolean show) {
        if (show) {
            if (warningPreference == null) {
                warningPreference = new PreferenceWarningMessage(requireContext(), null);
                getPreferenceScreen().addPreference(warningPreference);
                // An order of -1 sorts the warning ahead of the regular entries.
                warningPreference.setOrder(-1);
            }
        } else if (warningPreference != null) {
            getPreferenceScreen().removePreference(warningPreference);
            warningPreference = null;
        }
    }

    private void updateSummaries() {
        allPreference.setSummary(getStatusSummary(allStatus, allDestination));
        updateEnabledState(1, allStatus);
        busyPreference.setSummary(getStatusSummary(busyStatus, busyDestination));
        updateEnabledState(CFW_BUSY, busyStatus);
        noReplyPreference.setSummary(getStatusSummary(noReplyStatus, noReplyDestination));
        updateEnabledState(CFW_NA, noReplyStatus);
    }

    private void updateSummary(int cfwType) {
        if (cfwType == 1) {
            allPreference.setSummary(getStatusSummary(allStatus, allDestination));
            updateEnabledState(1, allStatus);
        } else if (cfwType == 2) {
            busyPreference.setSummary(getStatusSummary(busyStatus, busyDestination));
            updateEnabledState(CFW_BUSY, busyStatus);
        } else if (cfwType == 3) {
            noReplyPreference.setSummary(getStatusSummary(noReplyStatus, noReplyDestination));
            updateEnabledState(CFW_NA, noReplyStatus);
        }
    }

    private void updateEnabledState(int cfwType, int state) {
        // Only status 0 disables an entry. Active, inactive and -1 leave it clickable.
        boolean notProvisioned = state == 0;
        if (cfwType == 1) {
            allPreference.setEnabled(!notProvisioned);
        } else if (cfwType == 2) {
            busyPreference.setEnabled(!notProvisioned);
        } else if (cfwType == 3) {
            noReplyPreference.setEnabled(!notProvisioned);
        }
    }

    private void stopRequestTimers() {
        if (timeoutTimer != null) {
            // A cancelled Timer cannot be reused; prepareToSendOSVRequest always creates a new
            // one.
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        // Nulling the task makes a RequestTimeoutTask whose main-thread post is already queued see
        // that it is stale and return.
        timeoutTask = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        waitingForResponses = false;
        expectedResponses = 0;
        receivedResponses = 0;
    }

    private void disablePreferences() {
        allPreference.setEnabled(false);
        busyPreference.setEnabled(false);
        noReplyPreference.setEnabled(false);
    }

    private void loadStoredForwarding() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // A missing status reads -1, which getStatusSummary shows as unknown. A missing
        // destination reads as an empty string.
        allStatus = preferences.getInt(PREFERENCE_CFW_ALL_STATUS, -1);
        allDestination = preferences.getString(PREFERENCE_CFW_ALL_DEST, "");
        busyStatus = preferences.getInt(PREFERENCE_CFW_BUSY_STATUS, -1);
        busyDestination = preferences.getString(PREFERENCE_CFW_BUSY_DEST, "");
        noReplyStatus = preferences.getInt(PREFERENCE_CFW_NA_STATUS, -1);
        noReplyDestination = preferences.getString(PREFERENCE_CFW_NA_DEST, "");
    }

    private String getStatusSummary(int status, String destination) {
        if (status == CFW_STATUS_NOT_PROVISIONED) {
            return getString(R.string.cfw_status_not_provisioned);
        }
        if (status == CFW_STATUS_ACTIVE) {
            // The destination is formatted into the enabled text. For status 1 with destination
            // 1234, the summary is that template filled with 1234.
            return String.format(getString(R.string.cfw_status_enabled), destination);
        }
        if (status == CFW_STATUS_INACTIVE) {
            return getString(R.string.cfw_status_disabled);
        }
        return getString(R.string.cfw_status_unknown);
    }

    private void refreshFromStorage() {
        loadStoredForwarding();
        updateSummaries();
        // This must follow updateSummaries: that call re-enables every entry whose status is not
        // 0, and here the offline view is forced read-only.
        disablePreferences();
        showWarning(true);
    }

    /**
     * Static so it can write the shared-preference copy without a fragment instance. An unknown
     * type commits an empty edit.
     */
    public static void updateCFWPreference(Context ctx, int cfwType, int status, String dest, int ringTime) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        if (cfwType == 1) {
            sp.putInt("cfw_all_status", status);
            sp.putString("cfw_all_dest", dest);
        } else if (cfwType == 2) {
            sp.putInt("cfw_busy_status", status);
            sp.putString("cfw_busy_dest", dest);
        } else if (cfwType == 3) {
            sp.putInt("cfw_na_status", status);
            sp.putString("cfw_na_dest", dest);
        }
        // commit writes synchronously, so the value is in storage before this method returns.
        sp.commit();
    }

    private void queryForwardingStatus() {
        // There are three paths. A SIP connection in state 3 that is not blocked queries live with
        // a progress dialog. A REST login asks the REST user to fetch settings instead. Otherwise
        // the screen shows the last stored values, disabled and under a warning.
        if (OsmoService.isOn() && OsmoService.sip != null
                && OsmoService.sip.getConnectionState() == 3
                && !isQueryBlocked()) {
            showWarning(false);
            requestForwardingSettings2();
        } else if (RestService.isLoggedIn()) {
            RestUser.getInstance().requestForwardingSettings();
        } else {
            refreshFromStorage();
        }
    }

    private synchronized boolean isQueryBlocked() {
        return queryBlocked;
    }

    private static boolean isShortCode(String status) {
        if (status != null) {
            int length = status.length();
            // Only three-character codes starting with 5, or 408, count. For example 503 and 408
            // match, while 404 and 5000 do not.
            return length > 0 && length == 3 && (status.startsWith("5") || status.equalsIgnoreCase("408"));
        }
        return false;
    }

    /**
     * Runs on the Timer thread, where it asks CSTA for the data again. The alert through the
     * pending entry and the end of the wait run on the main thread, and only while this task is
     * still the current one. pendingPreference must be a CfwDialogPreference or null.
     */
    private class RequestTimeoutTask extends TimerTask {
        @Override
        public void run() {
            if (OsmoService.csta != null) {
                OsmoService.csta.getForwardingData();
            }
            // The repeat request runs on the Timer thread, but the UI work is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (timeoutTask != RequestTimeoutTask.this) {
                    return;
                }
                if (pendingPreference != null) {
                    ((CfwDialogPreference) pendingPreference).requestTimeout();
                    pendingPreference = null;
                }
                stopRequestTimers();
            });
        }
    }

    /**
     * Clears queryBlocked on the Timer thread when the block period ends.
     */
    private class UnblockQueryTask extends TimerTask {
        @Override
        public void run() {
            setQueryBlocked(false);
            Log.v("[CfwPreferences]", "WaitBeforeNextAttemptTimerTask: Unblocking queryForwardingStatus");
        }
    }

    private void onDialogClosed() {
        Log.d("[CfwPreferences]", "Dialog closed, update screen!");
        // Requeries so the entries reflect whatever the dialog changed.
        updatePreferenceVisibility();
    }

    @SuppressLint({"ApplySharedPref"})
    public void updateCfwDataForUC(ForwardingSettings cfwSettings) {
        showWarning(false);
        if (cfwSettings != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
            editor.putBoolean(PREFERENCE_CFW_SUPPORTED, true);
            editor.commit();

            cfwSettings.getForwardingActivated().booleanValue();

            ForwardItem unconditional = cfwSettings.getForwardUnconditionally();
            ForwardItem onBusy = cfwSettings.getForwardOnBusy();
            ForwardItem afterTime = cfwSettings.getForwardAfterTime();

            if (unconditional != null && !TextUtils.isEmpty(unconditional.getAddress())) {
                allStatus = CFW_STATUS_ACTIVE;
                allDestination = unconditional.getAddress();
            } else {
                allStatus = CFW_STATUS_INACTIVE;
                allDestination = "";
            }

            updateSummary(1);
            updateForwardingForType(1);

            // When neither busy nor after-time data is present, the else branch reloads stored
            // destinations and forces all three statuses inactive. That includes cfw_all, even if
            // it was set active just above.
            if (onBusy != null || afterTime != null) {

                if (onBusy != null && !TextUtils.isEmpty(onBusy.getAddress())) {
                    busyStatus = CFW_STATUS_ACTIVE;
                    busyDestination = onBusy.getAddress();
                } else {
                    busyStatus = CFW_STATUS_INACTIVE;
                    busyDestination = "";
                }
                updateSummary(CFW_BUSY);
                updateForwardingForType(CFW_BUSY);

                if (afterTime != null && !TextUtils.isEmpty(afterTime.getAddress())) {
                    noReplyStatus = CFW_STATUS_ACTIVE;
                    noReplyDestination = afterTime.getAddress();
                } else {
                    noReplyStatus = CFW_STATUS_INACTIVE;
                    noReplyDestination = "";
                }
                updateSummary(CFW_NA);
                updateForwardingForType(CFW_NA);

            } else {
                loadStoredForwarding();
                allStatus = CFW_STATUS_INACTIVE;
                noReplyStatus = CFW_STATUS_INACTIVE;
                busyStatus = CFW_STATUS_INACTIVE;
                updateSummaries();
            }
        } else {
            // Null settings leave the status flag untouched and show the last stored values.
            loadStoredForwarding();
            updateSummaries();
        }
    }

    @Override
    public void handleError(Intent intent) {
        Log.v("[CfwPreferences]", "handleError()");
        // Any error ends the pending wait and dismisses the progress dialog.
        stopRequestTimers();
        if (isShortCode(intent.getStringExtra("com.torrovo.osmo.extra.ERROR_STATUS"))) {
            disablePreferences();
            Log.v("[CfwPreferences]", "handleError: Blocking queryForwardingStatus for the next 8 seconds");
            // A one-shot timer: after 8000 ms its task unblocks queries and then cancels its own
            // timer thread. Until then, queryForwardingStatus skips SIP and falls through to REST
            // or storage.
            final Timer waitBeforeNextAttemptTimer = new Timer("WaitBeforeNextAttemptTimer");
            waitBeforeNextAttemptTimer.schedule(new UnblockQueryTask() {
                @Override
                public void run() {
                    super.run();
                    waitBeforeNextAttemptTimer.cancel();
                }
            }, (long) OSV_REQUEST_TIMEOUT);
            setQueryBlocked(true);
        }
    }

    private void requestForwardingSettings2() {
        // Expects one data broadcast per forwarding type, three in all. There is no pending entry,
        // so a timeout shows no alert.
        prepareToSendOSVRequest(R.string.getting_config_data, CFW_NA, null);
        if (OsmoService.sip != null) {
            OsmoService.sip.getForwarding();
        }
    }
}
