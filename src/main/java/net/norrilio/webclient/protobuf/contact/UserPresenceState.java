/*
 * Holds one presence value: a required state string plus two optional Boolean flags. The class has
 * its own protostuff schema and builds Java Externalizable serialization on top of it. The static
 * DEFAULT_INSTANCE is the schema, and the schema methods work only on the message passed in. Field
 * numbers 1 to 3 must match across mergeFrom, writeTo, getFieldName and __fieldMap. State is the
 * one field that must be set: isInitialized reports it, and writeTo enforces it.
 */
package net.norrilio.webclient.protobuf.contact;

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

public final class UserPresenceState implements Externalizable, Message<UserPresenceState>, Schema<UserPresenceState> {
    /**
     * Source-only annotation whose constants list the state strings; it is dropped at compile
     * time, and nothing here checks state against it, so setState and mergeFrom accept any string.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

        String AVAILABLE = "AVAILABLE";
        String AWAY = "AWAY";
        String BE_RIGHT_BACK = "BE_RIGHT_BACK";
        String BUSY = "BUSY";
        String DND = "DND";
        String IN_A_CALL = "IN_A_CALL";
        String IN_MEETING = "IN_MEETING";
        String OFFLINE = "OFFLINE";
        String UNAVAILABLE = "UNAVAILABLE";
    }

    public static Schema<UserPresenceState> getSchema() {
        return DEFAULT_INSTANCE;
    }

    public static UserPresenceState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance with state null; it serves as the schema, but since state is unset it cannot
     * itself be written as a message.
     */
    static final UserPresenceState DEFAULT_INSTANCE = new UserPresenceState();

    private Boolean isMediaState;
    private Boolean isUserSelectable;
    private String state;

    public UserPresenceState() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof UserPresenceState)) {
            return false;
        }

        UserPresenceState _equalsTo = (UserPresenceState) o;
        // Same null-safe comparison as in PresenceState: two nulls count as equal, exactly one
        // null as different.
        if (this.state != null && _equalsTo.state != null) {
            if (!this.state.equals(_equalsTo.state)) {
                return false;
            }
        } else {
            if ((this.state == null) ^ (_equalsTo.state == null)) {
                return false;
            }
        }

        if (this.isUserSelectable != null && _equalsTo.isUserSelectable != null) {
            if (!this.isUserSelectable.equals(_equalsTo.isUserSelectable)) {
                return false;
            }
        } else {
            if ((this.isUserSelectable == null) ^ (_equalsTo.isUserSelectable == null)) {
                return false;
            }
        }

        if (this.isMediaState != null && _equalsTo.isMediaState != null) {
            if (!this.isMediaState.equals(_equalsTo.isMediaState)) {
                return false;
            }
        } else {
            if ((this.isMediaState == null) ^ (_equalsTo.isMediaState == null)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Schema<UserPresenceState> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public String messageName() {
        return UserPresenceState.class.getSimpleName();
    }

    @Override
    public String messageFullName() {
        return UserPresenceState.class.getName();
    }

    @Override
    public boolean isInitialized(UserPresenceState message) {
        // For example, new UserPresenceState() gives false and new UserPresenceState("AWAY") gives
        // true.
        return message.state != null;
    }

    @Override
    public void mergeFrom(Input input, UserPresenceState message) throws IOException {
        // Loops until field number 0 ends the message; a field read again overwrites the earlier
        // value, and a message with no field 1 leaves state as it was.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this)) {
            switch (number) {
                case 0:
                    return;
                case 1:
                    message.state = String.valueOf(input.readString());
                    break;
                case 2:
                    message.isUserSelectable = input.readBool();
                    break;
                case 3:
                    message.isMediaState = input.readBool();
                    break;
                default:
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }

    @Override
    public void writeTo(Output output, UserPresenceState message) throws IOException {
        // The check comes before any output, so nothing is written for a message without state;
        // callers must set state first, either with setState or with the one-argument constructor.
        if (message.state == null) {
            throw new UninitializedMessageException(message);
        }

        output.writeString(1, message.state, false);
        // The two flags are written only when set, so a null Boolean and an absent field read back
        // the same way.
        if (message.isUserSelectable != null)
            output.writeBool(2, message.isUserSelectable, false);

        if (message.isMediaState != null)
            output.writeBool(3, message.isMediaState, false);
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "state";
            case 2:
                return "isUserSelectable";
            case 3:
                return "isMediaState";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, which mergeFrom reads as the end of a message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Reverse of getFieldName for numbers 1 to 3, filled once in the static block.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static {
        __fieldMap.put("state", 1);
        __fieldMap.put("isUserSelectable", 2);
        __fieldMap.put("isMediaState", 3);
    }

    @Override
    public Class<UserPresenceState> typeClass() {
        return UserPresenceState.class;
    }

    @Override
    public UserPresenceState newMessage() {
        return new UserPresenceState();
    }

    /**
     * Sets only state, which is enough for isInitialized and writeTo; the flags stay null.
     */
    public UserPresenceState(String state) {
        this.state = state;
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in each non-null field's hash; with only isUserSelectable set to
        // true, the result is 13 ^ 1231 = 1218, since Boolean.TRUE hashes to 1231.
        int hashCode = 13;

        if (this.state != null)
            hashCode ^= this.state.hashCode();

        if (this.isUserSelectable != null)
            hashCode ^= this.isUserSelectable.hashCode();

        if (this.isMediaState != null)
            hashCode ^= this.isMediaState.hashCode();

        return hashCode;
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // Goes through this class's writeTo, so it throws UninitializedMessageException when state
        // is null.
        GraphIOUtil.writeDelimitedTo(output, this, this);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException {
        // Merges a delimited message into this object, keeping values the stream does not contain.
        GraphIOUtil.mergeDelimitedFrom(input, this, this);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Boolean getIsUserSelectable() {
        return isUserSelectable;
    }

    public void setIsUserSelectable(Boolean isUserSelectable) {
        this.isUserSelectable = isUserSelectable;
    }

    public Boolean getIsMediaState() {
        return isMediaState;
    }

    public void setIsMediaState(Boolean isMediaState) {
        this.isMediaState = isMediaState;
    }

}
