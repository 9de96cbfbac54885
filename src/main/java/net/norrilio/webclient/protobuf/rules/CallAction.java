/*
 * Holds a call action: a required action type string, an optional target contact id and a required
 * target Device. It acts as its own protostuff schema through the shared DEFAULT_INSTANCE, whose
 * schema methods read and write only the message passed to them. mergeFrom decodes field numbers
 * until it reaches 0. writeTo encodes the fields and throws UninitializedMessageException when a
 * required one is null. Java serialization uses the same pair through GraphIOUtil's delimited
 * graph format.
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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

import net.norrilio.webclient.protobuf.user.Device;

/**
 * Plain data object encapsulating the target {@link Device} and the type of action to be
 * taken on the call, with an optional target contact id.
 */
public final class CallAction implements Externalizable, Message<CallAction>, Schema<CallAction>
{

    public static CallAction getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Built by the no-arg constructor, so every field is null. It backs getDefaultInstance,
     * getSchema and cachedSchema alike.
     */
    static final CallAction DEFAULT_INSTANCE = new CallAction();

    
    private String actionType;
    private String targetContactId;
    private Device targetDevice;

    public CallAction()
    {
        
    }

    public static Schema<CallAction> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public Schema<CallAction> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Fills the two fields that isInitialized and writeTo require. The contact id stays null and
     * is left out when writing.
     */
    public CallAction(String actionType,Device targetDevice)
    {
        this.actionType = actionType;
        this.targetDevice = targetDevice;
    }

    // getters and setters

    public String getActionType()
    {
        return actionType;
    }

    public void setActionType(String actionType)
    {
        this.actionType = actionType;
    }

    public String getTargetContactId()
    {
        return targetContactId;
    }

    public void setTargetContactId(String targetContactId)
    {
        this.targetContactId = targetContactId;
    }

    public Device getTargetDevice()
    {
        return targetDevice;
    }

    public void setTargetDevice(Device targetDevice)
    {
        this.targetDevice = targetDevice;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited graph-format message and merges it into this object through
        // mergeFrom, with this object as the schema. Writing goes the same way through writeTo, so
        // it throws when actionType or targetDevice is null.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public CallAction newMessage()
    {
        return new CallAction();
    }

    public Class<CallAction> typeClass()
    {
        return CallAction.class;
    }

    public String messageName()
    {
        return CallAction.class.getSimpleName();
    }

    public String messageFullName()
    {
        return CallAction.class.getName();
    }

    public boolean isInitialized(CallAction message)
    {
        return 
            message.actionType != null && 
            message.targetDevice != null;
    }

    public void mergeFrom(Input input, CallAction message) throws IOException
    {
        // Field number 0 means the input has no more fields, which ends the loop through the
        // return below.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.actionType = String.valueOf(input.readString());
                    break;
                case 2:
                    message.targetContactId = input.readString();
                    break;
                case 3:
                    // Hands the current Device to mergeObject with Device's schema and stores what
                    // comes back. A second occurrence of field 3 is therefore merged with the
                    // first value rather than read alone.
                    message.targetDevice = input.mergeObject(message.targetDevice, Device.getSchema());
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, CallAction message) throws IOException
    {
        if(message.actionType == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.actionType, false);

        if(message.targetContactId != null)
             output.writeString(2, message.targetContactId, false);

        // Checked only after fields 1 and 2 have gone out, so a failure here can leave them
        // already written to the output.
        if(message.targetDevice == null)
            throw new UninitializedMessageException(message);
        output.writeObject(3, message.targetDevice, Device.getSchema(), false);
    }

    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "actionType";
            case 2: return "targetContactId";
            case 3: return "targetDevice";
            default: return null;
        }
    }

    public int getFieldNumber(String name)
    {
        // Unknown names, and null, find no entry and give 0, which is not one of the field numbers
        // used here.
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Maps each field name to the number used in mergeFrom and writeTo. getFieldName is the
     * reverse switch, and the two must stay in step.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static
    {
        __fieldMap.put("actionType", 1);
        __fieldMap.put("targetContactId", 2);
        __fieldMap.put("targetDevice", 3);
    }

    @Override
    public boolean equals(Object obj) {
if(obj == this)
return true;
if(obj != null && obj instanceof CallAction)
{
final CallAction value = ((CallAction)obj);
// When both values are non-null, each field is compared with equals; otherwise the null flags are
// XORed, so the fields differ only when exactly one is null. For example, null against
// "REDIRECT_TO" gives 1^0=1 and returns false, while null against null gives 0 and moves on.
if((actionType != null && value.actionType != null) ? (!actionType.equals(value.actionType))
: ((actionType == null ? 1 : 0) ^ (value.actionType == null ? 1 : 0))!=0)
{
return false;
}
if((targetContactId != null && value.targetContactId != null) ? (!targetContactId.equals(value.targetContactId))
: ((targetContactId == null ? 1 : 0) ^ (value.targetContactId == null ? 1 : 0))!=0)
{
return false;
}
if((targetDevice != null && value.targetDevice != null) ? (!targetDevice.equals(value.targetDevice))
: ((targetDevice == null ? 1 : 0) ^ (value.targetDevice == null ? 1 : 0))!=0)
{
return false;
}
return true;
}
return false;
}

    @Override
    public int hashCode() {
        // Starts at 13 and XORs in each non-null field's hash, with null fields adding 0. An
        // instance with all fields null hashes to 13.
        int hash = 13;
hash ^= (actionType == null) ? 0 : actionType.hashCode();
hash ^= (targetContactId == null) ? 0 : targetContactId.hashCode();
hash ^= (targetDevice == null) ? 0 : targetDevice.hashCode();
return hash;

    }

/**
 * Accepted action type strings, kept on a source-only annotation with no elements. Nothing in this
 * class checks actionType against them.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Type {
     // Allowed type values
     String HANDOVER_TO_DEVICE="HANDOVER_TO_DEVICE";
     String PUT_STRAIGHT_THROUGH="PUT_STRAIGHT_THROUGH";
     String REDIRECT_TO="REDIRECT_TO";


}

}
