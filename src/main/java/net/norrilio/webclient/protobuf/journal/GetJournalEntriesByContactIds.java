/*
 * Defines a protostuff request message that is its own Schema. It carries a repeated string
 * contactIds field plus three optional scalars: maxResults, modRec and sortByCreatedTime. Unset
 * scalars are held as null, and writeTo leaves them off the wire. mergeFrom, in turn, sets a
 * scalar only when its field number appears. Repeated contact ids are appended to a lazily created
 * list, while a repeated scalar field keeps its last value. readExternal and writeExternal route
 * Java serialization through mergeFrom and writeTo via GraphIOUtil.
 */
package net.norrilio.webclient.protobuf.journal;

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

/**
 * GetJournalEntriesByContactIds.
 *
 * States what entries to get from the journal.
 *
 * \arg 1: <String> contactIds match entries for this/these contact ids
 * \arg 2: <int32> maxResults maximum number of entries to fetch
 * \arg 3: <int32> modRec optional modRec 
 * \arg 4: <String> sortByCreatedTime optional sorting
 */

public final  class GetJournalEntriesByContactIds implements Externalizable, Message<GetJournalEntriesByContactIds>, Schema<GetJournalEntriesByContactIds>
{

    public static GetJournalEntriesByContactIds getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<GetJournalEntriesByContactIds> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * One shared instance serves as default message and schema, so setting fields on it affects
     * every user of getDefaultInstance.
     */
    static final GetJournalEntriesByContactIds DEFAULT_INSTANCE = new GetJournalEntriesByContactIds();

    /**
     * Null until set or first decoded, and null differs from an empty list in equals.
     */
    private java.util.List<String> contactIds;
    /**
     * Boxed so that null can mean "not sent". The same holds for modRec.
     */
    private Integer maxResults;
    private Integer modRec;
    private String sortByCreatedTime;

    public GetJournalEntriesByContactIds()
    {
        
    }

    // getters and setters

    // contactIds


    public java.util.List<String> getContactIdsList()
    {
        // Hands out the stored list itself, not a copy.
        return contactIds;
    }


    public void setContactIdsList(java.util.List<String> contactIds)
    {
        // Keeps the caller's reference, so later changes to that list show up here and on the
        // wire.
        this.contactIds = contactIds;
    }

    // maxResults

    public Integer getMaxResults()
    {
        return maxResults;
    }

    public void setMaxResults(Integer maxResults)
    {
        this.maxResults = maxResults;
    }

    // modRec

    public Integer getModRec()
    {
        return modRec;
    }

    public void setModRec(Integer modRec)
    {
        this.modRec = modRec;
    }

    // sortByCreatedTime

    public String getSortByCreatedTime()
    {
        // Both branches yield the field as stored, so this is a plain read.
        return sortByCreatedTime == null ? null : sortByCreatedTime;
    }

    public void setSortByCreatedTime(String sortByCreatedTime)
    {
        this.sortByCreatedTime = sortByCreatedTime;
    }

    // equality

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof GetJournalEntriesByContactIds))
            return false;
        GetJournalEntriesByContactIds other = (GetJournalEntriesByContactIds) o;

        // Each field is compared in turn, and the first mismatch returns false. Two fields count
        // as matching when both are null or both are non-null and equal.
        if(contactIds != null && other.contactIds != null)
        {
            if(!contactIds.equals(other.contactIds))
                return false;
        }
        else if((contactIds == null) != (other.contactIds == null))
            return false;

        if(maxResults != null && other.maxResults != null)
        {
            if(!maxResults.equals(other.maxResults))
                return false;
        }
        else if((maxResults == null) != (other.maxResults == null))
            return false;

        if(modRec != null && other.modRec != null)
        {
            if(!modRec.equals(other.modRec))
                return false;
        }
        else if((modRec == null) != (other.modRec == null))
            return false;

        if(sortByCreatedTime != null && other.sortByCreatedTime != null)
            return sortByCreatedTime.equals(other.sortByCreatedTime);
        return (sortByCreatedTime == null) == (other.sortByCreatedTime == null);
    }

    @Override
    public int hashCode()
    {
        // Field hashes are XORed into 13. Integer hashes are their values, so maxResults 5 with
        // modRec 5 cancel: 13 ^ 5 ^ 5 = 13, the same hash as an all-null message.
        int hash = 13;
        if(contactIds != null)
            hash ^= contactIds.hashCode();
        if(maxResults != null)
            hash ^= maxResults.hashCode();
        if(modRec != null)
            hash ^= modRec.hashCode();
        if(sortByCreatedTime != null)
            hash ^= sortByCreatedTime.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Decodes into this instance, so fields already set here stay unless the stream carries
        // them.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<GetJournalEntriesByContactIds> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public GetJournalEntriesByContactIds newMessage()
    {
        return new GetJournalEntriesByContactIds();
    }

    public Class<GetJournalEntriesByContactIds> typeClass()
    {
        return GetJournalEntriesByContactIds.class;
    }

    public String messageName()
    {
        return GetJournalEntriesByContactIds.class.getSimpleName();
    }

    public String messageFullName()
    {
        return GetJournalEntriesByContactIds.class.getName();
    }

    public boolean isInitialized(GetJournalEntriesByContactIds message)
    {
        return true;
    }

    public void mergeFrom(Input input, GetJournalEntriesByContactIds message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    
                     // Every occurrence of field 1 adds one id. Two occurrences "x" and "y" give
                     // the list [x, y].
                     if(message.contactIds == null)
                         message.contactIds = new ArrayList<String>();
                     message.contactIds.add(input.readString());
                    break;
                case 2:
                    // A later occurrence of field 2, 3 or 4 overwrites the earlier value rather
                    // than accumulating.
                    message.maxResults = input.readInt32();
                    break;
                case 3:
                    message.modRec = input.readInt32();
                    break;
                case 4:
                    message.sortByCreatedTime = String.valueOf(input.readString());
                    break;

                default:
                    // Unrecognised numbers go to the input's unknown-field handling and are not
                    // stored.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, GetJournalEntriesByContactIds message) throws IOException
    {
        if(message.contactIds != null)
        {
             for(String contactIds : message.contactIds)
             {
                 // Null ids in the list are dropped from the output, so they do not survive a
                 // round trip.
                 if(contactIds != null)
                     output.writeString(1, contactIds, true);
             }
        }

        // Scalars are written only when non-null, in field-number order after the ids. Their last
        // argument is false, unlike the true used for the repeated field.
        if(message.maxResults != null)
            output.writeInt32(2, message.maxResults, false);

        if(message.modRec != null)
            output.writeInt32(3, message.modRec, false);

        if(message.sortByCreatedTime != null)
             output.writeString(4, message.sortByCreatedTime, false);

    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1:
                return "contactIds";
            case 2:
                return "maxResults";
            case 3:
                return "modRec";
            case 4:
                return "sortByCreatedTime";

            default:
                // Numbers outside 1 to 4 have no name.
                return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Names not in the map return 0, which mergeFrom reads as end of message.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static
    {
        __fieldMap.put("contactIds", 1);
        __fieldMap.put("maxResults", 2);
        __fieldMap.put("modRec", 3);
        __fieldMap.put("sortByCreatedTime", 4);
    }


}
