/*
 * Wraps one required call identifier and encodes it with protostuff, with the class serving as its
 * own schema through a shared default instance. writeTo and mergeFrom do the encoding and
 * decoding. readExternal and writeExternal reach them through GraphIOUtil, passing this object as
 * both message and schema. A null callId makes isInitialized false and makes writeTo throw.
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

public final class Callback implements Externalizable, Message<Callback>, Schema<Callback>{

    public static Callback getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final Callback DEFAULT_INSTANCE = new Callback();

    public static Schema<Callback> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public Callback(){
    	
    }
    
    /**
     * Lets a caller build a message that is ready to write in one step. The no-argument
     * constructor leaves callId null, and writeTo rejects that.
     */
    public Callback(String callId) {
    	this.callId = callId;
    }
    
    // getters and setters
    private String callId;
	
    public String getCallId() {
		return callId;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}
	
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
    @Override
    public Schema<Callback> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    // schema methods

    @Override
    public Callback newMessage()
    {
        return new Callback();
    }

    @Override
    public Class<Callback> typeClass()
    {
        return Callback.class;
    }

    @Override
    public String messageName()
    {
        return Callback.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return Callback.class.getName();
    }

    @Override
    public boolean isInitialized(Callback message)
    {
        return message.callId != null;
    }

    @Override
    public void mergeFrom(Input input, Callback message) throws IOException {
        // Loops until readFieldNumber returns 0, the end-of-message tag. If field 1 appears more
        // than once, the last value wins.
        for (int number = input.readFieldNumber(this); ; number = input
                .readFieldNumber(this)) {
            switch (number) {
            case 0:
                return;
            case 1:
                message.callId = input.readString();
                break;
            default:
                // Skips unknown tags, so input that carries fields this class does not know still
                // decodes.
                input.handleUnknownField(number, this);
                break;
            }
        }
    }

    @Override
    public void writeTo(Output output, Callback message) throws IOException {
        // Throws before output is touched, so no partial message is written.
        if (message.callId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.callId, false);
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
        case 1:
            return "callId";

        default:
            return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        final Integer number = __fieldMap.get(name);
        // Names not in the map, including null, give 0, which matches no field.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static {
        __fieldMap.put("callId", 1);
    }

    @Override
    public int hashCode() {
        // A null callId leaves the seed 13. A callId of "7", whose String hash is 55, gives 13 ^
        // 55 = 58.
        int hashCode = 13;

        if (callId != null)
            hashCode = 13 ^ callId.hashCode();

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof Callback))
            return false;
        Callback other = (Callback) obj;

        // Both null counts as equal, and exactly one null as unequal. Otherwise String.equals
        // compares the identifiers.
        if (callId == null || other.callId == null) {
            if (callId != other.callId)
                return false;
        } else if (!callId.equals(other.callId))
            return false;

        return true;
    }

}
