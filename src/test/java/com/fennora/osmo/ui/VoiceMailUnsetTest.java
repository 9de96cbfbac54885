/*
 * Taps the voicemail row against a server whose configuration leaves the vmSwitch entry with no
 * number, and checks that the vm_number_not_conf toast shows and that no call screen starts. Setup
 * copies the stub data into a temporary file, edits it there and gives it to a UcServer, which the
 * Session uses in place of its usual server for this test.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import kotlin.coroutines.EmptyCoroutineContext;
import ucserver.UcServer;

/** With no mailbox number in the configuration, the voicemail row calls nobody and says so. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailUnsetTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Session s;

    @Before
    public void setUp() throws Exception {
        // alice's switch configuration gives no voicemail number.
        Path data = dir.newFile("data.json").toPath();
        // The replace needs the exact text "vmSwitch=+15550100999"; if the stub file's entry
        // differs, nothing is replaced and the mailbox stays set.
        Files.writeString(data, Files.readString(Path.of("stubs/server/data.json")).replace("vmSwitch=+15550100999", "vmSwitch="));
        s = new Session(compose, new UcServer(0, data));
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void voicemailRowWithoutNumberShowsMessage() {
        OsmoTabActivity tabs = s.signedIn("alice");
        s.handInWifi();

        tabs.findViewById(R.id.voice_mail_relative).performClick();
        // Idling the main looper runs the click's posted work, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(s.app.getString(R.string.vm_number_not_conf), ShadowToast.getTextOfLatestToast());
        // A null here means no CallActivity was started, so no call went out.
        assertNull(s.started(CallActivity.class));
    }
}
