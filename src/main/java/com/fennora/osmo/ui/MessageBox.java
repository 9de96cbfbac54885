/*
 * Gives the app one shared entry point for user notices: toasts and warning alerts. A toast is
 * packed into a Message and passed to an internal Handler, which shows it on the thread that first
 * created the singleton. An alert is an Intent that starts MessageBoxActivity with TYPE set to
 * WARNING, the text, the title, and either an operation code or a lifetime. The extra keys written
 * here must match the ones MessageBoxActivity reads.
 */
package com.fennora.osmo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennora.osmo.log.Log;
import com.torrovo.osmo.R;

import java.lang.ref.WeakReference;

public class MessageBox
{
   public static final String TITLE = "TITLE";

   /**
    * Created lazily by instance() and never reset, so it lives as long as the process.
    */
   private static MessageBox singleton = null;

   /**
    * Built in the constructor, so the Handler binds to the Looper of whichever thread first calls
    * instance(); that thread must have a Looper or construction fails.
    */
   private final Handler handler = new MessageBoxHandler(this);

   private static class MessageBoxHandler extends Handler {
      /**
       * Held weakly so a queued message does not keep the MessageBox reachable; handleMessage
       * never reads it.
       */
      final WeakReference<MessageBox> owner;

      MessageBoxHandler(MessageBox owner) {
         this.owner = new WeakReference<MessageBox>(owner);
      }

      public void handleMessage(Message msg)
      {
         // Any failure while building or showing the toast is swallowed, so a bad context or
         // missing text just shows nothing.
         try {
            switch (msg.what) {
            // Code 1 is the only one showToast sends; any other code is ignored.
            case 1:
               Context context = (Context) msg.obj;

               Bundle bundle = msg.getData();
               String text = bundle.getString("MESSAGE");
               // A TL of 0 gives a short toast, and any other value, e.g. 1 or 5, gives a long
               // one.
               int data = bundle.getInt("TL");

               Log.d("[MessageBox]", "makeText - text (" + text + ")");

               Toast.makeText(
                  context,
                  text,
                  data == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();

               return;
            default:
               return;
            }
         } catch (Exception e) {}
      }
   }

   public static synchronized MessageBox instance()
   {
      if (singleton == null) {
         Log.i("[MessageBox]", "Creating MessageBox singleton.");
         singleton = new MessageBox();
      }

      return singleton;
   }

   public synchronized void showAlert(Context context,
      String message,
      String title)
   {
      Intent intent = new Intent();
      intent.setClass(context, MessageBoxActivity.class);
      intent.setFlags(0x10000000);
      // The message is matched case-insensitively against string resources to pick the dialog's
      // buttons and its positive action. For example, the wifi_policy_text string gives operation
      // 1, whose Yes changes the Wi-Fi sleep policy. An unmatched message gets no MSG_OPERATION
      // and so shows a plain OK dialog.
      if (message.equalsIgnoreCase(context.getString(R.string.call_without_wifi))) {
         intent.putExtra("MSG_OPERATION", 3);
      } else if (message.equalsIgnoreCase(context.getString(R.string.wifi_policy_text))) {
         intent.putExtra("MSG_OPERATION", 1);
      } else if (message.equalsIgnoreCase(context.getString(R.string.disable_mutual_da))) {
         intent.putExtra("MSG_OPERATION", 5);
      } else if (message.equalsIgnoreCase(context.getString(R.string.call_without_wifi_3g))) {
         intent.putExtra("MSG_OPERATION", 6);
      } else if (message.equalsIgnoreCase(context.getString(R.string.existing_call_on_hold_retrieve))) {
         intent.putExtra("MSG_OPERATION", 11);
      }
      intent.putExtra("TYPE", "WARNING");
      intent.putExtra("MSG", message);
      intent.putExtra("TITLE", title);

      context.startActivity(intent);
   }

   public synchronized void showToast(Context c, String message, int length)
   {
      Message msg = Message.obtain();

      Bundle bundle = new Bundle();
      bundle.putString("MESSAGE", message);
      bundle.putInt("TL", length);

      msg.setData(bundle);
      msg.what = 1;
      // The context rides in obj, and the handler makes the toast with it.
      msg.obj = c;

      msg.setTarget(this.handler);
      msg.sendToTarget();
   }

   public synchronized void showAlert(Context context,
      String message,
      String title,
      int operation)
   {
      Intent intent = new Intent();
      intent.setClass(context, MessageBoxActivity.class);
      intent.setFlags(0x10000000);
      intent.putExtra("MSG_OPERATION", operation);
      intent.putExtra("TYPE", "WARNING");
      intent.putExtra("MSG", message);
      intent.putExtra("TITLE", title);

      context.startActivity(intent);
   }

   public synchronized void showAlert(Context context,
      int delay,
      String message,
      String title)
   {
      Intent intent = new Intent();
      intent.setClass(context, MessageBoxActivity.class);
      intent.setFlags(0x10000000);
      intent.putExtra("TYPE", "WARNING");
      intent.putExtra("MSG", message);
      intent.putExtra("TITLE", title);
      // Only this overload sets DELAY; the other two leave MessageBoxActivity to fall back to its
      // 60000 ms default. A delay of 0 or less turns auto-close off.
      intent.putExtra("DELAY", delay);

      context.startActivity(intent);
   }
}
