/*
 * A field-less protostuff message that is also its own schema. writeTo emits no bytes, and
 * mergeFrom reads to field number 0 while passing every field it meets to handleUnknownField.
 * Equality and hashing ignore state because there is none, so any two instances are equal with
 * hash 13. readExternal and writeExternal still frame an empty delimited message for Java
 * serialization.
 */
package net.norrilio.webclient.protobuf.callcontrol;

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
 * Asks for a snapshot of the conferences. It has no fields; its presence in
 * CallControlAction is the request.
 */
public final class SnapshotConference implements Externalizable, Message<SnapshotConference>, Schema<SnapshotConference>
{

    public static Schema<SnapshotConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static SnapshotConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * The single shared instance returned as schema and default message. It holds no data, so it
     * stands in for any other instance.
     */
    static final SnapshotConference DEFAULT_INSTANCE = new SnapshotConference();

    /**
     * Required by Java serialization, which calls it before readExternal, and used by newMessage.
     */
    public SnapshotConference()
    {
        
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SnapshotConference))
            return false;
        // Reached for any other SnapshotConference; with no fields, equality depends only on the
        // type, and the class being final limits instanceof to this class.
        return true;
    }

    public int hashCode()
    {
        // Every instance hashes to 13, matching equals, under which all instances are equal.
        int hash = 13;
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Consumes one delimited message from the stream; nothing read from it is kept, because
        // mergeFrom has no field to assign.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Produces only the length framing around an empty body, because writeTo writes no fields.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<SnapshotConference> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public SnapshotConference newMessage()
    {
        return new SnapshotConference();
    }

    public Class<SnapshotConference> typeClass()
    {
        return SnapshotConference.class;
    }

    public String messageName()
    {
        return SnapshotConference.class.getSimpleName();
    }

    public String messageFullName()
    {
        return SnapshotConference.class.getName();
    }

    public boolean isInitialized(SnapshotConference message)
    {
        // No required fields, so this is true for every message.
        return true;
    }

    public void mergeFrom(Input input, SnapshotConference message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            // Field number 0 ends reading. Any other number is handed to handleUnknownField, so
            // fields from the wire never reach this object.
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
     * With no fields, the encoded message body is empty.
     */
    public void writeTo(Output output, SnapshotConference message) throws IOException
    {
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            // There is no field number to name, so the result is always null.
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Any name, including null, is missing from the empty map, so the result is 0.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Left empty: the static block below puts nothing in it.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
    }
}
