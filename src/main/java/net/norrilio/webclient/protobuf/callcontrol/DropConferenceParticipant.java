/*
 * Holds one required string, connectionId, and doubles as the protostuff schema that reads and
 * writes it. mergeFrom fills the field from an Input until field number 0 appears, and writeTo
 * emits it as field 1 or throws when it is null. readExternal and writeExternal wrap that same
 * pair in length-delimited framing for Java serialization. DEFAULT_INSTANCE serves as the schema
 * for every instance, since the schema methods work only on the message argument or on fixed
 * tables, never on the instance's own connectionId.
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

/**
 * Drops one participant from a conference: connectionId (field 1) is required.
 */
public final class DropConferenceParticipant implements Externalizable, Message<DropConferenceParticipant>, Schema<DropConferenceParticipant>
{

    public static Schema<DropConferenceParticipant> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static DropConferenceParticipant getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared schema and default message. Its connectionId starts as null, so it would fail
     * isInitialized and writeTo unless a value is set.
     */
    static final DropConferenceParticipant DEFAULT_INSTANCE = new DropConferenceParticipant();

    private String connectionId;

    /**
     * Needed by Java serialization, which builds an Externalizable through its public no-argument
     * constructor before calling readExternal, and also used by newMessage.
     */
    public DropConferenceParticipant()
    {
        
    }

    public DropConferenceParticipant(
       String connectionId
    )
    {
        this.connectionId = connectionId;
        
    }

    // getters and setters

    // connectionId

    public String getConnectionId()
    {
        return connectionId;
    }

    public void setConnectionId(String connectionId)
    {
        this.connectionId = connectionId;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DropConferenceParticipant))
            return false;
        DropConferenceParticipant other = (DropConferenceParticipant) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (connectionId != null && other.connectionId != null ? !connectionId.equals(other.connectionId) : (connectionId == null) != (other.connectionId == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        // Seed 13, XORed with the id's hash when non-null. An id of "b" (hash 98) gives 13 ^ 98 =
        // 111, while a null id leaves 13.
        int hash = 13;
        if (connectionId != null)
            hash ^= connectionId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges rather than replaces: the delimited message read from the stream overwrites
        // connectionId only if field 1 is present in it.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Serializes through writeTo, so the null check there applies to Java serialization too.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<DropConferenceParticipant> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public DropConferenceParticipant newMessage()
    {
        return new DropConferenceParticipant();
    }

    public Class<DropConferenceParticipant> typeClass()
    {
        return DropConferenceParticipant.class;
    }

    public String messageName()
    {
        return DropConferenceParticipant.class.getSimpleName();
    }

    public String messageFullName()
    {
        return DropConferenceParticipant.class.getName();
    }

    public boolean isInitialized(DropConferenceParticipant message)
    {
        // Any non-null string, even an empty one, counts as initialized.
        return message.connectionId != null;
    }

    public void mergeFrom(Input input, DropConferenceParticipant message) throws IOException
    {
        // Loops until readFieldNumber returns 0. Field 1 is assigned each time it appears, so the
        // last occurrence wins, and every other number is passed to handleUnknownField instead of
        // being stored. Presence of field 1 is not enforced here.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.connectionId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, DropConferenceParticipant message) throws IOException
    {
        if(message.connectionId == null)
            throw new UninitializedMessageException(message);
        // Written as a non-repeated string under field number 1, the same number mergeFrom and
        // __fieldMap use.
        output.writeString(1, message.connectionId, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            // Must stay in step with __fieldMap and the case in mergeFrom. An unknown number
            // yields null.
            case 1: return "connectionId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Missing names, and a null name, map to 0.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number table built once in the static block and never changed afterwards.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("connectionId", 1);
    }
}
