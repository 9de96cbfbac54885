/*
 * Carries a call request made of a list of called numbers, a title, a line-out flag, a nested
 * CallInfo and a preferred device, none of them required. The class is its own protostuff schema
 * through DEFAULT_INSTANCE, and readExternal and writeExternal route Java serialization through
 * GraphIOUtil into mergeFrom and writeTo. Tags 1 to 5 map to the fields in declaration order: tag
 * 1 is repeated and tag 4 is encoded with CallInfo's own schema. Since nothing is required,
 * isInitialized always holds and writeTo just leaves out each null field.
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

public final class MakeCall
implements Externalizable, Message<MakeCall>, Schema<MakeCall>
{

	public static Schema<MakeCall> getSchema()
	{
		return DEFAULT_INSTANCE;
	}

	public static MakeCall getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Usable as the shared schema because the schema methods act only on the message argument,
	 * never on this instance's fields.
	 */
	static final MakeCall DEFAULT_INSTANCE = new MakeCall();

	    private List<String> calledNumbers;
	    private String title;
	    /**
	     * Boxed so that null means not set: writeTo leaves tag 3 out, while false is still written
	     * as a value.
	     */
	    private Boolean addLineOut;
	    private CallInfo callInfo;
	    private String prefDevice;

	public MakeCall()
	{
		
	}

	// java serialization

	public void readExternal(ObjectInput in) throws IOException
	{
		// Merges into this object, so fields absent from the stream keep their current values and
		// called numbers are appended.
		GraphIOUtil.mergeDelimitedFrom(in, this, this);
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		GraphIOUtil.writeDelimitedTo(out, this, this);
	}

	// message method

	public Schema<MakeCall> cachedSchema()
	{
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public MakeCall newMessage()
	{
		return new MakeCall();
	}

	public Class<MakeCall> typeClass()
	{
		return MakeCall.class;
	}

	public String messageName()
	{
		return MakeCall.class.getSimpleName();
	}

	public String messageFullName()
	{
		return MakeCall.class.getName();
	}

	public boolean isInitialized(MakeCall message)
	{
		// No field is required, so even an empty message passes.
		return true;
	}

	public void mergeFrom(Input input, MakeCall message) throws IOException
	{
		// Loops until readFieldNumber yields 0 at the end of the message.
		for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
				{
					// The list is created on the first tag 1 and each later tag 1 appends, e.g.
					// tags 1 "100", 1 "200" give [100, 200].
					if(message.calledNumbers == null)
						message.calledNumbers = new ArrayList<String>();
					message.calledNumbers.add(input.readString());
					break;
				}
				case 2:
					// A repeated tag replaces the earlier value, so the last one wins; tags 3 and
					// 5 behave the same.
					message.title = input.readString();
					break;
				case 3:
					message.addLineOut = input.readBool();
					break;
				case 4:
					// mergeObject merges into the existing CallInfo when there is one and creates
					// one when null, so a second tag 4 adds to the first rather than replacing it.
					message.callInfo = input.mergeObject(message.callInfo, CallInfo.getSchema());
					break;
					
				case 5:
					message.prefDevice = input.readString();
					break;

				default:
					// Tags outside 1 to 5 are handed back to the input instead of failing here.
					input.handleUnknownField(number, this);
			}   
		}
	}


	public void writeTo(Output output, MakeCall message) throws IOException
	{
		if(message.calledNumbers != null)
		{
			for(String calledNumbers : message.calledNumbers)
			{
				// Each non-null entry becomes its own repeated tag 1; nulls are dropped, so [a,
				// null] reads back as [a].
				if(calledNumbers != null)
					output.writeString(1, calledNumbers, true);
			}
		}

		if(message.title != null)
		{
			output.writeString(2, message.title, false);
		}
		
		if(message.addLineOut != null)
		{
			// Unboxing is reached only for a non-null value, so the check above keeps it from
			// throwing.
			output.writeBool(3, message.addLineOut, false);
		}

		if(message.callInfo != null)
		{	
			// Written as a nested message with the same CallInfo schema mergeFrom uses to read it
			// back.
			output.writeObject(4, message.callInfo, CallInfo.getSchema(), false);
		}
		
		if(message.prefDevice != null)
		{
			output.writeString(5, message.prefDevice, false);
		}
	}

	
	public String getFieldName(int number)
	{
		switch(number)
		{
			case 1: return "calledNumbers";
			case 2: return "title";
			case 3: return "addLineOut";
			case 4: return "callInfo";
			case 5: return "prefDevice";
			default: return null;
		}
	}

	public int getFieldNumber(String name)
	{
		final Integer number = __fieldMap.get(name);
		// Unknown names give 0, the number mergeFrom treats as end of message.
		return number == null ? 0 : number.intValue();
	}

	private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
	static
	{
		__fieldMap.put("calledNumbers", 1);
		__fieldMap.put("title", 2);
		__fieldMap.put("addLineOut", 3);
		__fieldMap.put("callInfo", 4);
		__fieldMap.put("prefDevice", 5);
	}
    
	public List<String> getCalledNumbersList()
	{
		// Returns the stored list itself, not a copy, so changes by the caller change what writeTo
		// sends.
		return calledNumbers;
	}

	public void setCalledNumbersList(List<String> calledNumbers)
	{
		this.calledNumbers = calledNumbers;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Boolean getAddLineOut()
	{
		return addLineOut;
	}

	public void setAddLineOut(Boolean addLineOut)
	{
		this.addLineOut = addLineOut;
	}
	
	public CallInfo getCallInfo()
	{
		return callInfo;
	}

	public void setCallInfo(CallInfo callInfo)
	{
		this.callInfo = callInfo;
	}

	public String getPrefDevice()
	{
	    return prefDevice;
	}
	
	public void setPrefDevice(String prefDevice)
	{
		this.prefDevice = prefDevice;
	}

	@Override
    public boolean equals(Object obj)
	{
        if (obj == this) { return true; }
        if (obj == null || !(obj instanceof MakeCall)) { return false; }
        
        MakeCall other = (MakeCall) obj;
        
		// Each of the five fields is compared with null equal only to null; the first mismatch
		// returns false.
		if (calledNumbers == null)
		{
		    if (other.calledNumbers != null)
		        return false;
		}
		else if (!calledNumbers.equals(other.calledNumbers))
			return false;
		
        if (title == null)
		{
		    if (other.title != null)
		        return false;
		}
		else if (!title.equals(other.title))
			return false;
        
        if (addLineOut == null)
		{
		    if (other.addLineOut != null)
		        return false;
		}
		else if (!addLineOut.equals(other.addLineOut))
			return false;
        
        // Relies on CallInfo's own equals for the nested message.
        if (callInfo == null)
	    {
	        if (other.callInfo != null)
	            return false;
	    }
		else if (!callInfo.equals(other.callInfo))
				return false;

        if (prefDevice == null)
		{
		    if (other.prefDevice != null)
		        return false;
		}
		else if (!prefDevice.equals(other.prefDevice))
			return false;
        

        
        return true;
    }
    
	@Override
    public int hashCode()
	{
        // Starts at 13 and XORs in the hash of each non-null field; an empty message hashes to 13.
        int hashCode = 13;
        
        if (calledNumbers != null)
			hashCode ^= calledNumbers.hashCode();
		
        if (title != null)
			hashCode ^= title.hashCode();
            
        if (addLineOut != null)
			hashCode ^= addLineOut.hashCode();
            
		if (callInfo != null)
			hashCode ^= callInfo.hashCode();

		if (prefDevice != null)
			hashCode ^= prefDevice.hashCode();

        return hashCode;
    }
	
}
