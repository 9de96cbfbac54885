/*
 * Starts the foreground service after a broadcast when the auto-start preference is set, deferring
 * the start by 3000 ms on a Timer thread while goAsync keeps the broadcast pending until the task
 * ends.
 */
package com.fennora.osmo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.ui.OsmoService;

import java.util.Timer;
import java.util.TimerTask;

public class AutoStart extends BroadcastReceiver {
    PendingResult pendingResult;
    Timer timer;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("OSMO", "[AutoStart] onReceive " + intent.getAction());

        if (DefaultPrefs.getAutoStart(context)) {
            // Keep the broadcast alive until the delayed service start has run
            pendingResult = goAsync();
            Log.d("OSMO", "[AutoStart] OSMO will Start in 3 seconds.");
            timer = new Timer();
            timer.schedule(new StartServiceTask(context), 3000L);
        }
    }

    private class StartServiceTask extends TimerTask {
        final Context context;

        StartServiceTask(Context context) { this.context = context; }

        @Override
        public void run() {
            try {
                Log.d("OSMO", "[AutoStart] startService intent.");
                OsmoService.startForegroundOsmoService(context);
            } catch (Throwable t) {
                // Any Throwable is caught and logged, so the task still reaches finish below.
                Log.d("OSMO", "[AutoStart] crashed ", t);
            }

            // Releases the broadcast held by goAsync, after either a successful start or a logged
            // failure.
            pendingResult.finish();
            // Ends the Timer's background thread, since its single task has now run.
            timer.cancel();
        }
    }
}
