package com.telderen.osmc.activities.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class AppActivity extends AppCompatActivity {

    /**
     * True once finish() has been called or the activity is destroyed, so late callbacks can be
     * dropped.
     */
    public boolean isFinished() {
        return isFinishing() || isDestroyed();
    }
}
