/*
 * Wraps a SOAP-serializable user presence record, made up of user id, status code, presence
 * category, media status list and free-text fields, and supplies static tables that read status
 * codes per presence system. Each table method switches first on a system or category number (0, 1
 * or 2) and only then on the code, because one integer means different states in different
 * systems. Instance accessors go through the base class's name-based property lookup. The voice
 * device status is read from and written to the media status entry of type 0.
 */
package com.jalnoren.webservice.presence;

import com.jalnoren.ILocalization;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.osmc.webservice.presence.PresenceMediaStatus64;
import com.jalnoren.osmc.webservice.presence.PresenceStatus64;
import com.torrovo.osmo.R;

import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class PresenceStatus64_Android extends SoapSerializable
{
	/**
	 * There is one descriptor only, so getDescriptor accepts just index 0. mediaStatus is declared
	 * as a vector of serializable items, and the media status helpers below also accept a single
	 * PresenceMediaStatus64 stored in its place.
	 */
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]
	{
		//----------------------------------------------------------------------------------------------------------------------
		// keep this order!

		new SoapSerializableDescriptor(8201,
									   0,
									   new SoapPropertyInfo[]
									   {
					new SoapPropertyInfo("userId", PropertyInfo.STRING_CLASS, 0),
					new SoapPropertyInfo("userStatus", PropertyInfo.INTEGER_CLASS, 1),
					new SoapPropertyInfo("presenceCategory", PropertyInfo.INTEGER_CLASS, 2),
					new SoapPropertyInfo("mediaStatus", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 3),
					new SoapPropertyInfo("freeFormNote", PropertyInfo.STRING_CLASS, 4),
					new SoapPropertyInfo("timeZone", PropertyInfo.STRING_CLASS, 5),
					new SoapPropertyInfo("location", PropertyInfo.STRING_CLASS, 6)
									   })
	};

	protected static class Binary extends SoapSerializableBinary
	{
		/**
		 * The factory hands out a PresenceStatus64 whenever the binary layer asks for a new
		 * instance.
		 */
		@Override
		public SoapSerializable createInstance()
		{ return new PresenceStatus64(); }
	}

	/**
	 * The groups are keyed by the system number used below: 0 NorriLio, 1 SameTime, 2 OCS. Values
	 * overlap across groups (NorriLio_Unknown and SameTime_Offline are both 0), so a code means
	 * nothing without its system.
	 */
	public static class Code
	{
		public static final int NorriLio_Unknown = 0x00;
		public static final int NorriLio_Busy = 0x01;
		public static final int NorriLio_InMeeting = 0x02;
		public static final int NorriLio_BeRightBack = 0x03;
		public static final int NorriLio_NoInterruptions = 0x04;
		public static final int NorriLio_Unavailable = 0x05;
		public static final int NorriLio_Available = 0x0A;

		public static final int SameTime_Unknown = -0x8000;
		public static final int SameTime_Mobile = 0x0200;
		public static final int SameTime_DontCare = 0x4000;
		public static final int SameTime_Offline = 0x0000;
		public static final int SameTime_InMeeting = 0x0008;
		public static final int SameTime_Active = 0x0020;
		public static final int SameTime_NotUsing = 0x0040;
		public static final int SameTime_Away = 0x0060;
		public static final int SameTime_DND = 0x0080;
		/**
		 * ActiveMobile is Mobile combined with Active: 0x0200 | 0x0020 = 0x0220.
		 */
		public static final int SameTime_ActiveMobile = 0x0220;

		/**
		 * -1 is also what PresenceNorrilioToMicrosoftOCS and getMapping return for codes they
		 * cannot place.
		 */
		public static final int OCS_Unknown = -1;
		public static final int OCS_Blocked = 1235;
		public static final int OCS_UrgentInterruptionsOnly = 1234;
		public static final int OCS_Available = 3500;
		public static final int OCS_AvailableIdle = 5000;
		public static final int OCS_Busy = 6500;
		public static final int OCS_BusyIdle = 8000;
		public static final int OCS_DND = 9500;
		public static final int OCS_BeRightBack = 12500;
		public static final int OCS_Away = 15500;
		public static final int OCS_Offline = 18500;
	}

	/**
	 * Only five NorriLio codes have an OCS counterpart; Unavailable, Unknown and any other value
	 * give OCS_Unknown (-1).
	 */
	public static int PresenceNorrilioToMicrosoftOCS( int code )
	{
		// For example, NorriLio_Available (0x0A, i.e. 10) yields OCS_Available (3500), and
		// NorriLio_Unavailable (5) falls to the default.
		switch( code )
		{
			case Code.NorriLio_Available:
				return Code.OCS_Available;
			case Code.NorriLio_Busy:
				return Code.OCS_DND;
			case Code.NorriLio_InMeeting:
				return Code.OCS_BeRightBack;
			case Code.NorriLio_BeRightBack:
				return Code.OCS_Offline;
			case Code.NorriLio_NoInterruptions:
				return Code.OCS_Busy;
			default:
				return Code.OCS_Unknown;
		}
	}

	//----------------------------------------------------------------------------------------------------------------------
	
	public static String getFriendlyString( ILocalization localization, int code, int system )
	{
		// The status string is an R.string id; like the icon ids here it is passed on as a string.
		return localization.getLocalized( String.valueOf( PresenceStatus64.getPresenceStatusString( code, system ) ) );
	}
	
	public static String getIcon( int code, int system )
	{
		// getIcon forwards unchanged, so unlisted codes here give "0" as well.
		return PresenceStatus64_Android.getIconFileName( code, system );
	}
	
	/**
	 * System 1 reads SameTime codes, 2 reads OCS codes, and 0 or any other value reads NorriLio
	 * codes. A status not listed in its table returns "0", and several states share one string,
	 * e.g. OCS Busy and BusyIdle.
	 */
	public static String getIconFileName( int status, int system )
	{
		switch( system )
		{
			case 1:
			{
				// Mobile, DontCare, NotUsing, ActiveMobile and Unknown have no case here, so they
				// return "0".
				switch( status )
				{
					case PresenceStatus64_Android.Code.SameTime_Offline:
						return "2131231021";
					case PresenceStatus64_Android.Code.SameTime_InMeeting:
						return "2131231019";
					case PresenceStatus64_Android.Code.SameTime_Active:
						return "2131231017";
					case PresenceStatus64_Android.Code.SameTime_Away:
						return "2131231018";
					case PresenceStatus64_Android.Code.SameTime_DND:
						return "2131231020";
					default:
						return "0";
				}
			}
			case 2:
			{
				switch( status )
				{
					// UrgentInterruptionsOnly shares the string of Busy and BusyIdle, while
					// Blocked (1235) has no case and returns "0".
					case PresenceStatus64_Android.Code.OCS_UrgentInterruptionsOnly:
						return "2131231019";
					case PresenceStatus64_Android.Code.OCS_Available:
					case PresenceStatus64_Android.Code.OCS_AvailableIdle:
						return "2131231017";
					case PresenceStatus64_Android.Code.OCS_Busy:
					case PresenceStatus64_Android.Code.OCS_BusyIdle:
						return "2131231019";
					case PresenceStatus64_Android.Code.OCS_DND:
						return "2131231020";
					case PresenceStatus64_Android.Code.OCS_BeRightBack:
					case PresenceStatus64_Android.Code.OCS_Away:
						return "2131231018";
					case PresenceStatus64_Android.Code.OCS_Offline:
						return "2131231021";
					default:
						return "0";
				}
			}
			case 0:
			default:
			{
				switch( status )
				{
					case PresenceStatus64_Android.Code.NorriLio_Busy:
						return "2131231020";
					case PresenceStatus64_Android.Code.NorriLio_InMeeting:
					case PresenceStatus64_Android.Code.NorriLio_BeRightBack:
						return "2131231018";
					case PresenceStatus64_Android.Code.NorriLio_NoInterruptions:
					case PresenceStatus64_Android.Code.NorriLio_Unavailable:
						return "2131231019";
					case PresenceStatus64_Android.Code.NorriLio_Available:
						return "2131231017";
					// Unknown is 0, and so is SameTime_Offline, yet under this branch 0 gives "0"
					// rather than the Offline string.
					case PresenceStatus64_Android.Code.NorriLio_Unknown:
					default:
						return "0";
				}
			}
		}
	}
	
	/**
	 * Folds OCS variants onto base states only when presenceCategory is 2; any other category, and
	 * any OCS code without a case, comes back unchanged. For example (8000, 2) gives 6500, (1235,
	 * 2) gives -1, and (8000, 1) stays 8000.
	 */
	public static int getMapping( int status, int presenceCategory )
	{
		switch( presenceCategory )
		{
			case 2:
			{
				switch( status )
				{
					case PresenceStatus64_Android.Code.OCS_UrgentInterruptionsOnly:
					case PresenceStatus64_Android.Code.OCS_BusyIdle:
					{
						return PresenceStatus64_Android.Code.OCS_Busy;
					}
					case PresenceStatus64_Android.Code.OCS_Blocked:
					{
						return PresenceStatus64_Android.Code.OCS_Unknown;
					}
					case PresenceStatus64_Android.Code.OCS_AvailableIdle:
					{
						return PresenceStatus64_Android.Code.OCS_Available;
					}
				}
				// Reached for codes with no special case, such as 3500, which then fall to the
				// final return unchanged.
				break;
			}
		}
		
		return status;
	}
	
	/**
	 * A new array is built on every call, so a caller that edits it does not affect later calls.
	 * Type 0 and unknown types get the NorriLio list; no list contains an Unknown code, and the
	 * OCS list leaves out the idle, blocked and urgent variants that getMapping folds away.
	 */
	public static int[] getPresenceStates( int type )
	{
		// Every code returned for a type has a case in getIconFileName and in
		// getPresenceStatusString under the same number, so none of them falls back to "0" or to
		// R.string.Unknown.
		switch( type )
		{
			case 2:
				return new int[] {
										PresenceStatus64_Android.Code.OCS_Available,
										PresenceStatus64_Android.Code.OCS_Busy,
										PresenceStatus64_Android.Code.OCS_DND,
										PresenceStatus64_Android.Code.OCS_BeRightBack,
										PresenceStatus64_Android.Code.OCS_Away,
										PresenceStatus64_Android.Code.OCS_Offline
				};
			case 1:
				return new int[] {
										PresenceStatus64_Android.Code.SameTime_Offline,
										PresenceStatus64_Android.Code.SameTime_InMeeting,
										PresenceStatus64_Android.Code.SameTime_Active,
										PresenceStatus64_Android.Code.SameTime_Away,
										PresenceStatus64_Android.Code.SameTime_DND
				};
			case 0:
			default:
				return new int[] {
										PresenceStatus64_Android.Code.NorriLio_Available,
										PresenceStatus64_Android.Code.NorriLio_BeRightBack,
										PresenceStatus64_Android.Code.NorriLio_Busy,
										PresenceStatus64_Android.Code.NorriLio_InMeeting,
										PresenceStatus64_Android.Code.NorriLio_NoInterruptions,
										PresenceStatus64_Android.Code.NorriLio_Unavailable
				};
		}
	}
	
	/**
	 * Returns an R.string resource id, not text. Any status without a match in its system's table
	 * breaks out to R.string.Unknown. System 0 and unlisted systems map the same NorriLio codes
	 * to different string ids.
	 */
	public static int getPresenceStatusString( int status, int system )
	{
		switch( system )
		{
			case 0:
			{
				switch( status )
				{
					case PresenceStatus64_Android.Code.NorriLio_Busy:
						return R.string.presence_do_not_disturb;
					case PresenceStatus64_Android.Code.NorriLio_InMeeting:
						return R.string.presence_be_right_back;
					case PresenceStatus64_Android.Code.NorriLio_BeRightBack:
						return R.string.presence_unavailable;
					case PresenceStatus64_Android.Code.NorriLio_NoInterruptions:
						return R.string.presence_busy;
					case PresenceStatus64_Android.Code.NorriLio_Unavailable:
						return R.string.presence_in_meeting;
					case PresenceStatus64_Android.Code.NorriLio_Available:
						return R.string.presence_available;
				}
				// The break leads to R.string.Unknown, which is also the result for
				// NorriLio_Unknown, since it has no case.
				break;
			}
			case 1:
			{
				switch( status )
				{
					case PresenceStatus64_Android.Code.SameTime_Offline:
						return R.string.presence_unavailable;
					case PresenceStatus64_Android.Code.SameTime_InMeeting:
						return R.string.presence_in_meeting;
					case PresenceStatus64_Android.Code.SameTime_Active:
						return R.string.presence_available;
					case PresenceStatus64_Android.Code.SameTime_Away:
						return R.string.Away;
					case PresenceStatus64_Android.Code.SameTime_DND:
						return R.string.presence_do_not_disturb;
				}
				break;
			}
			case 2:
			{
				// Blocked (1235) has no case and gives R.string.Unknown, which lines up with
				// getMapping turning it into OCS_Unknown.
				switch( status )
				{
					case PresenceStatus64_Android.Code.OCS_UrgentInterruptionsOnly:
						return R.string.Busy;
					case PresenceStatus64_Android.Code.OCS_Available:
					case PresenceStatus64_Android.Code.OCS_AvailableIdle:
						return R.string.Available;
					case PresenceStatus64_Android.Code.OCS_Busy:
					case PresenceStatus64_Android.Code.OCS_BusyIdle:
						return R.string.Busy;
					case PresenceStatus64_Android.Code.OCS_DND:
						return R.string.NoInterruptions;
					case PresenceStatus64_Android.Code.OCS_BeRightBack:
						return R.string.BeRightBack;
					case PresenceStatus64_Android.Code.OCS_Away:
						return R.string.Away;
					case PresenceStatus64_Android.Code.OCS_Offline:
						return R.string.Offline;
				}
				break;
			}
			// Reached for any system number other than 0, 1 or 2, such as 3 or -1.
			default:
			{
				switch( status )
				{
					case PresenceStatus64_Android.Code.NorriLio_Busy:
						return R.string.NoInterruptions;
					case PresenceStatus64_Android.Code.NorriLio_InMeeting:
						return R.string.BeRightBack;
					case PresenceStatus64_Android.Code.NorriLio_BeRightBack:
						return R.string.Unavailable;
					case PresenceStatus64_Android.Code.NorriLio_NoInterruptions:
						return R.string.Busy;
					case PresenceStatus64_Android.Code.NorriLio_Unavailable:
						return R.string.InMeeting;
					case PresenceStatus64_Android.Code.NorriLio_Available:
						return R.string.Available;
				}
				break;
			}
		}
		
		return R.string.Unknown;
	}
	
	/**
	 * A single PresenceMediaStatus64 is returned whatever its type. In a Vector, items of other
	 * classes are skipped and the first item whose type matches supplies the status.
	 */
	private int getMediaStatus( int type )
	{
		Object mediaStatus = this.getPropertyByName( "mediaStatus" );
		
		// in case of a MediaStatus64 we just return the status despite of the type.
		if ( mediaStatus instanceof PresenceMediaStatus64 )
		{
			PresenceMediaStatus64 item = (PresenceMediaStatus64)mediaStatus;
			return item.getStatus();
		}
		if ( mediaStatus instanceof Vector )
		{
			Vector mediaStatusList = (Vector)mediaStatus;
			int count = mediaStatusList.size();
			
			for( int i = 0 ; i < count ; ++i )
			{
				Object item = mediaStatusList.elementAt( i );
				
				if ( item instanceof PresenceMediaStatus64 )
				{
					PresenceMediaStatus64 mediaStatus64 = (PresenceMediaStatus64)item;
					// The first match wins, so a later entry of the same type is never read.
					if ( mediaStatus64.getType() == type )
						return mediaStatus64.getStatus();
				}
			}
		}
		
		// A null property, a property of another class, or a list with no matching type all give
		// 0.
		return 0;
	}
	
	/**
	 * Changes only an existing entry. A single PresenceMediaStatus64 is updated whatever its type.
	 * With no matching entry, a null property or another class, nothing is added and the call has
	 * no effect.
	 */
	private void setMediaStatus( int type, int status )
	{
		Object mediaStatus = this.getPropertyByName( "mediaStatus" );
		
		if ( mediaStatus instanceof PresenceMediaStatus64 )
		{
			PresenceMediaStatus64 item = (PresenceMediaStatus64)mediaStatus;
			item.setStatus( status );
		}
		else if ( mediaStatus instanceof Vector )
		{
			Vector mediaStatusList = (Vector)mediaStatus;
			int count = mediaStatusList.size();
			
			for( int i = 0 ; i < count ; ++i )
			{
				Object item = mediaStatusList.elementAt( i );
				
				if ( item instanceof PresenceMediaStatus64 )
				{
					PresenceMediaStatus64 mediaStatus64 = (PresenceMediaStatus64)item;
					if ( mediaStatus64.getType() == type )
					{
						mediaStatus64.setStatus( status );
						// Stops at the first match, so later entries of the same type keep their
						// old status; this mirrors getMediaStatus, which reads only the first one.
						return;
					}
				}
			}
		}
	}

	@Override
	public SoapSerializableDescriptor getDescriptor( int index )
	{
		// descriptors holds one entry, so any index other than 0 throws
		// ArrayIndexOutOfBoundsException.
		return descriptors[ index ];
	}

	//----------------------------------------------------------------------------------------------------------------------

	public String getFreeFormNote()
	{
		return this.getStringPropertyByName( "freeFormNote" );
	}
	
	public String getLocation()
	{
		return this.getStringPropertyByName( "location" );
	}

	public String getTimeZone()
	{
		return this.getStringPropertyByName( "timeZone" );
	}
	
	public String getUserId()
	{
		// Casts the raw property instead of using getStringPropertyByName as the other string
		// getters do, so a non-String value throws ClassCastException.
		return (String)this.getPropertyByName( "userId" );
	}
	
	public int getUserStatus()
	{
		// The value is unboxed from Integer, so a null property throws NullPointerException.
		return (Integer)this.getPropertyByName( "userStatus" );
	}
	
	public int getVoiceDeviceStatus()
	{
		// Type 0 is the entry read as the voice device, and setVoiceDeviceStatus writes that same
		// entry.
		return this.getMediaStatus( 0 );
	}
	
	public void setFreeFormNote( String note )
	{
		this.setPropertyByName( "freeFormNote", note );
	}
	
	public void setLocation( String location )
	{
		this.setPropertyByName( "location", location );
	}
			
	public void setTimeZone( String timeZone )
	{
		this.setPropertyByName( "timeZone", timeZone );
	}

	public void setUserStatus( int status )
	{
		this.setPropertyByName( "userStatus", status );
	}
	
	public void setVoiceDeviceStatus( int status )
	{
		// Has no effect unless an entry of type 0, or a single PresenceMediaStatus64, is already
		// present.
		this.setMediaStatus( 0, status );
	}

}
