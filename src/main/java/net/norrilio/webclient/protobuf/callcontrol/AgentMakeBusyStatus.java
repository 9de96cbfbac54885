/*
 * Carries a group distinguished-name string, a group name and a make-busy flag, all three
 * required, and serializes them with protostuff. The class acts as both the message and its own
 * schema. writeTo throws UninitializedMessageException on the first missing field, and
 * isInitialized reports whether all three are set. mergeFrom fills fields by number 1 to 3 until
 * the input reports 0 and does not check completeness. Java serialization goes through the same
 * schema using length-delimited graph IO.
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

public final class AgentMakeBusyStatus implements Externalizable, Message<AgentMakeBusyStatus>, Schema<AgentMakeBusyStatus>
{

    public static Schema<AgentMakeBusyStatus> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static AgentMakeBusyStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared by getSchema, getDefaultInstance and cachedSchema; its fields are all null, so
     * writeTo on it throws.
     */
    static final AgentMakeBusyStatus DEFAULT_INSTANCE = new AgentMakeBusyStatus();
    
    
    private String groupDn;
    private String groupName;
    private Boolean makeBusy;

    public AgentMakeBusyStatus()
    {
        
    }
    

    /**
     * Builds a complete message in one step. Null arguments are still accepted, but writeTo will
     * then throw.
     */
    public AgentMakeBusyStatus(String groupDn, String groupName, Boolean makeBusy)
    {
        super();
        this.groupDn = groupDn;
        this.groupName = groupName;
        this.makeBusy = makeBusy;
    }

    public String getGroupDn()
    {
        return groupDn;
    }
    public void setGroupDn(String groupDn)
    {
        this.groupDn = groupDn;
    }
    // groupName

    public String getGroupName()
    {
        return groupName;
    }
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }
    // makeBusy

    public Boolean getMakeBusy()
    {
        return makeBusy;
    }
    public void setMakeBusy(Boolean makeBusy)
    {
        this.makeBusy = makeBusy;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this instance, so fields missing from the stream keep their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<AgentMakeBusyStatus> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public AgentMakeBusyStatus newMessage()
    {
        return new AgentMakeBusyStatus();
    }

    public Class<AgentMakeBusyStatus> typeClass()
    {
        return AgentMakeBusyStatus.class;
    }

    public String messageName()
    {
        return AgentMakeBusyStatus.class.getSimpleName();
    }

    public String messageFullName()
    {
        return AgentMakeBusyStatus.class.getName();
    }

    public boolean isInitialized(AgentMakeBusyStatus message)
    {
        // True only when every field is set. For example, groupDn and groupName set with makeBusy
        // null gives false.
        return !( message.groupDn == null
                || message.groupName == null
                || message.makeBusy == null );

    }

    public void mergeFrom(Input input, AgentMakeBusyStatus message) throws IOException
    {
        // The loop ends only when readFieldNumber returns 0. A stream without field 3 leaves
        // makeBusy unchanged, because required fields are not checked here.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.groupDn = input.readString();
                    break;
                case 2:
                    message.groupName = input.readString();
                    break;
                case 3:
                    message.makeBusy = input.readBool();
                    break;
                default:
                    // Numbers other than 1 to 3 go to the input's own handling, and reading then
                    // continues.
                    input.handleUnknownField(number, this);
            }   
        }
    }



    public void writeTo(Output output, AgentMakeBusyStatus message) throws IOException
    {
        // Checks and writes alternate in field order. If groupName is null, field 1 has already
        // been written to output before the exception is thrown.
        if(message.groupDn == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.groupDn, false);

        if(message.groupName == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.groupName, false);

        if(message.makeBusy == null)
            throw new UninitializedMessageException(message);
        // The null check above makes unboxing makeBusy here free of NullPointerException.
        output.writeBool(3, message.makeBusy, false);

    }



    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof AgentMakeBusyStatus))
            return false;
        AgentMakeBusyStatus other = (AgentMakeBusyStatus) obj;
        // Null-safe per field, so two empty instances compare equal.
        return (groupDn == null ? other.groupDn == null : groupDn.equals(other.groupDn))
                && (groupName == null ? other.groupName == null : groupName.equals(other.groupName))
                && (makeBusy == null ? other.makeBusy == null : makeBusy.equals(other.makeBusy));
    }

    @Override
    public int hashCode()
    {
        // XOR from seed 13. Boolean.hashCode gives 1231 for true and 1237 for false, so flipping
        // makeBusy changes the hash by 1231 ^ 1237, while equal instances always hash alike.
        int hash = 13;

        if(groupDn != null)
        {
            hash ^= groupDn.hashCode();
        }

        if(groupName != null)
        {
            hash ^= groupName.hashCode();
        }

        if(makeBusy != null)
        {
            hash ^= makeBusy.hashCode();
        }

        return hash;
    }

    /**
     * Name-to-number lookup, which must agree with the numbers in mergeFrom, writeTo and
     * getFieldName.
     */
    private final static HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static
    {
        __fieldMap.put("groupDn", 1);
        __fieldMap.put("groupName", 2);
        __fieldMap.put("makeBusy", 3);
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // An unknown name gives 0, which mergeFrom reads as end of message.
        return number == null ? 0 : number.intValue();
    }

    @Override
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1 : return "groupDn";
            case 2 : return "groupName";
            case 3 : return "makeBusy";
            // Numbers outside 1 to 3 have no name.
            default: return null;
        }
    }
}
