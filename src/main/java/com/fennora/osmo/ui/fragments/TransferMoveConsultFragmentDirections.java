/*
 * Builds the navigation requests that leave the transfer/move/consult screen. Each local factory
 * returns a NavDirections object that pairs a fixed R.id action id with string arguments kept in a
 * private map. Androidx navigation reads getActionId() and getArguments() from it, so the Bundle
 * keys "action" and "actionNumber" are the argument names the destination sees. The two global
 * factories build nothing locally and forward their arguments unchanged to CallGraphDirections.
 * Setters return the same object, so arguments can be changed in a chain before navigating.
 */
package com.fennora.osmo.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.torrovo.osmo.CallGraphDirections;
import com.torrovo.osmo.R;

import java.util.HashMap;

public class TransferMoveConsultFragmentDirections {
  /**
   * Only the static factories are used; no instance of the outer class is ever created.
   */
  private TransferMoveConsultFragmentDirections() {
  }

  @NonNull
  public static ActionNavCallSelectCallHistory actionNavCallSelectCallHistory(
      @NonNull String action) {
    // The constructor rejects a null action with IllegalArgumentException, so @NonNull is enforced
    // at runtime as well as by tooling.
    return new ActionNavCallSelectCallHistory(action);
  }

  @NonNull
  public static ActionNavCallSelectCallDialpad actionNavCallSelectCallDialpad(
      @NonNull String action) {
    return new ActionNavCallSelectCallDialpad(action);
  }

  @NonNull
  public static ActionNavCallSelectCallContact actionNavCallSelectCallContact(
      @NonNull String action) {
    return new ActionNavCallSelectCallContact(action);
  }

  @NonNull
  public static ActionNavCallFragment actionNavCallFragment(@NonNull String action,
      @NonNull String actionNumber) {
    // Both arguments are required; action is checked before actionNumber, so with both null the
    // exception names "action".
    return new ActionNavCallFragment(action, actionNumber);
  }

  @NonNull
  public static CallGraphDirections.ActionGlobalNavTransferMoveConsultFragment actionGlobalNavTransferMoveConsultFragment(
      @NonNull String action, int currentCallId, boolean consultSkip) {
    // Forwards action, currentCallId and consultSkip to the graph-wide action, so the result is a
    // CallGraphDirections type and not one of the classes below.
    return CallGraphDirections.actionGlobalNavTransferMoveConsultFragment(action, currentCallId, consultSkip);
  }

  @NonNull
  public static CallGraphDirections.ActionGlobalNavCallFragment actionGlobalNavCallFragment(
      @NonNull String action, @NonNull String actionNumber) {
    // Same arguments as actionNavCallFragment, but the result and its action id come from
    // CallGraphDirections, not from R.id.action_nav_call_fragment.
    return CallGraphDirections.actionGlobalNavCallFragment(action, actionNumber);
  }

  /**
   * Direction with one required string argument whose action id is
   * R.id.action_nav_call_select_call_history.
   */
  public static class ActionNavCallSelectCallHistory implements NavDirections {
    @SuppressWarnings("unchecked")
    private final HashMap argumentMap = new HashMap();

    private ActionNavCallSelectCallHistory(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      // Both this constructor and setAction refuse null, so after construction "action" is always
      // present and holds a String.
      argumentMap.put("action", action);
    }

    @NonNull
    public ActionNavCallSelectCallHistory setAction(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.argumentMap.put("action", action);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on every call, so a later setAction does not change a Bundle that
      // was already returned.
      Bundle __outBundle = new Bundle();
      // Only keys present in the map are copied, so an unset argument gives no entry rather than a
      // null entry.
      if (argumentMap.containsKey("action")) {
        String action = (String) argumentMap.get("action");
        __outBundle.putString("action", action);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      // The id is constant per class, so two objects of this class differ only by their action
      // string.
      return R.id.action_nav_call_select_call_history;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAction() {
      // The cast holds because only String values are ever put under this key.
      return (String) argumentMap.get("action");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavCallSelectCallHistory that = (ActionNavCallSelectCallHistory) object;
      // Presence is compared before value, so an unset argument and a stored null are not treated
      // as equal.
      if (argumentMap.containsKey("action") != that.argumentMap.containsKey("action")) {
        return false;
      }
      // Null-safe comparison: two nulls match, and one null against a value does not.
      if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Combines the same fields that equals compares. For example, a null action with action id X
      // gives 31 * (31 * 1 + 0) + X = 961 + X.
      result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // For logging, for example "ActionNavCallSelectCallHistory(actionId=<id>){action=transfer}".
      return "ActionNavCallSelectCallHistory(actionId=" + getActionId() + "){"
          + "action=" + getAction()
          + "}";
    }
  }

  /**
   * Same shape as ActionNavCallSelectCallHistory; only the action id and the class used by equals
   * differ.
   */
  public static class ActionNavCallSelectCallDialpad implements NavDirections {
    @SuppressWarnings("unchecked")
    private final HashMap argumentMap = new HashMap();

    private ActionNavCallSelectCallDialpad(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      argumentMap.put("action", action);
    }

    @NonNull
    public ActionNavCallSelectCallDialpad setAction(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.argumentMap.put("action", action);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (argumentMap.containsKey("action")) {
        String action = (String) argumentMap.get("action");
        __outBundle.putString("action", action);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      // A distinct id, so a dialpad direction never equals a history direction even with the same
      // action.
      return R.id.action_nav_call_select_call_dialpad;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAction() {
      return (String) argumentMap.get("action");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavCallSelectCallDialpad that = (ActionNavCallSelectCallDialpad) object;
      if (argumentMap.containsKey("action") != that.argumentMap.containsKey("action")) {
        return false;
      }
      if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavCallSelectCallDialpad(actionId=" + getActionId() + "){"
          + "action=" + getAction()
          + "}";
    }
  }

  /**
   * Same shape as the other single-argument directions, targeting
   * R.id.action_nav_call_select_call_contact.
   */
  public static class ActionNavCallSelectCallContact implements NavDirections {
    @SuppressWarnings("unchecked")
    private final HashMap argumentMap = new HashMap();

    private ActionNavCallSelectCallContact(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      argumentMap.put("action", action);
    }

    @NonNull
    public ActionNavCallSelectCallContact setAction(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.argumentMap.put("action", action);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (argumentMap.containsKey("action")) {
        String action = (String) argumentMap.get("action");
        __outBundle.putString("action", action);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      // The fixed id for this class; equals also compares classes, so equal action strings across
      // classes are not equal.
      return R.id.action_nav_call_select_call_contact;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAction() {
      return (String) argumentMap.get("action");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavCallSelectCallContact that = (ActionNavCallSelectCallContact) object;
      if (argumentMap.containsKey("action") != that.argumentMap.containsKey("action")) {
        return false;
      }
      if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavCallSelectCallContact(actionId=" + getActionId() + "){"
          + "action=" + getAction()
          + "}";
    }
  }

  /**
   * Direction with two required string arguments, action and actionNumber, both copied into the
   * Bundle.
   */
  public static class ActionNavCallFragment implements NavDirections {
    @SuppressWarnings("unchecked")
    private final HashMap argumentMap = new HashMap();

    private ActionNavCallFragment(@NonNull String action, @NonNull String actionNumber) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      argumentMap.put("action", action);
      // action is already stored when this check runs, but the exception aborts construction, so a
      // half-filled object never escapes.
      if (actionNumber == null) {
        throw new IllegalArgumentException("Argument \"actionNumber\" is marked as non-null but was passed a null value.");
      }
      argumentMap.put("actionNumber", actionNumber);
    }

    @NonNull
    public ActionNavCallFragment setAction(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.argumentMap.put("action", action);
      return this;
    }

    @NonNull
    public ActionNavCallFragment setActionNumber(@NonNull String actionNumber) {
      if (actionNumber == null) {
        throw new IllegalArgumentException("Argument \"actionNumber\" is marked as non-null but was passed a null value.");
      }
      this.argumentMap.put("actionNumber", actionNumber);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Each key is copied independently; with both set, the Bundle holds exactly the two string
      // entries.
      Bundle __outBundle = new Bundle();
      if (argumentMap.containsKey("action")) {
        String action = (String) argumentMap.get("action");
        __outBundle.putString("action", action);
      }
      if (argumentMap.containsKey("actionNumber")) {
        String actionNumber = (String) argumentMap.get("actionNumber");
        __outBundle.putString("actionNumber", actionNumber);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_nav_call_fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAction() {
      return (String) argumentMap.get("action");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getActionNumber() {
      return (String) argumentMap.get("actionNumber");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavCallFragment that = (ActionNavCallFragment) object;
      // Compares each argument's presence and value in turn, then the action id; the first
      // mismatch returns false.
      if (argumentMap.containsKey("action") != that.argumentMap.containsKey("action")) {
        return false;
      }
      if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
        return false;
      }
      if (argumentMap.containsKey("actionNumber") != that.argumentMap.containsKey("actionNumber")) {
        return false;
      }
      if (getActionNumber() != null ? !getActionNumber().equals(that.getActionNumber()) : that.getActionNumber() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Folds in action, then actionNumber, then the id. For example, hash values a and n with id
      // X give 961a + 31n + X.
      result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
      result = 31 * result + (getActionNumber() != null ? getActionNumber().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Lists both arguments, for example "ActionNavCallFragment(actionId=<id>){action=transfer,
      // actionNumber=123}".
      return "ActionNavCallFragment(actionId=" + getActionId() + "){"
          + "action=" + getAction()
          + ", actionNumber=" + getActionNumber()
          + "}";
    }
  }
}
