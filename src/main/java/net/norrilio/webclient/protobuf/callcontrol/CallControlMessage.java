/*
 * Carries a required code string and an optional data string as a protostuff message that is also
 * its own schema. mergeFrom reads numbered fields until the end marker. writeTo emits code as
 * field 1, emits data as field 2 only when set, and throws UninitializedMessageException when code
 * is null. Java serialization uses the same path through GraphIOUtil, and the shared
 * DEFAULT_INSTANCE is returned as the schema.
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

public final class CallControlMessage implements Externalizable, Message<CallControlMessage>, Schema<CallControlMessage>
{
    public static Schema<CallControlMessage> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static CallControlMessage getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared empty instance returned by getSchema, getDefaultInstance and cachedSchema.
     */
    static final CallControlMessage DEFAULT_INSTANCE = new CallControlMessage();
    /**
     * Name-to-number table for getFieldNumber; it must match getFieldName and the cases in
     * mergeFrom.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("code", 1);
        __fieldMap.put("data", 2);
    }
    
    private String code;
    private String data;
    
    public CallControlMessage()
    {
        
    }
    
    /**
     * Sets only the required code; data stays null, so writeTo leaves it out.
     */
    public CallControlMessage(
        String code
    )
    {
        this.code = code;
    }
    
    // getters and setters.
    
    // code
    
    public String getCode()
    {
        return code;
    }
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    // data
    
    public String getData()
    {
        return data;
    }
    
    public void setData(String data)
    {
        this.data = data;
    }
    
    // java serialization
    
    public void readExternal(ObjectInput in) throws IOException
    {
        // Decodes a length-delimited stream into this instance; fields present in the stream
        // overwrite values already set.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
    
    // message method
    
    public Schema<CallControlMessage> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    
    // schema methods
    
    public CallControlMessage newMessage()
    {
        return new CallControlMessage();
    }
    
    public Class<CallControlMessage> typeClass()
    {
        return CallControlMessage.class;
    }
    
    public String messageName()
    {
        return CallControlMessage.class.getSimpleName();
    }
    
    public String messageFullName()
    {
        return CallControlMessage.class.getName();
    }
    
    /**
     * Only code is required; data may be null.
     */
    public boolean isInitialized(CallControlMessage message)
    {
        return message.code != null;
    }
    
    public void mergeFrom(Input input, CallControlMessage message) throws IOException
    {
        // Reads until readFieldNumber returns 0. A repeated number overwrites the earlier value,
        // and any number other than 1 or 2 goes to handleUnknownField.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.code = input.readString();
                    break;
                case 2:
                    message.data = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, CallControlMessage message) throws IOException
    {
        // code is checked before anything is written, so a null code fails with nothing emitted.
        if(message.code == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.code, false);
        
        if(message.data != null)
            output.writeString(2, message.data, false);
    }


    /**
     * Returns null for any number other than 1 or 2.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "code";
            case 2: return "data";
            default: return null;
        }
    }


    /**
     * Unknown names map to 0, which mergeFrom treats as end of message.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }
    
    
    /**
     * Null-aware comparison of code, then data.
     */
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(!(obj instanceof CallControlMessage))
            return false;
        CallControlMessage rhs = (CallControlMessage) obj;
        if(code == null)
        {
            if(rhs.code != null)
                return false;
        }
        else if(!code.equals(rhs.code))
            return false;
        if(data == null)
        {
            if(rhs.data != null)
                return false;
        }
        else if(!data.equals(rhs.data))
            return false;
        return true;
    }


    /**
     * Uses a seed of 13 and XORs in the hash of each non-null field. For example, code = "a" with
     * no data gives 13 ^ 97 = 108.
     */
    public int hashCode()
    {
        int hashCode = 13;
        if(code != null)
            hashCode ^= code.hashCode();
        if(data != null)
            hashCode ^= data.hashCode();
        return hashCode;
    }
}
