/*
 * Wraps a call direction carried as a two-letter string property "enumValue" and converts it to
 * and from the integer codes in DirectionID. The instance methods read or write the property on
 * this object, while the static getCallDirection converts a free-standing string without an
 * instance. All three compare case-insensitively and map anything unrecognized to Unknown. The
 * descriptor table and the Binary factory let the serialization layer describe and recreate
 * instances.
 */
package com.jalnoren.osmc.webservice.journal;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class CallDirection extends SoapSerializable
{
	/**
	 * Paired constants: each integer code has a matching wire string, and getDirection and
	 * setDirection translate only between these pairs.
	 */
	public static class DirectionID
	{
		public static final int 	Unknown 			= 0;
		public static final int 	Incoming 			= 1;
		public static final int 	Outgoing 			= 2;
		public static final String 	Unknown_String 		= "UN";
		public static final String 	Incoming_String 	= "IN";
		public static final String 	Outgoing_String 	= "OU";
	}
	
    @Override
    public SoapSerializableDescriptor getDescriptor(int classID)
    {
    	// Only classID 0 exists in the table, so any other value throws
    	// ArrayIndexOutOfBoundsException.
    	return descriptors[classID];
    }
    
    private static final SoapSerializableDescriptor[] descriptors =
	{		
		// 0.
		new SoapSerializableDescriptor(
				28674, 
				0, 
				new SoapPropertyInfo[]
				{
					new SoapPropertyInfo("enumValue", PropertyInfo.STRING_CLASS, 0)
				})
	};

	/**
	 * Compares case-insensitively, so "in" and "IN" both give Incoming, while "UN" and any other
	 * text give Unknown.
	 */
	public int getDirection()
	{
		String enumValue = this.getStringPropertyByName("enumValue");
		
		if(enumValue.equalsIgnoreCase(DirectionID.Incoming_String))
		{
			return DirectionID.Incoming;
		}
		else if(enumValue.equalsIgnoreCase(DirectionID.Outgoing_String))
		{
			return DirectionID.Outgoing;
		}
		else
		{
			return DirectionID.Unknown;
		}
	}

	/**
	 * Any integer other than 1 or 2, for example 7, is stored as "UN".
	 */
	public void setDirection(int value)
	{
		switch(value)
		{
			case DirectionID.Incoming:
				this.setPropertyByName("enumValue", DirectionID.Incoming_String);
					break;
					
			case DirectionID.Outgoing:
				this.setPropertyByName("enumValue", DirectionID.Outgoing_String);
					break;
					
			case DirectionID.Unknown:
			default:
				this.setPropertyByName("enumValue", DirectionID.Unknown_String);
					break;
		}
	}
	
	/**
	 * The constant is the receiver of equalsIgnoreCase, so a null argument yields Unknown rather
	 * than an exception.
	 */
	public static int getCallDirection(String direction)
	{
		if(DirectionID.Unknown_String.equalsIgnoreCase(direction))
		{
			return DirectionID.Unknown;
		}
		else if(DirectionID.Incoming_String.equalsIgnoreCase(direction))
		{
			return DirectionID.Incoming;
		}
		else if(DirectionID.Outgoing_String.equalsIgnoreCase(direction))
		{
			return DirectionID.Outgoing;
		}
		else 
		{
			return DirectionID.Unknown;
		}
		
	}
	
	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new CallDirection();
		}
	}
}
