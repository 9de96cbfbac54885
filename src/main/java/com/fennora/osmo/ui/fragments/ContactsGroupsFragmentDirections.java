/*
 * Gives the contacts-groups screen two navigation actions that forward directly to the global
 * actions in CallGraphDirections. One opens the call screen with a number and user name; the other
 * opens the transfer/consult screen with a call ID, an action code and a picked-up flag.
 */
package com.fennora.osmo.ui.fragments;

import androidx.annotation.NonNull;

import com.torrovo.osmo.CallGraphDirections;

public class ContactsGroupsFragmentDirections {
    private ContactsGroupsFragmentDirections() {
    }

    @NonNull
    public static CallGraphDirections.ActionGlobalNavCallFragment actionGlobalNavCallFragment(@NonNull String nr,
                                                                          @NonNull String username) {
        return CallGraphDirections.actionGlobalNavCallFragment(nr, username);
    }

    @NonNull
    public static CallGraphDirections.ActionGlobalNavTransferMoveConsultFragment actionGlobalNavTransferMoveConsultFragment(
            @NonNull String consultCallId, int consultAction, boolean pickedUp) {
        return CallGraphDirections.actionGlobalNavTransferMoveConsultFragment(consultCallId, consultAction, pickedUp);
    }
}
