/*
 * Holds a message made of five required strings and an optional repeated list of strings, and acts
 * as its own protostuff schema. writeTo encodes it, mergeFrom decodes it, and readExternal and
 * writeExternal run Java serialization through that same pair. getSchema and cachedSchema both
 * return the shared DEFAULT_INSTANCE. Tags run from 1 to 6 in declaration order, and mergeFrom,
 * writeTo, getFieldName and __fieldMap each repeat that numbering, so a change to one must be made
 * in all four.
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

public final class RemoteDesktopRequestInfo implements Externalizable, Message<RemoteDesktopRequestInfo>, Schema<RemoteDesktopRequestInfo>
{
    public static Schema<RemoteDesktopRequestInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static RemoteDesktopRequestInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * This instance is the schema object; isInitialized, mergeFrom and writeTo act only on the
     * message argument, not on this instance's own fields.
     */
    static final RemoteDesktopRequestInfo DEFAULT_INSTANCE = new RemoteDesktopRequestInfo();

    private String requestorUserId;
    private String requestorScreenSharingAccountId;
    private String presenterScreenSharingAccountId;
    private String conferenceId;
    private String displayName;
    /**
     * Tag 6 is the only optional field and the only repeated one; it stays null until it is set or
     * until mergeFrom reads its first entry.
     */
    private List<String> iceCandidates;

    /**
     * Externalizable deserialization and newMessage both need this public no-arg constructor, and
     * the instance it creates fails isInitialized until all five strings are assigned.
     */
    public RemoteDesktopRequestInfo()
    {

    }

    /**
     * Sets all five required strings but not iceCandidates, so passing non-null values yields a
     * message that writeTo accepts and that encodes no tag 6 entries.
     */
    public RemoteDesktopRequestInfo(String requestorUserId, String requestorScreenSharingAccountId,
            String presenterScreenSharingAccountId, String conferenceId, String displayName)
    {
        this.requestorUserId = requestorUserId;
        this.requestorScreenSharingAccountId = requestorScreenSharingAccountId;
        this.presenterScreenSharingAccountId = presenterScreenSharingAccountId;
        this.conferenceId = conferenceId;
        this.displayName = displayName;
    }

    // getters and setters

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

    // presenterScreenSharingAccountId
    public String getPresenterScreenSharingAccountId()
    {
        return presenterScreenSharingAccountId;
    }


    public void setPresenterScreenSharingAccountId(String presenterScreenSharingAccountId)
    {
        this.presenterScreenSharingAccountId = presenterScreenSharingAccountId;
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

    // displayName

    public String getDisplayName()
    {
        return displayName;
    }


    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    // iceCandidates

    public List<String> getIceCandidatesList()
    {
        return iceCandidates;
    }


    public void setIceCandidatesList(List<String> iceCandidates)
    {
        this.iceCandidates = iceCandidates;
    }

    // equality

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof RemoteDesktopRequestInfo))
            return false;
        RemoteDesktopRequestInfo other = (RemoteDesktopRequestInfo) obj;
        // Each string is compared null-safely: two nulls count as equal, and a null against a
        // value does not.
        if(requestorUserId == null ? other.requestorUserId != null : !requestorUserId.equals(other.requestorUserId))
            return false;
        if(requestorScreenSharingAccountId == null ? other.requestorScreenSharingAccountId != null : !requestorScreenSharingAccountId.equals(other.requestorScreenSharingAccountId))
            return false;
        if(presenterScreenSharingAccountId == null ? other.presenterScreenSharingAccountId != null : !presenterScreenSharingAccountId.equals(other.presenterScreenSharingAccountId))
            return false;
        if(conferenceId == null ? other.conferenceId != null : !conferenceId.equals(other.conferenceId))
            return false;
        if(displayName == null ? other.displayName != null : !displayName.equals(other.displayName))
            return false;
        return iceCandidates == null ? other.iceCandidates == null : iceCandidates.equals(other.iceCandidates);
    }

    @Override
    public int hashCode()
    {
        // Starts from 13 and XORs in the hash of each non-null field; null fields add nothing, so
        // these hashes stay consistent with equals.
        int hash = 13;
        if(requestorUserId != null)
            hash ^= requestorUserId.hashCode();
        if(requestorScreenSharingAccountId != null)
            hash ^= requestorScreenSharingAccountId.hashCode();
        if(presenterScreenSharingAccountId != null)
            hash ^= presenterScreenSharingAccountId.hashCode();
        if(conferenceId != null)
            hash ^= conferenceId.hashCode();
        if(displayName != null)
            hash ^= displayName.hashCode();
        if(iceCandidates != null)
            hash ^= iceCandidates.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads one length-delimited payload and merges it through mergeFrom, so a value already
        // set survives unless the stream carries that tag, and candidates are added after any
        // already held.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Encodes through writeTo, so serializing an instance with any required string null throws
        // instead of writing.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<RemoteDesktopRequestInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public RemoteDesktopRequestInfo newMessage()
    {
        return new RemoteDesktopRequestInfo();
    }

    public Class<RemoteDesktopRequestInfo> typeClass()
    {
        return RemoteDesktopRequestInfo.class;
    }

    public String messageName()
    {
        return RemoteDesktopRequestInfo.class.getSimpleName();
    }

    public String messageFullName()
    {
        return RemoteDesktopRequestInfo.class.getName();
    }

    public boolean isInitialized(RemoteDesktopRequestInfo message)
    {
        // iceCandidates is left out of this check, so a null or empty candidate list does not stop
        // a message from encoding.
        return message.requestorUserId != null 
                && message.requestorScreenSharingAccountId != null 
                && message.presenterScreenSharingAccountId != null
                && message.conferenceId != null 
                && message.displayName != null;
    }

    public void mergeFrom(Input input, RemoteDesktopRequestInfo message) throws IOException
    {
        // The loop has no exit condition of its own; it ends only when readFieldNumber returns 0
        // for the end of the message.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // A scalar tag that appears twice is overwritten, so the last value read is
                    // the one kept.
                    message.requestorUserId = input.readString();
                    break;
                case 2:
                    message.requestorScreenSharingAccountId = input.readString();
                    break;
                case 3:
                    message.presenterScreenSharingAccountId = input.readString();
                    break;
                case 4:
                    message.conferenceId = input.readString();
                    break;
                case 5:
                    message.displayName = input.readString();
                    break;
                // Each tag 6 entry adds one string, so three entries read in a row give a list of
                // three in the same order.
                case 6:
                    if(message.iceCandidates == null)
                        message.iceCandidates = new ArrayList<String>();
                    message.iceCandidates.add(input.readString());
                    break;
                default:
                    // Tags outside 1 to 6 go to the input's handleUnknownField instead of being
                    // stored on the message.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, RemoteDesktopRequestInfo message) throws IOException
    {
        // Each required string is checked just before it is written, so a null conferenceId throws
        // only after tags 1 to 3 have reached the output.
        if(message.requestorUserId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.requestorUserId, false);

        if(message.requestorScreenSharingAccountId == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.requestorScreenSharingAccountId, false);
        
        if(message.presenterScreenSharingAccountId == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.presenterScreenSharingAccountId, false);

        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(4, message.conferenceId, false);

        if(message.displayName == null)
            throw new UninitializedMessageException(message);
        output.writeString(5, message.displayName, false);

        if(message.iceCandidates != null)
        {
            // Null entries are not written, so a list of ["x", null] encodes a single tag 6 entry
            // and decodes as ["x"].
            for(String iceCandidates : message.iceCandidates)
            {
                if(iceCandidates != null)
                    output.writeString(6, iceCandidates, true);
            }
        }
    }

    /**
     * Returns null for any number outside 1 to 6, including the end marker 0.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "requestorUserId";
            case 2: return "requestorScreenSharingAccountId";
            case 3: return "presenterScreenSharingAccountId";
            case 4: return "conferenceId";
            case 5: return "displayName";
            case 6: return "iceCandidates";
            default: return null;
        }
    }

    /**
     * Looks the name up in __fieldMap and returns 0 when it is absent, so an unknown name gets the
     * same number mergeFrom uses as the end marker.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once by the static block below with the same name-to-tag pairs that getFieldName
     * returns, and only read afterwards.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("requestorUserId", 1);
        __fieldMap.put("requestorScreenSharingAccountId", 2);
        __fieldMap.put("presenterScreenSharingAccountId", 3);
        __fieldMap.put("conferenceId", 4);
        __fieldMap.put("displayName", 5);
        __fieldMap.put("iceCandidates", 6);
    }
    
}
