/*
 * Holds four string fields (confId, conId, actSpeakerDevice and contactId) as a protostuff
 * message, with the class serving as its own schema through the shared DEFAULT_INSTANCE. confId
 * and conId are required: isInitialized checks them and writeTo throws when either is null, while
 * the other two are written only when set. mergeFrom decodes fields 1 to 4 into an existing
 * message. readExternal and writeExternal route Java serialization through the same schema methods
 * via GraphIOUtil.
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

public final class ActiveSpeaker implements Externalizable, Message<ActiveSpeaker>, Schema<ActiveSpeaker>
{

    public static Schema<ActiveSpeaker> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ActiveSpeaker getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned as the schema by getSchema and cachedSchema. The runtime calls
     * mergeFrom and writeTo on it with other messages as their targets.
     */
    static final ActiveSpeaker DEFAULT_INSTANCE = new ActiveSpeaker();

    private String confId;
    private String conId;
    private String actSpeakerDevice;
    private String contactId;

    public ActiveSpeaker()
    {
        
    }

    public String getConfId()
    {
        return confId;
    }

    public void setConfId(String confId)
    {
        this.confId = confId;
    }

    public String getConId()
    {
        return conId;
    }

    public void setConId(String conId)
    {
        this.conId = conId;
    }

    public String getActSpeakerDevice()
    {
        return actSpeakerDevice;
    }

    public void setActSpeakerDevice(String actSpeakerDevice)
    {
        this.actSpeakerDevice = actSpeakerDevice;
    }

    public String getContactId()
    {
        return contactId;
    }

    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }

    /**
     * Inverse of __fieldMap; numbers outside 1 to 4 give null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "confId";
            case 2: return "conId";
            case 3: return "actSpeakerDevice";
            case 4: return "contactId";
            default: return null;
        }
    }

    /**
     * Returns 0 for unmapped names, a number no field uses.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("confId", 1);
        __fieldMap.put("conId", 2);
        __fieldMap.put("actSpeakerDevice", 3);
        __fieldMap.put("contactId", 4);
    }
    
    /**
     * Only the first two fields are required; the device and contact ids may be absent.
     */
    public boolean isInitialized(ActiveSpeaker message)
    {
        return message.confId != null
            && message.conId != null;
    }
    
    /**
     * Reads until field number 0 marks the end. Each known number overwrites its field, so
     * duplicates keep the last value, and fields missing from the input keep their earlier values.
     * Unknown numbers go to handleUnknownField.
     */
    public void mergeFrom(Input input, ActiveSpeaker message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.confId = input.readString();
                    break;
                case 2:
                    message.conId = input.readString();
                    break;
                case 3:
                    message.actSpeakerDevice = input.readString();
                    break;
                case 4:
                    message.contactId = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    /**
     * Writes fields in number order and throws UninitializedMessageException for a missing
     * required field. When only conId is null, confId has already been passed to output by the
     * time the exception is thrown.
     */
    public void writeTo(Output output, ActiveSpeaker message) throws IOException
    {
        if(message.confId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.confId, false);

        if(message.conId == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.conId, false);

        // Optional fields are skipped when null, so a fresh message decoded from this output has
        // them null.
        if(message.actSpeakerDevice != null)
             output.writeString(3, message.actSpeakerDevice, false);
        
        if(message.contactId != null)
            output.writeString(4, message.contactId, false);
    }

    public String messageFullName()
    {
        return ActiveSpeaker.class.getName();
    }

    public String messageName()
    {
        return ActiveSpeaker.class.getSimpleName();
    }

    public ActiveSpeaker newMessage()
    {
        return new ActiveSpeaker();
    }

    public Class<ActiveSpeaker> typeClass()
    {
        return ActiveSpeaker.class;
    }
    
    /**
     * Sets only the two required fields, so the result can be written as is; the optional ids stay
     * null until set.
     */
    public ActiveSpeaker(String confId, String conId)
    {
        this.confId = confId;
        this.conId = conId;
    }

    @Override
    public Schema<ActiveSpeaker> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof ActiveSpeaker)) {
            return false;
        }

        // Compares each field null-safely: two nulls match, one null against a value does not, and
        // two values compare with String.equals.
        ActiveSpeaker other = (ActiveSpeaker) obj;
        if (confId!= null && other.confId != null) {
            if (!confId.equals(other.confId)) {
                return false;
            }
        }
        else if (confId != null ^ other.confId != null) {
            return false;
        }
        
        if (conId!= null && other.conId != null) {
            if (!conId.equals(other.conId)) {
                return false;
            }
        }
        else if (conId != null ^ other.conId != null) {
            return false;
        }
        
        if (actSpeakerDevice!= null && other.actSpeakerDevice != null) {
            if (!actSpeakerDevice.equals(other.actSpeakerDevice)) {
                return false;
            }
        }
        else if (actSpeakerDevice != null ^ other.actSpeakerDevice != null) {
            return false;
        }
        
        if (contactId!= null && other.contactId != null) {
            if (!contactId.equals(other.contactId)) {
                return false;
            }
        }
        else if (contactId != null ^ other.contactId != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with 13 and XORs in each non-null field hash. For example, confId "a" (97) and
        // conId "b" (98) with the rest null give 13 ^ 97 ^ 98 = 13 ^ 3 = 14.
        int result = 13;
        if (confId != null) {
            result = result ^ confId.hashCode();
        }
        if (conId != null) {
            result = result ^ conId.hashCode();
        }
        if (actSpeakerDevice != null) {
            result = result ^ actSpeakerDevice.hashCode();
        }
        if (contactId != null) {
            result = result ^ contactId.hashCode();
        }

        return result;
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Fills this object in place from a length-prefixed stream as produced by writeExternal.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
}
