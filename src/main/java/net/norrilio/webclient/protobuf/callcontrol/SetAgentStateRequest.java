/*
 * Carries two optional strings, state and huntGroup, and acts as its own protostuff schema.
 * mergeFrom assigns field 1 to state and field 2 to huntGroup until field number 0 ends the
 * message. writeTo emits only the non-null fields, in the order 1 then 2. Nothing is required, so
 * isInitialized always passes and a message with both fields null serializes with no fields at
 * all. Java serialization goes through GraphIOUtil into the same mergeFrom and writeTo, and
 * DEFAULT_INSTANCE is the shared schema.
 */
package net.norrilio.webclient.protobuf.callcontrol;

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
 * Sets the agent state of the user in one hunt group. Both fields are optional.
 */
public final class SetAgentStateRequest implements Externalizable, Message<SetAgentStateRequest>, Schema<SetAgentStateRequest>
{

    public static Schema<SetAgentStateRequest> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static SetAgentStateRequest getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared schema and default message, with both fields null.
     */
    static final SetAgentStateRequest DEFAULT_INSTANCE = new SetAgentStateRequest();

    private String state;
    private String huntGroup;

    /**
     * The only constructor. Unlike the single-field messages, there is no constructor that takes
     * values, so callers set both fields through the setters. Java serialization also relies on
     * it.
     */
    public SetAgentStateRequest()
    {
        
    }

    // getters and setters

    // state

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    // huntGroup

    public String getHuntGroup()
    {
        return huntGroup;
    }

    public void setHuntGroup(String huntGroup)
    {
        this.huntGroup = huntGroup;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SetAgentStateRequest))
            return false;
        SetAgentStateRequest other = (SetAgentStateRequest) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (state != null && other.state != null ? !state.equals(other.state) : (state == null) != (other.state == null))
            return false;
        if (huntGroup != null && other.huntGroup != null ? !huntGroup.equals(other.huntGroup) : (huntGroup == null) != (other.huntGroup == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        // XORs each non-null field's hash into 13. With state "a" (97) and huntGroup null the
        // result is 108. If both fields hold the same string, the two hashes cancel and the result
        // is 13 again, the same as when both are null; that is still consistent with equals.
        int hash = 13;
        if (state != null)
            hash ^= state.hashCode();
        if (huntGroup != null)
            hash ^= huntGroup.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a delimited message into this object, so a field absent from the stream keeps
        // whatever value it had before the call.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Delegates to writeTo, which never throws for missing fields here because both are
        // optional.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<SetAgentStateRequest> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public SetAgentStateRequest newMessage()
    {
        return new SetAgentStateRequest();
    }

    public Class<SetAgentStateRequest> typeClass()
    {
        return SetAgentStateRequest.class;
    }

    public String messageName()
    {
        return SetAgentStateRequest.class.getSimpleName();
    }

    public String messageFullName()
    {
        return SetAgentStateRequest.class.getName();
    }

    public boolean isInitialized(SetAgentStateRequest message)
    {
        // Both fields are optional, so any combination, including both null, counts as
        // initialized.
        return true;
    }

    public void mergeFrom(Input input, SetAgentStateRequest message) throws IOException
    {
        // Reads until field number 0. Fields 1 and 2 may arrive in any order and a later copy
        // overwrites an earlier one. Any other number is handed to handleUnknownField.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.state = input.readString();
                    break;
                case 2:
                    message.huntGroup = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, SetAgentStateRequest message) throws IOException
    {
        // A null field is skipped rather than written, so after a round trip it reads back as
        // null.
        if(message.state != null)
            output.writeString(1, message.state, false);
        if(message.huntGroup != null)
            output.writeString(2, message.huntGroup, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "state";
            // Field numbers here must match __fieldMap, mergeFrom and writeTo. Any number other
            // than 1 or 2 yields null.
            case 2: return "huntGroup";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Returns 1 for "state", 2 for "huntGroup" and 0 for any other name, including null.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Built once by the static block below and only read afterwards.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("state", 1);
        __fieldMap.put("huntGroup", 2);
    }
}
