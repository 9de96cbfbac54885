/*
 * Carries five optional string fields as a protostuff message: connection id, conference id,
 * number, display and email. Nothing is required: isInitialized always returns true and writeTo
 * omits null fields, so an instance with every field null encodes to no fields at all. The class
 * is its own schema via the shared DEFAULT_INSTANCE, and mergeFrom fills fields 1 to 5 from input.
 * readExternal and writeExternal reuse these methods through GraphIOUtil.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class AddToConference implements Externalizable, Message<AddToConference>, Schema<AddToConference>
{

    public static Schema<AddToConference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static AddToConference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Serves as the schema for every AddToConference, via getSchema and cachedSchema, as well as
     * being the default instance.
     */
    static final AddToConference DEFAULT_INSTANCE = new AddToConference();

    private String connectionId;
    
    private String conferenceId;
    /**
     * Shares its name with the int parameter of getFieldName and the loop variable of mergeFrom,
     * which shadow it inside those methods; mergeFrom reaches the field through message.number.
     */
    private String number;
    private String display;
    private String email;

    public AddToConference()
    {
        
    }

    public String getConnectionId()
    {
        return connectionId;
    }

    public void setConnectionId(String connectionId)
    {
        this.connectionId = connectionId;
    }

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getDisplay()
    {
        return display;
    }

    public void setDisplay(String display)
    {
        this.display = display;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Returns null for numbers outside 1 to 5; here number is the parameter, not the field.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "connectionId";
            case 2: return "conferenceId";
            case 3: return "number";
            case 4: return "display";
            case 5: return "email";
            default: return null;
        }
    }

    /**
     * Unmapped names give 0, which no field uses.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Name-to-number table matching getFieldName. Both must change together with mergeFrom and
     * writeTo when a field is added.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("connectionId", 1);
        __fieldMap.put("conferenceId", 2);
        __fieldMap.put("number", 3);
        __fieldMap.put("display", 4);
        __fieldMap.put("email", 5);
    }
    
    /**
     * No field is required, so validation always succeeds, including for a message with every
     * field null.
     */
    public boolean isInitialized(AddToConference message)
    {
        return true;
    }
    
    /**
     * Loops until readFieldNumber yields 0 at the end of the message. Each known number overwrites
     * its field, so the last occurrence wins, and absent fields keep their prior values. Unknown
     * numbers are handed to handleUnknownField.
     */
    public void mergeFrom(Input input, AddToConference message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.connectionId = input.readString();
                    break;
                case 2:
                    message.conferenceId = input.readString();
                    break;
                case 3:
                    message.number = input.readString();
                    break;
                case 4:
                    message.display = input.readString();
                    break;
                case 5: 
                    message.email = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    /**
     * Writes only non-null fields, in ascending number order, and never throws for missing data,
     * so an all-null message produces no fields. The false argument marks each field as not
     * repeated.
     */
    public void writeTo(Output output, AddToConference message) throws IOException
    {
        if(message.connectionId != null)
             output.writeString(1, message.connectionId, false);
        
        if(message.conferenceId != null)
            output.writeString(2, message.conferenceId, false);

        if(message.number != null)
             output.writeString(3, message.number, false);
        
        if(message.display != null)
             output.writeString(4, message.display, false);
        
        if(message.email != null)
             output.writeString(5, message.email, false);
    }

    public String messageFullName()
    {
        return AddToConference.class.getName();
    }

    public String messageName()
    {
        return AddToConference.class.getSimpleName();
    }

    public AddToConference newMessage()
    {
        return new AddToConference();
    }

    public Class<AddToConference> typeClass()
    {
        return AddToConference.class;
    }

    @Override
    public Schema<AddToConference> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof AddToConference)) {
            return false;
        }

        // Each field compares null-safely: both null matches, exactly one null fails through the
        // XOR test, and otherwise String.equals decides.
        AddToConference other = (AddToConference) obj;
        if (connectionId!= null && other.connectionId != null) {
            if (!connectionId.equals(other.connectionId)) {
                return false;
            }
        }
        else if (connectionId != null ^ other.connectionId != null) {
            return false;
        }
        
        if (conferenceId!= null && other.conferenceId != null) {
            if (!conferenceId.equals(other.conferenceId)) {
                return false;
            }
        }
        else if (conferenceId != null ^ other.conferenceId != null) {
            return false;
        }
        
        if (number!= null && other.number != null) {
            if (!number.equals(other.number)) {
                return false;
            }
        }
        else if (number != null ^ other.number != null) {
            return false;
        }
        
        if (display!= null && other.display != null) {
            if (!display.equals(other.display)) {
                return false;
            }
        }
        else if (display != null ^ other.display != null) {
            return false;
        }
        
        if (email!= null && other.email != null) {
            if (!email.equals(other.email)) {
                return false;
            }
        }
        else if (email != null ^ other.email != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with 13 and XORs in each non-null field hash. For example, number "1" (hash 49)
        // alone gives 13 ^ 49 = 60, and an all-null message hashes to 13.
        int result = 13;
        if (connectionId != null) {
            result = result ^ connectionId.hashCode();
        }
        if (conferenceId != null) {
            result = result ^ conferenceId.hashCode();
        }
        if (number != null) {
            result = result ^ number.hashCode();
        }
        if (display != null) {
            result = result ^ display.hashCode();
        }
        if (email != null) {
            result = result ^ email.hashCode();
        }

        return result;
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Decodes in place from the length-prefixed form written by writeExternal, using this
        // object as both target and schema.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
}
