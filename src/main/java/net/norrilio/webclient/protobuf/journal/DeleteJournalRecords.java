/*
 * Defines a protostuff message holding one repeated string field, numbered 1, and acts as its own
 * Schema. Because of that, getDefaultInstance, getSchema and cachedSchema all return the one
 * shared DEFAULT_INSTANCE. Decoding goes through mergeFrom, which appends each field-1 string to a
 * lazily created list. Encoding goes through writeTo, which emits each non-null element. Java
 * serialization is routed through the same two methods by GraphIOUtil, so both paths share one
 * wire layout.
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
 * DeleteJournalRecords.
 *
 * \arg 1: <String> recordIds
 */

public final  class DeleteJournalRecords implements Externalizable, Message<DeleteJournalRecords>, Schema<DeleteJournalRecords>
{

    static public DeleteJournalRecords getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<DeleteJournalRecords> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared by every caller of getDefaultInstance and used as the schema, so any setter call on
     * it changes what all those callers see.
     */
    static final DeleteJournalRecords DEFAULT_INSTANCE = new DeleteJournalRecords();

    /**
     * Stays null until set or until the first field-1 value is read. A null list and an empty list
     * are different states for equals and hashCode.
     */
    private java.util.List<String> recordIds;

    public DeleteJournalRecords()
    {
        
    }

    // getters and setters

    // recordIds


    public java.util.List<String> getRecordIdsList()
    {
        // Returns the stored list itself, so changes the caller makes to it change this message.
        return recordIds;
    }


    public void setRecordIdsList(java.util.List<String> recordIds)
    {
        // Stores the given reference without copying, and null is accepted.
        this.recordIds = recordIds;
    }

    // equality

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof DeleteJournalRecords))
            return false;
        DeleteJournalRecords other = (DeleteJournalRecords) o;
        // List equality is element by element in order. A null list never equals an empty list,
        // because the fallback below compares only nullness.
        if(recordIds != null && other.recordIds != null)
            return recordIds.equals(other.recordIds);
        return (recordIds == null) == (other.recordIds == null);
    }

    @Override
    public int hashCode()
    {
        // A null list gives 13. An empty list hashes to 1 under the List contract, giving 13 ^ 1 =
        // 12.
        int hash = 13;
        if(recordIds != null)
            hash ^= recordIds.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this object, so ids already in the list are kept and the decoded ones are
        // appended after them.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<DeleteJournalRecords> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public DeleteJournalRecords newMessage()
    {
        return new DeleteJournalRecords();
    }

    public Class<DeleteJournalRecords> typeClass()
    {
        return DeleteJournalRecords.class;
    }

    public String messageName()
    {
        return DeleteJournalRecords.class.getSimpleName();
    }

    public String messageFullName()
    {
        return DeleteJournalRecords.class.getName();
    }

    public boolean isInitialized(DeleteJournalRecords message)
    {
        return true;
    }

    public void mergeFrom(Input input, DeleteJournalRecords message) throws IOException
    {
        // Field number 0 from the input marks the end of the message and is the only exit from
        // this loop.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    
                    // The list is created on the first id. With [a] already present and a stream
                    // carrying b then c, the result is [a, b, c].
                    if(message.recordIds == null)
                        message.recordIds = new ArrayList<String>();
                    message.recordIds.add(input.readString());
                    break;

                default:
                    // Numbers other than 1 are handed to the input's unknown-field handling
                    // instead of being stored.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, DeleteJournalRecords message) throws IOException
    {
        if(message.recordIds != null)
        {
             for(String recordIds : message.recordIds)
             {
                 // Null elements are skipped, so [a, null, b] is written, and later read back, as
                 // [a, b].
                 if(recordIds != null)
                     output.writeString(1, recordIds, true);
             }
        }

    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1:
                return "recordIds";

            default:
                return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names yield 0, the same number mergeFrom treats as end of message.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static
    {
        __fieldMap.put("recordIds", 1);
    }


}
