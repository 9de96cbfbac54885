/*
 * Carries a logout's user id and optional client token, and acts as its own protostuff schema
 * through the shared DEFAULT_INSTANCE returned by getSchema and cachedSchema. writeTo emits field
 * 1 and, when set, field 2. mergeFrom reads them back by number into a message from newMessage.
 * Java serialization runs through the same pair via GraphIOUtil. Only userId is required.
 */
package net.norrilio.webclient.protobuf.user;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;
import io.protostuff.UninitializedMessageException;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class LogoutRequest implements Externalizable, Message<LogoutRequest>, Schema<LogoutRequest>{


    public static Schema<LogoutRequest> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static LogoutRequest getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final LogoutRequest DEFAULT_INSTANCE = new LogoutRequest();

    
    private String userId;
    private String clientToken;

    /**
     * Externalizable needs this constructor to build the object before readExternal fills it. Both
     * fields start null.
     */
    public LogoutRequest()
    {
        
    }

    public LogoutRequest(
        String userId
    )
    {
        this.userId = userId;
    }

    // getters and setters

    /**
     * Sets the userId to the provided value.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * Gets the userId from the object.
     */
    public String getUserId() {
        return this.userId;
    }


    /**
     * Sets the clientToken to the provided value.
     */
    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }
    /**
     * Gets the clientToken from the object.
     */
    public String getClientToken() {
        return this.clientToken;
    }

    // java serialization
    
    public void readExternal(ObjectInput in) throws java.io.IOException
    {
        // Merges the delimited stream into this object, so a field missing from the stream keeps
        // its current value.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    public void writeExternal(ObjectOutput out) throws java.io.IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
    
    // message method
    
    public Schema<LogoutRequest> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    
    // schema methods
    
    public LogoutRequest newMessage()
    {
        return new LogoutRequest();
    }
    
    public Class<LogoutRequest> typeClass()
    {
        return LogoutRequest.class;
    }
    
    public String messageName()
    {
        return LogoutRequest.class.getSimpleName();
    }
    
    public String messageFullName()
    {
        return LogoutRequest.class.getName();
    }
    
    public boolean isInitialized(LogoutRequest message)
    {
        // userId is the only required field, matching the throw in writeTo. clientToken may be
        // null.
        return 
            message.userId != null;
    }
    

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static
    {
        __fieldMap.put("userId", 1);
        __fieldMap.put("clientToken", 2);
    }
    
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, which mergeFrom reads as the end of the message.
        return number == null ? 0 : number.intValue();
    }
    
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "userId";
            case 2: return "clientToken";
            default: return null;
        }
    }

    public void mergeFrom(Input input, LogoutRequest message) throws java.io.IOException
    {
        // Reads field numbers until 0 ends the message. A field number seen again overwrites the
        // earlier value.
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
                    message.clientToken = input.readString();
                    break;
                default:
                    // Any number other than 1 or 2 goes to the input's handleUnknownField rather
                    // than into a field.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, LogoutRequest message) throws java.io.IOException
    {
        // This check runs before anything is written, so a missing userId leaves the output
        // untouched.
        if(message.userId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.userId, false);

        // Left out entirely when null, so it reads back as null.
        if(message.clientToken != null)
            output.writeString(2, message.clientToken, false);
    }

    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null || !(obj instanceof LogoutRequest)) 
        return false;
      LogoutRequest rhs = (LogoutRequest) obj;
      // For each field, a null on either side falls back to reference comparison: two nulls match,
      // and one null does not.
      return 
      ((userId == null || rhs.userId == null) ? (userId == rhs.userId) : userId.equals(rhs.userId))
      && ((clientToken == null || rhs.clientToken == null) ? (clientToken == rhs.clientToken) : clientToken.equals(rhs.clientToken));
    }
    
    @Override
    public int hashCode()
    {
        // Seed 13, XORed with each non-null field hash. With only userId set, the result is 13 ^
        // userId.hashCode().
        int result = 13;
        result ^= (userId == null) ? 0 : userId.hashCode();
        result ^= (clientToken == null) ? 0 : clientToken.hashCode();
        return result;
    }

}
