package com.torrovo.osmo.homescreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceManager;

import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.Session;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import kotlin.coroutines.EmptyCoroutineContext;

/** J31: the widget's on/off switch starts the app's service, which signs the user in, and stops it, which signs her out. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSwitchTest {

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
    public void switchSignsInAndOut() {
        s.signedIn("alice");
        PreferenceManager.getDefaultSharedPreferences(s.app).edit().putBoolean("key_widget_show_switch", true).apply();
        s.bindWidget(250, 40);
        s.drawWidget();
        // The service ends (as on a shutdown), and the session with it: the switch shows off.
        s.service.destroy();
        s.await(() -> !RestService.isLoggedIn() && s.app.getString(R.string.off).contentEquals(switchText()));

        // On: the app asks for its service; Android starts it and it signs in again.
        s.widget().findViewById(R.id.widget_switch).performClick();
        Intent[] start = new Intent[1];
        s.await(() -> (start[0] = shadowOf(s.app).getNextStartedService()) != null
                && OsmoService.class.getName().equals(start[0].getComponent().getClassName()));
        ServiceController<OsmoService> service = Robolectric.buildService(OsmoService.class, start[0]).create().startCommand(0, 1);
        s.await(() -> RestService.isLoggedIn() && s.server.online("alice@system") && OsmoService.sip.isRegistered()
                && s.app.getString(R.string.on).contentEquals(switchText()));

        // Off: the app stops its service; Android ends it and the session is logged off at the server.
        s.widget().findViewById(R.id.widget_switch).performClick();
        s.await(() -> shadowOf(s.app).getNextStoppedService() != null);
        service.destroy();
        s.await(() -> !RestService.isLoggedIn() && !s.server.online("alice@system") && s.app.getString(R.string.off).contentEquals(switchText()));
    }

    private CharSequence switchText() {
        return ((TextView) s.widget().findViewById(R.id.widget_switchText)).getText();
    }
}
