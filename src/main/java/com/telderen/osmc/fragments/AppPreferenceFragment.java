/*
 * Abstract base for preference screens that adds the app's menu hook, dialog navigation, list
 * refresh, click logging and helpers for the UI thread and title. Unlike the other base fragments,
 * inflateOptionsMenu always rebuilds the menu, and onCreateOptionsMenu always clears it.
 * notifyDataSetChanged refreshes the preference list's adapter. runOnUiThread and setTitle do
 * nothing when there is no activity.
 */
package com.telderen.osmc.fragments;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telderen.osmc.OptionsMenuInterfaceInflater;
import com.telderen.osmc.activities.base.AppActivity;
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment;
import com.fennora.osmo.log.Log;

public abstract class AppPreferenceFragment extends PreferenceFragmentCompat implements OptionsMenuInterfaceInflater {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menu.clear();
    }

    @Override
    public void inflateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Runs without any options-menu check.
        onCreateOptionsMenu(menu, menuInflater);
    }

    public void navigateToDialogFragment(String tag, AppRetainDialogFragment dlgFragment) {
        final FragmentManager fm = getParentFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        // In case an old isolated instance exists, remove it
        Fragment oldFragment = fm.findFragmentByTag(tag);
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }
        ft.addToBackStack(null);

        dlgFragment.show(ft, dlgFragment.getTag());
    }

    /**
     * Synchronized on the fragment instance. Both the RecyclerView and its adapter may be absent
     * before the view is created, and in that case nothing is refreshed.
     */
    public synchronized void notifyDataSetChanged() {
        RecyclerView listView = getListView();
        if (null != listView) {
            RecyclerView.Adapter adapter = listView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Logs the key and title of each clicked preference, then defers to the default handling,
        // which decides the return value.
        Log.v("[AppPreferenceFragment]", "onPreferenceClick: " + preference.getKey() + " (" + preference.getTitle() + ")");
        return super.onPreferenceTreeClick(preference);
    }

    public void runOnUiThread(Runnable runnable) {
        // The getActivity check also covers a detach that happens between isAdded and the call,
        // since the activity is read again. A runnable submitted while hidden is dropped.
        if (isAdded() && isVisible() && getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    public void setTitle(CharSequence charSequence) {
        if (getActivity() != null) {
            // The cast assumes that every host activity is an AppActivity. Any other host throws a
            // ClassCastException.
            ActionBar bar = ((AppActivity) getActivity()).getSupportActionBar();
            if (bar != null) {
                bar.setTitle(charSequence);
            }
        }
    }
}
