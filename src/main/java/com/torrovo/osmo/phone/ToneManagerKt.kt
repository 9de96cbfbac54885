package com.torrovo.osmo.phone

import android.media.ToneGenerator

/**
 * Null until ToneManager.init succeeds, and again after deInit.
 */
var toneGenerator: ToneGenerator? = null

/**
 * Guards access to [toneGenerator].
 */
val lock = Any()
