/*
 * Receives phone-state broadcasts and records the native call state (idle, ringing or off-hook) in
 * a static field. It does so only while the service is on and the SIP engine reports a call in
 * progress.
 */
package com.fennora.osmo.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.ui.OsmoService;

public class PhoneCallManager extends BroadcastReceiver {

    /**
     * Holds TelephonyManager CALL_STATE values; it is static so the state persists even if a new
     * receiver object handles each broadcast.
     */
    private static int lastPhoneState = 0; /*0 Idle, 1 Ringing, 2 Off-hook*/

    private void updatePhoneState(int phoneState) {
        Log.d("PhoneCallManager", "Previous Phone state is " + lastPhoneState
                + ", current phone state is " + phoneState);
        // A repeated broadcast of the same state is only logged.
        if (lastPhoneState == phoneState) {
            return;
        }

        lastPhoneState = phoneState;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {

            Bundle bundle = intent.getExtras();
            if (bundle == null) return;

            if (!OsmoService.isOn()) return;

            SipEngine sip = OsmoService.sip;
            if (sip != null && sip.inCall()) {
                String phoneState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                // Matching ignores case, and a missing or unknown state string falls back to
                // CALL_STATE_IDLE.
                int state
                        = TelephonyManager.EXTRA_STATE_OFFHOOK.equalsIgnoreCase(phoneState) ?
                        TelephonyManager.CALL_STATE_OFFHOOK :
                        TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(phoneState) ?
                                TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE;

                Log.d("PhoneCallManager", "Phone state is " + phoneState);

                updatePhoneState(state);
            }
        }
    }

}
