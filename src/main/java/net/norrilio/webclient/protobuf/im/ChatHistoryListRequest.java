/*
 * Carries the paging parameters for a chat history list request, optionally narrowed by
 * participant, group chat or type, and encodes them in the protostuff tag format by serving as its
 * own message and schema. One shared default instance acts as the schema, so its schema methods
 * operate on the message they are given. Tag numbers 1 to 6 must agree across mergeFrom, writeTo,
 * getFieldName and the name map. They differ from the response class: participantId is tag 1 here
 * but tag 2 there. nextPageIndex, pageSize and reverseSort must all be set for writing.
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
import java.util.HashMap;
import java.util.Objects;

public final class ChatHistoryListRequest implements Externalizable, Message<ChatHistoryListRequest>, Schema<ChatHistoryListRequest>
{

    public static Schema<ChatHistoryListRequest> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ChatHistoryListRequest getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Created during class initialisation; getSchema, getDefaultInstance and cachedSchema all
     * return this one object.
     */
    static final ChatHistoryListRequest DEFAULT_INSTANCE = new ChatHistoryListRequest();
    
    
    public ChatHistoryListRequest() {
        
    }
    
    /**
     * Fills exactly the three fields required by isInitialized and writeTo; participantId,
     * groupChatId and type stay null and are left out of the output until set.
     */
    public ChatHistoryListRequest(
            Long nextPageIndex,
            Integer pageSize,
            Boolean reverseSort
    )
    {
        this.nextPageIndex = nextPageIndex;
        this.pageSize = pageSize;
        this.reverseSort = reverseSort;
    }

    

    // getters and setters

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

    // type

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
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

    // pageSize

    public Integer getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(Integer pageSize)
    {
        this.pageSize = pageSize;
    }

    // reverseSort

    public Boolean getReverseSort()
    {
        return reverseSort;
    }

    public void setReverseSort(Boolean reverseSort)
    {
        this.reverseSort = reverseSort;
    }

    /**
     * Compares all six fields with null-safe equality, so two requests with the same paging values
     * but a different participantId are unequal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof ChatHistoryListRequest))
            return false;
        ChatHistoryListRequest other = (ChatHistoryListRequest) obj;
        return Objects.equals(participantId, other.participantId) &&
            Objects.equals(groupChatId, other.groupChatId) &&
            Objects.equals(type, other.type) &&
            Objects.equals(nextPageIndex, other.nextPageIndex) &&
            Objects.equals(pageSize, other.pageSize) &&
            Objects.equals(reverseSort, other.reverseSort);
    }

    @Override
    public int hashCode()
    {
        // XOR of the set fields, seeded with 13
        int hash = 13;
        // Integer and Boolean hashes are their value and a fixed constant, so with only pageSize
        // set to 13 the seed XORs to 0. With only reverseSort true, the hash is 13 ^ 1231 = 1218.
        if(participantId != null)
            hash ^= participantId.hashCode();
        if(groupChatId != null)
            hash ^= groupChatId.hashCode();
        if(type != null)
            hash ^= type.hashCode();
        if(nextPageIndex != null)
            hash ^= nextPageIndex.hashCode();
        if(pageSize != null)
            hash ^= pageSize.hashCode();
        if(reverseSort != null)
            hash ^= reverseSort.hashCode();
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
        // Writes this object with a length prefix; it fails through writeTo if any of the three
        // paging fields is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ChatHistoryListRequest> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ChatHistoryListRequest newMessage()
    {
        return new ChatHistoryListRequest();
    }

    public Class<ChatHistoryListRequest> typeClass()
    {
        return ChatHistoryListRequest.class;
    }

    public String messageName()
    {
        return ChatHistoryListRequest.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ChatHistoryListRequest.class.getName();
    }

    /**
     * The three checks match those in writeTo; participantId, groupChatId and type are optional
     * filters.
     */
    public boolean isInitialized(ChatHistoryListRequest message)
    {
        return 
            message.nextPageIndex != null &&
            message.pageSize != null &&
            message.reverseSort != null;
    }

    public void mergeFrom(Input input, ChatHistoryListRequest message) throws IOException
    {
        // readFieldNumber returns 0 at the end of the message, which ends the loop; a repeated
        // scalar tag overwrites the earlier value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.participantId = input.readString();
                    break;
                case 2:
                    message.groupChatId = input.readString();
                    break;
                case 3:
                    message.type = input.readString();
                    break;

                case 4:
                    message.nextPageIndex = input.readInt64();
                    break;
                case 5:
                    message.pageSize = input.readInt32();
                    break;
                case 6:
                    // Read as a boolean to match writeBool for tag 6 in writeTo.
                    message.reverseSort = input.readBool();
                    break;
                default:
                    // Tags outside 1 to 6 go to the input's unknown-field handling rather than
                    // into any field.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    /**
     * Optional filter fields come first and are skipped when null; the required fields follow.
     */
    public void writeTo(Output output, ChatHistoryListRequest message) throws IOException
    {
        if(message.participantId != null)
            output.writeString(1, message.participantId, false);

        if(message.groupChatId != null)
            output.writeString(2, message.groupChatId, false);

        if(message.type != null)
            output.writeString(3, message.type, false);

        if(message.nextPageIndex == null)
            throw new UninitializedMessageException(message);
        output.writeInt64(4, message.nextPageIndex, false);

        // Each required field is checked just before its own write, so with nextPageIndex set but
        // pageSize null, tag 4 is already in the output when the exception is thrown.
        if(message.pageSize == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(5, message.pageSize, false);

        if(message.reverseSort == null)
            throw new UninitializedMessageException(message);
        output.writeBool(6, message.reverseSort, false);
    }

    /**
     * Inverse of getFieldNumber; numbers outside 1 to 6 give null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "participantId";
            case 2: return "groupChatId";
            case 3: return "type";
            case 4: return "nextPageIndex";
            case 5: return "pageSize";
            case 6: return "reverseSort";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, the value mergeFrom uses as the end-of-message marker.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once by the static block below and must stay in step with getFieldName and the case
     * labels in mergeFrom and writeTo.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static
    {
        __fieldMap.put("participantId", 1);
        __fieldMap.put("groupChatId", 2);
        __fieldMap.put("type", 3);
        __fieldMap.put("nextPageIndex", 4);
        __fieldMap.put("pageSize", 5);
        __fieldMap.put("reverseSort", 6);
    }
    
    private String participantId;
    private String groupChatId;
    private String type;
    private Long nextPageIndex;
    private Integer pageSize;
    private Boolean reverseSort;

}
