/*
 * Wraps a call outcome stored as a two-letter string property "enumValue" and maps it to and from
 * the nine integer codes in TypeID. getCallType() decodes this object's property, setCallType(int)
 * encodes into it, and the static getCallType(String) decodes a free-standing string. Each match
 * is case-insensitive, and unmatched input falls back to Unknown. The single descriptor declares
 * just that string property, and the nested Binary factory produces empty instances for the
 * serialization layer.
 */
package com.jalnoren.osmc.webservice.journal;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class CallType extends SoapSerializable
{
	/**
	 * Each integer code pairs with the string constant of the same prefix. Adding a type needs a
	 * new pair plus a branch in all three conversion methods; otherwise the new value decodes as
	 * Unknown and encodes as "UN".
	 */
	public static class TypeID
	{
		public static final int 	Unknown 			= 0;
		public static final int 	Established 		= 1;
		public static final int 	Conference 			= 2;
		public static final int 	NotAnswered 		= 3;
		public static final int 	Busy 				= 4;
		public static final int 	IncomingBusy 		= 5;
		public static final int 	Redirected 			= 6;
		public static final int 	PickedByOtherDevice = 7;
		public static final int 	PickedFromOtherDevice = 8;
		public static final String 	Unknown_String 		= "UN";
		public static final String 	Established_String 	= "ES";
		public static final String 	Conference_String 	= "CF";
		public static final String 	NotAnswered_String 	= "NR";
		public static final String 	Busy_String 		= "BY";
		public static final String 	IncomingBusy_String = "IB";
		public static final String 	Redirected_String 	= "RE";
		public static final String 	PickedByOtherDevice_String = "PI";
		public static final String 	PickedFromOtherDevice_String = "PN";
	}
	
    @Override
    public SoapSerializableDescriptor getDescriptor(int classID)
    {
    	// The table holds one descriptor, so classID must be 0; any other index throws
    	// ArrayIndexOutOfBoundsException.
    	return descriptors[classID];
    }
    
    private static final SoapSerializableDescriptor[] descriptors =
	{		
		// 0.
		new SoapSerializableDescriptor(
				28676, 
				0, 
				new SoapPropertyInfo[]
				{
					new SoapPropertyInfo("enumValue", PropertyInfo.STRING_CLASS, 0)
				})
	};

	public int getCallType()
	{
		// The branches test the stored text directly and case-insensitively: "ib" decodes to
		// IncomingBusy (5), while "UN" or any unlisted code reaches the final else and gives
		// Unknown (0).
		String enumValue = this.getStringPropertyByName("enumValue");
		
		if(enumValue.equalsIgnoreCase(TypeID.Established_String))
		{
			return TypeID.Established;
		}
		else if(enumValue.equalsIgnoreCase(TypeID.Conference_String))
		{
			return TypeID.Conference;
		}
		else if(enumValue.equalsIgnoreCase(TypeID.NotAnswered_String))
		{
			return TypeID.NotAnswered;
		}
		else if(enumValue.equalsIgnoreCase(TypeID.Busy_String))
		{
			return TypeID.Busy;
		}
		else if(enumValue.equalsIgnoreCase(TypeID.IncomingBusy_String))
		{
			return TypeID.IncomingBusy;
		}
		else if(enumValue.equalsIgnoreCase(TypeID.Redirected_String))
		{
			return TypeID.Redirected;
		}
		else if(enumValue.equalsIgnoreCase(TypeID.PickedByOtherDevice_String))
		{
			return TypeID.PickedByOtherDevice;
		}
		else if(enumValue.equalsIgnoreCase(TypeID.PickedFromOtherDevice_String))
		{
			return TypeID.PickedFromOtherDevice;
		}
		else
		{
			return TypeID.Unknown;
		}
	}
	
	/**
	 * Codes outside 1 to 8 fall to the default branch, so both 0 and, say, 42 store "UN", and a
	 * later getCallType() returns Unknown.
	 */
	public void setCallType(int value)
	{
		switch(value)
		{
			case TypeID.Established:
				this.setPropertyByName("enumValue", TypeID.Established_String);
					break;
					
			case TypeID.Conference:
				this.setPropertyByName("enumValue", TypeID.Conference_String);
					break;
					
			case TypeID.NotAnswered:
				this.setPropertyByName("enumValue", TypeID.NotAnswered_String);
					break;
					
			case TypeID.Busy:
				this.setPropertyByName("enumValue", TypeID.Busy_String);
					break;
					
			case TypeID.IncomingBusy:
				this.setPropertyByName("enumValue", TypeID.IncomingBusy_String);
					break;
					
			case TypeID.Redirected:
				this.setPropertyByName("enumValue", TypeID.Redirected_String);
					break;
					
			case TypeID.PickedByOtherDevice:
				this.setPropertyByName("enumValue", TypeID.PickedByOtherDevice_String);
					break;
					
			case TypeID.PickedFromOtherDevice:
				this.setPropertyByName("enumValue", TypeID.PickedFromOtherDevice_String);
					break;
			
			case TypeID.Unknown:
			default:
				this.setPropertyByName("enumValue", TypeID.Unknown_String);
					break;
		}
	}
	
	/**
	 * The argument is the receiver of every comparison here, so it must not be null.
	 * Unknown_String is checked first, but the final else gives the same Unknown result for it.
	 */
	public static int getCallType(String type)
	{
		if(type.equalsIgnoreCase(TypeID.Unknown_String))
		{
			return TypeID.Unknown;
		}
		else if(type.equalsIgnoreCase(TypeID.Established_String))
		{
			return TypeID.Established;
		}	
		else if(type.equalsIgnoreCase(TypeID.Conference_String))
		{
			return TypeID.Conference;
		}	
		else if(type.equalsIgnoreCase(TypeID.NotAnswered_String))
		{
			return TypeID.NotAnswered;
		}		
		else if(type.equalsIgnoreCase(TypeID.Busy_String))
		{
			return TypeID.Busy;
		}		
		else if(type.equalsIgnoreCase(TypeID.IncomingBusy_String))
		{
			return TypeID.IncomingBusy;
		}		
		else if(type.equalsIgnoreCase(TypeID.Redirected_String))
		{
			return TypeID.Redirected;
		}		
		else if(type.equalsIgnoreCase(TypeID.PickedByOtherDevice_String))
		{
			return TypeID.PickedByOtherDevice;
		}		
		else if(type.equalsIgnoreCase(TypeID.PickedFromOtherDevice_String))
		{
			return TypeID.PickedFromOtherDevice;
		}		
		else
		{
			return TypeID.Unknown;
		}
	}
	
	/**
	 * Supplies a new, empty CallType through createInstance for the serialization layer.
	 */
	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new CallType();
		}
	}
}
