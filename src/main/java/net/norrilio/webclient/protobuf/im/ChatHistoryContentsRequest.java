/*
 * Carries two optional string identifiers and three required paging values, and serializes them
 * with protostuff; the class serves as both the message and its schema. readExternal and
 * writeExternal delegate to GraphIOUtil, which calls mergeFrom and writeTo. The required
 * nextPageIndex, pageSize and reverseSort must be set, through the three-argument constructor or
 * the setters, before writeTo runs, or it throws UninitializedMessageException. Tags 1 to 5 must
 * match across mergeFrom, writeTo, getFieldName and __fieldMap.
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

public final class ChatHistoryContentsRequest implements Externalizable, Message<ChatHistoryContentsRequest>, Schema<ChatHistoryContentsRequest>
{

    public static ChatHistoryContentsRequest getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<ChatHistoryContentsRequest> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned by getDefaultInstance, getSchema and cachedSchema. Its schema
     * methods act on the message argument, not on its own fields.
     */
    static final ChatHistoryContentsRequest DEFAULT_INSTANCE = new ChatHistoryContentsRequest();

    

    /**
     * Optional, left null unless set, and written only when non-null.
     */
    private String participantId;
    private String groupChatId;

    /**
     * Required: isInitialized and writeTo both reject an instance in which any of these three is
     * null.
     */
    private Long nextPageIndex;
    private Integer pageSize;
    private Boolean reverseSort;

    /**
     * Leaves every field null, so the object cannot be written until the three required values are
     * set.
     */
    public ChatHistoryContentsRequest()
    {
        
    }
    
    /**
     * Sets only the required fields. For example, (0L, 20, false) gives a writable request with
     * both identifiers null.
     */
    public ChatHistoryContentsRequest(Long nextPageIndex, Integer pageSize, Boolean reverseSort)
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

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited graph-format message from the stream into this object. Only
        // the tags present overwrite fields.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    /**
     * Because writeTo throws when a required field is null, writing an incomplete request to the
     * stream fails.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ChatHistoryContentsRequest> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ChatHistoryContentsRequest newMessage()
    {
        return new ChatHistoryContentsRequest();
    }

    public Class<ChatHistoryContentsRequest> typeClass()
    {
        return ChatHistoryContentsRequest.class;
    }

    public String messageName()
    {
        return ChatHistoryContentsRequest.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ChatHistoryContentsRequest.class.getName();
    }

    public boolean isInitialized(ChatHistoryContentsRequest message)
    {
        // True only when all three required fields are set; the two identifiers are not checked.
        return message.nextPageIndex != null && message.pageSize != null && message.reverseSort != null;
    }

    public void mergeFrom(Input input, ChatHistoryContentsRequest message) throws IOException
    {
        // Tag 0 ends the message and returns, tags 1 to 5 set fields, and any other tag goes to
        // unknown-field handling. This method does not check required fields, so a message without
        // tag 3 leaves nextPageIndex at its prior value.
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
                    message.nextPageIndex = input.readInt64();
                    break;
                case 4:
                    // Read as a 32-bit int, unlike the 64-bit nextPageIndex.
                    message.pageSize = input.readInt32();
                    break;
                case 5:
                    message.reverseSort = input.readBool();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ChatHistoryContentsRequest message) throws IOException
    {
        // The optional identifiers go first and are skipped when null. If a later required field
        // is missing, they are already in the output when the method throws.
        if(message.participantId != null)
            output.writeString(1, message.participantId, false);

        if(message.groupChatId != null)
            output.writeString(2, message.groupChatId, false);

        // Each required field is written in tag order or the method aborts with
        // UninitializedMessageException. For example, a default-constructed request fails here at
        // tag 3.
        if(message.nextPageIndex != null)
            output.writeInt64(3, message.nextPageIndex, false);
        else
            throw new UninitializedMessageException(message);

        if(message.pageSize != null)
            output.writeInt32(4, message.pageSize, false);
        else
            throw new UninitializedMessageException(message);

        if(message.reverseSort != null)
            output.writeBool(5, message.reverseSort, false);
        else
            throw new UninitializedMessageException(message);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "participantId";
            case 2: return "groupChatId";
            case 3: return "nextPageIndex";
            case 4: return "pageSize";
            case 5: return "reverseSort";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, the end-of-message tag, which is never a real field.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("participantId", 1);
        __fieldMap.put("groupChatId", 2);
        __fieldMap.put("nextPageIndex", 3);
        __fieldMap.put("pageSize", 4);
        __fieldMap.put("reverseSort", 5);
    }


    @Override
    public int hashCode() {
    	// Order-independent XOR of the non-null field hashes over a seed of 13. Equal requests
    	// share a hash because equals compares the same five fields.
    	int hash = 13;
    	if (this.participantId != null)
    		hash ^= this.participantId.hashCode();
    	if (this.groupChatId != null)
    		hash ^= this.groupChatId.hashCode();
    	if (this.nextPageIndex != null)
    		hash ^= this.nextPageIndex.hashCode();
    	if (this.pageSize != null)
    		hash ^= this.pageSize.hashCode();
    	if (this.reverseSort != null)
    		hash ^= this.reverseSort.hashCode();
    	return hash;
    }

    /**
     * two objects will be the same if all of their fields are the same
     */
    @Override
    public boolean equals(Object other) {
    	if (this == other)
    		return true;
    	if (other == null)
    		return false;
    	if (!(other instanceof ChatHistoryContentsRequest))
    		return false;
    	ChatHistoryContentsRequest o = (ChatHistoryContentsRequest) other;
    	// A field pair passes if both are null or both are equal. The XOR returns false when
    	// exactly one side is null, for example pageSize 20 against null.
    	if (this.participantId != null && o.participantId != null) {
        	if (!this.participantId.equals(o.participantId))
        		return false;
    	} else {
    		if ((this.participantId == null) ^ (o.participantId == null))
    			return false;
    	}
    	if (this.groupChatId != null && o.groupChatId != null) {
        	if (!this.groupChatId.equals(o.groupChatId))
        		return false;
    	} else {
    		if ((this.groupChatId == null) ^ (o.groupChatId == null))
    			return false;
    	}
    	if (this.nextPageIndex != null && o.nextPageIndex != null) {
        	if (!this.nextPageIndex.equals(o.nextPageIndex))
        		return false;
    	} else {
    		if ((this.nextPageIndex == null) ^ (o.nextPageIndex == null))
    			return false;
    	}
    	if (this.pageSize != null && o.pageSize != null) {
        	if (!this.pageSize.equals(o.pageSize))
        		return false;
    	} else {
    		if ((this.pageSize == null) ^ (o.pageSize == null))
    			return false;
    	}
    	if (this.reverseSort != null && o.reverseSort != null) {
        	if (!this.reverseSort.equals(o.reverseSort))
        		return false;
    	} else {
    		if ((this.reverseSort == null) ^ (o.reverseSort == null))
    			return false;
    	}
    	return true;
    }
}
