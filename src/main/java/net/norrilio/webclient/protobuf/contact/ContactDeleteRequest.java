/*
 * Holds a list of contact id strings for a delete request and serializes it with protostuff, with
 * the class serving as both the message and its own schema. getSchema, getDefaultInstance and
 * cachedSchema all return the shared DEFAULT_INSTANCE. Java serialization reaches mergeFrom and
 * writeTo through GraphIOUtil in readExternal and writeExternal.
 */
package net.norrilio.webclient.protobuf.contact;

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
import java.util.HashMap;
import java.util.List;

public final class ContactDeleteRequest implements Externalizable, Message<ContactDeleteRequest>, Schema<ContactDeleteRequest>
{

    public static Schema<ContactDeleteRequest> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ContactDeleteRequest getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final ContactDeleteRequest DEFAULT_INSTANCE = new ContactDeleteRequest();

    /**
     * Stays null until it is set or until mergeFrom reads the first id. The getter and setter pass
     * the list reference itself, so callers share the list with this object.
     */
    private List<String> contactId;

    public ContactDeleteRequest()
    {
        
    }

    // getters and setters

    // contactId

    public List<String> getContactIdList()
    {
        return contactId;
    }


    public void setContactIdList(List<String> contactId)
    {
        this.contactId = contactId;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof ContactDeleteRequest))
            return false;
        ContactDeleteRequest other = (ContactDeleteRequest) o;
        // A null list and an empty list count as different here, even though writeTo emits nothing
        // for either.
        return contactId == null ? other.contactId == null : contactId.equals(other.contactId);
    }

    @Override
    public int hashCode()
    {
        int hash = 13;
        if(contactId != null)
            hash ^= contactId.hashCode();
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

    public Schema<ContactDeleteRequest> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ContactDeleteRequest newMessage()
    {
        return new ContactDeleteRequest();
    }

    public Class<ContactDeleteRequest> typeClass()
    {
        return ContactDeleteRequest.class;
    }

    public String messageName()
    {
        return ContactDeleteRequest.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ContactDeleteRequest.class.getName();
    }

    public boolean isInitialized(ContactDeleteRequest message)
    {
        // No field is required, so writeTo accepts a message that has no ids.
        return 
            true;
    }

    public void mergeFrom(Input input, ContactDeleteRequest message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // The list is created on the first id, and each field 1 entry appends to it.
                    // Merging "b" and "c" into a message holding ["a"] gives ["a","b","c"]. Input
                    // with no ids leaves the field as it was, which is null on a new message.
                    if(message.contactId == null)
                        message.contactId = new ArrayList<String>();
                    message.contactId.add(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ContactDeleteRequest message) throws IOException
    {
        // Each non-null id is written as its own field 1 entry, and true marks it as a repeated
        // element. The list ["a", null, "b"] is sent as two entries and reads back as ["a","b"].
        if(message.contactId != null)
        {
            for(String value : message.contactId)
            {
                if(value != null)
                    output.writeString(1, value, true);
            }
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "contactId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, the value mergeFrom treats as the end of a message.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("contactId", 1);
    }
    
}
