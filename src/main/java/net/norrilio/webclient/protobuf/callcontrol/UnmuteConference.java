/*
 * Holds one required conference id and serves as its own protostuff schema through
 * DEFAULT_INSTANCE, which getSchema, getDefaultInstance and cachedSchema return. Encoding writes
 * the id as field 1 and refuses a null id with UninitializedMessageException. Decoding loops over
 * field numbers until 0 and stores the last field-1 string. Java serialization delegates to
 * GraphIOUtil using this same schema.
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

public final class UnmuteConference implements Externalizable, Message<UnmuteConference>, Schema<UnmuteConference>
{

    public static Schema<UnmuteConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static UnmuteConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared schema object with a null id; writeTo and mergeFrom act only on the message they are
     * given, so this instance's own state plays no part in encoding.
     */
    static final UnmuteConference DEFAULT_INSTANCE = new UnmuteConference();


    private String conferenceId;

    public UnmuteConference()
    {
        
    }

    public UnmuteConference(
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
        if(!(obj instanceof UnmuteConference))
            return false;
        UnmuteConference other = (UnmuteConference) obj;
        // Compares ids with a null check, so two unset messages count as equal.
        return conferenceId == null ? other.conferenceId == null : conferenceId.equals(other.conferenceId);
    }

    public int hashCode()
    {
        // 13 when the id is null, otherwise 13 XOR its hash; an id of "a" (hash 97) gives 108.
        int hash = 13;
        if(conferenceId != null)
            hash ^= conferenceId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges rather than resets, so an id already set survives a stream that lacks field 1.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<UnmuteConference> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public UnmuteConference newMessage()
    {
        return new UnmuteConference();
    }

    public Class<UnmuteConference> typeClass()
    {
        return UnmuteConference.class;
    }

    public String messageName()
    {
        return UnmuteConference.class.getSimpleName();
    }

    public String messageFullName()
    {
        return UnmuteConference.class.getName();
    }

    public boolean isInitialized(UnmuteConference message)
    {
        return 
            message.conferenceId != null;
    }

    public void mergeFrom(Input input, UnmuteConference message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                // readFieldNumber returns 0 at the end of the message, which is the only exit from
                // this loop.
                case 0:
                    return;
                case 1:
                    message.conferenceId = input.readString();
                    break;
                default:
                    // Numbers other than 1 are passed to the input's unknown-field handling, then
                    // reading continues.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, UnmuteConference message) throws IOException
    {
        // Throws before writing anything when the id is unset, which matches isInitialized
        // returning false.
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
        // Unknown names give 0, the number mergeFrom treats as end of message.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
    }

}
