/*
 * Shows a single about dialog whose view is inflated from a layout, with the formatted version
 * code written into one text view and any web URLs in that text turned into links. showDialog
 * looks up the fragment registered under the tag "about_dialog", reuses it if one exists, and
 * shows it only when it is not yet added. isShowing uses the same tag lookup, so both methods must
 * keep the same tag.
 */
package com.telderen.osmc.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telderen.osmc.dialogs.base.AppRetainDialogFragment;
import com.fennora.osmo.util.Versions;
import com.torrovo.osmo.R;

public class AboutDialog extends AppRetainDialogFragment {

    public static boolean isShowing(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag("about_dialog") != null;
    }

    /**
     * Linkify scans the text already set on the view, so it has to run after setText; text set
     * later would carry no link spans.
     */
    private void bindVersionText(View view) {
        TextView version = view.findViewById(R.id.aboutVersionTextViewId);
        version.setText(Versions.getVersionCodeFormatted(view.getContext(), false));
        Linkify.addLinks(version, Linkify.WEB_URLS);
    }

    public static AboutDialog newInstance() {
        AboutDialog fragment = new AboutDialog();
        return fragment;
    }

    public static void showDialog(FragmentManager fragmentManager) {
        AboutDialog dialog = null;

        // An about dialog already registered under the tag is reused and not shown a second time,
        // so a manager holds at most one.
        Fragment fragment = fragmentManager.findFragmentByTag("about_dialog");
        if (fragment != null) {
            dialog = (AboutDialog) fragment;
        } else {
            dialog = AboutDialog.newInstance();
        }
        // A fragment found by tag is normally already added, so this guard usually only lets a
        // newly created instance be shown.
        if (!dialog.isAdded()) {
            dialog.show(fragmentManager, "about_dialog");
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        // The view is inflated with no parent because the AlertDialog supplies the container it is
        // placed in.
        View view = View.inflate(getActivity(), R.layout.about_layout, null);
        bindVersionText(view);

        builder.setView(view);
        return builder.create();
    }
}
