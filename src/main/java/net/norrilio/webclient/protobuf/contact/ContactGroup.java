/*
 * Represents a group of contacts with an optional group id, an optional display name and a list of
 * member contact ids, serialized with protostuff by the class acting as both message and schema.
 * DEFAULT_INSTANCE is the schema returned by getSchema, getDefaultInstance and cachedSchema.
 * readExternal and writeExternal pass this object to GraphIOUtil, which calls mergeFrom and
 * writeTo. Field numbers 1 to 3 link the wire format, getFieldName and __fieldMap.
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

public final class ContactGroup implements Externalizable, Message<ContactGroup>, Schema<ContactGroup>
{

    public static Schema<ContactGroup> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ContactGroup getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final ContactGroup DEFAULT_INSTANCE = new ContactGroup();

    private String groupId;
    private String displayName;
    /**
     * Null until it is set or until the first id is read. The getter and setter share the list
     * reference rather than copying it.
     */
    private List<String> contactId;

    /**
     * Externalizable needs this public no-argument constructor before readExternal runs, and
     * newMessage uses it too.
     */
    public ContactGroup()
    {
        
    }

    // getters and setters

    // groupId

    public String getGroupId()
    {
        return groupId;
    }


    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    // displayName

    public String getDisplayName()
    {
        return displayName;
    }


    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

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
        if(!(o instanceof ContactGroup))
            return false;
        ContactGroup other = (ContactGroup) o;
        // Equal only when groupId, displayName and the contact id list all match, with null
        // counting as equal only to null.
        return (groupId == null ? other.groupId == null : groupId.equals(other.groupId))
            && (displayName == null ? other.displayName == null : displayName.equals(other.displayName))
            && (contactId == null ? other.contactId == null : contactId.equals(other.contactId));
    }

    @Override
    public int hashCode()
    {
        // XORs each non-null field's hash into 13; a group with only groupId "a" hashes to 13 ^ 97
        // = 108.
        int hash = 13;
        if(groupId != null)
            hash ^= groupId.hashCode();
        if(displayName != null)
            hash ^= displayName.hashCode();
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

    public Schema<ContactGroup> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ContactGroup newMessage()
    {
        return new ContactGroup();
    }

    public Class<ContactGroup> typeClass()
    {
        return ContactGroup.class;
    }

    public String messageName()
    {
        return ContactGroup.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ContactGroup.class.getName();
    }

    public boolean isInitialized(ContactGroup message)
    {
        // All three fields are optional, so any message can be written.
        return 
            true;
    }

    public void mergeFrom(Input input, ContactGroup message) throws IOException
    {
        // groupId and displayName are replaced when present in the input, while contact ids add to
        // the existing list; field number 0 ends the loop.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.groupId = input.readString();
                    break;
                case 2:
                    message.displayName = input.readString();
                    break;
                case 3:
                    // The list is created on the first member id. Merging "c" into a group holding
                    // ["a","b"] gives ["a","b","c"].
                    if(message.contactId == null)
                        message.contactId = new ArrayList<String>();
                    message.contactId.add(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ContactGroup message) throws IOException
    {
        // Fields 1 and 2 are written only when non-null, so they read back as null when unset.
        if(message.groupId != null)
            output.writeString(1, message.groupId, false);

        if(message.displayName != null)
            output.writeString(2, message.displayName, false);

        // Each non-null member id becomes its own repeated field 3 entry. Null elements are
        // skipped, so ["x", null] reads back as ["x"], and an empty list reads back as null.
        if(message.contactId != null)
        {
            for(String value : message.contactId)
            {
                if(value != null)
                    output.writeString(3, value, true);
            }
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "groupId";
            case 2: return "displayName";
            case 3: return "contactId";
            // Numbers with no field return null.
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
        __fieldMap.put("groupId", 1);
        __fieldMap.put("displayName", 2);
        __fieldMap.put("contactId", 3);
    }
    
}
