/*
 * Carries a conference identifier, a state string and an optional presenter identifier, and serves
 * as its own protostuff Message and Schema. writeTo emits the fields as numbers 1 to 3 and
 * requires the first two, mergeFrom reads numbered fields until 0, and isInitialized applies the
 * same required-field rule. readExternal and writeExternal route Java serialization through these
 * methods with GraphIOUtil, so both paths produce the same delimited encoding. The getFieldName
 * switch and the static name map translate between field names and wire numbers.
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
import java.util.HashMap;

public final class ScreenShareConference implements Externalizable, Message<ScreenShareConference>, Schema<ScreenShareConference>
{

    public static Schema<ScreenShareConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ScreenShareConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance used as the schema; the schema methods touch only their message argument, so
     * one instance serves every message.
     */
    static final ScreenShareConference DEFAULT_INSTANCE = new ScreenShareConference();

    /**
     * Field 1, required on write.
     */
    private String conferenceId;
    /**
     * Field 2, required on write.
     */
    private String state;
    /**
     * Field 3, optional; omitted from output when null.
     */
    private String presenterId;

    public ScreenShareConference()
    {
        
    }

    /**
     * Fills both required fields; presenterId stays null and is therefore left out on write.
     */
    public ScreenShareConference(String conferenceId, String state)
    {
        this.conferenceId = conferenceId;
        this.state = state;
    }

    //getters and setters

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getPresenterId()
    {
        return presenterId;
    }

    public void setPresenterId(String presenterId)
    {
        this.presenterId = presenterId;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof ScreenShareConference))
            return false;
        ScreenShareConference other = (ScreenShareConference)obj;
        // Null-aware comparison of each field in turn; two nulls are equal, a null and a value are
        // not.
        if(conferenceId == null ? other.conferenceId != null : !conferenceId.equals(other.conferenceId))
            return false;
        if(state == null ? other.state != null : !state.equals(other.state))
            return false;
        return presenterId == null ? other.presenterId == null : presenterId.equals(other.presenterId);
    }

    public int hashCode()
    {
        // Seed 13 XORed with each non-null field's hash; XOR cancels, so with state null and
        // conferenceId and presenterId holding the same text the result is 13, the same as when
        // all fields are null.
        int hash = 13;
        if(conferenceId != null)
            hash ^= conferenceId.hashCode();
        if(state != null)
            hash ^= state.hashCode();
        if(presenterId != null)
            hash ^= presenterId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads one length-delimited graph-format message and merges its fields into this
        // instance, with this instance as schema.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ScreenShareConference> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ScreenShareConference newMessage()
    {
        return new ScreenShareConference();
    }

    public Class<ScreenShareConference> typeClass()
    {
        return ScreenShareConference.class;
    }

    public String messageName()
    {
        return ScreenShareConference.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ScreenShareConference.class.getName();
    }

    public boolean isInitialized(ScreenShareConference message)
    {
        // True only when both required fields are set; presenterId does not count.
        return
            message.conferenceId != null && message.state != null
            ;
    }

    public void mergeFrom(Input input, ScreenShareConference message) throws IOException
    {
        // Number 0 ends the message, unknown numbers go to handleUnknownField, and a field seen
        // twice keeps the later value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.conferenceId = input.readString();
                    break;
                case 2:
                    message.state = String.valueOf(input.readString());
                    break;
                case 3:
                    message.presenterId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ScreenShareConference message) throws IOException
    {
        // Fields are written in number order, so if state is null the exception comes after
        // conferenceId has already reached the output.
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);

        if(message.state == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.state, false);

        // The optional field is skipped entirely when null rather than written empty.
        if(message.presenterId != null)
            output.writeString(3, message.presenterId, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            case 2: return "state";
            case 3: return "presenterId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names return 0, which mergeFrom treats as end of message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Maps field names to wire numbers; it has to agree with getFieldName, mergeFrom and writeTo,
     * since a mismatch misroutes fields.
     */
    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
        __fieldMap.put("state", 2);
        __fieldMap.put("presenterId", 3);
    }
    
}
