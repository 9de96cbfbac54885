/*
 * Defines protostuff messages for rule events. RulesEvent is an envelope that carries a required
 * type string, five optional sub-event messages and an optional error. Each class is at once the
 * data holder, its own Schema and an Externalizable. A static DEFAULT_INSTANCE serves as the
 * schema. writeTo emits numbered fields, and mergeFrom reads them back until field number 0
 * arrives. Nested messages are written and read through their own schemas from the parent's
 * writeTo and mergeFrom, so one top-level call walks the whole tree. Java serialization goes
 * through GraphIOUtil, which routes back into those same two methods.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norrilio.webclient.protobuf.errorcode.Error;

/**
 * Envelope message with field 1 for the required type string and fields 2 to 6 for the sub-events.
 * Field 7 holds an error. Nothing in writeTo or mergeFrom ties the type string to which sub-event
 * is set. Every non-null sub-event is written, so one envelope may carry several.
 */
public final class RulesEvent implements Externalizable, Message<RulesEvent>, Schema<RulesEvent>
{

    /**
     * String constants grouped under a source-only annotation. RetentionPolicy.SOURCE drops the
     * annotation from the class file. Each member is still an implicit public static final String,
     * usable as ForwardingType.FORWARD_ON_BUSY.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ForwardingType
    {
        String FORWARD_AFTER_TIME = "FORWARD_AFTER_TIME";
        String FORWARD_ON_BUSY = "FORWARD_ON_BUSY";
        String FORWARD_UNCONDITIONALLY = "FORWARD_UNCONDITIONALLY";
    }

    /**
     * Constant strings grouped the same way as ForwardingType. Each value is a compile-time
     * constant equal to its own name, for example EventType.ERROR is "ERROR".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType
    {
        String ACTIVE_RULE_PROFILE_CHANGED = "ACTIVE_RULE_PROFILE_CHANGED";
        String RULE_ACTIVATION = "RULE_ACTIVATION";
        String RULE_PROFILE_CHANGED = "RULE_PROFILE_CHANGED";
        String LEGACY_RULE_PROFILES_WERE_DELETED = "LEGACY_RULE_PROFILES_WERE_DELETED";
        String FORWARDING_CHANGED = "FORWARDING_CHANGED";
        String ERROR = "ERROR";
    }

    /**
     * Returns the same shared object that getSchema returns, so the default message and the schema
     * are one instance.
     */
    public static RulesEvent getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<RulesEvent> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Created once at class load and handed out as default message, schema and cachedSchema
     * result. The schema methods act only on their message argument, so using this object as a
     * schema leaves its own fields untouched.
     */
    static final RulesEvent DEFAULT_INSTANCE = new RulesEvent();

    /**
     * Sub-event with four string fields numbered 1 to 4. Only preferredDevice (field 4) is
     * required: writeTo refuses to serialize without it, and isInitialized reports false.
     */
    public static final class ActiveRuleProfileChangedEvent implements Externalizable, Message<ActiveRuleProfileChangedEvent>, Schema<ActiveRuleProfileChangedEvent>
    {

        public static ActiveRuleProfileChangedEvent getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<ActiveRuleProfileChangedEvent> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        static final ActiveRuleProfileChangedEvent DEFAULT_INSTANCE = new ActiveRuleProfileChangedEvent();

        /**
         * Field 1 on the wire; optional, so writeTo skips it when null.
         */
        private String eventType;

        private String ruleProfileId;

        private String ruleProfileName;

        /**
         * Field 4 and the only required field of this message.
         */
        private String preferredDevice;

        public ActiveRuleProfileChangedEvent()
        {

        }

        /**
         * Sets just the required field, so the result can be written at once. The other fields
         * stay null and are left out of the output.
         */
        public ActiveRuleProfileChangedEvent(String preferredDevice)
        {
            this.preferredDevice = preferredDevice;
        }

        /**
         * Null-aware field-by-field comparison: two null fields count as equal, while null against
         * any string does not.
         */
        @Override
        public boolean equals(Object o)
        {
            if(this == o)
                return true;
            if(!(o instanceof ActiveRuleProfileChangedEvent))
                return false;
            final ActiveRuleProfileChangedEvent other = (ActiveRuleProfileChangedEvent) o;
            if(eventType == null ? other.eventType != null : !eventType.equals(other.eventType))
                return false;
            if(ruleProfileId == null ? other.ruleProfileId != null : !ruleProfileId.equals(other.ruleProfileId))
                return false;
            if(ruleProfileName == null ? other.ruleProfileName != null : !ruleProfileName.equals(other.ruleProfileName))
                return false;
            return preferredDevice == null ? other.preferredDevice == null : preferredDevice.equals(other.preferredDevice);
        }

        /**
         * Starts at 13 and XORs in the hash of each non-null field. For example, with eventType
         * "A" (hash 65) and the rest null, the result is 13 ^ 65 = 76; all-null gives 13. XOR
         * ignores which field a value sits in, so swapping values between fields keeps the hash,
         * which equals still tells apart.
         */
        @Override
        public int hashCode()
        {
            int hash = 13;
            if(eventType != null)
                hash ^= eventType.hashCode();
            if(ruleProfileId != null)
                hash ^= ruleProfileId.hashCode();
            if(ruleProfileName != null)
                hash ^= ruleProfileName.hashCode();
            if(preferredDevice != null)
                hash ^= preferredDevice.hashCode();
            return hash;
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
        public String getRuleProfileId()
        {
            return ruleProfileId;
        }

        public void setRuleProfileId(String ruleProfileId)
        {
            this.ruleProfileId = ruleProfileId;
        }
        public String getRuleProfileName()
        {
            return ruleProfileName;
        }

        public void setRuleProfileName(String ruleProfileName)
        {
            this.ruleProfileName = ruleProfileName;
        }
        public String getPreferredDevice()
        {
            return preferredDevice;
        }

        public void setPreferredDevice(String preferredDevice)
        {
            this.preferredDevice = preferredDevice;
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Reads a length-delimited protostuff graph from the stream into this object through
            // mergeFrom. Fields present in the data replace current values; absent fields keep
            // whatever this object already held.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Writes this object as a length-delimited graph via writeTo. It therefore throws
            // UninitializedMessageException when preferredDevice is null.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<ActiveRuleProfileChangedEvent> cachedSchema()
        {
            // Gives protostuff the shared schema without a lookup, matching the static getSchema.
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ActiveRuleProfileChangedEvent newMessage()
        {
            // Supplies a fresh empty message when protostuff needs one, for example when a parent
            // merges this sub-event while its current value is null.
            return new ActiveRuleProfileChangedEvent();
        }

        public Class<ActiveRuleProfileChangedEvent> typeClass()
        {
            return ActiveRuleProfileChangedEvent.class;
        }

        public String messageName()
        {
            // Simple class name, for example "ActiveRuleProfileChangedEvent"; messageFullName
            // below adds the package and outer class.
            return ActiveRuleProfileChangedEvent.class.getSimpleName();
        }

        public String messageFullName()
        {
            return ActiveRuleProfileChangedEvent.class.getName();
        }

        public boolean isInitialized(ActiveRuleProfileChangedEvent message)
        {
            // Mirrors the writeTo check: only the presence of preferredDevice matters, and the
            // other three fields may be null.
            return message.preferredDevice != null;
        }

        public void mergeFrom(Input input, ActiveRuleProfileChangedEvent message) throws IOException
        {
            // readFieldNumber returns 0 once the message ends, which leaves the loop through the
            // case-0 return. Every other number dispatches to one field. A field seen twice ends
            // with the later value. mergeFrom does not check that preferredDevice arrived.
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        // String.valueOf on the read string returns the same text, so eventType
                        // ends up holding the wire value.
                        message.eventType = String.valueOf(input.readString());
                        break;
                    case 2:
                        message.ruleProfileId = input.readString();
                        break;
                    case 3:
                        message.ruleProfileName = input.readString();
                        break;
                    case 4:
                        message.preferredDevice = input.readString();
                        break;
                    default:
                        // Unknown field numbers go to the input so their data is consumed and the
                        // next readFieldNumber starts at a field boundary.
                        input.handleUnknownField(number, this);
                }
            }
        }

        /**
         * Writes fields in number order. The false flag marks each as a single, not repeated,
         * value. The required check comes after fields 1 to 3, so a throw leaves those already in
         * the output.
         */
        public void writeTo(Output output, ActiveRuleProfileChangedEvent message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.ruleProfileId != null)
                output.writeString(2, message.ruleProfileId, false);

            if(message.ruleProfileName != null)
                output.writeString(3, message.ruleProfileName, false);

            // The required field is checked just before it is written; a null here aborts the
            // whole write.
            if(message.preferredDevice == null)
                throw new UninitializedMessageException(message);
            output.writeString(4, message.preferredDevice, false);
        }

        /**
         * Reverse of __fieldMap; returns null for any number outside 1 to 4.
         */
        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1:
                    return "eventType";
                case 2:
                    return "ruleProfileId";
                case 3:
                    return "ruleProfileName";
                case 4:
                    return "preferredDevice";
                default:
                    return null;
            }
        }

        /**
         * Returns 0 for a name not in the map; 0 never names a real field here and is the same
         * value mergeFrom treats as end of message.
         */
        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Name-to-number table filled once in the static block below. The numbers must stay in
         * step with getFieldName, mergeFrom and writeTo, or named lookups will disagree with the
         * binary layout.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("ruleProfileId", 2);
            __fieldMap.put("ruleProfileName", 3);
            __fieldMap.put("preferredDevice", 4);
        }

    }

    /**
     * Sub-event with four string fields. Both ruleId (field 2) and ruleState (field 4) are
     * required, while eventType and ruleName may stay null. The nested State annotation lists the
     * two state strings.
     */
    public static final class RuleActivationEvent implements Externalizable, Message<RuleActivationEvent>, Schema<RuleActivationEvent>
    {

        public static RuleActivationEvent getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<RuleActivationEvent> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        static final RuleActivationEvent DEFAULT_INSTANCE = new RuleActivationEvent();

        /**
         * Field 1; optional.
         */
        private String eventType;

        /**
         * Field 2; required, checked in writeTo before it is written.
         */
        private String ruleId;

        private String ruleName;

        /**
         * Field 4; required, checked last in writeTo.
         */
        private String ruleState;

        public RuleActivationEvent()
        {

        }

        /**
         * Sets both required fields, which is the minimum for writeTo to succeed.
         */
        public RuleActivationEvent(String ruleId, String ruleState)
        {
            this.ruleId = ruleId;
            this.ruleState = ruleState;
        }

        /**
         * Same null-aware comparison as the other messages, over all four fields.
         */
        @Override
        public boolean equals(Object o)
        {
            if(this == o)
                return true;
            if(!(o instanceof RuleActivationEvent))
                return false;
            final RuleActivationEvent other = (RuleActivationEvent) o;
            if(eventType == null ? other.eventType != null : !eventType.equals(other.eventType))
                return false;
            if(ruleId == null ? other.ruleId != null : !ruleId.equals(other.ruleId))
                return false;
            if(ruleName == null ? other.ruleName != null : !ruleName.equals(other.ruleName))
                return false;
            return ruleState == null ? other.ruleState == null : ruleState.equals(other.ruleState);
        }

        /**
         * XOR of the non-null field hashes seeded with 13; all fields null gives 13.
         */
        @Override
        public int hashCode()
        {
            int hash = 13;
            if(eventType != null)
                hash ^= eventType.hashCode();
            if(ruleId != null)
                hash ^= ruleId.hashCode();
            if(ruleName != null)
                hash ^= ruleName.hashCode();
            if(ruleState != null)
                hash ^= ruleState.hashCode();
            return hash;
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
        public String getRuleId()
        {
            return ruleId;
        }

        public void setRuleId(String ruleId)
        {
            this.ruleId = ruleId;
        }
        public String getRuleName()
        {
            return ruleName;
        }

        public void setRuleName(String ruleName)
        {
            this.ruleName = ruleName;
        }
        public String getRuleState()
        {
            return ruleState;
        }

        public void setRuleState(String ruleState)
        {
            this.ruleState = ruleState;
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges delimited graph data into this instance; fields missing from the data keep
            // their current values.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Throws UninitializedMessageException through writeTo when ruleId or ruleState is
            // null.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<RuleActivationEvent> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public RuleActivationEvent newMessage()
        {
            return new RuleActivationEvent();
        }

        public Class<RuleActivationEvent> typeClass()
        {
            return RuleActivationEvent.class;
        }

        public String messageName()
        {
            return RuleActivationEvent.class.getSimpleName();
        }

        public String messageFullName()
        {
            return RuleActivationEvent.class.getName();
        }

        public boolean isInitialized(RuleActivationEvent message)
        {
            // True only when both required fields are set; ruleName and eventType do not count.
            return message.ruleId != null && message.ruleState != null;
        }

        public void mergeFrom(Input input, RuleActivationEvent message) throws IOException
        {
            // Same read loop as the other schemas: 0 ends it, and numbers 1 to 4 fill fields in
            // any order they arrive. Other numbers are skipped through handleUnknownField. A
            // repeated number overwrites the earlier value.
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
                        message.ruleId = input.readString();
                        break;
                    case 3:
                        message.ruleName = input.readString();
                        break;
                    case 4:
                        // ruleState passes through String.valueOf like eventType; the text stored
                        // equals the text read.
                        message.ruleState = String.valueOf(input.readString());
                        break;
                    default:
                        input.handleUnknownField(number, this);
                }
            }
        }

        /**
         * Checks run interleaved with writing. With ruleId set but ruleState null, fields 1 to 3
         * are already in the output when the exception is thrown at field 4.
         */
        public void writeTo(Output output, RuleActivationEvent message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.ruleId == null)
                throw new UninitializedMessageException(message);
            output.writeString(2, message.ruleId, false);

            if(message.ruleName != null)
                output.writeString(3, message.ruleName, false);

            if(message.ruleState == null)
                throw new UninitializedMessageException(message);
            output.writeString(4, message.ruleState, false);
        }

        /**
         * Number-to-name mapping for fields 1 to 4; null otherwise.
         */
        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1:
                    return "eventType";
                case 2:
                    return "ruleId";
                case 3:
                    return "ruleName";
                case 4:
                    return "ruleState";
                default:
                    return null;
            }
        }

        /**
         * Returns 0 when the name is unknown, via the null check on the map lookup.
         */
        public int getFieldNumber(String name)
        {
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Must match the numbers used in mergeFrom and writeTo.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("ruleId", 2);
            __fieldMap.put("ruleName", 3);
            __fieldMap.put("ruleState", 4);
        }

        /**
         * Source-only group of the two rule-state strings, ACTIVE and INACTIVE, each equal to its
         * own name.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface State
        {
            String ACTIVE = "ACTIVE";
            String INACTIVE = "INACTIVE";
        }

    }

    /**
     * Sub-event with a single optional string field. It has no required fields, so writeTo never
     * throws and, with eventType null, writes an empty message.
     */
    public static final class RuleProfileChangedEvent implements Externalizable, Message<RuleProfileChangedEvent>, Schema<RuleProfileChangedEvent>
    {

        public static RuleProfileChangedEvent getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<RuleProfileChangedEvent> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        static final RuleProfileChangedEvent DEFAULT_INSTANCE = new RuleProfileChangedEvent();

        /**
         * Field 1; the only field of this message.
         */
        private String eventType;

        public RuleProfileChangedEvent()
        {

        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o)
                return true;
            if(!(o instanceof RuleProfileChangedEvent))
                return false;
            final RuleProfileChangedEvent other = (RuleProfileChangedEvent) o;
            // With just one field, equality reduces to a null-aware compare of eventType.
            return eventType == null ? other.eventType == null : eventType.equals(other.eventType);
        }

        @Override
        public int hashCode()
        {
            // 13 when eventType is null, else 13 XOR its hash, consistent with the other messages'
            // scheme.
            return eventType != null ? 13 ^ eventType.hashCode() : 13;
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

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges delimited data into this; an empty message leaves eventType unchanged.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Cannot fail on missing fields, since writeTo has no required checks.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<RuleProfileChangedEvent> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public RuleProfileChangedEvent newMessage()
        {
            return new RuleProfileChangedEvent();
        }

        public Class<RuleProfileChangedEvent> typeClass()
        {
            return RuleProfileChangedEvent.class;
        }

        public String messageName()
        {
            return RuleProfileChangedEvent.class.getSimpleName();
        }

        public String messageFullName()
        {
            return RuleProfileChangedEvent.class.getName();
        }

        public boolean isInitialized(RuleProfileChangedEvent message)
        {
            // Always true because no field is required.
            return true;
        }

        public void mergeFrom(Input input, RuleProfileChangedEvent message) throws IOException
        {
            // Reads until field number 0; only number 1 is kept, and any other is skipped.
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        message.eventType = String.valueOf(input.readString());
                        break;
                    default:
                        input.handleUnknownField(number, this);
                }
            }
        }

        public void writeTo(Output output, RuleProfileChangedEvent message) throws IOException
        {
            // Skips the field when null, so a default instance serializes to zero fields.
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);
        }

        public String getFieldName(int number)
        {
            // Only number 1 has a name; any other number yields null.
            switch(number)
            {
                case 1:
                    return "eventType";
                default:
                    return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // Returns 1 for "eventType" and 0 for anything else.
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Single-entry table; keep it aligned with field 1 in mergeFrom and writeTo.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
        }

    }

    /**
     * Sub-event with an optional string and a repeated nested field 2 of RuleProfile messages. No
     * field is required, so isInitialized is always true.
     */
    public static final class LegacyRuleProfilesWereDeletedEvent implements Externalizable, Message<LegacyRuleProfilesWereDeletedEvent>, Schema<LegacyRuleProfilesWereDeletedEvent>
    {

        public static LegacyRuleProfilesWereDeletedEvent getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<LegacyRuleProfilesWereDeletedEvent> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        static final LegacyRuleProfilesWereDeletedEvent DEFAULT_INSTANCE = new LegacyRuleProfilesWereDeletedEvent();

        private String eventType;

        /**
         * Repeated field 2. It stays null until the first element is read, and the getter and
         * setter hand over this same list object without copying.
         */
        private List<RuleProfile> deletedRuleProfiles;

        public LegacyRuleProfilesWereDeletedEvent()
        {

        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o)
                return true;
            if(!(o instanceof LegacyRuleProfilesWereDeletedEvent))
                return false;
            final LegacyRuleProfilesWereDeletedEvent other = (LegacyRuleProfilesWereDeletedEvent) o;
            // Compares eventType, then the lists by List.equals, which is element-wise and
            // ordered. A null list and an empty list are not equal.
            if(eventType == null ? other.eventType != null : !eventType.equals(other.eventType))
                return false;
            return deletedRuleProfiles == null ? other.deletedRuleProfiles == null : deletedRuleProfiles.equals(other.deletedRuleProfiles);
        }

        @Override
        public int hashCode()
        {
            // XOR of the eventType hash and the list's hash over its elements, seeded with 13.
            int hash = 13;
            if(eventType != null)
                hash ^= eventType.hashCode();
            if(deletedRuleProfiles != null)
                hash ^= deletedRuleProfiles.hashCode();
            return hash;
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

        // list getters and setters

        public List<RuleProfile> getDeletedRuleProfilesList()
        {
            // Returns the stored list itself, so changes made through it alter this message.
            return deletedRuleProfiles;
        }

        public void setDeletedRuleProfilesList(List<RuleProfile> deletedRuleProfiles)
        {
            // Stores the caller's list reference; later changes to that list show up in this
            // message.
            this.deletedRuleProfiles = deletedRuleProfiles;
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Reading merges into this, so profiles already in the list remain and incoming ones
            // are appended after them.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Writes every non-null profile in list order through writeTo.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<LegacyRuleProfilesWereDeletedEvent> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public LegacyRuleProfilesWereDeletedEvent newMessage()
        {
            return new LegacyRuleProfilesWereDeletedEvent();
        }

        public Class<LegacyRuleProfilesWereDeletedEvent> typeClass()
        {
            return LegacyRuleProfilesWereDeletedEvent.class;
        }

        public String messageName()
        {
            return LegacyRuleProfilesWereDeletedEvent.class.getSimpleName();
        }

        public String messageFullName()
        {
            return LegacyRuleProfilesWereDeletedEvent.class.getName();
        }

        public boolean isInitialized(LegacyRuleProfilesWereDeletedEvent message)
        {
            // Always true: neither field is required.
            return true;
        }

        public void mergeFrom(Input input, LegacyRuleProfilesWereDeletedEvent message) throws IOException
        {
            // Field 2 may occur many times. Each occurrence becomes one list element, in the order
            // received.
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
                        // The list is created lazily on the first profile. A message with no
                        // profiles on the wire therefore reads back with a null list, even if it
                        // was written from an empty one.
                        if(message.deletedRuleProfiles == null)
                            message.deletedRuleProfiles = new ArrayList<RuleProfile>();
                        // Passing null as the existing value makes each occurrence build a fresh
                        // RuleProfile instead of merging into a previous element.
                        message.deletedRuleProfiles.add(input.mergeObject(null, RuleProfile.getSchema()));
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }
            }
        }

        /**
         * Writes field 1 if set, then one field-2 entry per profile. The true flag marks those
         * entries as repeated.
         */
        public void writeTo(Output output, LegacyRuleProfilesWereDeletedEvent message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.deletedRuleProfiles != null)
            {
                for(RuleProfile deletedRuleProfile : message.deletedRuleProfiles)
                {
                    // Null elements are dropped. A list of [a, null, b] is written as two entries
                    // and reads back as [a, b].
                    if(deletedRuleProfile != null)
                        output.writeObject(2, deletedRuleProfile, RuleProfile.getSchema(), true);
                }
            }
        }

        public String getFieldName(int number)
        {
            // Maps 1 and 2 to names and returns null for any other number.
            switch(number)
            {
                case 1:
                    return "eventType";
                case 2:
                    return "deletedRuleProfiles";
                default:
                    return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // 0 for names outside the table.
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Two entries that must match the numbers used in mergeFrom and writeTo.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("deletedRuleProfiles", 2);
        }

    }

    /**
     * Sub-event with an optional string and a required nested ForwardingSettings message as field
     * 2. writeTo serializes the settings through that type's own schema.
     */
    public static final class ForwardingStateChangedEvent implements Externalizable, Message<ForwardingStateChangedEvent>, Schema<ForwardingStateChangedEvent>
    {

        public static ForwardingStateChangedEvent getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<ForwardingStateChangedEvent> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        static final ForwardingStateChangedEvent DEFAULT_INSTANCE = new ForwardingStateChangedEvent();

        private String eventType;

        /**
         * Field 2; required, checked in writeTo.
         */
        private ForwardingSettings forwardingSettings;

        public ForwardingStateChangedEvent()
        {

        }

        /**
         * Sets the required nested message, enough for writeTo to succeed.
         */
        public ForwardingStateChangedEvent(ForwardingSettings forwardingSettings)
        {
            this.forwardingSettings = forwardingSettings;
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o)
                return true;
            if(!(o instanceof ForwardingStateChangedEvent))
                return false;
            final ForwardingStateChangedEvent other = (ForwardingStateChangedEvent) o;
            // Compares eventType, then delegates the settings comparison to
            // ForwardingSettings.equals.
            if(eventType == null ? other.eventType != null : !eventType.equals(other.eventType))
                return false;
            return forwardingSettings == null ? other.forwardingSettings == null : forwardingSettings.equals(other.forwardingSettings);
        }

        @Override
        public int hashCode()
        {
            // Seed 13, XORed with the eventType hash and the settings object's hash when present.
            int hash = 13;
            if(eventType != null)
                hash ^= eventType.hashCode();
            if(forwardingSettings != null)
                hash ^= forwardingSettings.hashCode();
            return hash;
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

        public ForwardingSettings getForwardingSettings()
        {
            return forwardingSettings;
        }

        public void setForwardingSettings(ForwardingSettings forwardingSettings)
        {
            this.forwardingSettings = forwardingSettings;
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges into this; existing forwardingSettings are merged into rather than replaced.
            GraphIOUtil.mergeDelimitedFrom(in, this, this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Throws through writeTo if forwardingSettings is null.
            GraphIOUtil.writeDelimitedTo(out, this, this);
        }

        // message method

        public Schema<ForwardingStateChangedEvent> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        // schema methods

        public ForwardingStateChangedEvent newMessage()
        {
            return new ForwardingStateChangedEvent();
        }

        public Class<ForwardingStateChangedEvent> typeClass()
        {
            return ForwardingStateChangedEvent.class;
        }

        public String messageName()
        {
            return ForwardingStateChangedEvent.class.getSimpleName();
        }

        public String messageFullName()
        {
            return ForwardingStateChangedEvent.class.getName();
        }

        public boolean isInitialized(ForwardingStateChangedEvent message)
        {
            // Matches the single required check in writeTo.
            return message.forwardingSettings != null;
        }

        public void mergeFrom(Input input, ForwardingStateChangedEvent message) throws IOException
        {
            // Reads until field number 0; numbers other than 1 and 2 are skipped.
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
                        // Merges into the current settings object; when it is null, the schema's
                        // newMessage supplies one. A second field-2 occurrence therefore adds to
                        // the first instead of replacing it.
                        message.forwardingSettings = input.mergeObject(message.forwardingSettings, ForwardingSettings.getSchema());
                        break;

                    default:
                        input.handleUnknownField(number, this);
                }
            }
        }

        /**
         * Field 1 may already be written when the required check on field 2 throws.
         */
        public void writeTo(Output output, ForwardingStateChangedEvent message) throws IOException
        {
            if(message.eventType != null)
                output.writeString(1, message.eventType, false);

            if(message.forwardingSettings == null)
                throw new UninitializedMessageException(message);

            // The nested settings are written through ForwardingSettings' schema as a single, not
            // repeated, field.
            output.writeObject(2, message.forwardingSettings, ForwardingSettings.getSchema(), false);

        }

        public String getFieldName(int number)
        {
            // Names for fields 1 and 2; null otherwise.
            switch(number)
            {
                case 1:
                    return "eventType";
                case 2:
                    return "forwardingSettings";
                default:
                    return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // Returns 0 when the name is not one of the two fields.
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }

        /**
         * Two entries that must track the field numbers above.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("eventType", 1);
            __fieldMap.put("forwardingSettings", 2);
        }

    }

    /**
     * Field 1 and the only required field of the envelope; writeTo checks it before anything else.
     */
    private String type;

    /**
     * Fields 2 to 6 are optional nested sub-events, each written only when non-null.
     */
    private ActiveRuleProfileChangedEvent activeRuleProfileChangedEvent;

    private RuleActivationEvent ruleActivationEvent;

    private RuleProfileChangedEvent ruleProfileChangedEvent;

    private LegacyRuleProfilesWereDeletedEvent legacyRuleProfilesWereDeletedEvent;

    private ForwardingStateChangedEvent forwardingStateChangedEvent;

    /**
     * Field 7. Because of the import, Error here is the error-code message type, not
     * java.lang.Error.
     */
    private Error error;

    public RulesEvent()
    {

    }

    /**
     * Sets only the required type; sub-events are then attached with their setters.
     */
    public RulesEvent(String type)
    {
        this.type = type;
    }

    /**
     * Null-aware comparison of type and all six nested fields. Nested values are compared with
     * their own equals, so two envelopes match only when every sub-event matches field by field.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof RulesEvent))
            return false;
        final RulesEvent other = (RulesEvent) o;
        if(type == null ? other.type != null : !type.equals(other.type))
            return false;
        if(activeRuleProfileChangedEvent == null ? other.activeRuleProfileChangedEvent != null : !activeRuleProfileChangedEvent.equals(other.activeRuleProfileChangedEvent))
            return false;
        if(ruleActivationEvent == null ? other.ruleActivationEvent != null : !ruleActivationEvent.equals(other.ruleActivationEvent))
            return false;
        if(ruleProfileChangedEvent == null ? other.ruleProfileChangedEvent != null : !ruleProfileChangedEvent.equals(other.ruleProfileChangedEvent))
            return false;
        if(legacyRuleProfilesWereDeletedEvent == null ? other.legacyRuleProfilesWereDeletedEvent != null : !legacyRuleProfilesWereDeletedEvent.equals(other.legacyRuleProfilesWereDeletedEvent))
            return false;
        if(forwardingStateChangedEvent == null ? other.forwardingStateChangedEvent != null : !forwardingStateChangedEvent.equals(other.forwardingStateChangedEvent))
            return false;
        return error == null ? other.error == null : error.equals(other.error);
    }

    /**
     * Seed 13, XORed with the type hash and each non-null nested message's hash. For example, with
     * only type set, the result is 13 ^ type.hashCode().
     */
    @Override
    public int hashCode()
    {
        int hash = 13;
        if(type != null)
            hash ^= type.hashCode();
        if(activeRuleProfileChangedEvent != null)
            hash ^= activeRuleProfileChangedEvent.hashCode();
        if(ruleActivationEvent != null)
            hash ^= ruleActivationEvent.hashCode();
        if(ruleProfileChangedEvent != null)
            hash ^= ruleProfileChangedEvent.hashCode();
        if(legacyRuleProfilesWereDeletedEvent != null)
            hash ^= legacyRuleProfilesWereDeletedEvent.hashCode();
        if(forwardingStateChangedEvent != null)
            hash ^= forwardingStateChangedEvent.hashCode();
        if(error != null)
            hash ^= error.hashCode();
        return hash;
    }

    // getters and setters

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
    public ActiveRuleProfileChangedEvent getActiveRuleProfileChangedEvent()
    {
        return activeRuleProfileChangedEvent;
    }

    public void setActiveRuleProfileChangedEvent(ActiveRuleProfileChangedEvent activeRuleProfileChangedEvent)
    {
        this.activeRuleProfileChangedEvent = activeRuleProfileChangedEvent;
    }
    public RuleActivationEvent getRuleActivationEvent()
    {
        return ruleActivationEvent;
    }

    public void setRuleActivationEvent(RuleActivationEvent ruleActivationEvent)
    {
        this.ruleActivationEvent = ruleActivationEvent;
    }
    public RuleProfileChangedEvent getRuleProfileChangedEvent()
    {
        return ruleProfileChangedEvent;
    }

    public void setRuleProfileChangedEvent(RuleProfileChangedEvent ruleProfileChangedEvent)
    {
        this.ruleProfileChangedEvent = ruleProfileChangedEvent;
    }
    public LegacyRuleProfilesWereDeletedEvent getLegacyRuleProfilesWereDeletedEvent()
    {
        return legacyRuleProfilesWereDeletedEvent;
    }

    public void setLegacyRuleProfilesWereDeletedEvent(LegacyRuleProfilesWereDeletedEvent legacyRuleProfilesWereDeletedEvent)
    {
        this.legacyRuleProfilesWereDeletedEvent = legacyRuleProfilesWereDeletedEvent;
    }
    public ForwardingStateChangedEvent getForwardingStateChangedEvent()
    {
        return forwardingStateChangedEvent;
    }

    public void setForwardingStateChangedEvent(ForwardingStateChangedEvent forwardingStateChangedEvent)
    {
        this.forwardingStateChangedEvent = forwardingStateChangedEvent;
    }
    public Error getError()
    {
        return error;
    }

    public void setError(Error error)
    {
        this.error = error;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a delimited graph into this envelope via mergeFrom. Nested sub-events already
        // present are merged into, not replaced.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Throws UninitializedMessageException when type is null, or when any attached sub-event
        // lacks its own required fields.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<RulesEvent> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public RulesEvent newMessage()
    {
        return new RulesEvent();
    }

    public Class<RulesEvent> typeClass()
    {
        return RulesEvent.class;
    }

    public String messageName()
    {
        return RulesEvent.class.getSimpleName();
    }

    public String messageFullName()
    {
        return RulesEvent.class.getName();
    }

    public boolean isInitialized(RulesEvent message)
    {
        // Checks only the envelope's own required field. Nested sub-events are not examined, so
        // this can report true while writeTo still fails inside a sub-event.
        return message.type != null;
    }

    public void mergeFrom(Input input, RulesEvent message) throws IOException
    {
        // Reads until field number 0. Each nested field is merged through the sub-event's schema,
        // and unknown numbers are skipped.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // A later field-1 occurrence replaces the earlier type string.
                    message.type = String.valueOf(input.readString());
                    break;
                case 2:
                    // Merges into the existing sub-event, or into a fresh one from the schema's
                    // newMessage when null. Two field-2 entries thus combine into one object.
                    // Fields 3 to 7 below follow the same rule.
                    message.activeRuleProfileChangedEvent = input.mergeObject(message.activeRuleProfileChangedEvent, ActiveRuleProfileChangedEvent.getSchema());
                    break;

                case 3:
                    message.ruleActivationEvent = input.mergeObject(message.ruleActivationEvent, RuleActivationEvent.getSchema());
                    break;

                case 4:
                    message.ruleProfileChangedEvent = input.mergeObject(message.ruleProfileChangedEvent, RuleProfileChangedEvent.getSchema());
                    break;

                case 5:
                    message.legacyRuleProfilesWereDeletedEvent = input.mergeObject(message.legacyRuleProfilesWereDeletedEvent, LegacyRuleProfilesWereDeletedEvent.getSchema());
                    break;

                case 6:
                    message.forwardingStateChangedEvent = input.mergeObject(message.forwardingStateChangedEvent, ForwardingStateChangedEvent.getSchema());
                    break;

                case 7:
                    // The error message uses the schema from the error-code type, the same one
                    // writeTo uses for field 7.
                    message.error = input.mergeObject(message.error, Error.getSchema());
                    break;

                default:
                    input.handleUnknownField(number, this);
            }
        }
    }

    /**
     * Writes type first, then every non-null sub-event in field order through its own schema with
     * the non-repeated flag. A sub-event missing a required field throws from inside its writeTo,
     * leaving earlier fields already in the output.
     */
    public void writeTo(Output output, RulesEvent message) throws IOException
    {
        // Checked before any write, so a null type leaves the output untouched.
        if(message.type == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.type, false);

        if(message.activeRuleProfileChangedEvent != null)
            output.writeObject(2, message.activeRuleProfileChangedEvent, ActiveRuleProfileChangedEvent.getSchema(), false);

        if(message.ruleActivationEvent != null)
            output.writeObject(3, message.ruleActivationEvent, RuleActivationEvent.getSchema(), false);

        if(message.ruleProfileChangedEvent != null)
            output.writeObject(4, message.ruleProfileChangedEvent, RuleProfileChangedEvent.getSchema(), false);

        if(message.legacyRuleProfilesWereDeletedEvent != null)
            output.writeObject(5, message.legacyRuleProfilesWereDeletedEvent, LegacyRuleProfilesWereDeletedEvent.getSchema(), false);

        if(message.forwardingStateChangedEvent != null)
            output.writeObject(6, message.forwardingStateChangedEvent, ForwardingStateChangedEvent.getSchema(), false);

        // Error is written last, as field 7.
        if(message.error != null)
            output.writeObject(7, message.error, Error.getSchema(), false);

    }

    public String getFieldName(int number)
    {
        // Names for fields 1 to 7, matching __fieldMap; null for any other number.
        switch(number)
        {
            case 1:
                return "type";
            case 2:
                return "activeRuleProfileChangedEvent";
            case 3:
                return "ruleActivationEvent";
            case 4:
                return "ruleProfileChangedEvent";
            case 5:
                return "legacyRuleProfilesWereDeletedEvent";
            case 6:
                return "forwardingStateChangedEvent";
            case 7:
                return "error";
            default:
                return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // 0 for unknown names, the same value mergeFrom treats as end of message.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Seven name-to-number entries. Field names and numbers here, in getFieldName, in mergeFrom
     * and in writeTo must all agree.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("type", 1);
        __fieldMap.put("activeRuleProfileChangedEvent", 2);
        __fieldMap.put("ruleActivationEvent", 3);
        __fieldMap.put("ruleProfileChangedEvent", 4);
        __fieldMap.put("legacyRuleProfilesWereDeletedEvent", 5);
        __fieldMap.put("forwardingStateChangedEvent", 6);
        __fieldMap.put("error", 7);
    }

}
