/*
 * Callback that reads the current expanded flag from the shared state and writes back its
 * negation, so each call flips the flag.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

import androidx.compose.runtime.MutableState

/** Toggles expanded state for the cell. */
internal class ExpandableCellToggleAction(
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        state.setExpanded(!state.isExpanded)
    }
}
