package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.Constants;
import com.fennora.osmo.cc.CstaAgent;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** A call on the user's desk phone, reported by the CSTA agent: the User tab shows its in-call features row, which opens them; its end closes them and hides the row. */
@RunWith(RobolectricTestRunner.class)
public class DeskPhoneCallTest {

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
    public void deskPhoneCallShowsInCallFeaturesUntilItEnds() {
        OsmoTabActivity tabs = s.signedIn("alice");
        View row = tabs.findViewById(R.id.in_call_features_relative);
        assertEquals(View.GONE, row.getVisibility());

        // The switch reports a connected call with 200 (Bob) on the desk phone, as the CSTA stack hands it to the agent.
        CstaAgent.onCallAvailable(Constants.Position.DESKPHONE.ordinal(), "Bob", "200", "sip:200@uc.test", 0,
                true, true, true, true, CstaAgent.CstaConnectionState.CONNECTED.ordinal(), false, true);
        s.await(() -> row.getVisibility() == View.VISIBLE);

        // The row opens the in-call features of that call.
        row.performClick();
        Intent features = s.awaitStarted(InCallFeatures.class);
        InCallFeatures screen = Robolectric.buildActivity(InCallFeatures.class, features).setup().get();
        assertFalse(screen.isFinishing());

        // The call ends on the desk phone: the in-call features close and the row goes.
        CstaAgent.onCallNotAvailable(0);
        s.await(() -> screen.isFinishing() && row.getVisibility() == View.GONE);
    }
}
