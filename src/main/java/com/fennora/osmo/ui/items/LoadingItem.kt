/*
 * Carries a show flag and an optional reason, printed by toString.
 */
package com.fennora.osmo.ui.items

class LoadingItem(
    val show: Boolean,
    val reason: String = ""
) {

    override fun toString(): String {

        return "LoadingItem ($show) $reason"

    }
}
