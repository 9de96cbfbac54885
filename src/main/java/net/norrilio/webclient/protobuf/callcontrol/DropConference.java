/*
 * Carries a single string, conferenceId, and acts as its own protostuff schema, so one class both
 * holds the data and reads and writes it. Reading goes through mergeFrom, which loops over
 * incoming field numbers until it sees 0. Writing goes through writeTo, which refuses a null
 * conferenceId. Java serialization reaches the same pair through GraphIOUtil in readExternal and
 * writeExternal. The shared DEFAULT_INSTANCE answers getSchema and cachedSchema, which works
 * because no schema method reads the instance's own conferenceId, only the message passed in.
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
 * Drops a whole conference: conferenceId (field 1) is required.
 */
public final class DropConference implements Externalizable, Message<DropConference>, Schema<DropConference>
{

    public static Schema<DropConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static DropConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returned by getSchema, getDefaultInstance and cachedSchema. It starts with a null
     * conferenceId, so writeTo rejects it as it stands.
     */
    static final DropConference DEFAULT_INSTANCE = new DropConference();

    private String conferenceId;

    /**
     * Java serialization of an Externalizable needs this public no-argument constructor, and
     * newMessage uses it as well.
     */
    public DropConference()
    {
        
    }

    public DropConference(
       String conferenceId
    )
    {
        this.conferenceId = conferenceId;
        
    }

    // getters and setters

    // conferenceId

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DropConference))
            return false;
        DropConference other = (DropConference) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (conferenceId != null && other.conferenceId != null ? !conferenceId.equals(other.conferenceId) : (conferenceId == null) != (other.conferenceId == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        // Starts from 13 and XORs in the string's hash when one is present. For conferenceId "a"
        // (hash 97) the result is 13 ^ 97 = 108, and a null id gives 13.
        int hash = 13;
        if (conferenceId != null)
            hash ^= conferenceId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads one length-delimited protostuff message and merges it into this object, with this
        // object as the schema, so a field absent from the stream keeps its current value.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this object length-delimited by way of writeTo, so a null conferenceId fails here
        // through writeTo's check.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<DropConference> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public DropConference newMessage()
    {
        return new DropConference();
    }

    public Class<DropConference> typeClass()
    {
        return DropConference.class;
    }

    public String messageName()
    {
        return DropConference.class.getSimpleName();
    }

    public String messageFullName()
    {
        return DropConference.class.getName();
    }

    public boolean isInitialized(DropConference message)
    {
        // Only presence counts: an empty string passes and null fails.
        return message.conferenceId != null;
    }

    public void mergeFrom(Input input, DropConference message) throws IOException
    {
        // Field number 0 ends the message. A repeated field 1 overwrites the earlier value, so the
        // last one wins. Any other number goes to handleUnknownField and the loop continues. This
        // method never checks that field 1 arrived; isInitialized reports that.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.conferenceId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, DropConference message) throws IOException
    {
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        // The false argument marks field 1 as not repeated.
        output.writeString(1, message.conferenceId, false);
    }

    public String getFieldName(int number)
    {
        // Mirrors __fieldMap: 1 maps to "conferenceId" here and back there, and any other number
        // gives null. Adding a field means updating mergeFrom, writeTo, this switch and __fieldMap
        // together.
        switch(number)
        {
            case 1: return "conferenceId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Any name not in the map, including null, gives 0, the same number mergeFrom treats as
        // the end of the message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once by the static block below and only read afterwards.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
    }
}
