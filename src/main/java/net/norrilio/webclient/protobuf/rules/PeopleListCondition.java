/*
 * Holds three repeated lists of PeopleAddress, Contact and ContactGroup entries, and acts as its
 * own protostuff Schema. As a result, the shared DEFAULT_INSTANCE returned by getSchema and
 * cachedSchema does the reading and writing for every instance. mergeFrom reads tags 1, 2 and 3
 * and appends each decoded element to the matching list, creating the list on first use. writeTo
 * emits every non-null element under the same tags. readExternal and writeExternal route Java
 * serialization through GraphIOUtil with this same schema, as a length-delimited graph message.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.contact.ContactGroup;

public final class PeopleListCondition implements java.io.Externalizable, Message<PeopleListCondition>, Schema<PeopleListCondition>
{

    public static Schema<PeopleListCondition> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static PeopleListCondition getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Shared instance that serves as the schema. getDefaultInstance hands out this same object, so
     * its lists stay null unless a caller sets them. Static fields initialize in textual order, so
     * it is built before __fieldMap is filled; this works because the empty constructor never
     * touches the map.
     */
    static final PeopleListCondition DEFAULT_INSTANCE = new PeopleListCondition();
    

    /**
     * Each list is null until set or until mergeFrom sees its first element. The getters return
     * the stored list itself, so a caller changing it changes this message.
     */
    private List<PeopleAddress> addresses;
    private List<Contact> contacts;
    private List<ContactGroup> groups;
    

    public PeopleListCondition()
    {
        
    }
    

    // getters and setters

    // addresses

    public List<PeopleAddress> getAddressesList()
    {
        return addresses;
    }


    public void setAddressesList(List<PeopleAddress> addresses)
    {
        this.addresses = addresses;
    }

    // contacts

    public List<Contact> getContactsList()
    {
        return contacts;
    }


    public void setContactsList(List<Contact> contacts)
    {
        this.contacts = contacts;
    }

    // groups

    public List<ContactGroup> getGroupsList()
    {
        return groups;
    }


    public void setGroupsList(List<ContactGroup> groups)
    {
        this.groups = groups;
    }

    // equality

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof PeopleListCondition))
            return false;
        PeopleListCondition other = (PeopleListCondition) obj;
        // Objects.equals treats two null lists as equal, but a null list and an empty one differ.
        return Objects.equals(addresses, other.addresses)
            && Objects.equals(contacts, other.contacts)
            && Objects.equals(groups, other.groups);
    }

    @Override
    public int hashCode()
    {
        // Worked example: with all three lists null the result is 13. An empty addresses list
        // alone gives 13 ^ 1 = 12, since an empty List hashes to 1.
        int hash = 13;
        if(addresses != null)
            hash ^= addresses.hashCode();
        if(contacts != null)
            hash ^= contacts.hashCode();
        if(groups != null)
            hash ^= groups.hashCode();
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

    public Schema<PeopleListCondition> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public PeopleListCondition newMessage()
    {
        return new PeopleListCondition();
    }

    public Class<PeopleListCondition> typeClass()
    {
        return PeopleListCondition.class;
    }

    public String messageName()
    {
        return PeopleListCondition.class.getSimpleName();
    }

    public String messageFullName()
    {
        return PeopleListCondition.class.getName();
    }

    public boolean isInitialized(PeopleListCondition message)
    {
        return true;
    }

    public void mergeFrom(Input input, PeopleListCondition message) throws IOException
    {
        // readFieldNumber returns 0 at the end of the message, which is the loop's only exit.
        // Merging into a message that already has lists appends to them rather than replacing
        // them.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    if(message.addresses == null)
                        message.addresses = new ArrayList<PeopleAddress>();
                    // Passing null to mergeObject makes the element schema build a fresh
                    // PeopleAddress for each occurrence of tag 1, so repeated tags become separate
                    // list entries.
                    message.addresses.add(input.mergeObject(null, PeopleAddress.getSchema()));
                    break;

                case 2:
                    if(message.contacts == null)
                        message.contacts = new ArrayList<Contact>();
                    message.contacts.add(input.mergeObject(null, Contact.getSchema()));
                    break;

                case 3:
                    if(message.groups == null)
                        message.groups = new ArrayList<ContactGroup>();
                    message.groups.add(input.mergeObject(null, ContactGroup.getSchema()));
                    break;

                default:
                    // Tags other than 1 to 3 are handed to the input's handleUnknownField instead
                    // of being stored.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, PeopleListCondition message) throws IOException
    {
        // A null list writes nothing and null elements are skipped, so an empty list and a null
        // list encode the same way and both read back as null. The final true marks each write as
        // a repeated field.
        if(message.addresses != null)
        {
            for(PeopleAddress addresses : message.addresses)
            {
                if(addresses != null)
                    output.writeObject(1, addresses, PeopleAddress.getSchema(), true);
            }
        }

        if(message.contacts != null)
        {
            for(Contact contacts : message.contacts)
            {
                if(contacts != null)
                    output.writeObject(2, contacts, Contact.getSchema(), true);
            }
        }

        if(message.groups != null)
        {
            for(ContactGroup groups : message.groups)
            {
                if(groups != null)
                    output.writeObject(3, groups, ContactGroup.getSchema(), true);
            }
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "addresses";
            case 2: return "contacts";
            case 3: return "groups";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // Names not in __fieldMap map to 0, the same number mergeFrom treats as the end of the
        // message.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("addresses", 1);
        __fieldMap.put("contacts", 2);
        __fieldMap.put("groups", 3);
    }
    
}
