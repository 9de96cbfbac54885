/*
 * Carries seven optional values and serializes them with protostuff: two timestamps as longs,
 * three strings, a nested ChatAttachment and a boolean flag. The class serves as both the message
 * and its own schema. Java serialization goes through readExternal and writeExternal, which pass
 * this object to GraphIOUtil as delimited data; GraphIOUtil then calls back into mergeFrom and
 * writeTo. Field tags 1 to 7 link mergeFrom, writeTo, getFieldName and __fieldMap, so a tag
 * changed in one place must be changed in all four.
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

public final class ChatContent implements Externalizable, Message<ChatContent>, Schema<ChatContent>
{

    public static ChatContent getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static Schema<ChatContent> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned by getDefaultInstance, getSchema and cachedSchema. As a schema it
     * reads and writes only the message argument, so its own fields matter only when it is itself
     * that argument.
     */
    static final ChatContent DEFAULT_INSTANCE = new ChatContent();

    

    /**
     * Fields are boxed so that null can mean not set. writeTo skips nulls, and mergeFrom assigns
     * only the fields whose tag appears in the input.
     */
    private String messageId;
    private Long date;
    private String userId;
    private String message;
    private ChatAttachment attachment;
    private Boolean deleted;
    private Long dateDeleted;

    public ChatContent()
    {
        
    }

    // getters and setters

    // messageId

    public String getMessageId()
    {
        return messageId;
    }


    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    // date

    public Long getDate()
    {
        return date;
    }


    public void setDate(Long date)
    {
        this.date = date;
    }

    // userId

    public String getUserId()
    {
        return userId;
    }


    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    // message

    public String getMessage()
    {
        return message;
    }


    public void setMessage(String message)
    {
        this.message = message;
    }

    // attachment

    public ChatAttachment getAttachment()
    {
        return attachment;
    }


    public void setAttachment(ChatAttachment attachment)
    {
        this.attachment = attachment;
    }

    // deleted

    public Boolean getDeleted()
    {
        return deleted;
    }


    public void setDeleted(Boolean deleted)
    {
        this.deleted = deleted;
    }

    // dateDeleted

    public Long getDateDeleted()
    {
        return dateDeleted;
    }


    public void setDateDeleted(Long dateDeleted)
    {
        this.dateDeleted = dateDeleted;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited graph-format message from the stream into this object, using
        // this as the schema. Tags present in the stream overwrite the current fields, and absent
        // ones keep their values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this object as the length-delimited graph-format message that readExternal reads
        // back.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ChatContent> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ChatContent newMessage()
    {
        return new ChatContent();
    }

    public Class<ChatContent> typeClass()
    {
        return ChatContent.class;
    }

    public String messageName()
    {
        return ChatContent.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ChatContent.class.getName();
    }

    /**
     * No field is required, so any instance, even one with every field null, counts as complete.
     */
    public boolean isInitialized(ChatContent message)
    {
        return true;
    }

    public void mergeFrom(Input input, ChatContent message) throws IOException
    {
        // readFieldNumber yields the next tag, or 0 once the message ends, and case 0 then leaves
        // the loop.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.messageId = input.readString();
                    break;
                case 2:
                    message.date = input.readInt64();
                    break;
                case 3:
                    message.userId = input.readString();
                    break;
                case 4:
                    message.message = input.readString();
                    break;
                case 5:
                    // The current attachment is passed in, so nested data is merged into an
                    // existing attachment instead of replacing it with a fresh one.
                    message.attachment = input.mergeObject(message.attachment, ChatAttachment.getSchema());
                    break;

                case 6:
                    message.deleted = input.readBool();
                    break;
                case 7:
                    message.dateDeleted = input.readInt64();
                    break;
                default:
                    // Tags outside 1 to 7 go to the input's unknown-field handling instead of
                    // being stored.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ChatContent message) throws IOException
    {
        // Each null field is omitted from the output. The false argument marks the field as not
        // repeated.
        if(message.messageId != null)
            output.writeString(1, message.messageId, false);

        if(message.date != null)
            output.writeInt64(2, message.date, false);

        if(message.userId != null)
            output.writeString(3, message.userId, false);

        if(message.message != null)
            output.writeString(4, message.message, false);

        if(message.attachment != null)
             output.writeObject(5, message.attachment, ChatAttachment.getSchema(), false);


        if(message.deleted != null)
            output.writeBool(6, message.deleted, false);

        if(message.dateDeleted != null)
            output.writeInt64(7, message.dateDeleted, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "messageId";
            case 2: return "date";
            case 3: return "userId";
            case 4: return "message";
            case 5: return "attachment";
            case 6: return "deleted";
            case 7: return "dateDeleted";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, which no field uses and which mergeFrom treats as the end of the
        // message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Reverse of getFieldName, filled once in the static block below.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("messageId", 1);
        __fieldMap.put("date", 2);
        __fieldMap.put("userId", 3);
        __fieldMap.put("message", 4);
        __fieldMap.put("attachment", 5);
        __fieldMap.put("deleted", 6);
        __fieldMap.put("dateDeleted", 7);
    }


    @Override
    public int hashCode() {
    	// XOR of the non-null field hashes over a seed of 13, so field order has no effect and an
    	// all-null instance hashes to 13. Equal objects hold equal fields and so get equal hashes.
    	int hash = 13;
    	if (this.messageId != null)
    		hash ^= this.messageId.hashCode();
    	if (this.date != null)
    		hash ^= this.date.hashCode();
    	if (this.userId != null)
    		hash ^= this.userId.hashCode();
    	if (this.message != null)
    		hash ^= this.message.hashCode();
    	if (this.attachment != null)
    		hash ^= this.attachment.hashCode();
    	if (this.deleted != null)
    		hash ^= this.deleted.hashCode();
    	if (this.dateDeleted != null)
    		hash ^= this.dateDeleted.hashCode();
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
    	if (!(other instanceof ChatContent))
    		return false;
    	ChatContent o = (ChatContent) other;
    	// Each field pair passes if both are null, or if both are non-null and equal. The XOR
    	// catches the case where exactly one side is null: for example, this.date null against
    	// o.date 5 gives true ^ false, so false is returned.
    	if (this.messageId != null && o.messageId != null) {
        	if (!this.messageId.equals(o.messageId))
        		return false;
    	} else {
    		if ((this.messageId == null) ^ (o.messageId == null))
    			return false;
    	}
    	if (this.date != null && o.date != null) {
        	if (!this.date.equals(o.date))
        		return false;
    	} else {
    		if ((this.date == null) ^ (o.date == null))
    			return false;
    	}
    	if (this.userId != null && o.userId != null) {
        	if (!this.userId.equals(o.userId))
        		return false;
    	} else {
    		if ((this.userId == null) ^ (o.userId == null))
    			return false;
    	}
    	if (this.message != null && o.message != null) {
        	if (!this.message.equals(o.message))
        		return false;
    	} else {
    		if ((this.message == null) ^ (o.message == null))
    			return false;
    	}
    	if (this.attachment != null && o.attachment != null) {
        	if (!this.attachment.equals(o.attachment))
        		return false;
    	} else {
    		if ((this.attachment == null) ^ (o.attachment == null))
    			return false;
    	}
    	if (this.deleted != null && o.deleted != null) {
        	if (!this.deleted.equals(o.deleted))
        		return false;
    	} else {
    		if ((this.deleted == null) ^ (o.deleted == null))
    			return false;
    	}
    	if (this.dateDeleted != null && o.dateDeleted != null) {
        	if (!this.dateDeleted.equals(o.dateDeleted))
        		return false;
    	} else {
    		if ((this.dateDeleted == null) ^ (o.dateDeleted == null))
    			return false;
    	}
    	return true;
    }
}
