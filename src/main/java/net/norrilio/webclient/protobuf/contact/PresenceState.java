/*
 * Holds a contact's presence record: two nested UserPresenceState values and six strings. The
 * class carries its own protostuff schema, so the record can be read from protostuff Input,
 * written to Output, and passed through Java Externalizable serialization. The static
 * DEFAULT_INSTANCE serves as the schema. The schema methods act on the message argument they
 * receive, never on the instance's own fields, so one shared object can serve every message. Field
 * numbers 1 to 8 must stay the same across mergeFrom, writeTo, getFieldName and __fieldMap.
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
import java.util.HashMap;

/**
 * Acts as the data object, its own protostuff Message and the Schema for every PresenceState; the
 * setters do no checking, so any field may be null.
 */
public final class PresenceState implements Externalizable, Message<PresenceState>, Schema<PresenceState> {
    public static Schema<PresenceState> getSchema() {
        return DEFAULT_INSTANCE;
    }

    public static PresenceState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned by getSchema, getDefaultInstance and cachedSchema; calling a setter
     * on it would change what getDefaultInstance hands out to every caller.
     */
    static final PresenceState DEFAULT_INSTANCE = new PresenceState();

    private UserPresenceState combinedPresence;
    private String devicePresence;
    private String imPresence;
    private String location;
    private String offset;
    private String stateMessage;
    private String timezone;
    private UserPresenceState userPresence;

    public PresenceState() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof PresenceState)) {
            return false;
        }

        PresenceState _equalsTo = (PresenceState) o;
        // Each field is compared null-safely: when both are non-null equals decides, while the XOR
        // rejects the case where exactly one side is null, so two nulls count as equal; one object
        // with timezone null and another with timezone "UTC" differ at the timezone check.
        if (this.userPresence != null && _equalsTo.userPresence != null) {
            if (!this.userPresence.equals(_equalsTo.userPresence)) {
                return false;
            }
        } else {
            if ((this.userPresence == null) ^ (_equalsTo.userPresence == null)) {
                return false;
            }
        }

        if (this.devicePresence != null && _equalsTo.devicePresence != null) {
            if (!this.devicePresence.equals(_equalsTo.devicePresence)) {
                return false;
            }
        } else {
            if ((this.devicePresence == null) ^ (_equalsTo.devicePresence == null)) {
                return false;
            }
        }

        if (this.combinedPresence != null && _equalsTo.combinedPresence != null) {
            if (!this.combinedPresence.equals(_equalsTo.combinedPresence)) {
                return false;
            }
        } else {
            if ((this.combinedPresence == null) ^ (_equalsTo.combinedPresence == null)) {
                return false;
            }
        }

        if (this.imPresence != null && _equalsTo.imPresence != null) {
            if (!this.imPresence.equals(_equalsTo.imPresence)) {
                return false;
            }
        } else {
            if ((this.imPresence == null) ^ (_equalsTo.imPresence == null)) {
                return false;
            }
        }

        if (this.stateMessage != null && _equalsTo.stateMessage != null) {
            if (!this.stateMessage.equals(_equalsTo.stateMessage)) {
                return false;
            }
        } else {
            if ((this.stateMessage == null) ^ (_equalsTo.stateMessage == null)) {
                return false;
            }
        }

        if (this.timezone != null && _equalsTo.timezone != null) {
            if (!this.timezone.equals(_equalsTo.timezone)) {
                return false;
            }
        } else {
            if ((this.timezone == null) ^ (_equalsTo.timezone == null)) {
                return false;
            }
        }

        if (this.offset != null && _equalsTo.offset != null) {
            if (!this.offset.equals(_equalsTo.offset)) {
                return false;
            }
        } else {
            if ((this.offset == null) ^ (_equalsTo.offset == null)) {
                return false;
            }
        }

        if (this.location != null && _equalsTo.location != null) {
            if (!this.location.equals(_equalsTo.location)) {
                return false;
            }
        } else {
            if ((this.location == null) ^ (_equalsTo.location == null)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the shared instance rather than this, so every message reports the same schema
     * object.
     */
    @Override
    public Schema<PresenceState> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public String messageName() {
        return PresenceState.class.getSimpleName();
    }

    @Override
    public String messageFullName() {
        return PresenceState.class.getName();
    }

    /**
     * No field is required at this level, so a PresenceState is always reported ready to write; a
     * nested UserPresenceState is checked by its own writeTo when written.
     */
    @Override
    public boolean isInitialized(PresenceState message) {
        return true;
    }

    @Override
    public void mergeFrom(Input input, PresenceState message) throws IOException {
        // Reads tags until readFieldNumber returns 0, which marks the end of this message; fields
        // may arrive in any order, and a string field that appears twice ends with its last value.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this)) {
            switch (number) {
                case 0:
                    return;
                case 1:
                    // mergeObject merges into the existing userPresence when there is one, so
                    // nested fields absent from the input keep their earlier values;
                    // combinedPresence under number 3 behaves the same way.
                    message.userPresence = input.mergeObject(message.userPresence, UserPresenceState.getSchema());
                    break;
                case 2:
                    message.devicePresence = String.valueOf(input.readString());
                    break;
                case 3:
                    message.combinedPresence = input.mergeObject(message.combinedPresence, UserPresenceState.getSchema());
                    break;
                case 4:
                    message.imPresence = String.valueOf(input.readString());
                    break;
                case 5:
                    message.stateMessage = input.readString();
                    break;
                case 6:
                    message.timezone = input.readString();
                    break;
                case 7:
                    message.offset = input.readString();
                    break;
                case 8:
                    message.location = input.readString();
                    break;
                // Numbers outside 1 to 8 are passed to handleUnknownField instead of being stored.
                default:
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }

    @Override
    public void writeTo(Output output, PresenceState message) throws IOException {
        // Writes the non-null fields in number order and skips nulls, so an all-null PresenceState
        // writes nothing; a nested UserPresenceState whose state is null makes its writeTo throw
        // UninitializedMessageException.
        if (message.userPresence != null)
            output.writeObject(1, message.userPresence, UserPresenceState.getSchema(), false);

        if (message.devicePresence != null)
            output.writeString(2, message.devicePresence, false);

        if (message.combinedPresence != null)
            output.writeObject(3, message.combinedPresence, UserPresenceState.getSchema(), false);

        if (message.imPresence != null)
            output.writeString(4, message.imPresence, false);

        if (message.stateMessage != null)
            output.writeString(5, message.stateMessage, false);

        if (message.timezone != null)
            output.writeString(6, message.timezone, false);

        if (message.offset != null)
            output.writeString(7, message.offset, false);

        if (message.location != null)
            output.writeString(8, message.location, false);
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "userPresence";
            case 2:
                return "devicePresence";
            case 3:
                return "combinedPresence";
            case 4:
                return "imPresence";
            case 5:
                return "stateMessage";
            case 6:
                return "timezone";
            case 7:
                return "offset";
            case 8:
                return "location";
            // Any number outside 1 to 8 has no name and gives null.
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        final Integer number = __fieldMap.get(name);
        // An unknown name gives 0, the same number mergeFrom takes as the end of a message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number table filled once in the static block below; it is the reverse of
     * getFieldName and must be kept in step with it.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static {
        __fieldMap.put("userPresence", 1);
        __fieldMap.put("devicePresence", 2);
        __fieldMap.put("combinedPresence", 3);
        __fieldMap.put("imPresence", 4);
        __fieldMap.put("stateMessage", 5);
        __fieldMap.put("timezone", 6);
        __fieldMap.put("offset", 7);
        __fieldMap.put("location", 8);
    }

    @Override
    public Class<PresenceState> typeClass() {
        return PresenceState.class;
    }

    @Override
    public PresenceState newMessage() {
        // Creates a fresh empty message for protostuff to fill, unlike getDefaultInstance, which
        // returns the shared object.
        return new PresenceState();
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field, so objects that equals treats
        // as equal hash alike; with only location set to "X", the result is 13 ^ 88 = 85.
        int hashCode = 13;

        if (this.userPresence != null)
            hashCode ^= this.userPresence.hashCode();

        if (this.devicePresence != null)
            hashCode ^= this.devicePresence.hashCode();

        if (this.combinedPresence != null)
            hashCode ^= this.combinedPresence.hashCode();

        if (this.imPresence != null)
            hashCode ^= this.imPresence.hashCode();

        if (this.stateMessage != null)
            hashCode ^= this.stateMessage.hashCode();

        if (this.timezone != null)
            hashCode ^= this.timezone.hashCode();

        if (this.offset != null)
            hashCode ^= this.offset.hashCode();

        if (this.location != null)
            hashCode ^= this.location.hashCode();

        return hashCode;
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // Java serialization writes this object as a length-delimited protostuff graph, using this
        // as both message and schema.
        GraphIOUtil.writeDelimitedTo(output, this, this);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException {
        // Reads a delimited message and merges it into this object, so fields already set and
        // absent from the stream keep their values.
        GraphIOUtil.mergeDelimitedFrom(input, this, this);
    }

    public UserPresenceState getUserPresence() {
        return userPresence;
    }

    /**
     * Setting a nested value to null drops its field from the next writeTo.
     */
    public void setUserPresence(UserPresenceState userPresence) {
        this.userPresence = userPresence;
    }

    public String getDevicePresence() {
        return devicePresence == null ? null : devicePresence;
    }

    public void setDevicePresence(String devicePresence) {
        this.devicePresence = devicePresence;
    }

    public UserPresenceState getCombinedPresence() {
        return combinedPresence;
    }

    public void setCombinedPresence(UserPresenceState combinedPresence) {
        this.combinedPresence = combinedPresence;
    }

    public String getImPresence() {
        return imPresence == null ? null : imPresence;
    }

    public void setImPresence(String imPresence) {
        this.imPresence = imPresence;
    }

    public String getStateMessage() {
        return stateMessage;
    }

    public void setStateMessage(String stateMessage) {
        this.stateMessage = stateMessage;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}
