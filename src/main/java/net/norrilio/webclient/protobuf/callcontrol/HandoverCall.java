/*
 * Carries a request naming a call and the target it is handed over to, both required strings, and
 * acts as its own protostuff schema. getSchema, getDefaultInstance and cachedSchema all return the
 * shared DEFAULT_INSTANCE, whose schema methods touch only the message passed to them. mergeFrom
 * reads fields 1 and 2 into a message. writeTo emits them in that order after checking that each
 * is set. readExternal and writeExternal route Java serialization through the same pair. The field
 * numbers in mergeFrom, writeTo, getFieldName and the name map have to agree.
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

public final class HandoverCall implements Externalizable, Message<HandoverCall>, Schema<HandoverCall>
{

    public static Schema<HandoverCall> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static HandoverCall getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance that serves as the schema; the schema methods never read its own fields.
     */
    static final HandoverCall DEFAULT_INSTANCE = new HandoverCall();

    private String callId;
    private String handOverTo;

    public HandoverCall(){}

    /**
     * Neither argument is checked; a null here only shows up when isInitialized is false or
     * writeTo throws.
     */
    public HandoverCall(String callId, String handOverTo)
    {
        this.callId = callId;
        this.handOverTo = handOverTo;
    }

    // getters and setters

    // callId

    public String getCallId()
    {
        return callId;
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    // handOverTo

    public String getHandOverTo()
    {
        return handOverTo;
    }

    public void setHandOverTo(String handOverTo)
    {
        this.handOverTo = handOverTo;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof HandoverCall))
            return false;
        HandoverCall other = (HandoverCall) obj;
        // callId must match first, with both null counting as a match, before handOverTo decides
        // the result.
        if (callId != null && other.callId != null) {
            if (!callId.equals(other.callId))
                return false;
        } else if ((callId == null) != (other.callId == null)) {
            return false;
        }
        if (handOverTo != null && other.handOverTo != null)
            return handOverTo.equals(other.handOverTo);
        return (handOverTo == null) == (other.handOverTo == null);
    }

    public int hashCode()
    {
        // XORs the two string hashes onto 13; when callId and handOverTo are the same string their
        // hashes cancel and the result is 13.
        int hash = 13;
        if (callId != null)
            hash ^= callId.hashCode();
        if (handOverTo != null)
            hash ^= handOverTo.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited message from the stream into this instance.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<HandoverCall> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public HandoverCall newMessage()
    {
        return new HandoverCall();
    }

    public Class<HandoverCall> typeClass()
    {
        return HandoverCall.class;
    }

    public String messageName()
    {
        return HandoverCall.class.getSimpleName();
    }

    public String messageFullName()
    {
        return HandoverCall.class.getName();
    }

    public boolean isInitialized(HandoverCall message)
    {
        // Both fields are required, the same rule that writeTo enforces.
        return message.callId != null &&
            message.handOverTo != null;
    }

    public void mergeFrom(Input input, HandoverCall message) throws IOException
    {
        // Runs until readFieldNumber returns 0 at the end of the message.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // A field seen twice keeps the last value read.
                    message.callId = input.readString();
                    break;
                case 2:
                    message.handOverTo = input.readString();
                    break;
                default:
                    // Other field numbers go to the input's unknown-field handling and are not
                    // kept.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, HandoverCall message) throws IOException
    {
        // If callId is set but handOverTo is null, field 1 has already been written to the output
        // when the second exception is thrown.
        if(message.callId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.callId, false);

        if(message.handOverTo == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.handOverTo, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "callId";
            case 2: return "handOverTo";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, which no field uses.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("callId", 1);
        __fieldMap.put("handOverTo", 2);
    }
    

}
