/*
 * Turns the broadcasts registered by InCallFeatures into calls on an InCallFeat listener, matching
 * each action without regard to case. Clear and not-available both close the screen,
 * call-available refreshes it, hold-success passes on the call position, error passes on the
 * status, and transfer reports success. Any other action is ignored.
 */
package com.fennora.osmo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.fennora.osmo.Constants;
import com.fennora.osmo.log.Log;

/**
 * The receiver class for handling broadcast intents used by the InCallFeatures
 * activity.
 */
public class InCallFeaturesReceiver extends BroadcastReceiver {

    private final InCallFeat featureListener;

    public InCallFeaturesReceiver(InCallFeat featureListener) {
        super();
        this.featureListener = featureListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("[InCallFeaturesReceiver]",
                "Received intent, action: " + intent.getAction());

        if ("com.torrovo.osmo.action.CALL_CLEAR".equalsIgnoreCase(intent.getAction())
                || "com.torrovo.osmo.action.CALL_NOT_AVAILABLE".equalsIgnoreCase(intent.getAction())) {
            featureListener.finish();
        } else if ("com.torrovo.osmo.action.CALL_AVAILABLE".equalsIgnoreCase(intent.getAction())) {
            featureListener.updateStatus();

        } else if ("com.torrovo.osmo.action.CALL_HOLDING_SUCCEED"
                .equalsIgnoreCase(intent.getAction())) {
            Constants.Position localState;
            BaseBundle bundle = intent.getExtras();
            // A missing or non-Position type becomes UNKNOWN, which startTransfer then compares
            // with the type saved at click time.
            if (bundle != null
                    && bundle.get("callAvailableType")
                    instanceof Constants.Position) {
                localState = (Constants.Position) bundle
                        .get("callAvailableType");
            } else {
                localState = Constants.Position.UNKNOWN;
            }
            featureListener.startTransfer(localState);
        } else if ("com.torrovo.osmo.action.ERROR".equalsIgnoreCase(intent.getAction())) {
            // The status is null when the extra is missing; it is passed on unchanged and only
            // logged.
            String status = intent
                    .getStringExtra("com.torrovo.osmo.extra.ERROR_STATUS");
            featureListener.handleFailure(status);
        } else if ("com.torrovo.osmo.action.CALL_TRANSFERRED".equalsIgnoreCase(intent.getAction())) {
            featureListener.handleTransferSuccess();
        }

    }

    /**
     * finish matches Activity.finish, so an activity meets this contract without any extra code.
     */
    public interface InCallFeat {
        void updateStatus();

        void finish();

        void handleFailure(String errorStatus);

        void startTransfer(Constants.Position localState);

        void handleTransferSuccess();
    }
}
