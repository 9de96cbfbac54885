/*
 * Carries up to seven values, of which only fileName and fileSize are required, and acts as its
 * own protostuff schema through the shared DEFAULT_INSTANCE. mergeFrom fills fields from wire
 * numbers 1 to 7 until the input signals the end with 0. writeTo emits the present fields in
 * number order, skips null optional ones and throws when a required one is null. readExternal and
 * writeExternal send Java serialization through those same two methods in length-delimited form.
 * equals and hashCode cover all seven fields and treat two nulls as equal.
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

/**
 * A message to request an upload slot.
 */
public final class UploadSlotRequest implements Externalizable, Message<UploadSlotRequest>, Schema<UploadSlotRequest>
{

    public static Schema<UploadSlotRequest> getSchema()
    {
        // The shared instance doubles as the schema. Its schema methods work only on the message
        // argument and never read the instance's own fields.
        return DEFAULT_INSTANCE;
    }

    public static UploadSlotRequest getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final UploadSlotRequest DEFAULT_INSTANCE = new UploadSlotRequest();

    private String participantId;
    private String groupChatId;
    private String fileName;
    private Integer fileSize;
    private String contentType;
    private String message;
    private String messageId;

    /**
     * Needed for Externalizable and used by newMessage. It leaves every field null, so writeTo
     * throws until fileName and fileSize are set.
     */
    public UploadSlotRequest()
    {
        
    }

    /**
     * Sets only the two fields writeTo requires. The five optional fields start null and are left
     * out of the output until set.
     */
    public UploadSlotRequest(
        String fileName,
        Integer fileSize
    )
    {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    // getters and setters

    public String getParticipantId()
    {
        return participantId;
    }

    public void setParticipantId(String participantId)
    {
        this.participantId = participantId;
    }

    public String getGroupChatId()
    {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId)
    {
        this.groupChatId = groupChatId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public Integer getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(Integer fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited message into this object, which is both target and schema, so
        // fields absent from the stream keep their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Goes through writeTo, so it fails with UninitializedMessageException if fileName or
        // fileSize is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<UploadSlotRequest> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema method

    public UploadSlotRequest newMessage()
    {
        return new UploadSlotRequest();
    }

    public boolean isInitialized(UploadSlotRequest message)
    {
      // Only fileName and fileSize are checked. participantId, groupChatId, contentType, message
      // and messageId may each be null on a valid message.
      return
        message.fileName != null &&
        message.fileSize != null;
    }

    public String getFieldName(int number)
    {
        // Maps wire numbers 1 to 7 to names and returns null otherwise. It must match __fieldMap
        // and the cases in mergeFrom and writeTo.
        switch(number)
        {
            case 1: return "participantId";
            case 2: return "groupChatId";
            case 3: return "fileName";
            case 4: return "fileSize";
            case 5: return "contentType";
            case 6: return "message";
            case 7: return "messageId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, which no field uses and which mergeFrom reads as the end of input.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("participantId", 1);
        __fieldMap.put("groupChatId", 2);
        __fieldMap.put("fileName", 3);
        __fieldMap.put("fileSize", 4);
        __fieldMap.put("contentType", 5);
        __fieldMap.put("message", 6);
        __fieldMap.put("messageId", 7);
    }

    public void mergeFrom(Input input, UploadSlotRequest message) throws IOException
    {
        // The loop's only exit is readFieldNumber returning 0. A repeated field number overwrites
        // the earlier value, and fields never sent keep whatever the target message already held.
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
                    message.fileName = input.readString();
                    break;
                case 4:
                    // Reads a signed 32-bit value with no range check, so a zero or negative size
                    // is stored exactly as sent.
                    message.fileSize = input.readInt32();
                    break;
                case 5:
                    message.contentType = input.readString();
                    break;
                case 6:
                    message.message = input.readString();
                    break;
                case 7:
                    message.messageId = input.readString();
                    break;
                default:
                    // Numbers outside 1 to 7 are handed back to the input through
                    // handleUnknownField and are not kept.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, UploadSlotRequest message) throws IOException
    {
        // A null optional field is skipped rather than written empty. A reader then sees it as
        // absent and, when merging, keeps its own value for it.
        if(message.participantId != null)
            output.writeString(1, message.participantId, false);

        if(message.groupChatId != null)
            output.writeString(2, message.groupChatId, false);

        // fileName is checked only after participantId and groupChatId have been written. A null
        // fileName therefore throws with those two fields already in the output.
        if(message.fileName == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.fileName, false);

        if(message.fileSize == null)
            throw new UninitializedMessageException(message);
        // writeInt32 takes an int, so the Integer is unboxed here. The null check just above is
        // what prevents a NullPointerException on that unboxing.
        output.writeInt32(4, message.fileSize, false);

        if(message.contentType != null)
            output.writeString(5, message.contentType, false);

        if(message.message != null)
            output.writeString(6, message.message, false);

        if(message.messageId != null)
            output.writeString(7, message.messageId, false);
    }

    public String messageFullName()
    {
        return UploadSlotRequest.class.getName();
    }

    public String messageName()
    {
        return UploadSlotRequest.class.getSimpleName();
    }

    public Class<UploadSlotRequest> typeClass()
    {
        return UploadSlotRequest.class;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        if(!(o instanceof UploadSlotRequest))
            return false;

        UploadSlotRequest t = (UploadSlotRequest) o;

        // If either side is null, the XOR fails the comparison only when exactly one is null. Two
        // nulls are equal, and otherwise String.equals decides.
        if(this.participantId == null || t.participantId == null)
        {
            if(this.participantId == null ^ t.participantId == null)
                return false;
        }
        else if(!this.participantId.equals(t.participantId))
            return false;

        if(this.groupChatId == null || t.groupChatId == null)
        {
            if(this.groupChatId == null ^ t.groupChatId == null)
                return false;
        }
        else if(!this.groupChatId.equals(t.groupChatId))
            return false;

        if(this.fileName == null || t.fileName == null)
        {
            if(this.fileName == null ^ t.fileName == null)
                return false;
        }
        else if(!this.fileName.equals(t.fileName))
            return false;

        // Integer.equals compares values, so two separately boxed sizes of 100 are equal here.
        if(this.fileSize == null || t.fileSize == null)
        {
            if(this.fileSize == null ^ t.fileSize == null)
                return false;
        }
        else if(!this.fileSize.equals(t.fileSize))
            return false;

        if(this.contentType == null || t.contentType == null)
        {
            if(this.contentType == null ^ t.contentType == null)
                return false;
        }
        else if(!this.contentType.equals(t.contentType))
            return false;

        if(this.message == null || t.message == null)
        {
            if(this.message == null ^ t.message == null)
                return false;
        }
        else if(!this.message.equals(t.message))
            return false;

        if(this.messageId == null || t.messageId == null)
        {
            if(this.messageId == null ^ t.messageId == null)
                return false;
        }
        else if(!this.messageId.equals(t.messageId))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in each present field. An Integer hashes to its own value, so a
        // message with only fileSize 100 set hashes to 13 ^ 100 = 105, and one with nothing set
        // stays 13.
        int hashCode = 13;

        if(participantId != null)
            hashCode ^= participantId.hashCode();

        if(groupChatId != null)
            hashCode ^= groupChatId.hashCode();

        if(fileName != null)
            hashCode ^= fileName.hashCode();

        if(fileSize != null)
            hashCode ^= fileSize.hashCode();

        if(contentType != null)
            hashCode ^= contentType.hashCode();

        if(message != null)
            hashCode ^= message.hashCode();

        if(messageId != null)
            hashCode ^= messageId.hashCode();

        return hashCode;
    }
}
