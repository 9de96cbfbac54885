/*
 * Carries a request with one required conference id and is its own protostuff schema. getSchema,
 * getDefaultInstance and cachedSchema hand out the shared DEFAULT_INSTANCE, whose schema methods
 * use only the message they are given. mergeFrom reads the message field by field until the end
 * marker. writeTo writes it and refuses a null id. readExternal and writeExternal wrap both in
 * GraphIOUtil's delimited format. Field number 1 must stay the same in mergeFrom, writeTo,
 * getFieldName and the name map.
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

public final class JoinConference implements Externalizable, Message<JoinConference>, Schema<JoinConference>
{

    public static Schema<JoinConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static JoinConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance acting as the schema; its own conferenceId is not used by the schema
     * methods.
     */
    static final JoinConference DEFAULT_INSTANCE = new JoinConference();

    private String conferenceId;

    public JoinConference(){}

    /**
     * The id is stored unchecked; a null is only caught by isInitialized or writeTo.
     */
    public JoinConference(String conferenceId)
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
        if (!(obj instanceof JoinConference))
            return false;
        JoinConference other = (JoinConference) obj;
        // Two messages with null ids are equal; one null and one set are not.
        if (conferenceId != null && other.conferenceId != null)
            return conferenceId.equals(other.conferenceId);
        return (conferenceId == null) == (other.conferenceId == null);
    }

    public int hashCode()
    {
        // Gives 13 XOR the hash of the id, or just 13 when the id is null, which keeps equal
        // messages at equal hashes.
        int hash = 13;
        if (conferenceId != null)
            hash ^= conferenceId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Fails with UninitializedMessageException from writeTo when conferenceId is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<JoinConference> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public JoinConference newMessage()
    {
        return new JoinConference();
    }

    public Class<JoinConference> typeClass()
    {
        return JoinConference.class;
    }

    public String messageName()
    {
        return JoinConference.class.getSimpleName();
    }

    public String messageFullName()
    {
        return JoinConference.class.getName();
    }

    public boolean isInitialized(JoinConference message)
    {
        return message.conferenceId != null;
    }

    public void mergeFrom(Input input, JoinConference message) throws IOException
    {
        // readFieldNumber yields 0 at the end of the message, and case 0 then returns.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // A later field 1 replaces an earlier one.
                    message.conferenceId = input.readString();
                    break;
                default:
                    // Unrecognised field numbers are passed to the input and nothing is stored for
                    // them.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, JoinConference message) throws IOException
    {
        // Checked first, so nothing is written for a message that lacks its required field.
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Names not in the map give 0.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
    }
}
