/*
 * Exposes the two global call-graph actions from the call history screen, forwarding each argument
 * unchanged to CallGraphDirections so both screens get the same action types.
 */
package com.fennora.osmo.ui.fragments;

import androidx.annotation.NonNull;

import com.torrovo.osmo.CallGraphDirections;

public class CallHistoryFragmentDirections {
  private CallHistoryFragmentDirections() {
  }

  @NonNull
  public static CallGraphDirections.ActionGlobalNavCallFragment actionGlobalNavCallFragment(
      @NonNull String action, @NonNull String actionNumber) {
    return CallGraphDirections.actionGlobalNavCallFragment(action, actionNumber);
  }

  @NonNull
  public static CallGraphDirections.ActionGlobalNavTransferMoveConsultFragment actionGlobalNavTransferMoveConsultFragment(
      @NonNull String action, int ccOutgoingAction, boolean localOsmoCall) {
    return CallGraphDirections.actionGlobalNavTransferMoveConsultFragment(action, ccOutgoingAction, localOsmoCall);
  }
}
