/*
 * Represents an address entry with a required address string, an optional name and a required type
 * string, and acts as its own protostuff schema for reading and writing it. mergeFrom and writeTo
 * map fields 1 to 3 to address, name and type. Java serialization passes through GraphIOUtil into
 * those methods, with this object as both message and schema. The nested AddressType annotation
 * lists string constants, but type is a plain String and no code here checks values against them.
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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public final class PeopleAddress
        implements Externalizable, Message<PeopleAddress>, Schema<PeopleAddress> {

    /**
     * SOURCE retention means the annotation is discarded by the compiler; its members are ordinary
     * compile-time String constants that any code can use.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AddressType {
        String VOICE = "VOICE";
        String VOICEONLY = "VOICEONLY";
        String OSMO_MOBILE = "OSMO_MOBILE";
        String OSMO_AUTOPILOT = "OSMO_AUTOPILOT";
        String OSMO_MOBILE_CELLULAR = "OSMO_MOBILE_CELLULAR";
    }

    public static PeopleAddress getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned by getDefaultInstance, cachedSchema and getSchema; it is one
     * mutable object seen by every caller.
     */
    static final PeopleAddress DEFAULT_INSTANCE = new PeopleAddress();

    private String address;
    private String name;
    private String type;

    public PeopleAddress() {

    }

    /**
     * Sets both required fields, which is what isInitialized and writeTo need; name stays null and
     * is left out of the output.
     */
    public PeopleAddress(
            String address,
            String type
    ) {
        this.address = address;
        this.type = type;
    }

    // getters and setters

    // address

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // name

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // type

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Merges a length-delimited message into this object; fields missing from the input keep
        // their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Goes through writeTo, so this throws UninitializedMessageException when address or type
        // is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    @Override
    public Schema<PeopleAddress> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    @Override
    public PeopleAddress newMessage() {
        return new PeopleAddress();
    }

    @Override
    public Class<PeopleAddress> typeClass() {
        return PeopleAddress.class;
    }

    @Override
    public String messageName() {
        return PeopleAddress.class.getSimpleName();
    }

    @Override
    public String messageFullName() {
        return PeopleAddress.class.getName();
    }

    @Override
    public boolean isInitialized(PeopleAddress message) {
        // Both address and type must be set; name does not affect the result.
        return
                message.address != null
                        &&
                message.type != null;
    }

    public static Schema<PeopleAddress> getSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field. Because XOR is order-free,
        // address "x" with type "y" hashes the same as address "y" with type "x"; equals still
        // tells the two apart.
        int current = 13;
        if (address != null) {
            current = current ^ address.hashCode();
        }
        if (name != null) {
            current = current ^ name.hashCode();
        }
        if (type != null) {
            current = current ^ type.hashCode();
        }
        return current;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (null == other || !(other instanceof PeopleAddress)) {
            return false;
        }
        PeopleAddress msg = (PeopleAddress) other;

        // Each field matches when both sides are null or both hold equal strings; the XOR branch
        // rejects the case where only one side is null.
        if (address != null && msg.address != null) {
            if (!address.equals(msg.address)) {
                return false;
            }
        } else if (address != null ^ msg.address != null) {
            return false;
        }

        if (name != null && msg.name != null) {
            if (!name.equals(msg.name)) {
                return false;
            }
        } else if (name != null ^ msg.name != null) {
            return false;
        }

        if (type != null && msg.type != null) {
            if (!type.equals(msg.type)) {
                return false;
            }
        } else if (type != null ^ msg.type != null) {
            return false;
        }

        return true;
    }

    @Override
    public void mergeFrom(Input input, PeopleAddress message) throws IOException {
        while (true) {
            // Loops until readFieldNumber returns 0. Field order in the input does not matter, and
            // a repeated field keeps the last value read.
            int number = input.readFieldNumber(this);
            switch (number) {
                case 0:
                    return;

                case 1:
                    message.address = input.readString();
                    break;

                case 2:
                    message.name = input.readString();
                    break;

                case 3:
                    // String.valueOf returns a non-null String argument unchanged, so any string
                    // read here is stored just as fields 1 and 2 are.
                    message.type = String.valueOf(input.readString());
                    break;

                default:
                    // Numbers other than 1 to 3 go to handleUnknownField and are not stored.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, PeopleAddress message) throws IOException {
        // Field 1 is checked before anything is written.
        if (message.address == null) throw new UninitializedMessageException(message);
        output.writeString(1, message.address, false);

        if (message.name != null) {
            output.writeString(2, message.name, false);
        }

        // type is checked only after fields 1 and 2 have been written, so a missing type throws
        // with part of the message already sent to the output.
        if (message.type == null) throw new UninitializedMessageException(message);
        output.writeString(3, message.type, false);
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "address";
            case 2:
                return "name";
            case 3:
                return "type";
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
     * gives 0 for any name not in it.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static {
        __fieldMap.put("address", 1);
        __fieldMap.put("name", 2);
        __fieldMap.put("type", 3);
    }

}
