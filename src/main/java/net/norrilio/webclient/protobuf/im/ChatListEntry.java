/*
 * Holds one chat summary: start time, participant ids, group chat details, type, status, a
 * conference id, a ChatContent teaser and an unread counter. Like ChatHistoryListResponse it is
 * its own protostuff schema through DEFAULT_INSTANCE, and that class calls its writeTo and
 * mergeFrom when entries travel as tag 4 records. Only startDate is required; writeTo emits tags 1
 * to 9 in order and skips null fields, while mergeFrom accepts tags in any order until tag 0,
 * appending participants and merging into an existing teaser. Tag numbers live in mergeFrom,
 * writeTo, getFieldName and __fieldMap together.
 */
package net.norrilio.webclient.protobuf.im;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Chat list entry holding information about a chat<p>
 **/
public final class ChatListEntry implements Externalizable, Message<ChatListEntry>, Schema<ChatListEntry>
{

    public static Schema<ChatListEntry> getSchema() { return DEFAULT_INSTANCE; }
    public static ChatListEntry getDefaultInstance() { return DEFAULT_INSTANCE; }
    /**
     * Shared schema and empty default message returned by getSchema, getDefaultInstance and
     * cachedSchema.
     */
    static final ChatListEntry DEFAULT_INSTANCE = new ChatListEntry();

    
    
    /**
     * The only required field: isInitialized and writeTo both depend on it being non-null.
     */
    private Long startDate;
    /**
     * Repeated tag 2; one string per participant, kept in arrival order.
     */
    private List<String> participants;
    private String groupChatId;
    
    private String groupChatName;
    private String type;
    private String status;
    private String conferenceId;
    /**
     * Nested message written as tag 8; on read, successive tag 8 records merge into the same
     * object rather than replacing it.
     */
    private ChatContent teaser;
    
    /**
     * Optional; unlike the response's counter it has no default object, so null means not sent and
     * any non-null value, 0 included, is written.
     */
    private Integer unreadMsgCounter;
    
    public ChatListEntry() {}
    
    /**
     * Sets the one field writeTo requires; all others stay null.
     */
    public ChatListEntry(Long startDate)
    {
        this.startDate = startDate;
    }

    // getters and setters

    public Long getStartDate() { return startDate; }    
    public void setStartDate(Long startDate) { this.startDate = startDate; }

    /**
     * Returns the held list itself, so changes made by the caller show up in later writes.
     */
    public List<String> getParticipantsList() { return participants; }
    public void setParticipantsList(List<String> participants) { this.participants = participants; }

    public String getGroupChatId() { return groupChatId; }
    public void setGroupChatId(String groupChatId) { this.groupChatId = groupChatId; }

    public String getGroupChatName() { return groupChatName; }
    public void setGroupChatName(String groupChatName) { this.groupChatName = groupChatName; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getConferenceId() { return conferenceId; }
    public void setConferenceId(String conferenceId) { this.conferenceId = conferenceId; }

    public ChatContent getTeaser() { return teaser; }
    public void setTeaser(ChatContent teaser) { this.teaser = teaser; }

    public Integer getUnreadMsgCounter() { return unreadMsgCounter; }
    public void setUnreadMsgCounter(Integer unreadMsgCounter) { this.unreadMsgCounter = unreadMsgCounter; }

    /**
     * Compares all nine fields with Objects.equals; participants compare as lists in order and
     * teaser through ChatContent's own equals.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof ChatListEntry))
            return false;
        ChatListEntry other = (ChatListEntry) obj;
        return Objects.equals(startDate, other.startDate)
            && Objects.equals(participants, other.participants)
            && Objects.equals(groupChatId, other.groupChatId)
            && Objects.equals(groupChatName, other.groupChatName)
            && Objects.equals(type, other.type)
            && Objects.equals(status, other.status)
            && Objects.equals(conferenceId, other.conferenceId)
            && Objects.equals(teaser, other.teaser)
            && Objects.equals(unreadMsgCounter, other.unreadMsgCounter);
    }

    @Override
    public int hashCode()
    {
        // XOR of non-null field hashes over a seed of 13; field order does not affect the result,
        // and equal hashes cancel, so matching groupChatId and groupChatName strings leave the
        // hash as if both were null.
        int hash = 13;
        if(startDate != null)
            hash ^= startDate.hashCode();
        if(participants != null)
            hash ^= participants.hashCode();
        if(groupChatId != null)
            hash ^= groupChatId.hashCode();
        if(groupChatName != null)
            hash ^= groupChatName.hashCode();
        if(type != null)
            hash ^= type.hashCode();
        if(status != null)
            hash ^= status.hashCode();
        if(conferenceId != null)
            hash ^= conferenceId.hashCode();
        if(teaser != null)
            hash ^= teaser.hashCode();
        if(unreadMsgCounter != null)
            hash ^= unreadMsgCounter.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-prefixed message from the stream into this object via mergeFrom.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes through writeTo, so a null startDate makes it throw
        // UninitializedMessageException.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ChatListEntry> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ChatListEntry newMessage()
    {
        return new ChatListEntry();
    }

    public Class<ChatListEntry> typeClass()
    {
        return ChatListEntry.class;
    }

    public String messageName()
    {
        return ChatListEntry.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ChatListEntry.class.getName();
    }

    public boolean isInitialized(ChatListEntry message)
    {
        // Matches writeTo, which refuses only a missing startDate.
        return message.startDate != null;
    }

    public void mergeFrom(Input input, ChatListEntry message) throws IOException
    {
        // The loop ends when readFieldNumber returns 0; a scalar tag repeated in the input keeps
        // its last value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.startDate = input.readInt64();
                    break;                
                case 2:
                    // The list is created lazily and each tag 2 appends one name, so merging into
                    // an entry that already has participants extends its list.
                    if(message.participants == null)
                        message.participants = new ArrayList<String>();
                    message.participants.add(input.readString());
                    break;                
                case 3:
                    message.groupChatId = input.readString();
                    break;
                case 4:
                    message.groupChatName = input.readString();
                    break;
                case 5:
                    message.type = input.readString();
                    break;
                case 6:
                    message.status = input.readString();
                    break;
                case 7:
                    message.conferenceId = input.readString();
                    break;
                case 8:
                    // Passing the current teaser makes a second tag 8 merge into it; when it is
                    // null, the schema creates a new ChatContent.
                    message.teaser = input.mergeObject(message.teaser, ChatContent.getSchema());
                    break;
                case 9:
                    message.unreadMsgCounter = input.readInt32();
                    break;                       
                default:
                    // Unknown tags go to the input's handler instead of ending the loop.
                    input.handleUnknownField(number, this);
            }   
        }
    }

    public void writeTo(Output output, ChatListEntry message) throws IOException
    {
        // Required tag 1 is checked first, so a missing startDate stops the write before any field
        // is output.
        if(message.startDate == null)
            throw new UninitializedMessageException(message);
        output.writeInt64(1, message.startDate, false);
        
        // Each non-null participant becomes its own tag 2 record marked repeated; null names are
        // dropped, so [a, null, b] writes two records and reads back as [a, b].
        if(message.participants != null)
        {
            for(String participants : message.participants)
            {
                if(participants != null)
                    output.writeString(2, participants, true);
            }
        }
        
        if(message.groupChatId != null)
            output.writeString(3, message.groupChatId, false);
        
        if(message.groupChatName != null)
            output.writeString(4, message.groupChatName, false);
        
        if(message.type != null)
            output.writeString(5, message.type, false);
        
        if(message.status != null)
            output.writeString(6, message.status, false);
        
        if(message.conferenceId != null)
            output.writeString(7, message.conferenceId, false);
        
        // Written as a nested object with the repeated flag off, since only one teaser is kept.
        if(message.teaser != null)
            output.writeObject(8, message.teaser, ChatContent.getSchema(), false);
        
        // The null check keeps an unset counter from being unboxed; 0 is still written.
        if(message.unreadMsgCounter != null)
            output.writeInt32(9, message.unreadMsgCounter, false);    
    }

    /**
     * Tag-to-name mapping for name-keyed formats; null for unknown numbers.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "startDate";            
            case 2: return "participants";
            case 3: return "groupChatId";
            case 4: return "groupChatName";
            case 5: return "type";
            case 6: return "status";
            case 7: return "conferenceId";
            case 8: return "teaser";
            case 9: return "unreadMsgCounter";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // Unknown names give 0, the value mergeFrom treats as the end of the message.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-tag table used by getFieldNumber; it must stay in step with getFieldName and the
     * switch cases.
     */
    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("startDate", 1);        
        __fieldMap.put("participants", 2);
        __fieldMap.put("groupChatId", 3);
        __fieldMap.put("groupChatName", 4);
        __fieldMap.put("type", 5);
        __fieldMap.put("status", 6);
        __fieldMap.put("conferenceId", 7);
        __fieldMap.put("teaser", 8);
        __fieldMap.put("unreadMsgCounter", 9);
    }

}
