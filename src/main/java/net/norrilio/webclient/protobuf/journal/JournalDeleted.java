/*
 * Defines a protostuff message with one repeated string field, recordIds, numbered 1; it has the
 * same wire layout and behaviour as DeleteJournalRecords. The class is its own Schema, and the
 * shared DEFAULT_INSTANCE doubles as default message and schema. mergeFrom appends decoded ids,
 * and writeTo emits every non-null id. Java serialization reuses both methods through GraphIOUtil.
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
 * JournalDeleted.
 *
 * \arg 1: <String> recordIds
 */

public final  class JournalDeleted implements Externalizable, Message<JournalDeleted>, Schema<JournalDeleted>
{

    public static JournalDeleted getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<JournalDeleted> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returned by getDefaultInstance to all callers, so setting its list changes it for everyone.
     */
    static final JournalDeleted DEFAULT_INSTANCE = new JournalDeleted();

    /**
     * Null until assigned or until a field-1 value arrives, and null is not equal to an empty
     * list.
     */
    private java.util.List<String> recordIds;

    public JournalDeleted()
    {
        
    }

    // getters and setters

    // recordIds


    public java.util.List<String> getRecordIdsList()
    {
        // The stored list is returned directly, so edits through it alter this message.
        return recordIds;
    }


    public void setRecordIdsList(java.util.List<String> recordIds)
    {
        // The caller's list is kept by reference, not copied.
        this.recordIds = recordIds;
    }

    // equality

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof JournalDeleted))
            return false;
        JournalDeleted other = (JournalDeleted) o;
        if(recordIds != null && other.recordIds != null)
            return recordIds.equals(other.recordIds);
        // Reached when at least one list is null, and true only when both are null.
        return (recordIds == null) == (other.recordIds == null);
    }

    @Override
    public int hashCode()
    {
        // 13 for a null list, and 12 for an empty one, since an empty list hashes to 1.
        int hash = 13;
        if(recordIds != null)
            hash ^= recordIds.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges rather than replaces, so existing ids stay ahead of the decoded ones.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<JournalDeleted> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public JournalDeleted newMessage()
    {
        return new JournalDeleted();
    }

    public Class<JournalDeleted> typeClass()
    {
        return JournalDeleted.class;
    }

    public String messageName()
    {
        return JournalDeleted.class.getSimpleName();
    }

    public String messageFullName()
    {
        return JournalDeleted.class.getName();
    }

    public boolean isInitialized(JournalDeleted message)
    {
        return true;
    }

    public void mergeFrom(Input input, JournalDeleted message) throws IOException
    {
        // Stops when the input yields field number 0.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    
                    // Created lazily, so a message with no field-1 values decodes with a null
                    // list, not an empty one.
                    if(message.recordIds == null)
                        message.recordIds = new ArrayList<String>();
                    message.recordIds.add(input.readString());
                    break;

                default:
                    // Any number but 1 goes to the input's unknown-field handling.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, JournalDeleted message) throws IOException
    {
        if(message.recordIds != null)
        {
             for(String recordIds : message.recordIds)
             {
                 // Null entries are not written, so [a, null] round-trips as [a].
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
        // Returns 0 for names outside the map, the end-of-message number in mergeFrom.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static
    {
        __fieldMap.put("recordIds", 1);
    }


}
