/*
 * Routes app broadcasts to an OSVFeaturesListener. Forwarding-data intents are unpacked into type,
 * status, destination and ring time for updateCfwData. Error intents are passed whole to
 * handleError, and forwarding-status intents are dropped. Actions are compared case-insensitively,
 * and any exception raised while handling is logged and swallowed.
 */
package com.fennora.osmo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennora.osmo.log.Log;

public class CfwSettingReceiver extends BroadcastReceiver {
    private final OSVFeaturesListener featuresListener;
    static final String TAG = "[CfwSettingReceiver]";

    public CfwSettingReceiver(OSVFeaturesListener lis) {
        featuresListener = lis;
    }

    @Override
    public void onReceive(Context paramContext, Intent intent) {
        Log.i(TAG, "Received intent, action: " + intent.getAction());
        int cfwStatus;
        String forwardTo;
        int ringTime;
        try {
            if ("com.torrovo.osmo.action.FORWARDING_STATUS".equalsIgnoreCase(intent.getAction())) {
                // Forwarding status broadcasts are ignored here
            } else if ("com.torrovo.osmo.action.FORWARDING_DATA".equalsIgnoreCase(intent.getAction())) {
                // Missing integer extras default to 0 and a missing destination arrives as null.
                // Type 0 matches none of the listener's forwarding types.
                int cfwType = intent.getIntExtra(CfwPreferences.EXTRA_CFW_TYPE, 0);
                cfwStatus = intent.getIntExtra(CfwPreferences.EXTRA_CFW_STATUS, 0);
                forwardTo = intent.getStringExtra(CfwPreferences.EXTRA_CFW_FORWARDTO);
                ringTime = intent.getIntExtra(CfwPreferences.EXTRA_CFW_RING_DURATION, 0);
                featuresListener.updateCfwData(cfwType, cfwStatus, forwardTo, ringTime);
            } else if ("com.torrovo.osmo.action.ERROR".equalsIgnoreCase(intent.getAction())) {
                featuresListener.handleError(intent);
            }
        } catch (Exception e){
            // Catching here keeps a failing listener update from propagating out of onReceive.
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }
    }

    public void enabled(boolean flag) {
        Log.d(TAG, "enabled() - flag (" + flag + ")");
    }
}
