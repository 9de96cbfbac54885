/*
 * Checks that changing the country-specific tones setting changes the ringback played on an
 * outgoing SIP call. The settings click only records a started activity, so the test builds the
 * tones screen itself from that intent. It then checks that Germany is preselected, picks Austria
 * and saves. The settings screen is paused and resumed so the summary is re-read. A call dialed
 * from the dial pad must then play Austria's ringback resource, reach ACTIVE, and return to IDLE
 * after hang-up.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.ui.fragments.Settings;
import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import kotlin.coroutines.EmptyCoroutineContext;

/** Settings, country specific tones: the user picks Austria (Germany's tones until then), and a call rings back with Austria's tone. */
@RunWith(RobolectricTestRunner.class)
public class CountryTonesTest {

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
    public void otherCountrysToneRingsBack() {
        // The raw resource URI is built the same way the app is expected to address it, so the
        // played check can compare URIs.
        Uri austrianRingBack = Uri.parse("android.resource://" + s.app.getPackageName() + "/" + R.raw.austriaringingtone);
        // This registers media info for that source with the shadow media player: a 2000 ms
        // duration and no preparation delay, so playback can proceed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.app, austrianRingBack), new ShadowMediaPlayer.MediaInfo(2000, 0));
        OsmoTabActivity tabs = s.signedIn("alice");
        s.handInWifi();
        Settings settings = s.settings(tabs);

        settings.findPreference("Country_Specific_Tones_Management").performClick();
        // Robolectric does not launch started activities, so the screen is built from the intent
        // the preference click started.
        CountrySpecificTonesManagement screen = Robolectric.buildActivity(CountrySpecificTonesManagement.class,
                s.started(CountrySpecificTonesManagement.class)).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // Before any change the checked entry is Germany, and Austria sits at position 0, which
        // the click below relies on.
        assertEquals(s.app.getString(R.string.germany), list.getItemAtPosition(list.getCheckedItemPosition()));
        assertEquals(s.app.getString(R.string.austria), list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.save_country_specific_tones_settings).performClick();
        // Pausing and resuming the tabs activity makes the settings re-read the stored choice into
        // the preference summary.
        s.tabsController.pause().resume();
        assertTrue(settings.findPreference("Country_Specific_Tones_Management").getSummary().toString()
                .endsWith(": " + s.app.getString(R.string.austria)));

        // A call to 102 from the dial pad rings back with Austria's tone.
        ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(OsmoTabActivity.JOURNAL_TAB).select();
        tabs.findViewById(R.id.phoneButton).performClick();
        s.await(() -> Session.dialpad(tabs) != null);
        View pad = Session.dialpad(tabs).requireView();
        // Keys 1, 0, 2 dial the number 102.
        for (int key : new int[]{R.id.one, R.id.zero, R.id.two}) pad.findViewById(key).performClick();
        pad.findViewById(R.id.call).performClick();
        // The ringback is awaited before the call is active, since it plays while the far end is
        // ringing.
        s.await(() -> s.played(austrianRingBack));
        // A one-element array lets the lambda store the started intent, since lambdas can only
        // capture effectively final locals.
        Intent[] call = new Intent[1];
        s.await(() -> (call[0] = s.started(CallActivity.class)) != null);
        s.await(() -> OsmoService.sip.getCallState() == SipEngine.CallState.ACTIVE);
        s.callScreen(call[0]).findViewById(R.id.end_call).performClick();
        // Waiting for IDLE leaves no call running when tearDown closes the session.
        s.await(() -> OsmoService.sip.getCallState() == SipEngine.CallState.IDLE);
    }
}
