/*
 * Carries a remote-desktop response that includes a conference id: four required strings plus a
 * repeated string list, and it acts as its own protostuff schema. getSchema, getDefaultInstance
 * and cachedSchema all return the shared DEFAULT_INSTANCE, whose schema methods work only on the
 * message they are given. writeTo emits fields 1 to 4 and then each list entry as field 5.
 * mergeFrom reads field numbers until 0 to rebuild the message. Java serialization goes through
 * GraphIOUtil using the same encoding, and getFieldName and getFieldNumber translate between field
 * numbers and names.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;
import io.protostuff.UninitializedMessageException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Message and Schema together lets one object be both the data and its own protostuff
 * description.
 */
public final class RemoteDesktopResponseInfo implements Externalizable, Message<RemoteDesktopResponseInfo>, Schema<RemoteDesktopResponseInfo>
{

    public static Schema<RemoteDesktopResponseInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static RemoteDesktopResponseInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single shared schema object. Its schema methods touch the message argument, not the fields
     * of this instance.
     */
    static final RemoteDesktopResponseInfo DEFAULT_INSTANCE = new RemoteDesktopResponseInfo();

    
    /**
     * Fields 1 to 4 must all be non-null when writing: writeTo throws otherwise, and isInitialized
     * tests the same four.
     */
    private String status;
    private String requestorScreenSharingAccountId;
    private String conferenceId;
    private String presenterDisplayName;
    /**
     * Field 5 is repeated and stays null until it is set or the first entry is read. An empty list
     * produces no output and therefore comes back as null after a round trip.
     */
    private List<String> presenterIceCandidates;

    /**
     * Used by newMessage and for DEFAULT_INSTANCE. Every field starts null, so isInitialized is
     * false until the four strings are set.
     */
    public RemoteDesktopResponseInfo()
    {
        
    }

    // getters and setters

    // status

    public String getStatus()
    {
        return status;
    }


    public void setStatus(String status)
    {
        this.status = status;
    }

    // requestorScreenSharingAccountId

    public String getRequestorScreenSharingAccountId()
    {
        return requestorScreenSharingAccountId;
    }


    public void setRequestorScreenSharingAccountId(String requestorScreenSharingAccountId)
    {
        this.requestorScreenSharingAccountId = requestorScreenSharingAccountId;
    }

    // conferenceId

    public String getConferenceId()
    {
        return conferenceId;
    }


    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    // presenterDisplayName

    public String getPresenterDisplayName()
    {
        return presenterDisplayName;
    }


    public void setPresenterDisplayName(String presenterDisplayName)
    {
        this.presenterDisplayName = presenterDisplayName;
    }

    // presenterIceCandidates

    public List<String> getPresenterIceCandidatesList()
    {
        // Hands back the stored list itself, so edits through it change this message and its
        // equals and hashCode results.
        return presenterIceCandidates;
    }


    public void setPresenterIceCandidatesList(List<String> presenterIceCandidates)
    {
        // Keeps the given reference as is. With null, writeTo emits no field 5.
        this.presenterIceCandidates = presenterIceCandidates;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited protostuff graph stream into this object, which also serves as
        // the schema. Existing strings are replaced and list entries are added to the end.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Uses the same delimited format, so writeTo's checks run here too and a missing required
        // field raises UninitializedMessageException.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<RemoteDesktopResponseInfo> cachedSchema()
    {
        // Always the shared instance, not this, so every message reports the same schema.
        return DEFAULT_INSTANCE;
    }

    /**
     * Equal only when each of the five fields is null on both sides or equal on both sides. An
     * empty list does not equal a null list.
     */
    @Override
    public boolean equals(Object objP) {
        if (this == objP) {
            return true;
        }

        if (objP == null) {
            return false;
        }

        if (!(objP instanceof RemoteDesktopResponseInfo)) {
            return false;
        }

        RemoteDesktopResponseInfo other = (RemoteDesktopResponseInfo)objP;
        if (status != null && other.status != null)
        {
            if (!status.equals(other.status)) {
                return false;
            }
        }
        else if (status != null | other.status != null) {
            // Reached when one side has the field and the other has null.
            return false;
        }

        if (requestorScreenSharingAccountId != null && other.requestorScreenSharingAccountId != null)
        {
            if (!requestorScreenSharingAccountId.equals(other.requestorScreenSharingAccountId)) {
                return false;
            }
        }
        else if (requestorScreenSharingAccountId != null | other.requestorScreenSharingAccountId != null) {
            return false;
        }

        if (conferenceId != null && other.conferenceId != null)
        {
            if (!conferenceId.equals(other.conferenceId)) {
                return false;
            }
        }
        else if (conferenceId != null | other.conferenceId != null) {
            return false;
        }

        if (presenterDisplayName != null && other.presenterDisplayName != null)
        {
            if (!presenterDisplayName.equals(other.presenterDisplayName)) {
                return false;
            }
        }
        else if (presenterDisplayName != null | other.presenterDisplayName != null) {
            return false;
        }

        if (presenterIceCandidates != null && other.presenterIceCandidates != null)
        {
            if (!presenterIceCandidates.equals(other.presenterIceCandidates)) {
                return false;
            }
        }
        else if (presenterIceCandidates != null | other.presenterIceCandidates != null) {
            return false;
        }

        return true;
    }

    public String messageFullName() {
        return RemoteDesktopResponseInfo.class.getName();
    }

    public String messageName() {
        return RemoteDesktopResponseInfo.class.getSimpleName();
    }

    public Class<RemoteDesktopResponseInfo> typeClass() {
        return RemoteDesktopResponseInfo.class;
    }

    @Override
    public int hashCode() {
        // Begins at 13 and XORs in the hash of each non-null field, so an all-null message hashes
        // to 13. XOR is order-blind, so moving one string from one field to another leaves the
        // hash unchanged.
        int hash = 13;

        if (status != null) {
            hash ^= status.hashCode();
        }

        if (requestorScreenSharingAccountId != null) {
            hash ^= requestorScreenSharingAccountId.hashCode();
        }

        if (conferenceId != null) {
            hash ^= conferenceId.hashCode();
        }

        if (presenterDisplayName != null) {
            hash ^= presenterDisplayName.hashCode();
        }

        if (presenterIceCandidates != null) {
            hash ^= presenterIceCandidates.hashCode();
        }

        return hash;
    }

    // schema methods

    public RemoteDesktopResponseInfo newMessage()
    {
        // Supplies protostuff with an empty message for mergeFrom to populate.
        return new RemoteDesktopResponseInfo();
    }

    /**
     * Fills the four required fields and leaves the list null, so the message passes isInitialized
     * and writes no field 5.
     */
    public RemoteDesktopResponseInfo(String status, String requestorScreenSharingAccountId, String conferenceId, String presenterDisplayName) {
        this.status = status;
        this.requestorScreenSharingAccountId = requestorScreenSharingAccountId;
        this.conferenceId = conferenceId;
        this.presenterDisplayName = presenterDisplayName;
    }

    public boolean isInitialized(RemoteDesktopResponseInfo message)
    {
        // The list plays no part here, so a message with no list entries can still be initialized.
        return message.status != null
            && message.requestorScreenSharingAccountId != null
            && message.conferenceId != null
            && message.presenterDisplayName != null;
    }

    /**
     * Reads field numbers until readFieldNumber returns 0, the end-of-message marker. A string
     * field that occurs more than once ends with its last value. Field 5 entries are appended to a
     * list that is created on the first entry, so existing entries survive a merge. Unrecognised
     * numbers are passed to handleUnknownField.
     */
    public void mergeFrom(Input input, RemoteDesktopResponseInfo message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.status = String.valueOf(input.readString());
                    break;
                case 2:
                    message.requestorScreenSharingAccountId = input.readString();
                    break;
                case 3:
                    message.conferenceId = input.readString();
                    break;
                case 4:
                    message.presenterDisplayName = input.readString();
                    break;
                case 5:
                    if(message.presenterIceCandidates == null)
                        message.presenterIceCandidates = new ArrayList<String>();
                    message.presenterIceCandidates.add(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    /**
     * Emits fields 1 to 4 in order and stops with an exception at the first null one; fields
     * written before it stay in the output. For example, with only conferenceId null, fields 1 and
     * 2 are written before the throw.
     */
    public void writeTo(Output output, RemoteDesktopResponseInfo message) throws IOException
    {
        if(message.status == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.status, false);

        if(message.requestorScreenSharingAccountId == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.requestorScreenSharingAccountId, false);

        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.conferenceId, false);

        if(message.presenterDisplayName == null)
            throw new UninitializedMessageException(message);
        output.writeString(4, message.presenterDisplayName, false);

        if(message.presenterIceCandidates != null)
        {
            // Every non-null entry is written as a separate field 5 with the repeated flag. Null
            // entries are skipped, so [x, null, y] decodes as [x, y].
            for(String presenterIceCandidates : message.presenterIceCandidates)
            {
                if(presenterIceCandidates != null)
                    output.writeString(5, presenterIceCandidates, true);
            }
        }
    }

    /**
     * Inverse of __fieldMap. Any number other than 1 to 5 gives null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "status";
            case 2: return "requestorScreenSharingAccountId";
            case 3: return "conferenceId";
            case 4: return "presenterDisplayName";
            case 5: return "presenterIceCandidates";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Returns 0 for a name not in the map, which mergeFrom reads as the end of the message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number table, built once in the static block. It must agree with getFieldName,
     * mergeFrom and writeTo.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("status", 1);
        __fieldMap.put("requestorScreenSharingAccountId", 2);
        __fieldMap.put("conferenceId", 3);
        __fieldMap.put("presenterDisplayName", 4);
        __fieldMap.put("presenterIceCandidates", 5);
    }


}
