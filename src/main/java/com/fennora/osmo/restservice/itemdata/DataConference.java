/*
 * Wraps a protobuf Conference. The constructor copies the state and data fields and turns each
 * protobuf participant into a DataParticipant, keeping them in order in participantsList and
 * indexing them by key in participantsByKey. The participant flagged device A is remembered by its
 * key, and getConnectionId and getServicePermittedList read that entry. displayParticipantNames
 * and toString work from the keyed map, so participants that share a key appear once there but
 * separately in the list.
 */
package com.fennora.osmo.restservice.itemdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.norrilio.webclient.protobuf.callcontrol.Conference;
import net.norrilio.webclient.protobuf.callcontrol.ConferenceData;
import net.norrilio.webclient.protobuf.callcontrol.Participant;

public class DataConference
{
    /**
     * Stays null when the conference data has no participants.
     */
    private List<DataParticipant> participantsList;
    private HashMap<String, DataParticipant> participantsByKey = new HashMap<>();
    private String deviceAKey;

    private String screenShareState;
    private String device;
    private List<String> servicePermittedList;

    private String state;

    private String title;
    private long startTime;
    private Boolean isModerated;
    private String conferenceId;
    private Integer activeParticipants;

    public DataConference(Conference conference)
    {
        device = conference.getDevice();
        servicePermittedList = conference.getServicePermittedList();
        state = conference.getState();
        screenShareState = conference.getScreenSharingState();

        ConferenceData data = conference.getData();
        title = data.getTitle();
        // A missing start time becomes 0.
        startTime = (data.getStartTime()==null?0L:data.getStartTime());
        conferenceId = data.getConferenceId();
        isModerated = data.getIsModerated();
        activeParticipants = data.getParticipantCount();

        int numAttendees = 0;
        if( data.getParticipantsList() != null ) numAttendees = data.getParticipantsList().size();
        if( numAttendees > 0 )
        {
            if( participantsList == null )
            {
                participantsList = new ArrayList<>();
            }

            for( int i = 0;  i < numAttendees; i++ )
            {
                DataParticipant dp = new DataParticipant( data.getParticipantsList().get(i) );
                participantsList.add(dp);

                indexParticipant(dp);
            }
        }
    }

    /**
     * The key is the contactId, else "first_last", else the last name, else "participantNo_" plus
     * the current map size. For example, a nameless participant indexed after two entries gets
     * "participantNo_2". A repeated key replaces the earlier map entry, and when several
     * participants are device A, the last one indexed wins.
     */
    private void indexParticipant(DataParticipant dp)
    {
        if( participantsByKey == null )
        {
            participantsByKey = new HashMap<>(3);
        }

        String key = dp.getContactId();
        if( key == null )
        {
            if( dp.getFirstName() != null && dp.getLastName() != null )
                key = dp.getFirstName() + "_" + dp.getLastName();
            else if( dp.getLastName() != null )
                key = dp.getLastName();
            else
                key = "participantNo_" + participantsByKey.size();
        }

        if( dp.isDeviceA() )
        {
            deviceAKey = key;
        }

        participantsByKey.put(key, dp);
    }

    /**
     * Joins display names with ", " in HashMap iteration order, not list order, then strips the
     * leading separator. Names A and B give ", A, B" and then "A, B"; no participants give "".
     */
    public String displayParticipantNames()
    {
        StringBuilder sb = new StringBuilder();
        for( DataParticipant participant : participantsByKey.values() )
        {
            sb.append(", ");
            sb.append(participant.getDisplayName());
        }

        String attendeeList = sb.toString();
        if( attendeeList.startsWith(", ") )
            attendeeList = attendeeList.substring(2);

        return attendeeList;
    }

    public Integer getActiveParticipants() {
        return activeParticipants;
    }

    public String getConfID()
    {
        return conferenceId;
    }

    /**
     * Returns null when no participant was flagged device A, because keys are never null and
     * get(null) finds nothing.
     */
    public String getConnectionId()
    {
        DataParticipant dp = participantsByKey.get(deviceAKey);
        if( dp != null ) return dp.getConnectionId();
        return null;
    }

    public String getDevice() {
        return device;
    }

    public Boolean getIsModerated() {
        return isModerated;
    }

    public List<DataParticipant> getParticipantsList() {
        return participantsList;
    }

    public String getScreenShareState() {
        return screenShareState;
    }

    /**
     * Builds a new set on each call, merging conference-level permissions with the device-A
     * participant's, so duplicates collapse.
     */
    public HashSet<String> getServicePermittedList() {
        HashSet<String> resultSet = new HashSet<>();
        if( servicePermittedList != null ) resultSet.addAll(servicePermittedList);
        if( deviceAKey != null )
        {
            DataParticipant dp = participantsByKey.get(deviceAKey);
            if( dp != null )
            {
                if(dp.getServicePermittedList() != null)
                    resultSet.addAll(dp.getServicePermittedList());
            }
        }
        return resultSet;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // The count is the number of distinct keys, which can be lower than participantsList's
        // size.
        return String.format(Locale.getDefault(), "%s:%s %s participants (%d) '%s'",title, device, state, participantsByKey!=null?participantsByKey.size():0, displayParticipantNames());
    }
}
