/*
 * Holds the three optional strings of one phone entry and serves as its own protostuff Schema. The
 * static DEFAULT_INSTANCE is what getSchema and cachedSchema return. Its schema methods read and
 * write the message passed to them, never the singleton's own fields. Java serialization goes
 * through readExternal and writeExternal, which hand this object to GraphIOUtil as both message
 * and schema. So both paths share the field numbers 1 to 3 fixed in mergeFrom, writeTo,
 * getFieldName and __fieldMap, and changing a number means changing all four places together.
 */
package net.norrilio.webclient.protobuf.contact;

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
 * One merged phone number of a contact: its type (e.g. BUSINESS, MOBILE, PRIVATE), its
 * value and the value normalized by the server. All fields are optional.
 */
public final class PhoneProperty implements Externalizable, Message<PhoneProperty>, Schema<PhoneProperty>
{

    public static Schema<PhoneProperty> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static PhoneProperty getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returned by getSchema, getDefaultInstance and cachedSchema; decoding never fills this
     * instance but gets fresh messages from newMessage instead.
     */
    static final PhoneProperty DEFAULT_INSTANCE = new PhoneProperty();

    private String type;
    private String value;
    private String normalizedValue;

    public PhoneProperty()
    {
        
    }

    // getters and setters

    // type

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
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

    // normalizedValue

    public String getNormalizedValue()
    {
        return normalizedValue;
    }

    public void setNormalizedValue(String normalizedValue)
    {
        this.normalizedValue = normalizedValue;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof PhoneProperty))
            return false;
        PhoneProperty other = (PhoneProperty) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (type != null && other.type != null ? !type.equals(other.type) : (type == null) != (other.type == null))
            return false;
        if (value != null && other.value != null ? !value.equals(other.value) : (value == null) != (other.value == null))
            return false;
        if (normalizedValue != null && other.normalizedValue != null ? !normalizedValue.equals(other.normalizedValue) : (normalizedValue == null) != (other.normalizedValue == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        // Fields are combined by XOR from a seed of 13, so null fields leave the hash unchanged
        // and field order does not matter. For example, type "A" and value "A" with no
        // normalizedValue gives 13 ^ 65 ^ 65 = 13, the same hash as an empty PhoneProperty. Equal
        // objects still get equal hashes because equals checks the same three fields.
        int hash = 13;
        if (type != null)
            hash ^= type.hashCode();
        if (value != null)
            hash ^= value.hashCode();
        if (normalizedValue != null)
            hash ^= normalizedValue.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this object rather than replacing it, so fields absent from the stream keep
        // their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<PhoneProperty> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public PhoneProperty newMessage()
    {
        return new PhoneProperty();
    }

    public Class<PhoneProperty> typeClass()
    {
        return PhoneProperty.class;
    }

    public String messageName()
    {
        return PhoneProperty.class.getSimpleName();
    }

    public String messageFullName()
    {
        return PhoneProperty.class.getName();
    }

    public boolean isInitialized(PhoneProperty message)
    {
        // Returns true whatever the fields hold, since none of the three is required.
        return true;
    }

    public void mergeFrom(Input input, PhoneProperty message) throws IOException
    {
        // readFieldNumber yields 0 at the end of the message, which ends the loop. A field number
        // seen twice overwrites the earlier value, so the last occurrence wins.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.type = input.readString();
                    break;
                case 2:
                    message.value = input.readString();
                    break;
                case 3:
                    message.normalizedValue = input.readString();
                    break;
                default:
                    // Unknown field numbers are skipped through the input rather than stored, so
                    // they are gone when the message is written again.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, PhoneProperty message) throws IOException
    {
        // Null fields are left out of the output, so they decode back as null, while an empty
        // string is non-null and is written. The false argument marks each as a single,
        // non-repeated value.
        if(message.type != null)
            output.writeString(1, message.type, false);
        if(message.value != null)
            output.writeString(2, message.value, false);
        if(message.normalizedValue != null)
            output.writeString(3, message.normalizedValue, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "type";
            case 2: return "value";
            case 3: return "normalizedValue";
            // Unknown numbers map to null here, just as unknown names map to 0 in getFieldNumber.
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
        __fieldMap.put("type", 1);
        __fieldMap.put("value", 2);
        __fieldMap.put("normalizedValue", 3);
    }
}
