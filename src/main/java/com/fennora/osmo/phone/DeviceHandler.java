/*
 * A single broadcast receiver links device events (network changes, cellular call state,
 * call-handover offers, headset plugs and battery level) to the SIP engine, the notifications and
 * the call-state repository. It also offers static helpers for device and cell information and for
 * ringtone choice, and it plays per-country call-progress tones. startup clears the stored cell
 * state and registers the shared instance once, and shutdown undoes both. Cellular state
 * broadcasts are de-duplicated through the "cell_state" preference and then drive
 * processCellStateChange. That method mutes, holds, resumes or auto-answers according to the
 * static handover number and the auto-answer flag, which CALL_AVAILABLE intents and
 * setCellAutoAnswer set beforehand. processSipStateChange handles the wake lock and ringback for
 * each SIP call state and then forwards the state to the CallStateManager.
 */
package com.fennora.osmo.phone;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fennora.osmo.SdCardManager;
import com.fennora.osmo.cc.Call;
import com.fennora.osmo.cc.OsmoStateManager;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogService;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.ui.FailureDetail;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.util.Compatibility;
import com.fennora.osmo.util.Utils;
import com.torrovo.osmo.R;
import com.torrovo.osmo.call.CallStateManager;
import com.torrovo.osmo.login.my2fa.compose.login.login.LoginState;
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel;
import com.torrovo.osmo.util.RegisterReceiverUtil;
import com.torrovo.osmo.util.permission.PermissionManager;

/**
 * The class writes preferences with commit(), which writes synchronously before the method
 * returns, and this annotation silences the lint hint that suggests apply() instead.
 */
@SuppressLint("ApplySharedPref")
public class DeviceHandler extends BroadcastReceiver
{
    /**
     * Set once in the constructor. onReceive hands every network-related intent to it and skips
     * them when it is null.
     */
    public Wifi wifi;
    /**
     * Holds the last "state" extra from a headset-plug broadcast. It stays -1 until the first such
     * broadcast arrives, and also when the extra is missing.
     */
    public static int headset = -1;
    /**
     * The number offered for handover by the last CALL_AVAILABLE intent, with an empty string
     * meaning none. Each ringing or idle cell event clears it, so it applies to at most one
     * incoming cell call.
     */
    private static String handoverDN;
    /**
     * A one-shot flag armed by setCellAutoAnswer. processCellStateChange resets it to false on
     * every ringing or idle cell state.
     */
    private static boolean cellAutoAnswer;
    /**
     * Battery charge in percent, computed from level and scale. It stays -1 until the first
     * battery broadcast.
     */
    public static int batteryLevel = -1;
    /**
     * Counts ringing cell calls that were not auto-answered as handovers. It is reset to zero on
     * an idle or unrecognised cell state, and getActiveCellCalls also resets it when telephony
     * reports idle.
     */
    private static int cellCallCount;
    /**
     * Set to true once the simulated hook-key answer has been sent. While it is true, a ringing
     * cell call does not mute the active SIP call.
     */
    public static boolean cellAutoAnswerInProgress;
    /**
     * Created on the first instance() call. startup and shutdown register and unregister this same
     * object, not any other DeviceHandler.
     */
    private static DeviceHandler instance = null;
    /**
     * Shared by all SIP call states and created lazily by acquireWakeLock. Because it is not
     * reference counted, a single release() frees it however many times it was acquired.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Guards registration so that startup registers the receiver at most once and shutdown
     * unregisters it only after a successful register.
     */
    private static boolean receiverRegistered;

    /**
     * handoverDN is static, so building the instance also clears any handover number stored before
     * it.
     */
    private DeviceHandler()
    {
        this.wifi = Wifi.instance();
        handoverDN = "";
    }

    /**
     * Returns true only when all of these hold: the "osv_cell_auto_answer" preference is on,
     * cellAutoAnswer is armed, both numbers are non-empty, and one number contains the other. The
     * two-way substring test allows for prefixes. For example, incoming "+4989123456" contains a
     * handover number of "89123456", so the method returns true.
     */
    private boolean isCellAutoAnswerAllowed(final Context context, final String incomingDN)
    {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean osvCellAutoAnswer = sharedPreferences.getBoolean("osv_cell_auto_answer", false);
        Log.d("[DeviceHandler]", "cellAutoAnswerAllowed - Incoming DN " + incomingDN + " handoverDN " + DeviceHandler.handoverDN + " Preference setting " + osvCellAutoAnswer);
        return osvCellAutoAnswer && DeviceHandler.cellAutoAnswer && !TextUtils.isEmpty(incomingDN) && !TextUtils.isEmpty(DeviceHandler.handoverDN) && (incomingDN.contains(DeviceHandler.handoverDN) || DeviceHandler.handoverDN.contains(incomingDN));
    }

    /**
     * Builds a new BaseViewModel from the application context on every call and returns its
     * repository's CallStateManager. The application context must be an Application for the cast
     * to succeed. Every tone method in this class reaches the SoundManager through this path.
     */
    private CallStateManager getCallStateManager2(Context context){
        BaseViewModel model = new BaseViewModel((Application) context.getApplicationContext());
        return model.getRepository().getCallStateManager();
    }

    /**
     * Only creates the shared lock, once, and never acquires it; callers do that themselves. If no
     * PowerManager is returned, the lock stays null, so every caller checks for null before using
     * it.
     */
    private void acquireWakeLock(final Context context)
    {
        if (DeviceHandler.wakeLock == null) {
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                DeviceHandler.wakeLock = pm.newWakeLock(268435462, context.getPackageName() + ":osmoWakeLock");
                DeviceHandler.wakeLock.setReferenceCounted(false);
            }
        }
    }

    /**
     * Reads the "selected country" preference and compares it, ignoring case, with the localized
     * country names from resources. The Germany tone is used when the preference is missing or
     * matches no name. For example, a stored value equal to the Belgium string selects the Belgium
     * ringing tone, while an unknown country keeps the Germany tone.
     */
    private void playRingingTone(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String selectedCountry = sharedPreferences.getString("selected country", null);
        int defaultRingbackTone = R.raw.germanyringingtone;
        if (selectedCountry != null) {
            Log.d("[DeviceHandler]", "playRingingTone:  The selectedCountry is " + selectedCountry);
            if (selectedCountry.equalsIgnoreCase(context.getString(R.string.austria))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for Austria.");
                defaultRingbackTone = R.raw.austriaringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.belgium))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for Belgium.");
                defaultRingbackTone = R.raw.belgiumringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.brazil))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for Brazil.");
                defaultRingbackTone = R.raw.brazilringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.chile))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for Chile.");
                defaultRingbackTone = R.raw.chileringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.china))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for China.");
                defaultRingbackTone = R.raw.chinaringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.germany))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for Germany.");
                defaultRingbackTone = R.raw.germanyringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.russia_ukraine))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for Russia.");
                defaultRingbackTone = R.raw.russiaringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.singapore))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for Singapore.");
                defaultRingbackTone = R.raw.singaporeringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.switzerland))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for Switzerland.");
                defaultRingbackTone = R.raw.switzerlandringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.united_states))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for US.");
                defaultRingbackTone = R.raw.usringingtone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.united_kingdom))) {
                Log.d("[DeviceHandler]", "playRingingTone:  Play ringing tone for UK.");
                defaultRingbackTone = R.raw.ukringingtone;
            }
        } else {
            Log.d("[DeviceHandler]", "playRingingTone:  Play default ringing tone (Germany).");
        }
        // The chosen tone goes through the SoundManager's ringback channel, which stopTones later
        // stops.
        getCallStateManager2(context).getSoundManager().startRingBack(defaultRingbackTone);
    }

    /**
     * Maps the "state" extra to 0 (idle or anything unrecognised), 1 (ringing) or 2 (off-hook) and
     * passes it to the SIP engine. It then mutes, holds, resumes or auto-answers the SIP call
     * according to that state and the stored handover data.
     */
    private void processCellStateChange(Context context, Intent intent) {
        // Any SIP ringtone stops on every cell state broadcast, even one without a state extra.
        stopRingtone(context);
        final String sNewState = intent.getStringExtra("state");
        final String sNewNumber = intent.getStringExtra("incoming_number");
        if (sNewState != null) {
            // States other than off-hook and ringing stay 0 and are handled as idle.
            int newCellState = 0;
            if (sNewState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                newCellState = 2;
            } else if (sNewState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                newCellState = 1;
            }
            // The counter is cleared on any idle or unrecognised state, before the SIP engine null
            // check, so it is reset even when there is no SIP engine.
            if (sNewState.equalsIgnoreCase("IDLE") || newCellState == 0) {
                cellCallCount = 0;
            }
            Log.d("[DeviceHandler]", "processCellStateChange - New Cell State is " + sNewState + " Incoming Number " + sNewNumber + " OSMO Call State " + ((OsmoService.sip != null) ? OsmoService.sip.getCallState() : "null"));
            // Without a SIP engine only the ringtone stop and the counter reset have taken effect.
            if (OsmoService.sip == null) {
                return;
            }
            OsmoService.sip.SetCellState(newCellState);
            switch(newCellState){
                // Cell call ended: unmute the SIP call, broadcast a state change if a SIP call
                // exists, clear the handover state and tell csta that the cell call disconnected.
                case 0:
                    LogService.writeLegibleLine(context, "Cell phone call ended");
                    OsmoService.sip.mute(false);
                    if (OsmoService.sip.getCallState() != SipEngine.CallState.IDLE) {
                        OsmoService.sip.broadcastSipCallStateChange(null, null);
                    }
                    cellAutoAnswer = false;
                    cellAutoAnswerInProgress = false;
                    handoverDN = "";
                    if (OsmoService.csta != null) {
                        OsmoService.csta.processCellDisconnect();
                    }
                    if (cellCallCount > 0) {
                        --cellCallCount;
                    }
                    // Only holds that case 2 placed with type AUTO are resumed, so a hold the user
                    // made stays in place after the cell call ends.
                    if (OsmoService.sip.getCallState() == SipEngine.CallState.HOLDING && OsmoService.sip.getHoldReqType() == SipEngine.HoldRequestType.AUTO) {
                        OsmoService.sip.resume(SipEngine.HoldRequestType.NONE);
                        break;
                    }
                    break;
                // Cell call ringing: mute an active SIP call unless a handover auto-answer is
                // armed or already under way.
                case 1:
                    LogService.writeLegibleLine(context, "Incoming cell phone call");
                    if (OsmoService.sip.getCallState() == SipEngine.CallState.ACTIVE && !cellAutoAnswer && !DeviceHandler.cellAutoAnswerInProgress) {
                        OsmoService.sip.mute(true);
                    }
                    // The CSTA_ESTABLISHED broadcast depends only on the armed flag, not on
                    // whether the incoming number matches.
                    if (cellAutoAnswer) {
                        Log.d("[DeviceHandler]", "processCellStateChange - send CSTA_ESTABLISHED Intent");
                        context.sendBroadcast(new Intent("com.torrovo.osmo.action.CSTA_ESTABLISHED"));
                    }
                    if (this.isCellAutoAnswerAllowed(context, sNewNumber)) {
                        Log.d("[DeviceHandler]", "processCellStateChange - Auto Answer Cell call");
                        // answer the cell call by simulating a headset hook key event
                        final Intent newIntent = new Intent("android.intent.action.MEDIA_BUTTON");
                        // The cell call is answered by broadcasting a KeyEvent with ACTION_UP (1)
                        // for the headset hook as an ordered MEDIA_BUTTON broadcast.
                        final KeyEvent keyEvent = new KeyEvent(1, KeyEvent.KEYCODE_HEADSETHOOK);
                        newIntent.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
                        context.sendOrderedBroadcast(newIntent, null);
                        cellAutoAnswerInProgress = true;
                    } else {
                        Log.d("[DeviceHandler]", "processCellStateChange - Cell call is NOT a Handover call");
                        if (OsmoService.csta != null) {
                            OsmoService.csta.processCellConnect();
                        }
                        // Only ringing calls that were not auto-answered are counted as active
                        // cell calls and reported to csta.
                        ++cellCallCount;
                        cellAutoAnswerInProgress = false;
                    }
                    // reset handover state
                    cellAutoAnswer = false;
                    // Clearing the handover data here makes an armed handover apply only to the
                    // next ringing cell call.
                    handoverDN = "";
                    break;
                // Cell call answered: a SIP call still being set up (outgoing or alerting) has its
                // ringback stopped and is hung up. Then the SIP call is put on hold with type AUTO
                // unless it is already holding, so that case 0 can resume it later.
                case 2:
                    LogService.writeLegibleLine(context, "Cell phone call answered");
                    if (OsmoService.sip.getCallState() == SipEngine.CallState.OUTGOING || OsmoService.sip.getCallState() == SipEngine.CallState.ALERTING) {
                        stopTones(context);
                        OsmoService.sip.hangup(false);
                    }
                    if (OsmoService.sip.getCallState() != SipEngine.CallState.HOLDING) {
                        OsmoService.sip.hold(SipEngine.HoldRequestType.AUTO);
                        break;
                    }
                    break;
            }
        }
    }


    /**
     * TelephonyManager state 0 is CALL_STATE_IDLE; in that state the stored count is treated as
     * stale and reset. If no TelephonyManager is available, the stored count is returned
     * unchanged.
     */
    public static int getActiveCellCalls(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getCallState() == 0) {
            cellCallCount = 0;
        }
        return DeviceHandler.cellCallCount;
    }

    /**
     * Returns the network operator name, or an empty string when no TelephonyManager is available.
     */
    public static String getCellCarrier(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkOperatorName();
        }
        return "";
    }

    /**
     * Returns only the override number from DefaultPrefs; it never reads the number from
     * telephony.
     */
    public static String getCellNumber(Context context) {
            final String cellNumber = DefaultPrefs.getCellNumberOverride(context);
            Log.d("[DeviceHandler]", "getCellNumber - [" + cellNumber + "]");
            return cellNumber;
    }

    /**
     * Adds the international dialing code to a non-empty number that lacks "+". A number that
     * already starts with the code gets "+" prepended, and any other number gets the code
     * prepended without "+". For example, with code "49", "4989123" becomes "+4989123" and
     * "089123" becomes "49089123". An empty dialing code leaves the number unchanged.
     */
    public static String getCellNumberGNF(Context context) {
        String number = DefaultPrefs.getCellNumberOverride(context);
        if (!number.equalsIgnoreCase("") && !number.startsWith("+")) {
            final String intlDialingCode = OsmoService.getIntlDialingCode();

            Log.d("[DeviceHandler]", "getCellNumberGNF - GetLineNumber: " + number + ", IntlDialingCode: " + intlDialingCode);
            if (!TextUtils.isEmpty(intlDialingCode)) {
                if (number.startsWith(intlDialingCode)) {
                    number = "+" + number;
                } else  if (!number.startsWith(intlDialingCode)) {
                    number = intlDialingCode + number;
                }
            }
        }
        Log.d("[DeviceHandler]", "getCellNumberGNF - Finished formatted number [" + number + "]");
        return number;
    }

    /**
     * Returns 0 (PHONE_TYPE_NONE) when no TelephonyManager is available.
     */
    public static int getCellPhoneType(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getPhoneType();
        }
        return 0;
    }

    /**
     * Returns 0 (CALL_STATE_IDLE) when no TelephonyManager is available, so callers see a missing
     * service as no cell call.
     */
    public static int getCellState(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getCallState();
        }
        return 0;
    }

    /**
     * Builds an android.resource URI for a fixed numeric resource id in this app's package.
     * getRingtoneUri falls back to it when no other ringtone is playable.
     */
    public static Uri getDefaultUnifyRingtone(final Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/2131886123");
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Chooses the ringtone in this order: the contact's custom ringtone, looked up by the call's
     * number when contacts permission is granted; then the "PREFERENCE_RINGTONE" preference; then
     * the system default. The bundled tone is used if the result is null or not available. As a
     * side effect, a ringtone found in contacts is stored in call.contactData.customRingtone.
     */
    public static Uri getRingtoneUri(Context context, Call call) {
        if (PermissionManager.hasContactPermissions(context)) {
            try {
                final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(call.contactData.phoneNumber));
                final Cursor cursor = context.getContentResolver().query(uri, new String[]{"custom_ringtone"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        call.contactData.customRingtone = cursor.getString(0);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                Log.e("[DeviceHandler]", "getRingtoneUri", e);
            }
        }

        Uri ringtoneUri = Settings.System.DEFAULT_RINGTONE_URI;
        if (!TextUtils.isEmpty(call.contactData.customRingtone)) {
            ringtoneUri = Uri.parse(call.contactData.customRingtone);
        } else {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final String userRingtone = sharedPreferences.getString("PREFERENCE_RINGTONE", null);
            // The literal "null/null" is treated like an empty preference, so the system default
            // is kept.
            if (!TextUtils.isEmpty(userRingtone) && !"null/null".equalsIgnoreCase(userRingtone)) {
                Log.d("[DeviceHandler]", "The user has selected the ringtone --> " + userRingtone);
                ringtoneUri = Uri.parse(userRingtone);
            }
        }
        // Utils checks that the chosen URI can actually be played. This catches a custom or stored
        // ringtone whose file has since disappeared.
        if (ringtoneUri == null || !Utils.INSTANCE.isRingtoneAvailable(context, ringtoneUri)) {
            ringtoneUri = getDefaultUnifyRingtone(context);
            Log.d("[DeviceHandler]", "Play Unify ringing tone uri " + ringtoneUri);
        }
        return ringtoneUri;
    }

    public static DeviceHandler instance() {
        if (DeviceHandler.instance == null) {
            DeviceHandler.instance = new DeviceHandler();
        }
        return DeviceHandler.instance;
    }

    /**
     * Reads the global "airplane_mode_on" setting; any non-zero value counts as on, and a missing
     * setting counts as off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    /**
     * True whenever the override number is non-empty, since getCellNumber reads nothing else.
     */
    public static boolean isCellDeviceNumberAvailable(Context context) {
        final String device_num = DeviceHandler.getCellNumber(context);
        return !"".equalsIgnoreCase(device_num);
    }

    /**
     * Arms the one-shot auto-answer used by the next ringing cell call; the next ringing or idle
     * cell state disarms it.
     */
    public static void setCellAutoAnswer(final boolean auto) {
        cellAutoAnswer = auto;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Intents without an action are ignored. Battery broadcasts are not logged here because
        // they arrive often, and their case logs only when the level changes.
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (!"android.intent.action.BATTERY_CHANGED".equalsIgnoreCase(action)) {
            Log.i("[DeviceHandler]", "onReceive() - " + action);
        }
        switch (action) {
            // All three network actions go to the Wifi helper between goAsync() and finish().
            case "android.net.conn.CONNECTIVITY_CHANGE":
            case "android.net.wifi.WIFI_STATE_CHANGED":
            case "android.net.wifi.STATE_CHANGE":
                if (wifi != null) {
                    final PendingResult pendingResult = this.goAsync();
                    wifi.handleNetworkRelatedIntent(context, intent);
                    pendingResult.finish();
                }
                break;
            // A state equal, ignoring case, to the stored "cell_state" is dropped as a duplicate.
            // For example, a second RINGING broadcast is ignored until IDLE or OFFHOOK is stored.
            case "android.intent.action.PHONE_STATE":
            case "com.torrovo.osmo.action.PHONE_STATE_CHANGED":{
                    final String sNewState = intent.getStringExtra("state");
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    final String PHONE_STATE = sharedPreferences.getString("cell_state", null);
                    if (!TextUtils.isEmpty(PHONE_STATE) && PHONE_STATE.equalsIgnoreCase(sNewState)) {
                        Log.d("[DeviceHandler]", "Duplicate broadcast of PHONE_STATE. State: " + sNewState + " (ignored)");
                        return;
                    }
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("cell_state", sNewState);
                    // commit() stores the new state before processing, so a repeat broadcast
                    // delivered afterwards already finds it.
                    editor.commit();
                    // Intents that carry the OSMO extra as true only update the stored state and
                    // are not processed as a cell state change.
                    if (!intent.getBooleanExtra("com.torrovo.osmo.extra.OSMO", false)) {
                        processCellStateChange(context, intent);
                    }
                }
                break;

            case "com.torrovo.osmo.action.CALL_AVAILABLE":{
                    // The handover number is stored first, so it is in place before the next
                    // ringing cell call checks it.
                    this.setCellHandoverDN(intent);
                    final boolean isDeflectable = intent.getBooleanExtra("com.torrovo.osmo.extra.DEFLECTABLE", false);
                    final boolean isSilentHandoverable = intent.getBooleanExtra("com.torrovo.osmo.extra.SILENTHANDOVERABLE", false);
                    final boolean isSeamlessHandoverable = intent.getBooleanExtra("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", false);
                    // Any one of the deflect, silent-handover or seamless-handover flags is enough
                    // to show the move-call notification. Otherwise notification 3, the same one
                    // CALL_NOT_AVAILABLE cancels, is removed.
                    if (isDeflectable || isSilentHandoverable || isSeamlessHandoverable) {
                        NotificationHandler.setMoveCallNotification(context, intent);
                    } else {
                        NotificationHandler.cancelNotification(context, 3);
                    }
                }
                break;
            case "com.torrovo.osmo.action.CALL_NOT_AVAILABLE":
                NotificationHandler.cancelNotification(context, 3);
                break;

            case Intent.ACTION_HEADSET_PLUG:{
                    DeviceHandler.headset = intent.getIntExtra("state", -1);
                    break;
                }
            case "android.intent.action.BATTERY_CHANGED": {
                    // Integer percentage: level 45 with scale 50 gives 90. A missing scale
                    // defaults to 100, so the level is then taken as a percentage directly.
                    final int nBatteryLevelNow = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
                    if (nBatteryLevelNow != DeviceHandler.batteryLevel) {
                        DeviceHandler.batteryLevel = nBatteryLevelNow;
                        Log.d("[DeviceHandler]", "onReceive() - Battery Level changed to " + DeviceHandler.batteryLevel + "%");
                    }
                    break;
                }
        }
    }
    /**
     * Uses the same country lookup as playRingingTone but selects busy tones, with the Germany
     * busy tone as the default.
     */
    public void playBusyTone(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String selectedCountry = sharedPreferences.getString("selected country", null);
        int defaultRingbackTone = R.raw.germanybusytone;
        if (selectedCountry != null) {
            Log.d("[DeviceHandler]", "playBusyTone:  The selectedCountry is " + selectedCountry);
            if (selectedCountry.equalsIgnoreCase(context.getString(R.string.austria))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for Austria.");
                defaultRingbackTone = R.raw.austriabusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.belgium))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for Belgium.");
                defaultRingbackTone = R.raw.belgiumbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.brazil))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for Brazil.");
                defaultRingbackTone = R.raw.brazilbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.chile))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for Chile.");
                defaultRingbackTone = R.raw.chilebusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.china))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for China.");
                defaultRingbackTone = R.raw.chinabusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.germany))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for Germany.");
                defaultRingbackTone = R.raw.germanybusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.russia_ukraine))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for Russia.");
                defaultRingbackTone = R.raw.russiabusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.singapore))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for Singapore.");
                defaultRingbackTone = R.raw.singaporebusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.switzerland))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for Switzerland.");
                defaultRingbackTone = R.raw.switzerlandbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.united_states))) {
                Log.d("[DeviceHandler]", "playBusyTone:  Play busy tone for US.");
                defaultRingbackTone = R.raw.usbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.united_kingdom))) {
                Log.d("[DeviceHandler]", "playBusyTone: Play busy tone for UK.");
                defaultRingbackTone = R.raw.ukbusytone;
            }
        } else {
            Log.d("[DeviceHandler]", "playBusyTone:  Play default busy tone (Germany).");
        }
        getCallStateManager2(context).getSoundManager().startRingBack(defaultRingbackTone);
    }

    /**
     * The default is a shared information tone for the US, Switzerland and Germany. Those three
     * countries, the UK and a missing country all keep it, and only the other listed countries
     * select their own tone.
     */
    public void playErrorTone(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String selectedCountry = sharedPreferences.getString("selected country", null);
        int defaultRingbackTone = R.raw.usswitzgermanysitone;
        if (selectedCountry != null) {
            Log.d("[DeviceHandler]", "playErrorTone:  The selectedCountry is " + selectedCountry);
            if (selectedCountry.equalsIgnoreCase(context.getString(R.string.austria))) {
                Log.d("[DeviceHandler]", "playErrorTone:  Play special information tone for Austria.");
                defaultRingbackTone = R.raw.austriasitone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.belgium))) {
                Log.d("[DeviceHandler]", "playErrorTone:  Play special information tone for Belgium.");
                defaultRingbackTone = R.raw.belgiumsitone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.brazil))) {
                Log.d("[DeviceHandler]", "playErrorTone:  Play special information tone for Brazil.");
                defaultRingbackTone = R.raw.brazilsitone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.chile))) {
                Log.d("[DeviceHandler]", "playErrorTone:  Play special information tone for Chile.");
                defaultRingbackTone = R.raw.chilesitone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.china))) {
                Log.d("[DeviceHandler]", "playErrorTone:  Play special information tone for China.");
                defaultRingbackTone = R.raw.chinasitone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.russia_ukraine))) {
                Log.d("[DeviceHandler]", "playErrorTone:  Play special information tone for Russia.");
                defaultRingbackTone = R.raw.russiasitone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.singapore))) {
                Log.d("[DeviceHandler]", "playErrorTone:  Play special information tone for Singapore.");
                defaultRingbackTone = R.raw.singaporesitone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.united_states)) || selectedCountry.equalsIgnoreCase(context.getString(R.string.switzerland)) || selectedCountry.equalsIgnoreCase(context.getString(R.string.germany)) || selectedCountry.equalsIgnoreCase(context.getString(R.string.united_kingdom))) {
                Log.d("[DeviceHandler]", "playErrorTone:  Play special information tone for US / Switzerland / Germany.");
            }
        } else {
            Log.d("[DeviceHandler]", "playErrorTone:  Play default special information tone (Germany).");
        }
        getCallStateManager2(context).getSoundManager().startRingBack(defaultRingbackTone);
    }

    /**
     * Uses the same country lookup with fast-busy tones, falling back to the Germany fast-busy
     * tone.
     */
    public void playFastBusyTone(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String selectedCountry = sharedPreferences.getString("selected country", null);
        int defaultRingbackTone = R.raw.germanyfastbusytone;
        if (selectedCountry != null) {
            Log.d("[DeviceHandler]", "playFastBusyTone:  The selectedCountry is " + selectedCountry);
            if (selectedCountry.equalsIgnoreCase(context.getString(R.string.austria))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for Austria.");
                defaultRingbackTone = R.raw.austriafastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.belgium))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for Belgium.");
                defaultRingbackTone = R.raw.belgiumfastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.brazil))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for Brazil.");
                defaultRingbackTone = R.raw.brazilfastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.chile))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play busy tone for Chile.");
                defaultRingbackTone = R.raw.chilefastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.china))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for China.");
                defaultRingbackTone = R.raw.chinafastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.germany))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for Germany.");
                defaultRingbackTone = R.raw.germanyfastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.russia_ukraine))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for Russia.");
                defaultRingbackTone = R.raw.russiafastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.singapore))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for Singapore.");
                defaultRingbackTone = R.raw.singaporefastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.switzerland))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for Switzerland.");
                defaultRingbackTone = R.raw.switzerlandfastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.united_states))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for US.");
                defaultRingbackTone = R.raw.usfastbusytone;
            } else if (selectedCountry.equalsIgnoreCase(context.getString(R.string.united_kingdom))) {
                Log.d("[DeviceHandler]", "playFastBusyTone:  Play fast busy tone for UK.");
                defaultRingbackTone = R.raw.ukfastbusytone;
            }
        } else {
            Log.d("[DeviceHandler]", "playFastBusyTone:  Play default fast busy tone (Germany).");
        }
        getCallStateManager2(context).getSoundManager().startRingBack(defaultRingbackTone);
    }

    /**
     * Does nothing while the service is off. Otherwise it handles the wake lock, cleanup and
     * ringback for the new SIP call state and then forwards every state to the CallStateManager,
     * including states without a branch here.
     */
    public void processSipStateChange(Context context,Call call) {
        if (!OsmoService.isOn()) {
            Log.w("[DeviceHandler]", "SKIPPED: processSipStateChange - Call State = " + call);
            return;
        }
        final SipEngine.CallState newCallState = call.state;
        Log.d("[DeviceHandler]", "processSipStateChange - Call State = " + newCallState);
        if (newCallState == SipEngine.CallState.INCOMING) {
        } else if (newCallState == SipEngine.CallState.RINGING) {
            // System dialogs are closed before an incoming SIP call rings, and the screen is kept
            // awake for at most 6000 ms.
            Compatibility.closeSystemDialogs(context);
            this.acquireWakeLock(context);
            if (DeviceHandler.wakeLock != null) {
                DeviceHandler.wakeLock.acquire(6000L);
            }
        } else if (newCallState == SipEngine.CallState.ACTIVE) {
            this.acquireWakeLock(context);
            // An auto-answered call gets a timed 6000 ms lock if none is held. Otherwise the
            // "osv_screen_lock_disable" preference decides whether to hold the lock or release it.
            if (call.autoAnswer && DeviceHandler.wakeLock != null && !DeviceHandler.wakeLock.isHeld()) {
                DeviceHandler.wakeLock.acquire(6000L);
            } else {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                final boolean settings_OsvScreenLockDisabled = sharedPreferences.getBoolean("osv_screen_lock_disable", false);
                if (settings_OsvScreenLockDisabled && DeviceHandler.wakeLock != null) {
                    // This acquire has no timeout, so the lock lasts until the call disconnects or
                    // a later ACTIVE state with the preference off releases it.
                    DeviceHandler.wakeLock.acquire();
                } else if (!settings_OsvScreenLockDisabled && DeviceHandler.wakeLock != null && DeviceHandler.wakeLock.isHeld()) {
                    DeviceHandler.wakeLock.release();
                }
            }
        } else if (newCallState == SipEngine.CallState.DISCONNECTED) {
            // When the call ends, files are deleted in the background, the wake lock is released
            // and the SIP engine's video flags are reset.
            SdCardManager.deleteFilesAsync();
            if (DeviceHandler.wakeLock != null && DeviceHandler.wakeLock.isHeld()) {
                DeviceHandler.wakeLock.release();
            }

            if(OsmoService.sip!=null) {
                OsmoService.sip.resetVideoFlags();
            }

        } else if (newCallState == SipEngine.CallState.ALERTING) {
            final SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // A one-shot flag: when it is set, ringback is skipped once and the flag is cleared,
            // so the next alerting call plays it again.
            final boolean playingRingbackTone = sharedPreferences2.getBoolean("ringback_tone_already_playing", false);
            Log.d("[DeviceHandler]", "isRingbackToneAlreadyPlaying = " + playingRingbackTone);
            if (!playingRingbackTone) {
                playRingingTone(context);
            } else {
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("ringback_tone_already_playing", false);
                editor.commit();
            }
        }

        Log.v("[DeviceHandler]", "CallStateObserver.setNewCallState");
        CallStateManager callStateManager = getCallStateManager2(context);
        callStateManager.updateNewCallState(newCallState,call);
    }

    /**
     * When there are no extras, the handover number becomes empty. A missing "callAvailableNumber"
     * key gives null, which isCellAutoAnswerAllowed treats as empty through TextUtils.isEmpty.
     */
    public void setCellHandoverDN(final Intent intent) {
        final BaseBundle extras = intent.getExtras();
        DeviceHandler.handoverDN = ((extras != null) ? extras.getString("callAvailableNumber") : "");
    }

    /**
     * Same as the three-argument form, with no alternative message and no reason text.
     */
    public void setConnectionStateNotification(Context context) {
        this.setConnectionStateNotification(context, null, null);
    }

    /**
     * Only selects the in-call notification variant: 1 when the speaker is on, 2 when the SIP call
     * is holding, and 0 otherwise.
     */
    public void setSpeakerphoneOn(Context context, boolean on) {
        if (on) {
            NotificationHandler.setInCallNotification(context, 1);
        } else {
            SipEngine.CallState currState = ((OsmoService.sip != null) ? OsmoService.sip.getCallState() : null);
            if (currState == SipEngine.CallState.HOLDING) {
                NotificationHandler.setInCallNotification(context, 2);
            } else {
                NotificationHandler.setInCallNotification(context, 0);
            }
        }
    }

    /**
     * Unregisters the shared instance only if startup registered it, then clears "cell_state". Any
     * exception, such as one from unregistering, is logged and not rethrown.
     */
    public void shutdown(Context context) {
        try {
            if (receiverRegistered) {
                context.unregisterReceiver(instance);
                receiverRegistered = false;
            }
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("cell_state", null);
            editor.commit();
        } catch (Exception ex) {
            Log.e("[DeviceHandler]", "[shutdown] ", ex);
        }
    }

    /**
     * Clears "cell_state" first so that the first phone state after start is not dropped as a
     * duplicate of a state stored in an earlier run. The media-mounted and dock actions have no
     * case in onReceive and are only logged there.
     */
    public void startup(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cell_state", null);
        editor.commit();
        final IntentFilter deviceProperties = new IntentFilter();
        deviceProperties.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        deviceProperties.addAction("android.intent.action.PHONE_STATE");
        deviceProperties.addAction("com.torrovo.osmo.action.CALL_AVAILABLE");
        deviceProperties.addAction("com.torrovo.osmo.action.CALL_NOT_AVAILABLE");
        deviceProperties.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        deviceProperties.addAction("android.net.wifi.STATE_CHANGE");
        deviceProperties.addAction("android.intent.action.BATTERY_CHANGED");
        deviceProperties.addAction("android.intent.action.MEDIA_MOUNTED");
        deviceProperties.addAction("android.intent.action.DOCK_EVENT");
        deviceProperties.addAction(Intent.ACTION_HEADSET_PLUG);
        if (!receiverRegistered) {
            // Registers the static instance, not necessarily this object, and sets the flag that
            // keeps a repeated startup from registering it twice.
            RegisterReceiverUtil.INSTANCE.registerContextReceiver(context, DeviceHandler.instance, deviceProperties);
            receiverRegistered = true;
        }
    }

    /**
     * Stops the incoming ringtone; processCellStateChange calls this on every cell state
     * broadcast.
     */
    public void stopRingtone(Context context){
        CallStateManager callStateManager = getCallStateManager2(context);
        callStateManager.getSoundManager().stopRinging();
    }

    /**
     * Ringback is stopped only when a SIP engine exists with a connection state of at least 1.
     */
    public void stopTones(Context context) {
        if ((OsmoService.sip != null) && (OsmoService.sip.getConnectionState() >= 1)) {
            CallStateManager callStateManager = getCallStateManager2(context);
            callStateManager.getSoundManager().stopRingBack();
        }
    }

    /**
     * Chooses one status from the SIP and UC connection states in fixed order. SIP state 3 wins
     * first, with network status text, then UC state 3, then SIP state 2 or UC state 1
     * (registering or altMsg), then UC state 2 (diagnosis and failure text). Next comes SIP-only
     * callback mode. Anything else falls through to the red phone notification. While the service
     * is off, both states read as 0.
     */
    public void setConnectionStateNotification(Context context, String altMsg, String reasonText) {
        int notifyID = -1;
        int passState = 0;
        String textMsg = null;
        final int osmoState = OsmoService.isOn() ? OsmoService.sip == null ? 0 : OsmoService.sip.getConnectionState() : 0;
        final int ucState = OsmoService.isOn() ? OsmoService.uc == null ? 0 : OsmoService.uc.getConnectionState() : 0;

        Log.i("[DeviceHandler]", "setConnectionStateNotification - Osmo State = " + osmoState +  " UC State = " + ucState + " msg = " + altMsg);
        // Set to 0 so every branch except the last posts a register-status notification; the red
        // branch sets it back to -1.
        notifyID = 0;
        if (osmoState == 3) {
            // A SIP-only sign-in has no REST login to post Success: its registration closes the login screen.
            if (OsmoService.isSipOnlyConfigured(context)) RestService.getInstance().loginState.postValue(LoginState.FakeSipCallback.INSTANCE);
            passState = 3;
            textMsg = NotificationHandler.getNetworkStatusText(context);
        } else if (ucState == 3) {
            textMsg = context.getString(R.string.uc_mode_ack);
            passState = 2;
        } else if (osmoState == 2 || ucState == 1) {
            passState = 1;
            if (altMsg != null) {
                textMsg = altMsg;
            } else {
                textMsg = context.getString(R.string.registering);
            }
        } else if (ucState == 2) {
        	// UC state 2 runs a diagnosis and posts pass state 0 with the short no-data-connection
        	// text.
        	FailureDetail.diagnoseOsmo(context,0,1);
            textMsg = context.getString(R.string.short_fail_no_data_conn);
        } else if (OsmoService.isSipOnlyConfigured(context) && OsmoStateManager.isSipCallbackPossible(context)) {
            Log.i("[DeviceHandler]", "setConnectionStateNotification - OSMO Operating in 3G CallBack mode");
            RestService.getInstance().loginState.postValue(LoginState.FakeSipCallback.INSTANCE);
            textMsg = context.getString(R.string.callback_ack);
            passState = 2;
		} else {
            Log.i("[DeviceHandler]", "setConnectionStateNotification - Going to RED");
            if (altMsg != null) {
                textMsg = altMsg;
            } else {
                textMsg = context.getString(R.string.fail_initialization);
                // The generic failure text is posted with an empty reason, so a reason meant for
                // another message is not shown with it.
                reasonText = "";
            }
            NotificationHandler.setPhoneNotification(context, 4, textMsg, reasonText, R.drawable.ic_status_notconnected, 0L);
            notifyID = -1;
        }
        if (notifyID != -1) {
            NotificationHandler.setRegisterStatusNotification(context, passState, textMsg);
        }
    }
}
