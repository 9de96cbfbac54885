/*
 * Holds the four navigation arguments of a transfer/move/consult screen in an untyped map and
 * converts them to and from a Bundle or a SavedStateHandle. Reading (fromBundle,
 * fromSavedStateHandle) checks arguments: it throws IllegalArgumentException when "action",
 * "ccOutgoingAction" or "localOsmoCall" is missing or when a non-null argument holds null. A
 * missing "callAvailableType" becomes Constants.Position.UNKNOWN. Writing (toBundle,
 * toSavedStateHandle) puts back each key present in the map, and UNKNOWN for an absent
 * callAvailableType. Builder assembles a new set, or a changed copy of an existing one, and
 * build() copies its map into an immutable-by-API instance.
 */
package com.fennora.osmo.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import com.fennora.osmo.Constants;

import java.io.Serializable;
import java.util.HashMap;

public class TransferMoveConsultFragmentArgs implements NavArgs {
    /**
     * Values are stored boxed under their argument names. The typed getters cast and unbox them,
     * so every read depends on the key having been stored with the matching type.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Used only by fromBundle and fromSavedStateHandle, which fill the map themselves after
     * validating each key.
     */
    private TransferMoveConsultFragmentArgs() {
    }

    private TransferMoveConsultFragmentArgs(HashMap argumentsMap) {
        // The map is copied, so a Builder changed after build() does not affect instances it
        // already produced.
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static TransferMoveConsultFragmentArgs fromBundle(@NonNull Bundle bundle) {
        TransferMoveConsultFragmentArgs __result = new TransferMoveConsultFragmentArgs();
        // The class loader is set so that Parcelable or Serializable values of the app's own
        // classes, such as the Position value, can be unmarshalled from the bundle.
        bundle.setClassLoader(TransferMoveConsultFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("action")) {
            String action;
            action = bundle.getString("action");
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("action", action);
        } else {
            throw new IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("ccOutgoingAction")) {
            int ccOutgoingAction;
            // Presence is checked first because getInt cannot tell a stored 0 from a missing key.
            ccOutgoingAction = bundle.getInt("ccOutgoingAction");
            __result.arguments.put("ccOutgoingAction", ccOutgoingAction);
        } else {
            throw new IllegalArgumentException("Required argument \"ccOutgoingAction\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("callAvailableType")) {
            // The check is on the class, not on the value, and it is true for any Java enum, since
            // enums are Serializable. Only a type that is neither Parcelable nor Serializable
            // reaches the UnsupportedOperationException.
            if (Parcelable.class.isAssignableFrom(Constants.Position.class) || Serializable.class.isAssignableFrom(Constants.Position.class)) {
                Constants.Position callAvailableType = (Constants.Position) bundle.get("callAvailableType");
                if (callAvailableType == null) {
                    throw new IllegalArgumentException("Argument \"callAvailableType\" is marked as non-null but was passed a null value.");
                }
                __result.arguments.put("callAvailableType", callAvailableType);
            } else {
                throw new UnsupportedOperationException(Constants.Position.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // This is the only optional argument. For example, a bundle with only action,
            // ccOutgoingAction and localOsmoCall yields callAvailableType UNKNOWN.
            __result.arguments.put("callAvailableType", Constants.Position.UNKNOWN);
        }
        if (bundle.containsKey("localOsmoCall")) {
            boolean localOsmoCall;
            localOsmoCall = bundle.getBoolean("localOsmoCall");
            __result.arguments.put("localOsmoCall", localOsmoCall);
        } else {
            throw new IllegalArgumentException("Required argument \"localOsmoCall\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static TransferMoveConsultFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
        // Follows the same rules as fromBundle. No class-loader step is needed because a
        // SavedStateHandle holds the values as objects already.
        TransferMoveConsultFragmentArgs __result = new TransferMoveConsultFragmentArgs();
        if (savedStateHandle.contains("action")) {
            String action;
            action = savedStateHandle.get("action");
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("action", action);
        } else {
            throw new IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("ccOutgoingAction")) {
            int ccOutgoingAction;
            // The stored Integer is unboxed on assignment, so the value must have been saved as an
            // int.
            ccOutgoingAction = savedStateHandle.get("ccOutgoingAction");
            __result.arguments.put("ccOutgoingAction", ccOutgoingAction);
        } else {
            throw new IllegalArgumentException("Required argument \"ccOutgoingAction\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("callAvailableType")) {
            Constants.Position callAvailableType;
            callAvailableType = savedStateHandle.get("callAvailableType");
            if (callAvailableType == null) {
                throw new IllegalArgumentException("Argument \"callAvailableType\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("callAvailableType", callAvailableType);
        } else {
            __result.arguments.put("callAvailableType", Constants.Position.UNKNOWN);
        }
        if (savedStateHandle.contains("localOsmoCall")) {
            boolean localOsmoCall;
            localOsmoCall = savedStateHandle.get("localOsmoCall");
            __result.arguments.put("localOsmoCall", localOsmoCall);
        } else {
            throw new IllegalArgumentException("Required argument \"localOsmoCall\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAction() {
        // Instances made by fromBundle, fromSavedStateHandle or the three-argument Builder always
        // hold "action", "ccOutgoingAction" and "localOsmoCall", so the unboxing getters below do
        // not meet a null for those keys.
        return (String) arguments.get("action");
    }

    @SuppressWarnings("unchecked")
    public int getCcOutgoingAction() {
        return (int) arguments.get("ccOutgoingAction");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Constants.Position getCallAvailableType() {
        return (Constants.Position) arguments.get("callAvailableType");
    }

    @SuppressWarnings("unchecked")
    public boolean getLocalOsmoCall() {
        return (boolean) arguments.get("localOsmoCall");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        // Only keys present in the map are written, using the Bundle put method that matches each
        // type.
        Bundle __result = new Bundle();
        if (arguments.containsKey("action")) {
            String action = (String) arguments.get("action");
            __result.putString("action", action);
        }
        if (arguments.containsKey("ccOutgoingAction")) {
            int ccOutgoingAction = (int) arguments.get("ccOutgoingAction");
            __result.putInt("ccOutgoingAction", ccOutgoingAction);
        }
        if (arguments.containsKey("callAvailableType")) {
            Constants.Position callAvailableType = (Constants.Position) arguments.get("callAvailableType");
            // A null value also takes the Parcelable branch: Class.cast(null) returns null, so a
            // null entry is stored under putParcelable. A non-Parcelable enum value, e.g. UNKNOWN,
            // goes through putSerializable instead.
            if (Parcelable.class.isAssignableFrom(Constants.Position.class) || callAvailableType == null) {
                __result.putParcelable("callAvailableType", (Parcelable) Parcelable.class.cast(callAvailableType));
            } else if (Serializable.class.isAssignableFrom(Constants.Position.class)) {
                __result.putSerializable("callAvailableType", (Serializable) Serializable.class.cast(callAvailableType));
            } else {
                throw new UnsupportedOperationException(Constants.Position.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // An instance from the three-argument Builder without setCallAvailableType has no such
            // entry, and here it is written as UNKNOWN, matching the default that fromBundle
            // applies on the way back.
            __result.putSerializable("callAvailableType", Constants.Position.UNKNOWN);
        }
        if (arguments.containsKey("localOsmoCall")) {
            boolean localOsmoCall = (boolean) arguments.get("localOsmoCall");
            __result.putBoolean("localOsmoCall", localOsmoCall);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        // Mirrors toBundle. SavedStateHandle.set takes any supported object, so the casts only
        // choose which typed path the value is stored under.
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("action")) {
            String action = (String) arguments.get("action");
            __result.set("action", action);
        }
        if (arguments.containsKey("ccOutgoingAction")) {
            int ccOutgoingAction = (int) arguments.get("ccOutgoingAction");
            __result.set("ccOutgoingAction", ccOutgoingAction);
        }
        if (arguments.containsKey("callAvailableType")) {
            Constants.Position callAvailableType = (Constants.Position) arguments.get("callAvailableType");
            if (Parcelable.class.isAssignableFrom(Constants.Position.class) || callAvailableType == null) {
                __result.set("callAvailableType", (Parcelable) Parcelable.class.cast(callAvailableType));
            } else if (Serializable.class.isAssignableFrom(Constants.Position.class)) {
                __result.set("callAvailableType", (Serializable) Serializable.class.cast(callAvailableType));
            } else {
                throw new UnsupportedOperationException(Constants.Position.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            __result.set("callAvailableType", Constants.Position.UNKNOWN);
        }
        if (arguments.containsKey("localOsmoCall")) {
            boolean localOsmoCall = (boolean) arguments.get("localOsmoCall");
            __result.set("localOsmoCall", localOsmoCall);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        // Two instances are equal when each of the four keys is either absent in both or present
        // in both with equal values. Presence is compared before values so that an absent key
        // never matches a present one.
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TransferMoveConsultFragmentArgs that = (TransferMoveConsultFragmentArgs) object;
        if (arguments.containsKey("action") != that.arguments.containsKey("action")) {
            return false;
        }
        // Null-aware comparison: two null actions count as equal, and a null on one side only
        // makes the instances unequal.
        if (getAction() != null ? !getAction().equals(that.getAction()) : that.getAction() != null) {
            return false;
        }
        if (arguments.containsKey("ccOutgoingAction") != that.arguments.containsKey("ccOutgoingAction")) {
            return false;
        }
        if (getCcOutgoingAction() != that.getCcOutgoingAction()) {
            return false;
        }
        if (arguments.containsKey("callAvailableType") != that.arguments.containsKey("callAvailableType")) {
            return false;
        }
        if (getCallAvailableType() != null ? !getCallAvailableType().equals(that.getCallAvailableType()) : that.getCallAvailableType() != null) {
            return false;
        }
        if (arguments.containsKey("localOsmoCall") != that.arguments.containsKey("localOsmoCall")) {
            return false;
        }
        if (getLocalOsmoCall() != that.getLocalOsmoCall()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the four values with the usual multiply-by-31 scheme over the same fields
        // equals compares, so equal instances hash alike. For action hash h, ccOutgoingAction 2,
        // type hash t and localOsmoCall true, the result is ((31·(31·(31+h)+2)+t)·31)+1, with int
        // overflow wrapping.
        int result = 1;
        result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
        result = 31 * result + getCcOutgoingAction();
        result = 31 * result + (getCallAvailableType() != null ? getCallAvailableType().hashCode() : 0);
        // A boolean adds 1 for true and 0 for false.
        result = 31 * result + (getLocalOsmoCall() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Goes through the getters, so the text shows the map's current values, including null for
        // an absent callAvailableType.
        return "TransferMoveConsultFragmentArgs{"
                + "action=" + getAction()
                + ", ccOutgoingAction=" + getCcOutgoingAction()
                + ", callAvailableType=" + getCallAvailableType()
                + ", localOsmoCall=" + getLocalOsmoCall()
                + "}";
    }

    /**
     * Collects argument values in its own map and produces an instance through build(). The
     * three-argument constructor sets the required keys, and setCallAvailableType is the only way
     * to set the optional one.
     */
    public static final class Builder {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public Builder(@NonNull TransferMoveConsultFragmentArgs original) {
            // Shallow copy of the original's map: later setters change only this builder, never
            // the original instance.
            this.arguments.putAll(original.arguments);
        }

        public Builder(@NonNull String action, int ccOutgoingAction, boolean localOsmoCall) {
            // The null check repeats the @NonNull contract at run time, since callers compiled
            // without annotation checks can still pass null.
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("action", action);
            this.arguments.put("ccOutgoingAction", ccOutgoingAction);
            this.arguments.put("localOsmoCall", localOsmoCall);
        }

        @NonNull
        public TransferMoveConsultFragmentArgs build() {
            // The private constructor copies the map again, so the same Builder can keep being
            // changed and built again without altering earlier results.
            TransferMoveConsultFragmentArgs result = new TransferMoveConsultFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setAction(@NonNull String action) {
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("action", action);
            return this;
        }

        @NonNull
        public Builder setCcOutgoingAction(int ccOutgoingAction) {
            this.arguments.put("ccOutgoingAction", ccOutgoingAction);
            return this;
        }

        @NonNull
        public Builder setCallAvailableType(@NonNull Constants.Position callAvailableType) {
            // Rejects null so that an instance never carries a present-but-null callAvailableType
            // from this path. Leaving the value unset instead lets toBundle write UNKNOWN.
            if (callAvailableType == null) {
                throw new IllegalArgumentException("Argument \"callAvailableType\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("callAvailableType", callAvailableType);
            return this;
        }

        @NonNull
        public Builder setLocalOsmoCall(boolean localOsmoCall) {
            this.arguments.put("localOsmoCall", localOsmoCall);
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getAction() {
            return (String) arguments.get("action");
        }

        @SuppressWarnings("unchecked")
        public int getCcOutgoingAction() {
            // Unboxes the stored Integer. Builders made by either constructor hold this key, as
            // the three-argument form sets it and the copy form takes it from a validated
            // instance.
            return (int) arguments.get("ccOutgoingAction");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Constants.Position getCallAvailableType() {
            return (Constants.Position) arguments.get("callAvailableType");
        }

        @SuppressWarnings("unchecked")
        public boolean getLocalOsmoCall() {
            return (boolean) arguments.get("localOsmoCall");
        }
    }
}
