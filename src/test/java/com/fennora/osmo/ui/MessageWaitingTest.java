package com.fennora.osmo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.CstaAgent;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** Message waiting from the switch shows on the User tab's voicemail row; off clears it. */
@RunWith(RobolectricTestRunner.class)
public class MessageWaitingTest {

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
    public void messageWaitingOnThenOff() {
        OsmoTabActivity tabs = s.signedIn("alice");
        ImageView icon = tabs.findViewById(R.id.voice_mail_icon);

        // The switch reports message waiting on, as the CSTA stack hands it to the agent.
        CstaAgent.onMwiEvent("true");
        s.await(() -> icon(icon) == R.drawable.voicemail_present48);

        // And off: the row shows the plain voicemail icon again.
        CstaAgent.onMwiEvent("false");
        s.await(() -> icon(icon) == R.drawable.voicemail48);
    }

    private static int icon(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
