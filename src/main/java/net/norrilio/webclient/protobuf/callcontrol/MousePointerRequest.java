/*
 * Carries a mouse-pointer request, made of coordinates and a first and last name plus an optional
 * message, as a protostuff message whose class is also its schema. readExternal and writeExternal
 * give the stream to GraphIOUtil with this object as message and schema, and GraphIOUtil then
 * calls mergeFrom or writeTo. Fields 1 to 4 are required, as isInitialized and writeTo check, and
 * message (number 5) is optional. Its numbering differs from the click message: xcoord is 1 here,
 * and there is no conferenceId.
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

public final class MousePointerRequest implements Externalizable, Message<MousePointerRequest>, Schema<MousePointerRequest>
{

    public static Schema<MousePointerRequest> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static MousePointerRequest getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned by getSchema, getDefaultInstance and cachedSchema. The schema
     * methods use only the message argument, so this one instance serves every caller.
     */
    static final MousePointerRequest DEFAULT_INSTANCE = new MousePointerRequest();

    
    private Integer xcoord;
    private Integer ycoord;
    private String firstName;
    private String lastName;
    private String message;

    public MousePointerRequest()
    {
        
    }

    /**
     * Sets the four required fields and leaves the optional message null.
     */
    public MousePointerRequest(Integer xcoord, Integer ycoord, String firstName, String lastName)
    {
        this.xcoord = xcoord;
        this.ycoord = ycoord;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    // getters and setters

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
        // Merges a length-delimited message from the stream into this object. Fields the stream
        // does not contain keep their current values.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes a length prefix and the fields through writeTo. It fails with
        // UninitializedMessageException when a required field is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<MousePointerRequest> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public MousePointerRequest newMessage()
    {
        return new MousePointerRequest();
    }

    public Class<MousePointerRequest> typeClass()
    {
        return MousePointerRequest.class;
    }

    public String messageName()
    {
        return MousePointerRequest.class.getSimpleName();
    }

    public String messageFullName()
    {
        return MousePointerRequest.class.getName();
    }

    /**
     * Matches the checks in writeTo: true only when xcoord, ycoord, firstName and lastName are all
     * non-null, whatever message holds.
     */
    public boolean isInitialized(MousePointerRequest message)
    {
        return 
            message.xcoord != null && 
            message.ycoord != null && 
            message.firstName != null && 
            message.lastName != null;
    }

    public void mergeFrom(Input input, MousePointerRequest message) throws IOException
    {
        // Reads field numbers until readFieldNumber returns 0, which marks the end of the message.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            // If a number repeats, the last value read replaces the earlier one. For example,
            // firstName read as "A" and then as "B" ends as "B".
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.xcoord = input.readInt32();
                    break;
                case 2:
                    message.ycoord = input.readInt32();
                    break;
                case 3:
                    message.firstName = input.readString();
                    break;
                case 4:
                    message.lastName = input.readString();
                    break;
                case 5:
                    message.message = input.readString();
                    break;
                default:
                    // Numbers outside 1 to 5 go back to the input to be dealt with, and reading
                    // goes on.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, MousePointerRequest message) throws IOException
    {
        // Writes the required fields in number order. A null one throws, and by then the fields
        // before it have already been written to output.
        if(message.xcoord == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(1, message.xcoord, false);

        if(message.ycoord == null)
            throw new UninitializedMessageException(message);
        output.writeInt32(2, message.ycoord, false);

        if(message.firstName == null)
            throw new UninitializedMessageException(message);
        output.writeString(3, message.firstName, false);

        if(message.lastName == null)
            throw new UninitializedMessageException(message);
        output.writeString(4, message.lastName, false);

        // The optional message is written only when it is set, so null adds no field 5.
        if(message.message != null)
             output.writeString(5, message.message, false);
    }

    /**
     * Reverse of __fieldMap. Any number outside 1 to 5 gives null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "xcoord";
            case 2: return "ycoord";
            case 3: return "firstName";
            case 4: return "lastName";
            case 5: return "message";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Returns 0 for a name that is not in the map, since no field uses number 0.
        return number == null ? 0 : number.intValue();
    }

    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("xcoord", 1);
        __fieldMap.put("ycoord", 2);
        __fieldMap.put("firstName", 3);
        __fieldMap.put("lastName", 4);
        __fieldMap.put("message", 5);
    }

    @Override
    public boolean equals(Object o) {
      // Each field counts as equal when both values are null, or when both are non-null and equal.
      // A null against a non-null value makes the objects differ.
      if (o == this) return true;
      if (o == null || !(o instanceof MousePointerRequest)) return false;
      final MousePointerRequest other = (MousePointerRequest) o;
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
      if (message != null && other.message != null) {
      if (!message.equals(other.message)) return false;
      } else if (message == null ^ other.message == null) return false;
      return true;
    }
  
    @Override
    public int hashCode() {
      // XORs the hash of each non-null field into a starting value of 13, so null fields change
      // nothing. The next line uses 13 in place of hash, which is the same value at that point.
      // With only xcoord = 5 set, the result is 13 ^ 5 = 8.
      int hash = 13;
      if (xcoord != null) hash = 13 ^ xcoord.hashCode();
      if (ycoord != null) hash = hash ^ ycoord.hashCode();
      if (firstName != null) hash = hash ^ firstName.hashCode();
      if (lastName != null) hash = hash ^ lastName.hashCode();
      if (message != null) hash = hash ^ message.hashCode();
      return hash;
    }
  }
