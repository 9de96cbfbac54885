package com.fennora.osmo.mdm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.ui.Session;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/** The managed configuration changes while the user is signed in: the app signs out and signs in with the new values. */
@RunWith(RobolectricTestRunner.class)
public class ManagedReloginTest {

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
    public void changedManagedUserSignsInAgain() throws Exception {
        s.signedIn("alice");
        assertEquals(List.of("alice@system"), s.server.sessionUsers());

        // The device's policy now gives the app bob's account on the same server and tells the app.
        Bundle config = new Bundle();
        config.putString("serverUrl", s.server.baseUrl());
        config.putString("serverUserName", "bob");
        shadowOf(s.app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(config);
        s.app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        s.await(() -> true);

        // The user comes back to the tabs: the app asks to apply the new values, and the user agrees.
        s.tabsController.pause().resume();
        s.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.app.getString(R.string.mdmValuesChangedDialog), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Bob is signed in (his websocket is open), the server keeps his session alone, the User tab shows his number (bob has no SIP account).
        s.await(() -> RestService.isLoggedIn() && s.server.online("bob@system") && !s.server.online("alice@system"));
        s.settle(3);
        assertEquals(List.of("bob@system"), s.server.sessionUsers());
        TextView number = s.tabs.findViewById(R.id.addressNumber);
        s.await(() -> "+15550100102".contentEquals(number.getText()));
    }
}
