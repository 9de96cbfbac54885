/*
 * Function object that returns a new ConferenceParticipantsListViewModel each time it is invoked.
 */
package com.torrovo.osmo.conference_participants_list

internal object ViewModelFactory : () -> ConferenceParticipantsListViewModel {
    override fun invoke(): ConferenceParticipantsListViewModel {
        return ConferenceParticipantsListViewModel()
    }
}
