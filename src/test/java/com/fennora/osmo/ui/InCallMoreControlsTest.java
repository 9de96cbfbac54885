package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.SipEngine.CallState;
import com.fennora.osmo.restservice.itemdata.DataCall;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.ui.fragments.CallFragment;
import com.fennora.osmo.ui.fragments.TransferMoveConsultFragment;
import com.fennora.osmo.viewmodels.AudioViewModel;
import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;
import com.torrovo.osmo.call.audio.AudioDevice;
import com.torrovo.osmo.call.service.CallNotification;
import com.torrovo.osmo.ui.base.viewmodel.ViewModelProvider;
import com.torrovo.osmo.ui.dialpad.DialpadFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/** More in-call controls of an active call: the call screen's keypad, the call notification's buttons, a second call, alternate and merge, the audio route with a headset. */
@RunWith(RobolectricTestRunner.class)
public class InCallMoreControlsTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
        System.clearProperty("osmo.sipua.dtmf");
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void keypadDigitsReachTheSipStackWithTheirTones() {
        CallActivity call = activeCall();
        View keypad = call.findViewById(R.id.keypad);
        s.await(keypad::isEnabled);

        // The keypad button opens the keypad over the call; 1, 2, # send their DTMF and sound their tones.
        keypad.performClick();
        s.await(() -> call.findViewById(R.id.pound) != null);
        ShadowToneGenerator.reset();
        for (int key : new int[]{R.id.one, R.id.two, R.id.pound}) call.findViewById(key).performClick();
        s.await(() -> true);
        assertEquals("12#", ((TextView) call.findViewById(R.id.digits)).getText().toString());
        assertEquals("12#", System.getProperty("osmo.sipua.dtmf"));
        List<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones()) tones.add(t.type());
        assertEquals(List.of(ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_P), tones);
    }

    @Test
    public void theCallNotificationMutesAndEndsTheCall() throws Exception {
        CallActivity call = activeCall();
        NotificationManager nm = s.app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(nm).getNotification(CallNotification.CALL_NOTIFICATION_ID);

        // Mute: the notification's action reaches the SIP engine's call; the rebuilt notification offers unmute.
        action(shown, s.app.getString(R.string.mute)).actionIntent.send();
        s.await(() -> OsmoService.sip.call.isMute());
        assertTrue(CallStateKeeper.Companion.getCallViewState().getMutePressed());

        // End: the call ends and the call screen closes.
        action(shown, s.app.getString(R.string.endCall)).actionIntent.send();
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.DISCONNECTED && call.isFinishing());
        assertFalse(OsmoService.sip.inCall());
    }

    @Test
    public void aSecondCallAlternatesWithTheFirstAndBothMergeIntoAConference() {
        CallActivity call = activeCall();
        // The PBX reports alice's SIP call with bob to the UC server, which monitors it.
        s.server.deviceCall("alice@system", "102");
        s.await(() -> CallControl.getInstance().hasActiveCall());

        // Consult, from the call action screen's dial pad: 555, call. The server holds bob's call and connects 555.
        menu(call, R.string.consult_call_title);
        s.await(() -> shown(call, TransferMoveConsultFragment.class) != null);
        RecyclerView options = shown(call, TransferMoveConsultFragment.class).requireView().findViewById(R.id.moveOptionsList);
        s.await(() -> options.getChildCount() == 3);
        options.getChildAt(2).performClick();   // the dial pad, the last option
        s.await(() -> shown(call, DialpadFragment.class) != null);
        View pad = shown(call, DialpadFragment.class).requireView();
        for (int key : new int[]{R.id.five, R.id.five, R.id.five}) pad.findViewById(key).performClick();
        pad.findViewById(R.id.call).performClick();
        s.await(() -> "555".equals(number(CallControl.getInstance().getActiveCall())) && CallControl.getInstance().getHeldConnectionId() != null);
        assertEquals("+15550100102", CallControl.getInstance().getNumberFor(CallControl.getInstance().getHeldConnectionId()));

        // Alternate: bob's call is retrieved, 555 waits.
        s.await(() -> shown(call, CallFragment.class) != null);
        menu(call, R.string.alternate_call_title);
        s.await(() -> "+15550100102".equals(number(CallControl.getInstance().getActiveCall())));
        assertEquals("555", CallControl.getInstance().getNumberFor(CallControl.getInstance().getHeldConnectionId()));

        // Conference: both merge; the call screen offers the conference's participant list.
        menu(call, R.string.conference_call_title);
        s.await(() -> call.findViewById(R.id.conference_participant_list).getVisibility() == View.VISIBLE);
        assertEquals(3, CallControl.getInstance().getExistingConference().getParticipantsList().size());
        assertFalse(CallControl.getInstance().hasActiveCall());
    }

    @Test
    public void aWiredHeadsetTakesTheCallFromTheSpeakerAndGivesItBack() {
        CallActivity call = activeCall();
        View speaker = call.findViewById(R.id.speaker);
        AudioViewModel audio = new AudioViewModel(s.app, new ViewModelProvider());
        speaker.performClick();
        s.await(() -> speaker.isSelected() && audio.audioDevice().getValue().getSelectedAudioDevice() == AudioDevice.SPEAKER_PHONE);

        // Android reports a wired headset plugged in: the call's audio goes there, the speaker button goes off.
        s.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        s.await(() -> audio.audioDevice().getValue().getSelectedAudioDevice() == AudioDevice.WIRED_HEADSET && !speaker.isSelected());
        assertFalse(s.app.getSystemService(AudioManager.class).isSpeakerphoneOn());

        // Pulled out: the speaker chosen on the call screen is back.
        s.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        s.await(speaker::isSelected);
        assertTrue(s.app.getSystemService(AudioManager.class).isSpeakerphoneOn());
    }

    /** The call screen's more button opens its menu; the item with this title is chosen. */
    private void menu(CallActivity call, int title) {
        ShadowDialog.reset();
        call.findViewById(R.id.move_options).performClick();
        s.await(() -> ShadowDialog.getLatestDialog() != null);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (call.getString(title).contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
                items.performItemClick(null, i, i);
                s.await(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + call.getString(title));
    }

    private static String number(DataCall c) {
        return c == null ? null : c.getIntDevB();
    }

    /** The fragment of this class that the call screen shows, once its view is made. */
    private static <T extends Fragment> T shown(CallActivity call, Class<T> type) {
        List<Fragment> all = new ArrayList<>(call.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.getView() != null && f.isResumed()) return type.cast(f);
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private static Notification.Action action(Notification n, String title) {
        for (Notification.Action a : n.actions) if (title.contentEquals(a.title)) return a;
        throw new AssertionError("no action " + title);
    }

    /** alice calls 102 from the call history's dial pad; the call screen of the active call. */
    private CallActivity activeCall() {
        OsmoTabActivity tabs = s.signedIn("alice");
        shadowOf(s.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        s.handInWifi();
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.JOURNAL_TAB).select();
        tabs.findViewById(R.id.phoneButton).performClick();
        s.await(() -> Session.dialpad(tabs) != null);
        View pad = Session.dialpad(tabs).requireView();
        for (int key : new int[]{R.id.one, R.id.zero, R.id.two}) pad.findViewById(key).performClick();
        pad.findViewById(R.id.call).performClick();
        Intent[] screen = new Intent[1];
        s.await(() -> (screen[0] = s.started(CallActivity.class)) != null);
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.ACTIVE);
        return s.callScreen(screen[0]);
    }
}
