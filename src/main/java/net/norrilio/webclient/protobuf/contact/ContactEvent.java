/*
 * Protostuff message types for contact events. An outer ContactEvent holds a required type string
 * and optional nested records for presence, contact-list, group, connection, import-error,
 * oversize-attribute and contact-limit events. Each class is its own Schema, and a static
 * DEFAULT_INSTANCE serves as both its default message and its schema. Reading goes through
 * mergeFrom, which dispatches on field numbers until the input returns 0. Writing goes through
 * writeTo, which emits only non-null fields under fixed numbers. Java serialization delegates to
 * GraphIOUtil's delimited format, which runs those same two methods.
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

/**
 * Implements Message and Schema on itself, so one class carries both the data and the wire rules.
 * Externalizable needs the public no-argument constructor below, which java.io calls before
 * readExternal fills the new instance.
 */
public final class ContactEvent implements Externalizable, Message<ContactEvent>, Schema<ContactEvent> {

    /**
     * Declared explicitly because the String constructor below would otherwise remove the implicit
     * one. newMessage and Externalizable deserialization both create empty instances through it.
     */
    public ContactEvent() {
    }

    /**
     * Sets only the required type. The nested events stay null, so writeTo leaves them out until
     * their setters are called.
     */
    public ContactEvent(final String type) {
        this.type = type;
    }

    /**
     * Returns the shared DEFAULT_INSTANCE itself, not a copy. It is mutable, so a setter called on
     * it changes what every later caller of this method, getSchema and cachedSchema sees.
     */
    public static ContactEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the same object as getDefaultInstance, viewed as a Schema. The schema methods read
     * and write the message argument they are given, so using this instance as a schema does not
     * touch its own fields.
     */
    public static Schema<ContactEvent> getSchema() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built during class initialization with every field null. isInitialized therefore reports it
     * as incomplete, and writing it directly would throw because type is null.
     */
    static final ContactEvent DEFAULT_INSTANCE = new ContactEvent();

    /**
     * Required. writeTo throws UninitializedMessageException when it is null, and isInitialized
     * checks only this field. It travels as field number 1.
     */
    private String type;
    /**
     * These optional nested messages take wire numbers 2 through 8 in declaration order. Nothing
     * in this class limits how many are set at once, and writeTo emits every non-null one.
     */
    private PresenceChangedEvent presenceChangedEvent;
    private ContactListChangedEvent contactListChangedEvent;
    private ContactGroupChangedEvent contactGroupChangedEvent;
    private ConnectionStatus connectionStatus;
    private ImportLineErrorEvent importLineErrorEvent;
    private OversizeAttributesEvent oversizedAttributesEvent;
    private MaxContactsReachedEvent maxContactsReachedEvent;

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public PresenceChangedEvent getPresenceChangedEvent() {
        return presenceChangedEvent;
    }

    public void setPresenceChangedEvent(final PresenceChangedEvent presenceChangedEvent) {
        this.presenceChangedEvent = presenceChangedEvent;
    }

    public ContactListChangedEvent getContactListChangedEvent() {
        return contactListChangedEvent;
    }

    public void setContactListChangedEvent(final ContactListChangedEvent contactListChangedEvent) {
        this.contactListChangedEvent = contactListChangedEvent;
    }

    public ContactGroupChangedEvent getContactGroupChangedEvent() {
        return contactGroupChangedEvent;
    }

    public void setContactGroupChangedEvent(final ContactGroupChangedEvent contactGroupChangedEvent) {
        this.contactGroupChangedEvent = contactGroupChangedEvent;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(final ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public ImportLineErrorEvent getImportLineErrorEvent() {
        return importLineErrorEvent;
    }

    public void setImportLineErrorEvent(final ImportLineErrorEvent importLineErrorEvent) {
        this.importLineErrorEvent = importLineErrorEvent;
    }

    public OversizeAttributesEvent getOversizedAttributesEvent() {
        return oversizedAttributesEvent;
    }

    public void setOversizedAttributesEvent(final OversizeAttributesEvent oversizedAttributesEvent) {
        this.oversizedAttributesEvent = oversizedAttributesEvent;
    }

    public MaxContactsReachedEvent getMaxContactsReachedEvent() {
        return maxContactsReachedEvent;
    }

    public void setMaxContactsReachedEvent(final MaxContactsReachedEvent maxContactsReachedEvent) {
        this.maxContactsReachedEvent = maxContactsReachedEvent;
    }

    // java serialization

    public void readExternal(final ObjectInput in) throws IOException {
        // Reads a length prefix and then merges the body into this instance, with this object
        // acting as its own schema. Fields present in the stream are set or merged; fields absent
        // from it keep their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(final ObjectOutput out) throws IOException {
        // Writes the length-prefixed graph form through writeTo, so a null type makes Java
        // serialization fail with UninitializedMessageException.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ContactEvent> cachedSchema() {
        // Message view of the same shared instance. Protostuff uses it when a ContactEvent is
        // serialized as a Message rather than with an explicit schema.
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ContactEvent newMessage() {
        // Gives protostuff a fresh, empty target whenever it must build a ContactEvent during
        // reading, for example when a parent message holds this type and its current value is
        // null.
        return new ContactEvent();
    }

    public Class<ContactEvent> typeClass() {
        return ContactEvent.class;
    }

    public String messageName() {
        // Returns the unqualified class name. For the nested classes below, getSimpleName gives
        // just the inner name, such as PresenceChangedEvent, without the outer class.
        return ContactEvent.class.getSimpleName();
    }

    public String messageFullName() {
        // Uses Class.getName, the binary name. For nested classes this contains a dollar sign, for
        // example net.norrilio.webclient.protobuf.contact.ContactEvent$PresenceChangedEvent.
        return ContactEvent.class.getName();
    }

    public boolean isInitialized(final ContactEvent message) {
        // Mirrors the writeTo check: only type is required. Nested events are not inspected, so an
        // event holding a PresenceChangedEvent whose newState is null still counts as initialized
        // here.
        return message.type != null;
    }

    /**
     * Acts on the message argument, not on this. That lets the shared DEFAULT_INSTANCE serve as
     * the schema for any target instance without changing its own state.
     */
    public void mergeFrom(final Input input, final ContactEvent message) throws IOException {
        // readFieldNumber returns 0 once the message body ends, and case 0 is the loop's only
        // normal exit. If a number appears twice, a later string replaces an earlier one, and a
        // later nested message merges into the object already held.
        for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch (number) {
            case 0:
                return;
            case 1:
                message.type = String.valueOf(input.readString());
                break;
            case 2:
                // The current value, which may be null, is handed to mergeObject. When it is null,
                // the nested schema's newMessage supplies a new instance; otherwise the data
                // merges into the existing object, and the result is stored back.
                message.presenceChangedEvent = input.mergeObject(message.presenceChangedEvent, PresenceChangedEvent.getSchema());
                break;
            case 3:
                message.contactListChangedEvent = input.mergeObject(message.contactListChangedEvent, ContactListChangedEvent.getSchema());
                break;
            case 4:
                message.contactGroupChangedEvent = input.mergeObject(message.contactGroupChangedEvent, ContactGroupChangedEvent.getSchema());
                break;
            case 5:
                message.connectionStatus = input.mergeObject(message.connectionStatus, ConnectionStatus.getSchema());
                break;
            case 6:
                message.importLineErrorEvent = input.mergeObject(message.importLineErrorEvent, ImportLineErrorEvent.getSchema());
                break;
            case 7:
                message.oversizedAttributesEvent = input.mergeObject(message.oversizedAttributesEvent, OversizeAttributesEvent.getSchema());
                break;
            case 8:
                message.maxContactsReachedEvent = input.mergeObject(message.maxContactsReachedEvent, MaxContactsReachedEvent.getSchema());
                break;
            default:
                // Any number outside 1 to 8 goes to protostuff's unknown-field handling with this
                // schema, rather than to one of the cases above.
                input.handleUnknownField(number, this);
            }
        }
    }

    public void writeTo(final Output output, final ContactEvent message) throws IOException {
        // Checked before anything is written, so a missing type produces no output from this
        // method.
        if (message.type == null)
            throw new UninitializedMessageException(message);
        // The false argument tells protostuff the field is not repeated.
        output.writeString(1, message.type, false);

        // Each nested event is written only when non-null, under the same number mergeFrom reads
        // it from. Changing a number means changing the matching case in mergeFrom, the
        // getFieldName entry and the __fieldMap entry together.
        if (message.presenceChangedEvent != null)
            output.writeObject(2, message.presenceChangedEvent, PresenceChangedEvent.getSchema(), false);

        if (message.contactListChangedEvent != null)
             output.writeObject(3, message.contactListChangedEvent, ContactListChangedEvent.getSchema(), false);

        if (message.contactGroupChangedEvent != null)
             output.writeObject(4, message.contactGroupChangedEvent, ContactGroupChangedEvent.getSchema(), false);

        if (message.connectionStatus != null)
             output.writeObject(5, message.connectionStatus, ConnectionStatus.getSchema(), false);

        if (message.importLineErrorEvent != null)
             output.writeObject(6, message.importLineErrorEvent, ImportLineErrorEvent.getSchema(), false);

        if (message.oversizedAttributesEvent != null)
             output.writeObject(7, message.oversizedAttributesEvent, OversizeAttributesEvent.getSchema(), false);

        if (message.maxContactsReachedEvent != null)
             output.writeObject(8, message.maxContactsReachedEvent, MaxContactsReachedEvent.getSchema(), false);
    }

    /**
     * Reverse of getFieldNumber. Any number the class does not use, including 0, gives null.
     */
    public String getFieldName(final int number) {
        switch (number) {
        case 1:
            return "type";
        case 2:
            return "presenceChangedEvent";
        case 3:
            return "contactListChangedEvent";
        case 4:
            return "contactGroupChangedEvent";
        case 5:
            return "connectionStatus";
        case 6:
            return "importLineErrorEvent";
        case 7:
            return "oversizedAttributesEvent";
        case 8:
            return "maxContactsReachedEvent";
        default:
            return null;
        }
    }

    public int getFieldNumber(final String name) {
        // An unknown name, or null (HashMap accepts null keys), yields 0. That is the same value
        // readFieldNumber uses for end of message, so 0 never names a real field.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once by the static block below and only read afterwards. It must hold exactly the
     * name and number pairs that getFieldName returns.
     */
    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();

    static {
        __fieldMap.put("type", 1);
        __fieldMap.put("presenceChangedEvent", 2);
        __fieldMap.put("contactListChangedEvent", 3);
        __fieldMap.put("contactGroupChangedEvent", 4);
        __fieldMap.put("connectionStatus", 5);
        __fieldMap.put("importLineErrorEvent", 6);
        __fieldMap.put("oversizedAttributesEvent", 7);
        __fieldMap.put("maxContactsReachedEvent", 8);
    }

    /**
     * Compares field by field, null-safely. Two nulls match, a null against a value fails, and two
     * values are compared with their own equals, so nested events compare through the nested
     * classes' equals.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || !(obj instanceof ContactEvent)) {
           return false;
        }

        final ContactEvent typedObject = (ContactEvent) obj;
        // The else-if XOR is true only when exactly one side is null. For example, "A" against
        // null gives true ^ false, which returns false. Null against null gives false ^ false and
        // falls through to the next field.
        if (type != null && typedObject.type != null) {
            if (!type.equals(typedObject.type)) {
                return false;
            }
        } else if (type != null ^ typedObject.type != null) {
            return false;
        }
        if (presenceChangedEvent != null && typedObject.presenceChangedEvent != null) {
            if (!presenceChangedEvent.equals(typedObject.presenceChangedEvent)) {
                return false;
            }
        } else if (presenceChangedEvent != null ^ typedObject.presenceChangedEvent != null) {
            return false;
        }
        if (contactListChangedEvent != null && typedObject.contactListChangedEvent != null) {
            if (!contactListChangedEvent.equals(typedObject.contactListChangedEvent)) {
                return false;
            }
        } else if (contactListChangedEvent != null ^ typedObject.contactListChangedEvent != null) {
            return false;
        }
        if (contactGroupChangedEvent != null && typedObject.contactGroupChangedEvent != null) {
            if (!contactGroupChangedEvent.equals(typedObject.contactGroupChangedEvent)) {
                return false;
            }
        } else if (contactGroupChangedEvent != null ^ typedObject.contactGroupChangedEvent != null) {
            return false;
        }
        if (connectionStatus != null && typedObject.connectionStatus != null) {
            if (!connectionStatus.equals(typedObject.connectionStatus)) {
                return false;
            }
        } else if (connectionStatus != null ^ typedObject.connectionStatus != null) {
            return false;
        }
        if (importLineErrorEvent != null && typedObject.importLineErrorEvent != null) {
            if (!importLineErrorEvent.equals(typedObject.importLineErrorEvent)) {
                return false;
            }
        } else if (importLineErrorEvent != null ^ typedObject.importLineErrorEvent != null) {
            return false;
        }
        if (oversizedAttributesEvent != null && typedObject.oversizedAttributesEvent != null) {
            if (!oversizedAttributesEvent.equals(typedObject.oversizedAttributesEvent)) {
                return false;
            }
        } else if (oversizedAttributesEvent != null ^ typedObject.oversizedAttributesEvent != null) {
            return false;
        }
        if (maxContactsReachedEvent != null && typedObject.maxContactsReachedEvent != null) {
            if (!maxContactsReachedEvent.equals(typedObject.maxContactsReachedEvent)) {
                return false;
            }
        } else if (maxContactsReachedEvent != null ^ typedObject.maxContactsReachedEvent != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in the hash of each non-null field, so null fields add nothing and
        // field order does not matter. Example: with only type set to "A", whose String hash is
        // 65, the result is 13 ^ 65 = 76.
        int hashCode = 13;
        if (type != null) {
            hashCode = hashCode ^ type.hashCode();
        }
        if (presenceChangedEvent != null) {
            hashCode = hashCode ^ presenceChangedEvent.hashCode();
        }
        if (contactListChangedEvent != null) {
            hashCode = hashCode ^ contactListChangedEvent.hashCode();
        }
        if (contactGroupChangedEvent != null) {
            hashCode = hashCode ^ contactGroupChangedEvent.hashCode();
        }
        if (connectionStatus != null) {
            hashCode = hashCode ^ connectionStatus.hashCode();
        }
        if (importLineErrorEvent != null) {
            hashCode = hashCode ^ importLineErrorEvent.hashCode();
        }
        if (oversizedAttributesEvent != null) {
            hashCode = hashCode ^ oversizedAttributesEvent.hashCode();
        }
        if (maxContactsReachedEvent != null) {
            hashCode = hashCode ^ maxContactsReachedEvent.hashCode();
        }

        return hashCode;
    }

    /**
     * SOURCE retention means the compiler discards this annotation. Only its String constants
     * remain, and because they are compile-time constants they are copied into the code that uses
     * them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
        /**
         * Plain string values. Nothing in this class checks that type or any nested eventType
         * holds one of them.
         */
        String CONTACT_PRESENCE_CHANGE = "CONTACT_PRESENCE_CHANGE";
        String IMPORT_LINE_ERROR = "IMPORT_LINE_ERROR";
        String OVERSIZE_ATTRIBUTES = "OVERSIZE_ATTRIBUTES";
        String MAX_CONTACTS_REACHED = "MAX_CONTACTS_REACHED";
        String CONTACT_LIST_CHANGED = "CONTACT_LIST_CHANGED";
        String CONTACT_GROUP_CHANGED = "CONTACT_GROUP_CHANGED";
        String CONNECTION_STATUS = "CONNECTION_STATUS";
    }

    // Inner classes

    public static final class PresenceChangedEvent implements Externalizable, Message<PresenceChangedEvent>, Schema<PresenceChangedEvent> {

        /**
         * Declared because the PresenceState constructor below would otherwise remove the implicit
         * no-argument constructor that newMessage and Externalizable deserialization rely on.
         */
        public PresenceChangedEvent() {
        }

        /**
         * Sets only the required newState. The three string fields stay null and are skipped on
         * write.
         */
        public PresenceChangedEvent(final PresenceState newState) {
            this.newState = newState;
        }

        public static PresenceChangedEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Schema<PresenceChangedEvent> getSchema() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema for this nested type. It is built with newState null, so
         * isInitialized reports it as incomplete.
         */
        static final PresenceChangedEvent DEFAULT_INSTANCE = new PresenceChangedEvent();

        /**
         * On the wire: eventType is 1, presenceuid 2, imaddress 3 and newState 4. Only newState is
         * required.
         */
        private String eventType;
        private String presenceuid;
        private String imaddress;
        private PresenceState newState;

        public String getEventType() {
            return eventType;
        }

        public void setEventType(final String eventType) {
            this.eventType = eventType;
        }

        public String getPresenceuid() {
            return presenceuid;
        }

        public void setPresenceuid(final String presenceuid) {
            this.presenceuid = presenceuid;
        }

        public String getImaddress() {
            return imaddress;
        }

        public void setImaddress(final String imaddress) {
            this.imaddress = imaddress;
        }

        public PresenceState getNewState() {
            return newState;
        }

        public void setNewState(final PresenceState newState) {
            this.newState = newState;
        }

        // java serialization

        public void readExternal(final ObjectInput in) throws IOException {
            // Uses the same delimited graph format as the outer class, merging into this instance
            // through this class's own mergeFrom.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(final ObjectOutput out) throws IOException {
            // Fails through writeTo with UninitializedMessageException when newState is null.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<PresenceChangedEvent> cachedSchema() {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public PresenceChangedEvent newMessage() {
            return new PresenceChangedEvent();
        }

        public Class<PresenceChangedEvent> typeClass() {
            return PresenceChangedEvent.class;
        }

        public String messageName() {
            return PresenceChangedEvent.class.getSimpleName();
        }

        public String messageFullName() {
            return PresenceChangedEvent.class.getName();
        }

        public boolean isInitialized(final PresenceChangedEvent message) {
            // Only newState is required; the three strings may all be null.
            return message.newState != null;
        }

        public void mergeFrom(final Input input, final PresenceChangedEvent message) throws IOException {
            // Reads until field number 0. A repeated number replaces a string field, or merges
            // into the PresenceState already held for number 4.
            for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
                switch (number) {
                case 0:
                    return;
                case 1:
                    message.eventType = String.valueOf(input.readString());
                    break;
                case 2:
                    message.presenceuid = input.readString();
                    break;
                case 3:
                    message.imaddress = input.readString();
                    break;
                case 4:
                    // PresenceState's own schema decides how the nested body is read. Passing the
                    // existing newState lets a second occurrence of field 4 merge into it instead
                    // of replacing it.
                    message.newState = input.mergeObject(message.newState, PresenceState.getSchema());
                    break;
                default:
                    input.handleUnknownField(number, this);
                }
            }
        }

        public void writeTo(final Output output, final PresenceChangedEvent message) throws IOException {
            // The optional strings are written first, each only when non-null, in numeric order 1
            // to 3.
            if (message.eventType != null) {
                output.writeString(1, message.eventType, false);
            }

            if (message.presenceuid != null) {
                output.writeString(2, message.presenceuid, false);
            }

            if (message.imaddress != null) {
                output.writeString(3, message.imaddress, false);
            }

            // newState is required: a null here throws UninitializedMessageException, unlike the
            // optional strings.
            if (message.newState == null) {
                throw new UninitializedMessageException(message);
            }
            output.writeObject(4, message.newState, PresenceState.getSchema(), false);
        }

        /**
         * Maps 1 to 4 back to field names; any other number gives null.
         */
        public String getFieldName(final int number) {
            switch (number) {
            case 1:
                return "eventType";
            case 2:
                return "presenceuid";
            case 3:
                return "imaddress";
            case 4:
                return "newState";
            default:
                return null;
            }
        }

        public int getFieldNumber(final String name) {
            // Unknown names map to 0, matching the outer class's convention.
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * A separate map from the outer class's __fieldMap. The same name, such as eventType, maps
         * to different numbers in different nested classes.
         */
        private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();

        static {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("presenceuid", 2);
            __fieldMap.put("imaddress", 3);
            __fieldMap.put("newState", 4);
        }

        /**
         * Compares all four fields with the same null-safe pattern as the outer equals, including
         * newState through PresenceState's equals.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null || !(obj instanceof PresenceChangedEvent)) {
               return false;
            }

            final PresenceChangedEvent typedObject = (PresenceChangedEvent) obj;
            if (eventType != null && typedObject.eventType != null) {
                if (!eventType.equals(typedObject.eventType)) {
                    return false;
                }
            } else if (eventType != null ^ typedObject.eventType != null) {
                return false;
            }
            if (presenceuid != null && typedObject.presenceuid != null) {
                if (!presenceuid.equals(typedObject.presenceuid)) {
                    return false;
                }
            } else if (presenceuid != null ^ typedObject.presenceuid != null) {
                return false;
            }
            if (imaddress != null && typedObject.imaddress != null) {
                if (!imaddress.equals(typedObject.imaddress)) {
                    return false;
                }
            } else if (imaddress != null ^ typedObject.imaddress != null) {
                return false;
            }
            if (newState != null && typedObject.newState != null) {
                if (!newState.equals(typedObject.newState)) {
                    return false;
                }
            } else if (newState != null ^ typedObject.newState != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Uses the same XOR scheme as the outer hashCode. Two fields holding equal strings
            // cancel each other out: presenceuid and imaddress both "A" contribute 65 ^ 65 = 0,
            // leaving 13 plus the other fields.
            int hashCode = 13;
            if (eventType != null) {
                hashCode = hashCode ^ eventType.hashCode();
            }
            if (presenceuid != null) {
                hashCode = hashCode ^ presenceuid.hashCode();
            }
            if (imaddress != null) {
                hashCode = hashCode ^ imaddress.hashCode();
            }
            if (newState != null) {
                hashCode = hashCode ^ newState.hashCode();
            }

            return hashCode;
        }
    }

    /**
     * No constructor is declared, so the implicit public no-argument one serves newMessage and
     * Externalizable. Wire numbers start at 2: eventType 2, userId 3, contactId 4. Number 1 has no
     * field here.
     */
    public static final class ContactListChangedEvent implements Externalizable, Message<ContactListChangedEvent>, Schema<ContactListChangedEvent> {

        public static ContactListChangedEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Schema<ContactListChangedEvent> getSchema() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema. Because isInitialized always returns true, even this all-null
         * instance counts as complete.
         */
        static final ContactListChangedEvent DEFAULT_INSTANCE = new ContactListChangedEvent();

        private String eventType;
        private String userId;
        private String contactId;

        public String getEventType() {
            return eventType;
        }

        public void setEventType(final String eventType) {
            this.eventType = eventType;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(final String userId) {
            this.userId = userId;
        }

        public String getContactId() {
            return contactId;
        }

        public void setContactId(final String contactId) {
            this.contactId = contactId;
        }

        // java serialization

        public void readExternal(final ObjectInput in) throws IOException {
            // Delimited graph read, merged into this instance through mergeFrom.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(final ObjectOutput out) throws IOException {
            // Every field is optional, so writing never fails on a missing field. An instance with
            // all fields null writes an empty body behind its length prefix.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<ContactListChangedEvent> cachedSchema() {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ContactListChangedEvent newMessage() {
            return new ContactListChangedEvent();
        }

        public Class<ContactListChangedEvent> typeClass() {
            return ContactListChangedEvent.class;
        }

        public String messageName() {
            return ContactListChangedEvent.class.getSimpleName();
        }

        public String messageFullName() {
            return ContactListChangedEvent.class.getName();
        }

        public boolean isInitialized(final ContactListChangedEvent message) {
            // No required fields, so every instance passes, including one with all fields null.
            return true;
        }

        public void mergeFrom(final Input input, final ContactListChangedEvent message) throws IOException {
            // Reads until number 0. Numbers 2 to 4 fill the three fields; any other number,
            // including 1, goes to handleUnknownField.
            for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
                switch (number) {
                case 0:
                    return;
                case 2:
                    message.eventType = String.valueOf(input.readString());
                    break;
                case 3:
                    message.userId = input.readString();
                    break;
                case 4:
                    message.contactId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
                }
            }
        }

        public void writeTo(final Output output, final ContactListChangedEvent message) throws IOException {
            // Writes each non-null string under the same number mergeFrom reads it from, in the
            // order 2, 3, 4.
            if (message.eventType != null) {
                output.writeString(2, message.eventType, false);
            }

            if (message.userId != null) {
                output.writeString(3, message.userId, false);
            }

            if (message.contactId != null) {
                output.writeString(4, message.contactId, false);
            }
        }

        /**
         * Only numbers 2 to 4 have names here; 1 and every other number give null.
         */
        public String getFieldName(final int number) {
            switch (number) {
            case 2:
                return "eventType";
            case 3:
                return "userId";
            case 4:
                return "contactId";
            default:
                return null;
            }
        }

        public int getFieldNumber(final String name) {
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * The pairs must match getFieldName. Here eventType maps to 2, unlike 1 in
         * PresenceChangedEvent and ConnectionStatus.
         */
        private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();

        static {
            __fieldMap.put("eventType", 2);
            __fieldMap.put("userId", 3);
            __fieldMap.put("contactId", 4);
        }

        /**
         * Compares eventType, userId and contactId null-safely, in that order, returning false at
         * the first mismatch.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null || !(obj instanceof ContactListChangedEvent)) {
               return false;
            }

            final ContactListChangedEvent typedObject = (ContactListChangedEvent) obj;
            if (eventType != null && typedObject.eventType != null) {
                if (!eventType.equals(typedObject.eventType)) {
                    return false;
                }
            } else if (eventType != null ^ typedObject.eventType != null) {
                return false;
            }
            if (userId != null && typedObject.userId != null) {
                if (!userId.equals(typedObject.userId)) {
                    return false;
                }
            } else if (userId != null ^ typedObject.userId != null) {
                return false;
            }
            if (contactId != null && typedObject.contactId != null) {
                if (!contactId.equals(typedObject.contactId)) {
                    return false;
                }
            } else if (contactId != null ^ typedObject.contactId != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // XORs 13 with each non-null field's hash. With only userId set to "A", the result is
            // 13 ^ 65 = 76.
            int hashCode = 13;
            if (eventType != null) {
                hashCode = hashCode ^ eventType.hashCode();
            }
            if (userId != null) {
                hashCode = hashCode ^ userId.hashCode();
            }
            if (contactId != null) {
                hashCode = hashCode ^ contactId.hashCode();
            }

            return hashCode;
        }
    }

    /**
     * Same shape as ContactListChangedEvent, with groupId in place of contactId and every number
     * one higher: eventType 3, userId 4, groupId 5.
     */
    public static final class ContactGroupChangedEvent implements Externalizable, Message<ContactGroupChangedEvent>, Schema<ContactGroupChangedEvent> {

        /**
         * Behaves like the implicit constructor; newMessage and Externalizable deserialization
         * create instances through it.
         */
        public ContactGroupChangedEvent() {
        }

        public static ContactGroupChangedEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Schema<ContactGroupChangedEvent> getSchema() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema. Since isInitialized returns true unconditionally, this empty
         * instance is treated as complete.
         */
        static final ContactGroupChangedEvent DEFAULT_INSTANCE = new ContactGroupChangedEvent();

        private String eventType;
        private String userId;
        private String groupId;

        public String getEventType() {
            return eventType;
        }

        public void setEventType(final String eventType) {
            this.eventType = eventType;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(final String userId) {
            this.userId = userId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(final String groupId) {
            this.groupId = groupId;
        }

        // java serialization

        public void readExternal(final ObjectInput in) throws IOException {
            // Merges the delimited graph body into this instance through mergeFrom.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(final ObjectOutput out) throws IOException {
            // Every field is optional, so this write cannot hit the uninitialized-message check.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<ContactGroupChangedEvent> cachedSchema() {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ContactGroupChangedEvent newMessage() {
            return new ContactGroupChangedEvent();
        }

        public Class<ContactGroupChangedEvent> typeClass() {
            return ContactGroupChangedEvent.class;
        }

        public String messageName() {
            return ContactGroupChangedEvent.class.getSimpleName();
        }

        public String messageFullName() {
            return ContactGroupChangedEvent.class.getName();
        }

        public boolean isInitialized(final ContactGroupChangedEvent message) {
            // No required fields, so every instance is initialized.
            return true;
        }

        public void mergeFrom(final Input input, final ContactGroupChangedEvent message) throws IOException {
            // Numbers 3 to 5 fill the fields. Numbers 1 and 2 are not used by this class and go to
            // handleUnknownField like any other unknown number.
            for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
                switch (number) {
                case 0:
                    return;
                case 3:
                    message.eventType = String.valueOf(input.readString());
                    break;
                case 4:
                    message.userId = input.readString();
                    break;
                case 5:
                    message.groupId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
                }
            }
        }

        public void writeTo(final Output output, final ContactGroupChangedEvent message) throws IOException {
            // Writes only non-null fields, under 3, 4 and 5, matching the cases in mergeFrom.
            if (message.eventType != null) {
                output.writeString(3, message.eventType, false);
            }

            if (message.userId != null) {
                output.writeString(4, message.userId, false);
            }

            if (message.groupId != null) {
                output.writeString(5, message.groupId, false);
            }
        }

        /**
         * Only numbers 3 to 5 have names; everything else gives null.
         */
        public String getFieldName(final int number) {
            switch (number) {
            case 3:
                return "eventType";
            case 4:
                return "userId";
            case 5:
                return "groupId";
            default:
                return null;
            }
        }

        public int getFieldNumber(final String name) {
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * eventType maps to 3 here. Each nested class keeps its own numbering, so these maps
         * cannot be shared between classes.
         */
        private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();

        static {
            __fieldMap.put("eventType", 3);
            __fieldMap.put("userId", 4);
            __fieldMap.put("groupId", 5);
        }

        /**
         * Null-safe comparison of eventType, userId and groupId; two instances with all fields
         * null are equal.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null || !(obj instanceof ContactGroupChangedEvent)) {
               return false;
            }

            final ContactGroupChangedEvent typedObject = (ContactGroupChangedEvent) obj;
            if (eventType != null && typedObject.eventType != null) {
                if (!eventType.equals(typedObject.eventType)) {
                    return false;
                }
            } else if (eventType != null ^ typedObject.eventType != null) {
                return false;
            }
            if (userId != null && typedObject.userId != null) {
                if (!userId.equals(typedObject.userId)) {
                    return false;
                }
            } else if (userId != null ^ typedObject.userId != null) {
                return false;
            }
            if (groupId != null && typedObject.groupId != null) {
                if (!groupId.equals(typedObject.groupId)) {
                    return false;
                }
            } else if (groupId != null ^ typedObject.groupId != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // XORs 13 with each non-null field's hash, so an instance with all fields null hashes
            // to 13.
            int hashCode = 13;
            if (eventType != null) {
                hashCode = hashCode ^ eventType.hashCode();
            }
            if (userId != null) {
                hashCode = hashCode ^ userId.hashCode();
            }
            if (groupId != null) {
                hashCode = hashCode ^ groupId.hashCode();
            }

            return hashCode;
        }
    }

    /**
     * Three optional strings: eventType 1, area 2, status 3. The getters list area before status,
     * but the numbers come from the cases and the map below.
     */
    public static final class ConnectionStatus implements Externalizable, Message<ConnectionStatus>, Schema<ConnectionStatus> {

        public static ConnectionStatus getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Schema<ConnectionStatus> getSchema() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema. All fields are optional, so it passes isInitialized.
         */
        static final ConnectionStatus DEFAULT_INSTANCE = new ConnectionStatus();

        private String eventType;
        private String status;
        private String area;

        public String getEventType() {
            return eventType;
        }

        public void setEventType(final String eventType) {
            this.eventType = eventType;
        }

        public String getArea() {
            return area;
        }

        public void setArea(final String area) {
            this.area = area;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(final String status) {
            this.status = status;
        }

        // java serialization

        public void readExternal(final ObjectInput in) throws IOException {
            // Reads the delimited graph body into this instance through mergeFrom.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(final ObjectOutput out) throws IOException {
            // Writes the delimited graph form through writeTo. No field is required, so the write
            // does not fail on a null field.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<ConnectionStatus> cachedSchema() {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ConnectionStatus newMessage() {
            return new ConnectionStatus();
        }

        public Class<ConnectionStatus> typeClass() {
            return ConnectionStatus.class;
        }

        public String messageName() {
            return ConnectionStatus.class.getSimpleName();
        }

        public String messageFullName() {
            return ConnectionStatus.class.getName();
        }

        public boolean isInitialized(final ConnectionStatus message) {
            // No required fields, so every instance is initialized.
            return true;
        }

        public void mergeFrom(final Input input, final ConnectionStatus message) throws IOException {
            // Numbers 1 to 3 fill eventType, area and status. The loop ends when readFieldNumber
            // returns 0.
            for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
                switch (number) {
                case 0:
                    return;
                case 1:
                    message.eventType = String.valueOf(input.readString());
                    break;
                case 2:
                    message.area = String.valueOf(input.readString());
                    break;
                case 3:
                    message.status = String.valueOf(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
                }
            }
        }

        public void writeTo(final Output output, final ConnectionStatus message) throws IOException {
            // Written in number order 1, 2, 3, skipping null fields.
            if (message.eventType != null) {
                output.writeString(1, message.eventType, false);
            }

            if (message.area != null) {
                output.writeString(2, message.area, false);
            }

            if (message.status != null) {
                output.writeString(3, message.status, false);
            }
        }

        /**
         * Names for numbers 1 to 3; any other number gives null.
         */
        public String getFieldName(final int number) {
            switch (number) {
            case 1:
                return "eventType";
            case 2:
                return "area";
            case 3:
                return "status";
            default:
                return null;
            }
        }

        public int getFieldNumber(final String name) {
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Must match getFieldName: area is 2 and status is 3.
         */
        private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();

        static {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("area", 2);
            __fieldMap.put("status", 3);
        }

        /**
         * Compares eventType, area and status null-safely, in that order.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null || !(obj instanceof ConnectionStatus)) {
               return false;
            }

            final ConnectionStatus typedObject = (ConnectionStatus) obj;
            if (eventType != null && typedObject.eventType != null) {
                if (!eventType.equals(typedObject.eventType)) {
                    return false;
                }
            } else if (eventType != null ^ typedObject.eventType != null) {
                return false;
            }
            if (area != null && typedObject.area != null) {
                if (!area.equals(typedObject.area)) {
                    return false;
                }
            } else if (area != null ^ typedObject.area != null) {
                return false;
            }
            if (status != null && typedObject.status != null) {
                if (!status.equals(typedObject.status)) {
                    return false;
                }
            } else if (status != null ^ typedObject.status != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // XORs 13 with each non-null field's hash. Example: only area set to "A" gives 13 ^ 65
            // = 76.
            int hashCode = 13;
            if (eventType != null) {
                hashCode = hashCode ^ eventType.hashCode();
            }
            if (area != null) {
                hashCode = hashCode ^ area.hashCode();
            }
            if (status != null) {
                hashCode = hashCode ^ status.hashCode();
            }

            return hashCode;
        }

        /**
         * Source-only annotation whose constants are plain compile-time strings. No code in this
         * class reads or checks them.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
            String RECONNECTED = "RECONNECTED";
            String CONBROKEN = "CONBROKEN";
        }

        /**
         * Like Type, kept only in source. Its single constant is a plain string with no check
         * attached.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Area {
            String PRESENCE = "PRESENCE";
        }
    }

    /**
     * Three optional strings: userId 3, lineIds 4, eventType 5. lineIds is a single String. The
     * writer emits the fields in that numeric order, not in declaration order.
     */
    public static final class ImportLineErrorEvent implements Externalizable, Message<ImportLineErrorEvent>, Schema<ImportLineErrorEvent> {

        public static ImportLineErrorEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Schema<ImportLineErrorEvent> getSchema() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema; every field is null and none is required.
         */
        static final ImportLineErrorEvent DEFAULT_INSTANCE = new ImportLineErrorEvent();

        private String eventType;
        private String lineIds;
        private String userId;

        public String getEventType() {
            return eventType;
        }

        public void setEventType(final String eventType) {
            this.eventType = eventType;
        }

        public String getLineIds() {
            return lineIds;
        }

        public void setLineIds(final String lineIds) {
            this.lineIds = lineIds;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(final String userId) {
            this.userId = userId;
        }

        // java serialization

        public void readExternal(final ObjectInput in) throws IOException {
            // Merges the delimited graph body into this instance through mergeFrom.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(final ObjectOutput out) throws IOException {
            // Writes the delimited graph form through writeTo; nothing here is required, so
            // nothing throws for a null field.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<ImportLineErrorEvent> cachedSchema() {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ImportLineErrorEvent newMessage() {
            return new ImportLineErrorEvent();
        }

        public Class<ImportLineErrorEvent> typeClass() {
            return ImportLineErrorEvent.class;
        }

        public String messageName() {
            return ImportLineErrorEvent.class.getSimpleName();
        }

        public String messageFullName() {
            return ImportLineErrorEvent.class.getName();
        }

        public boolean isInitialized(final ImportLineErrorEvent message) {
            // No required fields, so every instance is initialized.
            return true;
        }

        public void mergeFrom(final Input input, final ImportLineErrorEvent message) throws IOException {
            // Numbers 3, 4 and 5 fill userId, lineIds and eventType. Numbers 1, 2 and any other
            // number go to handleUnknownField.
            for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
                switch (number) {
                case 0:
                    return;
                case 3:
                    message.userId = input.readString();
                    break;
                case 4:
                    message.lineIds = input.readString();
                    break;
                case 5:
                    message.eventType = String.valueOf(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
                }
            }
        }

        public void writeTo(final Output output, final ImportLineErrorEvent message) throws IOException {
            // Writes userId, lineIds and eventType under 3, 4 and 5, each only when non-null.
            if (message.userId != null) {
                output.writeString(3, message.userId, false);
            }

            if (message.lineIds != null) {
                output.writeString(4, message.lineIds, false);
            }

            if (message.eventType != null) {
                output.writeString(5, message.eventType, false);
            }
        }

        /**
         * Names for numbers 3 to 5; every other number gives null.
         */
        public String getFieldName(final int number) {
            switch (number) {
            case 3:
                return "userId";
            case 4:
                return "lineIds";
            case 5:
                return "eventType";
            default:
                return null;
            }
        }

        public int getFieldNumber(final String name) {
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * eventType is 5 here, the number that OversizeAttributesEvent leaves unused.
         */
        private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();

        static {
            __fieldMap.put("userId", 3);
            __fieldMap.put("lineIds", 4);
            __fieldMap.put("eventType", 5);
        }

        /**
         * Compares userId, lineIds and eventType null-safely, in the order they are written.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null || !(obj instanceof ImportLineErrorEvent)) {
               return false;
            }

            final ImportLineErrorEvent typedObject = (ImportLineErrorEvent) obj;
            if (userId != null && typedObject.userId != null) {
                if (!userId.equals(typedObject.userId)) {
                    return false;
                }
            } else if (userId != null ^ typedObject.userId != null) {
                return false;
            }
            if (lineIds != null && typedObject.lineIds != null) {
                if (!lineIds.equals(typedObject.lineIds)) {
                    return false;
                }
            } else if (lineIds != null ^ typedObject.lineIds != null) {
                return false;
            }
            if (eventType != null && typedObject.eventType != null) {
                if (!eventType.equals(typedObject.eventType)) {
                    return false;
                }
            } else if (eventType != null ^ typedObject.eventType != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // XORs 13 with each non-null field's hash. Equal userId and lineIds strings cancel
            // each other out.
            int hashCode = 13;
            if (userId != null) {
                hashCode = hashCode ^ userId.hashCode();
            }
            if (lineIds != null) {
                hashCode = hashCode ^ lineIds.hashCode();
            }
            if (eventType != null) {
                hashCode = hashCode ^ eventType.hashCode();
            }

            return hashCode;
        }
    }

    /**
     * Same fields as ImportLineErrorEvent, but eventType uses number 6 rather than 5. A field 5
     * arriving here is unknown and goes to handleUnknownField.
     */
    public static final class OversizeAttributesEvent implements Externalizable, Message<OversizeAttributesEvent>, Schema<OversizeAttributesEvent> {

        public static OversizeAttributesEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Schema<OversizeAttributesEvent> getSchema() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema; every field is optional and starts null.
         */
        static final OversizeAttributesEvent DEFAULT_INSTANCE = new OversizeAttributesEvent();

        private String eventType;
        private String lineIds;
        private String userId;

        public String getEventType() {
            return eventType;
        }

        public void setEventType(final String eventType) {
            this.eventType = eventType;
        }

        public String getLineIds() {
            return lineIds;
        }

        public void setLineIds(final String lineIds) {
            this.lineIds = lineIds;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(final String userId) {
            this.userId = userId;
        }

        // java serialization

        public void readExternal(final ObjectInput in) throws IOException {
            // Merges the delimited graph body into this instance through mergeFrom.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(final ObjectOutput out) throws IOException {
            // Writes the delimited graph form through writeTo; no field is required.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<OversizeAttributesEvent> cachedSchema() {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public OversizeAttributesEvent newMessage() {
            return new OversizeAttributesEvent();
        }

        public Class<OversizeAttributesEvent> typeClass() {
            return OversizeAttributesEvent.class;
        }

        public String messageName() {
            return OversizeAttributesEvent.class.getSimpleName();
        }

        public String messageFullName() {
            return OversizeAttributesEvent.class.getName();
        }

        public boolean isInitialized(final OversizeAttributesEvent message) {
            // No required fields, so every instance is initialized.
            return true;
        }

        public void mergeFrom(final Input input, final OversizeAttributesEvent message) throws IOException {
            // Numbers 3, 4 and 6 fill userId, lineIds and eventType; every other number goes to
            // handleUnknownField.
            for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
                switch (number) {
                case 0:
                    return;
                case 3:
                    message.userId = input.readString();
                    break;
                case 4:
                    message.lineIds = input.readString();
                    break;
                case 6:
                    message.eventType = String.valueOf(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
                }
            }
        }

        public void writeTo(final Output output, final OversizeAttributesEvent message) throws IOException {
            // Writes each non-null field under 3, 4 and 6, the numbers mergeFrom expects.
            if (message.userId != null) {
                output.writeString(3, message.userId, false);
            }

            if (message.lineIds != null) {
                output.writeString(4, message.lineIds, false);
            }

            if (message.eventType != null) {
                output.writeString(6, message.eventType, false);
            }
        }

        /**
         * Only numbers 3, 4 and 6 have names here; 5 gives null.
         */
        public String getFieldName(final int number) {
            switch (number) {
            case 3:
                return "userId";
            case 4:
                return "lineIds";
            case 6:
                return "eventType";
            default:
                return null;
            }
        }

        public int getFieldNumber(final String name) {
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Must match getFieldName: eventType is 6.
         */
        private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();

        static {
            __fieldMap.put("userId", 3);
            __fieldMap.put("lineIds", 4);
            __fieldMap.put("eventType", 6);
        }

        /**
         * Compares userId, lineIds and eventType null-safely.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null || !(obj instanceof OversizeAttributesEvent)) {
               return false;
            }

            final OversizeAttributesEvent typedObject = (OversizeAttributesEvent) obj;
            if (userId != null && typedObject.userId != null) {
                if (!userId.equals(typedObject.userId)) {
                    return false;
                }
            } else if (userId != null ^ typedObject.userId != null) {
                return false;
            }
            if (lineIds != null && typedObject.lineIds != null) {
                if (!lineIds.equals(typedObject.lineIds)) {
                    return false;
                }
            } else if (lineIds != null ^ typedObject.lineIds != null) {
                return false;
            }
            if (eventType != null && typedObject.eventType != null) {
                if (!eventType.equals(typedObject.eventType)) {
                    return false;
                }
            } else if (eventType != null ^ typedObject.eventType != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // XORs 13 with each non-null field's hash; with all fields null the result is 13.
            int hashCode = 13;
            if (userId != null) {
                hashCode = hashCode ^ userId.hashCode();
            }
            if (lineIds != null) {
                hashCode = hashCode ^ lineIds.hashCode();
            }
            if (eventType != null) {
                hashCode = hashCode ^ eventType.hashCode();
            }

            return hashCode;
        }
    }

    /**
     * Two optional strings: userId 3 and eventType 7. Numbers 1, 2 and 4 to 6 are not used by this
     * class.
     */
    public static final class MaxContactsReachedEvent implements Externalizable, Message<MaxContactsReachedEvent>, Schema<MaxContactsReachedEvent> {

        public static MaxContactsReachedEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Schema<MaxContactsReachedEvent> getSchema() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema; both fields start null and neither is required.
         */
        static final MaxContactsReachedEvent DEFAULT_INSTANCE = new MaxContactsReachedEvent();

        private String userId;
        private String eventType;

        public String getUserId() {
            return userId;
        }

        public void setUserId(final String userId) {
            this.userId = userId;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(final String eventType) {
            this.eventType = eventType;
        }

        // java serialization

        public void readExternal(final ObjectInput in) throws IOException {
            // Merges the delimited graph body into this instance through mergeFrom.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(final ObjectOutput out) throws IOException {
            // Writes the delimited graph form through writeTo; an all-null instance gives an empty
            // body.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<MaxContactsReachedEvent> cachedSchema() {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public MaxContactsReachedEvent newMessage() {
            return new MaxContactsReachedEvent();
        }

        public Class<MaxContactsReachedEvent> typeClass() {
            return MaxContactsReachedEvent.class;
        }

        public String messageName() {
            return MaxContactsReachedEvent.class.getSimpleName();
        }

        public String messageFullName() {
            return MaxContactsReachedEvent.class.getName();
        }

        public boolean isInitialized(final MaxContactsReachedEvent message) {
            // No required fields, so every instance is initialized.
            return true;
        }

        public void mergeFrom(final Input input, final MaxContactsReachedEvent message) throws IOException {
            // Only numbers 3 and 7 fill fields; any other number goes to handleUnknownField, and 0
            // ends the loop.
            for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
                switch (number) {
                case 0:
                    return;
                case 3:
                    message.userId = input.readString();
                    break;
                case 7:
                    message.eventType = String.valueOf(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
                }
            }
        }

        public void writeTo(final Output output, final MaxContactsReachedEvent message) throws IOException {
            // Writes userId under 3 and eventType under 7, each only when non-null.
            if (message.userId != null) {
                output.writeString(3, message.userId, false);
            }

            if (message.eventType != null) {
                output.writeString(7, message.eventType, false);
            }
        }

        /**
         * Names for 3 and 7 only; every other number gives null.
         */
        public String getFieldName(final int number) {
            switch (number) {
            case 3:
                return "userId";
            case 7:
                return "eventType";
            default:
                return null;
            }
        }

        public int getFieldNumber(final String name) {
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Must match getFieldName: userId is 3 and eventType is 7.
         */
        private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();

        static {
            __fieldMap.put("userId", 3);
            __fieldMap.put("eventType", 7);
        }

        /**
         * Compares userId and eventType null-safely, returning false at the first mismatch.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null || !(obj instanceof MaxContactsReachedEvent)) {
               return false;
            }

            final MaxContactsReachedEvent typedObject = (MaxContactsReachedEvent) obj;
            if (userId != null && typedObject.userId != null) {
                if (!userId.equals(typedObject.userId)) {
                    return false;
                }
            } else if (userId != null ^ typedObject.userId != null) {
                return false;
            }
            if (eventType != null && typedObject.eventType != null) {
                if (!eventType.equals(typedObject.eventType)) {
                    return false;
                }
            } else if (eventType != null ^ typedObject.eventType != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // XORs 13 with each non-null field's hash. Example: only eventType set to "A" gives 13
            // ^ 65 = 76.
            int hashCode = 13;
            if (userId != null) {
                hashCode = hashCode ^ userId.hashCode();
            }
            if (eventType != null) {
                hashCode = hashCode ^ eventType.hashCode();
            }

            return hashCode;
        }
    }
}
