/*
 * Holds a chat message's text and id and acts as its own protostuff schema. It writes the text
 * under tag 1 and the id under tag 2, and reads them back until the end tag 0. Java serialization
 * goes through the same writeTo and mergeFrom via GraphIOUtil's delimited form. getSchema and
 * cachedSchema return the shared DEFAULT_INSTANCE.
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
 * Sends one chat message: its text and a client-chosen id. Both fields are optional.
 */
public final class SendMessage implements Externalizable, Message<SendMessage>, Schema<SendMessage>
{

    public static Schema<SendMessage> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static SendMessage getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final SendMessage DEFAULT_INSTANCE = new SendMessage();

    private String message;
    private String id;

    /**
     * Kept public and empty because Java's Externalizable mechanism creates the object through it
     * before calling readExternal.
     */
    public SendMessage()
    {
        
    }

    // getters and setters

    // message

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    // id

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SendMessage))
            return false;
        SendMessage other = (SendMessage) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (message != null && other.message != null ? !message.equals(other.message) : (message == null) != (other.message == null))
            return false;
        if (id != null && other.id != null ? !id.equals(other.id) : (id == null) != (other.id == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        // For example, with only message set the result is 13 ^ message.hashCode(), and with
        // neither field set it is 13.
        int hash = 13;
        if (message != null)
            hash ^= message.hashCode();
        if (id != null)
            hash ^= id.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this message with a length prefix, so readExternal stops at its end even inside a
        // longer stream.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<SendMessage> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public SendMessage newMessage()
    {
        return new SendMessage();
    }

    public Class<SendMessage> typeClass()
    {
        return SendMessage.class;
    }

    public String messageName()
    {
        return SendMessage.class.getSimpleName();
    }

    public String messageFullName()
    {
        return SendMessage.class.getName();
    }

    public boolean isInitialized(SendMessage message)
    {
        return true;
    }

    public void mergeFrom(Input input, SendMessage message) throws IOException
    {
        // The loop has no exit condition of its own: it returns only when readFieldNumber yields
        // 0. A repeated tag overwrites the value read earlier.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.message = input.readString();
                    break;
                case 2:
                    message.id = input.readString();
                    break;
                default:
                    // Any other tag is handed back to the input to deal with as an unknown field,
                    // and reading then continues.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, SendMessage message) throws IOException
    {
        // Only non-null fields are written. An empty string is still sent, but a null field is
        // absent, so the reader leaves that field null in a fresh message.
        if(message.message != null)
            output.writeString(1, message.message, false);
        if(message.id != null)
            output.writeString(2, message.id, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "message";
            case 2: return "id";
            // These names must stay in step with the keys put into __fieldMap below.
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("message", 1);
        __fieldMap.put("id", 2);
    }
}
