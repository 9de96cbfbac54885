/*
 * Holds a call-transfer request made of a call id, a transfer target and an optional CallInfo, and
 * acts as its own protostuff schema. DEFAULT_INSTANCE is the one schema object returned by
 * getSchema and cachedSchema. Its schema methods read and write only the message passed to them,
 * so the one instance serves every message. Data goes out through writeTo and comes back through
 * mergeFrom, keyed by field numbers 1 to 3, and Java serialization routes both through
 * GraphIOUtil.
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

public final class TransferCall implements Externalizable, Message<TransferCall>, Schema<TransferCall>
{

    public static Schema<TransferCall> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static TransferCall getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every field is null here, and getSchema, getDefaultInstance and cachedSchema all hand out
     * this object, so setting fields on it changes what every getDefaultInstance caller sees.
     */
    static final TransferCall DEFAULT_INSTANCE = new TransferCall();


    private String callId;
    private String transferTo;
    /**
     * Optional: isInitialized and writeTo do not require it, and writeTo sends it only when it is
     * non-null.
     */
    private CallInfo call;

    public TransferCall()
    {
        
    }

    public TransferCall(
        String callId,
        String transferTo
    )
    {
        this.callId = callId;
        this.transferTo = transferTo;
    }

    public String getCallId()
    {
        return callId;
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    public String getTransferTo()
    {
        return transferTo;
    }

    public void setTransferTo(String transferTo)
    {
        this.transferTo = transferTo;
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
        if(!(obj instanceof TransferCall))
            return false;
        TransferCall other = (TransferCall) obj;
        return
            (callId == null ? other.callId == null : callId.equals(other.callId)) &&
            (transferTo == null ? other.transferTo == null : transferTo.equals(other.transferTo)) &&
            (call == null ? other.call == null : call.equals(other.call));
    }

    /**
     * Starts at 13 and XORs in the hash of each non-null field, so equal field hashes cancel out;
     * for example, callId and transferTo both "x" with call null gives 13 ^ h ^ h = 13.
     */
    public int hashCode()
    {
        int hash = 13;
        if(callId != null)
            hash ^= callId.hashCode();
        if(transferTo != null)
            hash ^= transferTo.hashCode();
        if(call != null)
            hash ^= call.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited stream into this object through mergeFrom, so fields absent
        // from the stream keep their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<TransferCall> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public TransferCall newMessage()
    {
        return new TransferCall();
    }

    public Class<TransferCall> typeClass()
    {
        return TransferCall.class;
    }

    public String messageName()
    {
        return TransferCall.class.getSimpleName();
    }

    public String messageFullName()
    {
        return TransferCall.class.getName();
    }

    /**
     * Only callId and transferTo are required, matching the checks writeTo makes before writing
     * them.
     */
    public boolean isInitialized(TransferCall message)
    {
        return 
            message.callId != null && 
            message.transferTo != null;
    }

    public void mergeFrom(Input input, TransferCall message) throws IOException
    {
        // readFieldNumber yields 0 at the end of the message, which is the only way out of this
        // loop; a string field seen twice keeps the later value.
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
                    message.transferTo = input.readString();
                    break;
                case 3:
                    // mergeObject folds the incoming nested message into any CallInfo already
                    // held, using the CallInfo schema, rather than starting a fresh one.
                    message.call = input.mergeObject(message.call, CallInfo.getSchema());
                    break;
                default:
                    // Field numbers other than 1 to 3 go to the input's unknown-field handling,
                    // and reading carries on.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, TransferCall message) throws IOException
    {
        // Required fields are checked in field order as they are written, so a null transferTo
        // throws after callId has already gone to the output.
        if(message.callId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.callId, false);

        if(message.transferTo == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.transferTo, false);

        if(message.call != null)
             output.writeObject(3, message.call, CallInfo.getSchema(), false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "callId";
            case 2: return "transferTo";
            case 3: return "call";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, the same number mergeFrom treats as the end of the message.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("callId", 1);
        __fieldMap.put("transferTo", 2);
        __fieldMap.put("call", 3);
    }

}
