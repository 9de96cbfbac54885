package com.telderen.osmc.activities.base;

import android.preference.PreferenceActivity;

/**
 * Base of the screens built from framework preference XML.
 */
public class AppPreferenceActivity extends PreferenceActivity {
}
