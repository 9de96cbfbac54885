/*
 * Holds one optional key string and one optional value string, encodes them as fields 1 and 2, and
 * serves as its own protostuff Schema. Error reads and writes each of its additionalInformation
 * entries through getSchema here. Java serialization in readExternal and writeExternal reuses the
 * same schema methods through GraphIOUtil, so both paths use the same field numbers.
 */
package net.norrilio.webclient.protobuf.errorcode;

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
 * A key/value pair of additional error information. Both fields are optional.
 */
public final class KeyValuePair implements Externalizable, Message<KeyValuePair>, Schema<KeyValuePair>
{

    public static Schema<KeyValuePair> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static KeyValuePair getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returned by getSchema, getDefaultInstance and cachedSchema. The schema methods act on the
     * message argument, so they do not read this instance's own fields.
     */
    static final KeyValuePair DEFAULT_INSTANCE = new KeyValuePair();

    private String key;
    private String value;

    public KeyValuePair()
    {
        
    }

    // getters and setters

    // key

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    // value

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof KeyValuePair))
            return false;
        KeyValuePair other = (KeyValuePair) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (key != null && other.key != null ? !key.equals(other.key) : (key == null) != (other.key == null))
            return false;
        if (value != null && other.value != null ? !value.equals(other.value) : (value == null) != (other.value == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        // Example: key "a" (97) and value "b" (98) give 13 ^ 97 ^ 98 = 14. Swapping key and value
        // gives the same hash, while equals still tells the two apart.
        int hash = 13;
        if (key != null)
            hash ^= key.hashCode();
        if (value != null)
            hash ^= value.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Fields missing from the stream keep whatever this object already held.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<KeyValuePair> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public KeyValuePair newMessage()
    {
        return new KeyValuePair();
    }

    public Class<KeyValuePair> typeClass()
    {
        return KeyValuePair.class;
    }

    public String messageName()
    {
        return KeyValuePair.class.getSimpleName();
    }

    public String messageFullName()
    {
        return KeyValuePair.class.getName();
    }

    public boolean isInitialized(KeyValuePair message)
    {
        // Neither field is required, so any instance, even an empty one, counts as complete.
        return true;
    }

    public void mergeFrom(Input input, KeyValuePair message) throws IOException
    {
        // Reading stops when readFieldNumber returns 0, and a repeated field number overwrites the
        // previous value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.key = input.readString();
                    break;
                case 2:
                    message.value = input.readString();
                    break;
                default:
                    // Fields other than 1 and 2 are skipped by the input and not kept.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, KeyValuePair message) throws IOException
    {
        // Only non-null fields are written, so a null decodes back as null.
        if(message.key != null)
            output.writeString(1, message.key, false);
        if(message.value != null)
            output.writeString(2, message.value, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "key";
            case 2: return "value";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // An unknown name yields 0, a number no field uses.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("key", 1);
        __fieldMap.put("value", 2);
    }
}
