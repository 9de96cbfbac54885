/*
 * Follows a tel:102 VIEW intent from another app through the manifest's filter to the tab
 * activity, then to the dial pad hosted in FragmentHostActivity. Pressing call there must start
 * CallActivity with the NEW_CALL action and the number, and the shared call state must reach
 * ACTIVE.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.SipEngine;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import kotlin.coroutines.EmptyCoroutineContext;

/** Click-to-call: another app views tel:102; the dial pad opens with the number, call, the call screen. */
@RunWith(RobolectricTestRunner.class)
public class ClickToCallTest {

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
    public void telUriFromOtherAppOpensDialpadAndPlacesCall() {
        s.signedIn("alice");
        s.handInWifi();
        // Drains every intent started during sign-in and Wi-Fi handover, so the next lookup only
        // sees intents from the tel: flow.
        while (shadowOf(s.app).getNextStartedActivity() != null) { }

        // Another app views tel:102; Android resolves the manifest's filter to the tabs.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:102")).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the intent against the manifest's filters. Setting the resolved
        // component explicitly means the test fails if no filter accepts tel: with the BROWSABLE
        // category.
        view.setComponent(s.app.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        Robolectric.buildActivity(OsmoTabActivity.class, view).setup();

        // The dial pad opens with the number; call.
        Intent host = s.started(FragmentHostActivity.class);
        assertNotNull(host);
        FragmentHostActivity pad = Robolectric.buildActivity(FragmentHostActivity.class, host).setup().get();
        // The condition is already true, so the call only gives the wait's own processing a chance
        // to run before the digits are read.
        s.await(() -> true);
        assertEquals("102", ((TextView) pad.findViewById(R.id.digits)).getText().toString());
        pad.findViewById(R.id.call).performClick();

        // The app opens the call screen and the stand-in connects the call.
        Intent[] screen = new Intent[1];
        // A one-element array lets the lambda keep the intent it found. Each poll assigns and
        // tests it in one step.
        s.await(() -> (screen[0] = s.started(CallActivity.class)) != null);
        assertEquals("com.torrovo.osmo.action.NEW_CALL", screen[0].getAction());
        assertEquals("102", screen[0].getStringExtra("CONTACT_INFO"));
        // CallStateKeeper holds the state statically, so the test polls it rather than any view.
        s.await(() -> CallStateKeeper.getNewCallState() == SipEngine.CallState.ACTIVE);
    }
}
