/*
 * Copies one protobuf conference Participant into plain fields, including the nested UserInfo
 * names when present, and derives a display name from them for DataConference.
 */
package com.fennora.osmo.restservice.itemdata;

import android.text.TextUtils;

import java.util.List;

import net.norrilio.webclient.protobuf.callcontrol.Participant;
import net.norrilio.webclient.protobuf.callcontrol.UserInfo;

public class DataParticipant
{
    private String connectionId;
    private String intAddress;
    private boolean deviceA;
    private List<String> servicePermittedList;
    private String state;
    private String screenSharingRole;
    private Boolean isModerator;

    private String contactId;
    private String firstName;
    private String lastName;
    private String displayName;

    public DataParticipant(Participant participant)
    {
        connectionId = participant.getId();
        intAddress = participant.getIntAddress();
        // A missing device-A flag is treated as false.
        deviceA = participant.getIsDeviceA()==null?false:participant.getIsDeviceA();
        servicePermittedList = participant.getServicePermittedList();
        state = participant.getState();
        screenSharingRole = participant.getScreenSharingRole();
        isModerator = participant.getIsModerator();

        // Without a UserInfo, contactId and every name field stay null, and DataConference's key
        // fallback then uses the participant count instead.
        if( participant.getUser() != null )
        {
            UserInfo user = participant.getUser();
            contactId = user.getContactId();
            firstName = user.getFirstName();
            lastName = user.getLastName();
            displayName = user.getDisplay();
        }
    }

    public String getConnectionId()
    {
        return connectionId;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * Falls back in order to the server display name, then first and last name joined and trimmed,
     * then intAddress, then "". An empty first name with last name "B" builds " B", which trims to
     * "B".
     */
    public String getDisplayName()
    {
        if( !TextUtils.isEmpty(displayName) ) return displayName;

        String dn = "";
        if( !TextUtils.isEmpty(firstName) ) dn += firstName;
        if( !TextUtils.isEmpty(lastName) ) dn += " " + lastName;
        dn = dn.trim();
        if( !TextUtils.isEmpty(dn) ) return dn;

        if( !TextUtils.isEmpty(intAddress) ) return intAddress;

        return "";
    }

    public String getFirstName() {
        return firstName;
    }

    public String getIntAddress() {
        return intAddress;
    }

    public Boolean getIsModerator() {
        return isModerator;
    }

    public String getLastName() {
        return lastName;
    }

    public String getScreenSharingRole() {
        return screenSharingRole;
    }

    public List<String> getServicePermittedList() {
        return servicePermittedList;
    }

    public String getState() {
        return state;
    }

    public boolean isDeviceA()
    {
        return deviceA;
    }
}
