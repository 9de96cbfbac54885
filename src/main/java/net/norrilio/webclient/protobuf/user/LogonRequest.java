/*
 * Holds the fields of a logon (a user id, a password, an optional new password, a client token,
 * and the client OS name and version) and acts as its own protostuff schema, so one class both
 * carries the data and reads and writes it. getSchema and cachedSchema return the shared
 * DEFAULT_INSTANCE. writeTo emits fields 1 to 6 in number order, and mergeFrom reads them back by
 * number into a message made by newMessage. Java serialization runs through the same pair via
 * GraphIOUtil. Fields 1 and 2 are required by both isInitialized and writeTo.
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

public final class LogonRequest implements Externalizable, Message<LogonRequest>, Schema<LogonRequest>{


    public static Schema<LogonRequest> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static LogonRequest getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * One shared instance can serve every caller because the schema methods read and write their
     * message argument, not this object's own fields.
     */
    static final LogonRequest DEFAULT_INSTANCE = new LogonRequest();

    
    private String userId;
    private String password;
    private String newPassword;
    private String clientToken;
    private String clientOS;
    private String clientOSVersion;

    /**
     * Externalizable needs this public no-argument constructor to build the object before
     * readExternal fills it, and newMessage uses it too. All six fields start null.
     */
    public LogonRequest()
    {
        
    }

    /**
     * Sets only the two fields that writeTo and isInitialized require. The four optional fields
     * stay null and are left out when written.
     */
    public LogonRequest(
        String userId,
        String password
    )
    {
        this.userId = userId;
        this.password = password;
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
     * Sets the password to the provided value.
     */
    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * Gets the password from the object.
     */
    public String getPassword() {
        return this.password;
    }


    /**
     * Sets the newPassword to the provided value.
     */
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
    /**
     * Gets the newPassword from the object.
     */
    public String getNewPassword() {
        return this.newPassword;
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


    /**
     * Sets the clientOS to the provided value.
     */
    public void setClientOS(String clientOS) {
        this.clientOS = clientOS;
    }
    /**
     * Gets the clientOS from the object.
     */
    public String getClientOS() {
        return this.clientOS;
    }


    /**
     * Sets the clientOSVersion to the provided value.
     */
    public void setClientOSVersion(String clientOSVersion) {
        this.clientOSVersion = clientOSVersion;
    }
    /**
     * Gets the clientOSVersion from the object.
     */
    public String getClientOSVersion() {
        return this.clientOSVersion;
    }

    // java serialization
    
    public void readExternal(ObjectInput in) throws java.io.IOException
    {
        // Merges a length-delimited payload into this object. Fields absent from the stream keep
        // their current values rather than being reset.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    public void writeExternal(ObjectOutput out) throws java.io.IOException
    {
        // Goes through writeTo with this object as the schema, so it throws
        // UninitializedMessageException when userId or password is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
    
    // message method
    
    public Schema<LogonRequest> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    
    // schema methods
    
    public LogonRequest newMessage()
    {
        return new LogonRequest();
    }
    
    public Class<LogonRequest> typeClass()
    {
        return LogonRequest.class;
    }
    
    public String messageName()
    {
        return LogonRequest.class.getSimpleName();
    }
    
    public String messageFullName()
    {
        return LogonRequest.class.getName();
    }
    
    /**
     * Matches the null checks in writeTo. Empty strings count as set, since only null fails.
     */
    public boolean isInitialized(LogonRequest message)
    {
        return 
            message.userId != null
            && message.password != null;
    }
    

    /**
     * Maps property names to the field numbers used by mergeFrom and writeTo. These must stay in
     * step with getFieldName and the case labels below.
     */
    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static
    {
        __fieldMap.put("userId", 1);
        __fieldMap.put("password", 2);
        __fieldMap.put("newPassword", 3);
        __fieldMap.put("clientToken", 4);
        __fieldMap.put("clientOS", 5);
        __fieldMap.put("clientOSVersion", 6);
    }
    
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, the same value mergeFrom treats as the end of the message.
        return number == null ? 0 : number.intValue();
    }
    
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "userId";
            case 2: return "password";
            case 3: return "newPassword";
            case 4: return "clientToken";
            case 5: return "clientOS";
            case 6: return "clientOSVersion";
            default: return null;
        }
    }

    public void mergeFrom(Input input, LogonRequest message) throws java.io.IOException
    {
        // Loops until readFieldNumber returns 0. A field seen twice keeps its last value, and
        // fields missing from the stream keep what message already held.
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
                    message.password = input.readString();
                    break;
                case 3:
                    message.newPassword = input.readString();
                    break;
                case 4:
                    message.clientToken = input.readString();
                    break;
                case 5:
                    message.clientOS = input.readString();
                    break;
                case 6:
                    message.clientOSVersion = input.readString();
                    break;
                default:
                    // Any unlisted number goes to the input's handleUnknownField instead of into a
                    // field.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, LogonRequest message) throws java.io.IOException
    {
        // Order matters: userId is written before password is checked, so a missing password
        // throws only after field 1 has already reached the output.
        if(message.userId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.userId, false);
     
        if(message.password == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.password, false);

        // Optional fields are written only when non-null. A null field is absent from the output
        // and reads back as null.
        if(message.newPassword != null)
            output.writeString(3, message.newPassword, false);

        if(message.clientToken != null)
            output.writeString(4, message.clientToken, false);

        if(message.clientOS != null)
            output.writeString(5, message.clientOS, false);

        if(message.clientOSVersion != null)
            output.writeString(6, message.clientOSVersion, false);
    }

    /**
     * For each of the six fields, a null on either side falls back to reference comparison: two
     * nulls match, and a null against a value does not.
     */
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null || !(obj instanceof LogonRequest)) 
        return false;
      LogonRequest rhs = (LogonRequest) obj;
      return 
      ((userId == null || rhs.userId == null) ? (userId == rhs.userId) : userId.equals(rhs.userId))
      && ((password == null || rhs.password == null) ? (password == rhs.password) : password.equals(rhs.password))
      && ((newPassword == null || rhs.newPassword == null) ? (newPassword == rhs.newPassword) : newPassword.equals(rhs.newPassword))
      && ((clientToken == null || rhs.clientToken == null) ? (clientToken == rhs.clientToken) : clientToken.equals(rhs.clientToken))
      && ((clientOS == null || rhs.clientOS == null) ? (clientOS == rhs.clientOS) : clientOS.equals(rhs.clientOS))
      && ((clientOSVersion == null || rhs.clientOSVersion == null) ? (clientOSVersion == rhs.clientOSVersion) : clientOSVersion.equals(rhs.clientOSVersion));
    }
    
    @Override
    public int hashCode()
    {
        // XORs each non-null field hash into a seed of 13. For example, a message with only userId
        // set hashes to 13 ^ userId.hashCode().
        int result = 13;
        result ^= (userId == null) ? 0 : userId.hashCode();
        result ^= (password == null) ? 0 : password.hashCode();
        result ^= (newPassword == null) ? 0 : newPassword.hashCode();
        result ^= (clientToken == null) ? 0 : clientToken.hashCode();
        result ^= (clientOS == null) ? 0 : clientOS.hashCode();
        result ^= (clientOSVersion == null) ? 0 : clientOSVersion.hashCode();
        return result;
    }

}
