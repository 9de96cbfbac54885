/*
 * Carries a list of changed journal entries as a protostuff message that is its own schema, with
 * one repeated field, number 1. getSchema and cachedSchema return the shared DEFAULT_INSTANCE. Its
 * mergeFrom appends one new entry for each occurrence of field 1, and writeTo emits one field-1
 * record per non-null element. No field is required, so isInitialized always holds, and an update
 * whose list is null or empty writes nothing.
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
import java.util.HashMap;
import java.util.List;

public final class JournalUpdated implements Externalizable, Message<JournalUpdated>, Schema<JournalUpdated>
{
    /**
     * Shared schema instance returned by getSchema and cachedSchema.
     */
    static final JournalUpdated DEFAULT_INSTANCE = new JournalUpdated();

    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static
    {
        __fieldMap.put("changedEntry", 1);
    }

    public static JournalUpdated getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<JournalUpdated> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Stays null until it is set or until mergeFrom reads a first entry. getChangedEntryList
     * returns this same list, not a copy.
     */
    private List<JournalEntry> changedEntry;

    @Override
    public Schema<JournalUpdated> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        else if (o == null || !(o instanceof JournalUpdated))
            return false;

        final JournalUpdated last = (JournalUpdated) o;
        List<JournalEntry> thisChangedEntry = this.changedEntry;
        List<JournalEntry> otherChangedEntry = last.changedEntry;
        // Two null lists count as equal and exactly one null as unequal; otherwise List.equals
        // compares the entries in order, so a null list and an empty list differ.
        return thisChangedEntry == null || otherChangedEntry == null
                ? !(thisChangedEntry == null ^ otherChangedEntry == null)
                : thisChangedEntry.equals(otherChangedEntry);
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException
    {
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    // getters and setters

    // changedEntry

    public List<JournalEntry> getChangedEntryList()
    {
        return changedEntry;
    }

    @Override
    public String getFieldName(int number)
    {
        switch (number)
        {
            case 1:
                return "changedEntry";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number;
    }

    @Override
    public int hashCode()
    {
        int hash = 13;
        // A null list contributes 0, giving 13; a non-null list XORs in its List.hashCode.
        hash ^= (this.changedEntry != null ? this.changedEntry.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean isInitialized(JournalUpdated message)
    {
        // There are no required fields, so any instance may be written.
        return true;
    }

    @Override
    public String messageFullName()
    {
        return JournalUpdated.class.getName();
    }

    @Override
    public String messageName()
    {
        return JournalUpdated.class.getSimpleName();
    }

    @Override
    public JournalUpdated newMessage()
    {
        return new JournalUpdated();
    }

    public void setChangedEntryList(List<JournalEntry> list)
    {
        this.changedEntry = list;
    }

    @Override
    public Class<JournalUpdated> typeClass()
    {
        return JournalUpdated.class;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    @Override
    public void mergeFrom(Input input, JournalUpdated message) throws IOException
    {
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch (number)
            {
                case 0:
                    return;
                case 1:
                    // The list is created on the first entry, so a message with no field-1 records
                    // leaves it null.
                    if (message.changedEntry == null)
                        message.changedEntry = new ArrayList<JournalEntry>();
                    // Passing null makes each record decode into a fresh entry that is appended.
                    // Merging into a message that already has entries, including a list passed to
                    // setChangedEntryList, therefore adds to it rather than replacing it.
                    message.changedEntry.add(input.mergeObject(null, JournalEntry.getSchema()));
                    break;
                default:
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, JournalUpdated message) throws IOException
    {
        if (message.changedEntry != null)
        {
            // Each element becomes its own field-1 record, and the true flag marks the field as
            // repeated. Null elements are skipped, so they do not survive a write followed by a
            // read.
            for (JournalEntry element : message.changedEntry)
            {
                if (element != null)
                    output.writeObject(1, element, JournalEntry.getSchema(), true);
            }
        }
    }
}
