/*
 * Each factory method returns a direction object that stores its arguments in a map keyed by
 * argument name. Required string arguments are checked for null when the object is built, and
 * optional ones when they are set. getArguments copies the map into a new Bundle, using the typed
 * put call for each argument and a default for an optional one that was never set.
 */
package com.torrovo.osmo;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.fennora.osmo.Constants;

import java.util.HashMap;

/**
 * The global actions of R.navigation.call_graph, written in the form Safe Args gives them. The
 * per-screen *Directions classes delegate their global actions here.
 */
public class CallGraphDirections {
  /**
   * Private, so the class only serves its static factory methods.
   */
  private CallGraphDirections() {
  }

  @NonNull
  public static ActionGlobalNavCallFragment actionGlobalNavCallFragment(@NonNull String action,
      @NonNull String actionNumber) {
    return new ActionGlobalNavCallFragment(action, actionNumber);
  }

  @NonNull
  public static ActionGlobalNavTransferMoveConsultFragment actionGlobalNavTransferMoveConsultFragment(
      @NonNull String action, int ccOutgoingAction, boolean localOsmoCall) {
    return new ActionGlobalNavTransferMoveConsultFragment(action, ccOutgoingAction, localOsmoCall);
  }

  /**
   * The direction for R.id.action_global_nav_call_fragment; both arguments are required.
   */
  public static class ActionGlobalNavCallFragment implements NavDirections {
    /**
     * A raw map from argument name to boxed value. getArguments casts each value back, which is
     * why the unchecked warnings are suppressed.
     */
    private final HashMap values = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalNavCallFragment(@NonNull String action, @NonNull String actionNumber) {
      // The @NonNull annotation is not enforced at run time, so a null from a caller becomes an
      // IllegalArgumentException here instead of reaching the Bundle.
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.values.put("action", action);
      if (actionNumber == null) {
        throw new IllegalArgumentException("Argument \"actionNumber\" is marked as non-null but was passed a null value.");
      }
      this.values.put("actionNumber", actionNumber);
    }

    @Override
    public int getActionId() {
      return R.id.action_global_nav_call_fragment;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The Bundle keys are the argument names the destination reads.
      __result.putString("action", (String) values.get("action"));
      __result.putString("actionNumber", (String) values.get("actionNumber"));
      return __result;
    }
  }

  /**
   * The direction for R.id.action_global_nav_transfer_move_consult_fragment. "callAvailableType"
   * is written as Constants.Position.UNKNOWN until setCallAvailableType is called. The setter
   * returns nothing, so Kotlin callers can also assign callAvailableType as a property.
   */
  public static class ActionGlobalNavTransferMoveConsultFragment implements NavDirections {
    private final HashMap values = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalNavTransferMoveConsultFragment(@NonNull String action, int ccOutgoingAction,
        boolean localOsmoCall) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.values.put("action", action);
      // The int and boolean are boxed into the map. The constructor always stores them, so the
      // unboxing casts in getArguments never see null.
      this.values.put("ccOutgoingAction", ccOutgoingAction);
      this.values.put("localOsmoCall", localOsmoCall);
    }

    @SuppressWarnings("unchecked")
    public void setCallAvailableType(@NonNull Constants.Position callAvailableType) {
      if (callAvailableType == null) {
        throw new IllegalArgumentException("Argument \"callAvailableType\" is marked as non-null but was passed a null value.");
      }
      // A later call overwrites the earlier value; null is rejected, so once the key exists its
      // value is never null.
      this.values.put("callAvailableType", callAvailableType);
    }

    public Constants.Position getCallAvailableType() {
      return (Constants.Position) values.get("callAvailableType");
    }

    @Override
    public int getActionId() {
      return R.id.action_global_nav_transfer_move_consult_fragment;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putString("action", (String) values.get("action"));
      __result.putInt("ccOutgoingAction", (int) values.get("ccOutgoingAction"));
      // containsKey tells an unset argument from a set one. Without a setCallAvailableType call
      // the Bundle gets UNKNOWN; after one, it gets the value that was set.
      Constants.Position callAvailableType = values.containsKey("callAvailableType")
          ? getCallAvailableType() : Constants.Position.UNKNOWN;
      // Stored with putSerializable because the value is an enum, and every Java enum is
      // Serializable.
      __result.putSerializable("callAvailableType", callAvailableType);
      __result.putBoolean("localOsmoCall", (boolean) values.get("localOsmoCall"));
      return __result;
    }
  }
}
