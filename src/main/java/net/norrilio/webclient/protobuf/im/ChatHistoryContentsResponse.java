/*
 * Holds one page of chat history returned for a user, with its list of content entries, and
 * encodes it in the protostuff tag format by acting as its own message and schema. A single shared
 * default instance serves as the schema, so the schema methods read and write the message passed
 * to them rather than their own fields. Tag numbers 1 to 6 tie mergeFrom, writeTo, getFieldName
 * and the name map together, and writing needs both userId and nextPageIndex to be set.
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

public final class ChatHistoryContentsResponse implements Externalizable, Message<ChatHistoryContentsResponse>, Schema<ChatHistoryContentsResponse>
{

    /**
     * Returns the shared DEFAULT_INSTANCE, which is both a message and the schema; its schema
     * methods work only on the message they are given.
     */
    public static Schema<ChatHistoryContentsResponse> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ChatHistoryContentsResponse getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Created during class initialisation; getSchema, getDefaultInstance and cachedSchema all hand
     * out this one object.
     */
    static final ChatHistoryContentsResponse DEFAULT_INSTANCE = new ChatHistoryContentsResponse();

    


    public ChatHistoryContentsResponse() {
        
    }
    
    /**
     * Sets only the two fields that isInitialized and writeTo require, so an object built this way
     * can be written at once; the other four fields stay null.
     */
    public ChatHistoryContentsResponse(
            String userId,
            Long nextPageIndex
    )
    {
        this.userId = userId;
        this.nextPageIndex = nextPageIndex;
    }
    

    // getters and setters

    // userId

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    // participantId

    public String getParticipantId()
    {
        return participantId;
    }

    public void setParticipantId(String participantId)
    {
        this.participantId = participantId;
    }

    // groupChatId

    public String getGroupChatId()
    {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId)
    {
        this.groupChatId = groupChatId;
    }

    // content

    public List<ChatContent> getContentList()
    {
        return content;
    }

    /**
     * Stores the given list itself, and mergeFrom later appends decoded entries to whatever list
     * is held here.
     */
    public void setContentList(List<ChatContent> content)
    {
        this.content = content;
    }

    // nextPageIndex

    public Long getNextPageIndex()
    {
        return nextPageIndex;
    }

    public void setNextPageIndex(Long nextPageIndex)
    {
        this.nextPageIndex = nextPageIndex;
    }

    // maxRetrievableDays

    public Integer getMaxRetrievableDays()
    {
        return maxRetrievableDays;
    }

    public void setMaxRetrievableDays(Integer maxRetrievableDays)
    {
        this.maxRetrievableDays = maxRetrievableDays;
    }

    /**
     * Null and set fields must match exactly, so a null content list and an empty one are unequal.
     * writeTo emits nothing for an empty list, and mergeFrom only creates a list when tag 4
     * arrives, so an empty list reads back as null after a round trip.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof ChatHistoryContentsResponse))
            return false;
        ChatHistoryContentsResponse other = (ChatHistoryContentsResponse) obj;
        return Objects.equals(userId, other.userId) &&
            Objects.equals(participantId, other.participantId) &&
            Objects.equals(groupChatId, other.groupChatId) &&
            Objects.equals(content, other.content) &&
            Objects.equals(nextPageIndex, other.nextPageIndex) &&
            Objects.equals(maxRetrievableDays, other.maxRetrievableDays);
    }

    @Override
    public int hashCode()
    {
        // XOR of the set fields, seeded with 13
        int hash = 13;
        // XOR cancels equal values: a participantId and groupChatId holding the same string leave
        // the hash as if neither were set. Equal objects still hash alike.
        if(userId != null)
            hash ^= userId.hashCode();
        if(participantId != null)
            hash ^= participantId.hashCode();
        if(groupChatId != null)
            hash ^= groupChatId.hashCode();
        if(content != null)
            hash ^= content.hashCode();
        if(nextPageIndex != null)
            hash ^= nextPageIndex.hashCode();
        if(maxRetrievableDays != null)
            hash ^= maxRetrievableDays.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-prefixed message from the stream and merges it into this object, using
        // this object as the schema.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this object with a length prefix; the call fails through writeTo if userId or
        // nextPageIndex is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ChatHistoryContentsResponse> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ChatHistoryContentsResponse newMessage()
    {
        return new ChatHistoryContentsResponse();
    }

    public Class<ChatHistoryContentsResponse> typeClass()
    {
        return ChatHistoryContentsResponse.class;
    }

    public String messageName()
    {
        return ChatHistoryContentsResponse.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ChatHistoryContentsResponse.class.getName();
    }

    /**
     * Mirrors the two null checks in writeTo; the other four fields are optional.
     */
    public boolean isInitialized(ChatHistoryContentsResponse message)
    {
        return 
            message.userId != null &&
            message.nextPageIndex != null;
    }

    public void mergeFrom(Input input, ChatHistoryContentsResponse message) throws IOException
    {
        // readFieldNumber yields 0 once the message ends, which is the only way the loop exits;
        // scalar tags overwrite, so the last occurrence of a repeated scalar tag wins.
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
                    // Each tag-4 occurrence adds one entry, and an existing list is appended to
                    // rather than replaced, so merging into a message that already has content
                    // keeps the old entries.
                    if(message.content == null)
                        message.content = new ArrayList<ChatContent>();
                    // Passing null makes the input build a fresh ChatContent through ChatContent's
                    // own schema.
                    message.content.add(input.mergeObject(null, ChatContent.getSchema()));
                    break;

                case 5:
                    message.nextPageIndex = input.readInt64();
                    break;
                case 6:
                    message.maxRetrievableDays = input.readInt32();
                    break;
                default:
                    // Any tag outside 1 to 6 goes to the input's unknown-field handling instead of
                    // being stored.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ChatHistoryContentsResponse message) throws IOException
    {
        // Checked before anything is written, so a missing userId leaves the output untouched.
        if(message.userId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.userId, false);

        if(message.participantId != null)
            output.writeString(2, message.participantId, false);

        if(message.groupChatId != null)
            output.writeString(3, message.groupChatId, false);

        if(message.content != null)
        {
             for(ChatContent content : message.content)
             {
                 // Null list entries are skipped, so a list of a, null, b is written as two tag-4
                 // objects and reads back as two entries.
                 if(content != null)
                     output.writeObject(4, content, ChatContent.getSchema(), true);
             }
        }

        // This check runs after tags 1 to 4 have been written, so a missing nextPageIndex throws
        // with part of the message already in the output.
        if(message.nextPageIndex == null)
            throw new UninitializedMessageException(message);
        output.writeInt64(5, message.nextPageIndex, false);

        if(message.maxRetrievableDays != null)
            output.writeInt32(6, message.maxRetrievableDays, false);
    }

    /**
     * Inverse of getFieldNumber; any number outside 1 to 6 gives null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "userId";
            case 2: return "participantId";
            case 3: return "groupChatId";
            case 4: return "content";
            case 5: return "nextPageIndex";
            case 6: return "maxRetrievableDays";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, the same value mergeFrom treats as the end of a message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once by the static block below; its entries must stay in step with getFieldName and
     * the case labels in mergeFrom and writeTo.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static
    {
        __fieldMap.put("userId", 1);
        __fieldMap.put("participantId", 2);
        __fieldMap.put("groupChatId", 3);
        __fieldMap.put("content", 4);
        __fieldMap.put("nextPageIndex", 5);
        __fieldMap.put("maxRetrievableDays", 6);
    }
    
    private String userId;
    private String participantId;
    private String groupChatId;
    private List<ChatContent> content;
    private Long nextPageIndex;
    private Integer maxRetrievableDays;

}
