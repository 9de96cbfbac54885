/*
 * Closes the participant menu and clears the loading flag, as a no-argument callback usable
 * directly as an onClick.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.MutableState

class DismissMenuAction(
    private val menuExpanded: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>
) : () -> Unit {
    private fun closeMenu() {
        ConferenceParticipantsListFragment.setBooleanState(loadingState, false)
        menuExpanded.value = false
    }

    override fun invoke() {
        closeMenu()
    }
}
