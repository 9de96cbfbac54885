/*
 * Drives a signed-in user who is off Wi-Fi with the cellular prompt preference on. Dialling 102
 * must show the call-without-Wi-Fi alert, and its positive button must start an ACTION_DIAL intent
 * for tel:102 with no SIP call in progress. Ringing and off-hook phone-state broadcasts then
 * follow, and dialling 103 must give the could-not-start toast and start no dialer. Session holds
 * the app and the waiting helpers; it is created before the test and closed after it.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceManager;

import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Without Wi-Fi or data, the prompt to call over the cellular network: yes hands the number to the
 * phone app's dialer. During a cellular call no call starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CallWithoutWifiTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void promptThenThePhoneAppDialsAndNoCallDuringACellularCall() {
        OsmoTabActivity tabs = s.signedIn("alice");
        s.handInWifi();
        // commit writes the preference synchronously, so the flag is stored before Wi-Fi is left
        // and the dial reads it.
        PreferenceManager.getDefaultSharedPreferences(s.app).edit().putBoolean("call_through_cell_prompt", true).commit();
        s.leaveWifi(false);

        // 102, call: the app asks; yes opens the phone app's dialer with the number.
        s.dial(tabs, "102", R.id.call);
        AlertDialog prompt = null;
        // Keeps the last showing AlertDialog Robolectric recorded; if none is showing, prompt
        // stays null and the next line throws a NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) prompt = (AlertDialog) d;
        assertEquals(s.app.getString(R.string.call_without_wifi), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.await(() -> true);
        // Reading it here takes it off the started-activity queue, so the drain at the end only
        // sees what the second dial started.
        Intent dial = shadowOf(s.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:102", dial.getDataString());
        assertFalse(OsmoService.sip.inCall());

        // A cellular call comes in and is answered (Android's phone state); a call from the dial pad can't start.
        TelephonyManager tm = s.app.getSystemService(TelephonyManager.class);
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            // Maps each broadcast state to its call state, so the shadowed TelephonyManager
            // reports the same state as the broadcast extra; ringing comes before off-hook, as
            // when a call is answered.
            shadowOf(tm).setCallState(state.equals(TelephonyManager.EXTRA_STATE_RINGING) ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_OFFHOOK);
            s.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550300300"));
            s.await(() -> true);
        }
        s.dial(tabs, "103", R.id.call);
        assertEquals(s.app.getString(R.string.CallCouldNotBeStarted), ShadowToast.getTextOfLatestToast());
        // Drains each started activity until the queue returns null; none may be a dial intent.
        for (Intent i; (i = shadowOf(s.app).getNextStartedActivity()) != null; ) assertNotEquals(Intent.ACTION_DIAL, i.getAction());
    }
}
