/*
 * Describes a server error as an id plus a list of KeyValuePair entries and, like the other
 * messages, acts as its own protostuff Schema through DEFAULT_INSTANCE. mergeFrom builds each list
 * entry with KeyValuePair's schema, and writeTo encodes entries with that same schema under field
 * 2, so any change to KeyValuePair's encoding changes how errors are encoded. Within this package
 * the simple name Error refers to this class, not java.lang.Error, so code here that means the JVM
 * error type must qualify it.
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
import java.util.ArrayList;
import java.util.List;

/**
 * An error reported by the server: its id (e.g. "_error.IM-NoChat_") and repeated
 * additional information, which is read by position.
 */
public final class Error implements Externalizable, Message<Error>, Schema<Error>
{

    public static Schema<Error> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static Error getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final Error DEFAULT_INSTANCE = new Error();

    private String id;
    /**
     * Null until the first entry is decoded or a list is set. The getter returns this list itself,
     * so callers that modify it change the message.
     */
    private List<KeyValuePair> additionalInformation;

    public Error()
    {
        
    }

    // getters and setters

    // id

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    // additionalInformation

    public List<KeyValuePair> getAdditionalInformationList()
    {
        return additionalInformation;
    }

    public void setAdditionalInformationList(List<KeyValuePair> additionalInformation)
    {
        this.additionalInformation = additionalInformation;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Error))
            return false;
        Error other = (Error) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (id != null && other.id != null ? !id.equals(other.id) : (id == null) != (other.id == null))
            return false;
        // A null list and an empty list are not equal here. List.equals compares entries in order,
        // so the same pairs in another order make two errors unequal.
        if (additionalInformation != null && other.additionalInformation != null ? !additionalInformation.equals(other.additionalInformation) : (additionalInformation == null) != (other.additionalInformation == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        int hash = 13;
        if (id != null)
            hash ^= id.hashCode();
        if (additionalInformation != null)
            hash ^= additionalInformation.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merging appends to an existing list: an instance holding one entry that reads a stream
        // with two entries ends up with three.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<Error> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public Error newMessage()
    {
        return new Error();
    }

    public Class<Error> typeClass()
    {
        return Error.class;
    }

    public String messageName()
    {
        return Error.class.getSimpleName();
    }

    public String messageFullName()
    {
        return Error.class.getName();
    }

    public boolean isInitialized(Error message)
    {
        return true;
    }

    public void mergeFrom(Input input, Error message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.id = input.readString();
                    break;
                case 2:
                    // The list is created lazily, so a message without any field 2 keeps a null
                    // list rather than an empty one.
                    if(message.additionalInformation == null)
                        message.additionalInformation = new ArrayList<KeyValuePair>();
                    // Passing null makes the input create a new KeyValuePair through that schema
                    // and fill it from the nested message.
                    message.additionalInformation.add(input.mergeObject(null, KeyValuePair.getSchema()));
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, Error message) throws IOException
    {
        if(message.id != null)
            output.writeString(1, message.id, false);
        if(message.additionalInformation != null)
        {
            for(KeyValuePair additionalInformationItem : message.additionalInformation)
            {
                // Null entries are skipped, so a list of [a, null, b] is written, and read back,
                // as two entries. The true argument marks field 2 as repeated.
                if(additionalInformationItem != null)
                    output.writeObject(2, additionalInformationItem, KeyValuePair.getSchema(), true);
            }
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "id";
            case 2: return "additionalInformation";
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
        __fieldMap.put("id", 1);
        __fieldMap.put("additionalInformation", 2);
    }
}
