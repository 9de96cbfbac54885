/*
 * Carries one required string, connectionId, and acts as its own protostuff schema, so the same
 * class holds the data and encodes and decodes it. getSchema, getDefaultInstance and cachedSchema
 * all hand out the shared DEFAULT_INSTANCE. mergeFrom reads field 1 into the message it is given,
 * and writeTo emits that field, refusing to write while it is null. Java serialization goes
 * through the same schema methods via GraphIOUtil's length-delimited form.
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
 *   messageName="MuteConferenceParticipant"
 */
public final class MuteConferenceParticipant implements java.io.Externalizable, Message<MuteConferenceParticipant>, Schema<MuteConferenceParticipant>
{

    public static Schema<MuteConferenceParticipant> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static MuteConferenceParticipant getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * One shared object serves as both schema and default message; mergeFrom, writeTo and
     * isInitialized act on their message argument, not on this object's connectionId.
     */
    static final MuteConferenceParticipant DEFAULT_INSTANCE = new MuteConferenceParticipant();

    public MuteConferenceParticipant()
    {
        
    }

    
    /**
     * Wire field 1; null means unset, which makes isInitialized false and writeTo throw.
     */
    private String connectionId;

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

    public Schema<MuteConferenceParticipant> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public MuteConferenceParticipant newMessage()
    {
        return new MuteConferenceParticipant();
    }

    public Class<MuteConferenceParticipant> typeClass()
    {
        return MuteConferenceParticipant.class;
    }

    public String messageName()
    {
        return MuteConferenceParticipant.class.getSimpleName();
    }

    public String messageFullName()
    {
        return MuteConferenceParticipant.class.getName();
    }

    public boolean isInitialized(MuteConferenceParticipant message)
    {
        return message.connectionId != null;
    }

    public void mergeFrom(Input input, MuteConferenceParticipant message) throws IOException
    {
        // Tag 0 marks the end of input, so the loop runs until case 0 returns; a repeated field 1
        // overwrites the earlier value, so the last one read wins.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.connectionId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, MuteConferenceParticipant message) throws IOException
    {
        // Checked before any output, so a message without an id writes nothing at all.
        if(message.connectionId == null)
            throw new UninitializedMessageException(message);

        output.writeString(1, message.connectionId, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "connectionId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, which no field uses and which mergeFrom treats as end of input.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("connectionId", 1);
    }
    
    public MuteConferenceParticipant(String connectionId)
    {
        this.connectionId = connectionId;
    }

    public String getConnectionId()
    {
        return connectionId;
    }
    
    
    public void setConnectionId(String connectionId)
    {
        this.connectionId = connectionId;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof MuteConferenceParticipant))
            return false;
        MuteConferenceParticipant other = (MuteConferenceParticipant) obj;
        if(connectionId != null && other.connectionId != null)
            return connectionId.equals(other.connectionId);
        // Reached only when at least one side is null: two unset ids are equal, a set and an unset
        // one are not.
        return (connectionId == null) == (other.connectionId == null);
    }

    public int hashCode()
    {
        // An unset id hashes to 13 and a set id to 13 XOR its string hash, so equal messages
        // always get equal hashes.
        return connectionId != null ? 13 ^ connectionId.hashCode() : 13;
    }

}
