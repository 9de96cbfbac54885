/*
 * Background thread that runs during a call while mobile data is unavailable. It polls the Wi-Fi
 * RSSI every five seconds and classifies it as good, weak or very weak. While the signal is weak
 * it shows a toast on every poll. On a throttled schedule chosen by shouldAlert it also vibrates
 * and plays a low-quality tone in the earpiece if the call is active. The loop ends when mobile
 * data becomes available or the SIP engine is missing or idle; as a Thread, each instance can be
 * started only once.
 */
package com.fennora.osmo.phone;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.widget.Toast;

import com.fennora.osmo.Constants;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.ui.MessageBox;
import com.fennora.osmo.ui.OsmoService;
import com.torrovo.osmo.R;
import com.torrovo.osmo.call.audio.play.EarpieceAudio;

/**
 * Monitor WiFi signal strength during a call. Need to vibrate and tell the user if the
 * signal is weak or very weak.
 */
public class MonitorWiFiQuality extends Thread {
    private static final String TAG = "[MonitorWiFiQuality]";

    private final Context context;
    private final Vibrator vibrator;
    private final WifiManager wifiManager;

    MonitorWiFiQuality(Context context, WifiManager wm) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        wifiManager = wm;
        setName("MonitoryWiFiQuality");
    }

    /**
     * Alerts fire on the first three polls of a quality episode and then on every fourth poll:
     * counters 0, 1, 2, 4, 8, 12. At five seconds per poll, that gives alerts at 0 s, 5 s and 10
     * s, then every 20 s. Without a vibrator nothing alerts, and the tone is skipped as well.
     */
    private boolean shouldAlert(int counter) {
        return vibrator != null && (counter < 3 || counter % 4 == 0);
    }

    private void playLowQualityTone() {
        SipEngine sip = OsmoService.sip;
        if (sip != null && sip.getCallState() == SipEngine.CallState.ACTIVE) {
            EarpieceAudio earpieceAudio = new EarpieceAudio(context, "low quality");
            earpieceAudio.startPlayingAudio(R.raw.lowwifitone03s, false, true, false);
        }
    }

    @Override
    public void run() {
        // wifiSignal keeps its last reading when getConnectionInfo returns null, and its starting
        // value of 0 counts as good. lastQuality is 0 for good, 1 for weak and 2 for very weak.
        int wifiSignal = 0;
        int lastQuality = 0;
        int counter = 0;
        while (!Wifi.isCellDataAvailable(context)) {
            SipEngine sip = OsmoService.sip;
            if (sip == null || sip.getCallState() == SipEngine.CallState.IDLE) {
                break;
            }
            if (wifiManager != null) {
                final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) wifiSignal = wifiInfo.getRssi();
            }
            // RSSI is in dBm, so -95 counts as very weak, -85 as weak and -70 as good.
            if (wifiSignal < -90) { // very weak
                // Entering very weak from either other state restarts the alert schedule at 0.
                if (lastQuality != 2) counter = 0;
                if (shouldAlert(counter)) {
                    vibrator.vibrate(Constants.Wifi.pattern2, -1);
                    playLowQualityTone();
                }
                MessageBox.instance().showToast(context, context.getString(R.string.wifi_signal_very_weak), Toast.LENGTH_SHORT);
                Log.i(TAG, "bad_media_streaming_quality");
                lastQuality = 2;
            } else if (wifiSignal < -80) { // weak
                // Coming from good restarts the burst of three alerts. Stepping back from very
                // weak sets the counter to 4, which alerts at once (4 % 4 == 0) but skips the
                // burst, then alerts at 8, 12 and so on.
                if (lastQuality == 0) counter  = 0;
                else if (lastQuality != 1) counter = 4;
                if (shouldAlert(counter)) {
                    vibrator.vibrate(Constants.Wifi.pattern1, -1);
                    playLowQualityTone();
                }
                MessageBox.instance().showToast(context, context.getString(R.string.wifi_signal_weak), Toast.LENGTH_SHORT);
                Log.i(TAG, "poor_media_streaming_quality");
                lastQuality = 1;
            } else {
                Log.i(TAG, "good_media_streaming_quality");
                lastQuality = 0;
            }
            try {
                sleep(5000);
            } catch (InterruptedException e) {
            }
            // Incremented after the sleep, so the first poll of each episode sees counter 0.
            counter++;
        }
    }
}
