/*
 * Names the five participant filters that filterParticipants and selectFilter choose between.
 */
package com.torrovo.osmo.conference_participants_list

sealed class FilterState {
    object Active : FilterState()
    object Inactive : FilterState()
    object Moderators : FilterState()
    object Guests : FilterState()
    object Phones : FilterState()
}
