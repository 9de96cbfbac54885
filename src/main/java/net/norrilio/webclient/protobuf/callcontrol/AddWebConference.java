/*
 * Wraps a single required conference id as a protostuff message, with the class acting as its own
 * schema through the shared DEFAULT_INSTANCE. mergeFrom reads field 1 into a target message, and
 * writeTo emits it but throws if it is null; isInitialized applies the same rule. Java
 * serialization goes through GraphIOUtil with this object as both message and schema.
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

public final class AddWebConference implements Externalizable, Message<AddWebConference>, Schema<AddWebConference>
{

    public static Schema<AddWebConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static AddWebConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final AddWebConference DEFAULT_INSTANCE = new AddWebConference();

    private String conferenceId;

    public AddWebConference()
    {
        
    }

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            default: return null;
        }
    }

    /**
     * Names not in __fieldMap yield 0, a number no field uses.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
    }
    
    /**
     * A message counts as complete only once conferenceId is set; writeTo enforces the same check.
     */
    public boolean isInitialized(AddWebConference message)
    {
        return message.conferenceId != null;
    }
    
    /**
     * Stops when readFieldNumber returns 0 at the end of the message. A repeated field 1 keeps the
     * last value, and unknown numbers go to handleUnknownField. Without field 1, the target keeps
     * its previous conferenceId.
     */
    public void mergeFrom(Input input, AddWebConference message) throws IOException
    {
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


    /**
     * Throws UninitializedMessageException before writing anything when conferenceId is null;
     * otherwise emits it as field 1, not repeated.
     */
    public void writeTo(Output output, AddWebConference message) throws IOException
    {
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);
    }

    public String messageFullName()
    {
        return AddWebConference.class.getName();
    }

    public String messageName()
    {
        return AddWebConference.class.getSimpleName();
    }

    public AddWebConference newMessage()
    {
        return new AddWebConference();
    }

    public Class<AddWebConference> typeClass()
    {
        return AddWebConference.class;
    }
    
    /**
     * Builds a message that is ready to write as long as the given id is non-null.
     */
    public AddWebConference(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    @Override
    public Schema<AddWebConference> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof AddWebConference)) {
            return false;
        }

        // Two null ids compare equal; the XOR branch rejects the case where exactly one is null.
        AddWebConference other = (AddWebConference) obj;
        if (conferenceId != null && other.conferenceId != null) {
            if (!conferenceId.equals(other.conferenceId)) {
                return false;
            }
            
        }
        else if (conferenceId != null ^ other.conferenceId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the id hash, so conferenceId "b" (hash 98) gives 13 ^ 98 = 111,
        // and a null id gives 13.
        int result = 13;
        if (conferenceId != null) {
            result = result ^ conferenceId.hashCode();
        }        

        return result;
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Refills this object in place from the length-prefixed stream that writeExternal
        // produces.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
}
