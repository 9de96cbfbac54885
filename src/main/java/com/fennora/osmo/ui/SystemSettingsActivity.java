/*
 * Shows a yes/no dialogue built from intent extras and, on yes, carries out the operation code
 * passed with them. onCreate reads the operation, title, text and icon type and shows the dialogue
 * with this activity as the listener for both buttons. onClick acts on the stored operation and
 * then finishes the activity whichever button was pressed. Operation 1 tries to set the Wi-Fi
 * sleep policy to never, operation 2 opens FragmentHostActivity for the settings fragment, and any
 * other code only finishes.
 */
package com.fennora.osmo.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.telderen.osmc.activities.base.AppActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.fennora.osmo.log.Log;
import com.torrovo.osmo.R;

/**
 * Tasks:
 * - ask end user if s/he wants to activate settings
 * - then perform selected activation settings
 *
 */
public class SystemSettingsActivity extends AppActivity 
    implements DialogInterface.OnClickListener
{

    private AlertDialog dialog;
    /**
     * Taken from MSG_OPERATION, defaulting to 1, and read again when a button is clicked.
     */
    private int operation;

    private final static String LOG_ID = "[SystemSettingsActivity]";


    public SystemSettingsActivity ()
    {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton)
    {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            if(operation == 1) {
                try {
                    // A false result means the value was not written, and a SecurityException
                    // means the app may not write system settings; either case is only logged.
                    if (Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER)) {
                        Log.d(LOG_ID, "Set WIFI Policy to \"Never\", operation (" + operation + ")");
                    } else {
                        Log.e(LOG_ID, "WIFI Policy unchanged, operation (" + operation + ")");
                    }
                } catch (SecurityException ex) {
                    Log.e(LOG_ID, "WIFI Policy not permitted, operation (" + operation + ")");
                }
            }
            else if(operation == 2) {
                try {
                    Intent intent = new Intent(this, FragmentHostActivity.class);
                    intent.putExtra("fragment_id", "settings_fragment");
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Log.e(LOG_ID, "onClick - Intent Failure");
                }
            }
        }
        else {
            Log.d(LOG_ID, "Negative response chosen for operation (" + operation + ")");
        }
        // Runs for yes and no alike, so the activity never stays open after a choice.
        finish();//Also finish this activity on button press. 
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
            
        Bundle b = getIntent().getExtras();
        
        operation = b.getInt("MSG_OPERATION", 1);
        
        int msg_typ = b.getInt("MSG_TYPE", 0);
        int msg_title_id = b.getInt("MSG_TITLE_ID", R.string.app_name);
        // Has no default: the caller must pass a valid string resource id, as getString fails on
        // the 0 that getInt returns when it is absent.
        int msg_text_id = b.getInt("MSG_TEXT_ID");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(msg_title_id));
        
        // The text is parsed as HTML, so the resource may carry simple markup.
        builder.setMessage(Html.fromHtml(getString(msg_text_id)));

        // MSG_TYPE 0 (the default) gives the info icon, 1 gives the alert icon, and any other
        // value leaves the dialogue without an icon.
        if(msg_typ == 0) {
            builder.setIcon(android.R.drawable.ic_dialog_info);
        }
        else if(msg_typ == 1) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
            
        // Both buttons route to onClick, which tells them apart by whichButton.
        builder.setPositiveButton(R.string.yes, this);
        builder.setNegativeButton(R.string.no, this);
            
        dialog = builder.create();
        Log.d(LOG_ID, "Show dialog for operation (" + operation + ")...");
        dialog.show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Dismissing here keeps the dialogue from outliving the activity window.
        Dialog shownDialog = this.dialog;
        if ((shownDialog != null) && shownDialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
