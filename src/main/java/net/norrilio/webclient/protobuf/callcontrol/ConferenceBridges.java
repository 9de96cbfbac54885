/*
 * Models a list of conference bridge names as a protostuff message that is also its own schema, so
 * one class both holds the data and encodes it. A shared default instance serves as the schema for
 * every instance, and its schema methods act only on the message passed in, not on their own
 * field. Java serialization takes the same path: writeExternal and readExternal hand this object
 * to GraphIOUtil as both message and schema, so writeTo and mergeFrom do the actual encoding and
 * decoding of field 1.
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
import java.util.ArrayList;
import java.util.List;

// Java Model Conference Bridges
public final class ConferenceBridges
implements Externalizable, Message<ConferenceBridges>, Schema<ConferenceBridges>
{

    public static Schema<ConferenceBridges> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ConferenceBridges getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared by getSchema, getDefaultInstance and cachedSchema, so setting a list on it would
     * change the one instance all of those callers get.
     */
    static final ConferenceBridges DEFAULT_INSTANCE = new ConferenceBridges();

    
    /**
     * Stored by reference: the setter keeps the caller's list and the getter returns that same
     * list. Null means no bridges were set or read.
     */
    private List<String> confBridges;

    public ConferenceBridges()
    {
        
    }

    
    public List<String> getConfBridgesList()
    {
        return confBridges;
    }

    
    public void setConfBridgesList(List<String> confBridges)
    {
        this.confBridges = confBridges;
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this instance rather than replacing it, so strings read here are appended to
        // any list already present.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    @Override
    public Schema<ConferenceBridges> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    @Override
    public ConferenceBridges newMessage()
    {
        return new ConferenceBridges();
    }

    @Override
    public Class<ConferenceBridges> typeClass()
    {
        return ConferenceBridges.class;
    }

    @Override
    public String messageName()
    {
        return ConferenceBridges.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return ConferenceBridges.class.getName();
    }

    @Override
    public boolean isInitialized(ConferenceBridges message)
    {
        return true;
    }

    @Override
    public void mergeFrom(Input input, ConferenceBridges message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                // readFieldNumber yields 0 at the end of the message, which ends the merge.
                case 0:
                    return;
                case 1:
                    // Each occurrence of field 1 appends one string, so duplicates and stream
                    // order are kept. The list is created on the first element. Merging into an
                    // instance whose list was set beforehand adds to that list, which must then
                    // support add.
                    if(message.confBridges == null)
                        message.confBridges = new ArrayList<String>();
                    message.confBridges.add(input.readString());
                    break;
                default:
                    // Any number other than 0 or 1 is handed back to the input, which consumes it
                    // so the loop can go on to the next field.
                    input.handleUnknownField(number, this);
            } 
        }
    }


    @Override
    public void writeTo(Output output, ConferenceBridges message) throws IOException
    {
        if(message.confBridges != null)
        {
            for(String confBridges : message.confBridges)
            {
                // Each non-null element is written as its own occurrence of field 1 with the
                // repeated flag set. Null elements are skipped, so a list [a, null, b] reads back
                // as [a, b].
                if(confBridges != null)
                    output.writeString(1, confBridges, true);
            }
        }
    }

    @Override
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "confBridges";
            default: return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, the same number mergeFrom treats as end of message.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("confBridges", 1);
    }
    

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null || !(obj instanceof ConferenceBridges))
            return false;
        final ConferenceBridges ConferenceBridges = (ConferenceBridges) obj;
        
        // Null and an empty list are not equal here, and hashCode differs too: null gives 13,
        // while an empty ArrayList (hash 1) gives 13 ^ 1 = 12.
        if(confBridges == null || ConferenceBridges.confBridges == null)
        {
            if (confBridges == null ^ ConferenceBridges.confBridges == null)
                return false;
        }
        else if(!confBridges.equals(ConferenceBridges.confBridges))
            return false;
        
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 13;
        
        if(confBridges != null)
            hash ^= confBridges.hashCode();
        
        return hash;
    }
}
