package com.torrovo.osmo.call.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import androidx.annotation.RawRes
import androidx.lifecycle.MutableLiveData
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.fennora.osmo.log.Log
import com.fennora.osmo.ui.OsmoService
import com.torrovo.osmo.call.audio.play.EarpieceAudio
import com.torrovo.osmo.call.audio.play.RingingAudio

/**
 * Manages audio routing, audio focus and ringing / ring-back playback.
 */
class SoundManager(
    var context: Context,
    val callback: BluetoothEvents
): AudioManagerEvents {

    companion object {
        /**
         * Transient gain asks other apps to pause only for the call, and lets them resume once the
         * focus is abandoned.
         */
        const val OSMO_DEFAULT_AUDIO_FOCUS_GAIN = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val routeAudioManager =  RouteAudioManager(context, this, callback)
    private var audioFocusGranted = false
    /**
     * The cached flag is seeded from the platform at construction, so speakerState has a value for
     * observers before any change.
     */
    private var speakerOn = audioManager.isSpeakerphoneOn
    val speakerState = MutableLiveData<Boolean> (speakerOn)
    private val audioDeviceSelection = AudioDeviceSelection()
    /**
     * This LiveData always holds the same AudioDeviceSelection instance, which
     * onAudioDeviceChanged mutates in place and then reposts.
     */
    val audioDevice = MutableLiveData<AudioDeviceSelection> (audioDeviceSelection)
    private val ringingAudio = RingingAudio(context)
    private val ringBackAudio = EarpieceAudio(context, "ring back")

    private fun updateSpeakerState(speakerOn: Boolean){
        this.speakerOn = speakerOn
        // postValue is used so this can be called from any thread; several posts before dispatch
        // reach observers only as the last value.
        speakerState.postValue(speakerOn)
    }

    /**
     * Abandons audio focus for the specified [AudioFocusRequestCompat].
     *
     * @param audioFocusRequest The audio focus request to abandon.
     */
    fun abandonAudioFocusRequest(audioFocusRequest: AudioFocusRequestCompat) {
        val res = AudioManagerCompat.abandonAudioFocusRequest(audioManager, audioFocusRequest)
        if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("SoundManager", "Abandoned audio focus granted")
            audioFocusGranted = false
        } else {
            Log.e("SoundManager", "Abandoned audio focus failed")
            // A failed abandon is treated as focus still held.
            audioFocusGranted = true
        }
    }

    /**
     * Forces audio to be routed through the Bluetooth device.
     */
    fun audioAnswerViaBluetooth() {
        Log.v(
            "SoundManager",
            "Force audioAnswerViaBluetooth possible: ${isBluetoothScoAvailableOffCall()} " +
                        "started: ${isBluetoothScoOn()} "
        )

        // This acts only when SCO is not yet on and the device supports SCO off call, so repeated
        // calls while SCO is on do nothing.
        if (!isBluetoothScoOn() && isBluetoothScoAvailableOffCall()) {
            routeAudioManager.forceAudioViaBluetooth()
        }
    }

    /**
     * Converts an audio mode integer to a human-readable string.
     *
     * @param audioMode The audio mode integer value.
     * @return A string describing the audio mode.
     */
    fun audioModeString(audioMode: Int = audioManager.mode): String {
        // The default argument reads the current platform mode on each call; unrecognised values
        // are reported with their number.
        return when (audioMode) {
            AudioManager.MODE_INVALID       -> "MODE_INVALID"
            AudioManager.MODE_CURRENT       -> "MODE_CURRENT"
            AudioManager.MODE_NORMAL        -> "MODE_NORMAL"
            AudioManager.MODE_RINGTONE      -> "MODE_RINGTONE"
            AudioManager.MODE_IN_CALL       -> "MODE_IN_CALL"
            AudioManager.MODE_IN_COMMUNICATION -> "MODE_IN_COMMUNICATION"
            else -> "Audio mode [$audioMode] unknown."
        }
    }

    /**
     * Gets the current audio mode of the AudioManager.
     *
     * @return The current audio mode as an integer.
     */
    fun getMode(): Int {
        return audioManager.mode
    }

    /**
     * Checks if a wired headset or a USB audio device is connected.
     *
     * @return True if such a device is connected, false otherwise.
     */
    fun hasWiredHeadset(): Boolean {
        // Only output devices are scanned, and the first wired headset or USB device found returns
        // true; Bluetooth and other types never count.
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (device in devices) {
            if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                Log.d("SoundManager", "hasWiredHeadset: found wired headset")
                return true
            }
            if (device.type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                Log.d("SoundManager", "hasWiredHeadset: found USB audio device")
                return true
            }
        }
        return false
    }

    internal fun internalSetSpeakerphoneOn(speakerOn: Boolean): Boolean {
        // Compared against the platform state, not the cached flag, so the platform is written
        // only when it really differs.
        val changed = audioManager.isSpeakerphoneOn != speakerOn
        val oldSpeakerOn = this.speakerOn
        if (changed) {
            audioManager.isSpeakerphoneOn = speakerOn
            Log.i("SoundManager", "Speaker set to ${audioManager.isSpeakerphoneOn}")
        }
        // The state is also posted when the platform already matches but the cache differs. For
        // example, platform true, cache false and request true give changed false, and true is
        // still posted. The return value reports only a platform write.
        if (changed || oldSpeakerOn != speakerOn) {
            updateSpeakerState(speakerOn)
        }
        return changed
    }

    /**
     * Checks if Bluetooth SCO audio is available off call.
     *
     * @return True if Bluetooth SCO audio is available off call, false otherwise.
     */
    fun isBluetoothScoAvailableOffCall() : Boolean {
        return audioManager.isBluetoothScoAvailableOffCall
    }
    /**
     * Checks if Bluetooth SCO audio is currently on.
     *
     * @return True if Bluetooth SCO audio is on, false otherwise.
     */
    fun isBluetoothScoOn(): Boolean{
        return audioManager.isBluetoothScoOn
    }

    /**
     * Checks if the microphone is currently muted.
     *
     * @return True if the microphone is muted, false otherwise.
     */
    fun isMicrophoneMute(): Boolean {
        return audioManager.isMicrophoneMute
    }

    /**
     * Checks if the speakerphone is currently on.
     *
     * @return True if the speakerphone is on, false otherwise.
     */
    fun isSpeakerphoneOn(): Boolean {
        return audioManager.isSpeakerphoneOn
    }

    /**
     * Called when the audio device has changed.
     *
     * @param selectedAudioDevice The currently selected audio device.
     * @param availableAudioDevices The set of available audio devices.
     */
    override fun onAudioDeviceChanged(
        selectedAudioDevice: AudioDevice,
        availableAudioDevices: Set<AudioDevice>
    ) {
        Log.i(
            "SoundManager",
            "onAudioDeviceChanged: AudioDevice: '$selectedAudioDevice' from $availableAudioDevices"
        )
        // The fields are updated on the shared instance before posting, so observers see the new
        // selection and device set together.
        audioDeviceSelection.selectedAudioDevice = selectedAudioDevice
        audioDeviceSelection.availableAudioDevices = availableAudioDevices
        audioDevice.postValue(audioDeviceSelection)
    }

    /**
     * Requests audio focus for the specified [AudioFocusRequestCompat].
     *
     * @param audioFocusRequest The audio focus request to use.
     */
    fun requestAudioFocus(audioFocusRequest: AudioFocusRequestCompat) {
        val res = AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequest)
        if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("SoundManager", "Audio focus request granted")
            audioFocusGranted = true
        } else {
            Log.e("SoundManager", "Audio focus request failed")
            audioFocusGranted = false
        }
    }

    /**
     * Selects the desired [AudioDevice] as the audio route.
     *
     * @param audioDevice The desired audio device to select.
     */
    fun selectAudioDevice(audioDevice: AudioDevice) {
        routeAudioManager.selectAudioDevice(audioDevice)
    }
    /**
     * Sets or unsets the microphone mute.
     *
     * @param mute True to mute the microphone, false to unmute it.
     */
    fun setMicrophoneMute(mute: Boolean) {
        audioManager.isMicrophoneMute = mute
    }

    /**
     * Sets the audio mode of the AudioManager.
     *
     * @param mode The audio mode to set.
     */
    fun setMode(mode: Int) {
        audioManager.mode = mode
    }

    /**
     * Turns on or off the speakerphone.
     *
     * @param on True to turn the speakerphone on, false to turn it off.
     */
    fun setSpeakerphoneOn(on: Boolean) {
        if (on)
            // Turning the speaker off selects NONE rather than naming another device.
            selectAudioDevice(AudioDevice.SPEAKER_PHONE)
        else
            selectAudioDevice(AudioDevice.NONE)
        // The same flag is passed on to dh; the safe call skips this when dh is null.
        OsmoService.dh?.setSpeakerphoneOn(context, on)
    }

    /**
     * Starts audio routing with the given audio mode.
     */
    fun start(audioModeToStart: Int) {
        routeAudioManager.start(audioModeToStart)
    }
    /**
     * Starts the Bluetooth SCO audio.
     */
    fun startBluetoothSco() {
        audioManager.startBluetoothSco()
        // The callback fires straight after the request, without waiting for the SCO link to be
        // reported connected.
        audioManager.isBluetoothScoOn = true
        callback.bluetoothConnected()
    }

    /**
     * Ring back plays with the default signalling attributes and, by default, loops until
     * stopRingBack.
     */
    fun startRingBack(@RawRes rawAudio: Int) {
        ringBackAudio.startPlayingAudio(rawAudio)
    }

    fun startRinging(ringtone: Uri) {
        // NORMAL rings and vibrates, SILENT does neither, and VIBRATE only vibrates. Any other
        // mode rings without vibration. The ringtone always loops.
        val (vibrate, ring) = when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_NORMAL -> {
                Pair(true, true)
            }

            AudioManager.RINGER_MODE_SILENT -> {
                Pair(false, false)
            }

            AudioManager.RINGER_MODE_VIBRATE -> {
                Pair(true, false)
            }

            else -> {
                Pair(false, true)
            }
        }
        ringingAudio.startPlayingAudio(ringtone, vibrate, ring, true)
    }

    /**
     * Turns the speakerphone off and stops audio routing.
     */
    fun stop() {
        // The platform is touched only if the speaker is on, and the value read back is posted
        // rather than an assumed false.
        if (isSpeakerphoneOn()) {
            audioManager.isSpeakerphoneOn = false
            updateSpeakerState(audioManager.isSpeakerphoneOn)
        }
        routeAudioManager.stop()
    }
    /**
     * Stops the Bluetooth SCO audio.
     */
    fun stopBluetoothSco(){
        // Listeners are told first, the reverse of the order used in startBluetoothSco.
        callback.bluetoothDisconnected()
        audioManager.stopBluetoothSco()
        audioManager.isBluetoothScoOn = false
    }

    fun stopRingBack() {
        ringBackAudio.stopPlayingAudio()
    }

    fun stopRinging() {
        ringingAudio.stopPlayingAudio()
    }

}
