/*
 * Builds a CallStateManager on a Robolectric phone, takes its SoundManager and starts it in
 * communication mode. The tests then send headset-plug, SCO-state and headset-connection
 * broadcasts and check the route the manager publishes after each one. The assertRoute helper
 * idles the main looper first so the receivers run. It then compares the selected device, the set
 * of available devices and the AudioManager speakerphone flag. Each test gets a fresh manager from
 * the before method.
 */
package com.torrovo.osmo.call.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import com.torrovo.osmo.call.CallStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.Set;

/** During a call the audio route follows a wired or Bluetooth headset and the user's choice. */
@RunWith(RobolectricTestRunner.class)
public class AudioRouteTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private SoundManager sound;

    @Before
    public void phone() {
        // Telephony is declared before the manager is built; in every route expected without a
        // headset, the earpiece is available.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        sound = new CallStateManager(app).getSoundManager();
    }

    @Test
    public void aWiredHeadsetTakesTheCallAndGivesItBack() {
        sound.start(AudioManager.MODE_IN_COMMUNICATION);   // as an outgoing or active call does
        assertRoute(AudioDevice.EARPIECE, AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE);
        // Once a wired headset is plugged in, the earpiece and the speaker drop out of the
        // available set and only the headset is offered.
        plug(1);
        assertRoute(AudioDevice.WIRED_HEADSET, AudioDevice.WIRED_HEADSET);
        plug(0);
        assertRoute(AudioDevice.EARPIECE, AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE);
    }

    @Test
    public void theSpeakerChosenComesBackWhenTheHeadsetIsPulled() {
        sound.start(AudioManager.MODE_IN_COMMUNICATION);
        sound.selectAudioDevice(AudioDevice.SPEAKER_PHONE);   // the call screen's audio menu
        assertRoute(AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE);
        plug(1);
        assertRoute(AudioDevice.WIRED_HEADSET, AudioDevice.WIRED_HEADSET);
        plug(0);
        // Pulling the headset brings back the speaker the user chose, not the earpiece.
        assertRoute(AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE);
    }

    @Test
    public void aBluetoothHeadsetTakesTheCallOnceItsAudioIsUp() {
        // The permission, SCO support and a headset proxy with a connected device are all in place
        // before start, so the manager can see the headset when the call's audio begins.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);

        sound.start(AudioManager.MODE_IN_COMMUNICATION);
        assertTrue(audio.isBluetoothScoOn());   // asked for; the earpiece serves until it is up
        // Bluetooth is available at once, but the earpiece stays selected until SCO reports
        // connected.
        assertRoute(AudioDevice.EARPIECE, AudioDevice.BLUETOOTH, AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE);
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        assertRoute(AudioDevice.BLUETOOTH, AudioDevice.BLUETOOTH, AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE);

        // Removing the device and sending the connection change drops Bluetooth from the set,
        // falls back to the earpiece and turns SCO off.
        shadowOf(headset).removeDevice(device);
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
        assertRoute(AudioDevice.EARPIECE, AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE);
        assertFalse(audio.isBluetoothScoOn());
    }

    private void plug(int state) {
        // The broadcast is sticky, as ACTION_HEADSET_PLUG is; a state of 1 means plugged in and 0
        // means unplugged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    private void assertRoute(AudioDevice selected, AudioDevice... available) {
        // Idling first lets queued broadcast receivers and route updates run before the route is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AudioDeviceSelection route = sound.getAudioDevice().getValue();
        assertEquals(selected, route.getSelectedAudioDevice());
        assertEquals(Set.of(available), route.getAvailableAudioDevices());
        // The speakerphone must be on exactly when SPEAKER_PHONE is selected, so the check also
        // covers that the route reached the AudioManager.
        assertEquals(selected == AudioDevice.SPEAKER_PHONE, audio.isSpeakerphoneOn());
    }
}
