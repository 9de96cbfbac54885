/*
 * Carries one mouse-pointer click in a conference as a protostuff message whose class is also its
 * own schema, so one type holds the data and knows how to read and write it. Java serialization
 * goes through readExternal and writeExternal, which hand the stream to GraphIOUtil with this
 * object as both message and schema, and GraphIOUtil then drives mergeFrom or writeTo. Six fields
 * are required, as isInitialized and writeTo check, while message (number 7) is optional. The
 * numbers 1 to 7 are fixed in mergeFrom, writeTo, getFieldName and __fieldMap, so all four must
 * change together.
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

public final class MousePointerClick implements Externalizable, Message<MousePointerClick>, Schema<MousePointerClick>
{

    public static Schema<MousePointerClick> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static MousePointerClick getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * getSchema, getDefaultInstance and cachedSchema all return this one instance. Every schema
     * method works on the message passed in, not on its own fields, so this instance can serve all
     * callers.
     */
    static final MousePointerClick DEFAULT_INSTANCE = new MousePointerClick();

    
    private String conferenceId;
    private Integer xcoord;
    private Integer ycoord;
    private String firstName;
    private String lastName;
    private String presenterAccountId;
    private String message;

    public MousePointerClick()
    {
        
    }

    /**
     * Sets the six fields that isInitialized requires. message stays null, which is allowed
     * because it is optional.
     */
    public MousePointerClick(String conferenceId, Integer xcoord, Integer ycoord, String firstName, String lastName, String presenterAccountId)
    {
        this.conferenceId = conferenceId;
        this.xcoord = xcoord;
        this.ycoord = ycoord;
        this.firstName = firstName;
        this.lastName = lastName;
        this.presenterAccountId = presenterAccountId;
    }

    // getters and setters

    // conferenceId

    public String getConferenceId()
    {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId)
    {
        this.conferenceId = conferenceId;
    }
    // xcoord

    public Integer getXcoord()
    {
        return xcoord;
    }

    public void setXcoord(Integer xcoord)
    {
        this.xcoord = xcoord;
    }
    // ycoord

    public Integer getYcoord()
    {
        return ycoord;
    }

    public void setYcoord(Integer ycoord)
    {
        this.ycoord = ycoord;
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
    // presenterAccountId

    public String getPresenterAccountId()
    {
        return presenterAccountId;
    }

    public void setPresenterAccountId(String presenterAccountId)
    {
        this.presenterAccountId = presenterAccountId;
    }
    // message

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited message and merges it into this object, so any field missing
        // from the stream keeps its current value.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes a length prefix and then the fields through writeTo. It throws
        // UninitializedMessageException if any required field is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<MousePointerClick> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public MousePointerClick newMessage()
    {
        // Empty instance that a reader fills by merging decoded fields into it.
        return new MousePointerClick();
    }

    public Class<MousePointerClick> typeClass()
    {
        return MousePointerClick.class;
    }

    public String messageName()
    {
        return MousePointerClick.class.getSimpleName();
    }

    public String messageFullName()
    {
        return MousePointerClick.class.getName();
    }

    /**
     * Holds the same rule that writeTo enforces: true only when every field except message is
     * non-null. An object made with the no-argument constructor gives false.
     */
    public boolean isInitialized(MousePointerClick message)
    {
        return 
            message.conferenceId != null && 
            message.xcoord != null && 
            message.ycoord != null && 
            message.firstName != null && 
            message.lastName != null && 
            message.presenterAccountId != null;
    }

    public void mergeFrom(Input input, MousePointerClick message) throws IOException
    {
        // readFieldNumber returns the number of the next field tag and returns 0 when the message
        // ends. That 0 is the only way out of the loop.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            // Each number sets one field. If a field appears twice, the last value wins: input
            // with field 2 = 5 and then 2 = 7 leaves xcoord at 7.
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.conferenceId = input.readString();
                    break;
                case 2:
                    message.xcoord = input.readInt32();
                    break;
                case 3:
                    message.ycoord = input.readInt32();
                    break;
                case 4:
                    message.firstName = input.readString();
                    break;
                case 5:
                    message.lastName = input.readString();
                    break;
                case 6:
                    message.presenterAccountId = input.readString();
                    break;
                case 7:
                    message.message = input.readString();
                    break;
                default:
                    // Any number outside 1 to 7 is passed back to the input to deal with, and the
                    // loop then reads the next field.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, MousePointerClick message) throws IOException
    {
        // Checks and writes each required field in number order. When one is null, the exception
        // stops the write, but the fields before it have already gone to output.
        if(message.conferenceId == null)
            throw new UninitializedMessageException(message);
        // The false flag marks the value as a single field, not an element of a repeated field.
        output.writeString(1, message.conferenceId, false);

        if(message.xcoord == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(2, message.xcoord, false);

        if(message.ycoord == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(3, message.ycoord, false);

        if(message.firstName == null)
            throw new UninitializedMessageException(message);
        output.writeString(4, message.firstName, false);

        if(message.lastName == null)
            throw new UninitializedMessageException(message);
        output.writeString(5, message.lastName, false);

        if(message.presenterAccountId == null)
            throw new UninitializedMessageException(message);
        output.writeString(6, message.presenterAccountId, false);

        // message is optional. When it is null, nothing is written for number 7, and a reader
        // leaves that field unchanged.
        if(message.message != null)
             output.writeString(7, message.message, false);
    }

    /**
     * Reverse of __fieldMap: maps a number to its name and returns null for any number outside 1
     * to 7.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "conferenceId";
            case 2: return "xcoord";
            case 3: return "ycoord";
            case 4: return "firstName";
            case 5: return "lastName";
            case 6: return "presenterAccountId";
            case 7: return "message";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // An unknown name maps to 0, a number that no field uses.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("conferenceId", 1);
        __fieldMap.put("xcoord", 2);
        __fieldMap.put("ycoord", 3);
        __fieldMap.put("firstName", 4);
        __fieldMap.put("lastName", 5);
        __fieldMap.put("presenterAccountId", 6);
        __fieldMap.put("message", 7);
    }

    @Override
    public boolean equals(Object o) {
      // Compares fields one by one with null-aware checks: two nulls match, a null and a non-null
      // differ, and two values are compared with equals.
      if (o == this) return true;
      if (o == null || !(o instanceof MousePointerClick)) return false;
      final MousePointerClick other = (MousePointerClick) o;
      if (conferenceId != null && other.conferenceId != null) {
        if (!conferenceId.equals(other.conferenceId)) return false;
      } else if (conferenceId == null ^ other.conferenceId == null) return false;
      if (xcoord != null && other.xcoord != null) {
        if (!xcoord.equals(other.xcoord)) return false;
      } else if (xcoord == null ^ other.xcoord == null) return false;
      if (ycoord != null && other.ycoord != null) {
        if (!ycoord.equals(other.ycoord)) return false;
      } else if (ycoord == null ^ other.ycoord == null) return false;
      if (firstName != null && other.firstName != null) {
        if (!firstName.equals(other.firstName)) return false;
      } else if (firstName == null ^ other.firstName == null) return false;
      if (lastName != null && other.lastName != null) {
        if (!lastName.equals(other.lastName)) return false;
      } else if (lastName == null ^ other.lastName == null) return false;
      if (presenterAccountId != null && other.presenterAccountId != null) {
        if (!presenterAccountId.equals(other.presenterAccountId)) return false;
      } else if (presenterAccountId == null ^ other.presenterAccountId == null) return false;
      if (message != null && other.message != null) {
      if (!message.equals(other.message)) return false;
      } else if (message == null ^ other.message == null) return false;
      return true;
    }
  
    @Override
    public int hashCode() {
      // Starts at 13 and XORs in the hash of each non-null field, so objects that are equal under
      // equals get the same hash. The next line uses 13 directly, which is the value hash holds at
      // that point. With only conferenceId set, the result is 13 ^ conferenceId.hashCode().
      int hash = 13;
      if (conferenceId != null) hash = 13 ^ conferenceId.hashCode();
      if (xcoord != null) hash = hash ^ xcoord.hashCode();
      if (ycoord != null) hash = hash ^ ycoord.hashCode();
      if (firstName != null) hash = hash ^ firstName.hashCode();
      if (lastName != null) hash = hash ^ lastName.hashCode();
      if (presenterAccountId != null) hash = hash ^ presenterAccountId.hashCode();
      if (message != null) hash = hash ^ message.hashCode();
      return hash;
    }
  }
