/*
 * Base fragment that gives a fragment the app's options-menu hook and a helper for opening a
 * retained dialog fragment. onCreateOptionsMenu clears whatever the superclass or other
 * contributors added, so subclasses call super first and then add their own items.
 * inflateOptionsMenu only forwards to it when the fragment has declared an options menu.
 * navigateToDialogFragment removes any old fragment stored under the given tag and shows the new
 * dialog in the same transaction, which is put on the back stack.
 */
package com.telderen.osmc.fragments;

import android.annotation.SuppressLint;
import android.app.Application;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telderen.osmc.OptionsMenuInterfaceInflater;
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment;

public class AppFragment extends Fragment implements OptionsMenuInterfaceInflater {

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void inflateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // hasOptionsMenu is a restricted API, which is why the lint suppression is needed.
        if(hasOptionsMenu()) {
            onCreateOptionsMenu(menu, menuInflater);
        }
    }

    public void navigateToDialogFragment(String tag, AppRetainDialogFragment dlgFragment) {
        final FragmentManager fm = getParentFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        // In case an old isolated instance exists, remove it
        Fragment oldFragment = fm.findFragmentByTag(tag);
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }
        // Because the transaction is on the back stack, Back pops the dialog and restores any
        // fragment removed above. show() commits the transaction.
        ft.addToBackStack(null);

        dlgFragment.show(ft, dlgFragment.getTag());
    }

    /**
     * Returns the application object
     *
     * @return app
     */
    public Application getApplication() {
        return requireActivity().getApplication();
    }
}
