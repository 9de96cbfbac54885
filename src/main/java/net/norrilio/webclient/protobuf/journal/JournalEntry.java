/*
 * Holds one contact journal record with its call parties, and converts it to and from protostuff's
 * numbered-field wire form. JournalEntry and its nested PartyInfo each act as message and schema
 * at once. A static DEFAULT_INSTANCE is handed out as the schema, newMessage makes blank
 * instances, writeTo emits each non-null field under a fixed number, and mergeFrom reads numbered
 * fields back until the input reports number 0. Party lists travel as repeated nested PartyInfo
 * messages under numbers 3, 4 and 18. Java serialization in readExternal and writeExternal runs
 * the same schema methods through GraphIOUtil, while equals and hashCode cover every field and
 * allow nulls.
 */
package net.norrilio.webclient.protobuf.journal;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Journal entry from the contact journal.
 */
public final class JournalEntry implements Externalizable, Message<JournalEntry>, Schema<JournalEntry>
{

    /**
     * The call type values expected in the callType field.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallType
    {
        /**
         * Annotation members like these are implicitly public static final constants, and each
         * one's value spells its own name. With SOURCE retention the annotation is gone at run
         * time, so nothing checks that callType really holds one of these values.
         */
        String BUSY = "BUSY";
        String CF_PARTICIPANT = "CF_PARTICIPANT";
        String CONFERENCE = "CONFERENCE";
        String EMULATED = "EMULATED";
        String INCOMING_BUSY = "INCOMING_BUSY";
        String NORMAL = "NORMAL";
        String NOT_RESPONDING = "NOT_RESPONDING";
        String ONS_CALLBACK = "ONS_CALLBACK";
        String PICKED = "PICKED";
        String PICKED_IN = "PICKED_IN";
        String REDIRECTED = "REDIRECTED";
        String UNKNOWN = "UNKNOWN";
    }


    /**
     * The direction values expected in the direction field.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction
    {
        /**
         * As with CallType, each value repeats its name; setDirection and mergeFrom accept any
         * string, so these constants only document what is expected.
         */
        String INCOMING = "INCOMING";
        String OUTGOING = "OUTGOING";
    }


    /**
     * The party info of a call party.
     */
    public static final class PartyInfo implements Externalizable, Message<PartyInfo>, Schema<PartyInfo>
    {

        /**
         * Shared object that getSchema, getDefaultInstance and cachedSchema all return; it is also
         * a full message, so setting a field on it would change the default every caller sees.
         */
        static final PartyInfo DEFAULT_INSTANCE = new PartyInfo();

        /**
         * Maps each field name to its wire number for getFieldNumber. getFieldName holds the
         * reverse mapping in a switch, so adding or renumbering a field means changing this map,
         * that switch, writeTo and mergeFrom together.
         */
        private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
        static
        {
            __fieldMap.put("displayName", 1);
            __fieldMap.put("refId", 2);
            __fieldMap.put("normalizedNumber", 3);
            __fieldMap.put("firstName", 4);
            __fieldMap.put("lastName", 5);
        }

        public static PartyInfo getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Schema<PartyInfo> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        private String displayName;

        private String refId;

        private String normalizedNumber;

        private String firstName;

        private String lastName;

        /**
         * Externalizable needs a public no-argument constructor, because it builds the object this
         * way before calling readExternal; newMessage uses it too.
         */
        public PartyInfo()
        {
            super();
        }

        /**
         * Any instance can serve as the schema since the schema methods keep no per-message state,
         * so the shared default is returned instead of this.
         */
        @Override
        public Schema<PartyInfo> cachedSchema()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Compares all five strings field by field and stops at the first difference; two nulls
         * count as equal, a null against a set value counts as different.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            // The class is final, so no subclass instance can pass this check and make equals
            // asymmetric.
            if (null == obj || !(obj instanceof PartyInfo))
            {
                return false;
            }
            PartyInfo that = (PartyInfo) obj;
            {
                String value = this.displayName;
                String thatValue = that.displayName;
                // When both sides are set they are compared with String.equals; otherwise the XOR
                // is true only if exactly one side is null. For example, null against "Ann"
                // returns false from the method, while null against null moves on to the next
                // field.
                if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
                {
                    return false;
                }
            }
            {
                String value = this.refId;
                String thatValue = that.refId;
                if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
                {
                    return false;
                }
            }
            {
                String value = this.normalizedNumber;
                String thatValue = that.normalizedNumber;
                if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
                {
                    return false;
                }
            }
            {
                String value = this.firstName;
                String thatValue = that.firstName;
                if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
                {
                    return false;
                }
            }
            {
                String value = this.lastName;
                String thatValue = that.lastName;
                if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
                {
                    return false;
                }
            }
            return true;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        /**
         * Numbers outside 1 to 5, including 0, give null.
         */
        @Override
        public String getFieldName(int fieldNumber)
        {
            switch (fieldNumber)
            {
            case 1:
                return "displayName";
            case 2:
                return "refId";
            case 3:
                return "normalizedNumber";
            case 4:
                return "firstName";
            case 5:
                return "lastName";
            default:
                return null;
            }
        }

        /**
         * Names missing from the map, including null, give 0, which is outside the used numbers 1
         * to 5.
         */
        @Override
        public int getFieldNumber(String fieldName)
        {
            final Integer fieldNumber = __fieldMap.get(fieldName);
            return fieldNumber == null ? 0 : fieldNumber.intValue();
        }

        public String getFirstName()
        {
            return firstName;
        }

        public String getLastName()
        {
            return lastName;
        }

        public String getNormalizedNumber()
        {
            return normalizedNumber;
        }

        public String getRefId()
        {
            return refId;
        }

        /**
         * Starts at 13 and XORs in the hash of each non-null field, so null fields leave it
         * unchanged and equal objects get equal hashes, as equals requires. With only displayName
         * set to "A", whose String hash is 65, the result is 13 ^ 65 = 76.
         */
        @Override
        public int hashCode()
        {
            int hash = 13;
            {
                String value = this.displayName;
                if (value != null)
                {
                    hash ^= value.hashCode();
                }
            }
            {
                String value = this.refId;
                if (value != null)
                {
                    hash ^= value.hashCode();
                }
            }
            {
                String value = this.normalizedNumber;
                if (value != null)
                {
                    hash ^= value.hashCode();
                }
            }
            {
                String value = this.firstName;
                if (value != null)
                {
                    hash ^= value.hashCode();
                }
            }
            {
                String value = this.lastName;
                if (value != null)
                {
                    hash ^= value.hashCode();
                }
            }
            return hash;
        }

        /**
         * No field is required, so every instance counts as complete for writing and after
         * reading.
         */
        @Override
        public boolean isInitialized(PartyInfo message)
        {
            return true;
        }

        /**
         * getName gives the binary name, so this nested class is named with a dollar sign joining
         * it to JournalEntry; messageName below gives just PartyInfo.
         */
        @Override
        public String messageFullName()
        {
            return PartyInfo.class.getName();
        }

        @Override
        public String messageName()
        {
            return PartyInfo.class.getSimpleName();
        }

        /**
         * Reads one length-delimited message in protostuff's graph format and merges it into this
         * instance, passed both as target and as schema; fields absent from the stream keep their
         * current values.
         */
        @Override
        public void readExternal(ObjectInput input) throws IOException
        {
            GraphIOUtil.mergeDelimitedFrom(input, this, this);
        }

        public void setDisplayName(String displayName)
        {
            this.displayName = displayName;
        }

        public void setFirstName(String firstName)
        {
            this.firstName = firstName;
        }

        public void setLastName(String lastName)
        {
            this.lastName = lastName;
        }

        public void setNormalizedNumber(String normalizedNumber)
        {
            this.normalizedNumber = normalizedNumber;
        }

        public void setRefId(String refId)
        {
            this.refId = refId;
        }

        @Override
        public Class<PartyInfo> typeClass()
        {
            return PartyInfo.class;
        }

        /**
         * Counterpart of readExternal: writes this instance through its own writeTo as one
         * delimited graph message, so both must keep using the same format.
         */
        @Override
        public void writeExternal(ObjectOutput output) throws IOException
        {
            GraphIOUtil.writeDelimitedTo(output, this, this);
        }

        /**
         * Reads fields in whatever order they arrive. Each string field overwrites the target's
         * value, so a number seen twice keeps its last value, and fields that never arrive stay as
         * they were.
         */
        public void mergeFrom(Input input, PartyInfo message) throws IOException
        {
            while (true)
            {
                int number = input.readFieldNumber(this);
                switch (number)
                {
                case 0:
                    // 0 marks the end of the message and is the loop's only normal exit; an
                    // IOException from the input ends it as well.
                    return;
                case 1:
                    message.displayName = input.readString();
                    break;
                case 2:
                    message.refId = input.readString();
                    break;
                case 3:
                    message.normalizedNumber = input.readString();
                    break;
                case 4:
                    message.firstName = input.readString();
                    break;
                case 5:
                    message.lastName = input.readString();
                    break;
                // Numbers other than 1 to 5 go to the input's own unknown-field handling and
                // change no field here.
                default:
                    input.handleUnknownField(number, this);
                    break;
                }
            }
        }

        /**
         * Gives protostuff a blank instance to fill when a party is read without a target, as
         * JournalEntry.mergeFrom does for each list element.
         */
        public PartyInfo newMessage()
        {
            return new PartyInfo();
        }

        /**
         * Writes only non-null fields, each under the number mergeFrom and the field map use;
         * false marks a single, non-repeated value. An instance with every field null writes
         * nothing and reads back as an all-null PartyInfo.
         */
        public void writeTo(Output output, PartyInfo message) throws IOException
        {
            if (message.displayName != null)
            {
                output.writeString(1, message.displayName, false);
            }
            if (message.refId != null)
            {
                output.writeString(2, message.refId, false);
            }
            if (message.normalizedNumber != null)
            {
                output.writeString(3, message.normalizedNumber, false);
            }
            if (message.firstName != null)
            {
                output.writeString(4, message.firstName, false);
            }
            if (message.lastName != null)
            {
                output.writeString(5, message.lastName, false);
            }
        }
    }


    /**
     * Created while the class initializes, before __fieldMap, which is declared near the end;
     * static initializers run in textual order, so the constructor must not touch the map.
     */
    static final JournalEntry DEFAULT_INSTANCE = new JournalEntry();

    public static JournalEntry getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<JournalEntry> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    private String recordId;

    private String userId;

    /**
     * Repeated field 3, null until set or until mergeFrom reads its first element; the setter
     * stores the caller's list itself, not a copy.
     */
    private List<PartyInfo> callerInfoB;

    private List<PartyInfo> callerInfoC;

    private String callGroupId;

    /**
     * Meant to hold a CallType constant, but any string is stored and sent unchanged as field 6.
     */
    private String callType;

    /**
     * Boxed so that an unset time stays null and is left out by writeTo instead of being sent as
     * 0; travels as a 64-bit integer under number 7.
     */
    private Long createdTime;

    private String deviceA;

    private String deviceB;

    private String intDevB;

    private String deviceC;

    private String intDevC;

    private String direction;

    /**
     * Kept as text and sent as string field 14; no unit or format is enforced here.
     */
    private String duration;

    private String conferenceName;

    private String mediaType;

    /**
     * Boxed 32-bit count sent as field 17; it is stored on its own and nothing here ties it to the
     * size of conferenceParticipants.
     */
    private Integer numberOfConferenceParticipants;

    private List<PartyInfo> conferenceParticipants;

    /**
     * Public no-argument constructor needed by Externalizable and used by newMessage.
     */
    public JournalEntry()
    {
        super();
    }

    public Schema<JournalEntry> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Checks the eighteen fields in field-number order with the same null rules as
     * PartyInfo.equals. Lists use List.equals, which compares size and then each PartyInfo in
     * order, so the same parties in another order are unequal, and a null list differs from an
     * empty one.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (null == obj || !(obj instanceof JournalEntry))
        {
            return false;
        }
        JournalEntry that = (JournalEntry) obj;
        {
            String value = this.recordId;
            String thatValue = that.recordId;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.userId;
            String thatValue = that.userId;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            List<PartyInfo> value = this.callerInfoB;
            List<PartyInfo> thatValue = that.callerInfoB;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            List<PartyInfo> value = this.callerInfoC;
            List<PartyInfo> thatValue = that.callerInfoC;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.callGroupId;
            String thatValue = that.callGroupId;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.callType;
            String thatValue = that.callType;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            // Long.equals compares values, so two separately boxed times with the same value
            // match.
            Long value = this.createdTime;
            Long thatValue = that.createdTime;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.deviceA;
            String thatValue = that.deviceA;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.deviceB;
            String thatValue = that.deviceB;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.intDevB;
            String thatValue = that.intDevB;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.deviceC;
            String thatValue = that.deviceC;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.intDevC;
            String thatValue = that.intDevC;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.direction;
            String thatValue = that.direction;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.duration;
            String thatValue = that.duration;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.conferenceName;
            String thatValue = that.conferenceName;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            String value = this.mediaType;
            String thatValue = that.mediaType;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            Integer value = this.numberOfConferenceParticipants;
            Integer thatValue = that.numberOfConferenceParticipants;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        {
            // mergeFrom creates a list only when an element arrives, so an entry holding an empty
            // list here reads back with null, and the two then compare unequal.
            List<PartyInfo> value = this.conferenceParticipants;
            List<PartyInfo> thatValue = that.conferenceParticipants;
            if (value != null && thatValue != null ? !value.equals(thatValue) : (value != null ^ thatValue != null))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the call group Id.
     */
    public String getCallGroupId()
    {
        return callGroupId;
    }

    /**
     * Returns the call type of the contact.
     */
    @CallType
    public String getCallType()
    {
        return callType;
    }

    /**
     * Returns the list of caller informations.
     */
    public List<PartyInfo> getCallerInfoBList()
    {
        // Returns the stored list itself, so changes made through it alter this entry, its equals
        // result and its hashCode.
        return callerInfoB;
    }

    /**
     * Returns the list of C party informations.
     */
    public List<PartyInfo> getCallerInfoCList()
    {
        return callerInfoC;
    }

    /**
     * Returns the conference name.
     */
    public String getConferenceName()
    {
        return conferenceName;
    }

    /**
     * Returns the list of parties that participated in a conference.
     */
    public List<PartyInfo> getConferenceParticipantsList()
    {
        return conferenceParticipants;
    }

    /**
     * Returns the creation time.
     */
    public Long getCreatedTime()
    {
        return createdTime;
    }

    /**
     * Returns the name of the first device.
     */
    public String getDeviceA()
    {
        return deviceA;
    }

    /**
     * Returns the name of the second device.
     */
    public String getDeviceB()
    {
        return deviceB;
    }

    /**
     * Returns the name of the third device.
     */
    public String getDeviceC()
    {
        return deviceC;
    }

    /**
     * Returns the call direction.
     */
    @Direction
    public String getDirection()
    {
        return direction;
    }

    /**
     * Returns the duration of the call.
     */
    public String getDuration()
    {
        return duration;
    }

    /**
     * Mirrors __fieldMap; numbers outside 1 to 18 give null.
     */
    @Override
    public String getFieldName(int fieldNumber)
    {
        switch (fieldNumber)
        {
        case 1:
            return "recordId";
        case 2:
            return "userId";
        case 3:
            return "callerInfoB";
        case 4:
            return "callerInfoC";
        case 5:
            return "callGroupId";
        case 6:
            return "callType";
        case 7:
            return "createdTime";
        case 8:
            return "deviceA";
        case 9:
            return "deviceB";
        case 10:
            return "intDevB";
        case 11:
            return "deviceC";
        case 12:
            return "intDevC";
        case 13:
            return "direction";
        case 14:
            return "duration";
        case 15:
            return "conferenceName";
        case 16:
            return "mediaType";
        case 17:
            return "numberOfConferenceParticipants";
        case 18:
            return "conferenceParticipants";
        default:
            return null;
        }
    }

    /**
     * Uses the map filled at the end of the class; names not found give 0, outside the used
     * numbers 1 to 18.
     */
    @Override
    public int getFieldNumber(String fieldName)
    {
        final Integer fieldNumber = __fieldMap.get(fieldName);
        return fieldNumber == null ? 0 : fieldNumber.intValue();
    }

    /**
     * Returns the internally calculated name of the second (B) device.
     */
    public String getIntDevB()
    {
        return intDevB;
    }

    /**
     * Returns the internally calculated name of the third (C) device.
     */
    public String getIntDevC()
    {
        return intDevC;
    }

    /**
     * Returns the configured media type of the call.
     */
    public String getMediaType()
    {
        return mediaType;
    }

    /**
     * Returns the number of conference participants.
     */
    public Integer getNumberOfConferenceParticipants()
    {
        return numberOfConferenceParticipants;
    }

    public String getRecordId()
    {
        return recordId;
    }

    public String getUserId()
    {
        return userId;
    }

    /**
     * Same scheme as PartyInfo.hashCode: 13 XOR the hash of each non-null field. List hashes come
     * from List.hashCode over the PartyInfo hashes, so editing a party inside a stored list
     * changes this value too.
     */
    @Override
    public int hashCode()
    {
        int hash = 13;
        {
            String value = this.recordId;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.userId;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            List<PartyInfo> value = this.callerInfoB;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            List<PartyInfo> value = this.callerInfoC;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.callGroupId;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.callType;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            Long value = this.createdTime;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.deviceA;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.deviceB;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.intDevB;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.deviceC;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.intDevC;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.direction;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.duration;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.conferenceName;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            String value = this.mediaType;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            Integer value = this.numberOfConferenceParticipants;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        {
            List<PartyInfo> value = this.conferenceParticipants;
            if (value != null)
            {
                hash ^= value.hashCode();
            }
        }
        return hash;
    }

    /**
     * No field is required, so writing never fails a completeness check.
     */
    @Override
    public boolean isInitialized(JournalEntry message)
    {
        return true;
    }

    @Override
    public String messageFullName()
    {
        return JournalEntry.class.getName();
    }

    @Override
    public String messageName()
    {
        return JournalEntry.class.getSimpleName();
    }

    /**
     * Merges one delimited graph message into this instance with its own schema methods; list
     * fields already set are appended to, not replaced, as mergeFrom shows.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException
    {
        GraphIOUtil.mergeDelimitedFrom(input, this, this);
    }

    public void setCallGroupId(String callGroupId)
    {
        this.callGroupId = callGroupId;
    }

    /**
     * The annotation only documents the expected CallType values; the string is stored without any
     * check.
     */
    public void setCallType(@CallType String callType)
    {
        this.callType = callType;
    }

    /**
     * Stores the given reference; null drops field 3 from writeTo, and a later mergeFrom that
     * reads field 3 then starts a fresh ArrayList.
     */
    public void setCallerInfoBList(List<PartyInfo> callerInfoB)
    {
        this.callerInfoB = callerInfoB;
    }

    public void setCallerInfoCList(List<PartyInfo> callerInfoC)
    {
        this.callerInfoC = callerInfoC;
    }

    public void setConferenceName(String conferenceName)
    {
        this.conferenceName = conferenceName;
    }

    public void setConferenceParticipantsList(List<PartyInfo> conferenceParticipants)
    {
        this.conferenceParticipants = conferenceParticipants;
    }

    public void setCreatedTime(Long createdTime)
    {
        this.createdTime = createdTime;
    }

    public void setDeviceA(String deviceA)
    {
        this.deviceA = deviceA;
    }

    public void setDeviceB(String deviceB)
    {
        this.deviceB = deviceB;
    }

    public void setDeviceC(String deviceC)
    {
        this.deviceC = deviceC;
    }

    public void setDirection(@Direction String direction)
    {
        this.direction = direction;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public void setIntDevB(String intDevB)
    {
        this.intDevB = intDevB;
    }

    public void setIntDevC(String intDevC)
    {
        this.intDevC = intDevC;
    }

    public void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }

    public void setNumberOfConferenceParticipants(Integer numberOfConferenceParticipants)
    {
        this.numberOfConferenceParticipants = numberOfConferenceParticipants;
    }

    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    @Override
    public Class<JournalEntry> typeClass()
    {
        return JournalEntry.class;
    }

    /**
     * Writes this entry through writeTo as one delimited graph message, matching what readExternal
     * expects.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(output, this, this);
    }

    /**
     * Filled only once static initialization reaches this point, after DEFAULT_INSTANCE already
     * exists; its numbers must agree with getFieldName, writeTo and mergeFrom.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static
    {
        __fieldMap.put("recordId", 1);
        __fieldMap.put("userId", 2);
        __fieldMap.put("callerInfoB", 3);
        __fieldMap.put("callerInfoC", 4);
        __fieldMap.put("callGroupId", 5);
        __fieldMap.put("callType", 6);
        __fieldMap.put("createdTime", 7);
        __fieldMap.put("deviceA", 8);
        __fieldMap.put("deviceB", 9);
        __fieldMap.put("intDevB", 10);
        __fieldMap.put("deviceC", 11);
        __fieldMap.put("intDevC", 12);
        __fieldMap.put("direction", 13);
        __fieldMap.put("duration", 14);
        __fieldMap.put("conferenceName", 15);
        __fieldMap.put("mediaType", 16);
        __fieldMap.put("numberOfConferenceParticipants", 17);
        __fieldMap.put("conferenceParticipants", 18);
    }

    /**
     * Loops over incoming field numbers until readFieldNumber returns 0. Scalar fields overwrite,
     * while numbers 3, 4 and 18 each add one PartyInfo to their list, so merging into an entry
     * that already has parties appends. For example, two field-3 records read into an entry whose
     * callerInfoB already holds one party leave it with three.
     */
    public void mergeFrom(Input input, JournalEntry message) throws IOException
    {
        while (true)
        {
            int number = input.readFieldNumber(this);
            switch (number)
            {
            case 0:
                return;
            case 1:
                message.recordId = input.readString();
                break;
            case 2:
                message.userId = input.readString();
                break;
            case 3:
                // The list is made on its first element, so a field with no parties in the input
                // stays null.
                if (message.callerInfoB == null)
                {
                    message.callerInfoB = new ArrayList<PartyInfo>();
                }
                // Passing null makes the input build a new PartyInfo through the schema's
                // newMessage and fill it from the nested message, rather than merging into an
                // existing party.
                message.callerInfoB.add(input.mergeObject(null, PartyInfo.getSchema()));
                break;
            case 4:
                if (message.callerInfoC == null)
                {
                    message.callerInfoC = new ArrayList<PartyInfo>();
                }
                message.callerInfoC.add(input.mergeObject(null, PartyInfo.getSchema()));
                break;
            case 5:
                message.callGroupId = input.readString();
                break;
            case 6:
                // The string is passed through String.valueOf before storing; values outside the
                // CallType constants are kept as they are.
                message.callType = String.valueOf(input.readString());
                break;
            case 7:
                // readInt64 returns a primitive long, which is boxed into createdTime.
                message.createdTime = input.readInt64();
                break;
            case 8:
                message.deviceA = input.readString();
                break;
            case 9:
                message.deviceB = input.readString();
                break;
            case 10:
                message.intDevB = input.readString();
                break;
            case 11:
                message.deviceC = input.readString();
                break;
            case 12:
                message.intDevC = input.readString();
                break;
            case 13:
                message.direction = String.valueOf(input.readString());
                break;
            case 14:
                message.duration = input.readString();
                break;
            case 15:
                message.conferenceName = input.readString();
                break;
            case 16:
                message.mediaType = input.readString();
                break;
            case 17:
                // readInt32 returns a primitive int, boxed into the count; it is not compared with
                // the participant list.
                message.numberOfConferenceParticipants = input.readInt32();
                break;
            case 18:
                if (message.conferenceParticipants == null)
                {
                    message.conferenceParticipants = new ArrayList<PartyInfo>();
                }
                message.conferenceParticipants.add(input.mergeObject(null, PartyInfo.getSchema()));
                break;
            // Numbers other than 1 to 18 go to the input's unknown-field handling and leave the
            // entry unchanged.
            default:
                input.handleUnknownField(number, this);
                break;
            }
        }
    }

    /**
     * Blank entry for protostuff to fill when no target message is supplied.
     */
    public JournalEntry newMessage()
    {
        return new JournalEntry();
    }

    /**
     * Emits non-null fields in ascending order from 1 to 18. Each list goes out as one nested
     * PartyInfo message per element under the same number, with true marking a repeated field;
     * null elements are skipped, so a list of p, null, q reads back as p, q.
     */
    public void writeTo(Output output, JournalEntry message) throws IOException
    {
        if (message.recordId != null)
        {
            output.writeString(1, message.recordId, false);
        }
        if (message.userId != null)
        {
            output.writeString(2, message.userId, false);
        }
        if (message.callerInfoB != null)
        {
            for (PartyInfo m : message.callerInfoB)
            {
                if (m != null)
                {
                    // Each party is framed as its own nested message through the shared PartyInfo
                    // schema.
                    output.writeObject(3, m, PartyInfo.getSchema(), true);
                }
            }
        }
        if (message.callerInfoC != null)
        {
            for (PartyInfo m : message.callerInfoC)
            {
                if (m != null)
                {
                    output.writeObject(4, m, PartyInfo.getSchema(), true);
                }
            }
        }
        if (message.callGroupId != null)
        {
            output.writeString(5, message.callGroupId, false);
        }
        if (message.callType != null)
        {
            output.writeString(6, message.callType, false);
        }
        // The Long is unboxed only after the null check, so a null time never reaches writeInt64.
        if (message.createdTime != null)
        {
            output.writeInt64(7, message.createdTime, false);
        }
        if (message.deviceA != null)
        {
            output.writeString(8, message.deviceA, false);
        }
        if (message.deviceB != null)
        {
            output.writeString(9, message.deviceB, false);
        }
        if (message.intDevB != null)
        {
            output.writeString(10, message.intDevB, false);
        }
        if (message.deviceC != null)
        {
            output.writeString(11, message.deviceC, false);
        }
        if (message.intDevC != null)
        {
            output.writeString(12, message.intDevC, false);
        }
        if (message.direction != null)
        {
            output.writeString(13, message.direction, false);
        }
        if (message.duration != null)
        {
            output.writeString(14, message.duration, false);
        }
        if (message.conferenceName != null)
        {
            output.writeString(15, message.conferenceName, false);
        }
        if (message.mediaType != null)
        {
            output.writeString(16, message.mediaType, false);
        }
        if (message.numberOfConferenceParticipants != null)
        {
            // Unboxed here after the null check, like createdTime above.
            output.writeInt32(17, message.numberOfConferenceParticipants, false);
        }
        if (message.conferenceParticipants != null)
        {
            for (PartyInfo m : message.conferenceParticipants)
            {
                if (m != null)
                {
                    output.writeObject(18, m, PartyInfo.getSchema(), true);
                }
            }
        }
    }

}
