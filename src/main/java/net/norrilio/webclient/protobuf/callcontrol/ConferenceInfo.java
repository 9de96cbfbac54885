/*
 * Models a conference's details as a protostuff message that is also its own schema. Six fields
 * (cause, conferenceId, title, creator, pin, duration) are required and three (startTime,
 * readOnly, realStartTime) are optional. The shared default instance acts as the schema, and its
 * methods work only on the message passed to them. writeTo encodes fields in number order and
 * refuses a message missing a required field, while mergeFrom decodes them back and delegates the
 * nested creator to the UserInfo schema. isInitialized checks the same six fields, and Java
 * serialization reuses this path through GraphIOUtil with the object as both message and schema.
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

// Java Model Conference Info
public final class ConferenceInfo
implements Externalizable, Message<ConferenceInfo>, Schema<ConferenceInfo>
{

    public static Schema<ConferenceInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ConferenceInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single shared schema handed out by getSchema, getDefaultInstance and cachedSchema.
     */
    static final ConferenceInfo DEFAULT_INSTANCE = new ConferenceInfo();

    
    /**
     * Every field stays null until set or read, and null is how writeTo and isInitialized
     * recognise a missing value. Boxed types let the numeric and boolean fields be absent too.
     */
    private String cause;
    
    private String conferenceId;
    
    private String title;
    
    private UserInfo creator;
    
    private String startTime;
    
    private Boolean readOnly;
    
    private String pin;
    
    /**
     * duration is required while realStartTime is optional, though both travel as int32 values.
     */
    private Integer duration;
    
    private Integer realStartTime;

    public ConferenceInfo()
    {
        
    }

    
    /**
     * Sets exactly the six required fields, so an instance built here passes isInitialized when
     * none of the arguments is null. startTime, readOnly and realStartTime stay null and are left
     * out on write.
     */
    public ConferenceInfo(
        String cause,
        String conferenceId,
        String title,
        UserInfo creator,
        String pin,
        Integer duration
    )
    {
        this.cause = cause;
        this.conferenceId = conferenceId;
        this.title = title;
        this.creator = creator;
        this.pin = pin;
        this.duration = duration;
    }

    
    public String getCause()
    {
        return cause;
    }

    
    public void setCause(String cause)
    {
        this.cause = cause;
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

    // title

    
    public String getTitle()
    {
        return title;
    }

    
    public void setTitle(String title)
    {
        this.title = title;
    }

    // creator

    
    public UserInfo getCreator()
    {
        return creator;
    }

    
    public void setCreator(UserInfo creator)
    {
        this.creator = creator;
    }

    // startTime

    
    public String getStartTime()
    {
        return startTime;
    }

    
    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    // readOnly

    
    public Boolean getReadOnly()
    {
        return readOnly;
    }

    
    public void setReadOnly(Boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    // pin

    
    public String getPin()
    {
        return pin;
    }

    
    public void setPin(String pin)
    {
        this.pin = pin;
    }

    // duration

    
    public Integer getDuration()
    {
        return duration;
    }

    
    public void setDuration(Integer duration)
    {
        this.duration = duration;
    }

    // realStartTime

    
    public Integer getRealStartTime()
    {
        return realStartTime;
    }

    
    public void setRealStartTime(Integer realStartTime)
    {
        this.realStartTime = realStartTime;
    }

    // java serialization

    @Override
    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this instance, so a field already set but absent from the stream keeps its
        // value.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    @Override
    public Schema<ConferenceInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    @Override
    public ConferenceInfo newMessage()
    {
        return new ConferenceInfo();
    }

    @Override
    public Class<ConferenceInfo> typeClass()
    {
        return ConferenceInfo.class;
    }

    @Override
    public String messageName()
    {
        return ConferenceInfo.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return ConferenceInfo.class.getName();
    }

    @Override
    public boolean isInitialized(ConferenceInfo message)
    {
        // Checks the same six fields that writeTo requires. The three optional fields are not
        // consulted.
        return
            message.cause != null &&
            message.conferenceId != null &&
            message.title != null &&
            message.creator != null &&
            message.pin != null &&
            message.duration != null;
    }

    @Override
    public void mergeFrom(Input input, ConferenceInfo message) throws IOException
    {
        // Loops until readFieldNumber returns 0, the end of this message. A field that occurs more
        // than once keeps the last value read.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.cause = String.valueOf(input.readString());
                    break;
                case 2:
                    message.conferenceId = input.readString();
                    break;
                case 3:
                    message.title = input.readString();
                    break;
                case 4:
                    // Passes the current creator to mergeObject and stores what comes back,
                    // decoding the nested message with the UserInfo schema.
                    message.creator = input.mergeObject(message.creator, UserInfo.getSchema());
                    break;
                case 5:
                    message.startTime = input.readString();
                    break;
                case 6:
                    message.readOnly = input.readBool();
                    break;
                case 7:
                    message.pin = input.readString();
                    break;
                case 8:
                    message.duration = input.readInt32();
                    break;
                case 9:
                    message.realStartTime = input.readInt32();
                    break;
                default:
                    // Numbers outside 1 to 9 go to handleUnknownField, which lets the input
                    // consume that field so the loop can read the next number.
                    input.handleUnknownField(number, this);
            } 
        }
    }


    @Override
    public void writeTo(Output output, ConferenceInfo message) throws IOException
    {
        // Fields go out in number order 1 to 9. The first missing required field throws
        // UninitializedMessageException, and by then any earlier fields have already been written
        // to output.
        if(message.cause == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.cause, false);

        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.conferenceId, false);

        if(message.title == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.title, false);

        if(message.creator == null)
            throw new UninitializedMessageException(message);
        // The creator is encoded as a nested message under number 4 by the UserInfo schema.
        output.writeObject(4, message.creator, UserInfo.getSchema(), false);

        // Optional fields are written only when non-null, so an absent startTime, readOnly or
        // realStartTime reads back as null.
        if(message.startTime != null)
            output.writeString(5, message.startTime, false);

        // readOnly is unboxed for writeBool, and the null check keeps that unboxing from throwing.
        if(message.readOnly != null)
            output.writeBool(6, message.readOnly, false);

        if(message.pin == null)
            throw new UninitializedMessageException(message);
        output.writeString(7, message.pin, false);

        if(message.duration == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(8, message.duration, false);

        if(message.realStartTime != null)
            output.writeInt32(9, message.realStartTime, false);
    }

    /**
     * Maps a field number to its name for formats that key fields by name. Any number outside 1 to
     * 9 gives null.
     */
    @Override
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "cause";
            case 2: return "conferenceId";
            case 3: return "title";
            case 4: return "creator";
            case 5: return "startTime";
            case 6: return "readOnly";
            case 7: return "pin";
            case 8: return "duration";
            case 9: return "realStartTime";
            default: return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        // Names not in __fieldMap give 0, the value mergeFrom treats as end of message.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Inverse of getFieldName, filled once in the static block below and only read afterwards.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("cause", 1);
        __fieldMap.put("conferenceId", 2);
        __fieldMap.put("title", 3);
        __fieldMap.put("creator", 4);
        __fieldMap.put("startTime", 5);
        __fieldMap.put("readOnly", 6);
        __fieldMap.put("pin", 7);
        __fieldMap.put("duration", 8);
        __fieldMap.put("realStartTime", 9);
    }
    

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null || !(obj instanceof ConferenceInfo))
            return false;
        final ConferenceInfo ConferenceInfo = (ConferenceInfo) obj;
        
        // Every field is compared the same way: two nulls match, exactly one null fails through
        // the XOR, and two values are compared with equals. The creator check therefore depends on
        // UserInfo.equals.
        if(cause == null || ConferenceInfo.cause == null)
        {
            if (cause == null ^ ConferenceInfo.cause == null)
                return false;
        }
        else if(!cause.equals(ConferenceInfo.cause))
            return false;
        
        if(conferenceId == null || ConferenceInfo.conferenceId == null)
        {
            if (conferenceId == null ^ ConferenceInfo.conferenceId == null)
                return false;
        }
        else if(!conferenceId.equals(ConferenceInfo.conferenceId))
            return false;
        
        if(title == null || ConferenceInfo.title == null)
        {
            if (title == null ^ ConferenceInfo.title == null)
                return false;
        }
        else if(!title.equals(ConferenceInfo.title))
            return false;
        
        if(creator == null || ConferenceInfo.creator == null)
        {
            if (creator == null ^ ConferenceInfo.creator == null)
                return false;
        }
        else if(!creator.equals(ConferenceInfo.creator))
            return false;
        
        if(startTime == null || ConferenceInfo.startTime == null)
        {
            if (startTime == null ^ ConferenceInfo.startTime == null)
                return false;
        }
        else if(!startTime.equals(ConferenceInfo.startTime))
            return false;
        
        if(readOnly == null || ConferenceInfo.readOnly == null)
        {
            if (readOnly == null ^ ConferenceInfo.readOnly == null)
                return false;
        }
        else if(!readOnly.equals(ConferenceInfo.readOnly))
            return false;
        
        if(pin == null || ConferenceInfo.pin == null)
        {
            if (pin == null ^ ConferenceInfo.pin == null)
                return false;
        }
        else if(!pin.equals(ConferenceInfo.pin))
            return false;
        
        if(duration == null || ConferenceInfo.duration == null)
        {
            if (duration == null ^ ConferenceInfo.duration == null)
                return false;
        }
        else if(!duration.equals(ConferenceInfo.duration))
            return false;
        
        if(realStartTime == null || ConferenceInfo.realStartTime == null)
        {
            if (realStartTime == null ^ ConferenceInfo.realStartTime == null)
                return false;
        }
        else if(!realStartTime.equals(ConferenceInfo.realStartTime))
            return false;
        
        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts at 13 and XORs in the hash of each non-null field, so equal instances hash alike.
        // For example, with only duration set to 5, the result is 13 ^ 5 = 8.
        int hash = 13;
        
        if(cause != null)
            hash ^= cause.hashCode();
        
        if(conferenceId != null)
            hash ^= conferenceId.hashCode();
        
        if(title != null)
            hash ^= title.hashCode();
        
        if(creator != null)
            hash ^= creator.hashCode();
        
        if(startTime != null)
            hash ^= startTime.hashCode();
        
        if(readOnly != null)
            hash ^= readOnly.hashCode();
        
        if(pin != null)
            hash ^= pin.hashCode();
        
        if(duration != null)
            hash ^= duration.hashCode();
        
        if(realStartTime != null)
            hash ^= realStartTime.hashCode();
        
        return hash;
    }
}
