/*
 * Holds a call identifier and an optional CallInfo and acts as its own protostuff Message and
 * Schema. writeTo emits callId as field 1 and the nested call through CallInfo's schema as field
 * 2, and mergeFrom reads them back until field number 0. Java serialization calls into these same
 * methods through GraphIOUtil, so an Externalizable round trip uses the same wire form.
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

public final class RetrieveCall implements Externalizable, Message<RetrieveCall>, Schema<RetrieveCall>
{

    public static Schema<RetrieveCall> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static RetrieveCall getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned as the schema; the schema methods work only on the message
     * argument, so one instance serves every RetrieveCall.
     */
    static final RetrieveCall DEFAULT_INSTANCE = new RetrieveCall();

    /**
     * Field 1, required: writeTo throws when it is null and isInitialized reports false.
     */
    private String callId;
    private CallInfo call;

    public RetrieveCall()
    {
        
    }

    public RetrieveCall(String callId)
    {
        this.callId = callId;
    }

    //getters and setters

    public String getCallId()
    {
        return callId;
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    public CallInfo getCall()
    {
        return call;
    }

    public void setCall(CallInfo call)
    {
        this.call = call;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof RetrieveCall))
            return false;
        RetrieveCall other = (RetrieveCall)obj;
        // Null-aware comparison of both fields; two nulls count as equal, a null and a value do
        // not.
        if(callId == null ? other.callId != null : !callId.equals(other.callId))
            return false;
        return call == null ? other.call == null : call.equals(other.call);
    }

    public int hashCode()
    {
        // XORs the hashes of the non-null fields into a seed of 13, so an instance with both
        // fields null hashes to 13.
        int hash = 13;
        if(callId != null)
            hash ^= callId.hashCode();
        if(call != null)
            hash ^= call.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited graph-format message and merges it into this instance, with
        // this instance also acting as the schema.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<RetrieveCall> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public RetrieveCall newMessage()
    {
        return new RetrieveCall();
    }

    public Class<RetrieveCall> typeClass()
    {
        return RetrieveCall.class;
    }

    public String messageName()
    {
        return RetrieveCall.class.getSimpleName();
    }

    public String messageFullName()
    {
        return RetrieveCall.class.getName();
    }

    public boolean isInitialized(RetrieveCall message)
    {
        return
            message.callId != null
            ;
    }

    public void mergeFrom(Input input, RetrieveCall message) throws IOException
    {
        // Field number 0 ends the message; unknown numbers go to handleUnknownField, and a
        // repeated number overwrites the earlier value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.callId = input.readString();
                    break;
                case 2:
                    // Passes the current call so that an existing nested value is merged into
                    // rather than replaced.
                    message.call = input.mergeObject(message.call, CallInfo.getSchema());
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, RetrieveCall message) throws IOException
    {
        // Throwing here stops the write before any field is emitted.
        if(message.callId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.callId, false);

        if(message.call != null)
             output.writeObject(2, message.call, CallInfo.getSchema(), false);

    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "callId";
            case 2: return "call";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, the number mergeFrom treats as the end of the message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number map behind getFieldNumber; it has to match getFieldName and the numbers used
     * in mergeFrom and writeTo.
     */
    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("callId", 1);
        __fieldMap.put("call", 2);
    }
    
}
