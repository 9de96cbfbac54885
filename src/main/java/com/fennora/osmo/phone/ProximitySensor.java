/*
 * Turns proximity sensor readings into a screen-off wake lock during calls. Each reading is
 * classified as near or far: near acquires a proximity screen-off wake lock, and far releases and
 * drops it. The lock is created lazily on the next sensor event after it is dropped. Registered as
 * a lifecycle observer, the listener is registered on create and resume and unregistered on pause,
 * stop and destroy. The wake lock is touched only when the context is a CallActivity.
 */
package com.fennora.osmo.phone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.ui.CallActivity;

import java.util.List;

public class ProximitySensor implements SensorEventListener, LifecycleObserver {
    private static final String LOG_TAG = "[ProximitySensor]";
    /**
     * Not infinity but a threshold: sensors whose maximum range exceeds it are treated as
     * wide-range, and narrow-range readings at or above it count as far.
     */
    private static final float POSITIVE_INFINITY = 100.0f;
    private final Context context;
    private List<Sensor> sensors;
    PowerManager powerManager;
    /**
     * Held while near; released and set to null on far or destroy, so the next event creates a
     * fresh one.
     */
    PowerManager.WakeLock wakeLock;

    public ProximitySensor(Context context) {
        this.context = context;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensors = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);

        if (sensors == null || sensors.size() == 0) {
            Log.w(LOG_TAG, "Proximity sensor not found on device");
            // Null marks the absence of a sensor, so both registration methods return early.
            sensors = null;
        }
    }
    private void onNearState() {
        Log.d(LOG_TAG, "NEAR STATE");

        if (context instanceof CallActivity ) {
            // Null until the first sensor event arrives; the isHeld check avoids acquiring the
            // lock twice.
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }


    /**
     * Also bound to destroy, so a held lock is released when the owner goes away.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void processFarState() {
        Log.d(LOG_TAG, "FAR STATE");

        if (context instanceof CallActivity ) {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) wakeLock.release();
                wakeLock = null;
            }
            Log.i(LOG_TAG, "onSensorChanged FAR");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void registerListener() {
        if (sensors == null) return;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int i=0; i<sensors.size(); i++) {
            // A false return leaves that sensor unregistered and is only logged.
            if (sensorManager.registerListener(this, sensors.get(i), SensorManager.SENSOR_DELAY_UI)) {
                Log.d(LOG_TAG, "Sensor (" + sensors.get(i).getName() + ") is now registered.");
            } else {
                Log.d(LOG_TAG, "Unable to register (" + sensors.get(i).getName() + ").");
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void registerOnResume() {
        registerListener();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void unregisterListener() {
        if (sensors == null) return;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int i=0; i<sensors.size(); i++) {
            sensorManager.unregisterListener(this, sensors.get(i));
            Log.d(LOG_TAG, "Sensor (" + sensors.get(i).getName() + ") is now unregistered.");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void unregisterOnPause() {
        unregisterListener();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void unregisterOnStop() {
        unregisterListener();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Do nothing.
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Keep the current wake lock so a held one can still be released
        if (wakeLock == null) {
            powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // While this lock is held, the platform turns the screen off when the sensor reports
            // near.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    context.getPackageName() + " screenWakeLock");
        }

        Log.d(LOG_TAG, "HAPPY:  (" + event.sensor.getName() + ") received, max range ("
                + event.sensor.getMaximumRange() + ") accuracy (" +
                event.accuracy + "), value (" + event.values[0] + ")");

        // Wide range, e.g. maximum 1000: a value of 3 is near (below 5), and 50 is far.
        if (event.sensor.getMaximumRange() > POSITIVE_INFINITY) {
            if (event.values[0] < 5) {
                Log.d(LOG_TAG, "Near proximity for sensors reporting a Wide Range");
                onNearState();
            } else {
                Log.d(LOG_TAG, "Far proximity for Wide Range");
                processFarState();
            }
        } else {
            // Compare the received value with 10% of the maximum range to determine
            // the state.
            if (event.values[0] < POSITIVE_INFINITY && event.values[0] < (event.sensor.getMaximumRange() * 0.1)) {
                // Narrow range, e.g. maximum 5: the threshold is 0.5, so a value of 0 is near,
                // while 0.5 or 5 is far.
                Log.d(LOG_TAG, "Near proximity for sensors reporting a Narrow Range");
                onNearState();
            } else {
                Log.d(LOG_TAG, "Far proximity for Narrow Range");
                processFarState();
            }
        }
    }
}
