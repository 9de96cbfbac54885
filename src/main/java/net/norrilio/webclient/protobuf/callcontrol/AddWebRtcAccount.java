/*
 * Holds an optional screen-share flag and three optional strings (first name, last name and
 * conference id), and serializes them with protostuff. The class acts as both the message and its
 * own schema. The shared DEFAULT_INSTANCE is what getSchema, getDefaultInstance and cachedSchema
 * all return. writeTo emits only the non-null fields under numbers 1 to 4, and mergeFrom reads
 * them back by number until the input reports 0. Java serialization uses the same schema through
 * length-delimited graph IO.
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
import java.util.HashMap;

public final class AddWebRtcAccount implements Externalizable, Message<AddWebRtcAccount>, Schema<AddWebRtcAccount>
{

    public static Schema<AddWebRtcAccount> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static AddWebRtcAccount getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * This one object is shared by every caller of the static accessors, so calling a setter on it
     * would change what all of them see.
     */
    static final AddWebRtcAccount DEFAULT_INSTANCE = new AddWebRtcAccount();
    
    
    /**
     * Boxed Boolean, so null can mean "not set"; writeTo leaves null fields out of the output.
     */
    private Boolean screenShare;
    private String firstName;
    private String lastName;
    private String conferenceId;

    public AddWebRtcAccount()
    {
        
    }
    
    public Boolean getScreenShare()
    {
        return screenShare;
    }
    public void setScreenShare(Boolean screenShare)
    {
        this.screenShare = screenShare;
    }


    public String getFirstName()
    {
        return firstName;
    }
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }
    // lastName

    public String getLastName()
    {
        return lastName;
    }
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }
    // conferenceId

    public String getConferenceId()
    {
        return conferenceId;
    }
    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this instance rather than replacing it, so any field missing from the stream
        // keeps its current value (null on a freshly constructed object).
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<AddWebRtcAccount> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public AddWebRtcAccount newMessage()
    {
        return new AddWebRtcAccount();
    }

    public Class<AddWebRtcAccount> typeClass()
    {
        return AddWebRtcAccount.class;
    }

    public String messageName()
    {
        return AddWebRtcAccount.class.getSimpleName();
    }

    public String messageFullName()
    {
        return AddWebRtcAccount.class.getName();
    }

    public boolean isInitialized(AddWebRtcAccount message)
    {
        // None of the four fields is required, so every instance counts as initialized, even one
        // with all fields null.
        return true;
    }

    public void mergeFrom(Input input, AddWebRtcAccount message) throws IOException
    {
        // readFieldNumber returns 0 at the end of the message, and that is the only way out of
        // this loop. A repeated number overwrites the earlier value. For example, input carrying
        // fields 2 and 4 sets firstName and conferenceId and leaves the other two unchanged.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.screenShare = input.readBool();
                    break;
                case 2:
                    message.firstName = input.readString();
                    break;
                case 3:
                    message.lastName = input.readString();
                    break;
                case 4:
                    message.conferenceId = input.readString();
                    break;
                default:
                    // Numbers other than 1 to 4 go to the input's own handling, and the loop then
                    // reads the next number.
                    input.handleUnknownField(number, this);
            }   
        }
    }



    public void writeTo(Output output, AddWebRtcAccount message) throws IOException
    {
        // The false argument marks the field as not repeated. Skipping nulls here matches
        // mergeFrom, where absent fields stay null.
        if(message.screenShare != null)
             output.writeBool(1, message.screenShare, false);

        if(message.firstName != null)
            output.writeString(2, message.firstName, false);

        if(message.lastName != null)
            output.writeString(3, message.lastName, false);

        if(message.conferenceId != null)
            output.writeString(4, message.conferenceId, false);
    }



    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof AddWebRtcAccount))
            return false;
        AddWebRtcAccount other = (AddWebRtcAccount) obj;
        // Each field is compared in a null-safe way, so two instances whose fields are all null
        // are equal.
        return (screenShare == null ? other.screenShare == null : screenShare.equals(other.screenShare))
                && (firstName == null ? other.firstName == null : firstName.equals(other.firstName))
                && (lastName == null ? other.lastName == null : lastName.equals(other.lastName))
                && (conferenceId == null ? other.conferenceId == null : conferenceId.equals(other.conferenceId));
    }

    @Override
    public int hashCode()
    {
        // XOR of the field hashes, starting from 13. Equal hashes cancel out: firstName and
        // lastName both "Ann" with the other fields null gives 13 ^ h ^ h = 13, the same as an
        // empty message.
        int hash = 13;

        if(screenShare != null)
        {
            hash ^= screenShare.hashCode();
        }

        if(firstName != null)
        {
            hash ^= firstName.hashCode();
        }

        if(lastName != null)
        {
            hash ^= lastName.hashCode();
        }

        if(conferenceId != null)
        {
            hash ^= conferenceId.hashCode();
        }

        return hash;
    }

    /**
     * Maps names to the same numbers used by mergeFrom, writeTo and getFieldName, so all four
     * places must change together.
     */
    private final static HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();

    static
    {
        __fieldMap.put("screenShare", 1);
        __fieldMap.put("firstName", 2);
        __fieldMap.put("lastName", 3);
        __fieldMap.put("conferenceId", 4);
    }

    @Override
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // An unknown name yields 0, the value mergeFrom treats as end of message.
        return number == null ? 0 : number.intValue();
    }

    @Override
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1 : return "screenShare";
            case 2 : return "firstName";
            case 3 : return "lastName";
            case 4 : return "conferenceId";
            // Any number outside 1 to 4 has no name.
            default: return null;
        }
    }
}
