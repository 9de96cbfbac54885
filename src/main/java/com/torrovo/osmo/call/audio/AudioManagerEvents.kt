package com.torrovo.osmo.call.audio

/**
 * Fired both for selection changes and for availability changes.
 */
interface AudioManagerEvents {
    /**
     * Callback fired once audio device is changed or list of available audio devices changed.
     */
    fun onAudioDeviceChanged(
        selectedAudioDevice: AudioDevice,
        availableAudioDevices: Set<AudioDevice>
    )
}
