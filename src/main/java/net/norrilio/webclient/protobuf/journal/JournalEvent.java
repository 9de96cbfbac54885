/*
 * Carries one journal change as a protostuff message that is also its own schema: a required type
 * string plus optional nested added, updated and deleted payloads. getSchema and cachedSchema both
 * return the shared DEFAULT_INSTANCE. Reading and writing therefore go through writeTo and
 * mergeFrom, which act on the message passed in rather than on the instance they are called on.
 * writeTo refuses a message with no type, matching isInitialized, and emits field 1 first, then
 * each non-null payload by its number. Java serialization reuses the same schema through a
 * length-delimited graph stream.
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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public final class JournalEvent implements Externalizable, Message<JournalEvent>, Schema<JournalEvent>
{
    /**
     * Holds the expected values of the type string. With SOURCE retention the annotation itself is
     * dropped at compilation, while the String constants stay usable as ordinary compile-time
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType
    {
        String ADDED = "ADDED";
        String UPDATED = "UPDATED";
        String DELETED = "DELETED";
    }

    /**
     * One instance doubles as the schema for every message; it is built by the no-argument
     * constructor, so its own fields start null.
     */
    static final JournalEvent DEFAULT_INSTANCE = new JournalEvent();

    /**
     * Maps field names to the wire numbers used in mergeFrom and writeTo. It is filled once by the
     * static block below and only read afterwards, and it must stay in step with getFieldName.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static
    {
        __fieldMap.put("type", 1);
        __fieldMap.put("addedEvent", 2);
        __fieldMap.put("updatedEvent", 3);
        __fieldMap.put("deletedEvent", 4);
    }

    public static JournalEvent getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<JournalEvent> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    private String type;
    private JournalAdded addedEvent;
    private JournalUpdated updatedEvent;
    private JournalDeleted deletedEvent;

    public JournalEvent()
    {
    }

    public JournalEvent(String type)
    {
        this.type = type;
    }

    @Override
    public Schema<JournalEvent> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        else if (o == null || !(o instanceof JournalEvent))
            return false;

        final JournalEvent last = (JournalEvent) o;
        String thisType = this.type;
        String otherType = last.type;
        // Each field comparison treats two nulls as equal and exactly one null as unequal; only
        // when both are non-null does it fall back to equals. For example, a null type against
        // "ADDED" fails the XOR test and returns false.
        if (!(thisType == null || otherType == null
                ? !(thisType == null ^ otherType == null)
                : thisType.equals(otherType)))
        {
            return false;
        }
        JournalAdded thisAddedEvent = this.addedEvent;
        JournalAdded otherAddedEvent = last.addedEvent;
        if (!(thisAddedEvent == null || otherAddedEvent == null
                ? !(thisAddedEvent == null ^ otherAddedEvent == null)
                : thisAddedEvent.equals(otherAddedEvent)))
        {
            return false;
        }
        JournalUpdated thisUpdatedEvent = this.updatedEvent;
        JournalUpdated otherUpdatedEvent = last.updatedEvent;
        if (!(thisUpdatedEvent == null || otherUpdatedEvent == null
                ? !(thisUpdatedEvent == null ^ otherUpdatedEvent == null)
                : thisUpdatedEvent.equals(otherUpdatedEvent)))
        {
            return false;
        }
        JournalDeleted thisDeletedEvent = this.deletedEvent;
        JournalDeleted otherDeletedEvent = last.deletedEvent;
        return thisDeletedEvent == null || otherDeletedEvent == null
                ? !(thisDeletedEvent == null ^ otherDeletedEvent == null)
                : thisDeletedEvent.equals(otherDeletedEvent);
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited, graph-encoded message from the stream and merges it into this
        // instance, so fields absent from the stream keep their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    // getters and setters

    // addedEvent

    public JournalAdded getAddedEvent()
    {
        return addedEvent;
    }

    public JournalDeleted getDeletedEvent()
    {
        return deletedEvent;
    }

    @Override
    public String getFieldName(int number)
    {
        switch (number)
        {
            case 1:
                return "type";
            case 2:
                return "addedEvent";
            case 3:
                return "updatedEvent";
            case 4:
                return "deletedEvent";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names yield 0, the same number mergeFrom treats as end of message, so 0 never
        // identifies a real field.
        return number == null ? 0 : number;
    }

    public String getType()
    {
        return type;
    }

    // updatedEvent

    public JournalUpdated getUpdatedEvent()
    {
        return updatedEvent;
    }

    @Override
    public int hashCode()
    {
        // Combines field hashes by XOR from a seed of 13, with null fields contributing 0, so an
        // event whose fields are all null hashes to 13. Equal events have equal fields and
        // therefore equal hashes, which keeps this consistent with equals.
        int hash = 13;
        hash ^= (this.type != null ? this.type.hashCode() : 0);
        hash ^= (this.addedEvent != null ? this.addedEvent.hashCode() : 0);
        hash ^= (this.updatedEvent != null ? this.updatedEvent.hashCode() : 0);
        hash ^= (this.deletedEvent != null ? this.deletedEvent.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean isInitialized(JournalEvent message)
    {
        // type is the only required field; writeTo enforces the same rule by throwing.
        return message.type != null;
    }

    @Override
    public String messageFullName()
    {
        return JournalEvent.class.getName();
    }

    @Override
    public String messageName()
    {
        return JournalEvent.class.getSimpleName();
    }

    @Override
    public JournalEvent newMessage()
    {
        return new JournalEvent();
    }

    public void setAddedEvent(JournalAdded addedEvent)
    {
        this.addedEvent = addedEvent;
    }

    public void setDeletedEvent(JournalDeleted deletedEvent)
    {
        this.deletedEvent = deletedEvent;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUpdatedEvent(JournalUpdated updatedEvent)
    {
        this.updatedEvent = updatedEvent;
    }

    @Override
    public Class<JournalEvent> typeClass()
    {
        return JournalEvent.class;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    @Override
    public void mergeFrom(Input input, JournalEvent message) throws IOException
    {
        // Reads field numbers until readFieldNumber returns 0, which marks the end of the message.
        // Fields may arrive in any order, and a number seen again overwrites type or merges into
        // the payload once more.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch (number)
            {
                case 0:
                    return;
                case 1:
                    message.type = String.valueOf(input.readString());
                    break;
                case 2:
                    // Passing the current payload lets the nested schema merge into the existing
                    // object instead of replacing it; when the field is null, a new object is
                    // produced.
                    message.addedEvent = input.mergeObject(message.addedEvent, JournalAdded.getSchema());
                    break;
                case 3:
                    message.updatedEvent = input.mergeObject(message.updatedEvent, JournalUpdated.getSchema());
                    break;
                case 4:
                    message.deletedEvent = input.mergeObject(message.deletedEvent, JournalDeleted.getSchema());
                    break;
                default:
                    // Numbers this schema does not know are handed back to the input to skip, so
                    // messages carrying extra fields can still be read.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, JournalEvent message) throws IOException
    {
        // Throws before anything is written for this message, so a message without type produces
        // no partial field data.
        if (message.type == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.type, false);

        // Optional payloads are omitted when null; the false flag marks each as a single,
        // non-repeated field.
        if (message.addedEvent != null)
            output.writeObject(2, message.addedEvent, JournalAdded.getSchema(), false);

        if (message.updatedEvent != null)
            output.writeObject(3, message.updatedEvent, JournalUpdated.getSchema(), false);

        if (message.deletedEvent != null)
            output.writeObject(4, message.deletedEvent, JournalDeleted.getSchema(), false);
    }
}
