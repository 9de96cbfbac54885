/*
 * Defines the message a client sends to create a chat, together with a nested presence record for
 * the chat's creator, as protostuff messages that can be serialized by protostuff or by Java
 * serialization. Each class is its own schema: its shared DEFAULT_INSTANCE is returned by
 * getSchema and cachedSchema, and the schema methods read and write the message passed to them
 * rather than the instance they are called on. Fields are numbered chatName 1, creator 2,
 * participants 3 and conferenceId 4, and PresenceDTO numbers its own three strings from 1. Writing
 * a CreateChat nests the creator through PresenceDTO's schema, and reading rebuilds it the same
 * way.
 */
package net.norrilio.webclient.protobuf.im;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public final class CreateChat implements Externalizable, Message<CreateChat>, Schema<CreateChat>
{

    public static CreateChat getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Shared instance that serves as both the default message and the schema object; mergeFrom and
     * writeTo act only on their message argument, so one instance can serve every serialization
     * call.
     */
    static final CreateChat DEFAULT_INSTANCE = new CreateChat();

            
    /**
     * Nested message holding three optional strings, written as field 2 of CreateChat through this
     * class's own schema.
     */
    public static final class PresenceDTO implements Externalizable, Message<PresenceDTO>, Schema<PresenceDTO>
    {

        public static PresenceDTO getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }
        static final PresenceDTO DEFAULT_INSTANCE = new PresenceDTO();

        public static Schema<PresenceDTO> getSchema()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * All three fields are optional and stay null until set or read; writeTo leaves null
         * fields out of the output entirely.
         */
        private String presenceuid;
        private String imaddress;
        private String contactId;

        public PresenceDTO()
        {

        }

        // getters and setters

        // presenceuid

        public String getPresenceuid()
        {
            return presenceuid;
        }

        public void setPresenceuid(String presenceuid)
        {
            this.presenceuid = presenceuid;
        }

        // imaddress

        public String getImaddress()
        {
            return imaddress;
        }

        public void setImaddress(String imaddress)
        {
            this.imaddress = imaddress;
        }

        // contactId

        public String getContactId()
        {
            return contactId;
        }

        public void setContactId(String contactId)
        {
            this.contactId = contactId;
        }

        // equality: fields match when both are null or both are equal

        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof PresenceDTO))
                return false;
            final PresenceDTO other = (PresenceDTO) obj;

            if(presenceuid == null ? other.presenceuid != null : (other.presenceuid == null || !presenceuid.equals(other.presenceuid)))
                return false;

            if(imaddress == null ? other.imaddress != null : (other.imaddress == null || !imaddress.equals(other.imaddress)))
                return false;

            if(contactId == null ? other.contactId != null : (other.contactId == null || !contactId.equals(other.contactId)))
                return false;

            return true;
        }

        public int hashCode()
        {
            // Starts at 13 and XORs in each non-null field's hash, so a PresenceDTO with all
            // fields null hashes to 13, which is consistent with equals treating two all-null
            // instances as equal.
            int hash = 13;
            if(presenceuid != null)
                hash ^= presenceuid.hashCode();

            if(imaddress != null)
                hash ^= imaddress.hashCode();

            if(contactId != null)
                hash ^= contactId.hashCode();

            return hash;
        }

        // java serialization

        public void readExternal(ObjectInput in) throws IOException
        {
            // Merges the delimited bytes into this instance with itself as the schema, so fields
            // already set are overwritten only where the stream carries them.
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
            // Reads field numbers until the input reports 0, which marks the end of this message;
            // each string field simply replaces any earlier value, so a repeated field number
            // keeps the last one read.
            for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
            {
                switch(number)
                {
                    case 0:
                        return;
                    case 1:
                        message.presenceuid = input.readString();
                        break;
                    case 2:
                        message.imaddress = input.readString();
                        break;
                    case 3:
                        message.contactId = input.readString();
                        break;
                    default:
                        // Unknown field numbers are handed back to the input to be dealt with, so
                        // a sender with extra fields does not break this reader.
                        input.handleUnknownField(number, this);
                }   
            }
        }


        public void writeTo(Output output, PresenceDTO message) throws IOException
        {
            // The false flag marks each string as a single, non-repeated value.
            if(message.presenceuid != null)
                output.writeString(1, message.presenceuid, false);

            if(message.imaddress != null)
                output.writeString(2, message.imaddress, false);

            if(message.contactId != null)
                output.writeString(3, message.contactId, false);
        }

        public String getFieldName(int number)
        {
            switch(number)
            {
                case 1: return "presenceuid";
                case 2: return "imaddress";
                case 3: return "contactId";
                default: return null;
            }
        }

        public int getFieldNumber(String name)
        {
            // Names missing from the map give 0, the same number mergeFrom treats as end of
            // message, so 0 never stands for a real field.
            final Integer number = __fieldMap.get(name);
            return number == null ? 0 : number.intValue();
        }
        
        /**
         * Name-to-number table that must mirror getFieldName; the static block fills it once when
         * the class loads.
         */
        private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
        static
        {
            __fieldMap.put("presenceuid", 1);
            __fieldMap.put("imaddress", 2);
            __fieldMap.put("contactId", 3);
        }
        
    }

    public static Schema<CreateChat> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    private String chatName;
    /**
     * Nested message written as field 2; it is serialized through PresenceDTO's schema, not as a
     * string.
     */
    private PresenceDTO creator;
    /**
     * Field 3 is repeated: each participant travels as its own string entry, and the list is
     * created only when the first entry is read.
     */
    private List<String> participants;
    private String conferenceId;

    public CreateChat()
    {
        
    }

    // getters and setters

    // chatName

    public String getChatName()
    {
        return chatName;
    }

    public void setChatName(String chatName)
    {
        this.chatName = chatName;
    }

    // creator

    public PresenceDTO getCreator()
    {
        return creator;
    }

    public void setCreator(PresenceDTO creator)
    {
        this.creator = creator;
    }

    // participants

    public List<String> getParticipantsList()
    {
        return participants;
    }

    public void setParticipantsList(List<String> participants)
    {
        this.participants = participants;
    }

    // conferenceId

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    // equality: fields match when both are null or both are equal

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof CreateChat))
            return false;
        final CreateChat other = (CreateChat) obj;

        if(chatName == null ? other.chatName != null : (other.chatName == null || !chatName.equals(other.chatName)))
            return false;

        if(creator == null ? other.creator != null : (other.creator == null || !creator.equals(other.creator)))
            return false;

        // List.equals compares element by element in order, so the same participants in a
        // different order make two messages unequal.
        if(participants == null ? other.participants != null : (other.participants == null || !participants.equals(other.participants)))
            return false;

        if(conferenceId == null ? other.conferenceId != null : (other.conferenceId == null || !conferenceId.equals(other.conferenceId)))
            return false;

        return true;
    }

    public int hashCode()
    {
        // Same scheme as PresenceDTO: 13 XOR each non-null field's hash, so a creator-only message
        // hashes to 13 XOR creator.hashCode().
        int hash = 13;
        if(chatName != null)
            hash ^= chatName.hashCode();

        if(creator != null)
            hash ^= creator.hashCode();

        if(participants != null)
            hash ^= participants.hashCode();

        if(conferenceId != null)
            hash ^= conferenceId.hashCode();

        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads into this instance, so any participants already present are kept and the incoming
        // ones are appended after them.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<CreateChat> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public CreateChat newMessage()
    {
        return new CreateChat();
    }

    public Class<CreateChat> typeClass()
    {
        return CreateChat.class;
    }

    public String messageName()
    {
        return CreateChat.class.getSimpleName();
    }

    public String messageFullName()
    {
        return CreateChat.class.getName();
    }

    public boolean isInitialized(CreateChat message)
    {
        return true;
    }

    public void mergeFrom(Input input, CreateChat message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.chatName = input.readString();
                    break;
                case 2:
                    // Passes the current creator so the input can merge into it when one is set;
                    // when it is null a fresh PresenceDTO comes from that schema.
                    message.creator = input.mergeObject(message.creator, PresenceDTO.getSchema());
                    break;

                case 3:
                    // Each field 3 entry adds one participant; for example three entries "a", "b",
                    // "c" give the list [a, b, c] in the order they arrived.
                    if(message.participants == null)
                        message.participants = new ArrayList<>();
                    message.participants.add(input.readString());
                    break;

                case 4:
                    message.conferenceId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, CreateChat message) throws IOException
    {
        if(message.chatName != null)
            output.writeString(1, message.chatName, false);

        if(message.creator != null)
            output.writeObject(2, message.creator, PresenceDTO.getSchema(), false);


        // Writes every non-null participant as a repeated field 3 entry and skips null elements,
        // so a list [a, null, b] reads back as [a, b].
        if(message.participants != null)
        {
            for(String participant : message.participants)
            {
                if(participant != null)
                    output.writeString(3, participant, true);
            }
        }

        if(message.conferenceId != null)
            output.writeString(4, message.conferenceId, false);
    }

    /**
     * Inverse of getFieldNumber; numbers outside 1 to 4 give null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "chatName";
            case 2: return "creator";
            case 3: return "participants";
            case 4: return "conferenceId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }
    
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("chatName", 1);
        __fieldMap.put("creator", 2);
        __fieldMap.put("participants", 3);
        __fieldMap.put("conferenceId", 4);
    }
    
}
