/*
 * Walks through the first start: agreeing on the EULA, agreeing on the emergency disclaimer, then
 * the tab screen opening the sign-in. Each screen's start intent is taken from Robolectric's
 * record and used to build the next activity. One test also checks that both agreements last for a
 * fresh launch; the other checks that Cancel ends the flow.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the EULA, then the emergency disclaimer, then the tabs, which ask for the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

    @Before
    public void deviceKeyStore() {
        // The JVM that Robolectric runs on has no Android keystore, so a provider is installed
        // before each test.
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void agreeingTwiceOpensTheTabsAndTheSignIn() {
        Disclaimer eula = Robolectric.buildActivity(Disclaimer.class).setup().get();
        assertEquals(eula.getString(R.string.eula_label), eula.getTitle().toString());
        eula.findViewById(R.id.AgreeButton).performClick();
        assertTrue(eula.isFinishing());
        Intent next = shadowOf(eula).getNextStartedActivity();
        // The same Disclaimer class shows both screens, so the title checked next is what tells
        // them apart.
        assertEquals(Disclaimer.class.getName(), next.getComponent().getClassName());

        // Building from next passes on whatever extras the EULA screen set, which picks the
        // emergency screen.
        Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class, next).setup().get();
        assertEquals(disclaimer.getString(R.string.emergency_label), disclaimer.getTitle().toString());
        disclaimer.findViewById(R.id.AgreeButton).performClick();
        Intent tabs = shadowOf(disclaimer).getNextStartedActivity();
        assertEquals(OsmoTabActivity.class.getName(), tabs.getComponent().getClassName());

        OsmoTabActivity tabActivity = Robolectric.buildActivity(OsmoTabActivity.class, tabs).setup().get();
        Intent login = shadowOf(tabActivity).getNextStartedActivity();
        assertEquals(ComposeLoginActivity.class.getName(), login.getComponent().getClassName());
        ComposeLoginActivity signIn = Robolectric.buildActivity(ComposeLoginActivity.class, login).setup().get();
        // Idling runs the sign-in screen's posted work. If that work closed the screen,
        // isFinishing would be true here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(signIn.isFinishing());

        // Both agreements are kept: the next start goes straight on to the tabs.
        Disclaimer again = Robolectric.buildActivity(Disclaimer.class).setup().get();
        // Built without an intent and agreeing to nothing, this instance goes straight to the
        // tabs. That only works if the earlier agreements were stored.
        assertEquals(OsmoTabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelCloses() {
        Disclaimer eula = Robolectric.buildActivity(Disclaimer.class).setup().get();
        eula.findViewById(R.id.CancelButton).performClick();
        assertTrue(eula.isFinishing());
        // Null means Cancel started no screen at all.
        assertNull(shadowOf(eula).getNextStartedActivity());
    }
}
