/*
 * A DialogPreference for one forwarding entry. Clicking it goes through the PreferenceManager, so
 * the hosting fragment's onDisplayPreferenceDialog decides which dialog opens. requestTimeout
 * shows the configuration-failure alert.
 */
package com.fennora.osmo.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.torrovo.osmo.R;

public class CfwDialogPreference extends DialogPreference {
    public CfwDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CfwDialogPreference(Context context) {
        super(context, null);
    }

    public CfwDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CfwDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.cfw_pref_layout;
    }

    @Override
    protected void onClick() {
        // Routes through the manager rather than opening a dialog here, so a fragment override
        // such as CfwPreferences can open its own CfwDialog.
        getPreferenceManager().showDialog(this);
    }

    public void requestTimeout() {
        // Uses getContext(), so it must be called while the preference is still attached.
        MessageBox.instance().showAlert(getContext(), getContext().getString(R.string.request_timeout_message), getContext().getString(R.string.config_failure));
    }
}
