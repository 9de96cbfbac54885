/*
 * Models a conference paired with a license type as a protostuff message that is also its own
 * schema, with both fields required. The shared default instance serves as the schema and acts
 * only on the message passed in. writeTo encodes conferenceId as field 1 and licenseType as field
 * 2 and throws if either is null. mergeFrom reads them back, isInitialized reports whether both
 * are set, and Java serialization goes through GraphIOUtil with this object as both message and
 * schema.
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

// Java Model Conference No License
public final class ConferenceNoLicense
implements Externalizable, Message<ConferenceNoLicense>, Schema<ConferenceNoLicense>
{

    public static Schema<ConferenceNoLicense> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ConferenceNoLicense getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single shared schema returned by getSchema, getDefaultInstance and cachedSchema.
     */
    static final ConferenceNoLicense DEFAULT_INSTANCE = new ConferenceNoLicense();

    
    private String conferenceId;
    
    private String licenseType;

    public ConferenceNoLicense()
    {
        
    }

    
    /**
     * Sets both required fields, so an instance built with two non-null arguments passes
     * isInitialized and can be written.
     */
    public ConferenceNoLicense(
        String conferenceId,
        String licenseType
    )
    {
        this.conferenceId = conferenceId;
        this.licenseType = licenseType;
    }

    
    public String getConferenceId()
    {
        return conferenceId;
    }

    
    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    // licenseType

    
    public String getLicenseType()
    {
        return licenseType;
    }

    
    public void setLicenseType(String licenseType)
    {
        this.licenseType = licenseType;
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this object, so a field missing from the stream keeps its current value.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    @Override
    public Schema<ConferenceNoLicense> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    @Override
    public ConferenceNoLicense newMessage()
    {
        return new ConferenceNoLicense();
    }

    @Override
    public Class<ConferenceNoLicense> typeClass()
    {
        return ConferenceNoLicense.class;
    }

    @Override
    public String messageName()
    {
        return ConferenceNoLicense.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return ConferenceNoLicense.class.getName();
    }

    @Override
    public boolean isInitialized(ConferenceNoLicense message)
    {
        // Mirrors the checks in writeTo: false here means writeTo would throw.
        return
            message.conferenceId != null &&
            message.licenseType != null;
    }

    @Override
    public void mergeFrom(Input input, ConferenceNoLicense message) throws IOException
    {
        // The loop ends when readFieldNumber returns 0. A repeated occurrence of field 1 or 2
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
                    message.licenseType = input.readString();
                    break;
                default:
                    // Numbers other than 0, 1 and 2 are passed back to the input to consume, so
                    // the loop can continue with the next field.
                    input.handleUnknownField(number, this);
            } 
        }
    }


    @Override
    public void writeTo(Output output, ConferenceNoLicense message) throws IOException
    {
        // If conferenceId is null nothing is written. If only licenseType is null, field 1 has
        // already gone to output when the exception is thrown.
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);

        if(message.licenseType == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.licenseType, false);
    }

    /**
     * Any number other than 1 or 2 gives null.
     */
    @Override
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            case 2: return "licenseType";
            default: return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        // Names not in __fieldMap give 0, the same value mergeFrom reads as end of message.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
        __fieldMap.put("licenseType", 2);
    }
    

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null || !(obj instanceof ConferenceNoLicense))
            return false;
        final ConferenceNoLicense ConferenceNoLicense = (ConferenceNoLicense) obj;
        
        // Two nulls count as equal, exactly one null fails through the XOR, and two strings are
        // compared with equals.
        if(conferenceId == null || ConferenceNoLicense.conferenceId == null)
        {
            if (conferenceId == null ^ ConferenceNoLicense.conferenceId == null)
                return false;
        }
        else if(!conferenceId.equals(ConferenceNoLicense.conferenceId))
            return false;
        
        if(licenseType == null || ConferenceNoLicense.licenseType == null)
        {
            if (licenseType == null ^ ConferenceNoLicense.licenseType == null)
                return false;
        }
        else if(!licenseType.equals(ConferenceNoLicense.licenseType))
            return false;
        
        return true;
    }

    @Override
    public int hashCode()
    {
        // With both fields null the result is 13, and each non-null field XORs in its String hash.
        // For example, with only licenseType set to "A" (hash 65), the result is 13 ^ 65 = 76.
        int hash = 13;
        
        if(conferenceId != null)
            hash ^= conferenceId.hashCode();
        
        if(licenseType != null)
            hash ^= licenseType.hashCode();
        
        return hash;
    }
}
