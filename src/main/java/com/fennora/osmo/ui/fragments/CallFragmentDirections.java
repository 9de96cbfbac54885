/*
 * Offers the navigation actions reachable from the call screen. Two methods forward to the global
 * actions in CallGraphDirections with the same arguments, and a third builds the local
 * ActionNavTransferMoveConsultFragment. That class stores its arguments in a name-keyed map and
 * lets setters overwrite them in a chain. getArguments turns the map into a Bundle and adds a
 * default for "callAvailableType" when none was set. equals and hashCode cover all four arguments
 * plus the action id.
 */
package com.fennora.osmo.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.fennora.osmo.Constants;
import com.torrovo.osmo.CallGraphDirections;
import com.torrovo.osmo.R;

import java.io.Serializable;
import java.util.HashMap;

public class CallFragmentDirections {
  /**
   * Private constructor: the class only holds static factories.
   */
  private CallFragmentDirections() {
  }

  @NonNull
  public static CallGraphDirections.ActionGlobalNavCallFragment actionGlobalNavCallFragment(
      @NonNull String action, @NonNull String actionNumber) {
    // Delegates unchanged, so the global action and its argument checks come from
    // CallGraphDirections.
    return CallGraphDirections.actionGlobalNavCallFragment(action, actionNumber);
  }

  @NonNull
  public static CallGraphDirections.ActionGlobalNavTransferMoveConsultFragment actionGlobalNavTransferMoveConsultFragment(
      @NonNull String action, int ccOutgoingAction, boolean localOsmoCall) {
    return CallGraphDirections.actionGlobalNavTransferMoveConsultFragment(action, ccOutgoingAction, localOsmoCall);
  }

  @NonNull
  public static ActionNavTransferMoveConsultFragment actionNavTransferMoveConsultFragment(
      @NonNull String action, int ccOutgoingAction, boolean localOsmoCall) {
    // Unlike the two global actions, this one is declared here and can also carry the optional
    // callAvailableType through setCallAvailableType.
    return new ActionNavTransferMoveConsultFragment(action, ccOutgoingAction, localOsmoCall);
  }

  public static class ActionNavTransferMoveConsultFragment implements NavDirections {
    /**
     * Holds "action", "ccOutgoingAction" and "localOsmoCall" from construction, with ints and
     * booleans stored boxed; "callAvailableType" appears only after its setter is called.
     */
    private final HashMap values = new HashMap();

    private ActionNavTransferMoveConsultFragment(@NonNull String action, int ccOutgoingAction,
        boolean localOsmoCall) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.values.put("action", action);
      // Autoboxes to Integer, which getCcOutgoingAction and getArguments unbox again through an
      // (int) cast.
      this.values.put("ccOutgoingAction", ccOutgoingAction);
      this.values.put("localOsmoCall", localOsmoCall);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavTransferMoveConsultFragment that = (ActionNavTransferMoveConsultFragment) object;
      if (values.containsKey("action") != that.values.containsKey("action")) {
        return false;
      }
      if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
        return false;
      }
      if (values.containsKey("ccOutgoingAction") != that.values.containsKey("ccOutgoingAction")) {
        return false;
      }
      // The int and boolean arguments compare with != because their getters unbox them to
      // primitives.
      if (getCcOutgoingAction() != that.getCcOutgoingAction()) {
        return false;
      }
      if (values.containsKey("callAvailableType") != that.values.containsKey("callAvailableType")) {
        return false;
      }
      // Before setCallAvailableType is called, both sides return null here and compare equal.
      if (getCallAvailableType() != null ? !getCallAvailableType().equals(that.getCallAvailableType()) : that.getCallAvailableType() != null) {
        return false;
      }
      if (values.containsKey("localOsmoCall") != that.values.containsKey("localOsmoCall")) {
        return false;
      }
      if (getLocalOsmoCall() != that.getLocalOsmoCall()) {
        return false;
      }
      // getActionId returns the same constant for every instance, so this check never separates
      // two objects of this class.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAction() {
      return (String) values.get("action");
    }

    @Override
    public int getActionId() {
      return R.id.action_nav_transfer_move_consult_fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Constants.Position getCallAvailableType() {
      // Returns null until setCallAvailableType stores a value; the UNKNOWN default is supplied
      // only by getArguments, not by this getter.
      return (Constants.Position) values.get("callAvailableType");
    }

    @SuppressWarnings("unchecked")
    public int getCcOutgoingAction() {
      // Unboxes the stored Integer; the constructor always stores this key, so it is present.
      return (int) values.get("ccOutgoingAction");
    }

    @SuppressWarnings("unchecked")
    public boolean getLocalOsmoCall() {
      return (boolean) values.get("localOsmoCall");
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
      // Adds the int directly rather than a hash of it. Example: action "a" (97), ccOutgoingAction
      // 2, no callAvailableType and localOsmoCall true give 31+97=128, 31*128+2=3970,
      // 31*3970+0=123070, 31*123070+1=3815171, then 31*3815171=118270301 plus the action id.
      result = 31 * result + getCcOutgoingAction();
      result = 31 * result + (getCallAvailableType() != null ? getCallAvailableType().hashCode() : 0);
      result = 31 * result + (getLocalOsmoCall() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (values.containsKey("action")) {
        String action = (String) values.get("action");
        __result.putString("action", action);
      }
      if (values.containsKey("ccOutgoingAction")) {
        int ccOutgoingAction = (int) values.get("ccOutgoingAction");
        __result.putInt("ccOutgoingAction", ccOutgoingAction);
      }
      if (values.containsKey("callAvailableType")) {
        Constants.Position callAvailableType = (Constants.Position) values.get("callAvailableType");
        // Takes the Parcelable path if the type implements Parcelable or the value is null.
        // Otherwise an enum or other Serializable type goes through putSerializable, and a type
        // that is neither throws.
        if (Parcelable.class.isAssignableFrom(Constants.Position.class) || callAvailableType == null) {
          __result.putParcelable("callAvailableType", (Parcelable) Parcelable.class.cast(callAvailableType));
        } else if (Serializable.class.isAssignableFrom(Constants.Position.class)) {
          __result.putSerializable("callAvailableType", (Serializable) Serializable.class.cast(callAvailableType));
        } else {
          throw new UnsupportedOperationException(Constants.Position.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // With no value set, the Bundle still receives Constants.Position.UNKNOWN, so the
        // destination always finds this key.
        __result.putSerializable("callAvailableType", (Serializable) Serializable.class.cast(Constants.Position.UNKNOWN));
      }
      if (values.containsKey("localOsmoCall")) {
        boolean localOsmoCall = (boolean) values.get("localOsmoCall");
        __result.putBoolean("localOsmoCall", localOsmoCall);
      }
      return __result;
    }

    @NonNull
    public ActionNavTransferMoveConsultFragment setAction(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.values.put("action", action);
      return this;
    }

    @NonNull
    public ActionNavTransferMoveConsultFragment setCallAvailableType(
        @NonNull Constants.Position callAvailableType) {
      if (callAvailableType == null) {
        throw new IllegalArgumentException("Argument \"callAvailableType\" is marked as non-null but was passed a null value.");
      }
      this.values.put("callAvailableType", callAvailableType);
      return this;
    }

    @NonNull
    public ActionNavTransferMoveConsultFragment setCcOutgoingAction(int ccOutgoingAction) {
      // Any int is accepted; no range is checked here.
      this.values.put("ccOutgoingAction", ccOutgoingAction);
      return this;
    }

    @NonNull
    public ActionNavTransferMoveConsultFragment setLocalOsmoCall(boolean localOsmoCall) {
      this.values.put("localOsmoCall", localOsmoCall);
      return this;
    }

    @Override
    public String toString() {
      // The unboxing getters are safe to call here because their keys are set at construction;
      // callAvailableType prints as null until it is set.
      return "ActionNavTransferMoveConsultFragment(actionId=" + getActionId() + "){"
          + "action=" + getAction()
          + ", ccOutgoingAction=" + getCcOutgoingAction()
          + ", callAvailableType=" + getCallAvailableType()
          + ", localOsmoCall=" + getLocalOsmoCall()
          + "}";
    }
  }
}
