/*
 * Carries a call id as a one-field protostuff message, and the class is also its own schema: the
 * shared DEFAULT_INSTANCE is what getSchema, getDefaultInstance and cachedSchema hand out.
 * Decoding runs through mergeFrom and encoding through writeTo, which requires the call id to be
 * set. Java serialization reuses that path by passing this object as both message and schema to
 * GraphIOUtil in length-delimited form.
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

public final class AcceptCall implements Externalizable, Message<AcceptCall>, Schema<AcceptCall>
{

    public static Schema<AcceptCall> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static AcceptCall getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final AcceptCall DEFAULT_INSTANCE = new AcceptCall();

    private String callId;

    public AcceptCall()
    {
        
    }

    public String getCallId()
    {
        return callId;
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "callId";
            default: return null;
        }
    }

    /**
     * Unknown names yield 0, which no field uses because numbering starts at 1.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Must stay in step with getFieldName, mergeFrom and writeTo whenever a field is added.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("callId", 1);
    }
    
    public boolean isInitialized(AcceptCall message)
    {
        return message.callId != null;
    }
    
    /**
     * Loops until readFieldNumber returns 0, which marks the end of the message. If field 1
     * appears more than once, the last value is kept. Unknown numbers are passed to
     * handleUnknownField, and an absent field 1 leaves callId as it was.
     */
    public void mergeFrom(Input input, AcceptCall message) throws IOException
    {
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


    /**
     * Mirrors isInitialized: a null call id throws rather than writing a message without its
     * required field 1.
     */
    public void writeTo(Output output, AcceptCall message) throws IOException
    {
        if(message.callId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.callId, false);
    }

    public String messageFullName()
    {
        return AcceptCall.class.getName();
    }

    public String messageName()
    {
        return AcceptCall.class.getSimpleName();
    }

    public AcceptCall newMessage()
    {
        return new AcceptCall();
    }

    public Class<AcceptCall> typeClass()
    {
        return AcceptCall.class;
    }
    
    public AcceptCall(String callId)
    {
        this.callId = callId;
    }

    @Override
    public Schema<AcceptCall> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof AcceptCall)) {
            return false;
        }

        AcceptCall other = (AcceptCall) obj;
        if (callId != null && other.callId != null) {
            if (!callId.equals(other.callId)) {
                return false;
            }
            
        }
        else if (callId != null ^ other.callId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the call id hash, so callId "a" (hash 97) gives 13 ^ 97 = 108.
        // A null id gives 13, consistent with equals treating two nulls as equal.
        int result = 13;
        if (callId != null) {
            result = result ^ callId.hashCode();
        }        

        return result;
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException {
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
}
