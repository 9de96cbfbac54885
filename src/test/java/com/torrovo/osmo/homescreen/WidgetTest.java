package com.torrovo.osmo.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceManager;

import com.fennora.osmo.ui.Session;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import kotlin.coroutines.EmptyCoroutineContext;

/** J31: the home screen places the widget; for a signed-in user it shows the switch on, the registration and the presence. */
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
    public void signedInUserSeesStatusOnTheWidget() {
        s.signedIn("alice");
        // The user's widget settings: switch, connectivity mode and presence.
        PreferenceManager.getDefaultSharedPreferences(s.app).edit()
                .putBoolean("key_widget_show_switch", true)
                .putBoolean("key_widget_show_connectivity_mode", true)
                .putBoolean("key_widget_show_user_presence", true).apply();

        // The launcher binds a widget of the app's size and asks the provider to draw it.
        AppWidgetManager manager = AppWidgetManager.getInstance(s.app);
        ShadowAppWidgetManager host = shadowOf(manager);
        host.bindAppWidgetId(1, new ComponentName(s.app, OsmoWidgetProvider.class));
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 40);
        manager.updateAppWidgetOptions(1, size);
        s.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(s.app, OsmoWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
        shadowOf(Looper.getMainLooper()).idle();

        View widget = host.getViewFor(1);
        assertNotNull(widget);
        assertEquals(s.app.getString(R.string.on), ((TextView) widget.findViewById(R.id.widget_switchText)).getText().toString());
        ImageView status = widget.findViewById(R.id.widget_ivStatus);
        assertEquals(s.app.getString(R.string.registration_ack_wifi), status.getContentDescription());
        assertEquals(R.drawable.ic_widget_registered, shadowOf(status.getDrawable()).getCreatedFromResId());
        ImageView presence = widget.findViewById(R.id.widget_presence);
        assertEquals(View.VISIBLE, presence.getVisibility());
        assertEquals(R.drawable.ic_presence_available, shadowOf(presence.getDrawable()).getCreatedFromResId());
    }
}
