/*
 * Holds the single required string argument "action" for the contacts-groups screen and converts
 * it to and from a Bundle or a SavedStateHandle. Both readers throw IllegalArgumentException when
 * the key is missing or its value is null, and the Builder rejects null. So every instance made
 * through them carries a non-null action, which the writers, equals and hashCode rely on.
 */
package com.fennora.osmo.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ContactsGroupsFragmentArgs implements NavArgs {
    /**
     * Raw map keyed by argument name; the only key used is "action".
     */
    private final HashMap argumentValues = new HashMap();

    private ContactsGroupsFragmentArgs() {
    }

    private ContactsGroupsFragmentArgs(HashMap argumentValues) {
        // Copies the builder's map, so later builder changes do not alter this instance.
        this.argumentValues.putAll(argumentValues);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static ContactsGroupsFragmentArgs fromBundle(@NonNull Bundle bundle) {
        ContactsGroupsFragmentArgs __result = new ContactsGroupsFragmentArgs();
        // Sets this class's loader on the bundle before any value is read, as Bundle needs for
        // unparcelling custom types.
        bundle.setClassLoader(ContactsGroupsFragmentArgs.class.getClassLoader());
        // A missing key and a null value are reported as separate errors with their own messages.
        if (bundle.containsKey("action")) {
            String action;
            action = bundle.getString("action");
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            __result.argumentValues.put("action", action);
        } else {
            throw new IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static ContactsGroupsFragmentArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        ContactsGroupsFragmentArgs __result = new ContactsGroupsFragmentArgs();
        if (savedStateHandle.contains("action")) {
            String action;
            action = savedStateHandle.get("action");
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            __result.argumentValues.put("action", action);
        } else {
            throw new IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAction() {
        return (String) argumentValues.get("action");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // Instances from the factories or the Builder always hold the key, so the bundle always
        // gets "action".
        if (argumentValues.containsKey("action")) {
            String action = (String) argumentValues.get("action");
            __result.putString("action", action);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        if (argumentValues.containsKey("action")) {
            String action = (String) argumentValues.get("action");
            __result.set("action", action);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ContactsGroupsFragmentArgs that = (ContactsGroupsFragmentArgs) object;
        // Two instances are equal only when both have the key or both lack it and their actions
        // match, including the case where both are null.
        if (argumentValues.containsKey("action") != that.argumentValues.containsKey("action")) {
            return false;
        }
        if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Starts at 1 and mixes in the action's hash with a factor of 31, so equal actions give
        // equal hashes; a null action adds 0.
        result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ContactsGroupsFragmentArgs{"
                + "action=" + getAction()
                + "}";
    }

    public static final class Builder {
        private final HashMap argumentValues = new HashMap();

        public Builder(@NonNull ContactsGroupsFragmentArgs original) {
            // Starts from a copy of an existing instance's values, so setAction here leaves the
            // original unchanged.
            this.argumentValues.putAll(original.argumentValues);
        }

        public Builder(@NonNull String action) {
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            this.argumentValues.put("action", action);
        }

        @NonNull
        public ContactsGroupsFragmentArgs build() {
            // Can be called repeatedly; each call copies the current map into a new instance.
            ContactsGroupsFragmentArgs result = new ContactsGroupsFragmentArgs(argumentValues);
            return result;
        }

        @NonNull
        public String getAction() {
            return (String) argumentValues.get("action");
        }

        @NonNull
        public Builder setAction(@NonNull String action) {
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            this.argumentValues.put("action", action);
            return this;
        }
    }
}
