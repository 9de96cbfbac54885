package com.torrovo.osmo.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceManager;

import com.fennora.osmo.ui.Session;
import com.fennora.osmo.ui.fragments.EditDevicesFragment;
import com.telderen.osmc.activities.PresenceActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.torrovo.osmo.R;
import com.torrovo.osmo.ui.dialpad.DialpadFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kotlin.coroutines.EmptyCoroutineContext;

/** J31: the home screen places the widget; for a signed-in user it shows the switch on, the registration and the presence, and its buttons open the dial pad, the devices and the presence screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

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
    public void signedInUserSeesStatusAndOpensScreensFromTheWidget() {
        s.signedIn("alice");
        // The user's widget settings: switch, connectivity mode, preferred device, presence and dial pad.
        PreferenceManager.getDefaultSharedPreferences(s.app).edit()
                .putBoolean("key_widget_show_switch", true)
                .putBoolean("key_widget_show_connectivity_mode", true)
                .putBoolean("key_widget_show_preferred_device", true)
                .putBoolean("key_widget_show_user_presence", true)
                .putBoolean("key_widget_show_dialpad", true).apply();

        // The launcher places a widget of 2 by 4 cells and asks the provider to draw it.
        s.bindWidget(320, 180);
        View widget = s.drawWidget();
        assertEquals(s.app.getString(R.string.on), ((TextView) widget.findViewById(R.id.widget_switchText)).getText().toString());
        ImageView status = widget.findViewById(R.id.widget_ivStatus);
        assertEquals(s.app.getString(R.string.registration_ack_wifi), status.getContentDescription());
        assertEquals(R.drawable.ic_widget_registered, shadowOf(status.getDrawable()).getCreatedFromResId());
        ImageView presence = widget.findViewById(R.id.widget_presence);
        assertEquals(View.VISIBLE, presence.getVisibility());
        assertEquals(R.drawable.ic_presence_available, shadowOf(presence.getDrawable()).getCreatedFromResId());

        // Taps: the status tells itself in a toast; the buttons open the dial pad, the devices and the presence screen.
        status.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(s.app.getString(R.string.registration_ack_wifi), ShadowToast.getTextOfLatestToast());
        widget.findViewById(R.id.widget_dialPad).performClick();
        FragmentHostActivity dialpad = Robolectric.buildActivity(FragmentHostActivity.class, s.started(FragmentHostActivity.class)).setup().get();
        assertTrue(dialpad.getSupportFragmentManager().findFragmentById(R.id.settings) instanceof DialpadFragment);
        widget.findViewById(R.id.widget_device).performClick();
        FragmentHostActivity devices = Robolectric.buildActivity(FragmentHostActivity.class, s.started(FragmentHostActivity.class)).setup().get();
        assertTrue(devices.getSupportFragmentManager().findFragmentById(R.id.settings) instanceof EditDevicesFragment);
        presence.performClick();
        PresenceActivity screen = Robolectric.buildActivity(PresenceActivity.class, s.started(PresenceActivity.class)).setup().get();
        s.await(() -> screen.findViewById(R.id.ImageView11).getVisibility() == View.VISIBLE);
    }
}
