/*
 * Defines a protostuff message wrapping a single JournalEntry in field 1, which it treats as
 * required, and acts as its own Schema. isInitialized reports false until the entry is set.
 * Calling writeTo without an entry throws UninitializedMessageException, so writeExternal fails on
 * a message with no entry. mergeFrom delegates decoding of the nested entry to
 * JournalEntry.getSchema().
 */
package net.norrilio.webclient.protobuf.journal;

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

/**
 * JournalAdded.
 *
 * \arg 1: <JournalEntry> addedEntry
 *
 * \req 1
 */

public final  class JournalAdded implements Externalizable, Message<JournalAdded>, Schema<JournalAdded>
{

    public static JournalAdded getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<JournalAdded> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * The shared default has no entry, so it is not initialized and cannot be written with
     * writeTo.
     */
    static final JournalAdded DEFAULT_INSTANCE = new JournalAdded();

    /**
     * Null until set through the constructor or setter, or until decoded from field 1.
     */
    private JournalEntry addedEntry;

    public JournalAdded()
    {
        
    }

    // getters and setters

    // addedEntry

    public JournalEntry getAddedEntry()
    {
        return addedEntry;
    }

    public void setAddedEntry(JournalEntry addedEntry)
    {
        // Stores the reference as given, and null is accepted here even though writeTo rejects it.
        this.addedEntry = addedEntry;
    }

    // equality

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof JournalAdded))
            return false;
        JournalAdded other = (JournalAdded) o;
        // Entries are compared with JournalEntry's own equals. An entry is never equal to a
        // missing one.
        if(addedEntry != null && other.addedEntry != null)
            return addedEntry.equals(other.addedEntry);
        return (addedEntry == null) == (other.addedEntry == null);
    }

    @Override
    public int hashCode()
    {
        // An empty message hashes to 13. Otherwise the entry's hash is XORed into 13.
        int hash = 13;
        if(addedEntry != null)
            hash ^= addedEntry.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Decoding targets this instance, so an entry already present is passed to the input as
        // the merge target.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<JournalAdded> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public JournalAdded newMessage()
    {
        return new JournalAdded();
    }

    public Class<JournalAdded> typeClass()
    {
        return JournalAdded.class;
    }

    public String messageName()
    {
        return JournalAdded.class.getSimpleName();
    }

    public String messageFullName()
    {
        return JournalAdded.class.getName();
    }

    public boolean isInitialized(JournalAdded message)
    {
        // The only check is that the entry is present. The entry's own contents are not inspected.
        return message.addedEntry != null;
    }

    public void mergeFrom(Input input, JournalAdded message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // Passes the current entry, possibly null, so a second occurrence of field 1
                    // is merged with the existing one instead of replacing it outright.
                    message.addedEntry = input.mergeObject(message.addedEntry, JournalEntry.getSchema());
                    break;

                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, JournalAdded message) throws IOException
    {
        // Checked before anything is written, so a message without an entry produces no partial
        // output.
        if(message.addedEntry == null)
            throw new UninitializedMessageException(message);
        output.writeObject(1, message.addedEntry, JournalEntry.getSchema(), false);

    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1:
                return "addedEntry";

            default:
                return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, matching the end marker in mergeFrom.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static
    {
        __fieldMap.put("addedEntry", 1);
    }

    //constructors

    public JournalAdded(JournalEntry addedEntry)
    {
        // Keeps the given reference. Passing null leaves the message uninitialized.
        this.addedEntry = addedEntry;
    }

}
