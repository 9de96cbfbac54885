/*
 * Shows a cancellable progress dialog while the logged-in user refreshes its presence status and
 * device list, then closes itself. onStart shows the dialog and queues a 20-second timeout
 * message. Each onUserDataChanged callback queues a start message four seconds later, and
 * cancelling the dialog sends a stop message. The first of these messages to reach
 * WeakActivityHandler dismisses the dialog, broadcasts a presence update, drops the pending
 * timeout and start messages and finishes the activity. With no logged-in user, the activity asks
 * the running service to log in, or finishes at once if the service is off.
 */
package com.telderen.osmc.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.LogToFile;
import com.telderen.osmc.OsmoEngine;
import com.telderen.osmc.activities.base.AppActivity;
import com.fennora.osmo.ui.OsmoService;
import com.torrovo.osmo.R;

import java.lang.ref.WeakReference;

public class RefreshActivity extends AppActivity implements LocalUser.Listener {
    private static final String TAG = "RefreshActivity";

    private Context activityContext = null;
    private ProgressDialog progressDialog = null;
    private LocalUser localUser = null;

    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Message message = handler.obtainMessage(MsgStop);
            handler.sendMessage(message);
        }
    };

    /**
     * Handed to LocalUser in onCreate so that a user error can dismiss the dialog, report the
     * error and finish. It is cleared again in onDestroy.
     */
    private final Runnable createErrorRunnable = () -> onCreateError();

    private static final int MsgStart = 1;
    private static final int MsgStop = 2;
    private static final int MsgTimeout = 3;

    /**
     * Holds the activity only weakly, so a delayed message still queued for up to 20 seconds does
     * not keep a finished activity in memory.
     */
    private final Handler handler = new WeakActivityHandler(this);

    private static class WeakActivityHandler extends Handler {
        final WeakReference<RefreshActivity> activityRef;

        WeakActivityHandler(RefreshActivity ra) {
            activityRef = new WeakReference<RefreshActivity>(ra);
        }

        @Override
        public void handleMessage(Message m) {
            RefreshActivity mActivity = activityRef.get();
            if (mActivity == null) {
                return;
            }

            if (mActivity.progressDialog != null) {
                mActivity.progressDialog.dismiss();
                mActivity.progressDialog = null;
            }

            if (mActivity.activityContext != null) {
                // Start, stop and timeout messages all close the screen the same way; only the
                // timeout is logged as a warning.
                if (m.what == MsgTimeout) {
                    LogToFile.write(Log.WARN, TAG, "Timeout !");
                }
                OsmoEngine.broadcastPresenceStatusUpdate(mActivity.activityContext);
            }

            // Clears whichever of the other queued messages remain, so a later timeout or start
            // message does not run this again.
            removeMessages(MsgTimeout);
            removeMessages(MsgStart);

            mActivity.finish();
        }
    }

    private void onCreateError() {
        try {
            LogToFile.write(Log.INFO, TAG, "mCreateError Runnable");
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                // The error is reported only while the dialog is still showing, that is, when the
                // handler has not already closed the screen.
                if (localUser != null && localUser.getError() != null)
                    OsmoEngine.errorResponse(localUser.getError().getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogToFile.write(Log.ERROR, TAG + " - mCreateError Runnable:", e.getMessage());
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;
        localUser = LocalUser.getLoggedInUser();

        if (localUser != null) {
            localUser.setListener(this);
            LocalUser.setGroupactivity(this);
            LocalUser.setmCreateError(createErrorRunnable);
        } else if (OsmoService.isOn()) {
            // The activity stays open here without a localUser, so no data callback arrives and
            // only the timeout or a cancel closes it.
            OsmoService.uc.login(this.getApplicationContext());
        } else {
            LogToFile.write(Log.WARN, TAG, "onCreate failed");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogToFile.write(Log.INFO, TAG, "onDestroy");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (localUser != null) {
            localUser.setListener(null);
            LocalUser.setmCreateError(null);
        }
        // A null token removes every queued message, including any stop message.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogToFile.write(Log.INFO, TAG, "onStart");
        if (localUser != null) {
            localUser.refreshUserPresenceStatus();
            localUser.refreshDeviceList();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.Refresh), true, true, cancelListener);
        // Each onStart queues its own timeout, so after a restart an earlier timeout may still be
        // pending.
        Message message = handler.obtainMessage(MsgTimeout);
        handler.sendMessageDelayed(message, 20000);	// 20 seconds timeout
    }

    @Override
    public void onUserDataChanged() {
        LogToFile.write(Log.INFO, TAG, "onUserDataChanged");
        Message message = handler.obtainMessage(MsgStart);
        // Repeated notifications each queue a start message; the first one to fire finishes the
        // activity and removes the rest.
        handler.sendMessageDelayed(message, 4000);
    }
}
