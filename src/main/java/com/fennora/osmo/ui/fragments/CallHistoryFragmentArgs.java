/*
 * Carries one required string argument, "action", for a navigation destination in a name-keyed
 * map. The static factories read it from a Bundle or SavedStateHandle and throw
 * IllegalArgumentException when it is absent or null. The to-methods write it back, and Builder
 * creates or copies an instance and replaces the value before build.
 */
package com.fennora.osmo.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CallHistoryFragmentArgs implements NavArgs {
  private final HashMap values = new HashMap();

  private CallHistoryFragmentArgs() {
  }

  /**
   * Copies the entries, so a builder's later setAction calls do not change the built instance.
   */
  private CallHistoryFragmentArgs(HashMap argumentsMap) {
    this.values.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CallHistoryFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CallHistoryFragmentArgs __result = new CallHistoryFragmentArgs();
    // Sets this class's loader on the bundle before the string is read.
    bundle.setClassLoader(CallHistoryFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("action")) {
      String action;
      action = bundle.getString("action");
      // A present key holding null fails with its own message, separate from the missing-key
      // message below.
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("action", action);
    } else {
      throw new IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static CallHistoryFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    CallHistoryFragmentArgs __result = new CallHistoryFragmentArgs();
    if (savedStateHandle.contains("action")) {
      String action;
      // The String assignment fixes the type of get, so a value of another type under this key
      // throws ClassCastException instead of IllegalArgumentException.
      action = savedStateHandle.get("action");
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("action", action);
    } else {
      throw new IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue");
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
    CallHistoryFragmentArgs that = (CallHistoryFragmentArgs) object;
    // Equality requires the same key presence and equal strings.
    if (values.containsKey("action") != that.values.containsKey("action")) {
      return false;
    }
    if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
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
  public int hashCode() {
    int result = 1;
    // Single-field hash: 31 plus the string's hash, so "a" (97) gives 128.
    result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
    return result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes the key only if it is stored, so an empty map yields an empty Bundle.
    if (values.containsKey("action")) {
      String action = (String) values.get("action");
      __result.putString("action", action);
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
    return __result;
  }

  @Override
  public String toString() {
    return "CallHistoryFragmentArgs{"
        + "action=" + getAction()
        + "}";
  }

  public static final class Builder {
    private final HashMap values = new HashMap();

    /**
     * Starts from a copy of the original's map, so changes here leave the original alone.
     */
    public Builder(@NonNull CallHistoryFragmentArgs original) {
      this.values.putAll(original.values);
    }

    public Builder(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.values.put("action", action);
    }

    @NonNull
    public CallHistoryFragmentArgs build() {
      // The constructor copies the map, so repeated build calls give separate instances.
      CallHistoryFragmentArgs result = new CallHistoryFragmentArgs(values);
      return result;
    }

    @NonNull
    public String getAction() {
      return (String) values.get("action");
    }

    @NonNull
    public Builder setAction(@NonNull String action) {
      if (action == null) {
        throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
      }
      this.values.put("action", action);
      return this;
    }
  }
}
