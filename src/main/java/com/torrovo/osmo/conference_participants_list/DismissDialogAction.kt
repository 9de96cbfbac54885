/*
 * Wraps the fragment's dialog dismissal as a no-argument callback; it does nothing when no dialog
 * exists.
 */
package com.torrovo.osmo.conference_participants_list

class DismissDialogAction(private val fragment : ConferenceParticipantsListFragment) : () -> Unit {
    fun dismissDialog() {
        fragment.getDialog()?.dismiss()
    }

    override fun invoke() {
        dismissDialog()
    }
}
