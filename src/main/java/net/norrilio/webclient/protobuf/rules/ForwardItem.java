/*
 * Holds a forwarding target made of a required address and an optional contact id, and acts as its
 * own protostuff schema, so one class both carries the data and reads and writes it. Java
 * serialization goes through readExternal and writeExternal, which hand the stream to GraphIOUtil
 * with this object as both message and schema. Those calls reach mergeFrom and writeTo, which map
 * field 1 to address and field 2 to contactId. isInitialized, writeTo and equals all treat address
 * as the field that must be set, while contactId may stay null.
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

public final class ForwardItem
        implements Externalizable, Message<ForwardItem>, Schema<ForwardItem> {


    public static ForwardItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The single instance returned by getDefaultInstance, cachedSchema and getSchema. As a schema
     * it keeps no per-message state, since each schema method works on the message passed in. As a
     * message, though, it is one mutable object shared by every caller.
     */
    static final ForwardItem DEFAULT_INSTANCE = new ForwardItem();

    private String address;
    private String contactId;

    public ForwardItem() {

    }

    /**
     * Sets only the required address; contactId stays null, and writeTo then skips field 2.
     */
    public ForwardItem(
            String address
    ) {
        this.address = address;
    }

    // getters and setters

    // address

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // contactId

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Reads a length-delimited message from the stream and merges it into this object, so
        // fields absent from the input keep their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Goes through writeTo, so this throws UninitializedMessageException when address is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    @Override
    public Schema<ForwardItem> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    @Override
    public ForwardItem newMessage() {
        return new ForwardItem();
    }

    @Override
    public Class<ForwardItem> typeClass() {
        return ForwardItem.class;
    }

    @Override
    public String messageName() {
        return ForwardItem.class.getSimpleName();
    }

    @Override
    public String messageFullName() {
        return ForwardItem.class.getName();
    }

    @Override
    public boolean isInitialized(ForwardItem message) {
        // address is the only required field; contactId does not affect the result.
        return
                message.address != null;
    }

    public static Schema<ForwardItem> getSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public int hashCode() {
        // Starts from 13 and XORs in the hash of each non-null field. Example: address "a" (hash
        // 97) with no contactId gives 13 ^ 97 = 108. Because XOR is order-free, an item whose
        // address and contactId are the same string hashes back to 13.
        int current = 13;
        if (address != null) {
            current = current ^ address.hashCode();
        }
        if (contactId != null) {
            current = current ^ contactId.hashCode();
        }
        return current;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (null == other || !(other instanceof ForwardItem)) {
            return false;
        }
        ForwardItem msg = (ForwardItem) other;

        // A field matches when both sides are null or both hold equal strings; the XOR branch
        // rejects the case where only one side is null.
        if (address != null && msg.address != null) {
            if (!address.equals(msg.address)) {
                return false;
            }
        } else if (address != null ^ msg.address != null) {
            return false;
        }

        if (contactId != null && msg.contactId != null) {
            if (!contactId.equals(msg.contactId)) {
                return false;
            }
        } else if (contactId != null ^ msg.contactId != null) {
            return false;
        }

        return true;
    }

    @Override
    public void mergeFrom(Input input, ForwardItem message) throws IOException {
        while (true) {
            // readFieldNumber returns 0 once the message ends, and that is the loop's only normal
            // exit. Fields may arrive in any order, and a repeated field overwrites the earlier
            // value.
            int number = input.readFieldNumber(this);
            switch (number) {
                case 0:
                    return;

                case 1:
                    message.address = input.readString();
                    break;

                case 2:
                    message.contactId = input.readString();
                    break;

                default:
                    // Numbers other than 1 and 2 are passed back to the input through
                    // handleUnknownField and are not stored.
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, ForwardItem message) throws IOException {
        // The check comes before any output, so this item writes nothing at all when address is
        // missing.
        if (message.address == null) throw new UninitializedMessageException(message);
        output.writeString(1, message.address, false);

        if (message.contactId != null) {
            output.writeString(2, message.contactId, false);
        }
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "address";
            case 2:
                return "contactId";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        // Names not in the table, including null, yield 0, a number no field uses.
        return __fieldMap.containsKey(name) ? __fieldMap.get(name) : 0;
    }

    /**
     * Name-to-number table; it must stay in step with getFieldName and with the numbers used in
     * mergeFrom and writeTo.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static {
        __fieldMap.put("address", 1);
        __fieldMap.put("contactId", 2);
    }

}
