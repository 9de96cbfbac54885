/*
 * Carries two optional chat identifiers and acts as its own protostuff schema. writeTo emits each
 * non-null field under tag 1 or 2, and mergeFrom reads tags until 0, overwriting the matching
 * field. The Java serialization hooks route through those same two methods using GraphIOUtil's
 * length-delimited form. getSchema and cachedSchema both hand out the one shared DEFAULT_INSTANCE,
 * while newMessage builds the fresh instances that get filled. Tag numbers appear in mergeFrom,
 * writeTo, getFieldName and __fieldMap, and all four must agree.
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
 * Resets the unread message counter of one chat: groupChatId for a group chat,
 * participantId for a one-to-one chat. Both fields are optional.
 */
public final class ResetUnreadMessageCounter implements Externalizable, Message<ResetUnreadMessageCounter>, Schema<ResetUnreadMessageCounter>
{

    public static Schema<ResetUnreadMessageCounter> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ResetUnreadMessageCounter getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Serves as the default message and as the schema object every instance reports. It is built
     * before the static block fills __fieldMap, which does no harm because the constructor never
     * reads the map.
     */
    static final ResetUnreadMessageCounter DEFAULT_INSTANCE = new ResetUnreadMessageCounter();

    private String groupChatId;
    private String participantId;

    /**
     * Externalizable needs a public no-argument constructor: Java deserialization creates the
     * object through it, then calls readExternal to fill the fields.
     */
    public ResetUnreadMessageCounter()
    {
        
    }

    // getters and setters

    // groupChatId

    public String getGroupChatId()
    {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId)
    {
        this.groupChatId = groupChatId;
    }

    // participantId

    public String getParticipantId()
    {
        return participantId;
    }

    public void setParticipantId(String participantId)
    {
        this.participantId = participantId;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof ResetUnreadMessageCounter))
            return false;
        ResetUnreadMessageCounter other = (ResetUnreadMessageCounter) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (groupChatId != null && other.groupChatId != null ? !groupChatId.equals(other.groupChatId) : (groupChatId == null) != (other.groupChatId == null))
            return false;
        if (participantId != null && other.participantId != null ? !participantId.equals(other.participantId) : (participantId == null) != (other.participantId == null))
            return false;
        return true;
    }

    /**
     * Starts at 13 and XORs in the hash of each non-null field. With both fields null the result
     * is 13, and a null field leaves the hash unchanged, consistent with equals treating two nulls
     * as equal.
     */
    public int hashCode()
    {
        int hash = 13;
        if (groupChatId != null)
            hash ^= groupChatId.hashCode();
        if (participantId != null)
            hash ^= participantId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-prefixed protostuff graph from the stream into this object, with this
        // object also acting as the schema.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ResetUnreadMessageCounter> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ResetUnreadMessageCounter newMessage()
    {
        return new ResetUnreadMessageCounter();
    }

    public Class<ResetUnreadMessageCounter> typeClass()
    {
        return ResetUnreadMessageCounter.class;
    }

    public String messageName()
    {
        return ResetUnreadMessageCounter.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ResetUnreadMessageCounter.class.getName();
    }

    public boolean isInitialized(ResetUnreadMessageCounter message)
    {
        return true;
    }

    public void mergeFrom(Input input, ResetUnreadMessageCounter message) throws IOException
    {
        // Each pass reads the next tag, and tag 0 marks the end of the message. If a tag arrives
        // twice, the value read last is kept.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.groupChatId = input.readString();
                    break;
                case 2:
                    message.participantId = input.readString();
                    break;
                default:
                    // Tags other than 1 and 2 go back to the input's unknown-field handling, so
                    // reading continues past fields this schema does not define.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ResetUnreadMessageCounter message) throws IOException
    {
        // Null fields are left out of the output entirely. The false argument marks the field as
        // not repeated.
        if(message.groupChatId != null)
            output.writeString(1, message.groupChatId, false);
        if(message.participantId != null)
            output.writeString(2, message.participantId, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "groupChatId";
            case 2: return "participantId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, the same value mergeFrom treats as the end of a message, so 0
        // never names a real field.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("groupChatId", 1);
        __fieldMap.put("participantId", 2);
    }
}
