/*
 * Carries four required values (uid, clientId, chatId and a success flag) and acts as its own
 * protostuff schema, so one class holds the data and also reads and writes it. The shared
 * DEFAULT_INSTANCE is handed out as the schema. Its schema methods act only on the message passed
 * to them, never on its own fields. mergeFrom fills fields by wire number until the input reports
 * 0, and writeTo refuses to emit a message with any field unset. Java serialization reuses the
 * same pair in GraphIOUtil's length-delimited form.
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
 * A message to transport a terminate IM session permanently response.
 */
public final class TerminateIMSessionPermanentlyResponse implements Externalizable, Message<TerminateIMSessionPermanentlyResponse>, Schema<TerminateIMSessionPermanentlyResponse>
{

    public static Schema<TerminateIMSessionPermanentlyResponse> getSchema()
    {
        // Every caller of getSchema, getDefaultInstance and cachedSchema gets this one object, so
        // a field set on it would be visible to all of them.
        return DEFAULT_INSTANCE;
    }

    public static TerminateIMSessionPermanentlyResponse getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final TerminateIMSessionPermanentlyResponse DEFAULT_INSTANCE = new TerminateIMSessionPermanentlyResponse();

    private String uid;
    private String clientId;
    private String chatId;
    private Boolean success;

    /**
     * Externalizable needs a public no-argument constructor, and newMessage uses it too. All four
     * fields start null, so the object is not initialized until each one is set.
     */
    public TerminateIMSessionPermanentlyResponse()
    {
        
    }

    public TerminateIMSessionPermanentlyResponse(
        String uid,
        String clientId,
        String chatId,
        Boolean success
    )
    {
        this.uid = uid;
        this.clientId = clientId;
        this.chatId = chatId;
        this.success = success;
    }

    // getters and setters

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }

    public String getChatId()
    {
        return chatId;
    }

    public void setChatId(String chatId)
    {
        this.chatId = chatId;
    }

    public Boolean getSuccess()
    {
        return success;
    }

    public void setSuccess(Boolean success)
    {
        this.success = success;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this object, which serves as both target and schema, so any field the stream
        // does not carry keeps its current value.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Goes through writeTo, so an instance with any of the four fields null cannot be
        // serialized and fails with UninitializedMessageException.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<TerminateIMSessionPermanentlyResponse> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema method

    public TerminateIMSessionPermanentlyResponse newMessage()
    {
        return new TerminateIMSessionPermanentlyResponse();
    }

    public boolean isInitialized(TerminateIMSessionPermanentlyResponse message)
    {
      // All four fields are required, yet mergeFrom does not check this, so a decoded message that
      // lacked one still reports false here.
      return
        message.uid != null &&
        message.clientId != null &&
        message.chatId != null &&
        message.success != null;
    }

    public String getFieldName(int number)
    {
        // Maps wire numbers 1 to 4 to field names and returns null for any other number. It must
        // stay in step with __fieldMap, mergeFrom and writeTo.
        switch(number)
        {
            case 1: return "uid";
            case 2: return "clientId";
            case 3: return "chatId";
            case 4: return "success";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, a number no field uses and one that mergeFrom treats as end of
        // input.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("uid", 1);
        __fieldMap.put("clientId", 2);
        __fieldMap.put("chatId", 3);
        __fieldMap.put("success", 4);
    }

    public void mergeFrom(Input input, TerminateIMSessionPermanentlyResponse message) throws IOException
    {
        // readFieldNumber returns 0 at the end of the message, which is the loop's only exit. A
        // number seen twice overwrites the earlier value, so the last one wins.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.uid = input.readString();
                    break;
                case 2:
                    message.clientId = input.readString();
                    break;
                case 3:
                    message.chatId = input.readString();
                    break;
                case 4:
                    message.success = input.readBool();
                    break;
                default:
                    // Unrecognised numbers go back to the input through handleUnknownField and are
                    // not stored in the message.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, TerminateIMSessionPermanentlyResponse message) throws IOException
    {
        // Each field is checked just before it is written, in ascending number order. If chatId is
        // null, uid and clientId are already in the output when the exception is thrown. The false
        // argument marks each field as not repeated.
        if(message.uid == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.uid, false);

        if(message.clientId == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.clientId, false);

        if(message.chatId == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.chatId, false);

        if(message.success == null)
            throw new UninitializedMessageException(message);
        output.writeBool(4, message.success, false);
    }

    public String messageFullName()
    {
        return TerminateIMSessionPermanentlyResponse.class.getName();
    }

    public String messageName()
    {
        return TerminateIMSessionPermanentlyResponse.class.getSimpleName();
    }

    public Class<TerminateIMSessionPermanentlyResponse> typeClass()
    {
        return TerminateIMSessionPermanentlyResponse.class;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        if(!(o instanceof TerminateIMSessionPermanentlyResponse))
            return false;

        TerminateIMSessionPermanentlyResponse t = (TerminateIMSessionPermanentlyResponse) o;

        // When either side is null, the XOR is true only if exactly one of them is, so two nulls
        // count as equal and the comparison moves on.
        if(this.uid == null || t.uid == null)
        {
            if(this.uid == null ^ t.uid == null)
                return false;
        }
        else if(!this.uid.equals(t.uid))
            return false;

        if(this.clientId == null || t.clientId == null)
        {
            if(this.clientId == null ^ t.clientId == null)
                return false;
        }
        else if(!this.clientId.equals(t.clientId))
            return false;

        if(this.chatId == null || t.chatId == null)
        {
            if(this.chatId == null ^ t.chatId == null)
                return false;
        }
        else if(!this.chatId.equals(t.chatId))
            return false;

        if(this.success == null || t.success == null)
        {
            if(this.success == null ^ t.success == null)
                return false;
        }
        else if(!this.success.equals(t.success))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in the hash of each non-null field. With only success set to true,
        // Boolean hashes to 1231 and the result is 13 ^ 1231 = 1218; with every field null it
        // stays 13. Because XOR ignores order, swapping the values of uid and chatId leaves the
        // hash unchanged.
        int hashCode = 13;

        if(uid != null)
            hashCode ^= uid.hashCode();

        if(clientId != null)
            hashCode ^= clientId.hashCode();

        if(chatId != null)
            hashCode ^= chatId.hashCode();

        if(success != null)
            hashCode ^= success.hashCode();

        return hashCode;
    }
}
