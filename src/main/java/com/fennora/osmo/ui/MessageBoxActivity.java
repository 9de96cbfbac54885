/*
 * Shows one alert dialog built from the Intent extras that MessageBox sends, and carries out the
 * action tied to its operation code. onCreate reads the type, title, text, lifetime and operation,
 * chooses the buttons and schedules an automatic close. onStart shows the dialog and registers a
 * receiver, onStop undoes both, and onDestroy cancels the timer. The activity is also the dialog's
 * click listener, so onClick reads the operation field set in onCreate to decide what a positive
 * answer does, such as changing a system setting, a preference or a call's state.
 */
package com.fennora.osmo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.telderen.osmc.activities.base.AppActivity;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.torrovo.osmo.R;
import com.torrovo.osmo.util.RegisterReceiverUtil;

public class MessageBoxActivity extends AppActivity implements DialogInterface.OnClickListener
{
   public static final String ALERT_TYPE_INFO = "INFO";
   public static final String ALERT_TYPE_WARNING = "WARNING";
   public static final String ALERT_TYPE_ERROR = "ERROR";

   public static final String EXTRA_ALERT_TYPE = "TYPE";
   public static final String EXTRA_ALERT_TITLE = "TITLE";
   public static final String EXTRA_ALERT_MSG = "MSG";
   public static final String EXTRA_ALERT_LIFETIME = "DELAY";
   public static final String EXTRA_BUTTON = "BUTTON";

   public static final String EXTRA_MSG_OPERATION = "MSG_OPERATION";

   public static final int OPERATION_CELLULAR_NUMBER = 2;
   public static final int OPERATION_WIFI_POLICY = 1;
   public static final int OPERATION_CALL_WITHOUT_WIFI = 3;
   public static final int OPERATION_CLEAR_CALL = 4;
   public static final int OPERATION_DISABLE_MDA = 5;
   public static final int OPERATION_CELLULAR_OR_SIP_3G = 6;

   public static final int OPERATION_REMOVE_VIDEO = 10;

   public static final int OPERATION_RETRIEVE_CALL = 11;
   public static final int OPERATION_CLEAR_HELD_CALL = 12;

   /**
    * Lifetime in milliseconds used when the Intent has no DELAY extra, so alerts started without
    * one close after a minute.
    */
   public static final int DEFAULT_LIFETIME = 60000;

   /**
    * Created on the main thread during construction; it runs closeTask there.
    */
   private final Handler handler = new Handler();
   private CloseWindowRunnable closeTask;

   /**
    * Read from the Intent in onCreate; it is 0 when absent, which gives a single OK button.
    */
   private int operation;
   private AlertDialog dialog;

   /**
    * Registered in onStart and unregistered in onStop, so it is live only while the activity is
    * started; it only logs what it receives.
    */
   private final BroadcastReceiver callNotAvailableReceiver = new BroadcastReceiver()
   {
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();

         Log.i("[MessageBoxActivity]", "BroadcastReceiver:OnReceive(): action = " + action);

         if ("com.torrovo.osmo.action.CALL_NOT_AVAILABLE".equalsIgnoreCase(action))
         {
            Log.i("[MessageBoxActivity]", "CALL_NOT_AVAILABLE Intent Received");
         }
      }
   };

   /**
    * Only operations 1, 4, 5, 11 and 12 act on a positive answer; any other operation only closes
    * the activity here.
    */
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      // The lone OK of a plain alert is wired as the negative button, so it lands in the else
      // branch and just closes the activity.
      if (which == DialogInterface.BUTTON_POSITIVE) {
         switch (operation) {
         case 1:
            try {
               // putInt returns false when the write does not take effect, and throws
               // SecurityException when the app may not write system settings; in every case the
               // activity then closes.
               if (Settings.System.putInt(getContentResolver(), "wifi_sleep_policy", 2)) {
                  Log.d("[MessageBoxActivity]", "Set WIFI Policy to \"Never\", operation (" + this.operation + ")");
               } else {
                  Log.e("[MessageBoxActivity]", "WIFI Policy unchanged, operation (" + this.operation + ")");
               }
            } catch (SecurityException ex) {
               Log.e("[MessageBoxActivity]", "WIFI Policy not permitted, operation (" + this.operation + ")");
            }

            finish();
            break;
         case 4:
            try {
               Log.d("[MessageBoxActivity]", "Call will be cleared");

               MessageBox.instance().showToast(this, getString(R.string.will_clear_call), 0);

               Intent callIntent = OsmoService.csta.getCallAvailableIntent();

               // An active connection known to CallControl is cleared through it first. Only when
               // there is none and a call-available Intent exists does the sip object clear the
               // call. CALL_CLEAR is broadcast afterward whichever branch ran.
               String connectionId = CallControl.getInstance().getActiveConnectionId();

               if (connectionId != null)
                  CallControl.getInstance().clearConnection(connectionId);
               else if (callIntent != null) {
                  OsmoService.sip.clearConnection();
               }

               sendBroadcast(new Intent("com.torrovo.osmo.action.CALL_CLEAR"));

               finish();
            } catch (Exception e) {
               Log.e("[MessageBoxActivity]", "onClick - Intent Failure");
            }

            break;
         case 5:
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("use_mda", false);
            // commit writes synchronously, so use_mda is stored as false before the activity
            // finishes.
            editor.commit();

            Log.d("[MessageBoxActivity]", "Mutual Digest Authentication disabled by user.");
            finish();
            break;
         default:
            finish();
            break;
         case 11:
            try {
               Log.d("[MessageBoxActivity]", "Call will be retrieved");

               MessageBox.instance().showToast(this, getString(R.string.will_retrieve_call), 0);

               OsmoService.sip.cstaRetrieveCall();

               finish();
            } catch (Exception e) {
               Log.e("[MessageBoxActivity]", "onClick - Intent Failure");
            }

            break;
         case 12:
            try {
               Log.d("[MessageBoxActivity]", "Call will be cleared");

               MessageBox.instance().showToast(this, getString(R.string.will_clear_call), 0);

               // Targets the held connection rather than the active one, and unlike operation 4 it
               // has no sip fallback.
               String connectionId = CallControl.getInstance().getHeldConnectionId();
               CallControl.getInstance().clearConnection(connectionId);

               sendBroadcast(new Intent("com.torrovo.osmo.action.CALL_CLEAR"));

               finish();
            } catch (Exception e) {
               Log.e("[MessageBoxActivity]", "onClick - Intent Failure");
            }
         }
      }
      else {
         Log.d("[MessageBoxActivity]", "Negative response chosen for operation (" + this.operation + ")");

         finish();
      }
   }

   public void onCreate(Bundle icicle)
   {
      super.onCreate(icicle);

      Bundle extras = getIntent().getExtras();
      if (extras == null)
      {
         finish();
         return;
      }

      String type = extras.getString("TYPE");
      String title = extras.getString("TITLE");
      String msg = extras.getString("MSG");
      // getInt defaults keep a missing DELAY at 60000 ms and a missing operation at 0.
      int delay = extras.getInt(EXTRA_ALERT_LIFETIME, DEFAULT_LIFETIME);
      operation = extras.getInt(EXTRA_MSG_OPERATION, 0);

      // A message containing the [HIDE_EXCEPTION] marker is logged and dropped. The activity
      // finishes with dialog still null, which is why onStart and onStop check it.
      if ((TextUtils.isEmpty(msg)) || (!msg.contains("[HIDE_EXCEPTION]")))
      {
         Log.d("[MessageBoxActivity]",
            "onCreate() - Display Message: type (" + type + "), title (" + title + "), msg (" + msg + ")");
      }
      else
      {
         Log.d("[MessageBoxActivity]",
            "onCreate() - Skipped Display Message: type (" + type + "), title (" + title + "), msg (" + msg + ")");
         finish();
         return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title);
      builder.setMessage(msg);

      if ("INFO".equalsIgnoreCase(type)) {
         builder.setIcon(17301659);
      } else {
         builder.setIcon(17301543);
      }

      // For example, operation 6 gets Cellular as the positive button and the 3G label as the
      // negative one, operation 11 gets Yes and No, and operation 0 gets only OK.
      if (operation > 0) {
         if (operation != 6) {
            if (operation > 0) {
               builder.setPositiveButton(R.string.yes, this);
               builder.setNegativeButton(R.string.no, this);
            }
         } else {
            builder.setPositiveButton(R.string.cellular, this);
            builder.setNegativeButton(R.string.osmo_3g, this);
         }
      }
      else {
         builder.setNegativeButton(R.string.ok, this);
      }

      this.dialog = builder.create();
      // A touch outside the dialog does not dismiss it, so the user must pick a button or wait for
      // the lifetime timer.
      this.dialog.setCanceledOnTouchOutside(false);

      // Close the alert automatically once its lifetime has elapsed
      if (delay > 0) {
         this.closeTask = new CloseWindowRunnable();

         this.handler.postDelayed(this.closeTask, delay);

         Log.d("[MessageBoxActivity]", "Delay = " + Integer.toString(delay));
      }
   }

   public void onDestroy()
   {
      super.onDestroy();
      // Stops a pending auto-close from running after destruction, then dismisses the dialog if it
      // is still up before the activity goes away.
      this.handler.removeCallbacks(this.closeTask);
      if ((this.dialog != null) && (this.dialog.isShowing()))
      {
         Log.d("[MessageBoxActivity]", "onDestroy() - dismiss dialog");
         this.dialog.dismiss();
      } else {
         Log.d("[MessageBoxActivity]", "onDestroy()");
      }
   }

   @Override
   public void onStart()
   {
      super.onStart();

      // dialog is null when onCreate returned early because there were no extras or the message
      // was hidden; in that case no receiver is registered.
      if (dialog == null)
      {
         return;
      }

      Log.d("[MessageBoxActivity]", "onStart() - showing: " + this.dialog.isShowing());

      final IntentFilter callNotAvailableFilter = new IntentFilter("com.torrovo.osmo.action.CALL_NOT_AVAILABLE");

      RegisterReceiverUtil.INSTANCE.registerContextReceiver(this, callNotAvailableReceiver, callNotAvailableFilter);

      // The dialog is shown here rather than in onCreate, so it appears again each time the
      // activity returns to the foreground after onStop dismissed it.
      if (!this.dialog.isShowing()) {
         this.dialog.show();
      }
   }

   public void onStop()
   {
      super.onStop();

      if (dialog == null)
      {
         return;
      }

      Log.d("[MessageBoxActivity]", "onStop() - showing: " + this.dialog.isShowing());

      // Pairs with the registration in onStart; both are skipped together when dialog is null.
      unregisterReceiver(this.callNotAvailableReceiver);

      if (this.dialog.isShowing())
         this.dialog.dismiss();
   }

   /**
    * Posted with the lifetime delay; it closes the activity whether or not the user has answered.
    */
   private class CloseWindowRunnable
      implements Runnable
   {
      private CloseWindowRunnable()
      {
      }

      public void run()
      {
         Log.d("[MessageBoxActivity]", "CloseWindowRunnable");

         MessageBoxActivity.this.finish();
      }
   }

   private class VideoModeSelections
      implements DialogInterface.OnClickListener
   {
      MessageBoxActivity activity;

      private VideoModeSelections()
      {
      }

      /**
       * Maps the chosen list index to the first argument of updateVideo: 0 gives 3, 1 gives 1, and
       * 2 gives 0. Any other index changes nothing but still closes the activity.
       */
      public void onClick(DialogInterface dialog, int which)
      {
         switch (which) {
         case 0:
            OsmoService.sip.updateVideo(3, true);
            break;
         case 1:
            OsmoService.sip.updateVideo(1, true);
            break;
         case 2:
            OsmoService.sip.updateVideo(0, true);
         }

         this.activity.finish();
      }
   }

   private class RemoveVideoOptions
      implements DialogInterface.OnClickListener
   {
      MessageBoxActivity activity;

      private RemoveVideoOptions()
      {
      }

      /**
       * Index 0 gives updateVideo(1, true) and index 1 gives updateVideo(0, true). Either way the
       * activity field is used to finish.
       */
      public void onClick(DialogInterface dialog, int which)
      {
         switch (which) {
         case 0:
            OsmoService.sip.updateVideo(1, true);
            break;
         case 1:
            OsmoService.sip.updateVideo(0, true);
         }

         this.activity.finish();
      }
   }
}
