/*
 * Names one rule card by id and name and, like RuleCard, serves as its own protostuff schema
 * through a shared DEFAULT_INSTANCE. Both fields are required for writing: isInitialized checks
 * both, and writeTo throws UninitializedMessageException when either is null. mergeFrom does not
 * enforce them, so a decoded reference can lack either field. Java serialization goes through
 * GraphIOUtil with the same schema.
 */
package net.norrilio.webclient.protobuf.rules;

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
import java.util.Objects;

public final class RuleCardReference
implements Externalizable, Message<RuleCardReference>, Schema<RuleCardReference>
{

    public static Schema<RuleCardReference> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static RuleCardReference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared by getSchema, getDefaultInstance and cachedSchema; setters called on it affect every
     * caller.
     */
    static final RuleCardReference DEFAULT_INSTANCE = new RuleCardReference();

    

    private String id;
    private String name;

    public RuleCardReference()
    {
        
    }

    /**
     * Stores the arguments as given; nulls are accepted here and only rejected later by writeTo.
     */
    public RuleCardReference(
        String id,
        String name
    )
    {
        this.id = id;
        this.name = name;
    }

    // getters and setters

    // id

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    // name

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    // equality

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof RuleCardReference))
            return false;
        RuleCardReference other = (RuleCardReference)obj;
        return Objects.equals(id, other.id)
            && Objects.equals(name, other.name);
    }

    /**
     * Equal id and name give equal hashes, consistent with equals. With id "a" (97) and name null,
     * the result is 13 ^ 97 = 108; an id and name with the same hash cancel out, giving 13.
     */
    public int hashCode()
    {
        // xor of the hashes of all non-null fields, seeded with 13
        int hash = 13;
        if(id != null)
            hash ^= id.hashCode();
        if(name != null)
            hash ^= name.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Merges into this instance; reading never checks that id and name are present.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<RuleCardReference> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public RuleCardReference newMessage()
    {
        return new RuleCardReference();
    }

    public Class<RuleCardReference> typeClass()
    {
        return RuleCardReference.class;
    }

    public String messageName()
    {
        return RuleCardReference.class.getSimpleName();
    }

    public String messageFullName()
    {
        return RuleCardReference.class.getName();
    }

    public boolean isInitialized(RuleCardReference message)
    {
        // True only when both fields are set, the same condition writeTo enforces.
        return 
            message.id != null
            && message.name != null;
    }

    public void mergeFrom(Input input, RuleCardReference message) throws IOException
    {
        // Loops until readFieldNumber returns 0; numbers other than 1 and 2 go to
        // handleUnknownField.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.id = input.readString();
                    break;
                case 2:
                    message.name = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, RuleCardReference message) throws IOException
    {
        // id is checked and written before name is checked, so when only name is null, field 1 is
        // already in the output when the exception is thrown.
        if(message.id == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.id, false);

        if(message.name == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.name, false);

    }

    /**
     * Returns null for any number other than 1 or 2.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "id";
            case 2: return "name";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, which is never a field number here.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Must stay in step with getFieldName and the field numbers used in mergeFrom and writeTo.
     */
    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("id", 1);
        __fieldMap.put("name", 2);
    }


}
