/*
 * Holds a single required conference id and acts as its own protostuff schema; getSchema,
 * getDefaultInstance and cachedSchema all return DEFAULT_INSTANCE. writeTo sends the id as field 1
 * and throws UninitializedMessageException when it is null. mergeFrom reads field 1 back until
 * readFieldNumber returns 0. Java serialization goes through GraphIOUtil with the same schema.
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

public final class UnlockConference implements Externalizable, Message<UnlockConference>, Schema<UnlockConference>
{

    public static Schema<UnlockConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static UnlockConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared by all callers of getSchema and getDefaultInstance; its schema methods read and write
     * only the message argument, never its own null id.
     */
    static final UnlockConference DEFAULT_INSTANCE = new UnlockConference();


    private String conferenceId;

    public UnlockConference()
    {
        
    }

    public UnlockConference(
        String conferenceId
    )
    {
        this.conferenceId = conferenceId;
    }

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof UnlockConference))
            return false;
        UnlockConference other = (UnlockConference) obj;
        // Null-safe: two messages whose ids are both null are equal.
        return conferenceId == null ? other.conferenceId == null : conferenceId.equals(other.conferenceId);
    }

    public int hashCode()
    {
        // With a null id the hash is 13; otherwise it is 13 XOR the id's hash, so an id of "a"
        // (hash 97) gives 13 ^ 97 = 108.
        int hash = 13;
        if(conferenceId != null)
            hash ^= conferenceId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this object, so a stream without field 1 leaves the current id in place.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<UnlockConference> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public UnlockConference newMessage()
    {
        return new UnlockConference();
    }

    public Class<UnlockConference> typeClass()
    {
        return UnlockConference.class;
    }

    public String messageName()
    {
        return UnlockConference.class.getSimpleName();
    }

    public String messageFullName()
    {
        return UnlockConference.class.getName();
    }

    public boolean isInitialized(UnlockConference message)
    {
        return 
            message.conferenceId != null;
    }

    public void mergeFrom(Input input, UnlockConference message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // A second field-1 value replaces the first.
                    message.conferenceId = input.readString();
                    break;
                default:
                    // Any other field number goes to the input's unknown-field handling, and the
                    // loop keeps reading.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, UnlockConference message) throws IOException
    {
        // The id is the only field, so a null id fails before anything is written.
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Gives 0 for any name other than conferenceId.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
    }

}
