package com.torrovo.osmo.call.audio.play

import android.content.Context

/**
 * Audio played with the default call signalling attributes, e.g. the ring back tone.
 */
class EarpieceAudio(
    context: Context,
    audioTagName: String = "on earpiece"
): PlayAudio(context, audioTagName)
