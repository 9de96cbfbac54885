/*
 * Carries one server reply to a chat history request: chat partner identifiers, a list of
 * ChatListEntry records, the next page index and an unread counter. The class is its own
 * protostuff schema, so the shared DEFAULT_INSTANCE answers getSchema and cachedSchema, and Java
 * serialization goes through writeExternal and readExternal into writeTo and mergeFrom. writeTo
 * emits tags 1 to 6 in order and refuses a message without userId or nextPageIndex; mergeFrom
 * reads tags in any order until tag 0 and appends each tag 4 record to the list. Tag numbers are
 * fixed in mergeFrom, writeTo, getFieldName and __fieldMap and must stay in step across all four.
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
 * Response from the norriLio IM server with requested history.<p>
 **/
//@formatter:off
public final class ChatHistoryListResponse implements Externalizable, Message<ChatHistoryListResponse>, Schema<ChatHistoryListResponse>
{

    public static Schema<ChatHistoryListResponse> getSchema() { return DEFAULT_INSTANCE; }
    public static ChatHistoryListResponse getDefaultInstance() { return DEFAULT_INSTANCE; }
    /**
     * Shared instance used as the schema by getSchema and cachedSchema, and returned as the empty
     * default message.
     */
    static final ChatHistoryListResponse DEFAULT_INSTANCE = new ChatHistoryListResponse();

    // distinct instance; writeTo skips field 6 only while the field still holds this very object
    static final Integer DEFAULT_TOTAL_UNREAD_MSG_COUNTER = new Integer(0);

    // user or group chat partner identifier 
    private String userId;
    
    private String participantId;
    
    private String groupChatId;
       
    // chat history data
    private List<ChatListEntry> chatHistory;
    // Pagination information which is required if history is paged
    private Long nextPageIndex;
    
    /**
     * Starts as the shared default object so a new message omits tag 6; any value set or read
     * later, even 0, is a different object and is written.
     */
    private Integer totalUnreadMsgCounter = DEFAULT_TOTAL_UNREAD_MSG_COUNTER;
    
    public ChatHistoryListResponse() { }
    
    /**
     * Sets the two fields that writeTo and isInitialized require; the others stay null and the
     * counter keeps its default.
     */
    public ChatHistoryListResponse(
        String userId,
        Long nextPageIndex
    )
    {
        this.userId = userId;
        this.nextPageIndex = nextPageIndex;
    }

    // getters and setters

    // user or group chat partner identifier 
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    
    public String getParticipantId() { return participantId; }
    public void setParticipantId(String participantId) { this.participantId = participantId; }
    
    public String getGroupChatId() { return groupChatId; }
    public void setGroupChatId(String groupChatId) { this.groupChatId = groupChatId; }

    
    // chat history data
    public List<ChatListEntry> getChatHistoryList() { return chatHistory; }
    public void setChatHistoryList(List<ChatListEntry> chatHistory) { this.chatHistory = chatHistory; }

    // Pagination information which is required if history is paged
    public Long getNextPageIndex() { return nextPageIndex; }
    public void setNextPageIndex(Long nextPageIndex) { this.nextPageIndex = nextPageIndex; }
    
    public Integer getTotalUnreadMsgCounter() { return totalUnreadMsgCounter; }
    public void setTotalUnreadMsgCounter(Integer totalUnreadMsgCounter) { this.totalUnreadMsgCounter = totalUnreadMsgCounter; }

    /**
     * Compares all six fields with Objects.equals, so null matches only null and lists compare
     * entry by entry in order; the counter compares by value, so the default and a read-back 0 are
     * equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof ChatHistoryListResponse))
            return false;
        ChatHistoryListResponse other = (ChatHistoryListResponse) obj;
        return Objects.equals(userId, other.userId)
            && Objects.equals(participantId, other.participantId)
            && Objects.equals(groupChatId, other.groupChatId)
            && Objects.equals(chatHistory, other.chatHistory)
            && Objects.equals(nextPageIndex, other.nextPageIndex)
            && Objects.equals(totalUnreadMsgCounter, other.totalUnreadMsgCounter);
    }

    @Override
    public int hashCode()
    {
        // Starts from 13 and XORs in the hash of each non-null field; equal hashes cancel, so if
        // participantId and groupChatId hold the same string the result is the same as with both
        // null.
        int hash = 13;
        if(userId != null)
            hash ^= userId.hashCode();
        if(participantId != null)
            hash ^= participantId.hashCode();
        if(groupChatId != null)
            hash ^= groupChatId.hashCode();
        if(chatHistory != null)
            hash ^= chatHistory.hashCode();
        if(nextPageIndex != null)
            hash ^= nextPageIndex.hashCode();
        if(totalUnreadMsgCounter != null)
            hash ^= totalUnreadMsgCounter.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-prefixed protostuff message from the stream and merges it into this
        // object through mergeFrom; scalar fields already set are overwritten and history entries
        // are appended.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this object through writeTo as a length-prefixed message, so it throws if userId
        // or nextPageIndex is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ChatHistoryListResponse> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ChatHistoryListResponse newMessage()
    {
        return new ChatHistoryListResponse();
    }

    public Class<ChatHistoryListResponse> typeClass()
    {
        return ChatHistoryListResponse.class;
    }

    public String messageName()
    {
        return ChatHistoryListResponse.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ChatHistoryListResponse.class.getName();
    }

    public boolean isInitialized(ChatHistoryListResponse message)
    {
        // The same two fields writeTo demands; the other four may stay null.
        return message.userId != null && message.nextPageIndex != null;
    }

    public void mergeFrom(Input input, ChatHistoryListResponse message) throws IOException
    {
        // Reads tags until readFieldNumber returns 0, which marks the end of the message; a scalar
        // tag seen twice keeps its last value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.userId = input.readString();
                    break;                                      
                case 2:
                    message.participantId = input.readString();
                    break;
                case 3:
                    message.groupChatId = input.readString();
                    break;
                case 4:
                    // Each tag 4 record carries one entry; the list is created on first use and
                    // appended to, so merging into a message that already holds entries adds to
                    // them rather than replacing them.
                    if(message.chatHistory == null)
                        message.chatHistory = new ArrayList<ChatListEntry>();
                    // Passing null lets the schema build a new ChatListEntry for each record.
                    message.chatHistory.add(input.mergeObject(null, ChatListEntry.getSchema()));
                    break;
                case 5:
                    message.nextPageIndex = input.readInt64();
                    break;
                case 6:
                    message.totalUnreadMsgCounter = input.readInt32();
                    break;                                      
                default:
                    // Tags outside 1 to 6 are passed to the input's unknown-field handling instead
                    // of ending the loop.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ChatHistoryListResponse message) throws IOException
    {
        // Tag 1 is required; a missing userId aborts before anything is written.
        if(message.userId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.userId, false);
        
        if(message.participantId != null)
            output.writeString(2, message.participantId, false);
        
        if(message.groupChatId != null)
            output.writeString(3, message.groupChatId, false);
        
        // Writes one tag 4 record per non-null list entry, flagged as repeated; null entries are
        // skipped, so a list of three with one null writes two records.
        if(message.chatHistory != null)
        {
            for(ChatListEntry chatHistory : message.chatHistory)
            {
                if(chatHistory != null)
                    output.writeObject(4, chatHistory, ChatListEntry.getSchema(), true);
            }
        }
        
        // Checked after tags 1 to 4 are written, so a missing nextPageIndex throws with part of
        // the message already in the output.
        if(message.nextPageIndex == null)
            throw new UninitializedMessageException(message);
        output.writeInt64(5, message.nextPageIndex, false);        
        
        // The null check keeps a counter cleared with the setter from being unboxed.
        if(message.totalUnreadMsgCounter != null && message.totalUnreadMsgCounter != DEFAULT_TOTAL_UNREAD_MSG_COUNTER)
            output.writeInt32(6, message.totalUnreadMsgCounter, false);  
    }

    /**
     * Maps tag numbers to field names for outputs that key fields by name; unknown numbers give
     * null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "userId";
            case 2: return "participantId";
            case 3: return "groupChatId";
            case 4: return "chatHistory";
            case 5: return "nextPageIndex";
            case 6: return "totalUnreadMsgCounter";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // An unknown name gives 0, the same value mergeFrom treats as the end of the message.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-tag table read by getFieldNumber; its entries mirror getFieldName and must change
     * with it.
     */
    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("userId", 1);
        __fieldMap.put("participantId", 2);
        __fieldMap.put("groupChatId", 3);
        __fieldMap.put("chatHistory", 4);
        __fieldMap.put("nextPageIndex", 5);
        __fieldMap.put("totalUnreadMsgCounter", 6);
    }

}
//@formatter:on
