package com.fennora.osmo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.phone.NotificationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** Move (hand over) an active call from the app's move notification to the desk phone. */
@RunWith(RobolectricTestRunner.class)
public class MoveCallNotificationTest {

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
    public void theMoveNotificationMovesTheCallToTheDeskPhone() throws Exception {
        // Alice's call with bob, which the UC server monitors.
        s.monitoredCall();

        // The app offers the move in its notification; the user taps it and Android opens the call screen's move.
        NotificationManager shade = s.app.getSystemService(NotificationManager.class);
        s.await(() -> shadowOf(shade).getNotification(NotificationHandler.NotificationType.MOVE_CALL) != null);
        Intent open = shadowOf(shadowOf(shade).getNotification(NotificationHandler.NotificationType.MOVE_CALL).contentIntent).getSavedIntent();
        s.moveToDeskPhone(Robolectric.buildActivity(CallActivity.class, open).setup().get());
    }
}
