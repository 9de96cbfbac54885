/*
 * Describes a SOAP-serializable media status record with integer type and status properties, and
 * turns status codes into display keys and icon strings. The descriptor array fixes the property
 * layout. The getters and the setter read and write through the base class's name lookup. The
 * nested Binary factory creates a PresenceMediaStatus64 whenever a new instance is needed.
 */
package com.jalnoren.webservice.presence;

import com.jalnoren.ILocalization;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.osmc.webservice.presence.PresenceMediaStatus64;

import org.fenbedex.serialization.PropertyInfo;

public class PresenceMediaStatus64_Android extends SoapSerializable
{
	/**
	 * There is one descriptor only, so getDescriptor accepts just index 0; type and status carry
	 * property indexes 0 and 1.
	 */
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]
	{
		//----------------------------------------------------------------------------------------------------------------------
		// keep this order!

		new SoapSerializableDescriptor(8202,
									   0,
									   new SoapPropertyInfo[]
									   {
					new SoapPropertyInfo("type", PropertyInfo.INTEGER_CLASS, 0),
					new SoapPropertyInfo("status", PropertyInfo.INTEGER_CLASS, 1)
									   })
	};

	protected static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{ return new PresenceMediaStatus64(); }
	}
	
	public static class MediaStatus
	{
		public static final int Unknown = 0;
		public static final int Available = 1;
		public static final int Busy = 2;
		public static final int Unavailable = 3;
		
		public static String getFriendlyString( ILocalization localization, int status )
		{
			// The English key from getString is what gets localized, so any code outside 0 to 3 is
			// looked up as "Unknown".
			return localization.getLocalized( MediaStatus.getString( status ) );
		}
		
		public static String getIcon( int status )
		{
			return MediaStatus.getIconPath( status );
		}

		public static String getIconPath( int status )
		{
			// Unavailable, Unknown and any out-of-range code share the default string.
			switch( status )
			{
				case MediaStatus.Available:
					return "2131231145";
				case MediaStatus.Busy:
					return "2131231142";
				case MediaStatus.Unavailable:
				case MediaStatus.Unknown:
				default:
					return "2131231146";
			}
		}
		
		public static String getString( int status )
		{
			switch( status )
			{
				case MediaStatus.Available:
					return "Available";
				case MediaStatus.Busy:
					return "Busy";
				case MediaStatus.Unavailable:
					return "Unavailable";
				case MediaStatus.Unknown:
				default:
					return "Unknown";
			}
		}
	}

	@Override
	public SoapSerializableDescriptor getDescriptor( int index )
	{
		return descriptors[ index ];
	}

	//----------------------------------------------------------------------------------------------------------------------
	
	public int getStatus()
	{
		// The stored value is cast to Integer and unboxed, so a null property throws
		// NullPointerException instead of giving 0.
		return (Integer)this.getPropertyByName( "status" );
	}
	
	public int getType()
	{
		return (Integer)this.getPropertyByName( "type" );
	}
	
	public void setStatus( int status )
	{
		this.setPropertyByName( "status", status );
	}
}
