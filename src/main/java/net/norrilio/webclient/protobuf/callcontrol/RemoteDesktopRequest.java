/*
 * Holds a request made of three required strings and an optional repeated list of strings, and
 * acts as its own protostuff schema, so one class both holds the data and encodes and decodes it.
 * writeTo encodes it and mergeFrom decodes it, and Java serialization runs through that same pair
 * via GraphIOUtil. Tags 1 to 4 appear in mergeFrom, writeTo, getFieldName and __fieldMap, so a
 * change to one must be made in all four.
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

public final class RemoteDesktopRequest implements Externalizable, Message<RemoteDesktopRequest>, Schema<RemoteDesktopRequest>
{
    public static Schema<RemoteDesktopRequest> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static RemoteDesktopRequest getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * getSchema and cachedSchema both return this instance, and its schema methods read and write
     * only the message passed to them.
     */
    static final RemoteDesktopRequest DEFAULT_INSTANCE = new RemoteDesktopRequest();

    private String userId;
    private String screenSharingAccountId;
    private String displayName;
    private List<String> iceCandidates;

    /**
     * Externalizable deserialization and newMessage both need this public no-arg constructor, and
     * it leaves every field null, so the result fails isInitialized until the three strings are
     * set.
     */
    public RemoteDesktopRequest()
    {

    }

    /**
     * Leaves iceCandidates null, so an instance built here passes isInitialized and writes no tag
     * 4 entries.
     */
    public RemoteDesktopRequest(String userId, String screenSharingAccountId, String displayName)
    {
        this.userId = userId;
        this.screenSharingAccountId = screenSharingAccountId;
        this.displayName = displayName;
    }

    // getters and setters

    // userId

    public String getUserId()
    {
        return userId;
    }


    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    // screenSharingAccountId

    public String getScreenSharingAccountId()
    {
        return screenSharingAccountId;
    }


    public void setScreenSharingAccountId(String screenSharingAccountId)
    {
        this.screenSharingAccountId = screenSharingAccountId;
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
        if(!(obj instanceof RemoteDesktopRequest))
            return false;
        RemoteDesktopRequest other = (RemoteDesktopRequest) obj;
        if(userId == null ? other.userId != null : !userId.equals(other.userId))
            return false;
        if(screenSharingAccountId == null ? other.screenSharingAccountId != null : !screenSharingAccountId.equals(other.screenSharingAccountId))
            return false;
        if(displayName == null ? other.displayName != null : !displayName.equals(other.displayName))
            return false;
        // List equality is order-sensitive, so the same candidates in another order make two
        // requests unequal.
        return iceCandidates == null ? other.iceCandidates == null : iceCandidates.equals(other.iceCandidates);
    }

    @Override
    public int hashCode()
    {
        // XORs in the hash of each non-null field, so an instance with all fields null hashes to
        // 13, and instances that are equal under equals get equal hashes.
        int hash = 13;
        if(userId != null)
            hash ^= userId.hashCode();
        if(screenSharingAccountId != null)
            hash ^= screenSharingAccountId.hashCode();
        if(displayName != null)
            hash ^= displayName.hashCode();
        if(iceCandidates != null)
            hash ^= iceCandidates.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this instance through mergeFrom, so fields the stream does not carry keep
        // their values and any candidates read are appended.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<RemoteDesktopRequest> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public RemoteDesktopRequest newMessage()
    {
        return new RemoteDesktopRequest();
    }

    public Class<RemoteDesktopRequest> typeClass()
    {
        return RemoteDesktopRequest.class;
    }

    public String messageName()
    {
        return RemoteDesktopRequest.class.getSimpleName();
    }

    public String messageFullName()
    {
        return RemoteDesktopRequest.class.getName();
    }

    public boolean isInitialized(RemoteDesktopRequest message)
    {
        return message.userId != null && message.screenSharingAccountId != null && message.displayName != null;
    }

    public void mergeFrom(Input input, RemoteDesktopRequest message) throws IOException
    {
        // Keeps reading tags until readFieldNumber returns 0, which protostuff uses to mark the
        // end of the message.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.userId = input.readString();
                    break;
                case 2:
                    message.screenSharingAccountId = input.readString();
                    break;
                case 3:
                    message.displayName = input.readString();
                    break;
                case 4:
                    // The list is created on first use and each tag 4 entry appends one string, so
                    // merging "b" into a list that holds ["a"] gives ["a", "b"].
                    if(message.iceCandidates == null)
                        message.iceCandidates = new ArrayList<String>();
                    message.iceCandidates.add(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, RemoteDesktopRequest message) throws IOException
    {
        // Checks run field by field, so when a later required string is null, the earlier ones are
        // already written to output when the exception is thrown.
        if(message.userId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.userId, false);

        if(message.screenSharingAccountId == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.screenSharingAccountId, false);

        if(message.displayName == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.displayName, false);

        if(message.iceCandidates != null)
        {
            for(String iceCandidates : message.iceCandidates)
            {
                // Null entries are skipped, so ["a", null, "b"] writes two tag 4 entries and reads
                // back as ["a", "b"]; the true flag marks the field as repeated.
                if(iceCandidates != null)
                    output.writeString(4, iceCandidates, true);
            }
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "userId";
            case 2: return "screenSharingAccountId";
            case 3: return "displayName";
            case 4: return "iceCandidates";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // An unknown name maps to 0, the same value mergeFrom treats as the end of the message.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("userId", 1);
        __fieldMap.put("screenSharingAccountId", 2);
        __fieldMap.put("displayName", 3);
        __fieldMap.put("iceCandidates", 4);
    }
    
}
