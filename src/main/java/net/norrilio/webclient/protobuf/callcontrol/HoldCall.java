/*
 * Carries a request holding one required call id and acts as its own protostuff schema, with the
 * shared DEFAULT_INSTANCE returned by getSchema, getDefaultInstance and cachedSchema. The schema
 * methods work only on the message passed in, so one instance serves all messages. mergeFrom reads
 * field 1, writeTo writes it after checking that it is set, and Java serialization reuses both
 * through GraphIOUtil.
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

public final class HoldCall implements Externalizable, Message<HoldCall>, Schema<HoldCall>
{

    public static Schema<HoldCall> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static HoldCall getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance that doubles as the schema; the schema methods do not read its fields.
     */
    static final HoldCall DEFAULT_INSTANCE = new HoldCall();

    private String callId;

    public HoldCall()
    {
        
    }

    public HoldCall(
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
        if (!(obj instanceof HoldCall))
            return false;
        HoldCall other = (HoldCall) obj;
        // Equal when both ids are null, or both are equal strings.
        if (callId != null && other.callId != null)
            return callId.equals(other.callId);
        return (callId == null) == (other.callId == null);
    }

    public int hashCode()
    {
        // Gives 13 when callId is null, otherwise 13 XOR the hash of the id.
        int hash = 13;
        if (callId != null)
            hash ^= callId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited message from the stream into this instance.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<HoldCall> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public HoldCall newMessage()
    {
        return new HoldCall();
    }

    public Class<HoldCall> typeClass()
    {
        return HoldCall.class;
    }

    public String messageName()
    {
        return HoldCall.class.getSimpleName();
    }

    public String messageFullName()
    {
        return HoldCall.class.getName();
    }

    public boolean isInitialized(HoldCall message)
    {
        return message.callId != null;
    }

    public void mergeFrom(Input input, HoldCall message) throws IOException
    {
        // Loops until readFieldNumber returns 0 at the end of the message; if field 1 is repeated,
        // the last value is kept.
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
                    // Other field numbers go to the input's unknown-field handling and are not
                    // kept.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, HoldCall message) throws IOException
    {
        // A null callId stops the write with UninitializedMessageException before anything is
        // output.
        if(message.callId == null)
            throw new UninitializedMessageException(message);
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
        // Returns 0 for any name other than callId.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("callId", 1);
    }
    

}
