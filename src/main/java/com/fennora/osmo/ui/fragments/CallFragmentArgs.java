/*
 * Carries the two required string arguments "action" and "actionNumber" for a navigation
 * destination, kept in one map keyed by argument name. fromBundle and fromSavedStateHandle read
 * and check both keys, and toBundle and toSavedStateHandle write back whichever keys the map
 * holds. Builder creates a new set or copies an existing one, lets callers change values, and then
 * builds. Every path that fills the map rejects a missing key or a null value with
 * IllegalArgumentException, so a built or parsed instance holds both strings.
 */
package com.fennora.osmo.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CallFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to value; the getters cast entries back to String, so only String
   * values may be stored under these keys.
   */
  private final HashMap values = new HashMap();

  private CallFragmentArgs() {
  }

  /**
   * Copies the entries, so later changes made through a Builder do not reach this instance.
   */
  private CallFragmentArgs(HashMap argumentsMap) {
    this.values.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CallFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CallFragmentArgs __result = new CallFragmentArgs();
    // Points the bundle at this class's loader before any value is read, so any parcelled content
    // is unmarshalled with the app's classes.
    bundle.setClassLoader(CallFragmentArgs.class.getClassLoader());
    // "action" is checked first: a bundle missing both keys fails on "action", and "actionNumber"
    // is only looked at once "action" has passed.
    if (bundle.containsKey("action")) {
      String action;
      action = bundle.getString("action");
      // A key that is present but holds null is rejected with its own message, separate from the
      // missing-key message below.
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("action", action);
    } else {
      throw new IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("actionNumber")) {
      String actionNumber;
      actionNumber = bundle.getString("actionNumber");
      if (actionNumber == null) {
        throw new IllegalArgumentException("Argument \"actionNumber\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("actionNumber", actionNumber);
    } else {
      throw new IllegalArgumentException("Required argument \"actionNumber\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static CallFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    CallFragmentArgs __result = new CallFragmentArgs();
    if (savedStateHandle.contains("action")) {
      String action;
      // The type of get is inferred from the String assignment, so a non-String value under this
      // key throws ClassCastException here instead of the IllegalArgumentException below.
      action = savedStateHandle.get("action");
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("action", action);
    } else {
      throw new IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("actionNumber")) {
      String actionNumber;
      actionNumber = savedStateHandle.get("actionNumber");
      if (actionNumber == null) {
        throw new IllegalArgumentException("Argument \"actionNumber\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("actionNumber", actionNumber);
    } else {
      throw new IllegalArgumentException("Required argument \"actionNumber\" is missing and does not have an android:defaultValue");
    }
    return __result;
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
    CallFragmentArgs that = (CallFragmentArgs) object;
    // Presence is compared before the value, so equality needs the same keys and equal strings.
    if (values.containsKey("action") != that.values.containsKey("action")) {
      return false;
    }
    if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
      return false;
    }
    if (values.containsKey("actionNumber") != that.values.containsKey("actionNumber")) {
      return false;
    }
    if (getActionNumber() != null ? !getActionNumber().equals(that.getActionNumber()) : that.getActionNumber() != null) {
      return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getAction() {
    return (String) values.get("action");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getActionNumber() {
    return (String) values.get("actionNumber");
  }

  @Override
  public int hashCode() {
    // Combines both strings in declaration order with a 31 multiplier, matching equals. Example:
    // action "a" (hash 97) and actionNumber "b" (hash 98) give 31*(31*1+97)+98 = 31*128+98 = 4066.
    int result = 1;
    result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
    result = 31 * result + (getActionNumber() != null ? getActionNumber().hashCode() : 0);
    return result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Only keys present in the map are written, so the result holds what fromBundle would accept
    // back.
    if (values.containsKey("action")) {
      String action = (String) values.get("action");
      __result.putString("action", action);
    }
    if (values.containsKey("actionNumber")) {
      String actionNumber = (String) values.get("actionNumber");
      __result.putString("actionNumber", actionNumber);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (values.containsKey("action")) {
      String action = (String) values.get("action");
      __result.set("action", action);
    }
    if (values.containsKey("actionNumber")) {
      String actionNumber = (String) values.get("actionNumber");
      __result.set("actionNumber", actionNumber);
    }
    return __result;
  }

  @Override
  public String toString() {
    return "CallFragmentArgs{"
        + "action=" + getAction()
        + ", actionNumber=" + getActionNumber()
        + "}";
  }

  public static final class Builder {
    private final HashMap values = new HashMap();

    /**
     * Copies the original's map, so setters on this builder leave the original unchanged.
     */
    public Builder(@NonNull CallFragmentArgs original) {
      this.values.putAll(original.values);
    }

    /**
     * A null "action" is rejected before "actionNumber" is checked, so when both are null the
     * message names "action".
     */
    public Builder(@NonNull String action, @NonNull String actionNumber) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.values.put("action", action);
      if (actionNumber == null) {
        throw new IllegalArgumentException("Argument \"actionNumber\" is marked as non-null but was passed a null value.");
      }
      this.values.put("actionNumber", actionNumber);
    }

    @NonNull
    public CallFragmentArgs build() {
      // The constructor copies the map, so one builder can produce several independent instances.
      CallFragmentArgs result = new CallFragmentArgs(values);
      return result;
    }

    @NonNull
    public String getAction() {
      return (String) values.get("action");
    }

    @NonNull
    public String getActionNumber() {
      return (String) values.get("actionNumber");
    }

    @NonNull
    public Builder setAction(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.values.put("action", action);
      return this;
    }

    @NonNull
    public Builder setActionNumber(@NonNull String actionNumber) {
      if (actionNumber == null) {
        throw new IllegalArgumentException("Argument \"actionNumber\" is marked as non-null but was passed a null value.");
      }
      this.values.put("actionNumber", actionNumber);
      return this;
    }
  }
}
