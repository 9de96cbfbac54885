/*
 * Asks for a group chat name in a fragment dialog and passes that name, together with the
 * participant list, to a listener. showDialog first flushes pending transactions so that a
 * just-committed instance is found by its tag, then reuses or creates the fragment, sets its
 * style, participants and listener, and shows it if it is not added. OK takes the typed text as
 * the name, while Skip takes a fixed string resource, and both then notify the listener and close
 * the dialog. The listener and participants live only in plain fields set by showDialog, not in
 * fragment arguments.
 */
package com.telderen.osmc.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telderen.osmc.dialogs.base.AppRetainDialogFragment;
import com.torrovo.osmo.R;

import java.util.ArrayList;

public class ChatNameDialog extends AppRetainDialogFragment {
    private ChatNameDialogListener listener;
    private EditText nameEditText = null;
    private String chatName = "";
    private ArrayList<String> participants = null;

    public ChatNameDialog() {
        //  empty
    }

    public static boolean isShowing(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag("chat_name_dialog") != null;
    }

    /**
     * Static entry point used by both button handlers, so each one goes through completeDialog.
     */
    static void handleButtonClick(ChatNameDialog dlg, boolean skip) {
        dlg.completeDialog(skip);
    }

    private static ChatNameDialog createInstance() {
        ChatNameDialog f = new ChatNameDialog();
        return f;
    }

    /**
     * Needs onCreateDialog to have run first, because nameEditText is only assigned there. A null
     * listener just skips the callback, and closeDialog still runs.
     */
    private void completeDialog(boolean skip) {
        if (skip) {
            chatName = getString(R.string.groupChat);
        } else {
            chatName = nameEditText.getText().toString();
        }
        if (listener != null) {
            listener.onDialogButtonClick(chatName, participants);
        }
        closeDialog();
    }

    public interface ChatNameDialogListener {
        void onDialogButtonClick(String chatName, ArrayList<String> participants);
    }

    public static void showDialog(final FragmentManager fragmentManager, ChatNameDialogListener listener, ArrayList<String> participants) {

        // Execute any existing pending transactions
        fragmentManager.executePendingTransactions();

        ChatNameDialog dialog;
        final Fragment fragment = fragmentManager.findFragmentByTag("chat_name_dialog");
        if (fragment != null) {
            dialog = ((ChatNameDialog) fragment);
        } else {
            dialog = ChatNameDialog.createInstance();
        }
        // The style is set on reused instances too and must be set before show for it to take
        // effect.
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppOsmo_NoActionBar_FullScreen);
        dialog.participants = participants;
        // Reassigning these on a reused fragment replaces the previous caller's listener and
        // participant list.
        dialog.listener = listener;
        if (!dialog.isAdded()) {
            dialog.show(fragmentManager, "chat_name_dialog");
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(getString(R.string.new_group_chat));

        View view = View.inflate(getActivity(), R.layout.chatname_dialog_layout, null);
        nameEditText = (EditText) view.findViewById(R.id.EditText01);
        // The initial value read here is replaced in completeDialog when a button is pressed.
        chatName = nameEditText.getText().toString();

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleButtonClick(ChatNameDialog.this, false);
            }
        });

        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleButtonClick(ChatNameDialog.this, true);
            }
        });

        builder.setView(view);
        return builder.create();
    }
}
