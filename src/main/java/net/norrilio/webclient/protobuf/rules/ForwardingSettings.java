/*
 * Holds forwarding settings: a required boolean flag and three optional ForwardItem values
 * (forwardOnBusy, forwardAfterTime, forwardUnconditionally), with the class acting as its own
 * protostuff schema. Field 1 is the flag. Fields 2 to 4 are nested messages that mergeFrom and
 * writeTo delegate to ForwardItem's shared schema, so each nested item is read and written under
 * ForwardItem's own rules, including its required address. Java serialization routes through
 * GraphIOUtil into those same two methods, with this object as message and schema. Equality and
 * hashing go field by field and treat two nulls as equal.
 */
package net.norrilio.webclient.protobuf.rules;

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
import java.util.HashMap;

public final class ForwardingSettings
        implements Externalizable, Message<ForwardingSettings>, Schema<ForwardingSettings> {


    public static ForwardingSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned by getDefaultInstance, cachedSchema and getSchema; the same object
     * serves as the schema for every ForwardingSettings message.
     */
    static final ForwardingSettings DEFAULT_INSTANCE = new ForwardingSettings();

    /**
     * Boxed so that null can mean "not set". isInitialized and writeTo require it to be non-null,
     * and false still counts as a set value.
     */
    private Boolean forwardingActivated;
    private ForwardItem forwardOnBusy;
    private ForwardItem forwardAfterTime;
    private ForwardItem forwardUnconditionally;

    public ForwardingSettings() {

    }

    /**
     * Sets only the flag, which alone is enough for writeTo to succeed; all three items stay null
     * and are left out of the output.
     */
    public ForwardingSettings(
            Boolean forwardingActivated
    ) {
        this.forwardingActivated = forwardingActivated;
    }

    // getters and setters

    // forwardingActivated

    public Boolean getForwardingActivated() {
        return forwardingActivated;
    }

    public void setForwardingActivated(Boolean forwardingActivated) {
        this.forwardingActivated = forwardingActivated;
    }

    // forwardOnBusy

    public ForwardItem getForwardOnBusy() {
        return forwardOnBusy;
    }

    public void setForwardOnBusy(ForwardItem forwardOnBusy) {
        this.forwardOnBusy = forwardOnBusy;
    }


    // forwardAfterTime

    public ForwardItem getForwardAfterTime() {
        return forwardAfterTime;
    }

    public void setForwardAfterTime(ForwardItem forwardAfterTime) {
        this.forwardAfterTime = forwardAfterTime;
    }

    // forwardUnconditionally

    public ForwardItem getForwardUnconditionally() {
        return forwardUnconditionally;
    }

    public void setForwardUnconditionally(ForwardItem forwardUnconditionally) {
        this.forwardUnconditionally = forwardUnconditionally;
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Merges a length-delimited message from the stream into this object. Per mergeFrom,
        // nested items that are already present are merged into rather than replaced.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Goes through writeTo, so a null flag, or a nested item without an address, makes this
        // throw UninitializedMessageException.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    @Override
    public Schema<ForwardingSettings> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    @Override
    public ForwardingSettings newMessage() {
        return new ForwardingSettings();
    }

    @Override
    public Class<ForwardingSettings> typeClass() {
        return ForwardingSettings.class;
    }

    @Override
    public String messageName() {
        return ForwardingSettings.class.getSimpleName();
    }

    @Override
    public String messageFullName() {
        return ForwardingSettings.class.getName();
    }

    @Override
    public boolean isInitialized(ForwardingSettings message) {
        // Only the flag is checked here; the nested items are not inspected, even though each has
        // its own required address.
        return
                message.forwardingActivated != null;
    }

    public static Schema<ForwardingSettings> getSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field, with nested items contributing
        // their own hashCode. Boolean.TRUE hashes to 1231, so settings with only the flag set to
        // true hash to 13 ^ 1231 = 1218.
        int current = 13;
        if (forwardingActivated != null) {
            current = current ^ forwardingActivated.hashCode();
        }
        if (forwardOnBusy != null) {
            current = current ^ forwardOnBusy.hashCode();
        }
        if (forwardAfterTime != null) {
            current = current ^ forwardAfterTime.hashCode();
        }
        if (forwardUnconditionally != null) {
            current = current ^ forwardUnconditionally.hashCode();
        }
        return current;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (null == other || !(other instanceof ForwardingSettings)) {
            return false;
        }
        ForwardingSettings msg = (ForwardingSettings) other;

        // Each of the four fields matches when both sides are null or both are equal. Nested items
        // compare through ForwardItem.equals, which applies the same rule to address and
        // contactId.
        if (forwardingActivated != null && msg.forwardingActivated != null) {
            if (!forwardingActivated.equals(msg.forwardingActivated)) {
                return false;
            }
        } else if (forwardingActivated != null ^ msg.forwardingActivated != null) {
            return false;
        }

        if (forwardOnBusy != null && msg.forwardOnBusy != null) {
            if (!forwardOnBusy.equals(msg.forwardOnBusy)) {
                return false;
            }
        } else if (forwardOnBusy != null ^ msg.forwardOnBusy != null) {
            return false;
        }

        if (forwardAfterTime != null && msg.forwardAfterTime != null) {
            if (!forwardAfterTime.equals(msg.forwardAfterTime)) {
                return false;
            }
        } else if (forwardAfterTime != null ^ msg.forwardAfterTime != null) {
            return false;
        }

        if (forwardUnconditionally != null && msg.forwardUnconditionally != null) {
            if (!forwardUnconditionally.equals(msg.forwardUnconditionally)) {
                return false;
            }
        } else if (forwardUnconditionally != null ^ msg.forwardUnconditionally != null) {
            return false;
        }

        return true;
    }

    @Override
    public void mergeFrom(Input input, ForwardingSettings message) throws IOException {
        while (true) {
            // Reads until readFieldNumber returns 0. Field 1 is a plain bool, so a later
            // occurrence overwrites an earlier one.
            int number = input.readFieldNumber(this);
            switch (number) {
                case 0:
                    return;

                case 1:
                    message.forwardingActivated = input.readBool();
                    break;

                case 2:
                    // mergeObject receives the current item, so a repeated field 2 merges into the
                    // existing ForwardItem instead of discarding it. When the current item is
                    // null, a fresh one comes from the schema. The returned object is stored back.
                    message.forwardOnBusy = input.mergeObject(message.forwardOnBusy, ForwardItem.getSchema());
                    break;

                case 3:
                    message.forwardAfterTime = input.mergeObject(message.forwardAfterTime, ForwardItem.getSchema());
                    break;

                case 4:
                    message.forwardUnconditionally = input.mergeObject(message.forwardUnconditionally, ForwardItem.getSchema());
                    break;

                default:
                    // Numbers outside 1 to 4 go to handleUnknownField and are not stored.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, ForwardingSettings message) throws IOException {
        // The null check must come before writeBool, which takes a primitive. Auto-unboxing a null
        // Boolean would throw NullPointerException instead of UninitializedMessageException.
        if (message.forwardingActivated == null) throw new UninitializedMessageException(message);
        output.writeBool(1, message.forwardingActivated, false);

        if (message.forwardOnBusy != null) {
            // Nested items are written through ForwardItem's schema. That schema throws
            // UninitializedMessageException for an item without an address, by which point the
            // flag has already been written.
            output.writeObject(2, message.forwardOnBusy, ForwardItem.getSchema(), false);
        }

        if (message.forwardAfterTime != null) {
            output.writeObject(3, message.forwardAfterTime, ForwardItem.getSchema(), false);
        }

        if (message.forwardUnconditionally != null) {
            output.writeObject(4, message.forwardUnconditionally, ForwardItem.getSchema(), false);
        }
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "forwardingActivated";
            case 2:
                return "forwardOnBusy";
            case 3:
                return "forwardAfterTime";
            case 4:
                return "forwardUnconditionally";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        return __fieldMap.containsKey(name) ? __fieldMap.get(name) : 0;
    }

    /**
     * Must stay in step with getFieldName and the numbers in mergeFrom and writeTo; getFieldNumber
     * returns 0 for any name not in it.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static {
        __fieldMap.put("forwardingActivated", 1);
        __fieldMap.put("forwardOnBusy", 2);
        __fieldMap.put("forwardAfterTime", 3);
        __fieldMap.put("forwardUnconditionally", 4);
    }

}
