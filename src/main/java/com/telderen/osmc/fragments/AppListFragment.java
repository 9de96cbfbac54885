/*
 * Base list fragment that adds a menu flag, an action-bar title helper, dialog navigation and a
 * guarded UI-thread runner. setHasOptionsMenu records its flag in menuEnabled, and
 * inflateOptionsMenu checks that flag before building the menu. The title and UI-thread helpers do
 * nothing while the fragment is detached, so callers need no lifecycle checks of their own.
 */
package com.telderen.osmc.fragments;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.telderen.osmc.OptionsMenuInterfaceInflater;
import com.fennora.osmo.ui.OsmoService;

public class AppListFragment extends ListFragment implements OptionsMenuInterfaceInflater {
    /**
     * Mirrors the value last passed to setHasOptionsMenu. It stays false until that method is
     * called.
     */
    private boolean menuEnabled = false;

    public AppListFragment() {
    }

    public boolean hasUcJournal() {
        // True unless the service reports a SIP-only configuration for this context.
        return !OsmoService.isSipOnlyConfigured(getContext());
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(hasMenu);
        menuEnabled = hasMenu;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menu.clear();
    }

    @Override
    public void inflateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if(menuEnabled) {
            onCreateOptionsMenu(menu, menuInflater);
        }
    }

    protected void setActionBarTitle(int stringId) {
        // requireActivity throws when the fragment is detached, so an untimely call is ignored
        // instead.
        if (isAdded()) {
            requireActivity().setTitle(stringId);
        }
    }

    protected void navigateToDialogFragment(String tag, DialogFragment dlgFragment) {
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

    public void runOnUiThread(Runnable runnable) {
        // The runnable is dropped without notice when the fragment is detached or hidden, so
        // callers cannot rely on it running.
        if (isAdded() && isVisible()) {
            requireActivity().runOnUiThread(runnable);
        }
    }
}
