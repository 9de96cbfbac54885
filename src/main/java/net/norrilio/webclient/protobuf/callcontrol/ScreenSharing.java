/*
 * Holds eight string fields and acts as its own protostuff Message and Schema. writeTo emits
 * fields 1 to 8 in number order and requires the first four, mergeFrom assigns fields by number
 * until it reads 0, and isInitialized checks the same four required fields. Java serialization
 * through readExternal and writeExternal goes through GraphIOUtil to these same methods, so both
 * paths share one delimited encoding. Field names and numbers are translated both ways by
 * getFieldName and the static name map.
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

public final class ScreenSharing implements Externalizable, Message<ScreenSharing>, Schema<ScreenSharing>
{

    public static Schema<ScreenSharing> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ScreenSharing getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned as the schema; because the schema methods read and write only the
     * message passed in, one instance serves all messages.
     */
    static final ScreenSharing DEFAULT_INSTANCE = new ScreenSharing();

    /**
     * Fields 1 to 4 are required on write; writeTo throws if any is null.
     */
    private String conferenceId;
    private String bridgeNumber;
    private String pin;
    private String state;
    /**
     * Fields 5 to 8 are optional and left out of the output when null.
     */
    private String creatorId;
    private String contactIdCreator;
    private String encryptedConferenceId;
    private String presenterId;

    public ScreenSharing()
    {
        
    }

    /**
     * Sets the four required fields, leaving the optional ones null so that writeTo omits them.
     */
    public ScreenSharing(String conferenceId, String bridgeNumber, String pin, String state)
    {
        this.conferenceId = conferenceId;
        this.bridgeNumber = bridgeNumber;
        this.pin = pin;
        this.state = state;
    }

    //getters and setters

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    public String getBridgeNumber()
    {
        return bridgeNumber;
    }

    public void setBridgeNumber(String bridgeNumber)
    {
        this.bridgeNumber = bridgeNumber;
    }

    public String getPin()
    {
        return pin;
    }

    public void setPin(String pin)
    {
        this.pin = pin;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getCreatorId()
    {
        return creatorId;
    }

    public void setCreatorId(String creatorId)
    {
        this.creatorId = creatorId;
    }

    public String getContactIdCreator()
    {
        return contactIdCreator;
    }

    public void setContactIdCreator(String contactIdCreator)
    {
        this.contactIdCreator = contactIdCreator;
    }

    public String getEncryptedConferenceId()
    {
        return encryptedConferenceId;
    }

    public void setEncryptedConferenceId(String encryptedConferenceId)
    {
        this.encryptedConferenceId = encryptedConferenceId;
    }

    public String getPresenterId()
    {
        return presenterId;
    }

    public void setPresenterId(String presenterId)
    {
        this.presenterId = presenterId;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof ScreenSharing))
            return false;
        ScreenSharing other = (ScreenSharing)obj;
        // Compares all eight fields with null-aware checks, returning false at the first
        // difference; two nulls count as equal.
        if(conferenceId == null ? other.conferenceId != null : !conferenceId.equals(other.conferenceId))
            return false;
        if(bridgeNumber == null ? other.bridgeNumber != null : !bridgeNumber.equals(other.bridgeNumber))
            return false;
        if(pin == null ? other.pin != null : !pin.equals(other.pin))
            return false;
        if(state == null ? other.state != null : !state.equals(other.state))
            return false;
        if(creatorId == null ? other.creatorId != null : !creatorId.equals(other.creatorId))
            return false;
        if(contactIdCreator == null ? other.contactIdCreator != null : !contactIdCreator.equals(other.contactIdCreator))
            return false;
        if(encryptedConferenceId == null ? other.encryptedConferenceId != null : !encryptedConferenceId.equals(other.encryptedConferenceId))
            return false;
        return presenterId == null ? other.presenterId == null : presenterId.equals(other.presenterId);
    }

    public int hashCode()
    {
        // Seed 13 XORed with the hash of each non-null field; XOR cancels, so with the other six
        // fields null, conferenceId and pin holding the same text give 13, the same as an instance
        // with every field null.
        int hash = 13;
        if(conferenceId != null)
            hash ^= conferenceId.hashCode();
        if(bridgeNumber != null)
            hash ^= bridgeNumber.hashCode();
        if(pin != null)
            hash ^= pin.hashCode();
        if(state != null)
            hash ^= state.hashCode();
        if(creatorId != null)
            hash ^= creatorId.hashCode();
        if(contactIdCreator != null)
            hash ^= contactIdCreator.hashCode();
        if(encryptedConferenceId != null)
            hash ^= encryptedConferenceId.hashCode();
        if(presenterId != null)
            hash ^= presenterId.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads one length-delimited graph-format message and merges its fields into this
        // instance, which also serves as the schema.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this instance as a delimited graph-format message through writeTo, so it throws
        // if a required field is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ScreenSharing> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ScreenSharing newMessage()
    {
        return new ScreenSharing();
    }

    public Class<ScreenSharing> typeClass()
    {
        return ScreenSharing.class;
    }

    public String messageName()
    {
        return ScreenSharing.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ScreenSharing.class.getName();
    }

    public boolean isInitialized(ScreenSharing message)
    {
        // True only when all four required fields are set; the optional fields 5 to 8 are not
        // checked.
        return
            message.conferenceId != null && message.bridgeNumber != null && message.pin != null && message.state != null
            ;
    }

    public void mergeFrom(Input input, ScreenSharing message) throws IOException
    {
        // Number 0 ends the message; unknown numbers go to handleUnknownField so that they are
        // skipped, and a number that appears twice keeps the later value.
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
                    message.bridgeNumber = input.readString();
                    break;
                case 3:
                    message.pin = input.readString();
                    break;
                case 4:
                    message.state = String.valueOf(input.readString());
                    break;
                case 5:
                    message.creatorId = input.readString();
                    break;
                case 6:
                    message.contactIdCreator = input.readString();
                    break;
                case 7:
                    message.encryptedConferenceId = input.readString();
                    break;
                case 8:
                    message.presenterId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ScreenSharing message) throws IOException
    {
        // Required fields are checked and written one at a time, so a null pin throws only after
        // fields 1 and 2 have already reached the output.
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);

        if(message.bridgeNumber == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.bridgeNumber, false);

        if(message.pin == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.pin, false);

        if(message.state == null)
            throw new UninitializedMessageException(message);
        output.writeString(4, message.state, false);

        // Each optional field is written only when non-null; absent fields produce no bytes and
        // read back as null.
        if(message.creatorId != null)
            output.writeString(5, message.creatorId, false);

        if(message.contactIdCreator != null)
            output.writeString(6, message.contactIdCreator, false);

        if(message.encryptedConferenceId != null)
            output.writeString(7, message.encryptedConferenceId, false);

        if(message.presenterId != null)
            output.writeString(8, message.presenterId, false);
    }

    /**
     * Reverse of the name map; numbers outside 1 to 8 give null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            case 2: return "bridgeNumber";
            case 3: return "pin";
            case 4: return "state";
            case 5: return "creatorId";
            case 6: return "contactIdCreator";
            case 7: return "encryptedConferenceId";
            case 8: return "presenterId";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names return 0, which mergeFrom takes as the end of the message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Maps each field name to its wire number; it must match getFieldName, mergeFrom and writeTo,
     * since changing a number changes which stored field a value is read into.
     */
    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
        __fieldMap.put("bridgeNumber", 2);
        __fieldMap.put("pin", 3);
        __fieldMap.put("state", 4);
        __fieldMap.put("creatorId", 5);
        __fieldMap.put("contactIdCreator", 6);
        __fieldMap.put("encryptedConferenceId", 7);
        __fieldMap.put("presenterId", 8);
    }
    
}
