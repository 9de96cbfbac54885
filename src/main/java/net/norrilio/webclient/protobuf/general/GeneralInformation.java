/*
 * Holds what the server reports about itself: the version and build time as strings, plus a
 * keycloakEnabled flag. The class acts as its own protostuff Schema through DEFAULT_INSTANCE.
 * mergeFrom and writeTo map these values to field numbers 1 to 3, and readExternal and
 * writeExternal reuse the same schema via GraphIOUtil for Java serialization. keycloakEnabled is a
 * boxed Boolean, so an absent field reads as null, distinct from false.
 */
package net.norrilio.webclient.protobuf.general;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * What the server tells about itself before login: version, build time and whether
 * sign-in goes through Keycloak. All fields are optional.
 */
public final class GeneralInformation implements Externalizable, Message<GeneralInformation>, Schema<GeneralInformation>
{

    public static Schema<GeneralInformation> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static GeneralInformation getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final GeneralInformation DEFAULT_INSTANCE = new GeneralInformation();

    private String version;
    private String buildTime;
    /**
     * Has three states: null when field 3 was never received or set, otherwise true or false.
     * Callers that unbox it must handle null.
     */
    private Boolean keycloakEnabled;

    public GeneralInformation()
    {
        
    }

    // getters and setters

    // version

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    // buildTime

    public String getBuildTime()
    {
        return buildTime;
    }

    public void setBuildTime(String buildTime)
    {
        this.buildTime = buildTime;
    }

    // keycloakEnabled

    public Boolean getKeycloakEnabled()
    {
        return keycloakEnabled;
    }

    public void setKeycloakEnabled(Boolean keycloakEnabled)
    {
        this.keycloakEnabled = keycloakEnabled;
    }

    // equality

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof GeneralInformation))
            return false;
        GeneralInformation other = (GeneralInformation) obj;
        // Two nulls count as equal, and a null never equals a non-null value.
        if (version != null && other.version != null ? !version.equals(other.version) : (version == null) != (other.version == null))
            return false;
        if (buildTime != null && other.buildTime != null ? !buildTime.equals(other.buildTime) : (buildTime == null) != (other.buildTime == null))
            return false;
        if (keycloakEnabled != null && other.keycloakEnabled != null ? !keycloakEnabled.equals(other.keycloakEnabled) : (keycloakEnabled == null) != (other.keycloakEnabled == null))
            return false;
        return true;
    }

    public int hashCode()
    {
        // With only keycloakEnabled set, Boolean.hashCode gives 1231 for true and 1237 for false,
        // so the hash is 13 ^ 1231 = 1218 or 13 ^ 1237 = 1240. With all fields null it stays 13.
        int hash = 13;
        if (version != null)
            hash ^= version.hashCode();
        if (buildTime != null)
            hash ^= buildTime.hashCode();
        if (keycloakEnabled != null)
            hash ^= keycloakEnabled.hashCode();
        return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Fields not in the stream keep the values this object already had.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<GeneralInformation> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public GeneralInformation newMessage()
    {
        return new GeneralInformation();
    }

    public Class<GeneralInformation> typeClass()
    {
        return GeneralInformation.class;
    }

    public String messageName()
    {
        return GeneralInformation.class.getSimpleName();
    }

    public String messageFullName()
    {
        return GeneralInformation.class.getName();
    }

    public boolean isInitialized(GeneralInformation message)
    {
        // No field is required, so this returns true for any contents.
        return true;
    }

    public void mergeFrom(Input input, GeneralInformation message) throws IOException
    {
        // Stops when readFieldNumber returns 0, and a repeated field number overwrites the earlier
        // value.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.version = input.readString();
                    break;
                case 2:
                    message.buildTime = input.readString();
                    break;
                case 3:
                    // readBool returns a primitive that is boxed here, so a decoded false is
                    // stored as Boolean.FALSE, not null.
                    message.keycloakEnabled = input.readBool();
                    break;
                default:
                    // Other field numbers are skipped by the input, not stored.
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, GeneralInformation message) throws IOException
    {
        if(message.version != null)
            output.writeString(1, message.version, false);
        if(message.buildTime != null)
            output.writeString(2, message.buildTime, false);
        // The null check has to come before writeBool unboxes the value; without it a null flag
        // would throw NullPointerException. Null fields are simply not written.
        if(message.keycloakEnabled != null)
            output.writeBool(3, message.keycloakEnabled, false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "version";
            case 2: return "buildTime";
            case 3: return "keycloakEnabled";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Returns 0 for unknown names, a number no field uses.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
    static
    {
        __fieldMap.put("version", 1);
        __fieldMap.put("buildTime", 2);
        __fieldMap.put("keycloakEnabled", 3);
    }
}
