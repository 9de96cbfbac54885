package com.fennora.osmo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** A SIP-only sign-in straight to its server, the service not yet on when SIP registers. */
@RunWith(RobolectricTestRunner.class)
public class SipOnlySignInTest {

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

    /** When the login screen closes, the tabs come back with all four and the status notification shows registered. */
    @Test
    public void registeredStatusAndAllTabs() {
        ComposeLoginActivity login = s.startToLogin();
        s.enterServer("127.0.0.1:5060");
        s.signIn("100", "secret");
        s.await(login::isFinishing);
        // Android brings the tabs, stopped behind the login screen, back to the front.
        s.tabsController.pause().stop().restart().start().resume();
        TabLayout tabs = s.tabs.findViewById(R.id.sliding_tabs);
        s.await(() -> tabs.getTabCount() == 4);
        NotificationManager nm = s.app.getSystemService(NotificationManager.class);
        s.await(() -> {
            Notification status = shadowOf(nm).getNotification(4);
            return status != null && status.getSmallIcon().getResId() == R.drawable.ic_status_connected;
        });
    }
}
