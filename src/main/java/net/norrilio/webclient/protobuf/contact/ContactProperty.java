/*
 * A protostuff message with no declared fields that serves as its own schema. Writing produces an
 * empty body, and reading loops to field number 0, passing each field it meets to
 * handleUnknownField. Equality and hashing treat all instances as one value, since there is no
 * state. Java serialization frames the empty message through GraphIOUtil.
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

/**
 * One extra property of a contact. Nothing reads its fields, so it has none; unknown
 * fields are skipped when read.
 */
public final class ContactProperty implements Externalizable, Message<ContactProperty>, Schema<ContactProperty>
{

    public static Schema<ContactProperty> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ContactProperty getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared schema and default message. Every instance is equal to it because there are no
     * fields.
     */
    static final ContactProperty DEFAULT_INSTANCE = new ContactProperty();

    /**
     * Required by Java serialization before readExternal runs, and used by newMessage.
     */
    public ContactProperty()
    {
        
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof ContactProperty))
            return false;
        // Any ContactProperty equals any other, since no state exists to tell them apart, and the
        // final class limits instanceof to this type.
        return true;
    }

    public int hashCode()
    {
        // Constant 13 for every instance, in line with equals, under which all instances are
        // equal.
        int hash = 13;
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Consumes one delimited message from the stream; none of its content survives in this
        // object.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Emits only the length framing, because writeTo adds no fields.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ContactProperty> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ContactProperty newMessage()
    {
        return new ContactProperty();
    }

    public Class<ContactProperty> typeClass()
    {
        return ContactProperty.class;
    }

    public String messageName()
    {
        return ContactProperty.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ContactProperty.class.getName();
    }

    public boolean isInitialized(ContactProperty message)
    {
        // No required fields, so every message passes.
        return true;
    }

    public void mergeFrom(Input input, ContactProperty message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            // A field number of 0 returns. Every other number is given to handleUnknownField, so
            // the loop runs once per incoming field.
            switch(number)
            {
                case 0:
                    return;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    /**
     * Nothing to write, so the encoded body is empty.
     */
    public void writeTo(Output output, ContactProperty message) throws IOException
    {
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            // No fields are defined, so every number gives null.
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Every name, null included, is absent from the empty map and gives 0.
        return number == null ? 0 : number.intValue();
    }

    /**
     * No entries are ever added; the static block below is empty.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
    }
}
