/*
 * Holds one required status string and encodes it with protostuff; the class is both the message
 * and its own schema, through one shared default instance. Encoding goes through writeTo and
 * decoding through mergeFrom. Java serialization uses the same two methods, because readExternal
 * and writeExternal pass this object to GraphIOUtil as both message and schema.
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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CallControlMgmtInfo implements Externalizable, Message<CallControlMgmtInfo>, Schema<CallControlMgmtInfo>{

    /**
     * Possible values of the status field.
     */
	@Retention(value = RetentionPolicy.SOURCE)
	public @interface Status {
		/**
		 * Annotation members are implicitly public static final, so these are constants read as
		 * Status.UP and Status.DOWN. Nothing in this class checks the status field against them.
		 */
		public String UP = "UP";
		public String DOWN = "DOWN";
	}
	
    public static CallControlMgmtInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every caller shares this one instance as schema and default. Setting its status would change
     * what getDefaultInstance returns everywhere.
     */
    static final CallControlMgmtInfo DEFAULT_INSTANCE = new CallControlMgmtInfo();

    public static Schema<CallControlMgmtInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public CallControlMgmtInfo(){
    	
    }
    
    public CallControlMgmtInfo(String status) {
    	this.status = status;
    }
    
    // getters and setters
    private String status;
    public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited protostuff graph into this object. Because this object is also
        // the schema, decoding runs through mergeFrom.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method
    @Override
    public Schema<CallControlMgmtInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    // schema methods

    @Override
    public CallControlMgmtInfo newMessage()
    {
        return new CallControlMgmtInfo();
    }

    @Override
    public Class<CallControlMgmtInfo> typeClass()
    {
        return CallControlMgmtInfo.class;
    }

    @Override
    public String messageName()
    {
        return CallControlMgmtInfo.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return CallControlMgmtInfo.class.getName();
    }

    @Override
    public boolean isInitialized(CallControlMgmtInfo message)
    {
        return message.status != null;
    }

    @Override
    public void mergeFrom(Input input, CallControlMgmtInfo message) throws IOException {
        // readFieldNumber gives the next field tag. A tag of 0 marks the end of the message and
        // leaves the loop through case 0.
        for (int number = input.readFieldNumber(this); ; number = input
                .readFieldNumber(this)) {
            switch (number) {
            case 0:
                return;
            case 1:
                message.status = String.valueOf(input.readString());
                break;
            default:
                input.handleUnknownField(number, this);
                break;
            }
        }
    }

    @Override
    public void writeTo(Output output, CallControlMgmtInfo message) throws IOException {
        // Throws before anything is written, so the output never holds a message without field 1.
        // The false flag marks the field as not repeated.
        if (message.status == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.status, false);
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
        case 1:
            return "status";

        default:
            return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, the same tag that ends mergeFrom, so no real field uses 0.
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static {
        __fieldMap.put("status", 1);
    }

    @Override
    public int hashCode() {
        // The seed 13 stays when status is null. With status "UP", whose String hash is 2715, the
        // result is 13 ^ 2715 = 2710.
        int hashCode = 13;

        if (status != null)
            hashCode = 13 ^ status.hashCode();

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof CallControlMgmtInfo))
            return false;
        CallControlMgmtInfo other = (CallControlMgmtInfo) obj;

        // Two null statuses are equal, and one null against a non-null is not. Otherwise
        // String.equals decides.
        if (status == null || other.status == null) {
            if (status != other.status)
                return false;
        } else if (!status.equals(other.status))
            return false;

        return true;
    }

}
