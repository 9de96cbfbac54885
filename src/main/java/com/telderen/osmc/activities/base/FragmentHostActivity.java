package com.telderen.osmc.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.telderen.osmc.OptionsMenuInterfaceInflater;
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.ui.CfwPreferences;
import com.fennora.osmo.ui.fragments.BarcodeScannerFragment;
import com.fennora.osmo.ui.fragments.CertificateManagement;
import com.fennora.osmo.ui.fragments.ChatFragment;
import com.fennora.osmo.ui.fragments.ChatHistoryFragment;
import com.fennora.osmo.ui.fragments.ContactsGroupsFragment;
import com.fennora.osmo.ui.fragments.EditConferenceFragment;
import com.fennora.osmo.ui.fragments.EditDevicesFragment;
import com.fennora.osmo.ui.fragments.Settings;
import com.torrovo.osmo.R;
import com.torrovo.osmo.huntgroup.HuntGroupFragment;
import com.torrovo.osmo.ui.dialpad.DialpadFragment;

/**
 * Shows one fragment, chosen by the string extra "fragment_id". The fragment gets the intent's
 * extras as its arguments and the id as its tag. A new intent for the fragment already shown
 * hands it the new extras; any other id replaces it.
 */
public class FragmentHostActivity extends AppActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    private static final String TAG = "[FragmentHostActivity]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container has the id of the account settings container, which
        // BarcodeScannerFragment adds itself to.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.settings);
        setContentView(container);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showFragment(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Fragment current = getSupportFragmentManager().findFragmentByTag(getFragmentId(intent));
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (current instanceof AppRetainDialogFragment) {
            ((AppRetainDialogFragment) current).updateFragmentArguments(extras);
        } else if (current instanceof ChatFragment) {
            ((ChatFragment) current).updateFragmentArguments(extras);
        } else {
            showFragment(intent);
        }
    }

    /**
     * The id of the fragment to show for an intent.
     */
    protected String getFragmentId(Intent intent) {
        return intent.getStringExtra("fragment_id");
    }

    private void showFragment(Intent intent) {
        String fragmentId = getFragmentId(intent);
        Fragment fragment = createFragment(fragmentId);
        if (fragment == null) {
            Log.e(TAG, "No fragment for fragment_id " + fragmentId);
            finish();
            return;
        }
        fragment.setArguments(intent.getExtras() != null ? intent.getExtras() : new Bundle());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, fragment, fragmentId)
                .commit();
    }

    private static Fragment createFragment(String fragmentId) {
        if (fragmentId == null) {
            return null;
        }
        switch (fragmentId) {
            case "[CfwPreferencesFragment]":
                return new CfwPreferences();
            case "barcode_scanner_fragment":
                return new BarcodeScannerFragment();
            case "certificate_management":
                return new CertificateManagement();
            case "chat_fragment":
                return new ChatFragment();
            case "chat_history_fragment":
                return new ChatHistoryFragment();
            case "dialpad_fragment":
                return new DialpadFragment();
            case "edit_conference_fragment":
                return new EditConferenceFragment();
            case "edit_devices_fragment":
                return new EditDevicesFragment();
            case "fragment_hunt_group":
                return new HuntGroupFragment();
            case "group_fragment":
                return new ContactsGroupsFragment();
            case "settings_fragment":
                return new Settings();
            default:
                return null;
        }
    }

    /**
     * Lets the shown fragment build the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings);
        if (fragment instanceof OptionsMenuInterfaceInflater) {
            ((OptionsMenuInterfaceInflater) fragment).inflateOptionsMenu(menu, getMenuInflater());
        }
        return true;
    }

    /**
     * Up goes back like the Back key, so the fragments' back callbacks see it.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A preference sub-screen opens in a new host, with the screen's key as root.
     */
    @Override
    public boolean onPreferenceStartScreen(@NonNull PreferenceFragmentCompat fragmentCompat, @NonNull PreferenceScreen preferenceScreen) {
        Intent intent = new Intent(this, FragmentHostActivity.class);
        intent.putExtra("fragment_id", "settings_fragment");
        intent.putExtra(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        startActivity(intent);
        return true;
    }
}
