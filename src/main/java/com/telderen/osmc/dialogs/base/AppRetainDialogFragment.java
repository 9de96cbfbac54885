package com.telderen.osmc.dialogs.base;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the app's dialog fragments. The instance is retained across configuration changes, so
 * its fields survive a rotation; new input arrives through updateFragmentArguments.
 */
public class AppRetainDialogFragment extends DialogFragment {

    /**
     * Closes the dialog with the negative button of an AlertDialog built by a subclass.
     */
    public class DismissDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            closeDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Dismisses this dialog, also when the host's state is already saved.
     */
    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Removes any fragment under tag and shows the dialog in the same transaction on the back
     * stack, so Back pops it.
     */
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
     * Returns the application object
     *
     * @return app
     */
    public Application getApplication() {
        return requireActivity().getApplication();
    }

    /**
     * Takes the extras of a new intent for the host while this fragment is shown. The arguments
     * bundle is refilled in place, since it cannot be replaced once the state is saved.
     * Subclasses call super and then apply the new arguments.
     */
    public void updateFragmentArguments(Bundle extras) {
        Bundle args = getArguments();
        if (args == null) {
            setArguments(extras);
            return;
        }
        args.clear();
        if (extras != null) {
            args.putAll(extras);
        }
    }
}
