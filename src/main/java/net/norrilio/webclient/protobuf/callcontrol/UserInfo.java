/*
 * Holds six optional user fields and converts them to and from the protostuff wire format, acting
 * as both the message and its own schema. writeTo emits each non-null field under its number from
 * 1 to 6. mergeFrom reads numbered fields until the input reports 0 and stores each in the
 * matching field. Java serialization reuses that path through GraphIOUtil. equals and hashCode
 * cover all six fields and treat null as a value of its own.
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

public final class UserInfo implements Externalizable, Message<UserInfo>, Schema<UserInfo>
{

    public static UserInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * This one shared instance serves as the schema for getSchema and cachedSchema. It is also an
     * ordinary mutable message, so setting fields on it changes what getDefaultInstance returns.
     */
    static final UserInfo DEFAULT_INSTANCE = new UserInfo();

    public static Schema<UserInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    
    /**
     * Every field is a reference type and starts null. Null means the field is absent, and writeTo
     * skips it.
     */
    private String userId;
    private String display;
    private String contactId;
    private Boolean domainUser;
    private String firstName;
    private String lastName;

    /**
     * Externalizable needs a public no-argument constructor to create the object before
     * readExternal fills it. newMessage uses it as well.
     */
    public UserInfo()
    {
        
    }

    // getters and setters

    // userId

    public String getUserId()
    {
        return userId;
    }


    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    // display

    public String getDisplay()
    {
        return display;
    }


    public void setDisplay(String display)
    {
        this.display = display;
    }

    // contactId

    public String getContactId()
    {
        return contactId;
    }


    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }

    // domainUser

    public Boolean getDomainUser()
    {
        return domainUser;
    }


    public void setDomainUser(Boolean domainUser)
    {
        this.domainUser = domainUser;
    }

    // firstName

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


    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited graph message from the stream into this object, which also
        // serves as the schema. Fields absent from the input keep their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<UserInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public UserInfo newMessage()
    {
        return new UserInfo();
    }

    public Class<UserInfo> typeClass()
    {
        return UserInfo.class;
    }

    public String messageName()
    {
        return UserInfo.class.getSimpleName();
    }

    public String messageFullName()
    {
        return UserInfo.class.getName();
    }

    /**
     * No field is required, so any mix of nulls counts as initialized.
     */
    public boolean isInitialized(UserInfo message)
    {
        return true;
    }

    public void mergeFrom(Input input, UserInfo message) throws IOException
    {
        // readFieldNumber returns 0 once the message ends, and case 0 leaves the loop. Every other
        // number selects one field. If the same number appears again, the later value overwrites
        // the earlier one.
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
                    message.display = input.readString();
                    break;
                case 3:
                    message.contactId = input.readString();
                    break;
                case 4:
                    // readBool yields a primitive that is autoboxed here, so after a read
                    // domainUser is non-null even when the value is false.
                    message.domainUser = input.readBool();
                    break;
                case 5:
                    message.firstName = input.readString();
                    break;
                case 6:
                    message.lastName = input.readString();
                    break;
                default:
                    // Numbers other than 1 to 6 are handed back to the input, so extra fields do
                    // not stop the loop.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, UserInfo message) throws IOException
    {
        // Fields go out in number order and only when non-null. The false argument marks each as a
        // single value, not a repeated one. A message with all six fields null writes nothing.
        if(message.userId != null)
            output.writeString(1, message.userId, false);

        if(message.display != null)
            output.writeString(2, message.display, false);

        if(message.contactId != null)
            output.writeString(3, message.contactId, false);

        if(message.domainUser != null)
            output.writeBool(4, message.domainUser, false);

        if(message.firstName != null)
            output.writeString(5, message.firstName, false);

        if(message.lastName != null)
            output.writeString(6, message.lastName, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "userId";
            case 2: return "display";
            case 3: return "contactId";
            case 4: return "domainUser";
            case 5: return "firstName";
            case 6: return "lastName";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, the same value readFieldNumber uses for end of message, so 0
        // never names a real field.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("userId", 1);
        __fieldMap.put("display", 2);
        __fieldMap.put("contactId", 3);
        __fieldMap.put("domainUser", 4);
        __fieldMap.put("firstName", 5);
        __fieldMap.put("lastName", 6);
    }
    
    

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof UserInfo))
            return false;
        
        UserInfo info = (UserInfo)obj;
        
        // Each field is checked the same way. When both sides are non-null, the values are
        // compared with equals. Otherwise the XOR is true only when exactly one side is null,
        // which fails; two nulls count as equal and fall through.
        if(userId!=null && info.userId!=null)
        {
            if(!userId.equals(info.userId))
                return false;
        }
        else if( (userId==null) ^ (info.userId==null))
        {
            return false;
        }
        
        if(display!=null && info.display!=null)
        {
            if(!display.equals(info.display))
                return false;
        }
        else if( (display==null) ^ (info.display==null))
        {
            return false;
        }
        
        if(contactId!=null && info.contactId!=null)
        {
            if(!contactId.equals(info.contactId))
                return false;
        }
        else if( (contactId==null) ^ (info.contactId==null))
        {
            return false;
        }
        
        if(domainUser!=null && info.domainUser!=null)
        {
            if(!domainUser.equals(info.domainUser))
                return false;
        }
        else if( (domainUser==null) ^ (info.domainUser==null))
        {
            return false;
        }
        
        if(firstName!=null && info.firstName!=null)
        {
            if(!firstName.equals(info.firstName))
                return false;
        }
        else if( (firstName==null) ^ (info.firstName==null))
        {
            return false;
        }
        
        if(lastName!=null && info.lastName!=null)
        {
            if(!lastName.equals(info.lastName))
                return false;
        }
        else if( (lastName==null) ^ (info.lastName==null))
        {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in the hash of each non-null field. The first step, 13 ^
        // userId.hashCode(), matches hash ^= because hash is still 13. With every field null the
        // result is 13.
        int hash = 13;
        if(userId!=null)
            hash = 13 ^ userId.hashCode();

        if(display!=null)
            hash ^= display.hashCode();

        if(contactId!=null)
            hash ^= contactId.hashCode();

        if(domainUser!=null)
            hash ^= domainUser.hashCode();

        if(firstName!=null)
            hash ^= firstName.hashCode();

        if(lastName!=null)
            hash ^= lastName.hashCode();

        return hash;
    }



}
