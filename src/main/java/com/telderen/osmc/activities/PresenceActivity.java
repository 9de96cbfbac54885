/*
 * Shows the user's presence as a table of five or six selectable state rows, with location, note
 * and time-zone fields. onStart and the Refresh menu item load the state list for the user's
 * deployment mode. When the list has more than four entries and the user is logged in, they post a
 * message, and PresenceHandler then calls setListItems to fill the rows and mark the current
 * state. Tapping a row stores its state in presence and applies it to the shared RestUser.
 * Location and note edits go through PresenceDialog and come back via onDialogPositiveClick, and a
 * refresh broadcast also reruns setListItems.
 */
package com.telderen.osmc.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.splashscreen.SplashScreen;

import com.telderen.osmc.LogToFile;
import com.telderen.osmc.activities.base.AppActivity;
import com.telderen.osmc.dialogs.PresenceDialog;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.util.UserPresenceUtil;
import com.jalnoren.webservice.presence.PresenceStatus64_Android;
import com.torrovo.osmo.R;
import com.torrovo.osmo.util.RegisterReceiverUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Serves as the click listener for the location and note views and as the listener for
 * PresenceDialog results.
 */
public class PresenceActivity
    extends AppActivity
    implements View.OnClickListener, PresenceDialog.PresenceDialogListener
{
    /**
     * Presence value in its 64 state form. It is set from the server state in onStart and on
     * refresh, then replaced by the tapped row's entry in OnClickListener, which applies it.
     */
    private int presence;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private BroadcastReceiver receiver;
    /**
     * State values, one per table row in order, and null until onStart or a refresh loads them.
     * setListItems reads indexes 0 to 4 without a length check and index 5 only when the length is
     * above five.
     */
    private int[] presenceStates = null;

    /**
     * Location and note start empty, which updateAdditionalInfo shows as the notSet string rather
     * than blank text.
     */
    private String location = "";
    private String notice = "";
    /**
     * Shared singleton that holds the presence state read and written by the methods and listeners
     * here.
     */
    private final RestUser restUser = RestUser.getInstance();

    /**
     * Built while the activity is constructed, so its messages are handled on that thread's
     * looper. Sending to it queues setListItems to run after the current callback returns.
     */
    private final Handler handler = new PresenceHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Theme and splash screen are set up before super.onCreate and setContentView, the order
        // the splash-screen library expects.
        setTheme(R.style.Theme_AppOsmo);
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presence_layout);

        setTitle(R.string.Profile);

        LogToFile.write(Log.INFO, "PresenceActivity", "onCreate");

        // Reruns setListItems when the refresh action arrives. If presenceStates is still null at
        // that point, the exception is caught and logged inside setListItems.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if ("com.torrovo.osmo.action.REFRESH_PRESENCE".equals(action))
                {
                    setListItems();
                }
            }
        };
        RegisterReceiverUtil.INSTANCE.registerContextReceiver(this,
                                                              receiver,
                                                              new IntentFilter("com.torrovo.osmo.action.REFRESH_PRESENCE"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu PresenceMenu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.presence_menu, PresenceMenu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the receiver is not left registered once
        // the activity is gone.
        unregisterReceiver(receiver);
    }

    @Override
    public void onDialogPositiveClick(int id, String text)
    {
        // Id 0 means the location dialog and any other id means the note, matching the ids chosen
        // in onClick. The views are redrawn after the field is stored.
        if (id == 0)
        {
            setLocation(text);
        }
        else
        {
            setNotice(text);
        }
        updateAdditionalInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle PresenceMenu item selection
        switch (item.getItemId())
        {
            case R.id.RefreshPresence:

                // The server is only read while logged in; otherwise nothing is refreshed, but the
                // item still counts as handled.
                if (RestService.isLoggedIn())
                {
                    //first retrieve the presence
                    try
                    {
                        // The value this returns is not used; the deployment mode and presence
                        // state are read back from restUser afterwards.
                        restUser.getPresenceStatus();
                        presenceStates = PresenceStatus64_Android.getPresenceStates(restUser.getDeploymentMode());
                        presence = UserPresenceUtil.convertToPresence64State(restUser.getPresenceState()
                                                                                     .getUserPresence()
                                                                                     .getState());
                        // Rows are rebuilt only when at least five states exist, because
                        // setListItems reads indexes 0 to 4 unchecked.
                        if (presenceStates != null)
                            if (presenceStates.length > 4)
                                if (RestService.isLoggedIn())
                                {
                                    Message m = handler.obtainMessage();
                                    handler.sendMessage(m);
                                }
                    }
                    catch (Exception e)
                    {
                        // Any failure is printed and swallowed; the rows keep what they showed
                        // before and the item still returns true.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            // Reloads the state list for the user's deployment mode each time the activity starts,
            // then reads the current state in 64 form.
            presenceStates = PresenceStatus64_Android.getPresenceStates(restUser.getDeploymentMode());
            Log.d("this is my array",
                  "arr: " + Arrays.toString(presenceStates));
            presence = UserPresenceUtil.convertToPresence64State(restUser.getPresenceState()
                                                                         .getUserPresence()
                                                                         .getState());
            // Same guard as the Refresh item: more than four states and logged in. Otherwise this
            // path does not fill the rows.
            if (presenceStates != null)
                if (presenceStates.length > 4)
                    if (RestService.isLoggedIn())
                    {
                        Message m = handler.obtainMessage();
                        handler.sendMessage(m);
                    }
        }
        catch (Exception e)
        {
            // Exceptions are printed and swallowed so onStart always completes.
            e.printStackTrace();
        }
    }

    public String getLocation()
    {
        return (location);
    }

    public String getNotice()
    {
        return (notice);
    }

    @Override
    public void onClick(View view)
    {
        // Defaults to the note dialog with id 1. Only the location view switches to id 0, so any
        // other view using this listener opens the note.
        String msg = notice;
        int id = 1;

        if (view.getId() == R.id.LocationTextView)
        {
            msg = location;
            id = 0;
        }

        PresenceDialog.showDialog(getSupportFragmentManager(),
                                  id,
                                  msg,
                                  this);

        // Runs right after the dialog is shown, before the user answers; the entered text is
        // applied later through onDialogPositiveClick.
        updateAdditionalInfo();
    }


    public void setLocation(String location)
    {
        this.location = location;
    }


    public void setNotice(String note)
    {
        this.notice = note;
    }

    public void updateAdditionalInfo()
    {
        // TextUtils.isEmpty treats null and empty alike, so both show the notSet string.
        if (TextUtils.isEmpty(location))
            ((TextView) findViewById(R.id.LocationTextView))
                    .setText(getResources().getString(R.string.notSet));
        else
            ((TextView) findViewById(R.id.LocationTextView)).setText(location);

        if (TextUtils.isEmpty(notice))
            ((TextView) findViewById(R.id.NoteTextView))
                    .setText(getResources().getString(R.string.notSet));
        else
            ((TextView) findViewById(R.id.NoteTextView)).setText(notice);

        // Click handling for the two views is attached here rather than in onCreate, so it only
        // takes effect once this method has run.
        findViewById(R.id.LocationTextView).setOnClickListener(this);
        findViewById(R.id.NoteTextView).setOnClickListener(this);
    }

    /**
     * Finds a state's row by comparing it against presenceStates in order, and needs at least five
     * entries. With states {a,b,c,d,e}, c gives 2, and a value matching none gives 4 because
     * exactly five states fall back to the last row. With six states, an unmatched value gives -1.
     */
    private int indexOfState(int userPresence)
    {
        if (userPresence == presenceStates[0])
            return 0;
        if (userPresence == presenceStates[1])
            return 1;
        if (userPresence == presenceStates[2])
            return 2;
        if (userPresence == presenceStates[3])
            return 3;
        if (userPresence == presenceStates[4])
            return 4;
        if (presenceStates.length > 5 && userPresence == presenceStates[5])
            return 5;
        if (presenceStates.length == 5)
            return 4;
        return -1;
    }

    /**
     * Fills the rows and marker images from presenceStates and the server state. It touches views,
     * so its callers run it from the handler or the broadcast receiver.
     */
    private void setListItems()
    {
        LogToFile.write(Log.INFO, "PresenceActivity", "setListItems");

        try
        {
            // Time zone, location and note are only refreshed when presence is reported available.
            // The time-zone view is then made read-only.
            if (restUser.isPresenceAvailable())
            {
                findViewById(R.id.TimeZoneTextView).setEnabled(false);
                findViewById(R.id.TimeZoneTextView).setFocusable(false);
                ((TextView) findViewById(R.id.TimeZoneTextView)).setText(restUser.getUserTimezone());

                setLocation(restUser.getPresenceState().getLocation());

                setNotice(restUser.getPresenceState().getStateMessage());
                updateAdditionalInfo();
            }

            //set selected option based on value of presence
            int selectedIndex = indexOfState(PresenceStatus64_Android.getMapping(UserPresenceUtil.convertToPresence64State(restUser.getPresenceState()
                                                                                                                                    .getUserPresence()
                                                                                                                                    .getState()),
                                                                                 0));

            // selectedIndex above passes the current server state through getMapping with 0 before
            // finding its row. Each row shows the status string and icon for its state; getIcon
            // returns the icon's resource id as a string, which is parsed back to an int.
            int t = PresenceStatus64_Android.getPresenceStatusString(presenceStates[0],
                                                                     restUser.getDeploymentMode());
            String pic = PresenceStatus64_Android.getIcon(presenceStates[0],
                                                          restUser.getDeploymentMode());
            ((ImageView) findViewById(R.id.ImageView01)).setImageResource(Integer.parseInt(pic));
            ((TextView) findViewById(R.id.TextView01)).setText(t);

            t = PresenceStatus64_Android.getPresenceStatusString(presenceStates[1],
                                                                 restUser.getDeploymentMode());
            pic = PresenceStatus64_Android.getIcon(presenceStates[1],
                                                   restUser.getDeploymentMode());
            ((ImageView) findViewById(R.id.ImageView02)).setImageResource(Integer.parseInt(pic));
            ((TextView) findViewById(R.id.TextView02)).setText(t);

            t = PresenceStatus64_Android.getPresenceStatusString(presenceStates[2],
                                                                 restUser.getDeploymentMode());
            pic = PresenceStatus64_Android.getIcon(presenceStates[2],
                                                   restUser.getDeploymentMode());
            ((ImageView) findViewById(R.id.ImageView03)).setImageResource(Integer.parseInt(pic));
            ((TextView) findViewById(R.id.TextView03)).setText(t);

            t = PresenceStatus64_Android.getPresenceStatusString(presenceStates[3],
                                                                 restUser.getDeploymentMode());
            pic = PresenceStatus64_Android.getIcon(presenceStates[3],
                                                   restUser.getDeploymentMode());
            ((ImageView) findViewById(R.id.ImageView04)).setImageResource(Integer.parseInt(pic));
            ((TextView) findViewById(R.id.TextView04)).setText(t);

            t = PresenceStatus64_Android.getPresenceStatusString(presenceStates[4],
                                                                 restUser.getDeploymentMode());
            pic = PresenceStatus64_Android.getIcon(presenceStates[4],
                                                   restUser.getDeploymentMode());
            ((ImageView) findViewById(R.id.ImageView05)).setImageResource(Integer.parseInt(pic));
            ((TextView) findViewById(R.id.TextView05)).setText(t);

            // the sixth row only exists when six states are available
            if (presenceStates.length > 5)
            {
                t = PresenceStatus64_Android.getPresenceStatusString(presenceStates[5],
                                                                     restUser.getDeploymentMode());
                pic = PresenceStatus64_Android.getIcon(presenceStates[5],
                                                       restUser.getDeploymentMode());
                ((ImageView) findViewById(R.id.ImageView06)).setImageResource(Integer.parseInt(pic));
                ((TextView) findViewById(R.id.TextView06)).setText(t);
            }

            // Init All Images to be INVISIBLE
            findViewById(R.id.ImageView11).setVisibility(View.INVISIBLE);
            findViewById(R.id.ImageView12).setVisibility(View.INVISIBLE);
            findViewById(R.id.ImageView13).setVisibility(View.INVISIBLE);
            findViewById(R.id.ImageView14).setVisibility(View.INVISIBLE);
            findViewById(R.id.ImageView15).setVisibility(View.INVISIBLE);
            findViewById(R.id.ImageView16).setVisibility(View.INVISIBLE);

            // Make the appropriate image visible depending upon the presence state
            switch (selectedIndex)
            {
                case 0:
                    findViewById(R.id.ImageView11).setVisibility(View.VISIBLE);
                    break;
                case 1:
                    findViewById(R.id.ImageView12).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    findViewById(R.id.ImageView13).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    findViewById(R.id.ImageView14).setVisibility(View.VISIBLE);
                    break;
                case 4:
                    findViewById(R.id.ImageView15).setVisibility(View.VISIBLE);
                    break;
                case 5:
                    findViewById(R.id.ImageView16).setVisibility(View.VISIBLE);
                    break;
                // Index -1, which occurs when six states exist and none matches, marks the first
                // row.
                default:
                    findViewById(R.id.ImageView11).setVisibility(View.VISIBLE);
                    break;
            }

            // One listener instance serves every row and tells them apart by view id.
            OnClickListener onClickListener = new OnClickListener();
            // When the user's current state converts to 18500, rows one to five lose their
            // listener and get the #616161 background. Otherwise they are clickable and white.
            if (UserPresenceUtil.convertToPresence64State(restUser.getPresenceState().getUserPresence().getState()) != 18500)
            {
                findViewById(R.id.TableRow01).setOnClickListener(onClickListener);
                findViewById(R.id.TableRow02).setOnClickListener(onClickListener);
                findViewById(R.id.TableRow03).setOnClickListener(onClickListener);
                findViewById(R.id.TableRow04).setOnClickListener(onClickListener);
                findViewById(R.id.TableRow05).setOnClickListener(onClickListener);
                findViewById(R.id.TableRow01).setBackgroundColor(Color.WHITE);
                findViewById(R.id.TableRow02).setBackgroundColor(Color.WHITE);
                findViewById(R.id.TableRow03).setBackgroundColor(Color.WHITE);
                findViewById(R.id.TableRow04).setBackgroundColor(Color.WHITE);
                findViewById(R.id.TableRow05).setBackgroundColor(Color.WHITE);
            }
            else
            {
                findViewById(R.id.TableRow01).setOnClickListener(null);
                findViewById(R.id.TableRow02).setOnClickListener(null);
                findViewById(R.id.TableRow03).setOnClickListener(null);
                findViewById(R.id.TableRow04).setOnClickListener(null);
                findViewById(R.id.TableRow05).setOnClickListener(null);
                findViewById(R.id.TableRow01).setBackgroundColor(Color.parseColor("#616161"));
                findViewById(R.id.TableRow02).setBackgroundColor(Color.parseColor("#616161"));
                findViewById(R.id.TableRow03).setBackgroundColor(Color.parseColor("#616161"));
                findViewById(R.id.TableRow04).setBackgroundColor(Color.parseColor("#616161"));
                findViewById(R.id.TableRow05).setBackgroundColor(Color.parseColor("#616161"));
            }
            // Row six is judged by its own state value rather than the user's. It is clickable
            // unless that entry is 18500; in that case only its background changes, and a listener
            // set on an earlier call stays in place.
            if (presenceStates.length > 5)
                if (presenceStates[5] != 18500)
                {
                    findViewById(R.id.TableRow06).setOnClickListener(onClickListener);
                    findViewById(R.id.TableRow06).setBackgroundColor(Color.WHITE);
                }
                else
                {
                    if (presenceStates[5] == 18500)
                    {
                        findViewById(R.id.TableRow06).setBackgroundColor(Color.parseColor("#616161"));
                    }
                }
        }
        catch (Exception ex)
        {
            // Any failure, including a null presenceStates, is logged under this tag and can leave
            // the rows partly updated.
            LogToFile.write(Log.ERROR, "StatusDialog.SetListItems", ex.getMessage());
        }
    }

    /**
     * Handles taps on state rows. setListItems attaches it to rows one to five only when the
     * current state is not 18500, and to row six only when a sixth state exists.
     */
    private class OnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            //ensure enough elements exist to avoid IndexOutOfBounds Exception
            if (presenceStates != null)
                if (presenceStates.length >= 5)
                {
                    // Every marker is cleared first so that at most one row shows as selected.
                    findViewById(R.id.ImageView11).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ImageView12).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ImageView13).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ImageView14).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ImageView15).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ImageView16).setVisibility(View.INVISIBLE);

                    // Index 5 is read only through TableRow06, which gets this listener only when
                    // presenceStates has more than five entries. A view matching no case leaves
                    // presence unchanged, and that value is still applied below.
                    switch (v.getId())
                    {
                        case R.id.TableRow01:
                            findViewById(R.id.ImageView11).setVisibility(View.VISIBLE);
                            presence = presenceStates[0];
                            break;
                        case R.id.TableRow02:
                            findViewById(R.id.ImageView12).setVisibility(View.VISIBLE);
                            presence = presenceStates[1];
                            break;
                        case R.id.TableRow03:
                            findViewById(R.id.ImageView13).setVisibility(View.VISIBLE);
                            presence = presenceStates[2];
                            break;
                        case R.id.TableRow04:
                            findViewById(R.id.ImageView14).setVisibility(View.VISIBLE);
                            presence = presenceStates[3];
                            break;
                        case R.id.TableRow05:
                            findViewById(R.id.ImageView15).setVisibility(View.VISIBLE);
                            presence = presenceStates[4];
                            break;
                        case R.id.TableRow06:
                            findViewById(R.id.ImageView16).setVisibility(View.VISIBLE);
                            presence = presenceStates[5];
                            break;
                    }

                    // convert the selected 64-bit state back and apply it to the user
                    RestUser.getInstance().setPresenceState(UserPresenceUtil.convertToPresenceState(UserPresenceUtil.convertToRestState(presence)));
                }
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity reachable.
     */
    static class PresenceHandler
        extends Handler
    {
        final WeakReference<PresenceActivity> activityRef;

        PresenceHandler(PresenceActivity presenceActivity)
        {
            activityRef = new WeakReference<PresenceActivity>(presenceActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            PresenceActivity activity = activityRef.get();
            Log.d("LOG_TAG", "handleMessage: " + UserPresenceUtil.convertToPresence64State(RestUser.getInstance()
                                                                                                   .getPresenceState()
                                                                                                   .getUserPresence()
                                                                                                   .getState()));
            // Rebuilds the rows on the handler's thread after onStart or the Refresh item has
            // loaded presenceStates.
            activity.setListItems();
        }
    }
}
