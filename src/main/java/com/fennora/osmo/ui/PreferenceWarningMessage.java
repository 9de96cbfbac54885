package com.fennora.osmo.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceGroup;

import com.torrovo.osmo.R;

/**
 * Preference group shown with the preference_message layout.
 */
class PreferenceWarningMessage extends PreferenceGroup {

    /**
     * The (Context, AttributeSet) constructor lets the group be inflated from preference XML.
     */
    public PreferenceWarningMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before the row is created: the layout is read when its view is made, not at bind.
        setLayoutResource(R.layout.preference_message);
    }
}
