/*
 * Supplies the navigation action whose id is R.id.action_nav_settings_self, carrying an optional
 * preference-root string. A caller gets an instance from actionNavSettingsSelf, may set the root,
 * and the navigation library reads getActionId and getArguments through the NavDirections
 * interface. The value lives in a private map under the PreferenceFragmentCompat.PREFERENCE_ROOT
 * key. getArguments copies it into a fresh Bundle under that same key, which is the key
 * WidgetConfigFragmentArgs.fromBundle reads.
 */
package com.torrovo.osmo.homescreen;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.torrovo.osmo.R;

import java.util.HashMap;

public class WidgetConfigFragmentDirections {
  /**
   * Private constructor; the class only holds the static factory.
   */
  private WidgetConfigFragmentDirections() {
  }

  @NonNull
  public static ActionNavSettingsSelf actionNavSettingsSelf() {
    return new ActionNavSettingsSelf();
  }

  public static class ActionNavSettingsSelf implements NavDirections {
    private final HashMap values = new HashMap();
    /**
     * A new action has no key in its map until the setter runs.
     */
    private ActionNavSettingsSelf() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionNavSettingsSelf setAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT(
        @Nullable String androidxPreferencePreferenceFragmentCompatPREFERENCEROOT) {
      // Returns this for chaining; passing null still records the key.
      this.values.put("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", androidxPreferencePreferenceFragmentCompatPREFERENCEROOT);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Both branches write a null entry when the value is missing or null, so the Bundle always
      // has the key and the receiving side stores null.
      if (values.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        String androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = (String) values.get("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
        __result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", androidxPreferencePreferenceFragmentCompatPREFERENCEROOT);
      } else {
        __result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_nav_settings_self;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT() {
      return (String) values.get("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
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
      ActionNavSettingsSelf that = (ActionNavSettingsSelf) object;
      // A fresh action and one whose root was set to null differ here, because only the second
      // holds the key.
      if (values.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT") != that.values.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        return false;
      }
      if (getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT() != null ? !getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT().equals(that.getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT()) : that.getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT() != null) {
        return false;
      }
      // getActionId returns the same resource constant for every instance.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT() != null ? getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT().hashCode() : 0);
      // With a null root the result is 31 * (31 * 1 + 0) + actionId, that is 961 + actionId.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavSettingsSelf(actionId=" + getActionId() + "){"
          + "androidxPreferencePreferenceFragmentCompatPREFERENCEROOT=" + getAndroidxPreferencePreferenceFragmentCompatPREFERENCEROOT()
          + "}";
    }
  }
}
