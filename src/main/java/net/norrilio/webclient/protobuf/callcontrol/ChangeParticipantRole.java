/*
 * Carries a connection identifier and a role, both required, and encodes them with protostuff; the
 * class doubles as its own schema through a shared default instance. mergeFrom reads fields 1 and
 * 2 in any order until the end tag. writeTo checks and writes them in number order. isInitialized
 * and writeTo apply the same rule: both strings must be non-null. Java serialization reaches the
 * same code through GraphIOUtil in readExternal and writeExternal.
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

public final class ChangeParticipantRole implements Externalizable, Message<ChangeParticipantRole>, Schema<ChangeParticipantRole>{

    public static ChangeParticipantRole getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final ChangeParticipantRole DEFAULT_INSTANCE = new ChangeParticipantRole();

    public static Schema<ChangeParticipantRole> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public ChangeParticipantRole(){
    	
    }
    
    /**
     * Sets both required fields at once, giving a message that writeTo accepts as long as neither
     * argument is null.
     */
    public ChangeParticipantRole(String connectionId, String role) {
    	this.connectionId = connectionId;
    	this.role = role;
	}

	// getters and setters
    private String connectionId;
    private String role;
    
	public String getConnectionId() {
		return connectionId;
	}
	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	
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
    @Override
    public Schema<ChangeParticipantRole> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    // schema methods

    @Override
    public ChangeParticipantRole newMessage()
    {
        return new ChangeParticipantRole();
    }

    @Override
    public Class<ChangeParticipantRole> typeClass()
    {
        return ChangeParticipantRole.class;
    }

    @Override
    public String messageName()
    {
        return ChangeParticipantRole.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return ChangeParticipantRole.class.getName();
    }

    @Override
    public boolean isInitialized(ChangeParticipantRole message)
    {
        // Both fields must be present. A message with only connectionId set reports false here and
        // also fails in writeTo.
        return message.connectionId != null
                && message.role != null;
    }

    @Override
    public void mergeFrom(Input input, ChangeParticipantRole message) throws IOException {
        // readFieldNumber returns 0 at the end of the message, which leaves the loop. Repeated
        // tags overwrite earlier values, so the last occurrence wins.
        for (int number = input.readFieldNumber(this); ; number = input
                .readFieldNumber(this)) {
            switch (number) {
            case 0:
                return;
            case 1:
                message.connectionId = input.readString();
                break;
            case 2:
                message.role = String.valueOf(input.readString());
                break;
            default:
                // Unknown tags are skipped rather than rejected, so extra fields in the input are
                // dropped.
                input.handleUnknownField(number, this);
                break;
            }
        }
    }

    @Override
    public void writeTo(Output output, ChangeParticipantRole message) throws IOException {
        // connectionId is checked and written before role is checked. With a valid connectionId
        // and a null role, field 1 has already reached the output when the exception is thrown.
        if (message.connectionId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.connectionId, false);

        if (message.role == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.role, false);
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
        case 1:
            return "connectionId";
        case 2:
            return "role";

        default:
            return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        // Returns 0 for any name that is not "connectionId" or "role", and 0 is never used as a
        // field number.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static {
        __fieldMap.put("connectionId", 1);
        __fieldMap.put("role", 2);
    }

    @Override
    public int hashCode() {
        // XORs the hashes of the present fields onto 13. With connectionId "a" (hash 97) and role
        // "b" (hash 98), the result is 13 ^ 97 = 108, then 108 ^ 98 = 14. A null connectionId with
        // role "b" gives 13 ^ 98 = 111.
        int hashCode = 13;

        if (connectionId != null)
            hashCode = 13 ^ connectionId.hashCode();

        if (role != null)
            hashCode ^= role.hashCode();

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof ChangeParticipantRole))
            return false;
        ChangeParticipantRole other = (ChangeParticipantRole) obj;

        // Each field must match on its own: both null or equal by String.equals. One null against
        // a value makes the objects unequal.
        if (connectionId == null || other.connectionId == null) {
            if (connectionId != other.connectionId)
                return false;
        } else if (!connectionId.equals(other.connectionId))
            return false;

        if (role == null || other.role == null) {
            if (role != other.role)
                return false;
        } else if (!role.equals(other.role))
            return false;

        return true;
    }

}
