/*
 * Mutable record of the chosen route and the available routes, with checks used before switching.
 */
package com.torrovo.osmo.call.audio

// Details about the audio state.
data class AudioDeviceSelection(
    var selectedAudioDevice: AudioDevice = AudioDevice.NONE,
    var availableAudioDevices: Set<AudioDevice> = emptySet()
) {
    /**
     * Requires the target to differ from the current one and be available; for example, with
     * EARPIECE selected, EARPIECE gives false.
     */
    fun canRouteAudioTo(audioDevice: AudioDevice) =
        selectedAudioDevice != audioDevice && availableAudioDevices.contains(audioDevice)

    fun isNotEmpty() =
        selectedAudioDevice != AudioDevice.NONE && availableAudioDevices.isNotEmpty()

    fun isSpeakerOn() =
        selectedAudioDevice == AudioDevice.SPEAKER_PHONE
}
