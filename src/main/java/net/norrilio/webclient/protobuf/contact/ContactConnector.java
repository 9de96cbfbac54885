/*
 * Describes a contact connector with two required string identifiers and three optional strings,
 * and serializes it with protostuff, with the class serving as both the message and its own
 * schema. DEFAULT_INSTANCE is returned by getSchema, getDefaultInstance and cachedSchema, and its
 * schema methods work only on the message they receive. readExternal and writeExternal pass this
 * object to GraphIOUtil, which runs mergeFrom and writeTo. Field numbers 1 to 5 link the wire
 * format, getFieldName and __fieldMap, so all three must change together.
 */
package net.norrilio.webclient.protobuf.contact;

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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public final class ContactConnector implements Externalizable, Message<ContactConnector>, Schema<ContactConnector>
{

    /**
     * String constants for the accessMode field. With SOURCE retention the annotation is dropped
     * at compile time, and setAccessMode and mergeFrom accept any string, not just these.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccessMode {
        String READ = "READ";
        String WRITE = "WRITE";
    }

    /**
     * Named values for connectorType in the same style; nothing in this class limits the field to
     * PERSONAL, PUBLIC or GROUP.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectorType {
        String PERSONAL = "PERSONAL";
        String PUBLIC = "PUBLIC";
        String GROUP = "GROUP";
    }

    public static Schema<ContactConnector> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static ContactConnector getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared instance returned as the schema by getSchema, getDefaultInstance and cachedSchema.
     */
    static final ContactConnector DEFAULT_INSTANCE = new ContactConnector();

    private String databaseId;
    private String connectorId;
    private String displayName;
    private String accessMode;
    private String connectorType;

    /**
     * Externalizable needs this public no-argument constructor before readExternal runs, and
     * newMessage relies on it as well.
     */
    public ContactConnector()
    {
        
    }

    /**
     * Sets only the two fields isInitialized requires; displayName, accessMode and connectorType
     * stay null, and writeTo leaves them out until they are set.
     */
    public ContactConnector(
        String databaseId,
        String connectorId
    )
    {
        this.databaseId = databaseId;
        this.connectorId = connectorId;
    }

    // getters and setters

    // databaseId

    public String getDatabaseId()
    {
        return databaseId;
    }


    public void setDatabaseId(String databaseId)
    {
        this.databaseId = databaseId;
    }

    // connectorId

    public String getConnectorId()
    {
        return connectorId;
    }


    public void setConnectorId(String connectorId)
    {
        this.connectorId = connectorId;
    }

    // displayName

    public String getDisplayName()
    {
        return displayName;
    }


    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    // accessMode

    public String getAccessMode()
    {
        return accessMode;
    }


    public void setAccessMode(String accessMode)
    {
        this.accessMode = accessMode;
    }

    // connectorType

    public String getConnectorType()
    {
        return connectorType;
    }


    public void setConnectorType(String connectorType)
    {
        this.connectorType = connectorType;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof ContactConnector))
            return false;
        ContactConnector other = (ContactConnector) o;
        // Two connectors are equal only when all five fields match, with null counting as equal
        // only to null.
        return (databaseId == null ? other.databaseId == null : databaseId.equals(other.databaseId))
            && (connectorId == null ? other.connectorId == null : connectorId.equals(other.connectorId))
            && (displayName == null ? other.displayName == null : displayName.equals(other.displayName))
            && (accessMode == null ? other.accessMode == null : accessMode.equals(other.accessMode))
            && (connectorType == null ? other.connectorType == null : connectorType.equals(other.connectorType));
    }

    @Override
    public int hashCode()
    {
        // XORs the hash of each non-null field into 13; with only databaseId set to "a", the
        // result is 13 ^ 97 = 108.
        int hash = 13;
        if(databaseId != null)
            hash ^= databaseId.hashCode();
        if(connectorId != null)
            hash ^= connectorId.hashCode();
        if(displayName != null)
            hash ^= displayName.hashCode();
        if(accessMode != null)
            hash ^= accessMode.hashCode();
        if(connectorType != null)
            hash ^= connectorType.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads one length-delimited record and merges it through mergeFrom into this newly
        // constructed object.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<ContactConnector> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public ContactConnector newMessage()
    {
        return new ContactConnector();
    }

    public Class<ContactConnector> typeClass()
    {
        return ContactConnector.class;
    }

    public String messageName()
    {
        return ContactConnector.class.getSimpleName();
    }

    public String messageFullName()
    {
        return ContactConnector.class.getName();
    }

    public boolean isInitialized(ContactConnector message)
    {
        // databaseId and connectorId are required; the other three fields may be null.
        return 
            message.databaseId != null && 
            message.connectorId != null;
    }

    public void mergeFrom(Input input, ContactConnector message) throws IOException
    {
        // Each field read replaces the current value. Fields missing from the input keep what the
        // message already held, and field number 0 marks the end.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.databaseId = input.readString();
                    break;
                case 2:
                    message.connectorId = input.readString();
                    break;
                case 3:
                    message.displayName = input.readString();
                    break;
                case 4:
                    // The value is kept as free text and is not checked against the AccessMode
                    // constants.
                    message.accessMode = String.valueOf(input.readString());
                    break;
                case 5:
                    message.connectorType = String.valueOf(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, ContactConnector message) throws IOException
    {
        // Each required field is checked just before it is written. If connectorId is null, the
        // exception is thrown after field 1 has already gone to the output.
        if(message.databaseId == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.databaseId, false);

        if(message.connectorId == null)
            throw new UninitializedMessageException(message);
        output.writeString(2, message.connectorId, false);

        // Optional fields are written only when non-null, so a null value is absent on the wire
        // and reads back as null.
        if(message.displayName != null)
            output.writeString(3, message.displayName, false);

        if(message.accessMode != null)
            output.writeString(4, message.accessMode, false);

        if(message.connectorType != null)
            output.writeString(5, message.connectorType, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "databaseId";
            case 2: return "connectorId";
            case 3: return "displayName";
            case 4: return "accessMode";
            case 5: return "connectorType";
            // Numbers with no field return null.
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, the value mergeFrom treats as the end of a message.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Maps field names to numbers for getFieldNumber; it is filled once in the static block, and
     * its entries mirror the cases in getFieldName.
     */
    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        __fieldMap.put("databaseId", 1);
        __fieldMap.put("connectorId", 2);
        __fieldMap.put("displayName", 3);
        __fieldMap.put("accessMode", 4);
        __fieldMap.put("connectorType", 5);
    }
    
}
