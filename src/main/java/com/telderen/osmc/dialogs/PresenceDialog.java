/*
 * Shows a one-field dialog for editing either the user's presence location or presence note, and
 * writes the committed text into the shared RestUser presence state. Callers go through
 * showDialog. It reuses the fragment registered under the "presence_dialog" tag or creates a new
 * one, copies the mode, starting text and listener onto it, and shows it unless it is already
 * added. onCreateDialog reads those fields to choose the title, prompt and length limit, so they
 * must be set before the dialog is built. Pressing OK runs invokeSave and then saveEnteredText,
 * which updates RestUser before it notifies the listener.
 */
package com.telderen.osmc.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telderen.osmc.dialogs.base.AppRetainDialogFragment;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.torrovo.osmo.R;

public class PresenceDialog extends AppRetainDialogFragment {
    public static final int PRESENCE_DIALOG_LOCATION_UPDATE = 0;
    public static final int PRESENCE_DIALOG_NOTE_UPDATE = 1;
    // Use this instance of the interface to deliver action events
    PresenceDialogListener listener;
    private EditText editText;
    /**
     * Location is the default when setDialogMode is never called.
     */
    private int mode = PRESENCE_DIALOG_LOCATION_UPDATE;
    /**
     * Starting text that onCreateDialog places in the field. It is empty unless setText supplies a
     * value.
     */
    private String text = "";

    private static PresenceDialog newInstance() {
        return new PresenceDialog();
    }

    /**
     * editText is only assigned in onCreateDialog, so this must run after the dialog has been
     * built. Location mode sets only the location. Any other mode value, note or otherwise, sets
     * the state message and then calls setPresenceStatusText.
     */
    private void saveEnteredText() {
        RestUser user = RestUser.getInstance();
        String text = editText.getText().toString();
        if (mode == PRESENCE_DIALOG_LOCATION_UPDATE)
            user.getPresenceState().setLocation(text);
        else {
            user.getPresenceState().setStateMessage(text);
            user.setPresenceStatusText();
        }

        // The listener is optional. RestUser is updated whether or not one is registered.
        if (listener != null)
            listener.onDialogPositiveClick(mode, text);
    }

    public interface PresenceDialogListener {
        /**
         * Called when dialog has been committed, indicates
         * result of dialog -> user has pressed ok etc.
         *
         * @param data ... a string representing the updated field
         */
        void onDialogPositiveClick(int mode, String data);
    }

    public static void showDialog(final FragmentManager fm, int mode, String text, PresenceDialogListener listener) {
        // Flushes pending transactions so that findFragmentByTag also sees a dialog whose show()
        // was committed but not yet executed. Without this, two quick calls could each add a
        // separate dialog.
        fm.executePendingTransactions();

        PresenceDialog dialog = null;
        Fragment fragment = fm.findFragmentByTag("presence_dialog");
        if (fragment != null) {
            // The cast assumes that only a PresenceDialog is ever registered under this tag.
            dialog = (PresenceDialog) fragment;
        } else
            dialog = newInstance();

        // Apply any params available
        dialog.setDialogMode(mode);
        dialog.setText(text);
        dialog.setPresenceDialogListener(listener);

        // An already added dialog gets the new fields, but its built view is not rebuilt. The new
        // mode and text only appear once onCreateDialog runs again.
        if (!dialog.isAdded())
            dialog.show(fm, "presence_dialog");
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build dialog, need to set text
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View contentView = View.inflate(getActivity(), R.layout.presence_location_note_dialog, null);
        editText = contentView.findViewById(R.id.editTextView);

        builder.setTitle(mode == PRESENCE_DIALOG_LOCATION_UPDATE ? R.string.update_location : R.string.update_note);
        ((TextView) contentView.findViewById(R.id.promptTextView)).setText(mode == PRESENCE_DIALOG_LOCATION_UPDATE ? R.string.new_location : R.string.new_note);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                invokeSave(PresenceDialog.this);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DismissDialogListener());

        // The filters are installed before setText runs, so a starting text that is too long is
        // cut to the limit as well. A mode value other than the two constants gets no length
        // limit.
        if (mode == PRESENCE_DIALOG_LOCATION_UPDATE) {
            /* length of location text clamped at 80 characters */
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(80);
            editText.setFilters(filters);
        } else if (mode == PRESENCE_DIALOG_NOTE_UPDATE) {
            /* length of note text clamped at 255 characters */
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(255);
            editText.setFilters(filters);
        }

        editText.setText(text);
        // Selecting everything on focus means the first keystroke replaces the old value instead
        // of appending to it.
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();

        builder.setView(contentView);

        return builder.create();
    }

    public void setDialogMode(int mode) {
        this.mode = mode;
    }

    public void setPresenceDialogListener(PresenceDialogListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
    }

    static void invokeSave(PresenceDialog presenceDialog) {
        presenceDialog.saveEnteredText();
    }
}
