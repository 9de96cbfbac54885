/*
 * Holds one required connection id and is its own protostuff schema; DEFAULT_INSTANCE is the
 * shared object returned by getSchema, getDefaultInstance and cachedSchema. writeTo puts the id
 * out as field 1 and throws UninitializedMessageException if it is null. mergeFrom reads fields
 * until readFieldNumber gives 0, keeping the last field-1 value and passing other numbers to the
 * input. Java serialization wraps both directions with GraphIOUtil in length-delimited form.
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

public final class UnmuteConferenceParticipant implements Externalizable, Message<UnmuteConferenceParticipant>, Schema<UnmuteConferenceParticipant>
{

    public static Schema<UnmuteConferenceParticipant> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static UnmuteConferenceParticipant getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built with a null connection id; the schema methods use only their message argument, so it
     * can be shared by every caller without its own state mattering.
     */
    static final UnmuteConferenceParticipant DEFAULT_INSTANCE = new UnmuteConferenceParticipant();


    private String connectionId;

    public UnmuteConferenceParticipant()
    {
        
    }

    public UnmuteConferenceParticipant(
        String connectionId
    )
    {
        this.connectionId = connectionId;
    }

    public String getConnectionId()
    {
        return connectionId;
    }

    public void setConnectionId(String connectionId)
    {
        this.connectionId = connectionId;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof UnmuteConferenceParticipant))
            return false;
        UnmuteConferenceParticipant other = (UnmuteConferenceParticipant) obj;
        // Null-safe comparison: both ids null counts as equal, and one null against one set does
        // not.
        return connectionId == null ? other.connectionId == null : connectionId.equals(other.connectionId);
    }

    public int hashCode()
    {
        // Returns 13 for a null id, else 13 XOR the id's hash; for example, an id of "a" (hash 97)
        // yields 13 ^ 97 = 108.
        int hash = 13;
        if(connectionId != null)
            hash ^= connectionId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges the stream into this object, so an id already set stays when the stream has no
        // field 1.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<UnmuteConferenceParticipant> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public UnmuteConferenceParticipant newMessage()
    {
        return new UnmuteConferenceParticipant();
    }

    public Class<UnmuteConferenceParticipant> typeClass()
    {
        return UnmuteConferenceParticipant.class;
    }

    public String messageName()
    {
        return UnmuteConferenceParticipant.class.getSimpleName();
    }

    public String messageFullName()
    {
        return UnmuteConferenceParticipant.class.getName();
    }

    public boolean isInitialized(UnmuteConferenceParticipant message)
    {
        return 
            message.connectionId != null;
    }

    public void mergeFrom(Input input, UnmuteConferenceParticipant message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // Later field-1 values overwrite earlier ones.
                    message.connectionId = input.readString();
                    break;
                default:
                    // Other field numbers go to the input's unknown-field handling, and the loop
                    // reads on.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, UnmuteConferenceParticipant message) throws IOException
    {
        // With the id unset nothing is written and the exception is thrown; isInitialized reports
        // the same case as false.
        if(message.connectionId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.connectionId, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "connectionId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Names other than connectionId give 0, which mergeFrom treats as the end of the message.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("connectionId", 1);
    }

}
