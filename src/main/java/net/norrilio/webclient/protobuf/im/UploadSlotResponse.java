/*
 * Carries a required userId and optional participantId, groupChatId and uploadUrl strings, and
 * acts as its own protostuff schema through the shared DEFAULT_INSTANCE. mergeFrom fills fields by
 * wire numbers 1 to 4 until the input returns 0. writeTo always writes userId first and adds each
 * optional field only when it is non-null. Java serialization goes through the same two methods in
 * length-delimited form.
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
 * A message to transport an upload slot response.
 */
public final class UploadSlotResponse implements Externalizable, Message<UploadSlotResponse>, Schema<UploadSlotResponse>
{

    public static Schema<UploadSlotResponse> getSchema()
    {
        // The same object is returned by getSchema, getDefaultInstance and cachedSchema. Its
        // schema methods act only on the message they are given.
        return DEFAULT_INSTANCE;
    }

    public static UploadSlotResponse getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final UploadSlotResponse DEFAULT_INSTANCE = new UploadSlotResponse();

    private String userId;
    private String participantId;
    private String groupChatId;
    private String uploadUrl;

    public UploadSlotResponse()
    {
        
    }

    /**
     * Sets only userId, the one field writeTo requires, and leaves the three optional fields null
     * so they are omitted when written.
     */
    public UploadSlotResponse(
        String userId
    )
    {
        this.userId = userId;
    }

    // getters and setters

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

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

    public String getUploadUrl()
    {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl)
    {
        this.uploadUrl = uploadUrl;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this object as both target and schema. Fields missing from the stream keep
        // their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Goes through writeTo, so serializing with userId null fails with
        // UninitializedMessageException.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<UploadSlotResponse> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema method

    public UploadSlotResponse newMessage()
    {
        return new UploadSlotResponse();
    }

    public boolean isInitialized(UploadSlotResponse message)
    {
      // userId is the only required field. A message holding just userId is complete, while one
      // with an uploadUrl but no userId is not.
      return
        message.userId != null;
    }

    public String getFieldName(int number)
    {
        // Maps wire numbers 1 to 4 to names and returns null for any other number. It must match
        // __fieldMap, mergeFrom and writeTo.
        switch(number)
        {
            case 1: return "userId";
            case 2: return "participantId";
            case 3: return "groupChatId";
            case 4: return "uploadUrl";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // An unknown name gives 0, which no field uses and which mergeFrom treats as the end
        // marker.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("userId", 1);
        __fieldMap.put("participantId", 2);
        __fieldMap.put("groupChatId", 3);
        __fieldMap.put("uploadUrl", 4);
    }

    public void mergeFrom(Input input, UploadSlotResponse message) throws IOException
    {
        // Reading stops only when readFieldNumber returns 0. A field number seen twice keeps its
        // last value.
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
                    message.uploadUrl = input.readString();
                    break;
                default:
                    // Numbers outside 1 to 4 go to handleUnknownField and are not stored on the
                    // message.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, UploadSlotResponse message) throws IOException
    {
        // userId is checked before anything is written, so a missing userId throws with nothing
        // yet in the output. The optional fields follow in number order and are skipped when null.
        if(message.userId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.userId, false);

        if(message.participantId != null)
            output.writeString(2, message.participantId, false);

        if(message.groupChatId != null)
            output.writeString(3, message.groupChatId, false);

        if(message.uploadUrl != null)
            output.writeString(4, message.uploadUrl, false);
    }

    public String messageFullName()
    {
        return UploadSlotResponse.class.getName();
    }

    public String messageName()
    {
        return UploadSlotResponse.class.getSimpleName();
    }

    public Class<UploadSlotResponse> typeClass()
    {
        return UploadSlotResponse.class;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        if(!(o instanceof UploadSlotResponse))
            return false;

        UploadSlotResponse t = (UploadSlotResponse) o;

        // When either side is null, the XOR rejects the pair only if exactly one is null, so two
        // nulls match. Otherwise String.equals decides.
        if(this.userId == null || t.userId == null)
        {
            if(this.userId == null ^ t.userId == null)
                return false;
        }
        else if(!this.userId.equals(t.userId))
            return false;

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

        if(this.uploadUrl == null || t.uploadUrl == null)
        {
            if(this.uploadUrl == null ^ t.uploadUrl == null)
                return false;
        }
        else if(!this.uploadUrl.equals(t.uploadUrl))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in each non-null field's hash. With every field null it stays 13,
        // and because XOR ignores order, swapping participantId and groupChatId gives the same
        // result.
        int hashCode = 13;

        if(userId != null)
            hashCode ^= userId.hashCode();

        if(participantId != null)
            hashCode ^= participantId.hashCode();

        if(groupChatId != null)
            hashCode ^= groupChatId.hashCode();

        if(uploadUrl != null)
            hashCode ^= uploadUrl.hashCode();

        return hashCode;
    }
}
