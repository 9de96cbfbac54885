/*
 * Manages call audio routing. start saves the sound manager's mode, speakerphone and mute state,
 * takes transient voice focus, switches mode and listens for wired headset plugs. stop restores
 * that state and abandons focus. updateAudioDeviceState rebuilds the usable device set from the
 * Bluetooth manager and the headset flag, and it starts or stops SCO to match the user's choice.
 * It then picks a route and reports changes through soundManager.onAudioDeviceChanged.
 * syncAudioState, selectAudioDevice and the headset receiver all lead into it, and
 * BluetoothManager is given this instance.
 */
package com.torrovo.osmo.call.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.fennora.osmo.log.Log
import java.util.HashSet

class RouteAudioManager(
    private val context: Context,
    private val soundManager: SoundManager,
    audioManagerEvents: BluetoothEvents
) {
    /**
     * start moves to RUNNING and stop moves back to UNINITIALIZED. A second start while RUNNING
     * only changes the mode and resyncs.
     */
    enum class AudioManagerState {
        UNINITIALIZED,
        RUNNING
    }

    private var audioFocusRequest: AudioFocusRequestCompat? = null
    private var audioFocusChangeListener: AudioFocusChangeListener
    /**
     * Overwritten in start before stop can use it, since stop returns early unless RUNNING.
     */
    private var previousAudioMode = -2
    /**
     * This field and the next are captured on each fresh start and written back in stop, so the
     * call leaves speakerphone and mute as it found them.
     */
    private var speakerphonePreviouslyOn = false
    private var micMutePreviously = false
    private var wiredHeadsetPlugged = false
    private var hasTelephonyFeature = false
    /**
     * selectedAudioDevice is where audio is routed now. userSelectedDevice is the preference set
     * by selectAudioDevice, with NONE meaning automatic choice, and updateAudioDeviceState may
     * rewrite it when the preferred device disappears.
     */
    private var selectedAudioDevice: AudioDevice = AudioDevice.NONE
    private var userSelectedDevice: AudioDevice = AudioDevice.NONE
    private val bluetoothManager: BluetoothManager
    private var audioDevices: MutableSet<AudioDevice> = HashSet()
    private val wiredHeadsetReceiver: BroadcastReceiver
    private var audioManagerState: AudioManagerState
    private val wiredHeadsetIntentFilter: IntentFilter = IntentFilter().apply {
        addAction(Intent.ACTION_HEADSET_PLUG)
    }


    init {
        this.bluetoothManager = BluetoothManager(context, this, audioManagerEvents)
        this.wiredHeadsetReceiver = WiredHeadsetReceiver()
        this.audioManagerState = AudioManagerState.UNINITIALIZED
        // A listener is also created here so the non-null field is set before start replaces it.
        this.audioFocusChangeListener = AudioFocusChangeListener()
    }

    fun start(audioModeToStart: Int) {
        if (audioManagerState == AudioManagerState.RUNNING) {
            // When already running, only the mode changes, and only if it differs. The saved
            // state, focus and receiver registration from the first start are kept.
            if (soundManager.getMode() != audioModeToStart) {
                Log.d(
                    TAG,
                    "RouteAudioManager set to mode ${soundManager.audioModeString(audioModeToStart)}"
                )
                soundManager.setMode(audioModeToStart)
            } else {
                Log.d(
                    TAG,
                    "RouteAudioManager is already active, in ${soundManager.audioModeString()}"
                )
            }
            syncAudioState()
            return
        }
        Log.i(
            TAG,
            "start in ${soundManager.audioModeString(audioModeToStart)} previous ${soundManager.audioModeString()}"
        )
        this.audioManagerState = AudioManagerState.RUNNING
        // Saved before setMode below, so stop can restore the mode that was in effect before the
        // call.
        this.previousAudioMode = soundManager.getMode()
        this.speakerphonePreviouslyOn = soundManager.isSpeakerphoneOn()
        this.micMutePreviously = soundManager.isMicrophoneMute()
        this.wiredHeadsetPlugged = soundManager.hasWiredHeadset()
        this.hasTelephonyFeature = isTelephonyAvailable()
        this.audioFocusChangeListener = AudioFocusChangeListener()
        val playbackAttributes = AudioAttributesCompat.Builder()
            .setUsage(AudioAttributesCompat.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
            .build()
        // The request object is kept so that stop abandons this same request.
        this.audioFocusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(playbackAttributes)
            .setOnAudioFocusChangeListener(audioFocusChangeListener)
            .setWillPauseWhenDucked(false)
            .build()
        this.audioFocusRequest?.let { soundManager.requestAudioFocus(it) }
        soundManager.setMode(audioModeToStart)
        // Device choices are reset so each fresh start begins from automatic selection and an
        // empty set. syncAudioState then fills the set and routes.
        selectedAudioDevice = AudioDevice.NONE
        userSelectedDevice = AudioDevice.NONE
        audioDevices.clear()
        syncAudioState()
        // The receiver is registered after the first routing pass. Since ACTION_HEADSET_PLUG is
        // sticky, the current plug state can arrive at once and trigger another pass.
        context.registerReceiver(
            wiredHeadsetReceiver,
            wiredHeadsetIntentFilter
        )
        Log.d(TAG, "AudioManager started")
    }

    fun stop() {
        if (this.audioManagerState != AudioManagerState.RUNNING) {
            Log.e(
                TAG,"Trying to stop AudioManager in incorrect state: ${this.audioManagerState}"
            )
            return
        }
        Log.d(TAG, "stop")
        this.audioManagerState = AudioManagerState.UNINITIALIZED
        // Unregistering first keeps headset events from rerunning routing while the saved state is
        // restored.
        this.context.unregisterReceiver(wiredHeadsetReceiver)
        this.bluetoothManager.stop()
        this.applySpeakerphone(this.speakerphonePreviouslyOn)
        this.applyMicrophoneMute(this.micMutePreviously)
        this.soundManager.setMode(this.previousAudioMode)
        this.audioFocusRequest?.let { soundManager.abandonAudioFocusRequest(it) }
        Log.d(TAG, "AudioManager stopped")
    }

    /**
     * Returns the field itself, which each update replaces with a new set.
     */
    fun getAudioDevices(): Set<AudioDevice> = this.audioDevices

    fun getSelectedAudioDevice(): AudioDevice = this.selectedAudioDevice

    fun isBluetoothScoOn(): Boolean = this.soundManager.isBluetoothScoOn()

    fun startBluetoothSco() = soundManager.startBluetoothSco()

    fun stopBluetoothSco() = soundManager.stopBluetoothSco()

    fun selectAudioDevice(device: AudioDevice) {
        // An unknown device is still stored. updateAudioDeviceState then finds it missing from
        // audioDevices and falls back to automatic choice.
        if (!this.audioDevices.contains(device) && device != AudioDevice.NONE) {
            Log.e(
                TAG,
                "Can not select $device from available ${this.audioDevices}"
            )
        } else {
            Log.i(
                TAG,
                "Set user selected $device from available ${this.audioDevices}"
            )
        }
        this.userSelectedDevice = device
        updateAudioDeviceState()
    }

    fun syncAudioState() {
        // The Bluetooth manager is started only when the platform reports SCO usable off call.
        // Routing is updated in either case.
        if (this.soundManager.isBluetoothScoAvailableOffCall()) {
            this.bluetoothManager.start()
        } else {
            Log.i(TAG, "Bluetooth SCO audio is not available off call")
        }
        this.updateAudioDeviceState()
    }

    fun forceAudioViaBluetooth() {
        // Acts only when the user left the choice automatic or chose Bluetooth, and SCO is
        // disconnected.
        if ((this.userSelectedDevice == AudioDevice.NONE
            || this.userSelectedDevice == AudioDevice.BLUETOOTH)
            && bluetoothManager.state == BluetoothManager.State.SCO_DISCONNECTED
        ) {
            bluetoothManager.forceBluetoothHeadsetToAvailable()
        }
    }

    fun updateAudioDeviceState() {
        Log.d(
            TAG,
            "--- updateAudioDeviceState: "
                + "wired headset=" + this.wiredHeadsetPlugged
                + ", BT state=" + this.bluetoothManager.state
        )
        Log.d(
            TAG,
            "Device status: "
                + "available=" + this.audioDevices + ", "
                + "selected=" + this.selectedAudioDevice + ", "
                + "user selected=" + this.userSelectedDevice
        )
        var audioDeviceSetUpdated = false
        // Refresh the Bluetooth device if its connection state changed.
        if (bluetoothManager.connectionStateChanged()) {
            bluetoothManager.updateDevice()
        }
        // Example: with no Bluetooth, no wired headset and telephony present, the set is
        // {SPEAKER_PHONE, EARPIECE}. Plugging a headset gives {WIRED_HEADSET}, since speaker and
        // earpiece are offered only when unplugged.
        val newAudioDevices: MutableSet<AudioDevice> = HashSet()
        if (bluetoothManager.deviceAvailable())
            newAudioDevices.add(AudioDevice.BLUETOOTH)
        if (this.wiredHeadsetPlugged) {
            newAudioDevices.add(AudioDevice.WIRED_HEADSET)
        } else {
            newAudioDevices.add(AudioDevice.SPEAKER_PHONE)
            if (isTelephonyAvailable()) {
                newAudioDevices.add(AudioDevice.EARPIECE)
            }
        }
        // A changed set forces the device-changed callback below even if the selected device stays
        // the same.
        if (this.audioDevices != newAudioDevices) {
            audioDeviceSetUpdated = true
        }
        this.audioDevices = newAudioDevices
        // These three rewrites keep the user's preference usable. A Bluetooth choice falls back to
        // automatic when no headset is available, and speaker and wired headset swap as the
        // headset is plugged or unplugged.
        if (this.bluetoothManager.state == BluetoothManager.State.HEADSET_UNAVAILABLE
            && this.userSelectedDevice == AudioDevice.BLUETOOTH) {
            this.userSelectedDevice = AudioDevice.NONE
        }
        if (this.wiredHeadsetPlugged
            && this.userSelectedDevice == AudioDevice.SPEAKER_PHONE) {
            this.userSelectedDevice = AudioDevice.WIRED_HEADSET
        }
        if (!this.wiredHeadsetPlugged
            && this.userSelectedDevice == AudioDevice.WIRED_HEADSET) {
            this.userSelectedDevice = AudioDevice.SPEAKER_PHONE
        }
        // Start and stop are computed from the same state value before either acts, and they
        // require different Bluetooth states.
        val needBluetoothAudioStart = (this.bluetoothManager.state == BluetoothManager.State.HEADSET_AVAILABLE
                && (this.userSelectedDevice == AudioDevice.NONE || this.userSelectedDevice == AudioDevice.BLUETOOTH))
        val needBluetoothAudioStop = ((this.bluetoothManager.state == BluetoothManager.State.SCO_CONNECTED
                || this.bluetoothManager.state == BluetoothManager.State.SCO_CONNECTING)
                && (this.userSelectedDevice != AudioDevice.NONE && this.userSelectedDevice != AudioDevice.BLUETOOTH))
        if (this.bluetoothManager.deviceAvailable()) {
            Log.d(
                TAG,
                "Need BT audio: start=$needBluetoothAudioStart, stop=$needBluetoothAudioStop, BT state=${bluetoothManager.state}"
            )
        }
        if (needBluetoothAudioStop) {
            bluetoothManager.stopScoAudio()
            bluetoothManager.updateDevice()
        }
        // Try to start Bluetooth SCO audio; if that fails, Bluetooth is no longer available.
        if (needBluetoothAudioStart && !needBluetoothAudioStop) {
            val scoConnectionAttempt = bluetoothManager.startScoAudio()
            if (!scoConnectionAttempt) {
                // A failed SCO start removes Bluetooth from the set just built, so the selection
                // below cannot pick it.
                audioDevices.remove(AudioDevice.BLUETOOTH)
                audioDeviceSetUpdated = true
            }
        }

        // Update selected audio device
        var newAudioDevice = selectedAudioDevice
        // Example: the user chose BLUETOOTH but SCO failed and Bluetooth was removed. With no
        // wired headset and telephony present, the route becomes EARPIECE, and without telephony
        // it becomes SPEAKER_PHONE. NONE is never added to the set, so a NONE preference always
        // takes the automatic branch.
        run {
            // Find the highest priority device to select if some default has not been selected.
            if (!audioDevices.contains(userSelectedDevice)) {
                // The current audio routing is not valid. Update the current audio route
                if (bluetoothManager.state == BluetoothManager.State.SCO_CONNECTED)
                    newAudioDevice = AudioDevice.BLUETOOTH
                else if (this.wiredHeadsetPlugged)
                    newAudioDevice = AudioDevice.WIRED_HEADSET
                else
                    if (this.hasTelephonyFeature)
                        newAudioDevice = AudioDevice.EARPIECE
                    else
                        newAudioDevice = AudioDevice.SPEAKER_PHONE
            } else {
                newAudioDevice = userSelectedDevice
            }
        }
        // Routing is reapplied and reported only when the device or the set changed, so repeated
        // calls with no change do nothing beyond logging.
        if (newAudioDevice != selectedAudioDevice || audioDeviceSetUpdated) {
            // Do the required device switch.
            setAudioDeviceInternal(newAudioDevice)
            Log.d(
                TAG,
                "New device status: "
                    + "available=" + audioDevices + ", "
                    + "selected=" + newAudioDevice
            )
            // Notify a listening manager that audio device has changed.
            this.soundManager.onAudioDeviceChanged(selectedAudioDevice, audioDevices)
        }
        Log.d(TAG, "--- updateAudioDeviceState done")
    }

    private fun isTelephonyAvailable(): Boolean =
        this.context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    /**
     * Only the speakerphone flag is set here: earpiece, wired headset and Bluetooth all turn it
     * off, and SCO itself is handled in updateAudioDeviceState. NONE logs an error but is still
     * stored as selected.
     */
    private fun setAudioDeviceInternal(device: AudioDevice) {
        Log.d(TAG, "setAudioDeviceInternal(device=$device)")
        when (device) {
            AudioDevice.SPEAKER_PHONE -> applySpeakerphone(true)
            AudioDevice.EARPIECE -> applySpeakerphone(false)
            AudioDevice.WIRED_HEADSET -> applySpeakerphone(false)
            AudioDevice.BLUETOOTH -> applySpeakerphone(false)
            else -> Log.e(TAG, "Invalid audio device selection")
        }
        this.selectedAudioDevice = device
    }

    private fun applyMicrophoneMute(on: Boolean) {
        // Skips the sound manager call when the value already matches. applySpeakerphone below
        // does the same.
        if (this.soundManager.isMicrophoneMute() == on) {
            return
        }
        this.soundManager.setMicrophoneMute(on)
    }

    private fun applySpeakerphone(on: Boolean) {
        if (this.soundManager.isSpeakerphoneOn() == on) {
            return
        }
        this.soundManager.internalSetSpeakerphoneOn(on)
    }

    companion object {
        private const val TAG = "RouteAudioManager"
    }

    // Tracks wired headset plug events and refreshes the audio routing.
    private inner class WiredHeadsetReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val extras = intent?.getExtras()
            Log.d(TAG, "onReceive: $intent with $extras")
            // Missing extras default to 0 and read as unplugged; only a state of 1 counts as
            // plugged.
            val state: Int = intent?.getIntExtra("state", 0) ?: 0
            val microphone: Int = intent?.getIntExtra("microphone", 0) ?: 0
            val name: String = intent?.getStringExtra("name") ?: ""
            Log.d(
                TAG,
                "WiredHeadsetReceiver.onReceive a=${intent?.getAction()}, s=${if (state == 0) "unplugged" else "plugged"}, m=${if (microphone == 1) "mic" else "no mic"}, n=$name, sb=$isInitialStickyBroadcast"
            )
            // Any value other than 1 clears the flag, and routing is recomputed at once.
            this@RouteAudioManager.wiredHeadsetPlugged = state == 1
            updateAudioDeviceState()
        }
    }
}
