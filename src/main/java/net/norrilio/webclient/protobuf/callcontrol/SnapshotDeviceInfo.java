/*
 * A protostuff message without fields that doubles as its own schema. Encoding it writes nothing
 * and decoding it reads until field number 0, sending every other field to handleUnknownField.
 * Since there is no state, every instance is equal to every other and hashes to 13. Java
 * serialization frames the empty message through GraphIOUtil in readExternal and writeExternal.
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
 * Asks for a snapshot of the device information. It has no fields; its presence in
 * CallControlAction is the request.
 */
public final class SnapshotDeviceInfo implements Externalizable, Message<SnapshotDeviceInfo>, Schema<SnapshotDeviceInfo>
{

    public static Schema<SnapshotDeviceInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static SnapshotDeviceInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared schema and default message. Without fields, it is indistinguishable from a freshly
     * built instance.
     */
    static final SnapshotDeviceInfo DEFAULT_INSTANCE = new SnapshotDeviceInfo();

    /**
     * Public no-argument constructor needed for Java serialization of an Externalizable, and
     * called by newMessage.
     */
    public SnapshotDeviceInfo()
    {
        
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SnapshotDeviceInfo))
            return false;
        // With no fields, any SnapshotDeviceInfo equals any other. Since the class is final,
        // instanceof matches only this class.
        return true;
    }

    public int hashCode()
    {
        // A fixed 13, consistent with equals, under which every instance is equal.
        int hash = 13;
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads and discards one delimited message: mergeFrom has nowhere to store field values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes only the length framing around an empty body, since writeTo contributes nothing.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<SnapshotDeviceInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public SnapshotDeviceInfo newMessage()
    {
        return new SnapshotDeviceInfo();
    }

    public Class<SnapshotDeviceInfo> typeClass()
    {
        return SnapshotDeviceInfo.class;
    }

    public String messageName()
    {
        return SnapshotDeviceInfo.class.getSimpleName();
    }

    public String messageFullName()
    {
        return SnapshotDeviceInfo.class.getName();
    }

    public boolean isInitialized(SnapshotDeviceInfo message)
    {
        // Nothing is required, so every instance counts as initialized.
        return true;
    }

    public void mergeFrom(Input input, SnapshotDeviceInfo message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            // A 0 from readFieldNumber ends the loop. Any other number is passed to
            // handleUnknownField and nothing is kept.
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
     * No fields exist, so no output is produced for the body.
     */
    public void writeTo(Output output, SnapshotDeviceInfo message) throws IOException
    {
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            // No numbers are mapped, so every call returns null.
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // The map holds no names, so every lookup yields 0, the number mergeFrom treats as the end
        // of the message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Stays empty; the static block below adds nothing.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
    }
}
