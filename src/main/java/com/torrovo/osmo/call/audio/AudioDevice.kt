/*
 * Audio output routes; NONE serves as the unselected default value.
 */
package com.torrovo.osmo.call.audio

enum class AudioDevice {
    SPEAKER_PHONE,
    WIRED_HEADSET,
    EARPIECE,
    BLUETOOTH,
    NONE
}
