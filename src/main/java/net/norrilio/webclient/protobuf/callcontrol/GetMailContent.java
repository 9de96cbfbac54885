/*
 * Carries a request message with one required conference id, an optional renew-pin flag and a
 * repeated list of locale strings, and acts as its own protostuff schema. getSchema,
 * getDefaultInstance and cachedSchema all return the shared DEFAULT_INSTANCE. The schema methods
 * read and write only the message passed to them, so that one instance can serve every message.
 * The field numbers 1, 2 and 3 tie mergeFrom, writeTo, getFieldName and the name map together and
 * must stay in step. Java serialization goes through the same schema by way of GraphIOUtil.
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
import java.util.ArrayList;
import java.util.List;

public final class GetMailContent implements Externalizable, Message<GetMailContent>, Schema<GetMailContent>
{

    public static Schema<GetMailContent> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static GetMailContent getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance used as the schema for all messages; its own fields stay null unless a
     * caller sets them through the setters.
     */
    static final GetMailContent DEFAULT_INSTANCE = new GetMailContent();


    /**
     * Null until a locale is read or set; mergeFrom creates the list on the first field 3 it
     * meets.
     */
    private List<String> locales;
    private String conferenceId;
    private Boolean renewPin;
    
    public GetMailContent()
    {
    	
    }

    /**
     * Sets only the required field; renewPin and locales stay null.
     */
    public GetMailContent(
       String conferenceId
    )
    {
        this.conferenceId = conferenceId;
        
    }

    // getters and setters

    // locales

    public List<String> getLocalesList()
    {
        return locales;
    }

    /**
     * Stores the given list itself, not a copy, so a later mergeFrom appends into that same list.
     */
    public void setLocalesList(List<String> locales)
    {
        this.locales = locales;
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

    public Boolean getRenewPin()
    {
        return renewPin;
    }

    public void setRenewPin(Boolean renewPin)
    {
        this.renewPin = renewPin;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof GetMailContent))
            return false;
        GetMailContent other = (GetMailContent) obj;
        // A field matches when both sides are null, or both are non-null and equal; one null and
        // one set makes the messages unequal.
        if (conferenceId != null && other.conferenceId != null) {
            if (!conferenceId.equals(other.conferenceId))
                return false;
        } else if ((conferenceId == null) != (other.conferenceId == null)) {
            return false;
        }
        if (renewPin != null && other.renewPin != null) {
            if (!renewPin.equals(other.renewPin))
                return false;
        } else if ((renewPin == null) != (other.renewPin == null)) {
            return false;
        }
        // List equality depends on order and duplicates, so the same locales in a different order
        // are not equal.
        if (locales != null && other.locales != null)
            return locales.equals(other.locales);
        return (locales == null) == (other.locales == null);
    }

    public int hashCode()
    {
        // Starts at 13 and XORs in the hash of each non-null field, so a message with all fields
        // null hashes to 13.
        int hash = 13;
        if (conferenceId != null)
            hash ^= conferenceId.hashCode();
        if (renewPin != null)
            hash ^= renewPin.hashCode();
        if (locales != null)
            hash ^= locales.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited message from the stream and merges it into this instance, using
        // this object as its own schema.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Throws UninitializedMessageException through writeTo when conferenceId is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<GetMailContent> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public GetMailContent newMessage()
    {
        return new GetMailContent();
    }

    public Class<GetMailContent> typeClass()
    {
        return GetMailContent.class;
    }

    public String messageName()
    {
        return GetMailContent.class.getSimpleName();
    }

    public String messageFullName()
    {
        return GetMailContent.class.getName();
    }

    public boolean isInitialized(GetMailContent message)
    {
        // Only conferenceId is required; renewPin and locales may be absent.
        return message.conferenceId != null;
        
    }

    public void mergeFrom(Input input, GetMailContent message) throws IOException
    {
        // readFieldNumber returns 0 once the message ends, and case 0 then leaves the loop.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // If field 1 appears twice, the later value overwrites the earlier one, so the
                    // last one read wins.
                    message.conferenceId = input.readString();
                    break;
                case 2:
                	message.renewPin = input.readBool();
                	break;
                case 3:
                    // Each field 3 appends one locale, so merging into a message that already
                    // holds locales adds to the end rather than replacing. For example, reading a
                    // and then b into a set list [c] gives [c, a, b].
                    if (message.locales == null){
                        message.locales = new ArrayList<String>();
                    }
                	message.locales.add(input.readString());
                    break;
                default:
                    // Unknown field numbers are handed back to the input and nothing is stored for
                    // them.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, GetMailContent message) throws IOException
    {
        // The required field is checked before anything is written, so a missing conferenceId
        // writes nothing.
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.conferenceId, false);
        
        if (message.renewPin != null){
        	output.writeBool(2, message.renewPin, false);
        }
        
        if (message.locales != null) {
        	for (String locale: message.locales) {
        		// Null entries are skipped, so a list [x, null, y] is written, and read back, as
        		// [x, y]; the true flag marks field 3 as repeated.
        		if (locale != null) {
        			output.writeString(3, locale, true);
        		}
        	}
        }
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            case 2: return "renewPin";
            case 3: return "locales";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Returns 0 for any name not in the map, a number that no field uses.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Maps each field name to its wire number; it must agree with getFieldName.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
        __fieldMap.put("renewPin", 2);
        __fieldMap.put("locales", 3);
    }
    

}
