/*
 * A protostuff message with no fields that serves as its own schema. Writing it emits nothing, and
 * reading it consumes every incoming field through handleUnknownField without storing any. Because
 * it has no state, all instances compare equal and share one hash. Java serialization still writes
 * a delimited, empty message through GraphIOUtil.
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
 * Asks for a snapshot of the current calls. It has no fields; its presence in
 * CallControlAction is the request.
 */
public final class SnapshotCallInfo implements Externalizable, Message<SnapshotCallInfo>, Schema<SnapshotCallInfo>
{

    public static Schema<SnapshotCallInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static SnapshotCallInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * With no fields, this shared instance is interchangeable with any other instance and serves
     * as the schema for all of them.
     */
    static final SnapshotCallInfo DEFAULT_INSTANCE = new SnapshotCallInfo();

    /**
     * Public no-argument constructor required by Java serialization of an Externalizable and used
     * by newMessage.
     */
    public SnapshotCallInfo()
    {
        
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SnapshotCallInfo))
            return false;
        // Any SnapshotCallInfo equals any other, since there is no state to compare. The class is
        // final, so instanceof admits only this class.
        return true;
    }

    public int hashCode()
    {
        // A constant 13, which keeps hashCode consistent with equals treating all instances alike.
        int hash = 13;
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges the delimited message from the stream; since mergeFrom stores nothing, the effect
        // is only to consume those bytes.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The written message is empty apart from its length framing, because writeTo emits no
        // fields.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<SnapshotCallInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public SnapshotCallInfo newMessage()
    {
        return new SnapshotCallInfo();
    }

    public Class<SnapshotCallInfo> typeClass()
    {
        return SnapshotCallInfo.class;
    }

    public String messageName()
    {
        return SnapshotCallInfo.class.getSimpleName();
    }

    public String messageFullName()
    {
        return SnapshotCallInfo.class.getName();
    }

    public boolean isInitialized(SnapshotCallInfo message)
    {
        // Nothing is required, so every instance passes.
        return true;
    }

    public void mergeFrom(Input input, SnapshotCallInfo message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            // Only 0, the end of the message, stops the loop. Every other field number is passed
            // to handleUnknownField and dropped from this object.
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
     * No fields, so nothing is written and the encoded body is empty.
     */
    public void writeTo(Output output, SnapshotCallInfo message) throws IOException
    {
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            // No field numbers are defined, so every number gives null.
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // The map is empty, so every name gives 0, the value mergeFrom treats as the end of the
        // message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Never populated: the static block below adds no entries.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
    }
}
