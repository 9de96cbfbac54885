/*
 * Carries one optional string argument, stored under the PreferenceFragmentCompat.PREFERENCE_ROOT
 * key, for a navigation destination. Instances come from fromBundle, fromSavedStateHandle or
 * Builder.build, and toBundle or toSavedStateHandle turn them back into platform containers. Both
 * factory methods put the key even when the source lacks it, storing null, so a parsed instance
 * always reports the key as present. A Builder whose setter was never called builds an instance
 * without the key, but the converters still write a null entry for it. equals compares both key
 * presence and value, while hashCode uses only the value.
 */
package com.torrovo.osmo.homescreen;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class WidgetConfigFragmentArgs implements NavArgs {
  /**
   * Raw map from the full key string to its value; only that one key is ever put, always with a
   * String or null.
   */
  private final HashMap values = new HashMap();
  /**
   * Constructors are private, so instances come only from the static factories or the Builder.
   */
  private WidgetConfigFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private WidgetConfigFragmentArgs(HashMap argumentsMap) {
    // Copies the builder's entries into this instance's own map, so later setter calls on the
    // builder do not change an instance already built.
    this.values.putAll(argumentsMap);
  }

  /**
   * This can be null or a string contains a specific preference root
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public String getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT() {
    // Returns null both when the key is absent and when it was stored as null.
    return (String) values.get("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static WidgetConfigFragmentArgs fromBundle(@NonNull Bundle bundle) {
    WidgetConfigFragmentArgs __result = new WidgetConfigFragmentArgs();
    // Sets this class's loader on the bundle before any value is read from it.
    bundle.setClassLoader(WidgetConfigFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
      String androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
      __result.values.put("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", androidxPreferencePreferenceFragmentCompatPREFERENCEROOT);
    } else {
      // An absent key is stored as an explicit null, so an empty Bundle and a Bundle holding a
      // null root give equal instances.
      __result.values.put("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static WidgetConfigFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    WidgetConfigFragmentArgs __result = new WidgetConfigFragmentArgs();
    if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
      // The generic get is assigned to a String, so a non-String value under this key fails with
      // ClassCastException here.
      String androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = savedStateHandle.get("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
      __result.values.put("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", androidxPreferencePreferenceFragmentCompatPREFERENCEROOT);
    } else {
      __result.values.put("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Both branches write a null entry when the value is missing or null, so the output Bundle
    // always contains the key.
    if (values.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
      String androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = (String) values.get("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
      __result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", androidxPreferencePreferenceFragmentCompatPREFERENCEROOT);
    } else {
      __result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (values.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
      String androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = (String) values.get("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
      __result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", androidxPreferencePreferenceFragmentCompatPREFERENCEROOT);
    } else {
      __result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", null);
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
    WidgetConfigFragmentArgs that = (WidgetConfigFragmentArgs) object;
    // Presence matters: an instance from new Builder().build() has no key, one from fromBundle(new
    // Bundle()) holds the key with null, so they are unequal although both getters return null.
    if (values.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT") != that.values.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
      return false;
    }
    if (getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT() != null ? !getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT().equals(that.getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT()) : that.getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Ignores key presence, so the two unequal instances above both hash to 31 * 1 + 0 = 31, which
    // equals allows.
    result = 31 * result + (getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT() != null ? getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "WidgetConfigFragmentArgs{"
        + "androidxPreferencePreferenceFragmentCompatPREFERENCEROOT=" + getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT()
        + "}";
  }

  public static final class Builder {
    private final HashMap values = new HashMap();

    /**
     * Starts from a copy of the original's entries, so setters here leave the original unchanged.
     */
    public Builder(@NonNull WidgetConfigFragmentArgs original) {
      this.values.putAll(original.values);
    }

    /**
     * Starts with no key at all until the setter is called.
     */
    public Builder() {
    }

    @NonNull
    public WidgetConfigFragmentArgs build() {
      WidgetConfigFragmentArgs result = new WidgetConfigFragmentArgs(values);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT(
        @Nullable String androidxPreferencePreferenceFragmentCompatPREFERENCEROOT) {
      // Passing null still records the key, which changes the result of equals.
      this.values.put("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", androidxPreferencePreferenceFragmentCompatPREFERENCEROOT);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT() {
      return (String) values.get("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
    }
  }
}
