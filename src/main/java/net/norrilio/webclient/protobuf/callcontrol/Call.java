/*
 * Holds one call record as a protostuff message that is also its own schema, so one class carries
 * the data, the field-number mapping and the encode and decode logic. Decoding goes through
 * mergeFrom, which reads numbered fields until the end marker and fills the target instance.
 * Encoding goes through writeTo, which emits fields in ascending number order and throws
 * UninitializedMessageException when any of the six required fields is null. Java serialization
 * reaches the same pair through GraphIOUtil, and getFieldName, getFieldNumber and __fieldMap must
 * stay in step with the numbers used in mergeFrom and writeTo.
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

/**
 * The class implements Schema<Call> itself, so any instance can act as the codec. The schema
 * methods work only on their message argument, never on the receiver's own fields.
 */
public final class Call implements Externalizable, Message<Call>, Schema<Call>
{
    /**
     * Returns the shared default instance as the schema, so every caller gets the same object.
     */
    public static Schema<Call> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the same object as getSchema.
     */
    public static Call getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned by getSchema, getDefaultInstance and cachedSchema. It is built with
     * the no-arg constructor, so every field on it is null.
     */
    static final Call DEFAULT_INSTANCE = new Call();
    /**
     * Maps each field name to its wire number for getFieldNumber. The entries mirror
     * getFieldName's switch, and a name missing here resolves to 0.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("connectionId", 1);
        __fieldMap.put("devB", 2);
        __fieldMap.put("intDevB", 3);
        __fieldMap.put("contactDevB", 4);
        __fieldMap.put("typeDevB", 5);
        __fieldMap.put("state", 6);
        __fieldMap.put("direction", 7);
        __fieldMap.put("servicePermitted", 8);
        __fieldMap.put("startTime", 9);
        __fieldMap.put("displayRetainTime", 10);
        __fieldMap.put("device", 11);
        __fieldMap.put("active", 12);
        __fieldMap.put("visible", 13);
        __fieldMap.put("firstName", 14);
        __fieldMap.put("lastName", 15);
        __fieldMap.put("devC", 16);
        __fieldMap.put("intDevC", 17);
        __fieldMap.put("contactDevC", 18);
        __fieldMap.put("displayNameDevC", 19);
    }
    
    /**
     * Fields are boxed so that null means "not set": writeTo skips null optional fields and throws
     * on null required ones (connectionId, state, direction, device, active, visible).
     */
    private String connectionId;
    private String state;
    private String direction;
    private String device;
    private Boolean active;
    private Boolean visible;
    private String firstName;
    private String lastName;
    private String devC;
    private String intDevC;
    private String contactDevC;
    private String displayNameDevC;
    /**
     * Repeated field 8; it stays null until the first element is decoded or a list is set.
     */
    private List<String> servicePermitted;
    private Long startTime;
    private Integer displayRetainTime;
    private String typeDevB;
    private String devB;
    private String intDevB;
    private String contactDevB;
    
    /**
     * No-arg constructor, needed by Externalizable and by newMessage. It leaves every field null,
     * so the instance fails isInitialized until the six required fields are set.
     */
    public Call()
    {
        
    }
    
    /**
     * Sets exactly the six fields that isInitialized and writeTo require; all optional fields and
     * the list stay null.
     */
    public Call(
        String connectionId,
        String state,
        String direction,
        String device,
        Boolean active,
        Boolean visible
    )
    {
        this.connectionId = connectionId;
        this.state = state;
        this.direction = direction;
        this.device = device;
        this.active = active;
        this.visible = visible;
    }
    
    // getters and setters.
    
    // connectionId
    
    public String getConnectionId()
    {
        return connectionId;
    }
    
    public void setConnectionId(String connectionId)
    {
        this.connectionId = connectionId;
    }
    
    // state
    
    public String getState()
    {
        return state;
    }
    
    public void setState(String state)
    {
        this.state = state;
    }
    
    // direction
    
    public String getDirection()
    {
        return direction;
    }
    
    public void setDirection(String direction)
    {
        this.direction = direction;
    }
    
    // device
    
    public String getDevice()
    {
        return device;
    }
    
    public void setDevice(String device)
    {
        this.device = device;
    }
    
    // active
    
    public Boolean getActive()
    {
        return active;
    }
    
    public void setActive(Boolean active)
    {
        this.active = active;
    }
    
    // visible
    
    public Boolean getVisible()
    {
        return visible;
    }
    
    public void setVisible(Boolean visible)
    {
        this.visible = visible;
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
    
    // devC
    
    public String getDevC()
    {
        return devC;
    }
    
    public void setDevC(String devC)
    {
        this.devC = devC;
    }
    
    // intDevC
    
    public String getIntDevC()
    {
        return intDevC;
    }
    
    public void setIntDevC(String intDevC)
    {
        this.intDevC = intDevC;
    }
    
    // contactDevC
    
    public String getContactDevC()
    {
        return contactDevC;
    }
    
    public void setContactDevC(String contactDevC)
    {
        this.contactDevC = contactDevC;
    }
    
    // displayNameDevC
    
    public String getDisplayNameDevC()
    {
        return displayNameDevC;
    }
    
    public void setDisplayNameDevC(String displayNameDevC)
    {
        this.displayNameDevC = displayNameDevC;
    }
    
    // servicePermitted
    
    public List<String> getServicePermittedList()
    {
        // Returns the stored list itself, so changes made through it show up in this message.
        return servicePermitted;
    }
    
    public void setServicePermittedList(List<String> servicePermitted)
    {
        // Stores the given reference as is; writeTo later skips any null elements in it.
        this.servicePermitted = servicePermitted;
    }
    
    // startTime
    
    public Long getStartTime()
    {
        return startTime;
    }
    
    public void setStartTime(Long startTime)
    {
        this.startTime = startTime;
    }
    
    // displayRetainTime
    
    public Integer getDisplayRetainTime()
    {
        return displayRetainTime;
    }
    
    public void setDisplayRetainTime(Integer displayRetainTime)
    {
        this.displayRetainTime = displayRetainTime;
    }
    
    // typeDevB
    
    public String getTypeDevB()
    {
        return typeDevB;
    }
    
    public void setTypeDevB(String typeDevB)
    {
        this.typeDevB = typeDevB;
    }
    
    // devB
    
    public String getDevB()
    {
        return devB;
    }
    
    public void setDevB(String devB)
    {
        this.devB = devB;
    }
    
    // intDevB
    
    public String getIntDevB()
    {
        return intDevB;
    }
    
    public void setIntDevB(String intDevB)
    {
        this.intDevB = intDevB;
    }
    
    // contactDevB
    
    public String getContactDevB()
    {
        return contactDevB;
    }
    
    public void setContactDevB(String contactDevB)
    {
        this.contactDevB = contactDevB;
    }
    
    // java serialization
    
    public void readExternal(ObjectInput in) throws IOException
    {
        // Decodes a length-delimited protostuff stream into this instance, using this object as
        // the schema. Fields present in the stream overwrite set values, and list elements are
        // appended.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Encodes this instance as length-delimited protostuff into the stream, so writeTo's
        // required-field checks apply here too.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
    
    // message method
    
    public Schema<Call> cachedSchema()
    {
        // Message contract: returns the shared default instance as the schema rather than this
        // object.
        return DEFAULT_INSTANCE;
    }
    
    // schema methods
    
    public Call newMessage()
    {
        // Fresh, empty instance for the framework to fill through mergeFrom.
        return new Call();
    }
    
    public Class<Call> typeClass()
    {
        return Call.class;
    }
    
    public String messageName()
    {
        return Call.class.getSimpleName();
    }
    
    public String messageFullName()
    {
        return Call.class.getName();
    }
    
    /**
     * True only when all six required fields are non-null; optional fields and the list play no
     * part. These are the same fields whose absence makes writeTo throw.
     */
    public boolean isInitialized(Call message)
    {
        return
            message.connectionId != null &&
            message.state != null &&
            message.direction != null &&
            message.device != null &&
            message.active != null &&
            message.visible != null;
    }
    
    public void mergeFrom(Input input, Call message) throws IOException
    {
        // readFieldNumber yields the next field's number and 0 at the end of the message, so the
        // loop ends only through case 0.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                // For singular fields, a later occurrence of the same number overwrites the
                // earlier value, so the last one wins.
                case 1:
                    message.connectionId = input.readString();
                    break;
                case 2:
                    message.devB = input.readString();
                    break;
                case 3:
                    message.intDevB = input.readString();
                    break;
                case 4:
                    message.contactDevB = input.readString();
                    break;
                case 5:
                    // String.valueOf returns a non-null string unchanged, so this case stores the
                    // value just as the plain string cases do.
                    message.typeDevB = String.valueOf(input.readString());
                    break;
                case 6:
                    message.state = String.valueOf(input.readString());
                    break;
                case 7:
                    message.direction = String.valueOf(input.readString());
                    break;
                case 8:
                    // The list is created on the first element, and each occurrence of number 8
                    // appends one string. Merging into a message that already has a list appends
                    // to that list.
                    if(message.servicePermitted == null)
                        message.servicePermitted = new ArrayList<String>();
                    message.servicePermitted.add(String.valueOf(input.readString()));
                    break;
                case 9:
                    // Number 9 is read as int64 and number 10 as int32, matching writeInt64 and
                    // writeInt32 in writeTo.
                    message.startTime = input.readInt64();
                    break;
                case 10:
                    message.displayRetainTime = input.readInt32();
                    break;
                case 11:
                    message.device = input.readString();
                    break;
                case 12:
                    message.active = input.readBool();
                    break;
                case 13:
                    message.visible = input.readBool();
                    break;
                case 14:
                    message.firstName = input.readString();
                    break;
                case 15:
                    message.lastName = input.readString();
                    break;
                case 16:
                    message.devC = input.readString();
                    break;
                case 17:
                    message.intDevC = input.readString();
                    break;
                case 18:
                    message.contactDevC = input.readString();
                    break;
                case 19:
                    message.displayNameDevC = input.readString();
                    break;
                // Any number outside 1 to 19 is passed to handleUnknownField with this schema
                // instead of being stored.
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, Call message) throws IOException
    {
        // Fields are written in ascending number order, and each required check runs just before
        // its own field. A null required field therefore throws only after the lower-numbered
        // fields are already in output. For example, with state null, fields 1 to 5 are written
        // and the exception comes at number 6.
        if(message.connectionId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.connectionId, false);
        
        if(message.devB != null)
            output.writeString(2, message.devB, false);
        
        if(message.intDevB != null)
            output.writeString(3, message.intDevB, false);
        
        if(message.contactDevB != null)
            output.writeString(4, message.contactDevB, false);
        
        if(message.typeDevB != null)
            output.writeString(5, message.typeDevB, false);
        
        if(message.state == null)
            throw new UninitializedMessageException(message);
        output.writeString(6, message.state, false);

        if(message.direction == null)
            throw new UninitializedMessageException(message);
        output.writeString(7, message.direction, false);

        // Each non-null element is written as its own field 8 with the repeated flag set, and null
        // elements are dropped. An empty or null list writes nothing, so decoding the result
        // leaves the field null.
        if(message.servicePermitted != null)
        {
            for(String servicePermitted : message.servicePermitted)
            {
                if(servicePermitted != null)
                    output.writeString(8, servicePermitted, true);
            }
        }
        
        if(message.startTime != null)
            output.writeInt64(9, message.startTime, false);

        if(message.displayRetainTime != null)
            output.writeInt32(10, message.displayRetainTime, false);

        if(message.device == null)
            throw new UninitializedMessageException(message);
        output.writeString(11, message.device, false);

        if(message.active == null)
            throw new UninitializedMessageException(message);
        output.writeBool(12, message.active, false);

        if(message.visible == null)
            throw new UninitializedMessageException(message);
        output.writeBool(13, message.visible, false);
        
        if(message.firstName != null)
            output.writeString(14, message.firstName, false);

        if(message.lastName != null)
            output.writeString(15, message.lastName, false);
        
        if(message.devC != null)
            output.writeString(16, message.devC, false);

        if(message.intDevC != null)
            output.writeString(17, message.intDevC, false);

        if(message.contactDevC != null)
            output.writeString(18, message.contactDevC, false);

        if(message.displayNameDevC != null)
            output.writeString(19, message.displayNameDevC, false);
    }


    /**
     * Inverse of __fieldMap: returns the name for numbers 1 to 19 and null for any other number.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "connectionId";
            case 2: return "devB";
            case 3: return "intDevB";
            case 4: return "contactDevB";
            case 5: return "typeDevB";
            case 6: return "state";
            case 7: return "direction";
            case 8: return "servicePermitted";
            case 9: return "startTime";
            case 10: return "displayRetainTime";
            case 11: return "device";
            case 12: return "active";
            case 13: return "visible";
            case 14: return "firstName";
            case 15: return "lastName";
            case 16: return "devC";
            case 17: return "intDevC";
            case 18: return "contactDevC";
            case 19: return "displayNameDevC";
            default: return null;
        }
    }


    /**
     * Returns 0 for an unknown name. mergeFrom also treats 0 as end of message, so 0 never names a
     * real field.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }
    
    
    /**
     * Compares all 19 fields with null awareness and returns false at the first mismatch.
     * servicePermitted uses List.equals, so element order matters, and a null list differs from an
     * empty one.
     */
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(!(obj instanceof Call))
            return false;
        Call rhs = (Call) obj;
        if(connectionId == null)
        {
            if(rhs.connectionId != null)
                return false;
        }
        else if(!connectionId.equals(rhs.connectionId))
            return false;
        if(devB == null)
        {
            if(rhs.devB != null)
                return false;
        }
        else if(!devB.equals(rhs.devB))
            return false;
        if(intDevB == null)
        {
            if(rhs.intDevB != null)
                return false;
        }
        else if(!intDevB.equals(rhs.intDevB))
            return false;
        if(contactDevB == null)
        {
            if(rhs.contactDevB != null)
                return false;
        }
        else if(!contactDevB.equals(rhs.contactDevB))
            return false;
        if(typeDevB == null)
        {
            if(rhs.typeDevB != null)
                return false;
        }
        else if(!typeDevB.equals(rhs.typeDevB))
            return false;
        if(state == null)
        {
            if(rhs.state != null)
                return false;
        }
        else if(!state.equals(rhs.state))
            return false;
        if(direction == null)
        {
            if(rhs.direction != null)
                return false;
        }
        else if(!direction.equals(rhs.direction))
            return false;
        if(servicePermitted == null)
        {
            if(rhs.servicePermitted != null)
                return false;
        }
        else if(!servicePermitted.equals(rhs.servicePermitted))
            return false;
        if(startTime == null)
        {
            if(rhs.startTime != null)
                return false;
        }
        else if(!startTime.equals(rhs.startTime))
            return false;
        if(displayRetainTime == null)
        {
            if(rhs.displayRetainTime != null)
                return false;
        }
        else if(!displayRetainTime.equals(rhs.displayRetainTime))
            return false;
        if(device == null)
        {
            if(rhs.device != null)
                return false;
        }
        else if(!device.equals(rhs.device))
            return false;
        if(active == null)
        {
            if(rhs.active != null)
                return false;
        }
        else if(!active.equals(rhs.active))
            return false;
        if(visible == null)
        {
            if(rhs.visible != null)
                return false;
        }
        else if(!visible.equals(rhs.visible))
            return false;
        if(firstName == null)
        {
            if(rhs.firstName != null)
                return false;
        }
        else if(!firstName.equals(rhs.firstName))
            return false;
        if(lastName == null)
        {
            if(rhs.lastName != null)
                return false;
        }
        else if(!lastName.equals(rhs.lastName))
            return false;
        if(devC == null)
        {
            if(rhs.devC != null)
                return false;
        }
        else if(!devC.equals(rhs.devC))
            return false;
        if(intDevC == null)
        {
            if(rhs.intDevC != null)
                return false;
        }
        else if(!intDevC.equals(rhs.intDevC))
            return false;
        if(contactDevC == null)
        {
            if(rhs.contactDevC != null)
                return false;
        }
        else if(!contactDevC.equals(rhs.contactDevC))
            return false;
        if(displayNameDevC == null)
        {
            if(rhs.displayNameDevC != null)
                return false;
        }
        else if(!displayNameDevC.equals(rhs.displayNameDevC))
            return false;
        return true;
    }


    /**
     * XORs the hash of each non-null field into a seed of 13, using the same fields as equals, so
     * equal messages hash equal. Example: with only connectionId = "a" set, 13 ^ 97 = 108. Because
     * XOR ignores order, two fields holding the same string cancel each other out.
     */
    public int hashCode()
    {
        int hashCode = 13;
        if(connectionId != null)
            hashCode ^= connectionId.hashCode();
        if(devB != null)
            hashCode ^= devB.hashCode();
        if(intDevB != null)
            hashCode ^= intDevB.hashCode();
        if(contactDevB != null)
            hashCode ^= contactDevB.hashCode();
        if(typeDevB != null)
            hashCode ^= typeDevB.hashCode();
        if(state != null)
            hashCode ^= state.hashCode();
        if(direction != null)
            hashCode ^= direction.hashCode();
        if(servicePermitted != null)
            hashCode ^= servicePermitted.hashCode();
        if(startTime != null)
            hashCode ^= startTime.hashCode();
        if(displayRetainTime != null)
            hashCode ^= displayRetainTime.hashCode();
        if(device != null)
            hashCode ^= device.hashCode();
        if(active != null)
            hashCode ^= active.hashCode();
        if(visible != null)
            hashCode ^= visible.hashCode();
        if(firstName != null)
            hashCode ^= firstName.hashCode();
        if(lastName != null)
            hashCode ^= lastName.hashCode();
        if(devC != null)
            hashCode ^= devC.hashCode();
        if(intDevC != null)
            hashCode ^= intDevC.hashCode();
        if(contactDevC != null)
            hashCode ^= contactDevC.hashCode();
        if(displayNameDevC != null)
            hashCode ^= displayNameDevC.hashCode();
        return hashCode;
    }
}
