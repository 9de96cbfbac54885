/*
 * Carries a conference identifier and cause, both required, plus optional creator identifiers, and
 * serializes itself with protostuff as both message and schema. writeTo refuses to write a message
 * whose conferenceId or cause is null, and isInitialized applies the same two-field test.
 * mergeFrom reads fields 1 to 4 until the input reports 0. Java serialization goes through the
 * same schema via GraphIOUtil, and equals and hashCode cover all four fields.
 */
package net.norrilio.webclient.protobuf.callcontrol;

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

public final class WebConferenceInfo implements Externalizable, Message<WebConferenceInfo>, Schema<WebConferenceInfo>
{

    public static WebConferenceInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Built with the no-argument constructor, so its required fields are null and calling writeTo
     * with it would throw. It is also what getSchema and cachedSchema return.
     */
    static final WebConferenceInfo DEFAULT_INSTANCE = new WebConferenceInfo();

    public static Schema<WebConferenceInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    private String conferenceId;
    private String cause;
    private String creatorId;
    private String contactIdCreator;

    /**
     * Needed by Externalizable and by newMessage. It leaves both required fields null until they
     * are set or read.
     */
    public WebConferenceInfo()
    {
        
    }

    /**
     * Sets only the two required fields; creatorId and contactIdCreator stay null and are left out
     * on write.
     */
    public WebConferenceInfo(
            String conferenceId,
            String cause)
    {
        this.conferenceId = conferenceId;
        this.cause = cause;
    }

    // getters and setters

    // conferenceId

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    // cause

    public String getCause()
    {
        return cause;
    }

    public void setCause(String cause)
    {
        this.cause = cause;
    }

    // creatorId

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    // contactIdCreator

    public String getContactIdCreator() {
        return contactIdCreator;
    }

    public void setContactIdCreator(String contactIdCreator) {
        this.contactIdCreator = contactIdCreator;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges a length-delimited graph message from the stream into this object. Fields absent
        // from the input keep their values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<WebConferenceInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public WebConferenceInfo newMessage()
    {
        return new WebConferenceInfo();
    }

    public Class<WebConferenceInfo> typeClass()
    {
        return WebConferenceInfo.class;
    }

    public String messageName()
    {
        return WebConferenceInfo.class.getSimpleName();
    }

    public String messageFullName()
    {
        return WebConferenceInfo.class.getName();
    }

    public boolean isInitialized(WebConferenceInfo message)
    {
        // True only when both required fields are set. For example, a message with conferenceId
        // set and cause null reports false.
        return
            message.conferenceId != null &&
            message.cause != null;
    }

    public void mergeFrom(Input input, WebConferenceInfo message) throws IOException
    {
        // Loops until readFieldNumber returns 0 at the end of the message. A repeated number
        // overwrites the earlier value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.conferenceId = input.readString();
                    break;
                case 2:
                    // For a non-null string, String.valueOf returns that same string, so cause is
                    // stored as read.
                    message.cause = String.valueOf(input.readString());
                    break;
                case 3:
                    message.creatorId = input.readString();
                    break;
                case 4:
                    message.contactIdCreator = input.readString();
                    break;
                default:
                    // Numbers other than 1 to 4 are handed back to the input, so they do not stop
                    // the loop.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, WebConferenceInfo message) throws IOException
    {
        // The required-field checks are interleaved with the writes. A null cause throws only
        // after conferenceId has already gone to output.
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);

        if(message.cause == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.cause, false);

        // Optional fields are written only when non-null, as single values.
        if (message.creatorId != null)
            output.writeString(3, message.creatorId, false);

        if (message.contactIdCreator != null)
            output.writeString(4, message.contactIdCreator, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            case 2: return "cause";
            case 3: return "creatorId";
            case 4: return "contactIdCreator";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Returns 0 for an unknown name, the same value that marks end of message in mergeFrom.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<>();
    static
    {
        __fieldMap.put("conferenceId", 1);
        __fieldMap.put("cause", 2);
        __fieldMap.put("creatorId", 3);
        __fieldMap.put("contactIdCreator", 4);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof WebConferenceInfo))
            return false;

        WebConferenceInfo info = (WebConferenceInfo)obj;

        // Both non-null means the values are compared. Otherwise the XOR fails only when exactly
        // one side is null, and two nulls fall through as equal.
        if(conferenceId!=null && info.conferenceId !=null)
        {
            if(!conferenceId.equals(info.conferenceId))
                return false;
        }
        else if( (conferenceId==null) ^ (info.conferenceId ==null))
        {
            return false;
        }

        if(cause!=null && info.cause!=null)
        {
            if(!cause.equals(info.cause))
                return false;
        }
        else if( (cause==null) ^ (info.cause==null))
        {
            return false;
        }

        if(creatorId!=null && info.creatorId!=null)
        {
            if(!creatorId.equals(info.creatorId))
                return false;
        }
        else if( (creatorId==null) ^ (info.creatorId==null))
        {
            return false;
        }

        if(contactIdCreator!=null && info.contactIdCreator!=null)
        {
            if(!contactIdCreator.equals(info.contactIdCreator))
                return false;
        }
        else if( (contactIdCreator==null) ^ (info.contactIdCreator==null))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in each non-null field's hash. A message with no fields set hashes
        // to 13.
        int hash = 13;
        if(conferenceId !=null)
            hash = 13 ^ conferenceId.hashCode();

        if(cause!=null)
            hash ^= cause.hashCode();

        if(creatorId!=null)
            hash ^= creatorId.hashCode();

        if(contactIdCreator!=null)
            hash ^= contactIdCreator.hashCode();

        return hash;
    }
}
