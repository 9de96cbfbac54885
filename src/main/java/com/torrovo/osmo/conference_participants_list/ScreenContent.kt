/*
 * Wraps the fragment so its participants-list screen composable can be rendered from this class.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.Composable

internal class ScreenContent(
    private val fragment: ConferenceParticipantsListFragment
) {
    @Composable
    internal fun renderScreen() {
        fragment.ConferenceParticipantsListScreen()
    }
}
