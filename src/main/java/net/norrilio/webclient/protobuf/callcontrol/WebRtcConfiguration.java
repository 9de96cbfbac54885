/*
 * Holds one required boolean flag and serializes it with protostuff, with the class serving as
 * both the message and its own schema. The shared DEFAULT_INSTANCE is what getSchema,
 * getDefaultInstance and cachedSchema return. Its schema methods read and write only the message
 * passed to them. Java serialization goes through readExternal and writeExternal, which hand this
 * object to GraphIOUtil as both message and schema, so mergeFrom and writeTo do the actual work.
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

public final class WebRtcConfiguration implements Externalizable, Message<WebRtcConfiguration>, Schema<WebRtcConfiguration>
{

    public static Schema<WebRtcConfiguration> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static WebRtcConfiguration getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned as the schema by getSchema, getDefaultInstance and cachedSchema;
     * its own flag stays null unless a setter changes it.
     */
    static final WebRtcConfiguration DEFAULT_INSTANCE = new WebRtcConfiguration();

    private Boolean guestAccessEnabled;

    /**
     * Externalizable needs a public no-argument constructor to create the object before
     * readExternal runs, and newMessage uses it too.
     */
    public WebRtcConfiguration()
    {
        
    }

    public WebRtcConfiguration(
        Boolean guestAccessEnabled
    )
    {
        this.guestAccessEnabled = guestAccessEnabled;
    }

    // getters and setters

    // guestAccessEnabled

    public Boolean getGuestAccessEnabled()
    {
        return guestAccessEnabled;
    }


    public void setGuestAccessEnabled(Boolean guestAccessEnabled)
    {
        this.guestAccessEnabled = guestAccessEnabled;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof WebRtcConfiguration))
            return false;
        WebRtcConfiguration other = (WebRtcConfiguration) o;
        return guestAccessEnabled == null ? other.guestAccessEnabled == null : guestAccessEnabled.equals(other.guestAccessEnabled);
    }

    @Override
    public int hashCode()
    {
        // Starts from 13 and XORs in the flag's hash: Boolean.TRUE gives 13 ^ 1231 = 1218,
        // Boolean.FALSE gives 13 ^ 1237 = 1240, and a null flag leaves 13.
        int hash = 13;
        if(guestAccessEnabled != null)
            hash ^= guestAccessEnabled.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads one length-delimited record from the stream and merges it through mergeFrom into
        // this newly constructed object.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<WebRtcConfiguration> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public WebRtcConfiguration newMessage()
    {
        return new WebRtcConfiguration();
    }

    public Class<WebRtcConfiguration> typeClass()
    {
        return WebRtcConfiguration.class;
    }

    public String messageName()
    {
        return WebRtcConfiguration.class.getSimpleName();
    }

    public String messageFullName()
    {
        return WebRtcConfiguration.class.getName();
    }

    /**
     * The flag is the only required field, and writeTo rejects a message for which this returns
     * false.
     */
    public boolean isInitialized(WebRtcConfiguration message)
    {
        return 
            message.guestAccessEnabled != null;
    }

    public void mergeFrom(Input input, WebRtcConfiguration message) throws IOException
    {
        // readFieldNumber returns 0 once the message ends, which ends the loop normally; a field
        // missing from the input keeps the message's current value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.guestAccessEnabled = input.readBool();
                    break;
                default:
                    // Field numbers other than 1 go back to the input to handle and are not stored
                    // in the message.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, WebRtcConfiguration message) throws IOException
    {
        // A null flag throws UninitializedMessageException before anything is written, which
        // matches isInitialized.
        if(message.guestAccessEnabled == null)
            throw new UninitializedMessageException(message);
        // Written as field 1; false marks it as a single value rather than an element of a
        // repeated field.
        output.writeBool(1, message.guestAccessEnabled, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "guestAccessEnabled";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, which no field uses and which mergeFrom treats as the end of a
        // message.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("guestAccessEnabled", 1);
    }
    
}
