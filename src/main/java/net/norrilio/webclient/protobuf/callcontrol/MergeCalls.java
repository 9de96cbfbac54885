/*
 * Holds two call ids and a nested CallInfo, all optional, and serializes them with protostuff, the
 * class being its own schema through DEFAULT_INSTANCE. readExternal and writeExternal pass Java
 * serialization through GraphIOUtil's delimited form into mergeFrom and writeTo. Tags 1, 2 and 3
 * map to activeCallId, heldCallId and call. writeTo leaves out null fields, and mergeFrom sets
 * only the tags it reads, so a field absent from the stream keeps its prior value.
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

public final class MergeCalls
implements Externalizable, Message<MergeCalls>, Schema<MergeCalls>
{

	public static Schema<MergeCalls> getSchema()
	{
		return DEFAULT_INSTANCE;
	}

	public static MergeCalls getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shared as the schema because the schema methods act only on the message argument.
	 */
	static final MergeCalls DEFAULT_INSTANCE = new MergeCalls();

	    private String activeCallId;
	    private String heldCallId;
	    private CallInfo call;

	public MergeCalls()
	{
		
	}

	// java serialization

	public void readExternal(ObjectInput in) throws IOException
	{
		// Merges into this object rather than resetting it, so fields missing from the stream are
		// kept.
		GraphIOUtil.mergeDelimitedFrom(in, this, this);
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		GraphIOUtil.writeDelimitedTo(out, this, this);
	}

	// message method

	public Schema<MergeCalls> cachedSchema()
	{
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public MergeCalls newMessage()
	{
		return new MergeCalls();
	}

	public Class<MergeCalls> typeClass()
	{
		return MergeCalls.class;
	}

	public String messageName()
	{
		return MergeCalls.class.getSimpleName();
	}

	public String messageFullName()
	{
		return MergeCalls.class.getName();
	}

	public boolean isInitialized(MergeCalls message)
	{
		// No field is required, so any message, even an empty one, passes.
		return true;
	}

	public void mergeFrom(Input input, MergeCalls message) throws IOException
	{
		// Loops until readFieldNumber yields 0 at the end of the message.
		for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					// A repeated tag 1 or 2 replaces the earlier id, so the last one wins.
					message.activeCallId = input.readString();
					break;
				case 2:
					message.heldCallId = input.readString();
					break;
				case 3:
					// mergeObject merges into the existing CallInfo when there is one and creates
					// one when null, so a second tag 3 adds to the first.
					message.call = input.mergeObject(message.call, CallInfo.getSchema());
					break;

				default:
					// Tags other than 1 to 3 are handed back to the input instead of failing here.
					input.handleUnknownField(number, this);
			}   
		}
	}


	public void writeTo(Output output, MergeCalls message) throws IOException
	{
		// Null fields are left out entirely; for example, with only heldCallId set the output
		// carries just tag 2.
		if(message.activeCallId != null)
			output.writeString(1, message.activeCallId, false);

		if(message.heldCallId != null)
			output.writeString(2, message.heldCallId, false);

		// Written as a nested message with the same CallInfo schema mergeFrom uses to read it.
		if(message.call != null)
			output.writeObject(3, message.call, CallInfo.getSchema(), false);
	}

	public String getFieldName(int number)
	{
		switch(number)
		{
			case 1: return "activeCallId";
			case 2: return "heldCallId";
			case 3: return "call";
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
		__fieldMap.put("activeCallId", 1);
		__fieldMap.put("heldCallId", 2);
		__fieldMap.put("call", 3);
	}
    

	public String getActiveCallId()
	{
		return activeCallId;
	}

	public void setActiveCallId(String activeCallId)
	{
		this.activeCallId = activeCallId;
	}

	public String getHeldCallId()
	{
		return heldCallId;
	}

	public void setHeldCallId(String heldCallId)
	{
		this.heldCallId = heldCallId;
	}

	public CallInfo getCall()
	{
		// Returns the stored object itself, so changes to it change what writeTo sends.
		return call;
	}

	public void setCall(CallInfo call)
	{
		this.call = call;
	}

	@Override
    public boolean equals(Object obj)
	{
        if (obj == this) { return true; }
        if (obj == null || !(obj instanceof MergeCalls)) { return false; }
        
        MergeCalls other = (MergeCalls) obj;
        
        // Two null ids count as equal; a null and a non-null id do not.
        if (activeCallId == null)
		{
		    if (other.activeCallId != null)
		        return false;
		}
		else if (!activeCallId.equals(other.activeCallId))
			return false;
		
        if (heldCallId == null)
		{
		    if (other.heldCallId != null)
		        return false;
		}
		else if (!heldCallId.equals(other.heldCallId))
			return false;
                
        // Relies on CallInfo's own equals for the nested message.
        if (call == null)
	    {
	        if (other.call != null)
	            return false;
	    }
		else if (!call.equals(other.call))
				return false;
        
        return true;
    }
    
	@Override
    public int hashCode()
	{
        // Starts at 13 and XORs in the hash of each non-null field; with all three null the result
        // is 13.
        int hashCode = 13;
                
        if (activeCallId != null)
			hashCode ^= activeCallId.hashCode();
		
        if (heldCallId != null)
			hashCode ^= heldCallId.hashCode();
            
		if (call != null)
			hashCode ^= call.hashCode();
        
        return hashCode;
    }
	
}
