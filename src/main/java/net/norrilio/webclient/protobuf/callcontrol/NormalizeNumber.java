/*
 * Wraps one required string, number, and serves as its own protostuff schema. getSchema,
 * getDefaultInstance and cachedSchema all return the single DEFAULT_INSTANCE. mergeFrom fills the
 * number of the message it is given from field 1, and writeTo emits that field, throwing
 * UninitializedMessageException while it is null. readExternal and writeExternal send Java
 * serialization through these same methods in GraphIOUtil's length-delimited format.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;
import io.protostuff.UninitializedMessageException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 *
 *   messageName="NormalizeNumber"
 */
public final class NormalizeNumber implements java.io.Externalizable, Message<NormalizeNumber>, Schema<NormalizeNumber>
{

    public static Schema<NormalizeNumber> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static NormalizeNumber getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared schema and default message; the schema methods read and write the message passed to
     * them, never this object's own number.
     */
    static final NormalizeNumber DEFAULT_INSTANCE = new NormalizeNumber();

    public NormalizeNumber()
    {
        
    }

    
    /**
     * Field 1, the only field, and required: null makes isInitialized false.
     */
    private String number;

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<NormalizeNumber> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public NormalizeNumber newMessage()
    {
        return new NormalizeNumber();
    }

    public Class<NormalizeNumber> typeClass()
    {
        return NormalizeNumber.class;
    }

    public String messageName()
    {
        return NormalizeNumber.class.getSimpleName();
    }

    public String messageFullName()
    {
        return NormalizeNumber.class.getName();
    }

    public boolean isInitialized(NormalizeNumber message)
    {
        return message.number != null;
    }

    public void mergeFrom(Input input, NormalizeNumber message) throws IOException
    {
        // The local number is the wire tag, separate from message.number; reading stops when the
        // input returns tag 0.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // A second field 1 in the input replaces the first, so the last value read
                    // wins.
                    message.number = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, NormalizeNumber message) throws IOException
    {
        // Thrown before anything is written, so a message without a number produces no output.
        if(message.number == null)
            throw new UninitializedMessageException(message);

        output.writeString(1, message.number, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "number";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, never a valid tag and the same value mergeFrom stops on.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("number", 1);
    }
    
    public NormalizeNumber(String number)
    {
        this.number = number;
    }

    public String getNumber()
    {
        return number;
    }
    
    
    public void setNumber(String number)
    {
        this.number = number;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof NormalizeNumber))
            return false;
        NormalizeNumber other = (NormalizeNumber) obj;
        if(number != null && other.number != null)
            return number.equals(other.number);
        // Only reached with a null on at least one side: both null compare equal, one null does
        // not.
        return (number == null) == (other.number == null);
    }

    public int hashCode()
    {
        // 13 for an unset number, else 13 XOR the string's hash, which keeps equal messages equal
        // in hash.
        return number != null ? 13 ^ number.hashCode() : 13;
    }

}
