/*
 * Holds one conference participant as fourteen optional fields and acts as its own protostuff
 * schema. One field is the nested UserInfo message (field 1) and one is a repeated string list
 * (field 7). mergeFrom reads numbered fields into the message argument, and writeTo emits each
 * non-null field in ascending number order, so null always means absent on the wire. Nothing is
 * required: isInitialized is always true, and writeTo has no required-field check of its own. The
 * numbers 1 to 14 must agree across mergeFrom, writeTo, getFieldName and __fieldMap, and equals
 * and hashCode cover all fourteen fields.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 *
 *   messageName="Participant"
 */
public final class Participant implements java.io.Externalizable, Message<Participant>, Schema<Participant>
{

    public static Schema<Participant> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static Participant getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared by getSchema, getDefaultInstance and cachedSchema; the schema methods read and write
     * only the message passed to them, never this instance's fields.
     */
    static final Participant DEFAULT_INSTANCE = new Participant();

    public Participant()
    {
        
    }

    
    /**
     * Nested message, field 1; the boxed Boolean and String fields below use null for absent
     * rather than a default such as false or the empty string.
     */
    private UserInfo user;
    private String intAddress;
    private String address;
    private String email;
    private Boolean isModerator;
    private String state;
    /**
     * Repeated field 7; stays null until the first element is read or a list is set, and is held
     * by reference, so mergeFrom appends to whatever list was set.
     */
    private List<String> servicePermitted;
    private String id;
    private Boolean isDeviceA;
    private String displayNumber;
    private Boolean dialIn;
    private String webUserLink;
    private String webUserWebLink;
    private String screenSharingRole;

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<Participant> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public Participant newMessage()
    {
        return new Participant();
    }

    public Class<Participant> typeClass()
    {
        return Participant.class;
    }

    public String messageName()
    {
        return Participant.class.getSimpleName();
    }

    public String messageFullName()
    {
        return Participant.class.getName();
    }

    /**
     * No field is required, so any mix of nulls, including all fourteen, counts as complete.
     */
    public boolean isInitialized(Participant message)
    {
        return true;
    }

    public void mergeFrom(Input input, Participant message) throws IOException
    {
        // Loops until readFieldNumber yields 0 for end of input; fields already on the message are
        // kept unless the input carries them, so merging twice layers the second input over the
        // first.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // mergeObject merges into the existing UserInfo when one is present and
                    // creates one through UserInfo's schema otherwise, so two occurrences of field
                    // 1 combine rather than replace.
                    message.user = input.mergeObject(message.user, UserInfo.getSchema());
                    break;

                case 2:
                    message.intAddress = input.readString();
                    break;
                case 3:
                    message.address = input.readString();
                    break;
                case 4:
                    message.email = input.readString();
                    break;
                case 5:
                    message.isModerator = input.readBool();
                    break;
                case 6:
                    // String.valueOf of a non-null String returns that same string, so state is
                    // stored exactly as read.
                    message.state = String.valueOf(input.readString());
                    break;
                case 7:
                    // Each occurrence of field 7 appends one element, so reading a then b gives
                    // [a, b]; the list is created on first use and never cleared here.
                    if(message.servicePermitted == null)
                        message.servicePermitted = new ArrayList<String>();
                    message.servicePermitted.add(String.valueOf(input.readString()));
                    break;
                case 8:
                    message.id = input.readString();
                    break;
                case 9:
                    message.isDeviceA = input.readBool();
                    break;
                case 10:
                    message.displayNumber = input.readString();
                    break;
                case 11:
                    message.dialIn = input.readBool();
                    break;
                case 12:
                    message.webUserLink = input.readString();
                    break;
                case 13:
                    message.webUserWebLink = input.readString();
                    break;
                case 14:
                    message.screenSharingRole = String.valueOf(input.readString());
                    break;
                // Any number outside 1 to 14 goes to handleUnknownField and is not stored.
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, Participant message) throws IOException
    {
        // Fields are written only when non-null and in ascending number order; the false flag
        // marks each as a single, non-repeated value.
        if(message.user != null)
             output.writeObject(1, message.user, UserInfo.getSchema(), false);


        if(message.intAddress != null)
            output.writeString(2, message.intAddress, false);

        if(message.address != null)
            output.writeString(3, message.address, false);

        if(message.email != null)
            output.writeString(4, message.email, false);

        if(message.isModerator != null)
            output.writeBool(5, message.isModerator, false);

        if(message.state != null)
            output.writeString(6, message.state, false);

        if(message.servicePermitted != null)
        {
            for(String servicePermitted : message.servicePermitted)
            {
                // Null elements are skipped, so a list [a, null, b] is written as two entries and
                // reads back as [a, b]; true marks these as repeated entries of field 7.
                if(servicePermitted != null)
                    output.writeString(7, servicePermitted, true);
            }
        }

        if(message.id != null)
            output.writeString(8, message.id, false);

        if(message.isDeviceA != null)
            output.writeBool(9, message.isDeviceA, false);

        if(message.displayNumber != null)
            output.writeString(10, message.displayNumber, false);

        if(message.dialIn != null)
            output.writeBool(11, message.dialIn, false);

        if(message.webUserLink != null)
            output.writeString(12, message.webUserLink, false);

        if(message.webUserWebLink != null)
            output.writeString(13, message.webUserWebLink, false);

        if(message.screenSharingRole != null)
            output.writeString(14, message.screenSharingRole, false);
    }

    /**
     * Reverse of __fieldMap; numbers outside 1 to 14 give null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "user";
            case 2: return "intAddress";
            case 3: return "address";
            case 4: return "email";
            case 5: return "isModerator";
            case 6: return "state";
            case 7: return "servicePermitted";
            case 8: return "id";
            case 9: return "isDeviceA";
            case 10: return "displayNumber";
            case 11: return "dialIn";
            case 12: return "webUserLink";
            case 13: return "webUserWebLink";
            case 14: return "screenSharingRole";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // Names not in the map give 0, which no field uses and which mergeFrom reads as end of
        // input.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Must list the same fourteen name-number pairs as getFieldName; it is filled once in the
     * static block below and only read afterwards.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("user", 1);
        __fieldMap.put("intAddress", 2);
        __fieldMap.put("address", 3);
        __fieldMap.put("email", 4);
        __fieldMap.put("isModerator", 5);
        __fieldMap.put("state", 6);
        __fieldMap.put("servicePermitted", 7);
        __fieldMap.put("id", 8);
        __fieldMap.put("isDeviceA", 9);
        __fieldMap.put("displayNumber", 10);
        __fieldMap.put("dialIn", 11);
        __fieldMap.put("webUserLink", 12);
        __fieldMap.put("webUserWebLink", 13);
        __fieldMap.put("screenSharingRole", 14);
    }
    
    public UserInfo getUser()
    {
        return user;
    }
    
    
    public void setUser(UserInfo user)
    {
        this.user = user;
    }
    
    public String getIntAddress()
    {
        return intAddress;
    }
    
    
    public void setIntAddress(String intAddress)
    {
        this.intAddress = intAddress;
    }
    
    public String getAddress()
    {
        return address;
    }
    
    
    public void setAddress(String address)
    {
        this.address = address;
    }
    
    public String getEmail()
    {
        return email;
    }
    
    
    public void setEmail(String email)
    {
        this.email = email;
    }
    
    public Boolean getIsModerator()
    {
        return isModerator;
    }
    
    
    public void setIsModerator(Boolean isModerator)
    {
        this.isModerator = isModerator;
    }
    
    public String getState()
    {
        String value = state;
        return value == null ? null : value;
    }
    
    
    public void setState(String state)
    {
        this.state = state;
    }
    
    public List<String> getServicePermittedList()
    {
        return servicePermitted;
    }
    
    
    /**
     * Keeps the caller's list itself, so later changes to that list, including appends from
     * mergeFrom, show through this message.
     */
    public void setServicePermittedList(List<String> servicePermitted)
    {
        this.servicePermitted = servicePermitted;
    }
    
    public String getId()
    {
        return id;
    }
    
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public Boolean getIsDeviceA()
    {
        return isDeviceA;
    }
    
    
    public void setIsDeviceA(Boolean isDeviceA)
    {
        this.isDeviceA = isDeviceA;
    }
    
    public String getDisplayNumber()
    {
        return displayNumber;
    }
    
    
    public void setDisplayNumber(String displayNumber)
    {
        this.displayNumber = displayNumber;
    }
    
    public Boolean getDialIn()
    {
        return dialIn;
    }
    
    
    public void setDialIn(Boolean dialIn)
    {
        this.dialIn = dialIn;
    }
    
    public String getWebUserLink()
    {
        return webUserLink;
    }
    
    
    public void setWebUserLink(String webUserLink)
    {
        this.webUserLink = webUserLink;
    }
    
    public String getWebUserWebLink()
    {
        return webUserWebLink;
    }
    
    
    public void setWebUserWebLink(String webUserWebLink)
    {
        this.webUserWebLink = webUserWebLink;
    }
    
    public String getScreenSharingRole()
    {
        String value = screenSharingRole;
        return value == null ? null : value;
    }
    
    
    public void setScreenSharingRole(String screenSharingRole)
    {
        this.screenSharingRole = screenSharingRole;
    }

    // equal when both are set and equal, or both are unset
    private static boolean fieldEquals(Object left, Object right)
    {
        if(left != null && right != null)
            return left.equals(right);
        return (left == null) == (right == null);
    }

    /**
     * Compares all fourteen fields pairwise; the list is compared with List.equals, so element
     * order counts, and an empty list differs from null.
     */
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof Participant))
            return false;
        Participant other = (Participant) obj;
        return fieldEquals(user, other.user)
                && fieldEquals(intAddress, other.intAddress)
                && fieldEquals(address, other.address)
                && fieldEquals(email, other.email)
                && fieldEquals(isModerator, other.isModerator)
                && fieldEquals(state, other.state)
                && fieldEquals(servicePermitted, other.servicePermitted)
                && fieldEquals(id, other.id)
                && fieldEquals(isDeviceA, other.isDeviceA)
                && fieldEquals(displayNumber, other.displayNumber)
                && fieldEquals(dialIn, other.dialIn)
                && fieldEquals(webUserLink, other.webUserLink)
                && fieldEquals(webUserWebLink, other.webUserWebLink)
                && fieldEquals(screenSharingRole, other.screenSharingRole);
    }

    public int hashCode()
    {
        // Starts at 13 and XORs in the hash of each non-null field, so an all-null message hashes
        // to 13 and equal messages always hash alike. XOR cancels pairs, so address and email both
        // set to x also leave 13, while equals still tells that message from an empty one.
        int hash = 13;
        if(user != null)
            hash ^= user.hashCode();
        if(intAddress != null)
            hash ^= intAddress.hashCode();
        if(address != null)
            hash ^= address.hashCode();
        if(email != null)
            hash ^= email.hashCode();
        if(isModerator != null)
            hash ^= isModerator.hashCode();
        if(state != null)
            hash ^= state.hashCode();
        if(servicePermitted != null)
            hash ^= servicePermitted.hashCode();
        if(id != null)
            hash ^= id.hashCode();
        if(isDeviceA != null)
            hash ^= isDeviceA.hashCode();
        if(displayNumber != null)
            hash ^= displayNumber.hashCode();
        if(dialIn != null)
            hash ^= dialIn.hashCode();
        if(webUserLink != null)
            hash ^= webUserLink.hashCode();
        if(webUserWebLink != null)
            hash ^= webUserWebLink.hashCode();
        if(screenSharingRole != null)
            hash ^= screenSharingRole.hashCode();
        return hash;
    }
    

}
