/*
 * Carries a remote-desktop response made of four required strings and a repeated string list, and
 * acts as its own protostuff schema. The shared DEFAULT_INSTANCE is returned by getSchema,
 * getDefaultInstance and cachedSchema, and its schema methods act only on the message passed in.
 * writeTo emits fields 1 to 4 and then each list entry as field 5. mergeFrom reads field numbers
 * until 0 and fills the same fields back. Java serialization reuses that encoding through
 * GraphIOUtil, and getFieldName and getFieldNumber map between field numbers and names.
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
 * Being both Message and Schema lets one object describe itself to protostuff without a separate
 * schema class.
 */
public final class RemoteDesktopResponse implements Externalizable, Message<RemoteDesktopResponse>, Schema<RemoteDesktopResponse>
{

    public static Schema<RemoteDesktopResponse> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static RemoteDesktopResponse getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared schema object handed out by getSchema, getDefaultInstance and cachedSchema. As a
     * schema it reads and writes the message argument, not its own fields.
     */
    static final RemoteDesktopResponse DEFAULT_INSTANCE = new RemoteDesktopResponse();

    
    /**
     * Fields 1 to 4 are required on write: writeTo throws if any of them is null, and
     * isInitialized checks the same four.
     */
    private String status;
    private String requestorUserId;
    private String requestorScreenSharingAccountId;
    private String presenterDisplayName;
    /**
     * Field 5 is repeated. It stays null until it is set or until mergeFrom reads its first entry,
     * and an empty list writes nothing, so it decodes back as null.
     */
    private List<String> presenterIceCandidates;

    /**
     * Used by newMessage and for DEFAULT_INSTANCE. It leaves every field null, so the result fails
     * isInitialized until the four strings are set.
     */
    public RemoteDesktopResponse()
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

    // requestorUserId

    public String getRequestorUserId()
    {
        return requestorUserId;
    }


    public void setRequestorUserId(String requestorUserId)
    {
        this.requestorUserId = requestorUserId;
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
        // Returns the stored list itself, so changes made through it change this message,
        // including its equals and hashCode.
        return presenterIceCandidates;
    }


    public void setPresenterIceCandidatesList(List<String> presenterIceCandidates)
    {
        // Stores the reference without copying it. A null list means no field 5 entries are
        // written.
        this.presenterIceCandidates = presenterIceCandidates;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited protostuff graph stream and merges it into this object, using
        // this object as the schema. Strings already present are overwritten, and list entries are
        // appended.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes in the same delimited format, so writeTo's null checks apply and an unset
        // required field makes serialization fail with UninitializedMessageException.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<RemoteDesktopResponse> cachedSchema()
    {
        // Returns the shared instance rather than this, so every message gives protostuff the same
        // schema object.
        return DEFAULT_INSTANCE;
    }

    /**
     * Two messages are equal when each field is null on both sides or equal on both sides. A null
     * list and an empty list count as different.
     */
    @Override
    public boolean equals(Object objP) {
        if (this == objP) {
            return true;
        }

        if (objP == null) {
            return false;
        }

        if (!(objP instanceof RemoteDesktopResponse)) {
            return false;
        }

        RemoteDesktopResponse other = (RemoteDesktopResponse)objP;
        if (status != null && other.status != null)
        {
            if (!status.equals(other.status)) {
                return false;
            }
        }
        else if (status != null | other.status != null) {
            // Reached when exactly one side holds null for this field.
            return false;
        }

        if (requestorUserId != null && other.requestorUserId != null)
        {
            if (!requestorUserId.equals(other.requestorUserId)) {
                return false;
            }
        }
        else if (requestorUserId != null | other.requestorUserId != null) {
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
        return RemoteDesktopResponse.class.getName();
    }

    public String messageName() {
        return RemoteDesktopResponse.class.getSimpleName();
    }

    public Class<RemoteDesktopResponse> typeClass() {
        return RemoteDesktopResponse.class;
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field, so a message with every field
        // null hashes to 13. Because XOR ignores order, swapping the same string between two
        // fields gives the same hash.
        int hash = 13;

        if (status != null) {
            hash ^= status.hashCode();
        }

        if (requestorUserId != null) {
            hash ^= requestorUserId.hashCode();
        }

        if (requestorScreenSharingAccountId != null) {
            hash ^= requestorScreenSharingAccountId.hashCode();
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

    public RemoteDesktopResponse newMessage()
    {
        // Gives protostuff a fresh, empty target for mergeFrom to fill.
        return new RemoteDesktopResponse();
    }

    /**
     * Sets the four required fields and leaves the list null, so the result passes isInitialized
     * and writes no field 5.
     */
    public RemoteDesktopResponse(String status, String requestorUserId, String requestorScreenSharingAccountId, String presenterDisplayName) {
        this.status = status;
        this.requestorUserId = requestorUserId;
        this.requestorScreenSharingAccountId = requestorScreenSharingAccountId;
        this.presenterDisplayName = presenterDisplayName;
    }

    public boolean isInitialized(RemoteDesktopResponse message)
    {
        // Only the four strings are checked, so a null or empty list still counts as initialized.
        return message.status != null
            && message.requestorUserId != null
            && message.requestorScreenSharingAccountId != null
            && message.presenterDisplayName != null;
    }

    /**
     * Loops until readFieldNumber returns 0, which marks the end of the message. A scalar field
     * that appears twice keeps the last value read. Each field 5 entry is appended, and the list
     * is created on first use, so merging into a message that already has a list keeps the old
     * entries. Any other number goes to handleUnknownField.
     */
    public void mergeFrom(Input input, RemoteDesktopResponse message) throws IOException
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
                    message.requestorUserId = input.readString();
                    break;
                case 3:
                    message.requestorScreenSharingAccountId = input.readString();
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
     * Writes fields 1 to 4 in number order and throws at the first null one, after any earlier
     * fields have already reached the output. For example, if only requestorUserId is null, field
     * 1 is written and then the exception is thrown.
     */
    public void writeTo(Output output, RemoteDesktopResponse message) throws IOException
    {
        if(message.status == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.status, false);

        if(message.requestorUserId == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.requestorUserId, false);

        if(message.requestorScreenSharingAccountId == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.requestorScreenSharingAccountId, false);

        if(message.presenterDisplayName == null)
            throw new UninitializedMessageException(message);
        output.writeString(4, message.presenterDisplayName, false);

        if(message.presenterIceCandidates != null)
        {
            // Each non-null entry becomes its own field 5 occurrence with the repeated flag set.
            // Null entries are dropped, so a list [a, null, b] reads back as [a, b].
            for(String presenterIceCandidates : message.presenterIceCandidates)
            {
                if(presenterIceCandidates != null)
                    output.writeString(5, presenterIceCandidates, true);
            }
        }
    }

    /**
     * Reverse of __fieldMap. Returns null for any number outside 1 to 5.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "status";
            case 2: return "requestorUserId";
            case 3: return "requestorScreenSharingAccountId";
            case 4: return "presenterDisplayName";
            case 5: return "presenterIceCandidates";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // An unknown name yields 0, the same value that mergeFrom treats as the end of the
        // message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number lookup, filled once in the static block below. Its entries must match
     * getFieldName, mergeFrom and writeTo.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("status", 1);
        __fieldMap.put("requestorUserId", 2);
        __fieldMap.put("requestorScreenSharingAccountId", 3);
        __fieldMap.put("presenterDisplayName", 4);
        __fieldMap.put("presenterIceCandidates", 5);
    }


}
