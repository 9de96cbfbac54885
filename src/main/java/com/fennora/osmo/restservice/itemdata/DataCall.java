package com.fennora.osmo.restservice.itemdata;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fennora.osmo.Constants;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.util.ExtensionsKt;

import java.util.ArrayList;
import java.util.List;

import net.norrilio.webclient.protobuf.callcontrol.Call;

/**
 * The data model to describe an on-going call.
 * Contains all the data and related operations.
 */
public class DataCall {
    private final String connectionId;
    private final boolean active;
    private final String state;
    private final String intDevB; //display number of remote party
    private final String firstName; //Remote first name
    private final String lastName; //Remote last name
    private final String typeDevB; //Remote type
    private final String device; //The device of the call
    private final List<String> permittedServices;
    private final String direction; // the call direction, UNKNOWN if not given

    /**
     * constructor from a Call
     */
    public DataCall(Call call) {

        // connection id of the call
        connectionId = call.getConnectionId();

        // call number (display)
        intDevB = ExtensionsKt.getCallClearedIntDevB(call) == null ? "" : ExtensionsKt.getCallClearedIntDevB(call);

        // call state
        state = call.getState();

        // permitted services
        permittedServices = (call.getServicePermittedList() == null) ? new ArrayList<>() : call.getServicePermittedList();

        // first name
        firstName = call.getFirstName();

        // last name
        lastName = call.getLastName();

        device = (call.getDevice() != null) ? call.getDevice() : "";

        // A null Boolean is mapped to false before unboxing.
        active = call.getActive() == null ? false : call.getActive();

        // the call direction, UNKNOWN if not given
        direction = (call.getDirection() == null)  ? "UNKNOWN" : call.getDirection();

        // typeDevB
        typeDevB = call.getTypeDevB();

    }

    public String getConnectionId() {
        return connectionId;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * a string that defines the call state.
     */

    public String getState() {
        return state;
    }

    public String getIntDevB() {
        return intDevB;
    }

    public List<String> getPermittedServices() {
        return permittedServices;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName () {
        return lastName;
    }

    public String getTypeDevB () {
        return typeDevB;
    }

    public String getDevice() {
        return device;
    }

    /**
     * Worked out from device on every call; nothing is cached.
     */
    public Constants.Position getDevicePositionFacade(Context context) {
        return RestConstants.devicePositionFacade(context, device);
    }

    public String getDirection () {
        return direction;
    }

    @Override
    @NonNull
    public String toString() {
        String sb = direction + " " +
                (active ? "active" : "not active") +
                " " + state +
                ":[" + connectionId + "] " +
                getDisplayName() +
                ", at " + device +
                " with services [" + RestConstants.permittedServiceString(permittedServices) + "]";
        return sb;
    }
    /**
     * Uses the first and last name; if both format to blank, e.g. "" and "" giving " ", it falls
     * back to intDevB.
     */
    public String getDisplayName() {

        String result = String.format("%s %s", firstName, lastName);

        if ( TextUtils.isEmpty(result) || TextUtils.isEmpty(result.trim())) {
            result = intDevB;

            if (TextUtils.isEmpty(result)) {
                result = "";
            }
        }

        // The trim drops the separator space when one name is empty, e.g. "Ann " becomes "Ann".
        return result.trim();
    }
}
