/*
 * Drives a settings screen that shows and toggles the signed-in service state and mirrors account,
 * presence, preferred-device, voicemail, forwarding, hunt-group and in-call status as rows and
 * icons. An on/off switch is the central control: checking it walks through the disclaimer, then
 * permission and login steps, and unchecking it asks for confirmation before logout. Broadcast
 * receivers keep the rows current: one is registered from attach to detach, and two more are
 * created on every resume and removed on pause. Static singletons such as the call-control,
 * REST-user and service helpers are read on each refresh, so the screen holds no call or account
 * state of its own beyond a few cached views.
 */
package com.fennora.osmo.ui.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.telderen.osmc.activities.PresenceActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.telderen.osmc.fragments.AppFragment;
import com.fennora.osmo.Constants;
import com.fennora.osmo.IntentUtils;
import com.fennora.osmo.cc.CallManager;
import com.fennora.osmo.cc.CstaAgent;
import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.Wifi;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.itemdata.DataCall;
import com.fennora.osmo.restservice.itemdata.DataConference;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.ui.AccountSettingsActivity;
import com.fennora.osmo.ui.Disclaimer;
import com.fennora.osmo.ui.InCallFeatures;
import com.fennora.osmo.ui.MessageBox;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.VoiceMailPreferences;
import com.fennora.osmo.util.AndroidKeyStoreHelper;
import com.fennora.osmo.util.UserLoginHandler;
import com.fennora.osmo.viewmodels.RulesViewModel;
import com.jalnoren.webservice.presence.PresenceStatus64_Android;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.compose.login.login.LoginScreenViewModel;
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage;
import com.torrovo.osmo.ui.permissions.PermissionsFragment;
import com.torrovo.osmo.util.DialogSignOutFragment;
import com.torrovo.osmo.util.RegisterReceiverUtil;
import com.torrovo.osmo.util.permission.PermissionManager;

import java.util.List;

import kotlin.Unit;

import net.norrilio.webclient.protobuf.user.Device;

/**
 * This is the OSMO User Interface view fragments.
 */
public class UserPreferencesFragment extends AppFragment implements View.OnClickListener {

    /**
     * Passed as the host identifier when the permissions dialog fragment is opened from
     * startSignIn.
     */
    public static final String FRAGMENT_ID = "user_preference_fragment";
    private static final String TAG = "[UserPreferencesFragment]";
    /**
     * Delay in milliseconds before the on/off switch is re-enabled after a user toggle; during
     * this time the disabled switch takes no further taps.
     */
    private static final long DELAY_MS = 3000L;
    private RulesViewModel rulesViewModel;
    LoginScreenViewModel loginScreenViewModel;
    private TextView addressNumber;
    private ImageView voiceMailIcon;
    private ImageView devicesSettingsIcon;
    private ImageView presenceSettingsIcon;
    private TextView incallFeaturesSummary;
    private TextView incallFeaturesSummaryHeld;
    private View inCallFeaturesRelative;
    private View inCallFeaturesRelativeHeld;
    private View presenceSettingsRelative;
    private View devicesSettingsRelative;
    private View huntGroupsRelative;
    private View rulesSettingsRelative;
    private ImageView rulesSettingsIcon;
    private View voiceMailRelative;
    private View fwdRelative;
    private View signOutButton;
    private SwitchCompat onOffSwitch;


    /**
     * Holds the logout progress dialog shown after the user confirms shutdown; the SVC_OFF
     * broadcast dismisses it, and it stays null until the first confirmed logout.
     */
    private ProgressDialog logoutProgressDialog = null;
    /**
     * Kept as a single instance so setSignInChecked can detach and reattach the same listener
     * around programmatic changes.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
            (compoundButton, isChecked) -> onSwitchCheckedChanged(compoundButton, isChecked);
    /**
     * Created anew in each onResume and unregistered in onPause, so a new instance is registered
     * on every resume.
     */
    private BroadcastReceiver refreshPresenceReceiver;
    private BroadcastReceiver preferredDeviceReceiver;
    /**
     * Registered in onAttach for seven actions and removed in onDetach, so it receives broadcasts
     * even while the fragment is paused; each branch below handles one action.
     */
    private final BroadcastReceiver widgetUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "BroadcastReceiver:OnReceive(): action = " + intent.getAction());
            if ("com.torrovo.osmo.action.WIDGET_UPDATE".equalsIgnoreCase(intent.getAction())) {
                Log.i(TAG, "WIDGET_UPDATE Intent Received");
                // Only a UC presence update refreshes the icons; other WIDGET_UPDATE broadcasts
                // skip straight to the hunt-group and account-label steps.
                if (intent.getBooleanExtra("com.torrovo.osmo.extra.UC_PRESENCE_UPDATE", false)) {
                    if (OsmoService.isOsmoMode() && !OsmoService.isUCMode()) {
                        Log.i(TAG, "SIP-only mode. Hide UC features.");
                        // refreshPrefsAndTabs(false) disables all four settings rows, and the next
                        // line re-enables only voicemail, leaving voicemail as the one usable row
                        // in SIP-only mode.
                        refreshPrefsAndTabs(false);
                        voiceMailRelative.setEnabled(true);
                    } else {
                        refreshPresenceIcon();
                        refreshDeviceIcon();
                    }
                }

                String hg = intent.getStringExtra("com.torrovo.osmo.action.HUNT_GROUPS_UPDATE");
                // The hunt-group string is only tested for presence; its content is never read.
                if (hg != null) {
                    Log.i(TAG, "Hunt Groups Intent Received");
                    // Is the Hunt Groups setting available?
                    boolean huntGroupsEnabled = !(intent.getBooleanExtra("com.torrovo.osmo.extra.CSTA_HUNT_GROUPS_UPDATE_VALUE", false)
                            || OsmoService.isSipOnlyConfigured(context));

                    // Button Enabling
                    huntGroupsRelative.setEnabled(huntGroupsEnabled);

                    if (huntGroupsEnabled) {
                        huntGroupsRelative.setVisibility(View.VISIBLE);
                    } else {
                        huntGroupsRelative.setVisibility(View.GONE);
                    }
                    Log.i(TAG, "Should Hunt Groups Setting be available: " + huntGroupsEnabled);
                }

                // Runs for every WIDGET_UPDATE, whatever extras it carries.
                updateAccountLabel(context);
            } else if ("com.torrovo.osmo.action.SVC_ON".equals(intent.getAction())) {
                Log.i(TAG, "SVC_ON Intent Received");
                updateAccountLabel(context);
                refreshPrefsAndTabs(true);
            } else if ("com.torrovo.osmo.action.SVC_OFF".equalsIgnoreCase(intent.getAction())) {
                Log.i(TAG, "SVC_OFF Intent Received");
                // Stops the service before the UI is reset, and the host activity is finished at
                // the end of this branch if the fragment is still attached.
                OsmoService.killOsmoService(context);
                if (null != logoutProgressDialog) {
                    logoutProgressDialog.dismiss();
                }
                // The switch is null only before onCreateView has run; in that case the UI reset
                // and the activity finish are skipped.
                if (null != onOffSwitch) {
                    // Set without the listener, so this programmatic uncheck does not start
                    // another confirmShutdown.
                    setSignInChecked(false);
                    setTabsEnabled(false);
                    refreshPrefsAndTabs(false);
                    if (isAdded()) {
                        requireActivity().finish();
                    }
                }
            } else if ("com.torrovo.osmo.action.CALL_AVAILABLE".equalsIgnoreCase(intent.getAction())) {
                refreshCallControlUi();
            } else if ("com.torrovo.osmo.action.CALL_NOT_AVAILABLE".equalsIgnoreCase(intent.getAction())) {
                // Hides both the active and held in-call rows together; refreshCallControlUi is
                // needed to show either of them again.
                inCallFeaturesRelative.setVisibility(View.GONE);
                inCallFeaturesRelativeHeld.setVisibility(View.GONE);
            } else if ("com.torrovo.osmo.action.MWI_STATUS".equalsIgnoreCase(intent.getAction())) {
                // Get the current MWI state from the intent
                Log.w(TAG, "MWI Status change: to " + intent.getStringExtra("com.torrovo.osmo.extra.MWI_ON"));
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = prefs.edit();

                // Get the voicemail number and see if we have one configured
                String vm_number = VoiceMailPreferences.getCallableVmNumber(context);

                // The extra is compared as text, so only a value equal to "true" in any case
                // counts as a waiting message; anything else takes the else branch.
                if (intent.getStringExtra("com.torrovo.osmo.extra.MWI_ON").equalsIgnoreCase("true")) {
                    // With no callable voicemail number the disabled icon wins whether or not a
                    // message is waiting, giving three possible states: disabled, vm_present and
                    // default.
                    if (TextUtils.isEmpty(vm_number)) {
                        if (null != voiceMailIcon) {
                            voiceMailIcon.setImageResource(R.drawable.voicemail_disabled48);
                            // The stored key is read back by refreshVoiceMailIcon on resume, so
                            // the icon survives the fragment being recreated; it is written only
                            // when the icon view exists.
                            edit.putString("current_voice_mail_status", "disabled");
                        }
                    } else {
                        if (null != voiceMailIcon) {
                            voiceMailIcon.setImageResource(R.drawable.voicemail_present48);
                            edit.putString("current_voice_mail_status", "vm_present");
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(vm_number)) {
                        if (null != voiceMailIcon) {
                            voiceMailIcon.setImageResource(R.drawable.voicemail_disabled48);
                            edit.putString("current_voice_mail_status", "disabled");
                        }
                    } else {
                        if (null != voiceMailIcon) {
                            voiceMailIcon.setImageResource(R.drawable.voicemail48);
                            edit.putString("current_voice_mail_status", "default");
                        }
                    }
                }
                // commit writes synchronously, so the stored status is in place before the next
                // refreshVoiceMailIcon call.
                edit.commit();
            } else if ("com.torrovo.osmo.action.FORWARDING_STATUS".equalsIgnoreCase(intent.getAction())) {
                if (intent.getBooleanExtra("com.torrovo.osmo.extra.FORWARDING_STATUS", false)) {
                    Log.d(TAG, "Forwarding is ON");
                    // Persists the flag so updateForwardingVisibility can use it later while the
                    // service is on, even when the REST user has no forwarding information.
                    DefaultPrefs.setForwardingActive(requireContext(), true);
                    fwdRelative.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "Forwarding is OFF");
                    DefaultPrefs.setForwardingActive(requireContext(), false);
                    fwdRelative.setVisibility(View.GONE);
                }
            }
        }

    };

    @NonNull
    private String buildCallSummary(String displayName, String number) {
        return getString(R.string.in_call_features_summary) + ": " +
                displayName + " (" + number + ").";
    }

    /**
     * Used instead of the plain AlertDialog when an access token is stored; cancelling it puts the
     * switch back to checked through onSignOutCancelled.
     */
    private void showSignOutDialog(final Context context, @StringRes int message) {
        var dialogSignOutFragment = DialogSignOutFragment.Companion.newInstance(
                context.getString(R.string.app_name),
                context.getString(message),
                context.getString(R.string.Yes),
                context.getString(R.string.no),
                true,
                true,
                true,
                false
        );
        dialogSignOutFragment.setOnCancelCallback(() -> onSignOutCancelled(dialogSignOutFragment));
        dialogSignOutFragment.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Shows the active-call row and fills its summary in four steps: the active call, then any
     * held call, then any conference (whose text overrides earlier steps), then the call-available
     * name.
     */
    private void refreshCallControlUi() {
        // Stays empty when there is no active call, which keeps the call-available step at the end
        // from replacing the summary.
        String callerNumber = "";

        inCallFeaturesRelative.setVisibility(View.VISIBLE);

        if (CallControl.getInstance().hasActiveCall()) {
            DataCall activeCall = CallControl.getInstance().getActiveCall();

            if (null != activeCall) {
                Log.v(TAG, "ActiveCallConnectionId:" + activeCall.getConnectionId());
                callerNumber = activeCall.getIntDevB();
                String callerName = activeCall.getDisplayName();
                String summaryText = buildCallSummary(callerName, callerNumber);
                incallFeaturesSummary.setText(summaryText);
            }
        }

        // The held row needs both a held connection id and more than one connection; a lone held
        // call leaves the held row hidden.
        if (!TextUtils.isEmpty(CallControl.getInstance().getHeldConnectionId()) && CallControl.getInstance().hasMultipleConnections()) {
            inCallFeaturesRelativeHeld.setVisibility(View.VISIBLE);
            String callerName = CallControl.getInstance().getDisplayNameFor(CallControl.getInstance().getHeldConnectionId());
            String callerNr = CallControl.getInstance().getNumberFor(CallControl.getInstance().getHeldConnectionId());
            incallFeaturesSummaryHeld.setText(getString(R.string.held_call_with, callerName, callerNr));
        } else {
            inCallFeaturesRelativeHeld.setVisibility(View.GONE);
        }
        // A held conference reuses the held row with its own text, while an active conference
        // overwrites the main summary set above.
        if (CallControl.getInstance().hasConferences()) {
            DataConference conf = CallControl.getInstance().getExistingConference();
            if (conf != null) {
                if ("HOLD".equalsIgnoreCase(conf.getState())) {
                    inCallFeaturesRelativeHeld.setVisibility(View.VISIBLE);
                    incallFeaturesSummaryHeld.setText(getString(R.string.conference_on_hold));
                } else {
                    incallFeaturesSummary.setText(getString(R.string.active_in_conference));
                }
            }
        }
        CstaAgent csta = OsmoService.csta;
        if (csta != null) {
            Intent ca = csta.getCallAvailableIntent();
            if (ca != null) {
                String caDisplayName = ca.getStringExtra("callAvailableName");
                String caCalledNumber = ca.getStringExtra("callAvailableNumber");
                // The call-available name replaces the summary only when there is one and its number
                // matches the active call's number, ignoring case.
                if (!TextUtils.isEmpty(callerNumber) && callerNumber.equalsIgnoreCase(caCalledNumber) && !TextUtils.isEmpty(caDisplayName)) {
                    String summaryText = buildCallSummary(caDisplayName, caCalledNumber);
                    incallFeaturesSummary.setText(summaryText);
                }
            }
        }
    }

    /**
     * Callback for the sign-out dialog's cancel event; it re-checks the switch without firing the
     * listener and closes the dialog.
     */
    private Unit onSignOutCancelled(DialogSignOutFragment dialogSignOutFragment) {
        setSignInChecked(true);
        dialogSignOutFragment.dismiss();
        return null;
    }

    private static void reenableSwitch(final CompoundButton compoundButton) {
        compoundButton.setEnabled(true);
    }

    /**
     * Handles a user toggle: checking starts sign-in only when a data path exists, and unchecking
     * asks for shutdown confirmation; in both cases the switch is disabled for DELAY_MS.
     */
    private void onSwitchCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.i(TAG, "ON-OFF Switch OnCheckedChangeListener requested: " + isChecked);
        compoundButton.setEnabled(false);
        if (isChecked) {
            if (Wifi.isDataPathAvailable(getContext())) {
                startSignIn();
            } else {
                Toast.makeText(getContext(), R.string.fail_no_data_conn, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "Cannot set OSMO to ON networking not possible.");
                // With no data path the switch is reset to unchecked without the listener, so the
                // UI matches the service state that stays off.
                setSignInChecked(false);
            }
        } else {
            confirmShutdown();
        }
        // The switch is re-enabled after DELAY_MS on every path, including when sign-in was
        // refused for lack of data.
        compoundButton.postDelayed(() -> reenableSwitch(compoundButton), DELAY_MS);
    }

    /**
     * Receives the permission screen's result; only when both the phone and microphone permissions
     * are granted is the switch toggled on.
     */
    private void onPermissionResult(String requestKey, Bundle result) {
        boolean isPhoneGranted = result.getBoolean(Constants.ARG_PHONE_PERM_GRANTED, false);
        boolean isMicPermGranted = result.getBoolean(Constants.ARG_MIC_PERM_GRANTED, false);
        Log.d(TAG, "isMicPermGranted + isPhoneGranted = " + isMicPermGranted + " " + isPhoneGranted);
        if (isPhoneGranted && isMicPermGranted) {
            if (!onOffSwitch.isChecked()) {
                // toggle goes through the attached listener, so this starts
                // onSwitchCheckedChanged(true) and retries startSignIn now that the permissions
                // are in place.
                onOffSwitch.toggle();
            }
        }
    }

    /**
     * Observer for the rules view model's profile list; the icon changes only when the list is
     * non-empty, and forwarding visibility is recomputed every time.
     */
    private void onProfilesChanged(List<?> profiles) {
        if (!profiles.isEmpty()) {
            if (RestUser.getInstance().getHasActiveProfile()) {
                rulesSettingsIcon.setImageResource(R.drawable.forwarding_active);
            } else {
                rulesSettingsIcon.setImageResource(R.drawable.rule);
            }
        }
        updateForwardingVisibility();
    }

    /**
     * Positive button of the shutdown dialog: clears stored intent data, shows a cancelable
     * progress dialog and starts the logout, which the SVC_OFF broadcast later ends.
     */
    private void onShutdownConfirmed(DialogInterface dialog, int id) {
        IntentUtils.resetIntentData(getActivity());
        logoutProgressDialog = ProgressDialog.show(requireActivity(), "", getString(R.string.logging_out), true);
        logoutProgressDialog.setCancelable(true);
        UserLoginHandler.startLogoutProcess(requireActivity().getApplication());
    }

    private void onShutdownDeclined(DialogInterface dialog, int id) {
        setSignInChecked(true);
    }

    private void onShutdownCancelled(DialogInterface dialog) {
        setSignInChecked(true);
    }

    /**
     * A dialog closed by a button click is also dismissed, so after Yes the switch is re-checked
     * here until the SVC_OFF broadcast clears it again.
     */
    private void onShutdownDismissed(DialogInterface dialog) {
        setSignInChecked(true);
    }

    private void refreshDeviceIcon() {
        // The defaults apply when the preferred device or its fields are null; with no device at
        // all, type 0 matches neither branch and the final else icon is used.
        int devicesTypeNr = 0;
        int devicesSubTypeNr = 7;

        Log.i(TAG, "refreshDeviceIcon() entered.");
        Device preferredDevice = RestUser.getInstance().getInboundPreferredDevice();

        if (preferredDevice != null) {
            if (preferredDevice.getTypeNr() != null) {
                devicesTypeNr = preferredDevice.getTypeNr();
            }

            if (preferredDevice.getSubTypeNr() != null) {
                devicesSubTypeNr = preferredDevice.getSubTypeNr();
            }
        }

        if (devicesSettingsIcon != null) {
            // The icon is picked only by these numeric fields and the ONS flag. Example: type 7
            // with a null subtype keeps the default 7 and shows cell_blue32, while type 7 with
            // subtype 8 shows auto_pilot.
            if (devicesTypeNr == 4) {
                devicesSettingsIcon.setImageResource(R.drawable.voicemail_blue32);
            } else if (devicesTypeNr == 7) {
                if (devicesSubTypeNr == 8) {
                    devicesSettingsIcon.setImageResource(R.drawable.auto_pilot);
                } else {
                    if (devicesSubTypeNr == 7) {
                        devicesSettingsIcon.setImageResource(R.drawable.cell_blue32);
                    } else {
                        devicesSettingsIcon.setImageResource(R.drawable.wifi_blue32);
                    }

                }
            } else if ((preferredDevice != null) && (preferredDevice.getOns() != null) && (preferredDevice.getOns())) {
                devicesSettingsIcon.setImageResource(R.drawable.openstage_blue);
            } else {
                devicesSettingsIcon.setImageResource(R.drawable.sg_homephone_32x32_32);
            }
        }
    }

    /**
     * Only forwards to setTabsEnabled.
     */
    private void refreshPrefsAndTabs(boolean enabled) {
        Log.i(TAG, "refreshPrefsAndTabs() entered.");
        setTabsEnabled(enabled);
    }

    private void refreshPresenceIcon() {
        Log.i(TAG, "refreshPresenceIcon() entered.");
        // The presence state is read even when the icon is not updated; the icon changes only
        // while the REST session is logged in.
        int presenceInt = UCEngine.instance(getContext()).getPresenceState();
        if ((null != presenceSettingsIcon) && (RestService.isLoggedIn())) {
            String iconStr = PresenceStatus64_Android.getIcon(presenceInt, RestUser.getInstance().getDeploymentMode());
            // getIcon returns a string holding a drawable resource id, which is parsed back to an
            // int here.
            presenceSettingsIcon.setImageResource(Integer.parseInt(iconStr));
        }
    }

    /**
     * Restores the voicemail icon from the status last stored by the MWI broadcast; an empty or
     * unknown stored value leaves the current icon unchanged.
     */
    private void refreshVoiceMailIcon() {
        Log.i(TAG, "refreshVMIcon() entered.");
        String vmIconState = "";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (null != preferences) {
            vmIconState = preferences.getString("current_voice_mail_status", "");
        }

        if (null != voiceMailIcon) {
            if (!TextUtils.isEmpty(vmIconState)) {
                switch (vmIconState) {
                    case "disabled":
                        voiceMailIcon.setImageResource(R.drawable.voicemail_disabled48);
                        break;
                    case "vm_present":
                        voiceMailIcon.setImageResource(R.drawable.voicemail_present48);
                        break;
                    case "default":
                        voiceMailIcon.setImageResource(R.drawable.voicemail48);
                        break;
                }
            }
        }
    }

    /**
     * Enables or disables the devices, presence, rules and voicemail rows together; hunt groups,
     * account settings and the in-call rows are not touched here.
     */
    private void setTabsEnabled(boolean isEnabled) {
        devicesSettingsRelative.setEnabled(isEnabled);
        presenceSettingsRelative.setEnabled(isEnabled);
        rulesSettingsRelative.setEnabled(isEnabled);
        voiceMailRelative.setEnabled(isEnabled);
        updateForwardingVisibility();
    }

    /**
     * Changes the switch without running onSwitchCheckedChanged; leaving the listener attached
     * would start sign-in or shutdown again from a programmatic change.
     */
    private void setSignInChecked(boolean isChecked) {
        Log.d(TAG, "setUserSignInWithoutListener " + isChecked);
        onOffSwitch.setOnCheckedChangeListener(null);
        onOffSwitch.setChecked(isChecked);
        onOffSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Shows the account string only while the service is on or the REST session is logged in, and
     * clears the label otherwise.
     */
    private void updateAccountLabel(Context context) {
        if (null != addressNumber) {
            String strLabel = "";
            if (OsmoService.isOsmoServiceOn(context) || RestService.isLoggedIn()) {
                strLabel = OsmoService.getAccountString(context);
            }
            addressNumber.setText(strLabel);
        }
    }

    /**
     * Forwarding shows when the REST user reports active call forwarding while logged in, or when
     * the stored flag is set while the service is on.
     */
    private void updateForwardingVisibility() {
        // getContext is needed below, so the method does nothing while the fragment is not
        // attached.
        if (!isAdded()) {
            //ignore
            return;
        }

        if ((RestService.isLoggedIn() && RestUser.getInstance().hasCallForwardingActive()) || (OsmoService.isOn() && DefaultPrefs.getForwardingIsActive(getContext()))) {
            Log.d(TAG, "Forwarding is ON");
            fwdRelative.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "Forwarding is OFF");
            fwdRelative.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the service is already off, so the switch then just stays unchecked.
     */
    private void confirmShutdown() {
        if (OsmoService.isOsmoServiceOn(getActivity())) {
            // With no stored access token a plain AlertDialog is used; otherwise the sign-out
            // dialog fragment is shown instead.
            if (TokenStorage.Companion.getInstance(requireContext()).getAccessToken() == null) {
                var alertDialogBuilder = new AlertDialog.Builder(requireActivity());
                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setMessage(R.string.shutdown_application);
                alertDialogBuilder.setIcon(R.mipmap.norrilio_icon).setCancelable(true);

                alertDialogBuilder.setPositiveButton(getText(R.string.yes), (dialog, id) -> onShutdownConfirmed(dialog, id));
                alertDialogBuilder.setNegativeButton(getText(R.string.no), (dialog, id) -> onShutdownDeclined(dialog, id));
                alertDialogBuilder.setOnCancelListener(dialog -> onShutdownCancelled(dialog));
                alertDialogBuilder.setOnDismissListener(dialog -> onShutdownDismissed(dialog));


                alertDialogBuilder.show();
            } else {
                showSignOutDialog(requireContext(), R.string.shutdown_application);
            }

        }
    }

    /**
     * Sign-in proceeds in order: EULA and disclaimer first, then runtime permissions, and only
     * then the login process.
     */
    private void startSignIn() {
        Log.d("Parent Activity: ", requireActivity().toString());
        if (!Disclaimer.agreedEula(getActivity()) || !Disclaimer.agreedDisclaimer(getActivity())) {
            Log.d(TAG, "userSignInSetTrue: missing disclaimers approval");
            // In this branch the switch stays checked while the disclaimer activity is open.
            Intent i = new Intent(getActivity(), Disclaimer.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            requireActivity().startActivity(i);
        } else {
            if (PermissionManager.shouldDisplayPermissionScreen(requireActivity())) {
                // The switch is unchecked here because the permission result listener re-toggles
                // it once both permissions are granted.
                setSignInChecked(false);
                Log.d(TAG, "userSignInSetTrue: missing permissions");
                // The tag check keeps a second permissions fragment from being opened while one
                // already exists.
                if (getParentFragmentManager().findFragmentByTag("permission_fragment") == null) {
                    PermissionsFragment permissionsFragment = new PermissionsFragment();
                    Bundle bundle = new Bundle();
                    // This argument makes the permissions screen send back a result, which reaches
                    // onPermissionResult through the listener set in onCreate.
                    bundle.putBoolean(Constants.ARG_REQUEST_RESULT, true);
                    permissionsFragment.setArguments(bundle);

                    navigateToDialogFragment(FRAGMENT_ID, permissionsFragment);
                }
            } else {
                Log.d(TAG, "userSignInSetTrue: trigger login start");
                UserLoginHandler.startLoginProcess(requireContext().getApplicationContext());
            }
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the fragment contribute user_menu to the options menu, inflated in
        // onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    /*for receiving widget updates (status , address/number) */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // These seven actions are the ones widgetUpdateReceiver handles; an action added here also
        // needs a branch there.
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.torrovo.osmo.action.SVC_ON");
        intentFilter.addAction("com.torrovo.osmo.action.SVC_OFF");
        intentFilter.addAction("com.torrovo.osmo.action.WIDGET_UPDATE");
        intentFilter.addAction("com.torrovo.osmo.action.CALL_AVAILABLE");
        intentFilter.addAction("com.torrovo.osmo.action.CALL_NOT_AVAILABLE");
        intentFilter.addAction("com.torrovo.osmo.action.MWI_STATUS");
        intentFilter.addAction("com.torrovo.osmo.action.FORWARDING_STATUS");

        RegisterReceiverUtil.INSTANCE.registerContextReceiver(context, widgetUpdateReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        // Routes each clickable row to its screen; every row registered in onCreateView has a case
        // here.
        switch (view.getId()) {
            case R.id.account_settings_relative:
                Log.i(TAG, "onClick() - account_settings_relative");
                Intent accontSettingsIntent = new Intent(getActivity(), AccountSettingsActivity.class);
                accontSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                requireActivity().startActivity(accontSettingsIntent);
                break;

            case R.id.presence_settings_relative:
                Log.i(TAG, "onClick() - presence_settings_context ");
                Intent presenceAccountSettingsIntent = new Intent(getActivity(), PresenceActivity.class);
                presenceAccountSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                requireActivity().startActivity(presenceAccountSettingsIntent);
                break;

            case R.id.devices_settings_relative:
                Log.i(TAG, "onClick() - devices_settings_relative ");
                Intent devicessettingsIntent = new Intent(getActivity(), FragmentHostActivity.class);
                devicessettingsIntent.putExtra("fragment_id", "edit_devices_fragment");
                startActivity(devicessettingsIntent);
                break;

            case R.id.hunt_groups_relative:
                Log.i(TAG, "onClick() - hunt_groups_relative ");
                Intent huntgroupssettingsIntent = new Intent(getActivity(), FragmentHostActivity.class);
                huntgroupssettingsIntent.putExtra("fragment_id", "fragment_hunt_group");
                startActivity(huntgroupssettingsIntent);
                break;

            case R.id.rules_settings_relative:
                Log.i(TAG, "onClick() - rules ");
                DialogFragment rulesFragment = new RulesFragment();
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                // Adds the rules dialog to the back stack so Back closes the dialog before leaving
                // this screen.
                ft.addToBackStack(null);
                rulesFragment.show(ft, "rules_fragment");
                break;

            case R.id.fwd_relative:
                Log.i(TAG, "onClick() - fwd_relative ");
                Intent fwdIntent = new Intent(getActivity(), FragmentHostActivity.class);
                fwdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fwdIntent.putExtra("fragment_id", "[CfwPreferencesFragment]");
                startActivity(fwdIntent);
                break;

            case R.id.voice_mail_relative:
                Log.i(TAG, "onClick() - voice_mail_relative ");
                String vm_number = VoiceMailPreferences.getCallableVmNumber(getActivity());

                if (TextUtils.isEmpty(vm_number)) {
                    // With no callable voicemail number only a toast is shown and no call is
                    // placed.
                    MessageBox.instance().showToast(getActivity(), getString(R.string.vm_number_not_conf), 1);
                } else {
                    Log.v(TAG, "ACTION_VOICEMAIL for phone");
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor eEdit = preferences.edit();
                    // The flag is stored before the call is placed, so it is already set when
                    // makeCall runs.
                    eEdit.putBoolean("voice_mail_call", true);
                    eEdit.commit();
                    Log.v(TAG, "ACTION_VOICEMAIL for phone");
                    CallManager.makeCall(requireActivity(), vm_number, false, "");
                }
                break;

            case R.id.sign_out_button:
                Log.i(TAG, "onClick() - sign_out_button");
                // Sign out works by unchecking the switch, which goes through the listener to
                // confirmShutdown; if the switch is already off nothing happens.
                if (onOffSwitch != null && onOffSwitch.isChecked()) {
                    onOffSwitch.toggle();
                }
                break;

            case R.id.in_call_features_relative:
                Log.i(TAG, "onClick() - in_call_features_relative ");
                Intent incallfeaturesIntent = new Intent(getActivity(), InCallFeatures.class);
                incallfeaturesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                requireActivity().startActivity(incallfeaturesIntent);
                break;

            case R.id.in_call_features_relative_held:
                Log.i(TAG, "onClick() - in_call_features_relative_held ");
                Intent incallfeaturesHeldIntent = new Intent(getActivity(), InCallFeatures.class);
                incallfeaturesHeldIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The same InCallFeatures activity is opened for both rows; this extra is the only
                // thing that marks the held-call case.
                incallfeaturesHeldIntent.putExtra("incall_features_is_held_call", true);
                requireActivity().startActivity(incallfeaturesHeldIntent);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so a permission result is delivered while this fragment is at least
        // started, and removed automatically when its lifecycle ends.
        getParentFragmentManager().setFragmentResultListener(Constants.ARG_REQUEST_KEY_RESULT, this, (requestKey, result) ->
                onPermissionResult(requestKey, result));

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.user_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreateView(inflater, container, savedInstanceState);
        // All views are looked up here before anything else, and later methods rely on these
        // fields being set.
        View view = inflater.inflate(R.layout.user_layout, container, false);
        addressNumber = view.findViewById(R.id.addressNumber);
        voiceMailIcon = view.findViewById(R.id.voice_mail_icon);
        devicesSettingsIcon = view.findViewById(R.id.devices_settings_icon);
        presenceSettingsIcon = view.findViewById(R.id.presence_settings_icon);
        incallFeaturesSummary = view.findViewById(R.id.incall_features_summary);
        incallFeaturesSummaryHeld = view.findViewById(R.id.incall_features_summary_held);
        inCallFeaturesRelative = view.findViewById(R.id.in_call_features_relative);
        inCallFeaturesRelativeHeld = view.findViewById(R.id.in_call_features_relative_held);
        View accountSettingsRelative = view.findViewById(R.id.account_settings_relative);
        presenceSettingsRelative = view.findViewById(R.id.presence_settings_relative);
        devicesSettingsRelative = view.findViewById(R.id.devices_settings_relative);
        huntGroupsRelative = view.findViewById(R.id.hunt_groups_relative);
        rulesSettingsRelative = view.findViewById(R.id.rules_settings_relative);
        rulesSettingsIcon = view.findViewById(R.id.rules_settings_icon);
        voiceMailRelative = view.findViewById(R.id.voice_mail_relative);
        fwdRelative = view.findViewById(R.id.fwd_relative);
        signOutButton = view.findViewById(R.id.sign_out_button);

        //initial state
        accountSettingsRelative.setEnabled(true);
        presenceSettingsRelative.setEnabled(true);
        devicesSettingsRelative.setEnabled(true);
        rulesSettingsRelative.setEnabled(true);
        voiceMailRelative.setEnabled(true);
        signOutButton.setEnabled(true);

        // In-call and forwarding rows start hidden; onResume or the broadcasts show them when they
        // apply.
        inCallFeaturesRelative.setVisibility(View.GONE);
        inCallFeaturesRelativeHeld.setVisibility(View.GONE);
        fwdRelative.setVisibility(View.GONE);

        // Is the Hunt Groups setting available?
        boolean isHuntGroupsEnable = !CstaAgent.is4kSystem();

        if (isHuntGroupsEnable && OsmoService.isSipOnlyConfigured(requireContext())) {
            isHuntGroupsEnable = false;
        }

        huntGroupsRelative.setEnabled(isHuntGroupsEnable);
        if (isHuntGroupsEnable) {
            huntGroupsRelative.setVisibility(View.VISIBLE);
        } else {
            huntGroupsRelative.setVisibility(View.GONE);
        }

        inCallFeaturesRelative.setOnClickListener(this);
        inCallFeaturesRelativeHeld.setOnClickListener(this);
        accountSettingsRelative.setOnClickListener(this);
        presenceSettingsRelative.setOnClickListener(this);
        devicesSettingsRelative.setOnClickListener(this);
        huntGroupsRelative.setOnClickListener(this);
        rulesSettingsRelative.setOnClickListener(this);
        voiceMailRelative.setOnClickListener(this);
        fwdRelative.setOnClickListener(this);
        signOutButton.setOnClickListener(this);

        onOffSwitch = view.findViewById(R.id.switch1);

        if (null != onOffSwitch) {
            boolean onOff = OsmoService.isOsmoServiceOn(getActivity());
            Log.i(TAG, "onOffSwitch is " + onOff);
            // Set before any listener is attached, because onResume attaches it, so this initial
            // state does not start sign-in or shutdown.
            onOffSwitch.setChecked(onOff);
            // tabs must match the ON/OFF state
            setTabsEnabled(onOff);
        }

        boolean inConference = CallControl.getInstance().hasConferences();
        Log.i(TAG, "inConference = " + inConference);

        // An existing conference shows the active row with conference text and hides the held row
        // at creation time.
        if (inConference) {
            Log.i(TAG, " active in conference ");
            incallFeaturesSummary.setText(getString(R.string.active_in_conference));
            inCallFeaturesRelativeHeld.setVisibility(View.GONE);
            inCallFeaturesRelative.setVisibility(View.VISIBLE);
        }
        // In SIP-only mode the four settings rows are disabled after the switch-based state above,
        // so this wins over setTabsEnabled(onOff).
        if (OsmoService.isOsmoMode() && !OsmoService.isUCMode()) {
            Log.d(TAG, "SIP-only mode. Hide UC features.");
            setTabsEnabled(false);
        }

        return view;
    }

    @Override
    public void onDetach() {
        // Unregisters the receiver registered in onAttach.
        requireActivity().unregisterReceiver(widgetUpdateReceiver);
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh asks the REST user for user info, devices and presence only when logged in; the
        // item is reported as handled either way.
        if (item.getItemId() == R.id.refresh) {
            if (RestService.isLoggedIn()) {
                RestUser.getInstance().userInformation();
                RestUser.getInstance().devicesList();
                RestUser.getInstance().getPresenceStatus();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the two receivers registered in onResume, keeping each register matched with one
        // unregister.
        requireActivity().unregisterReceiver(refreshPresenceReceiver);
        requireActivity().unregisterReceiver(preferredDeviceReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Both receivers are recreated on every resume and each handles just one action,
        // refreshing a single icon.
        preferredDeviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.torrovo.osmo.action.PREFERRED_DEVICE".equals(intent.getAction())) {
                    refreshDeviceIcon();
                }
            }
        };

        refreshPresenceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.torrovo.osmo.action.REFRESH_PRESENCE".equals(intent.getAction())) {
                    refreshPresenceIcon();
                }
            }
        };

        RegisterReceiverUtil.INSTANCE.registerContextReceiver(requireActivity(),
                preferredDeviceReceiver, new IntentFilter("com.torrovo.osmo.action.PREFERRED_DEVICE"));

        RegisterReceiverUtil.INSTANCE.registerContextReceiver(requireActivity(),
                refreshPresenceReceiver, new IntentFilter("com.torrovo.osmo.action.REFRESH_PRESENCE"));

        // Re-syncs the switch with the actual service state, which may have changed while the
        // fragment was paused, without firing the listener.
        if (null != onOffSwitch) {
            setSignInChecked(OsmoService.isOsmoServiceOn(getActivity()));
            onOffSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        }

        // The full refresh runs only when the service is on and the view exists; otherwise the
        // rows keep their previous state.
        if (OsmoService.isOsmoServiceOn(getActivity()) && (null != addressNumber)) {
            updateAccountLabel(getActivity());
            refreshDeviceIcon();
            refreshPresenceIcon();
            refreshVoiceMailIcon();

            boolean activeConnection = CallControl.getInstance().hasActiveConnection();
            boolean inConference = CallControl.getInstance().hasConferences();
            CstaAgent csta = OsmoService.csta;
            boolean callAvailable = (csta != null) && (csta.getCallAvailableIntent() != null);

            // The call-control refresh runs when any one of an active connection, a conference or
            // a pending call-available intent exists; otherwise both in-call rows are hidden.
            if (activeConnection || inConference || callAvailable) {
                Log.d(TAG, "handleCallControlUI: (" + activeConnection + ", " + inConference + ", " + callAvailable + ")");
                refreshCallControlUi();
            } else {
                inCallFeaturesRelative.setVisibility(View.GONE);
                inCallFeaturesRelativeHeld.setVisibility(View.GONE);
            }

            updateForwardingVisibility();

            // In SIP-only mode every settings row is disabled, then voicemail alone is re-enabled,
            // matching the WIDGET_UPDATE handling.
            if (OsmoService.isOsmoMode() && !OsmoService.isUCMode()) {
                Log.d(TAG, "SIP-only mode. Hide UC features.");
                setTabsEnabled(false);
                voiceMailRelative.setEnabled(true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The rules row is visible only when rule profiles are available, and in that case the
        // rule book is also requested.
        if (rulesSettingsRelative != null) {
            boolean ruleProfilesAvailable = RestUser.getInstance().isRulesProfilesAvailable();
            if (ruleProfilesAvailable) {
                RestUser.getInstance().getRuleBook();
            }
            rulesSettingsRelative.setVisibility(ruleProfilesAvailable ? View.VISIBLE : View.GONE);
        }

        // Both view models are scoped to the activity, so other fragments of the same activity
        // share their state.
        rulesViewModel = (new ViewModelProvider(requireActivity())).get(RulesViewModel.class);
        loginScreenViewModel = (new ViewModelProvider(requireActivity())).get(LoginScreenViewModel.class);
        // Observed with the view lifecycle owner, so profile updates stop when the view is
        // destroyed and resume when it is recreated.
        rulesViewModel.getProfiles()
                .observe(getViewLifecycleOwner(),
                        this::onProfilesChanged);
        // Runs every time the view is created.
        AndroidKeyStoreHelper.migrateCertificatesFromBksToAndroidKeystore(requireContext());
    }
}
