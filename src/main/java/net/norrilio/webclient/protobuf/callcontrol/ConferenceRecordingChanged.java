/*
 * Carries a conference id and a status string, both required, and acts as its own protostuff
 * schema through the shared DEFAULT_INSTANCE. Reading goes from readExternal through GraphIOUtil
 * to mergeFrom, and writing goes from writeExternal through GraphIOUtil to writeTo. writeTo
 * refuses to emit a message missing either field, while mergeFrom accepts whichever fields arrive.
 * The field numbers 1 and 2 must stay in step across getFieldName, __fieldMap, mergeFrom and
 * writeTo.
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

public final class ConferenceRecordingChanged implements Externalizable, Message<ConferenceRecordingChanged>, Schema<ConferenceRecordingChanged>
{

    public static Schema<ConferenceRecordingChanged> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ConferenceRecordingChanged getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final ConferenceRecordingChanged DEFAULT_INSTANCE = new ConferenceRecordingChanged();

    private String conferenceId;
    private String status;

    public ConferenceRecordingChanged()
    {
    }
    /**
     * Stores both values as given. Passing null for either leaves the message uninitialized and
     * makes writeTo throw.
     */
    public ConferenceRecordingChanged(final String conferenceId, final String status)
    {
        this.conferenceId = conferenceId;
        this.status = status;
    }

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    // java serialization
    public void readExternal(ObjectInput in) throws IOException
    {
        // Fields missing from the stream keep their previous values, which are null on a freshly
        // built object.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // Schema<T>
    @Override
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            case 2: return "status";
            default: return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Gives 0 for any name other than the two field names.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
        __fieldMap.put("status", 2);
    }

    @Override
    public boolean isInitialized(ConferenceRecordingChanged message)
    {
        // Both fields are required, so this is true only when neither is null.
        return
            message.conferenceId != null
            && message.status != null;
    }

    @Override
    public ConferenceRecordingChanged newMessage()
    {
        return new ConferenceRecordingChanged();
    }

    @Override
    public String messageName()
    {
        return ConferenceRecordingChanged.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return ConferenceRecordingChanged.class.getName();
    }

    @Override
    public Class<ConferenceRecordingChanged> typeClass()
    {
        return ConferenceRecordingChanged.class;
    }

    @Override
    public Schema<ConferenceRecordingChanged> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    @Override
    public void mergeFrom(Input input, ConferenceRecordingChanged message) throws IOException
    {
        // Loops until readFieldNumber returns 0 at the end of the message. A repeated field number
        // overwrites the earlier value.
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
                    message.status = input.readString();
                    break;
                default:
                    // Skips unknown field numbers instead of failing, so extra fields in the
                    // stream are ignored.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, ConferenceRecordingChanged message) throws IOException
    {
        // Each field is checked just before it is written. A null status therefore throws only
        // after conferenceId has already gone to the output.
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);

        if(message.status == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.status, false);
    }

    public boolean equals(final Object o)
    {
        if(o == this)
            return true;
        if(!(o instanceof ConferenceRecordingChanged))
            return false;

        final ConferenceRecordingChanged that = (ConferenceRecordingChanged)o;
        // Null matches null. One null and one non-null, detected by the XOR, makes the objects
        // unequal.
        if(this.conferenceId != null && that.conferenceId != null)
        {
            if(!this.conferenceId.equals(that.conferenceId))
                return false;
        }
        else if(this.conferenceId != null ^ that.conferenceId != null)
            return false;

        if(this.status != null && that.status != null)
        {
            if(!this.status.equals(that.status))
                return false;
        }
        else if(this.status != null ^ that.status != null)
            return false;

        return true;
    }

    public int hashCode()
    {
        // Uses the same two fields as equals, so equal messages hash alike. Example: conferenceId
        // "a" (hash 97) with null status gives 13 ^ 97 = 108.
        int hashCode = 13;

        if(conferenceId != null)
            hashCode ^= conferenceId.hashCode();
        if(status != null)
            hashCode ^= status.hashCode();
        return hashCode;
    }
}
