/*
 * Carries one status string as field 1 and serves as its own protostuff Schema via
 * DEFAULT_INSTANCE. readExternal and writeExternal route Java serialization through the same
 * schema methods by way of GraphIOUtil. Neither setStatus nor mergeFrom checks the text, so any
 * string, including an empty one, is stored and sent as given.
 */
package net.norrilio.webclient.protobuf.im;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Tells the chat partner whether the user is typing: status is "TYPING" or "PAUSED".
 */
public final class IndicateTyping implements Externalizable, Message<IndicateTyping>, Schema<IndicateTyping>
{

    public static Schema<IndicateTyping> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static IndicateTyping getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final IndicateTyping DEFAULT_INSTANCE = new IndicateTyping();

    /**
     * Null until set or decoded; a null status is not written at all.
     */
    private String status;

    public IndicateTyping()
    {
        
    }

    // getters and setters

    // status

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof IndicateTyping))
            return false;
        IndicateTyping other = (IndicateTyping) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (status != null && other.status != null ? !status.equals(other.status) : (status == null) != (other.status == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        int hash = 13;
        if (status != null)
            hash ^= status.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this object, so if the stream has no field 1 the current status is kept.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<IndicateTyping> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public IndicateTyping newMessage()
    {
        return new IndicateTyping();
    }

    public Class<IndicateTyping> typeClass()
    {
        return IndicateTyping.class;
    }

    public String messageName()
    {
        return IndicateTyping.class.getSimpleName();
    }

    public String messageFullName()
    {
        return IndicateTyping.class.getName();
    }

    public boolean isInitialized(IndicateTyping message)
    {
        // Status is optional, so any instance counts as complete, even one without a status.
        return true;
    }

    public void mergeFrom(Input input, IndicateTyping message) throws IOException
    {
        // The loop ends when readFieldNumber returns 0. If field 1 appears twice, the second value
        // replaces the first.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.status = input.readString();
                    break;
                default:
                    // Any field other than 1 is skipped by the input and not kept.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, IndicateTyping message) throws IOException
    {
        // The false argument marks field 1 as a single value. An empty string is non-null and is
        // still written.
        if(message.status != null)
            output.writeString(1, message.status, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "status";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, a number no field uses.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("status", 1);
    }
}
