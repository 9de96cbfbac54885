/*
 * Holds a start and an end Time and converts them to and from protostuff fields 1 and 2. The class
 * is its own Schema: the shared DEFAULT_INSTANCE is handed out as the schema, and the schema
 * methods read and write the message passed to them rather than their own fields. Reading loops
 * over incoming field numbers until 0. Writing requires both ends to be set. Java serialization
 * runs through the same schema by way of GraphIOUtil's length-delimited format.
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

public final class TimeRange implements Externalizable, Message<TimeRange>, Schema<TimeRange> {
    static final TimeRange DEFAULT_INSTANCE = new TimeRange();
    /**
     * Name-to-number lookup behind getFieldNumber; it is filled once in the static block and only
     * read afterwards, and a name it lacks maps to 0.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<>();
    private Time endTime;
    private Time startTime;

    static {
        __fieldMap.put("startTime", 1);
        __fieldMap.put("endTime", 2);
    }

    public TimeRange() {
    }

    public TimeRange(Time startTime, Time endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Time getStartTime() {
        return this.startTime;
    }

    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    public Time getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }

    @Override // java.io.Externalizable
    public void readExternal(ObjectInput objectInput) throws IOException {
        // Merges into this existing instance, with this instance also acting as the schema, so any
        // field absent from the stream keeps its current value.
        GraphIOUtil.mergeDelimitedFrom(objectInput, this, this);
    }

    @Override // java.io.Externalizable
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        GraphIOUtil.writeDelimitedTo(objectOutput, this, this);
    }

    public Schema<TimeRange> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    public static Schema<TimeRange> getSchema() {
        return DEFAULT_INSTANCE;
    }

    public static TimeRange getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public TimeRange newMessage() {
        return new TimeRange();
    }

    public String messageName() {
        return TimeRange.class.getSimpleName();
    }

    public String messageFullName() {
        return TimeRange.class.getName();
    }

    public Class<TimeRange> typeClass() {
        return TimeRange.class;
    }

    /**
     * Both ends count as required. mergeFrom does not enforce this, but writeTo does, by throwing.
     */
    public boolean isInitialized(TimeRange message) {
        return message.startTime != null && message.endTime != null;
    }

    public void mergeFrom(Input input, TimeRange message) throws IOException {
        while (true) {
            // readFieldNumber returns 0 at the end of the message, which ends the loop. Any number
            // other than 1 or 2 goes to handleUnknownField.
            int number = input.readFieldNumber(this);
            if (number == 0) {
                return;
            }
            if (number == 1) {
                // Passing the current startTime lets mergeObject merge into the Time already held,
                // so a repeated field 1 adds to it rather than replacing it. When the field is
                // null, a new Time is built from Time's schema.
                message.startTime = input.mergeObject(message.startTime, Time.getSchema());
            } else if (number != 2) {
                input.handleUnknownField(number, this);
            } else {
                message.endTime = input.mergeObject(message.endTime, Time.getSchema());
            }
        }
    }

    public void writeTo(Output output, TimeRange message) throws IOException {
        if (message.startTime == null) {
            // Thrown before anything is written to the output.
            throw new UninitializedMessageException(message);
        }
        output.writeObject(1, message.startTime, Time.getSchema(), false);
        // Field 1 is already in the output at this point, so a missing endTime leaves a partial
        // message behind when the exception propagates.
        if (message.endTime == null) {
            throw new UninitializedMessageException(message);
        }
        output.writeObject(2, message.endTime, Time.getSchema(), false);
    }

    public String getFieldName(int number) {
        if (number == 1) {
            return "startTime";
        }
        if (number != 2) {
            return null;
        }
        return "endTime";
    }

    public int getFieldNumber(String name) {
        Integer number = __fieldMap.get(name);
        if (number != null) {
            return number.intValue();
        }
        return 0;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field. A null field adds nothing, so
        // a range with both ends null hashes to 13.
        int result = 13;
        if (this.startTime != null) {
            result = 13 ^ this.startTime.hashCode();
        }
        if (this.endTime != null) {
            return result ^ this.endTime.hashCode();
        }
        return result;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof TimeRange)) {
            return false;
        }
        TimeRange rhs = (TimeRange) obj;
        Time time = this.startTime;
        // Two null fields count as equal, and a null field never equals a set one. The same rule
        // is applied to endTime below, and the result of that check is the final answer.
        if (time == null || rhs.startTime == null) {
            if ((time == null) != (rhs.startTime == null)) {
                return false;
            }
        } else if (!time.equals(rhs.startTime)) {
            return false;
        }
        Time time2 = this.endTime;
        if (time2 == null || rhs.endTime == null) {
            if ((time2 == null) != (rhs.endTime == null)) {
                return false;
            }
            return true;
        } else if (time2.equals(rhs.endTime)) {
            return true;
        } else {
            return false;
        }
    }
}
