/*
 * Holds a repeated list of strings under tag 1 and is its own protostuff schema via the shared
 * DEFAULT_INSTANCE. mergeFrom appends each tag-1 string read from the input to statuses, creating
 * the list on first use. writeTo emits each non-null string under that tag. No field is required,
 * so isInitialized returns true for any message. The nested UserPresence annotation groups nine
 * named String constants.
 */
package net.norrilio.webclient.protobuf.rules;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PresenceCondition implements java.io.Externalizable, Message<PresenceCondition>, Schema<PresenceCondition>
{

    public static Schema<PresenceCondition> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static PresenceCondition getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    static final PresenceCondition DEFAULT_INSTANCE = new PresenceCondition();
    

    /**
     * Null until set or until the first tag-1 string is read. The getter returns this list itself,
     * not a copy.
     */
    private List<String> statuses;
    

    public PresenceCondition()
    {
        
    }
    

    // getters and setters

    // statuses

    public List<String> getStatusesList()
    {
        return statuses;
    }


    public void setStatusesList(List<String> statuses)
    {
        this.statuses = statuses;
    }

    // equality

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof PresenceCondition))
            return false;
        PresenceCondition other = (PresenceCondition) obj;
        return Objects.equals(statuses, other.statuses);
    }

    @Override
    public int hashCode()
    {
        // With statuses null the hash is 13; an empty list gives 13 ^ 1 = 12.
        int hash = 13;
        if(statuses != null)
            hash ^= statuses.hashCode();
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

    public Schema<PresenceCondition> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public PresenceCondition newMessage()
    {
        return new PresenceCondition();
    }

    public Class<PresenceCondition> typeClass()
    {
        return PresenceCondition.class;
    }

    public String messageName()
    {
        return PresenceCondition.class.getSimpleName();
    }

    public String messageFullName()
    {
        return PresenceCondition.class.getName();
    }

    public boolean isInitialized(PresenceCondition message)
    {
        return true;
    }

    public void mergeFrom(Input input, PresenceCondition message) throws IOException
    {
        // readFieldNumber returns 0 once the message ends, and that case is the loop's only exit;
        // other numbers go to handleUnknownField.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
				{
					final String statuses;
					// Each tag-1 occurrence adds one string, in the order read, so duplicates are
					// kept as separate entries.
					statuses = String.valueOf(input.readString());
					if(message.statuses == null)
					{
						message.statuses = new ArrayList<String>();
					}
					message.statuses.add((String)statuses);
				}
                	break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, PresenceCondition message) throws IOException
    {
        // A null list and an empty list both write nothing and read back as null. Null entries are
        // skipped, so a list like [away, null] reads back as [away].
        if(message.statuses != null)
        {
            for(String statuses : message.statuses)
            {
                if(statuses != null)
                    output.writeString(1, statuses, true);
            }
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "statuses";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("statuses", 1);
    }
    

    @Retention(RetentionPolicy.SOURCE)
    public @interface UserPresence {
        String active = "active";
        String away = "away";
        String autoAway = "autoAway";
        String busy = "busy";
        String dnd = "dnd";
        String meeting = "meeting";
        String offline = "offline";
        String mobile = "mobile";
        String mobileAway = "mobileAway";
    }

}
