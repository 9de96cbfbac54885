/*
 * Carries a device name plus three repeated fields and encodes them with protostuff: permitted
 * service strings, nested Call messages and nested Conference messages. The class acts as its own
 * schema through a shared default instance. mergeFrom appends each repeated entry to a list that
 * it creates on first use, and decodes nested entries through the Call and Conference schemas.
 * writeTo emits fields 1 to 4 in number order and skips nulls. No field is required, so writeTo
 * never throws for absent data. Java serialization goes through the same pair via GraphIOUtil.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public final class CallInfo implements Externalizable, Message<CallInfo>, Schema<CallInfo>{

    public static CallInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    static final CallInfo DEFAULT_INSTANCE = new CallInfo();

    public static Schema<CallInfo> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public CallInfo(){
    	
    }
    
    // getters and setters
    private String device;
    /**
     * These lists stay null until a setter or mergeFrom fills them. The getters return the stored
     * list itself, so a caller that changes the returned list changes this message.
     */
    private List<String> servicePermitted;
    private List<Call> calls;
    private List<Conference> conferences;
    
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public List<String> getServicePermittedList() {
		return servicePermitted;
	}
	public void setServicePermittedList(List<String> servicePermitted) {
		this.servicePermitted = servicePermitted;
	}
	public List<Call> getCallsList() {
		return calls;
	}
	public void setCallsList(List<Call> calls) {
		this.calls = calls;
	}
	public List<Conference> getConferencesList() {
		return conferences;
	}
	public void setConferencesList(List<Conference> conferences) {
		this.conferences = conferences;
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
    public Schema<CallInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    // schema methods

    @Override
    public CallInfo newMessage()
    {
        return new CallInfo();
    }

    @Override
    public Class<CallInfo> typeClass()
    {
        return CallInfo.class;
    }

    @Override
    public String messageName()
    {
        return CallInfo.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return CallInfo.class.getName();
    }

    @Override
    public boolean isInitialized(CallInfo message)
    {
        // Every field is optional, so any instance counts as complete, even an empty one.
        return true;
    }

    @Override
    public void mergeFrom(Input input, CallInfo message) throws IOException {
        for (int number = input.readFieldNumber(this); ; number = input
                .readFieldNumber(this)) {
            switch (number) {
            case 0:
                return;
            case 1:
                // A repeated occurrence of field 1 overwrites the earlier value, while fields 2 to
                // 4 accumulate.
                message.device = input.readString();
                break;
            case 4:
                // The list is created lazily and then appended to. Merging into a message that
                // already holds entries therefore adds to them rather than replacing them: two
                // merges that each carry one service leave two services.
                if (message.servicePermitted == null)
                    message.servicePermitted = new ArrayList<String>();
                message.servicePermitted.add(String.valueOf(input.readString()));
                break;
            case 2:
                if (message.calls == null)
                    message.calls = new ArrayList<Call>();
                // Passing null lets the Call schema create a fresh message for each occurrence, so
                // each entry is its own object.
                message.calls.add(input.mergeObject(null, Call.getSchema()));
                break;
            case 3:
                if (message.conferences == null)
                    message.conferences = new ArrayList<Conference>();
                message.conferences.add(input.mergeObject(null, Conference.getSchema()));
                break;
            default:
                input.handleUnknownField(number, this);
                break;
            }
        }
    }

    /**
     * The true flag on the list fields marks them as repeated, so each list item is written as its
     * own occurrence of the field number. mergeFrom accepts the fields in any order.
     */
    public void writeTo(Output output, CallInfo message) throws IOException
    {
        if (message.device != null)
        output.writeString(1, message.device, false);
        if (message.calls != null) {
            for (Call call : message.calls) {
                // Null items are skipped, so a list of [a, null, b] is written as two entries and
                // reads back as [a, b].
                if (call != null)
                    output.writeObject(2, call, Call.getSchema(), true);
            }
        }
        if (message.conferences != null) {
            for (Conference conference : message.conferences) {
                if (conference != null)
                    output.writeObject(3, conference, Conference.getSchema(), true);
            }
        }
        if (message.servicePermitted != null) {
            for (String servicePermitted : message.servicePermitted) {
                if (servicePermitted != null)
                    output.writeString(4, servicePermitted, true);
            }
        }

    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
        case 1:
            return "device";
        case 2:
            return "calls";
        case 3:
            return "conferences";
        case 4:
            return "servicePermitted";

        default:
            return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static {
        __fieldMap.put("device", 1);
        __fieldMap.put("calls", 2);
        __fieldMap.put("conferences", 3);
        __fieldMap.put("servicePermitted", 4);
    }

    @Override
    public int hashCode() {
        int hashCode = 13;

        // The hash starts at 13, or at 13 ^ the device hash, and then XORs in the hash of each
        // non-null list. A message with every field null hashes to 13.
        if (device != null)
            hashCode = 13 ^ device.hashCode();

        if (calls != null)
            hashCode ^= calls.hashCode();
        
        if (conferences != null)
            hashCode ^= conferences.hashCode();
        
        if (servicePermitted != null)
            hashCode ^= servicePermitted.hashCode();

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof CallInfo))
            return false;
        CallInfo other = (CallInfo) obj;

        // Each field is compared the same way: both null match, one null fails, and otherwise
        // equals decides. Lists compare element by element in order, so an empty list is not equal
        // to a null one.
        if (device == null || other.device == null) {
            if (device != other.device)
                return false;
        } else if (!device.equals(other.device))
            return false;
        
        if (calls == null || other.calls == null) {
            if (calls != other.calls)
                return false;
        } else if (!calls.equals(other.calls))
            return false;
        
        if (conferences == null || other.conferences == null) {
            if (conferences != other.conferences)
                return false;
        } else if (!conferences.equals(other.conferences))
            return false;
        
        if (servicePermitted == null || other.servicePermitted == null) {
            if (servicePermitted != other.servicePermitted)
                return false;
        } else if (!servicePermitted.equals(other.servicePermitted))
            return false;
        return true;
    }

}
