/*
 * Carries a request holding a single required conference id and serves as its own protostuff
 * schema. The static DEFAULT_INSTANCE is what getSchema, getDefaultInstance and cachedSchema
 * return; because every schema method acts on the message argument alone, that one object can
 * encode and decode all instances. mergeFrom fills the id from field 1, and writeTo writes it only
 * when it is set. Java serialization delegates to both through GraphIOUtil.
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

public final class LockConference implements Externalizable, Message<LockConference>, Schema<LockConference>
{

    public static Schema<LockConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static LockConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance used as the schema; its own fields play no part in encoding other messages.
     */
    static final LockConference DEFAULT_INSTANCE = new LockConference();

    private String conferenceId;

    public LockConference()
    {
        
    }

    public LockConference(
       String conferenceId
    )
    {
        // Stores the id without checking it; isInitialized and writeTo are where a null is
        // noticed.
        this.conferenceId = conferenceId;
        
    }

    // getters and setters

    // conferenceId

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof LockConference))
            return false;
        LockConference other = (LockConference) obj;
        // Null on both sides counts as equal; exactly one null counts as unequal.
        if (conferenceId != null && other.conferenceId != null)
            return conferenceId.equals(other.conferenceId);
        return (conferenceId == null) == (other.conferenceId == null);
    }

    public int hashCode()
    {
        // Returns 13 for a null id, otherwise 13 XOR the hash of the id.
        int hash = 13;
        if (conferenceId != null)
            hash ^= conferenceId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited message from the stream into this instance, with this object
        // as its own schema.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Propagates UninitializedMessageException from writeTo when conferenceId is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<LockConference> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public LockConference newMessage()
    {
        return new LockConference();
    }

    public Class<LockConference> typeClass()
    {
        return LockConference.class;
    }

    public String messageName()
    {
        return LockConference.class.getSimpleName();
    }

    public String messageFullName()
    {
        return LockConference.class.getName();
    }

    public boolean isInitialized(LockConference message)
    {
        return message.conferenceId != null;
    }

    public void mergeFrom(Input input, LockConference message) throws IOException
    {
        // Stops when readFieldNumber returns 0 at the end of the message; a repeated field 1 keeps
        // its last value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.conferenceId = input.readString();
                    break;
                default:
                    // Any other number goes to the input's unknown-field handling and is not kept.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, LockConference message) throws IOException
    {
        // The required field is checked before output, so a message without it writes nothing.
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
        // Any name other than conferenceId maps to 0.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number map; it must stay consistent with getFieldName and the number used in
     * mergeFrom and writeTo.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
    }
    

}
