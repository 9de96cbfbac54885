/*
 * Defines a protostuff message tree for user events. The outer UserEvent carries a required type
 * string and up to seven optional sub-messages at field numbers 2 through 8, and each nested class
 * models one of those payloads. Every class acts as its own Message and its own Schema, and its
 * static DEFAULT_INSTANCE doubles as the schema object handed to the runtime. Reading runs through
 * mergeFrom, which pulls field numbers until 0 and hands sub-messages to their schemas through
 * mergeObject; writing runs through writeTo, which emits set fields in ascending number order and
 * throws UninitializedMessageException when a required field is null. Java serialization reaches
 * the same two methods through readExternal and writeExternal, and the name/number lookups must
 * stay in step with those switches.
 */
package net.norrilio.webclient.protobuf.user;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;
import io.protostuff.UninitializedMessageException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.norrilio.webclient.protobuf.contact.PresenceState;

/**
 * Envelope message whose type string names the event and whose fields 2 to 8 hold payloads;
 * nothing in this class checks that the type and the populated payload agree, or that only one
 * payload is set, so callers must keep them consistent themselves.
 */
public final class UserEvent implements java.io.Externalizable, Message<UserEvent>, Schema<UserEvent>
{

    /**
     * Source-retention annotation used as a holder for string constants: uses of the annotation
     * are dropped at compile time, while its members are ordinary compile-time String constants.
     * The type field is a plain String, so any value, not just these seven, passes setType and
     * mergeFrom.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
        String USER_PRESENCE_CHANGE = "USER_PRESENCE_CHANGE";
        String DEVICE_LIST_CHANGED = "DEVICE_LIST_CHANGED";
        String NAMED_DEVICE_LIST_EVENT = "NAMED_DEVICE_LIST_EVENT";
        String PREFERRED_DEVICE_CHANGED = "PREFERRED_DEVICE_CHANGED";
        String PRESENCE_PROMPT_REQUESTS = "PRESENCE_PROMPT_REQUESTS";
        String CONNECTION_STATUS = "CONNECTION_STATUS";
        String SYNCHRONIZE_CLIENTS = "SYNCHRONIZE_CLIENTS";
    }

    /**
     * String constants of the same style as EventType; DeviceListChangedEvent.deviceModType is a
     * plain String, and no code shown restricts it to these three values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceModType {
        String ADDED = "ADDED";
        String MODIFIED = "MODIFIED";
        String DELETED = "DELETED";
    }

    /**
     * Returns the one shared instance, the same object getSchema and cachedSchema return; it has
     * public setters, so anything written to it is seen by every holder of the default instance
     * and of the schema.
     */
    public static UserEvent getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * The message object itself is the schema; the schema methods below read only their message
     * argument, never this, so the shared instance's own field values do not change how other
     * instances encode.
     */
    public static Schema<UserEvent> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built during class initialization, before __fieldMap further down is filled; that works only
     * because the constructor reads no static state, so a constructor that consulted __fieldMap
     * would see an empty map here.
     */
    static final UserEvent DEFAULT_INSTANCE = new UserEvent();

    
    /**
     * Field 1 and the only required field of UserEvent: isInitialized reports false and writeTo
     * throws while it is null.
     */
    private String type;
    /**
     * Fields 2 to 8 are optional payloads; writeTo emits each only when non-null, and mergeFrom
     * merges into an existing value rather than replacing it.
     */
    private PresenceChangedEvent presenceChangedEvent;
    private DeviceListChangedEvent deviceListChangedEvent;
    private NamedDeviceListEvent namedDeviceListEvent;
    private PreferredDeviceChangedEvent preferredDeviceChangedEvent;
    private PresencePromptRequests presencePromptRequests;
    private ConnectionStatus connectionStatus;
    private SynchronizeClients synchronizeClients;

    /**
     * Leaves every field null, so the instance fails isInitialized until setType is called;
     * newMessage and DEFAULT_INSTANCE both come from here, and Externalizable needs this public
     * no-argument form.
     */
    public UserEvent()
    {
        
    }

    /**
     * Sets only the required type; payload fields stay null and are added through their setters.
     */
    public UserEvent(String type)
    {
        this.type = type;
    }

    // getters and setters

    // string type = 1

    public String getType()
    {
        return type;
    }

    /**
     * Accepts null without complaint; the failure shows up later, when writeTo throws
     * UninitializedMessageException.
     */
    public void setType(String type)
    {
        this.type = type;
    }

    // .PresenceChangedEvent presenceChangedEvent = 2

    public PresenceChangedEvent getPresenceChangedEvent()
    {
        return presenceChangedEvent;
    }

    public void setPresenceChangedEvent(PresenceChangedEvent presenceChangedEvent)
    {
        // Stores the reference as given, with no copy, so later changes to the passed event show
        // up in this message and in what it writes.
        this.presenceChangedEvent = presenceChangedEvent;
    }

    // .DeviceListChangedEvent deviceListChangedEvent = 3

    public DeviceListChangedEvent getDeviceListChangedEvent()
    {
        return deviceListChangedEvent;
    }

    public void setDeviceListChangedEvent(DeviceListChangedEvent deviceListChangedEvent)
    {
        this.deviceListChangedEvent = deviceListChangedEvent;
    }

    // .NamedDeviceListEvent namedDeviceListEvent = 4

    public NamedDeviceListEvent getNamedDeviceListEvent()
    {
        return namedDeviceListEvent;
    }

    public void setNamedDeviceListEvent(NamedDeviceListEvent namedDeviceListEvent)
    {
        this.namedDeviceListEvent = namedDeviceListEvent;
    }

    // .PreferredDeviceChangedEvent preferredDeviceChangedEvent = 5

    public PreferredDeviceChangedEvent getPreferredDeviceChangedEvent()
    {
        return preferredDeviceChangedEvent;
    }

    public void setPreferredDeviceChangedEvent(PreferredDeviceChangedEvent preferredDeviceChangedEvent)
    {
        this.preferredDeviceChangedEvent = preferredDeviceChangedEvent;
    }

    // .PresencePromptRequests presencePromptRequests = 6

    public PresencePromptRequests getPresencePromptRequests()
    {
        return presencePromptRequests;
    }

    public void setPresencePromptRequests(PresencePromptRequests presencePromptRequests)
    {
        this.presencePromptRequests = presencePromptRequests;
    }

    // .ConnectionStatus connectionStatus = 7

    public ConnectionStatus getConnectionStatus()
    {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus)
    {
        this.connectionStatus = connectionStatus;
    }

    // .SynchronizeClients synchronizeClients = 8

    public SynchronizeClients getSynchronizeClients()
    {
        return synchronizeClients;
    }

    public void setSynchronizeClients(SynchronizeClients synchronizeClients)
    {
        this.synchronizeClients = synchronizeClients;
    }

    /**
     * Compares all eight fields with Objects.equals, so two nulls match; for payloads this defers
     * to each nested class's equals, which in turn compares its own fields. The instanceof test
     * plus the final class means only UserEvent instances can be equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof UserEvent))
            return false;
        UserEvent other = (UserEvent) obj;
        return Objects.equals(type, other.type)
                && Objects.equals(presenceChangedEvent, other.presenceChangedEvent)
                && Objects.equals(deviceListChangedEvent, other.deviceListChangedEvent)
                && Objects.equals(namedDeviceListEvent, other.namedDeviceListEvent)
                && Objects.equals(preferredDeviceChangedEvent, other.preferredDeviceChangedEvent)
                && Objects.equals(presencePromptRequests, other.presencePromptRequests)
                && Objects.equals(connectionStatus, other.connectionStatus)
                && Objects.equals(synchronizeClients, other.synchronizeClients);
    }

    /**
     * Uses exactly the fields equals compares, so equal messages hash alike. Worked example: with
     * only type set to "A", the result is 13 ^ 65 = 76, since "A".hashCode() is 65.
     */
    @Override
    public int hashCode()
    {
        // null fields contribute nothing to the xor
        return 13 ^ Objects.hashCode(type) ^ Objects.hashCode(presenceChangedEvent)
                ^ Objects.hashCode(deviceListChangedEvent) ^ Objects.hashCode(namedDeviceListEvent)
                ^ Objects.hashCode(preferredDeviceChangedEvent) ^ Objects.hashCode(presencePromptRequests)
                ^ Objects.hashCode(connectionStatus) ^ Objects.hashCode(synchronizeClients);
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length prefix and then a graph-encoded message, merging it into this instance
        // with this as schema; fields absent from the stream keep their current values, and
        // sub-messages already present are merged into rather than replaced.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes the message length-delimited through writeTo, so serializing an instance whose
        // type is null fails with the UninitializedMessageException that writeTo throws.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<UserEvent> cachedSchema()
    {
        // Returns the shared default instance rather than this, so every UserEvent reports the
        // same schema object.
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public UserEvent newMessage()
    {
        // Supplies the empty target the runtime fills when it reads a UserEvent nested elsewhere;
        // its type stays null until field 1 arrives.
        return new UserEvent();
    }

    public Class<UserEvent> typeClass()
    {
        return UserEvent.class;
    }

    public String messageName()
    {
        // Simple class name, "UserEvent"; messageFullName below gives the package-qualified form.
        return UserEvent.class.getSimpleName();
    }

    public String messageFullName()
    {
        // Binary name, with nested types joined by '$', e.g.
        // "net.norrilio.webclient.protobuf.user.UserEvent$ConnectionStatus".
        return UserEvent.class.getName();
    }

    public boolean isInitialized(UserEvent message)
    {
        // Checks only type; payloads are not inspected here, so a UserEvent holding a
        // PresenceChangedEvent without newState passes this check yet fails when writeTo reaches
        // field 2.
        return message.type != null;
    }

    public void mergeFrom(Input input, UserEvent message) throws IOException
    {
        // readFieldNumber yields the next field's number and 0 at the end of the message; the loop
        // has no condition, so it ends only through case 0 or an exception from the input.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // Goes through String.valueOf(Object), which would turn a null into the text
                    // "null"; if field 1 appears more than once in one stream, the last value
                    // wins.
                    message.type = String.valueOf(input.readString());
                    break;  
                case 2:
                    // Passing the current value lets a repeated field 2, or a second read into a
                    // populated instance, merge into the same PresenceChangedEvent; when the
                    // current value is null, the schema supplies a new message.
                    message.presenceChangedEvent = input.mergeObject(message.presenceChangedEvent, PresenceChangedEvent.getSchema());
                    break;
  
                case 3:
                    // Same merge-in-place rule as field 2; the nested schema enforces its own
                    // required fields only when writing, not while reading.
                    message.deviceListChangedEvent = input.mergeObject(message.deviceListChangedEvent, DeviceListChangedEvent.getSchema());

                    break;

                case 4:
                    message.namedDeviceListEvent = input.mergeObject(message.namedDeviceListEvent, NamedDeviceListEvent.getSchema());

                    break;

                case 5:
                    message.preferredDeviceChangedEvent = input.mergeObject(message.preferredDeviceChangedEvent, PreferredDeviceChangedEvent.getSchema());

                    break;

                case 6:
                    message.presencePromptRequests = input.mergeObject(message.presencePromptRequests, PresencePromptRequests.getSchema());

                    break;

                case 7:
                    // ConnectionStatus has only optional strings, so merging into an existing one
                    // overwrites just the fields present in this occurrence.
                    message.connectionStatus = input.mergeObject(message.connectionStatus, ConnectionStatus.getSchema());

                    break;

                case 8:
                    message.synchronizeClients = input.mergeObject(message.synchronizeClients, SynchronizeClients.getSchema());

                    break;

                default:
                    // Numbers other than 1 to 8 go to the input to skip, so a stream carrying,
                    // say, field 9 still reads fields 1 to 8 and the loop continues.
                    input.handleUnknownField(number, this);
            }   
        }
    }

    public void writeTo(Output output, UserEvent message) throws IOException
    {
        // The required check comes before any write, so for a UserEvent with a null type nothing
        // at all reaches the output.
        if(message.type == null)
            throw new UninitializedMessageException(message);
        // The final false is the repeated flag: field 1 is a single value, unlike the list fields
        // in the nested classes, which pass true.
        output.writeString(1, message.type, false);

        // Each payload is encoded by its own schema, which may throw after earlier fields have
        // already been written; for example, a DeviceListChangedEvent without device throws after
        // field 1 and possibly field 2 of this message are in the output.
        if(message.presenceChangedEvent != null)
            output.writeObject(2, message.presenceChangedEvent, PresenceChangedEvent.getSchema(), false);


        if(message.deviceListChangedEvent != null)
            output.writeObject(3, message.deviceListChangedEvent, DeviceListChangedEvent.getSchema(), false);


        if(message.namedDeviceListEvent != null)
            output.writeObject(4, message.namedDeviceListEvent, NamedDeviceListEvent.getSchema(), false);


        if(message.preferredDeviceChangedEvent != null)
            output.writeObject(5, message.preferredDeviceChangedEvent, PreferredDeviceChangedEvent.getSchema(), false);


        if(message.presencePromptRequests != null)
            output.writeObject(6, message.presencePromptRequests, PresencePromptRequests.getSchema(), false);


        if(message.connectionStatus != null)
            output.writeObject(7, message.connectionStatus, ConnectionStatus.getSchema(), false);


        if(message.synchronizeClients != null)
            output.writeObject(8, message.synchronizeClients, SynchronizeClients.getSchema(), false);

    }

    /**
     * Reverse of __fieldMap; numbers outside 1 to 8 give null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "type";
            case 2: return "presenceChangedEvent";
            case 3: return "deviceListChangedEvent";
            case 4: return "namedDeviceListEvent";
            case 5: return "preferredDeviceChangedEvent";
            case 6: return "presencePromptRequests";
            case 7: return "connectionStatus";
            case 8: return "synchronizeClients";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // Unknown or misspelled names are absent from the map and come back as 0, the same number
        // mergeFrom treats as end of message; for example, "types" yields 0.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Static table from field name to number, filled once in the static block below and only read
     * afterwards.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    /**
     * These entries must mirror getFieldName, mergeFrom and writeTo; adding a field means updating
     * all four, plus equals and hashCode.
     */
    static
    {
        __fieldMap.put("type", 1);
        __fieldMap.put("presenceChangedEvent", 2);
        __fieldMap.put("deviceListChangedEvent", 3);
        __fieldMap.put("namedDeviceListEvent", 4);
        __fieldMap.put("preferredDeviceChangedEvent", 5);
        __fieldMap.put("presencePromptRequests", 6);
        __fieldMap.put("connectionStatus", 7);
        __fieldMap.put("synchronizeClients", 8);
    }
    
    /**
     * Payload for field 8 with four optional fields: two strings and two sub-messages. None is
     * required, so isInitialized is always true and writeTo never throws for its own fields,
     * though the nested schemas it calls might.
     */
    public static final class SynchronizeClients implements java.io.Externalizable, Message<SynchronizeClients>, Schema<SynchronizeClients> {

        /**
         * String constants with source retention; the type field at number 2 is a plain String,
         * and nothing here limits it to these two values.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
            String PRESENCE_PROMPT_RESPONSE = "PRESENCE_PROMPT_RESPONSE";
            String EXTENDED_CONFIGURATION_CHANGED = "EXTENDED_CONFIGURATION_CHANGED";
        }

        public static SynchronizeClients getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<SynchronizeClients> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared instance that also serves as schema, built the same way as the outer
         * DEFAULT_INSTANCE and subject to the same static-initialization order.
         */
        static final SynchronizeClients DEFAULT_INSTANCE = new SynchronizeClients();

        /**
         * eventType (field 1) and type (field 2) are independent strings; both take part in equals
         * and hashCode.
         */
        private String eventType;
        private String type;
        private PresencePromptResponse presencePromptResponse;
        private ExtendedConfiguration extendedConfig;

        public SynchronizeClients()
        {

        }

        // getters and setters


        // string eventType = 1

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // string type = 2

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        // .PresencePromptResponse presencePromptResponse = 3

        public PresencePromptResponse getPresencePromptResponse()
        {
            return presencePromptResponse;
        }

        public void setPresencePromptResponse(PresencePromptResponse presencePromptResponse)
        {
            this.presencePromptResponse = presencePromptResponse;
        }

        // .ExtendedConfiguration extendedConfig = 4

        public ExtendedConfiguration getExtendedConfig()
        {
            return extendedConfig;
        }

        public void setExtendedConfig(ExtendedConfiguration extendedConfig)
        {
            this.extendedConfig = extendedConfig;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof SynchronizeClients))
                return false;
            SynchronizeClients other = (SynchronizeClients) obj;
            // Field-by-field comparison; presencePromptResponse and extendedConfig are compared
            // with their own equals methods.
            return Objects.equals(eventType, other.eventType)
                    && Objects.equals(type, other.type)
                    && Objects.equals(presencePromptResponse, other.presencePromptResponse)
                    && Objects.equals(extendedConfig, other.extendedConfig);
        }

        @Override
        public int hashCode()
        {
            // With every field null the result is 13, so all empty instances hash alike, matching
            // equals treating them as equal.
            return 13 ^ Objects.hashCode(eventType) ^ Objects.hashCode(type)
                    ^ Objects.hashCode(presencePromptResponse) ^ Objects.hashCode(extendedConfig);
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Length-delimited graph read merged into this instance; fields not in the stream are
            // left unchanged.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<SynchronizeClients> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public SynchronizeClients newMessage()
        {
            return new SynchronizeClients();
        }

        public Class<SynchronizeClients> typeClass()
        {
            return SynchronizeClients.class;
        }

        public String messageName()
        {
            return SynchronizeClients.class.getSimpleName();
        }

        public String messageFullName()
        {
            // Binary name with '$' for nesting, e.g.
            // "net.norrilio.webclient.protobuf.user.UserEvent$SynchronizeClients".
            return SynchronizeClients.class.getName();
        }

        public boolean isInitialized(SynchronizeClients message)
        {
            // No required fields, so a freshly constructed, all-null instance already counts as
            // initialized and can be written.
            return true;
        }

        public void mergeFrom(Input input, SynchronizeClients message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        // String.valueOf(Object) again; a repeated field 1 leaves the last value
                        // read.
                        message.eventType = String.valueOf(input.readString());
                        break;

                    case 2:
                        message.type = String.valueOf(input.readString());
                        break;

                    case 3:
                        // Merges into any existing response, so repeated field 3 occurrences
                        // append to the same response's lists rather than replacing them, because
                        // PresencePromptResponse.mergeFrom appends to lists.
                        message.presencePromptResponse = input.mergeObject(message.presencePromptResponse, PresencePromptResponse.getSchema());
                        break;
  
                    case 4:
                        // Decoded by ExtendedConfiguration's own schema; an existing value is
                        // merged into, and null gets a new message from that schema.
                        message.extendedConfig = input.mergeObject(message.extendedConfig, ExtendedConfiguration.getSchema());
                        break;

                    default:
                        // Unrecognized numbers are handed back to the input to skip, and reading
                        // continues with the next field.
                        input.handleUnknownField(number, this);
                }
            }
        }

        public void writeTo(Output output, SynchronizeClients message) throws IOException
        {

            // Every field is written only when non-null, so an all-null instance writes an empty
            // message, which reads back as another all-null instance.
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.type != null)
                output.writeString(2, message.type, false);

            if(message.presencePromptResponse != null)
                output.writeObject(3, message.presencePromptResponse, PresencePromptResponse.getSchema(), false);

            if(message.extendedConfig != null)
                output.writeObject(4, message.extendedConfig, ExtendedConfiguration.getSchema(), false);

        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";
                case 2: return "type";
                case 3: return "presencePromptResponse";
                case 4: return "extendedConfig";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // Unknown names map to 0 rather than null, because the interface returns a primitive
            // int.
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Name-to-number table for the four fields; keep it matched with getFieldName above.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("type", 2);
            __fieldMap.put("presencePromptResponse", 3);
            __fieldMap.put("extendedConfig", 4);
        }

    }

    /**
     * Payload for field 6: an optional eventType string and a repeated list of this class's own
     * PresenceDTO at field 2. Neither field is required, so isInitialized is always true.
     */
    public static final class PresencePromptRequests implements java.io.Externalizable, Message<PresencePromptRequests>, Schema<PresencePromptRequests> {

        public static PresencePromptRequests getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<PresencePromptRequests> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema instance; its list field stays null unless someone sets it.
         */
        static final PresencePromptRequests DEFAULT_INSTANCE = new PresencePromptRequests();

        private String eventType;
        /**
         * Null until the first field-2 element is read or a list is set; writeTo skips both a null
         * list and null elements inside it.
         */
        private List<PresenceDTO> promptRequests;

        public PresencePromptRequests()
        {

        }

        /**
         * Same shape as PresencePromptResponse.PresenceDTO but a distinct type. Its full name is
         * "net.norrilio.webclient.protobuf.user.UserEvent$PresencePromptRequests$PresenceDTO".
         * Both fields are optional, so isInitialized is always true.
         */
        public static final class PresenceDTO implements java.io.Externalizable, Message<PresenceDTO>, Schema<PresenceDTO>{

            public static PresenceDTO getDefaultInstance()
            {
                return DEFAULT_INSTANCE;
            }

            public static Schema<PresenceDTO> getSchema()
            {
                return DEFAULT_INSTANCE;
            }

            static final PresenceDTO DEFAULT_INSTANCE = new PresenceDTO();

            
            /**
             * Both DTO fields are optional strings; mergeFrom assigns readString results directly,
             * without String.valueOf.
             */
            private String presenceuid;
            private String imaddress;

            public PresenceDTO()
            {
                
            }

            // getters and setters

            // string presenceuid = 1

            public String getPresenceuid()
            {
                return presenceuid;
            }

            public void setPresenceuid(String presenceuid)
            {
                this.presenceuid = presenceuid;
            }

            // string imaddress = 2

            public String getImaddress()
            {
                return imaddress;
            }

            public void setImaddress(String imaddress)
            {
                this.imaddress = imaddress;
            }

            @Override
            public boolean equals(Object obj)
            {
                if(this == obj)
                    return true;
                if(!(obj instanceof PresenceDTO))
                    return false;
                PresenceDTO other = (PresenceDTO) obj;
                return Objects.equals(presenceuid, other.presenceuid)
                        && Objects.equals(imaddress, other.imaddress);
            }

            @Override
            public int hashCode()
            {
                // Only the two strings feed the hash, so two DTOs with equal presenceuid and
                // imaddress hash alike.
                return 13 ^ Objects.hashCode(presenceuid) ^ Objects.hashCode(imaddress);
            }

            // java serialization

            public void readExternal(ObjectInput in) throws IOException
            {
                // Java deserialization path for a single DTO, separate from the list encoding used
                // by the parent's writeTo.
                GraphIOUtil.mergeDelimitedFrom(in, this, this);
            }

            public void writeExternal(ObjectOutput out) throws IOException
            {
                GraphIOUtil.writeDelimitedTo(out, this, this);
            }

            // message method

            public Schema<PresenceDTO> cachedSchema()
            {
                return DEFAULT_INSTANCE;
            }

            // schema methods

            public PresenceDTO newMessage()
            {
                return new PresenceDTO();
            }

            public Class<PresenceDTO> typeClass()
            {
                return PresenceDTO.class;
            }

            public String messageName()
            {
                return PresenceDTO.class.getSimpleName();
            }

            public String messageFullName()
            {
                return PresenceDTO.class.getName();
            }

            public boolean isInitialized(PresenceDTO message)
            {
                return true;
            }

            public void mergeFrom(Input input, PresenceDTO message) throws IOException
            {
                for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
                {
                    switch(number)
                    {
                        case 0:
                            return;
                        case 1:
                            // A repeated field 1 in one DTO leaves the last value read.
                            message.presenceuid = input.readString();
                            break;
          
                        case 2:
                            message.imaddress = input.readString();
                            break;
          
                        default:
                            // Unknown numbers inside a DTO are skipped without ending the DTO;
                            // only 0 ends it.
                            input.handleUnknownField(number, this);
                    }
                }
            }

            public void writeTo(Output output, PresenceDTO message) throws IOException
            {

                // A DTO with both fields null writes no fields at all, yet the parent still emits
                // it as an element, so it reads back as an element with both fields null.
                if(message.presenceuid != null)
                    output.writeString(1, message.presenceuid, false);

                if(message.imaddress != null)
                    output.writeString(2, message.imaddress, false);

            }

            public String getFieldName(int number)
            {
                // Must match the __fieldMap below: 1 is presenceuid, 2 is imaddress.
                switch(number)
                {
                    case 1: return "presenceuid";
                    case 2: return "imaddress";
                    default: return null;
                }
            }

            public int getFieldNumber(String name)
            {
                final Integer number = __fieldMap.get(name);
                return number == null ? 0 : number.intValue();
            }

            /**
             * Name-to-number table for the DTO's two fields.
             */
            private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
            static
            {
                __fieldMap.put("presenceuid", 1);
                __fieldMap.put("imaddress", 2);
            }
        }


        // getters and setters

        // string eventType = 1

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // repeated PresenceDTO promptRequests = 2

        public List<PresenceDTO> getPromptRequestsList()
        {
            // Returns the live list or null, not a copy, so changes made through it alter this
            // message directly.
            return promptRequests;
        }

        public void setPromptRequestsList(List<PresenceDTO> presence)
        {
            // Keeps the caller's list; if this instance is later read into, mergeFrom appends to
            // that list, so it must accept add calls (an immutable list such as List.of would
            // throw UnsupportedOperationException).
            this.promptRequests = presence;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof PresencePromptRequests))
                return false;
            PresencePromptRequests other = (PresencePromptRequests) obj;
            // List equality is element-by-element and order-sensitive; a null list and an empty
            // list are not equal.
            return Objects.equals(eventType, other.eventType)
                    && Objects.equals(promptRequests, other.promptRequests);
        }

        @Override
        public int hashCode()
        {
            // Matches equals: the list's hash depends on element order, so reordered lists usually
            // hash differently.
            return 13 ^ Objects.hashCode(eventType) ^ Objects.hashCode(promptRequests);
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<PresencePromptRequests> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public PresencePromptRequests newMessage()
        {
            // Fresh instance with a null list, filled by the runtime when this type is read as a
            // nested message.
            return new PresencePromptRequests();
        }

        public Class<PresencePromptRequests> typeClass()
        {
            return PresencePromptRequests.class;
        }

        public String messageName()
        {
            return PresencePromptRequests.class.getSimpleName();
        }

        public String messageFullName()
        {
            return PresencePromptRequests.class.getName();
        }

        public boolean isInitialized(PresencePromptRequests message)
        {
            // No required fields, so any instance, including one with a null list, can be written.
            return true;
        }

        public void mergeFrom(Input input, PresencePromptRequests message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        // String.valueOf(Object) path; the last occurrence of field 1 wins.
                        message.eventType = String.valueOf(input.readString());
                        break;

                    case 2:
                        // The list is created lazily on the first element, and each occurrence of
                        // field 2 appends a new DTO, built from null so elements never merge
                        // together; three occurrences give three elements in wire order. Reading
                        // into an instance that already has a list adds to that list.
                        if(message.promptRequests == null)
                            message.promptRequests = new ArrayList<PresenceDTO>();
                        message.promptRequests.add(input.mergeObject(null, PresenceDTO.getSchema()));
                        break;
  
                    default:
                        input.handleUnknownField(number, this);
                }  
            }
        }

        public void writeTo(Output output, PresencePromptRequests message) throws IOException
        {

            if(message.eventType != null)
                output.writeString(1, message.eventType, false);


            // A null list writes nothing, and so does an empty one; the reader then leaves the
            // list null, so [] does not survive a round trip as [] and the copy will not equal the
            // original.
            if(message.promptRequests != null)
            {
                for(PresenceDTO promptRequests : message.promptRequests)
                {
                    // Null elements are skipped, so a list [a, null, b] reads back as [a, b]; true
                    // marks field 2 as repeated.
                    if(promptRequests != null)
                        output.writeObject(2, promptRequests, PresenceDTO.getSchema(), true);
                }
            }


        }

        /**
         * Numbers outside 1 and 2 return null.
         */
        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";
                case 2: return "promptRequests";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            // An unknown name gives 0, which readers treat as end of message.
            return number == null ? 0 : number.intValue();
        }

        /**
         * Name-to-number table for eventType and promptRequests; keep it in step with getFieldName
         * and the switches.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("promptRequests", 2);
        }
    }

    /**
     * Payload for field 5: an optional eventType string and a required preferredDeviceSettings
     * sub-message, encoded by that type's own schema.
     */
    public static final class PreferredDeviceChangedEvent implements java.io.Externalizable, Message<PreferredDeviceChangedEvent>, Schema<PreferredDeviceChangedEvent>
    {

        public static PreferredDeviceChangedEvent getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<PreferredDeviceChangedEvent> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema instance; its settings are null, so this particular instance
         * fails isInitialized and cannot be written.
         */
        static final PreferredDeviceChangedEvent DEFAULT_INSTANCE = new PreferredDeviceChangedEvent();

        
        private String eventType;
        private PreferredDeviceSettings preferredDeviceSettings;

        public PreferredDeviceChangedEvent()
        {
            
        }

        /**
         * Sets only the required settings; eventType stays null, which is allowed.
         */
        public PreferredDeviceChangedEvent(PreferredDeviceSettings preferredDeviceSettings)
        {
            this.preferredDeviceSettings = preferredDeviceSettings;
        }

        // getters and setters

        // string eventType = 1

        public String getEventType(){return eventType;}

        /**
         * eventType is optional; null just omits field 1.
         */
        public void setEventType(String eventType){ this.eventType = eventType; }

        // .PreferredDeviceSettings preferredDeviceSettings = 2

        public PreferredDeviceSettings getPreferredDeviceSettings()
        {
            return preferredDeviceSettings;
        }

        public void setPreferredDeviceSettings(PreferredDeviceSettings preferredDeviceSettings)
        {
            this.preferredDeviceSettings = preferredDeviceSettings;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof PreferredDeviceChangedEvent))
                return false;
            PreferredDeviceChangedEvent other = (PreferredDeviceChangedEvent) obj;
            // Compares both fields; preferredDeviceSettings equality comes from that class's own
            // equals.
            return Objects.equals(eventType, other.eventType)
                    && Objects.equals(preferredDeviceSettings, other.preferredDeviceSettings);
        }

        @Override
        public int hashCode()
        {
            // With both fields null the result is 13.
            return 13 ^ Objects.hashCode(eventType) ^ Objects.hashCode(preferredDeviceSettings);
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges a length-delimited graph stream into this instance, keeping any settings
            // already present and merging into them.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<PreferredDeviceChangedEvent> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public PreferredDeviceChangedEvent newMessage()
        {
            return new PreferredDeviceChangedEvent();
        }

        public Class<PreferredDeviceChangedEvent> typeClass()
        {
            return PreferredDeviceChangedEvent.class;
        }

        public String messageName()
        {
            return PreferredDeviceChangedEvent.class.getSimpleName();
        }

        public String messageFullName()
        {
            return PreferredDeviceChangedEvent.class.getName();
        }

        public boolean isInitialized(PreferredDeviceChangedEvent message)
        {
            // The settings sub-message is the only requirement; eventType may be null.
            return message.preferredDeviceSettings != null;
        }

        public void mergeFrom(Input input, PreferredDeviceChangedEvent message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;


                    case 1:
                        // String.valueOf(Object) path; the last field 1 read wins.
                        message.eventType = String.valueOf(input.readString());
                        break;

                    case 2:
                        // Merges into existing settings when present; otherwise the settings
                        // schema supplies a new object.
                        message.preferredDeviceSettings = input.mergeObject(message.preferredDeviceSettings, PreferredDeviceSettings.getSchema());

                        break;

                    default:
                        // Unrecognized numbers are skipped and the loop continues.
                        input.handleUnknownField(number, this);
                }   
            }
        }

        public void writeTo(Output output, PreferredDeviceChangedEvent message) throws IOException
        {
            // eventType is written before the required check, so with null settings field 1 may
            // already be in the output when the exception is thrown.
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.preferredDeviceSettings == null)
                throw new UninitializedMessageException(message);
            
            // Written without a null check here because the line above has already thrown for
            // null.
            output.writeObject(2, message.preferredDeviceSettings, PreferredDeviceSettings.getSchema(), false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";
                // Must agree with the map below: 2 is preferredDeviceSettings.
                case 2: return "preferredDeviceSettings";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            // Unknown names give 0.
            return number == null ? 0 : number.intValue();
        }

        /**
         * Name-to-number table for this event's two fields.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("preferredDeviceSettings", 2);
        }
    }

    /**
     * Payload for field 4 with two optional strings; namedDeviceList is a single string at field
     * 2, not a repeated field. Nothing is required, so a freshly built instance can be written as
     * is.
     */
    public static final class NamedDeviceListEvent implements java.io.Externalizable, Message<NamedDeviceListEvent>, Schema<NamedDeviceListEvent>
    {

        public static NamedDeviceListEvent getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<NamedDeviceListEvent> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        static final NamedDeviceListEvent DEFAULT_INSTANCE = new NamedDeviceListEvent();

        
        private String eventType;
        /**
         * Read with a direct readString assignment, unlike eventType, which goes through
         * String.valueOf.
         */
        private String namedDeviceList;

        public NamedDeviceListEvent()
        {
            
        }

        // getters and setters

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }


        public String getNamedDeviceList()
        {
            return namedDeviceList;
        }

        public void setNamedDeviceList(String namedDeviceList)
        {
            this.namedDeviceList = namedDeviceList;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof NamedDeviceListEvent))
                return false;
            NamedDeviceListEvent other = (NamedDeviceListEvent) obj;
            // Compares both strings; two all-null instances are equal.
            return Objects.equals(eventType, other.eventType)
                    && Objects.equals(namedDeviceList, other.namedDeviceList);
        }

        @Override
        public int hashCode()
        {
            // With both fields null the result is 13.
            return 13 ^ Objects.hashCode(eventType) ^ Objects.hashCode(namedDeviceList);
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Length-delimited graph read merged into this instance; absent fields keep their
            // values.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<NamedDeviceListEvent> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public NamedDeviceListEvent newMessage()
        {
            return new NamedDeviceListEvent();
        }

        public Class<NamedDeviceListEvent> typeClass()
        {
            return NamedDeviceListEvent.class;
        }

        public String messageName()
        {
            return NamedDeviceListEvent.class.getSimpleName();
        }

        public String messageFullName()
        {
            return NamedDeviceListEvent.class.getName();
        }

        public boolean isInitialized(NamedDeviceListEvent message)
        {
            // No required fields, so this always reports true.
            return true;
        }

        public void mergeFrom(Input input, NamedDeviceListEvent message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;

                    case 1:
                        // String.valueOf(Object) path; a repeated field 1 leaves the last value.
                        message.eventType = String.valueOf(input.readString());
                        break;

                    case 2:
                        // A repeated field 2 replaces the earlier value; strings are not
                        // concatenated.
                        message.namedDeviceList = input.readString();
                        break;

                    default:
                        // Other numbers are skipped, and the loop reads on.
                        input.handleUnknownField(number, this);
                }   
            }
        }

        public void writeTo(Output output, NamedDeviceListEvent message) throws IOException
        {
            // Each string is written only when non-null, so an all-null instance produces an empty
            // message.
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.namedDeviceList != null)
                output.writeString(2, message.namedDeviceList, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";
                case 2: return "namedDeviceList";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            // Unknown names give 0.
            return number == null ? 0 : number.intValue();
        }

        /**
         * Name-to-number table for eventType and namedDeviceList.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("namedDeviceList", 2);
        }
    }

    /**
     * Payload for field 3: optional eventType at 1, required deviceModType string at 2 and
     * required device sub-message at 3. Both required fields are enforced by isInitialized and by
     * writeTo.
     */
    public static final class DeviceListChangedEvent implements java.io.Externalizable, Message<DeviceListChangedEvent>, Schema<DeviceListChangedEvent>
    {

        public static DeviceListChangedEvent getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<DeviceListChangedEvent> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema instance; with deviceModType and device null it fails
         * isInitialized and cannot itself be written.
         */
        static final DeviceListChangedEvent DEFAULT_INSTANCE = new DeviceListChangedEvent();

        private String eventType;
        private String deviceModType;
        private Device device;

        public DeviceListChangedEvent()
        {

        }

        /**
         * Sets both required fields in one call; eventType is left null, which is allowed.
         */
        public DeviceListChangedEvent(String deviceModType, Device device)
        {
            this.deviceModType = deviceModType;
            this.device = device;
        }

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // getters and setters

        public String getDeviceModType()
        {
            return deviceModType;
        }

        /**
         * Any string is accepted, not only the DeviceModType constants; null makes writeTo throw.
         */
        public void setDeviceModType(String deviceModType)
        {
            this.deviceModType = deviceModType;
        }

        // .Device device = 3

        public Device getDevice()
        {
            return device;
        }

        /**
         * Null is accepted here but makes writeTo throw on field 3.
         */
        public void setDevice(Device device)
        {
            this.device = device;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof DeviceListChangedEvent))
                return false;
            DeviceListChangedEvent other = (DeviceListChangedEvent) obj;
            // Compares all three fields; device equality comes from that type's own equals.
            return Objects.equals(eventType, other.eventType)
                    && Objects.equals(deviceModType, other.deviceModType)
                    && Objects.equals(device, other.device);
        }

        @Override
        public int hashCode()
        {
            // With all three fields null the result is 13.
            return 13 ^ Objects.hashCode(eventType) ^ Objects.hashCode(deviceModType) ^ Objects.hashCode(device);
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges a length-delimited graph stream into this instance; an existing device is
            // merged into rather than replaced.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<DeviceListChangedEvent> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public DeviceListChangedEvent newMessage()
        {
            return new DeviceListChangedEvent();
        }

        public Class<DeviceListChangedEvent> typeClass()
        {
            return DeviceListChangedEvent.class;
        }

        public String messageName()
        {
            return DeviceListChangedEvent.class.getSimpleName();
        }

        public String messageFullName()
        {
            return DeviceListChangedEvent.class.getName();
        }

        public boolean isInitialized(DeviceListChangedEvent message)
        {
            // Both required fields must be non-null; eventType is not checked.
            return message.deviceModType != null && message.device != null;
        }

        public void mergeFrom(Input input, DeviceListChangedEvent message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;


                    case 1:
                        message.eventType = String.valueOf(input.readString());
                        break;

                    case 2:
                        // String.valueOf(Object) path; a repeated field 2 keeps the last value.
                        message.deviceModType = String.valueOf(input.readString());
                        break;

                    case 3:
                        // An existing device is merged into; when it is null, the device schema
                        // supplies a new object.
                        message.device = input.mergeObject(message.device, Device.getSchema());

                        break;

                    default:
                        // Unknown numbers are skipped and reading continues.
                        input.handleUnknownField(number, this);
                }   
            }
        }

        public void writeTo(Output output, DeviceListChangedEvent message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            // Checks come in field order, so output may be partial on failure. Worked example:
            // eventType "X", deviceModType "ADDED" and device null write fields 1 and 2, then
            // throw at the device check.
            if(message.deviceModType == null)
                throw new UninitializedMessageException(message);
            output.writeString(2, message.deviceModType, false);

            if(message.device == null)
                throw new UninitializedMessageException(message);
            // Reached only with a non-null device, since the line above throws first.
            output.writeObject(3, message.device, Device.getSchema(), false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";
                // Must agree with __fieldMap: 2 is deviceModType and 3 is device.
                case 2: return "deviceModType";
                case 3: return "device";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            // Unknown names give 0, the end-of-message number.
            return number == null ? 0 : number.intValue();
        }

        /**
         * Name-to-number table for the three fields.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("deviceModType", 2);
            __fieldMap.put("device", 3);
        }
    }

    /**
     * Payload for field 2: three optional strings (eventType, presenceuid, imaddress at 1 to 3)
     * and a required newState at 4, encoded through PresenceState's own schema from the contact
     * package.
     */
    public static final class PresenceChangedEvent implements java.io.Externalizable, Message<PresenceChangedEvent>, Schema<PresenceChangedEvent>
    {

        public static PresenceChangedEvent getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<PresenceChangedEvent> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema instance; its newState is null, so it fails isInitialized and
         * cannot itself be written.
         */
        static final PresenceChangedEvent DEFAULT_INSTANCE = new PresenceChangedEvent();

        private String eventType;
        private String presenceuid;
        private String imaddress;
        private PresenceState newState;

        public PresenceChangedEvent()
        {

        }

        /**
         * Sets only the required state; the three strings remain null and optional.
         */
        public PresenceChangedEvent(PresenceState newState)
        {
            this.newState = newState;
        }

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // getters and setters

        // string presenceuid = 2

        public String getPresenceuid()
        {
            return presenceuid;
        }

        public void setPresenceuid(String presenceuid)
        {
            this.presenceuid = presenceuid;
        }

        // string imaddress = 3

        public String getImaddress()
        {
            return imaddress;
        }

        public void setImaddress(String imaddress)
        {
            this.imaddress = imaddress;
        }

        // .PresenceState newState = 4

        public PresenceState getNewState()
        {
            return newState;
        }

        /**
         * Null is accepted here but later makes writeTo throw.
         */
        public void setNewState(PresenceState newState)
        {
            this.newState = newState;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof PresenceChangedEvent))
                return false;
            PresenceChangedEvent other = (PresenceChangedEvent) obj;
            // Compares all four fields; newState uses PresenceState's equals.
            return Objects.equals(eventType, other.eventType)
                    && Objects.equals(presenceuid, other.presenceuid)
                    && Objects.equals(imaddress, other.imaddress)
                    && Objects.equals(newState, other.newState);
        }

        @Override
        public int hashCode()
        {
            // With all four fields null the result is 13.
            return 13 ^ Objects.hashCode(eventType) ^ Objects.hashCode(presenceuid)
                    ^ Objects.hashCode(imaddress) ^ Objects.hashCode(newState);
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges a length-delimited graph stream into this instance; an existing newState is
            // merged into.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<PresenceChangedEvent> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public PresenceChangedEvent newMessage()
        {
            return new PresenceChangedEvent();
        }

        public Class<PresenceChangedEvent> typeClass()
        {
            return PresenceChangedEvent.class;
        }

        public String messageName()
        {
            return PresenceChangedEvent.class.getSimpleName();
        }

        public String messageFullName()
        {
            return PresenceChangedEvent.class.getName();
        }

        public boolean isInitialized(PresenceChangedEvent message)
        {
            // Only newState is required.
            return message.newState != null;
        }

        public void mergeFrom(Input input, PresenceChangedEvent message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;


                    case 1:
                        // String.valueOf(Object) path; the last field 1 wins.
                        message.eventType = String.valueOf(input.readString());

                        break;

                    case 2:
                        // Direct readString assignment, without String.valueOf; a repeated field 2
                        // keeps the last value.
                        message.presenceuid = input.readString();

                        break;

                    case 3:
                        message.imaddress = input.readString();

                        break;

                    case 4:
                        // Merges into an existing state when present; otherwise PresenceState's
                        // schema supplies a new one.
                        message.newState = input.mergeObject(message.newState, PresenceState.getSchema());

                        break;

                    default:
                        // Other numbers are skipped and reading continues.
                        input.handleUnknownField(number, this);
                }   
            }
        }

        public void writeTo(Output output, PresenceChangedEvent message) throws IOException
        {

            // The optional strings go out first, so with a null newState fields 1 to 3 may already
            // be written when the exception is thrown.
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);
            if(message.presenceuid != null)
                output.writeString(2, message.presenceuid, false);

            if(message.imaddress != null)
                output.writeString(3, message.imaddress, false);

            if(message.newState == null)
                throw new UninitializedMessageException(message);
            // Reached only with a non-null state, since the line above throws for null.
            output.writeObject(4, message.newState, PresenceState.getSchema(), false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";
                case 2: return "presenceuid";
                case 3: return "imaddress";
                // Must agree with __fieldMap: 4 is newState.
                case 4: return "newState";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            // Unknown names give 0.
            return number == null ? 0 : number.intValue();
        }

        /**
         * Name-to-number table for the four fields.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("presenceuid", 2);
            __fieldMap.put("imaddress", 3);
            __fieldMap.put("newState", 4);
        }
    }


    /**
     * Payload for field 7 made of three optional strings. There is no explicit constructor, so the
     * compiler's public no-argument one serves newMessage, DEFAULT_INSTANCE and Externalizable.
     */
    public static final class ConnectionStatus implements java.io.Externalizable, Message<ConnectionStatus>, Schema<ConnectionStatus>{

        public static ConnectionStatus getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<ConnectionStatus> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        static final ConnectionStatus DEFAULT_INSTANCE = new ConnectionStatus();

        /**
         * Source-retention constants; status and eventType are plain Strings, and no code shown
         * restricts either to these values.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
            String CONBROKEN = "CONBROKEN";
            String RECONNECTED = "RECONNECTED";
        }

        /**
         * Constants for area, likewise not enforced by setArea or mergeFrom.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Area {
            String PRESENCE = "PRESENCE";
        }
        
        private String eventType;
        private String area;
        private String status;

        // getters and setters

        // string eventType = 1

        public String getEventType()
        {
            return eventType;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        // string area = 2

        public String getArea()
        {
            return area;
        }

        public void setArea(String area)
        {
            this.area = area;
        }

        // string status = 3

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof ConnectionStatus))
                return false;
            ConnectionStatus other = (ConnectionStatus) obj;
            // Compares all three strings; two all-null instances are equal.
            return Objects.equals(eventType, other.eventType)
                    && Objects.equals(area, other.area)
                    && Objects.equals(status, other.status);
        }

        @Override
        public int hashCode()
        {
            // With all three fields null the result is 13.
            return 13 ^ Objects.hashCode(eventType) ^ Objects.hashCode(area) ^ Objects.hashCode(status);
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges a length-delimited graph stream into this instance; absent fields keep their
            // values.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<ConnectionStatus> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ConnectionStatus newMessage()
        {
            return new ConnectionStatus();
        }

        public Class<ConnectionStatus> typeClass()
        {
            return ConnectionStatus.class;
        }

        public String messageName()
        {
            return ConnectionStatus.class.getSimpleName();
        }

        public String messageFullName()
        {
            return ConnectionStatus.class.getName();
        }

        public boolean isInitialized(ConnectionStatus message)
        {
            // No required fields, so this always reports true.
            return true;
        }

        public void mergeFrom(Input input, ConnectionStatus message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;

                    case 1:
                        // All three string fields go through String.valueOf(Object); a repeated
                        // number keeps the last value.
                        message.eventType = String.valueOf(input.readString());
                        break;
          
                    case 2:
                        message.area = String.valueOf(input.readString());
                        break;
          
                    case 3:
                        message.status = String.valueOf(input.readString());
                        break;
          
                    default:
                        // Unknown numbers are skipped and reading continues.
                        input.handleUnknownField(number, this);
                }
            }   
        }

        public void writeTo(Output output, ConnectionStatus message) throws IOException
        {
            // Each string is written only when non-null; an all-null instance writes an empty
            // message.
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.area != null)
                output.writeString(2, message.area, false);

            if(message.status != null)
                output.writeString(3, message.status, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "eventType";
                case 2: return "area";
                case 3: return "status";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            // Unknown names give 0.
            return number == null ? 0 : number.intValue();
        }

        /**
         * Name-to-number table for eventType, area and status.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("area", 2);
            __fieldMap.put("status", 3);
        }
    }

    /**
     * Sub-message of SynchronizeClients at its field 3, holding four repeated lists of this
     * class's own PresenceDTO: accept at 1, block at 2, prompt at 3, reject at 4. It has no scalar
     * fields and nothing required.
     */
    public static final class PresencePromptResponse implements java.io.Externalizable, Message<PresencePromptResponse>, Schema<PresencePromptResponse>
    {

        public static PresencePromptResponse getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<PresencePromptResponse> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared default and schema instance; all four lists stay null unless set.
         */
        static final PresencePromptResponse DEFAULT_INSTANCE = new PresencePromptResponse();

        /**
         * Same shape and field numbers as PresencePromptRequests.PresenceDTO, but a separate type.
         * Instances of the two never compare equal and cannot go into each other's lists. Both
         * report the simple name "PresenceDTO". messageFullName tells them apart, e.g.
         * "net.norrilio.webclient.protobuf.user.UserEvent$PresencePromptResponse$PresenceDTO".
         */
        public static final class PresenceDTO implements java.io.Externalizable, Message<PresenceDTO>, Schema<PresenceDTO>
        {

            public static PresenceDTO getDefaultInstance()
            {
                return DEFAULT_INSTANCE;
            }

            public static Schema<PresenceDTO> getSchema()
            {
                return DEFAULT_INSTANCE;
            }

            static final PresenceDTO DEFAULT_INSTANCE = new PresenceDTO();

           
            /**
             * Both optional; read with direct readString assignment and written only when
             * non-null.
             */
            private String presenceuid;
            private String imaddress;

            public PresenceDTO()
            {

            }

            // getters and setters

            // string presenceuid = 1

            public String getPresenceuid()
            {
                return presenceuid;
            }

            public void setPresenceuid(String presenceuid)
            {
                this.presenceuid = presenceuid;
            }

            // string imaddress = 2

            public String getImaddress()
            {
                return imaddress;
            }

            public void setImaddress(String imaddress)
            {
                this.imaddress = imaddress;
            }

            @Override
            public boolean equals(Object obj)
            {
                if(this == obj)
                    return true;
                if(!(obj instanceof PresenceDTO))
                    return false;
                PresenceDTO other = (PresenceDTO) obj;
                // Compares only the two strings; the instanceof test resolves to this nested
                // PresenceDTO, so the requests-side DTO never matches.
                return Objects.equals(presenceuid, other.presenceuid)
                        && Objects.equals(imaddress, other.imaddress);
            }

            @Override
            public int hashCode()
            {
                // With both fields null the result is 13.
                return 13 ^ Objects.hashCode(presenceuid) ^ Objects.hashCode(imaddress);
            }

            // java serialization

            public void readExternal(ObjectInput in) throws IOException
            {
                // Java deserialization of a single DTO, apart from the list encoding done by the
                // enclosing writeTo.
                GraphIOUtil.mergeDelimitedFrom(in, this, this);
            }

            public void writeExternal(ObjectOutput out) throws IOException
            {
                GraphIOUtil.writeDelimitedTo(out, this, this);
            }

            // message method

            public Schema<PresenceDTO> cachedSchema()
            {
                return DEFAULT_INSTANCE;
            }

            // schema methods

            public PresenceDTO newMessage()
            {
                return new PresenceDTO();
            }

            public Class<PresenceDTO> typeClass()
            {
                return PresenceDTO.class;
            }

            public String messageName()
            {
                return PresenceDTO.class.getSimpleName();
            }

            public String messageFullName()
            {
                return PresenceDTO.class.getName();
            }

            public boolean isInitialized(PresenceDTO message)
            {
                // No required fields, so this always reports true.
                return true;
            }

            public void mergeFrom(Input input, PresenceDTO message) throws IOException
            {
                for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
                {
                    switch(number)
                    {
            
                        case 0:
                            return;
                        case 1:
                            // A repeated field 1 keeps the last value read.
                            message.presenceuid = input.readString();

                            break;
          

                        case 2:
                            message.imaddress = input.readString();

                            break;
          

                        default:
                            // Unknown numbers are skipped without ending the DTO.
                            input.handleUnknownField(number, this);
                    }
                }   
            }

            public void writeTo(Output output, PresenceDTO message) throws IOException
            {
                // An all-null DTO writes no fields but is still emitted as a list element by the
                // enclosing writeTo.
                if(message.presenceuid != null)
                    output.writeString(1, message.presenceuid, false);	

                if(message.imaddress != null)
                    output.writeString(2, message.imaddress, false);	
            }

            public String getFieldName(int number)
            {
                switch(number)
                {
            
                    case 1: return "presenceuid";

                    case 2: return "imaddress";

                    default: return null;
                }
            }

            public int getFieldNumber(String name)
            {
                final Integer number = __fieldMap.get(name);
                // Unknown names give 0.
                return number == null ? 0 : number.intValue();
            }

            /**
             * Name-to-number table for the DTO's two fields.
             */
            private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
            static
            {
              
                __fieldMap.put("presenceuid", 1);
            
                __fieldMap.put("imaddress", 2);
                
            }        
        }

        /**
         * Leaves all four lists null; each is created only when its first element is read or a
         * list is set.
         */
        public PresencePromptResponse()
        {

        }

        // getters and setters

        // repeated PresenceDTO acceptList = 1

        public List<PresenceDTO> getAcceptListList()
        {
            // Returns the live list or null, not a copy.
            return acceptList;
        }

        /**
         * Keeps the caller's list; a later read into this instance appends to it, so it must
         * accept add calls.
         */
        public void setAcceptListList(List<PresenceDTO> acceptList)
        {
            this.acceptList = acceptList;
        }

        // repeated PresenceDTO blockList = 2

        public List<PresenceDTO> getBlockListList()
        {
            return blockList;
        }

        public void setBlockListList(List<PresenceDTO> blockList)
        {
            this.blockList = blockList;
        }
    
        // repeated PresenceDTO rejectList = 4

        public List<PresenceDTO> getRejectListList()
        {
            return rejectList;
        }

        public void setRejectListList(List<PresenceDTO> rejectList)
        {
            this.rejectList = rejectList;
        }

        // repeated PresenceDTO promptList = 3

        public List<PresenceDTO> getPromptListList()
        {
            return promptList;
        }

        public void setPromptListList(List<PresenceDTO> promptList)
        {
            this.promptList = promptList;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof PresencePromptResponse))
                return false;
            PresencePromptResponse other = (PresencePromptResponse) obj;
            // Compares all four lists, order-sensitive; a null list differs from an empty one.
            return Objects.equals(acceptList, other.acceptList)
                    && Objects.equals(blockList, other.blockList)
                    && Objects.equals(promptList, other.promptList)
                    && Objects.equals(rejectList, other.rejectList);
        }

        @Override
        public int hashCode()
        {
            // With all four lists null the result is 13.
            return 13 ^ Objects.hashCode(acceptList) ^ Objects.hashCode(blockList)
                    ^ Objects.hashCode(promptList) ^ Objects.hashCode(rejectList);
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges a length-delimited graph stream into this instance; lists already present get
            // new elements appended.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<PresencePromptResponse> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public PresencePromptResponse newMessage()
        {
            return new PresencePromptResponse();
        }

        public Class<PresencePromptResponse> typeClass()
        {
            return PresencePromptResponse.class;
        }

        public String messageName()
        {
            return PresencePromptResponse.class.getSimpleName();
        }

        public String messageFullName()
        {
            return PresencePromptResponse.class.getName();
        }

        public boolean isInitialized(PresencePromptResponse message)
        {
            // Always true; empty and null lists are both acceptable.
            return true;
        }

        public void mergeFrom(Input input, PresencePromptResponse message) throws IOException
        {
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;

                    case 1:
                        // Each list is created on its first element, and every occurrence appends
                        // a new DTO built from null. Worked example: wire fields 1, 2, 1 give
                        // acceptList two elements and blockList one.
                        if(message.acceptList == null)
                            message.acceptList = new ArrayList<PresenceDTO>();
                        message.acceptList.add(input.mergeObject(null, PresenceDTO.getSchema()));
                        break;

                    case 2:
                        if(message.blockList == null)
                            message.blockList = new ArrayList<PresenceDTO>();
                        // Same lazy-create-and-append rule as field 1, applied to blockList.
                        message.blockList.add(input.mergeObject(null, PresenceDTO.getSchema()));
                        break;

                    case 3:
                        if(message.promptList == null)
                            message.promptList = new ArrayList<PresenceDTO>();
                        // Field 3 fills promptList, although its accessors appear after the
                        // rejectList ones.
                        message.promptList.add(input.mergeObject(null, PresenceDTO.getSchema()));
                        break;

                    case 4:
                        if(message.rejectList == null)
                            message.rejectList = new ArrayList<PresenceDTO>();
                        // Field 4 fills rejectList; interleaving with the other lists on the wire
                        // is allowed.
                        message.rejectList.add(input.mergeObject(null, PresenceDTO.getSchema()));
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }
            }   
        }

        public void writeTo(Output output, PresencePromptResponse message) throws IOException
        {
            // Lists are written whole and in field order, so an input that interleaved fields 1
            // and 2 comes out grouped; each list keeps its own element order, and an empty list
            // writes nothing and reads back as null.
            if(message.acceptList != null)
            {
                for(PresenceDTO acceptList : message.acceptList)
                {
                    // Null elements are dropped, so [a, null] reads back as [a]; true marks the
                    // field as repeated.
                    if(acceptList != null)
                        output.writeObject(1, acceptList, PresenceDTO.getSchema(), true);
                }
            }

            if(message.blockList != null)
            {
                for(PresenceDTO blockList : message.blockList)
                {
                    if(blockList != null)
                        output.writeObject(2, blockList, PresenceDTO.getSchema(), true);
                }
            }

            // promptList is written as field 3 and rejectList below as field 4, matching
            // mergeFrom's cases.
            if(message.promptList != null)
            {
                for(PresenceDTO promptList : message.promptList)
                {
                    if(promptList != null)
                        output.writeObject(3, promptList, PresenceDTO.getSchema(), true);
                }
            }

            if(message.rejectList != null)
            {
                for(PresenceDTO rejectList : message.rejectList)
                {
                    if(rejectList != null)
                        output.writeObject(4, rejectList, PresenceDTO.getSchema(), true);
                }
            }
        }

        /**
         * Must agree with the map below: 3 is promptList and 4 is rejectList.
         */
        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "acceptList";
                case 2: return "blockList";
                case 3: return "promptList";
                case 4: return "rejectList";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            // Unknown names give 0.
            return number == null ? 0 : number.intValue();
        }

        /**
         * Name-to-number table for the four list fields.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("acceptList", 1);
            __fieldMap.put("blockList", 2);
            __fieldMap.put("promptList", 3);
            __fieldMap.put("rejectList", 4);
        }
        
        /**
         * The list fields are declared after the static members, but declaration order has no
         * effect on encoding; wire order comes only from writeTo.
         */
        private List<PresenceDTO> acceptList;
        private List<PresenceDTO> blockList;
        private List<PresenceDTO> rejectList;
        private List<PresenceDTO> promptList;
    }
}
