/*
 * DropCall acts as its own protostuff Schema, so one shared default instance describes the message
 * and is what getSchema and cachedSchema return. Writing requires callId. Reading fills callId
 * from field 1 and passes any other field number to handleUnknownField. Java serialization goes
 * through the same schema in delimited form via GraphIOUtil.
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
 * Drops one call: callId (field 1) is required.
 */
public final class DropCall implements Externalizable, Message<DropCall>, Schema<DropCall>
{

    public static Schema<DropCall> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static DropCall getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * getDefaultInstance hands out this shared object, so setting callId on it would change it for
     * every holder.
     */
    static final DropCall DEFAULT_INSTANCE = new DropCall();

    private String callId;

    public DropCall()
    {
        
    }

    public DropCall(
       String callId
    )
    {
        this.callId = callId;
        
    }

    // getters and setters

    // callId

    public String getCallId()
    {
        return callId;
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DropCall))
            return false;
        DropCall other = (DropCall) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (callId != null && other.callId != null ? !callId.equals(other.callId) : (callId == null) != (other.callId == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        // Starts at 13 and XORs in the string's hash. A null callId gives 13, which agrees with
        // equals treating two nulls as equal.
        int hash = 13;
        if (callId != null)
            hash ^= callId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this object, so field 1 in the stream overwrites callId, and if field 1 is
        // absent the current value stays.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<DropCall> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public DropCall newMessage()
    {
        return new DropCall();
    }

    public Class<DropCall> typeClass()
    {
        return DropCall.class;
    }

    public String messageName()
    {
        return DropCall.class.getSimpleName();
    }

    public String messageFullName()
    {
        return DropCall.class.getName();
    }

    public boolean isInitialized(DropCall message)
    {
        return message.callId != null;
    }

    public void mergeFrom(Input input, DropCall message) throws IOException
    {
        // readFieldNumber yields 0 at the end of the message, which ends the loop. If field 1
        // repeats, the last value read wins.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.callId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, DropCall message) throws IOException
    {
        // The required check runs only on write. mergeFrom accepts a message without field 1 and
        // leaves callId null.
        if(message.callId == null)
            throw new UninitializedMessageException(message);
        // The false argument marks field 1 as not repeated.
        output.writeString(1, message.callId, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "callId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, the same number mergeFrom treats as the end of the message.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("callId", 1);
    }
}
