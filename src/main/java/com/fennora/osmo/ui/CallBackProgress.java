/*
 * Shows an indeterminate, cancelable progress dialogue when the activity is created and closes
 * both the dialogue and the activity 30 seconds later. A Timer fires on its own background thread
 * and hands the close work to the UI thread through finishTask. onDestroy cancels the timer and
 * dismisses the dialogue.
 */
package com.fennora.osmo.ui;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.telderen.osmc.activities.base.AppActivity;
import com.torrovo.osmo.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity to display a nice progress dialogue on "call me back" / "call connect" that is automatically destroyed.
 */
public class CallBackProgress extends AppActivity {
    
    /**
     * Static, so it is shared by every instance and reachable from dismissDialog without an
     * activity; each onCreate replaces it with the newest dialogue.
     */
    private static ProgressDialog progressDialog;

    private Timer timer;
    
    public CallBackProgress() {
    }

    /**
     * Dismisses before finishing and must run on the UI thread, which finishOnUiThread arranges.
     */
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
            finish();
        }
    };

    public static void dismissDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void finishOnUiThread() {
        this.runOnUiThread(finishTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = ProgressDialog.show(this, getString(R.string.callback_ack), getString(R.string.MakeCallStatusMessageCallRequested), true, true);

        // Finish automatically after the timeout so the dialogue cannot be left waiting forever.
        timer = new Timer();
        // Runs once, 30000 ms (30 s) after creation, on the Timer's thread, so it only posts the
        // close work to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finishOnUiThread();
            }
        }, 30000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops a pending close task from running after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
