/*
 * Holds an e-mail's subject and an optional list of body strings, and serializes them with
 * protostuff. The class is its own schema through the shared DEFAULT_INSTANCE. Java serialization
 * in readExternal and writeExternal goes through GraphIOUtil in a length-delimited form, which
 * calls back into mergeFrom and writeTo. mergeFrom reads tagged fields until tag 0, and writeTo
 * refuses to write a message without a subject, the same rule isInitialized reports.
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
import java.util.ArrayList;
import java.util.List;

/**
  
  * MailContent, it needs only subject-text (required) and body-text (optional).
  */

public final class MailContent
implements Externalizable, Message<MailContent>, Schema<MailContent>
{

	public static Schema<MailContent> getSchema()
	{
		return DEFAULT_INSTANCE;
	}

	public static MailContent getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * The schema methods read and write only the message passed to them, so this one instance can
	 * serve as the schema for every MailContent.
	 */
	static final MailContent DEFAULT_INSTANCE = new MailContent();

	    private String subject;
	    /**
	     * Null until set or until mergeFrom reads the first tag 2.
	     */
	    private List<String> body;

	public MailContent()
	{
		
	}

	// java serialization

	public void readExternal(ObjectInput in) throws IOException
	{
		// Merges into this object, so a subject already set stays unless the stream carries tag 1,
		// and body lines are appended to any existing list.
		GraphIOUtil.mergeDelimitedFrom(in, this, this);
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		GraphIOUtil.writeDelimitedTo(out, this, this);
	}

	// message method

	public Schema<MailContent> cachedSchema()
	{
		return DEFAULT_INSTANCE;
	}

	// schema methods

	public MailContent newMessage()
	{
		return new MailContent();
	}

	public Class<MailContent> typeClass()
	{
		return MailContent.class;
	}

	public String messageName()
	{
		return MailContent.class.getSimpleName();
	}

	public String messageFullName()
	{
		return MailContent.class.getName();
	}

	public boolean isInitialized(MailContent message)
	{
		// Only subject is required; a null or empty body still counts as initialized.
		return message.subject != null;
	}

	public void mergeFrom(Input input, MailContent message) throws IOException
	{
		// readFieldNumber yields 0 at the end of the message, which leaves the loop through case
		// 0.
		for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					// A repeated tag 1 replaces the earlier subject, so the last one wins.
					message.subject = input.readString();
					break;
				case 2:
					// Example: tags 2 "a", 1 "x", 2 "b" give subject "x" and body [a, b].
					if(message.body == null)
						message.body = new ArrayList<String>();
					message.body.add(input.readString());
					break;
				default:
					// Tags other than 1 and 2 are handed back to the input instead of failing
					// here.
					input.handleUnknownField(number, this);
			}   
		}
	}


	public void writeTo(Output output, MailContent message) throws IOException
	{
		// Checked before anything is written, so a message without subject throws and writes
		// nothing.
		if(message.subject == null)
			throw new UninitializedMessageException(message);
		output.writeString(1, message.subject, false);

		if(message.body != null)
		{
			for(String body : message.body)
			{
				// Each non-null entry is written as its own repeated tag 2; nulls are dropped, so
				// [a, null, b] reads back as [a, b].
				if(body != null)
					output.writeString(2, body, true);
			}
		}
	}

	public String getFieldName(int number)
	{
		switch(number)
		{
			case 1: return "subject";
			case 2: return "body";
			default: return null;
		}
	}

	public int getFieldNumber(String name)
	{
		final Integer number = __fieldMap.get(name);
		// Unknown names give 0, the same number mergeFrom treats as end of message.
		return number == null ? 0 : number.intValue();
	}

	private static final java.util.HashMap<String,Integer> __fieldMap = new java.util.HashMap<String,Integer>();
	static
	{
		__fieldMap.put("subject", 1);
		__fieldMap.put("body", 2);
	}
    
	/**
	 * Constructor for required variables.
     * @param subject messages subject
     */
	public MailContent(String subject)
	{
		this.subject = subject;
	}

	/**
  	 * Subject of E-Mail message
  	 */
	public String getSubject()
	{
		return subject;
	}

	/**
  	 * Subject of E-Mail message
  	 */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	/**
  	 * Optional E-Mail content
  	 */
	public List<String> getBodyList()
	{
		// Returns the stored list itself, not a copy, so changes by the caller change what writeTo
		// sends.
		return body;
	}

	/**
  	 * Optional E-Mail content
  	 */
	public void setBodyList(List<String> body)
	{
		this.body = body;
	}

	@Override
    public boolean equals(Object obj)
	{
        if (obj == this) { return true; }
        if (obj == null || !(obj instanceof MailContent)) { return false; }
        
        MailContent other = (MailContent) obj;
        
        // Two null subjects count as equal; a null and a non-null subject do not.
        if (subject == null)
		{
		    if (other.subject != null)
		        return false;
		}
		else if (!subject.equals(other.subject))
			return false;
        
		// List equality follows order, so [a, b] and [b, a] differ.
		if (body == null)
		{
		    if (other.body != null)
		        return false;
		}
		else if (!body.equals(other.body))
			return false;
        
        return true;
    }
    
	@Override
    public int hashCode()
	{
        // Starts at 13 and XORs in the hash of each non-null field; with both fields null the
        // result is 13.
        int hashCode = 13;
        
        if (subject != null)
			hashCode ^= subject.hashCode();
        
		if (body != null)
			hashCode ^= body.hashCode();
        
        return hashCode;
    }
	
}
