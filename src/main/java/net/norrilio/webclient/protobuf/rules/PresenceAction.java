/*
 * Carries one required UserPresenceState under tag 1 and serves as its own protostuff schema
 * through the shared DEFAULT_INSTANCE. isInitialized and writeTo both require newState: writing
 * without it throws UninitializedMessageException. mergeFrom reads tag 1 into newState and passes
 * other tags to the input. readExternal and writeExternal route Java serialization through
 * GraphIOUtil with this same schema.
 */
package net.norrilio.webclient.protobuf.rules;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;
import io.protostuff.UninitializedMessageException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import net.norrilio.webclient.protobuf.contact.UserPresenceState;

public final class PresenceAction implements java.io.Externalizable, Message<PresenceAction>, Schema<PresenceAction>
{

    public static Schema<PresenceAction> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static PresenceAction getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Shared schema object that getDefaultInstance also returns. Its newState is null unless
     * someone sets it, so writing it as a message fails.
     */
    static final PresenceAction DEFAULT_INSTANCE = new PresenceAction();
    

    private UserPresenceState newState;
    

    public PresenceAction()
    {
        
    }
    
    public PresenceAction(
        UserPresenceState newState
    )
    {
        this.newState = newState;
    }
    

    // getters and setters

    // newState

    public UserPresenceState getNewState()
    {
        return newState;
    }


    public void setNewState(UserPresenceState newState)
    {
        this.newState = newState;
    }

    // equality

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof PresenceAction))
            return false;
        PresenceAction other = (PresenceAction) obj;
        return Objects.equals(newState, other.newState);
    }

    @Override
    public int hashCode()
    {
        int hash = 13;
        if(newState != null)
            hash ^= newState.hashCode();
        return hash;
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

    public Schema<PresenceAction> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public PresenceAction newMessage()
    {
        return new PresenceAction();
    }

    public Class<PresenceAction> typeClass()
    {
        return PresenceAction.class;
    }

    public String messageName()
    {
        return PresenceAction.class.getSimpleName();
    }

    public String messageFullName()
    {
        return PresenceAction.class.getName();
    }

    public boolean isInitialized(PresenceAction message)
    {
        // Only newState is required; a null value makes this false, matching the check writeTo
        // makes before writing.
        return message.newState != null;
    }

    public void mergeFrom(Input input, PresenceAction message) throws IOException
    {
        // The loop ends only when readFieldNumber returns 0 at the end of the input.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // The current newState is passed in, so a second tag 1, or a merge into a
                    // message that already holds a state, merges the new data into that existing
                    // object rather than replacing it.
                    message.newState = input.mergeObject(message.newState, UserPresenceState.getSchema());
                    break;

                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, PresenceAction message) throws IOException
    {
        // Throwing here makes a missing newState an error instead of emitting an empty message
        // that mergeFrom would read back with newState still null.
        if(message.newState == null)
            throw new UninitializedMessageException(message);

        // false marks tag 1 as a single, non-repeated field.
        output.writeObject(1, message.newState, UserPresenceState.getSchema(), false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "newState";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Any name other than newState yields 0, the end-of-message number in mergeFrom.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("newState", 1);
    }
    
}
