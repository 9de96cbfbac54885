/*
 * Represents one call-history entry as a set of serialized properties, with nested CallDirection
 * and CallType objects and vectors of CallerInfo for parties B and C. Readers first decode
 * direction and call type. Those two values decide whether the remote address and caller infos
 * come from party B or party C, and they combine into a RecordType code used for labels and icons.
 * Display strings, the contact lookup and the creation date are computed on demand from the
 * owner's time zone and localization, and three of them are cached in fields once non-null. A
 * static comparer orders records newest first, and a static matcher pairs records by id or by
 * creation time.
 */
package com.jalnoren.osmc.webservice.journal;

import com.jalnoren.Date;
import com.jalnoren.IComparer;
import com.jalnoren.ILocalization;
import com.jalnoren.IMatcher;
import com.jalnoren.Resources;
import com.jalnoren.osmc.ILocalUser;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.osmc.webservice.contact.BasicContact64;
import com.jalnoren.ui.Image;

import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class JournalRecord extends SoapSerializable
{
    /**
     * Builds a locally created record marked Established. It stores remoteAddress as both deviceB
     * and deviceC, and the same one-element CallerInfo vector as both callerInfoB and callerInfoC,
     * so getRemoteAddress and getDisplayName give the same answer whichever party their rules
     * select. Any exception during building is printed and null is returned, so callers must check
     * for null.
     */
    public static JournalRecord createJournalRecord(boolean isIncoming, String remoteAddress, String displayName, long createdTimeStamp, long durationTimeStamp)
    {
        try
        {
            JournalRecord journalRecordToAdd = new JournalRecord();
            CallDirection callDirection = new CallDirection();
            if (isIncoming)
            {
            	callDirection.setDirection(CallDirection.DirectionID.Incoming);
            }
            else
            {
            	callDirection.setDirection(CallDirection.DirectionID.Outgoing);
            }
            
            journalRecordToAdd.setPropertyByName("direction", callDirection);
            journalRecordToAdd.setPropertyByName("deviceB", remoteAddress);
            journalRecordToAdd.setPropertyByName("deviceC", remoteAddress);
            
            CallType callType = new CallType();
            callType.setCallType(CallType.TypeID.Established);
            journalRecordToAdd.setPropertyByName("callType", callType);

            CallerInfo ci = new CallerInfo();
            
            ci.setPropertyByName("displayName", displayName);
            
            Vector callerInfos = new Vector();
            callerInfos.add(ci);
            
            journalRecordToAdd.setPropertyByName("callerInfoB", callerInfos);
            journalRecordToAdd.setPropertyByName("callerInfoC", callerInfos);

            
            journalRecordToAdd.setPropertyByName("displayName", displayName);
            // createdTime is kept in whole seconds as a string. The division truncates the
            // milliseconds, so 5,999 ms becomes "5", which getCreatedTimeStamp later reads back as
            // 5,000 ms.
            journalRecordToAdd.setPropertyByName("createdTime", Long.toString(createdTimeStamp / 1000));
            journalRecordToAdd.setPropertyByName("duration", durationTimeStamp);
            return journalRecordToAdd;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }

	/**
	 * Combined direction-and-outcome codes derived by getRecordType; getString gives the
	 * localization key and getIconFileName gives the image path for each code.
	 */
	public static class RecordType
	{
		public static final int Unknown            = 0;
	    public static final int Incoming_OK        = 1;
	    public static final int Incoming_Failed    = 2;
	    public static final int Incoming_Busy      = 3;
	    public static final int Incoming_Picked    = 4;
	    public static final int Outgoing_OK        = 5;
	    public static final int Outgoing_Failed    = 6;
	    public static final int Outgoing_Busy      = 7;
	    public static final int Outgoing_Picked    = 8;
	    public static final int Incoming_Conference = 9;
	    public static final int Outgoing_Conference = 10;
	    
	    /**
	     * Returns the constant's own name as text, which getFriendlyString uses as the
	     * localization key. A code outside 0 to 10 gives an empty string.
	     */
	    public static String getString(int callType)
	    {
	        switch (callType)
	        {
	            case Unknown:
	                return "Unknown";
	            case Incoming_OK:
	            	return "Incoming_OK";
	            case Incoming_Failed:
	            	return "Incoming_Failed";
	            case Incoming_Busy:
	            	return "Incoming_Busy";
	            case Incoming_Picked:
	            	return "Incoming_Picked";
	            case Incoming_Conference:
	                return "Incoming_Conference";
	            case Outgoing_OK:
	            	return "Outgoing_OK";
	            case Outgoing_Failed:
	            	return "Outgoing_Failed";
	            case Outgoing_Busy:
	            	return "Outgoing_Busy";
	            case Outgoing_Conference:
	                return "Outgoing_Conference";
	            case Outgoing_Picked:
	            	return "Outgoing_Picked";
	        }
	        return "";
	    }

	    public static String getFriendlyString(ILocalization localization, int callType)
	    {
	        return localization.getLocalized(getString(callType));
	    }


	    /**
	     * Resolves the path from getIconFileName through the shared Resources instance, so an
	     * unmatched code still gets the Unknown image.
	     */
	    public static Image getIcon(int callType)
	    {
	        return Resources.getInstance().getImage(getIconFileName(callType));
	    }

	    
	    /**
	     * Codes that are not listed fall through to the same Unknown image path as code 0.
	     */
	    public static String getIconFileName(int callType)
	    {
	        switch (callType)
	        {
	            case Unknown:
	                return "Images/Journal/sg_Unknown_en_20x20_32";
	            case Incoming_OK:
	                return "Images/Journal/sg_IncallOk_en_20x20_32";
	            case Incoming_Failed:
	                return "Images/Journal/sg_IncallFailed_en_20x20_32";
	            case Incoming_Busy:
	                return "Images/Journal/sg_InCallBusy_en_20x20_32";
	            case Incoming_Picked:
	                return "Images/Journal/sg_PickIncomingCall_en_20x20_32";
	            case Incoming_Conference:
	                return "Images/Journal/sg_InConference_en_20x20_32";
	            case Outgoing_OK:
	                return "Images/Journal/sg_OutCallOk_en_20x20_32";
	            case Outgoing_Failed:
	                return "Images/Journal/sg_OutCallFailed_en_20x20_32";
	            case Outgoing_Busy:
	                return "Images/Journal/sg_OutCallBusy_en_20x20_32";
	            case Outgoing_Conference:
	                return "Images/Journal/sg_OutConference_en_20x20_32";
	            case Outgoing_Picked:
	                return "Images/Journal/sg_PickOutCall_en_20x20_32";
	        }
	        return "Images/Journal/sg_Unknown_en_20x20_32";
	    }


	}
	
	/**
	 * The order of the entries fixes the index passed with each one, from 0 to 14. callType and
	 * direction hold nested objects, the two callerInfo entries hold vectors, and the rest are
	 * strings.
	 */
	private static final SoapSerializableDescriptor[] descriptors =
	{	
		// 0.
		new SoapSerializableDescriptor(
				28673, 
				0, 
				new SoapPropertyInfo[]
				{
					new SoapPropertyInfo("callerInfoB", 	PropertyInfo.VECTOR_CLASS, 	new PropertyInfo(SoapSerializable.class), 0),	
					new SoapPropertyInfo("callerInfoC", 	PropertyInfo.VECTOR_CLASS, 	new PropertyInfo(SoapSerializable.class), 1),
					new SoapPropertyInfo("callGroupId", 	PropertyInfo.STRING_CLASS, 	2),
					new SoapPropertyInfo("callId",			PropertyInfo.STRING_CLASS,	3),
					new SoapPropertyInfo("callType", 		SoapSerializable.class, 	4),
					new SoapPropertyInfo("createdTime", 	PropertyInfo.STRING_CLASS,	5),
					new SoapPropertyInfo("deviceA", 		PropertyInfo.STRING_CLASS,	6),
					new SoapPropertyInfo("deviceB", 		PropertyInfo.STRING_CLASS,	7),
					new SoapPropertyInfo("deviceC", 		PropertyInfo.STRING_CLASS,	8),
					new SoapPropertyInfo("direction", 		SoapSerializable.class,		9),
					new SoapPropertyInfo("duration", 		PropertyInfo.STRING_CLASS,	10),
					new SoapPropertyInfo("recordId", 		PropertyInfo.STRING_CLASS,	11),
					new SoapPropertyInfo("userId", 			PropertyInfo.STRING_CLASS,	12),
					new SoapPropertyInfo("intDevB", 		PropertyInfo.STRING_CLASS,	13),
					new SoapPropertyInfo("intDevC", 		PropertyInfo.STRING_CLASS,	14)
				})
	};
	
	/**
	 * Cache for getCreatedDateString. It stays null when the record is from today and exceptToday
	 * was requested, so that case is recomputed on every call.
	 */
	private String createdDateString;
	/**
	 * Cache for getCreatedTimeString, filled on the first call that has a date.
	 */
	private String createdTimeString;
	/**
	 * Cached contact from getContact. getDisplayName reads this field directly, so the contact
	 * only helps there after getContact has run.
	 */
	private BasicContact64 contact;
	
	
	/**
	 * Returns the raw two-letter code stored under the callType property, for example "ES", rather
	 * than a TypeID integer. It returns an empty string when the lookup gives null.
	 */
	public String getCallType()
	{
		String rval = this.getStringPropertyByName("callType.enumValue");
		
		if(rval != null)
		{
			return rval;
		}
		return "";
	}
	
	/**
	 * Looks the contact up by remote address only when that address is non-empty, and caches a
	 * contact once found. If the owner returns null, the lookup repeats on the next call.
	 */
	public BasicContact64 getContact(ILocalUser owner)
	{
		if(contact == null)
		{
			String communicationAddress = this.getRemoteAddress();
			
			if (communicationAddress != null)
			{
				if (communicationAddress.length() <= 0)
				{
					communicationAddress = null;
				}
			}

			if (communicationAddress != null)
			{
				contact = owner.getContactByCommunicationAddress(this.getRemoteAddress());
			}
		}
		return contact;
	}
	
    /**
     * The first computed string is reused on later calls even if owner, localization or
     * exceptToday change. Only a null result, such as today's date with exceptToday set, is
     * retried.
     */
    public String getCreatedDateString(ILocalUser owner, ILocalization localization, boolean exceptToday)
    {
        if (createdDateString == null)
        {
	        Date createdDate = this.getCreatedDateTime();
	        
	        if (createdDate != null)
	        {
	        	// Shifts the date into the owner's current time zone before the today check, so
	        	// the check uses the local calendar day.
	        	createdDate = owner.getCurrenTimeZone().getLocalDate(createdDate);
	            if (exceptToday)
	            {
	            	boolean isToday = createdDate.isToday();
	                if (isToday == true)
	                {
	                    createdDateString = null;
	                }
	                else
	                {
	                    createdDateString = createdDate.getDateString(localization);
	                }
	            }
	            else
	            {
	                createdDateString = createdDate.getDateString(localization);
	            }
	        }
        }
        return createdDateString;
    }

    public Date getCreatedDateTime()
    {
    	long createdTimeStamp = this.getCreatedTimeStamp();
        return new Date(createdTimeStamp);
    }

    /**
     * Unlike the cached getters, this shifts the raw timestamp by the zone's full offset itself,
     * formats with the caller's pattern and recomputes on every call. It returns null for today's
     * records when exceptToday is set.
     */
    public String getCreatedString(ILocalUser owner, String format, boolean exceptToday)
    {
    	long createdTimeStamp = this.getCreatedTimeStamp();
    	
		long fullOffset = owner.getCurrenTimeZone().getFullOffset();
		createdTimeStamp += fullOffset;
    	
        Date date = new Date(createdTimeStamp);
        if (exceptToday && date.isToday())
        {
            return null;
        }
        return date.getString_Fast(format);
    }

    // The server stores the creation time in seconds; returns milliseconds.
    public long getCreatedTimeStamp()
    {
    	String timeString = this.getStringPropertyByName("createdTime");
    	if(timeString == null)
    	{
    		return 0;
    	}
    	
        // Example: "90" parses to 90 and yields 90,000 ms. The text is parsed as an int, then
        // widened so the multiplication is done in long.
        long value = Integer.valueOf(timeString).longValue();
        return value * 1000;
    }

    /**
     * Caches the localized time of day after converting to the owner's time zone; unlike the date
     * string, it has no exception for today.
     */
    public String getCreatedTimeString(ILocalUser owner, ILocalization localization)
    {
        if (createdTimeString == null)
        {
            Date createdDate = this.getCreatedDateTime();
            if (createdDate != null)
            {
            	createdDate = owner.getCurrenTimeZone().getLocalDate(createdDate);
            	createdTimeString = createdDate.getTimeString(localization);
            }
        }
        return createdTimeString;
    }
    
    @Override
    public SoapSerializableDescriptor getDescriptor(int classID)
    {
    	// The table holds one descriptor, so classID must be 0.
    	return descriptors[classID];
    }

	public String getDeviceA()
	{
		return this.getStringPropertyByName("deviceA");
	}    
    
	/**
	 * Decodes the nested CallType to a TypeID code. A missing or differently typed property gives
	 * 0, which is TypeID.Unknown.
	 */
	private int getCallTypeId()
	{
        Object value = getPropertyByName("callType");

        if (value instanceof CallType )
        {
        	return ((CallType)value).getCallType();
        }
        return 0;
	}
	
    private Vector getCallerInfoB()
    {
        return this.getVectorPropertyByName("callerInfoB");
    }

    private Vector getCallerInfoC()
    {
        return this.getVectorPropertyByName("callerInfoC");
    }

	private String getDeviceB()
	{
		return this.getStringPropertyByName("deviceB");
	}
	
	private String getDeviceC()
	{
		return this.getStringPropertyByName("deviceC");
	}
	
    /**
     * Returns DirectionID.Unknown when the direction property is absent or not a CallDirection.
     */
    private int getDirectionId()
    {
        Object value = getPropertyByName("direction");

        if (value instanceof CallDirection)
        {
            return ((CallDirection) value).getDirection();
        }
        return CallDirection.DirectionID.Unknown;
    }
    
    // Redirected or picked calls that are not incoming take the caller infos of party C.
    private Vector getActiveCallerInfos()
    {
        // The selection matches getRemoteAddress, so the name and the address come from the same
        // party; for example, Redirected with an Unknown direction takes party C.
        int direction = getDirectionId();
        int callType = getCallTypeId();

        Vector ci = null;

        if (callType == CallType.TypeID.Redirected  || callType == CallType.TypeID.PickedByOtherDevice || callType == CallType.TypeID.PickedFromOtherDevice)
        {
            if (direction == CallDirection.DirectionID.Incoming)
            {
                ci = getCallerInfoB();
            }
            else
            {
                ci = getCallerInfoC();
            }
        }
        else
        {
            ci = getCallerInfoB();
        }
        return ci;
    }

    /**
     * Falls back in order to the first CallerInfo of the active party, the cached contact's name,
     * the remote address, and then the localized "UnknownAddress" text. Only null triggers a
     * fallback, so an empty display name from the server is returned as it is.
     */
    public String getDisplayName(ILocalUser owner, ILocalization localization)
    {
        String out = null;
        
        Vector callerInfos = getActiveCallerInfos();
        
        if (callerInfos != null && callerInfos.size() > 0)
        {
        	try
        	{
        		CallerInfo ci = (CallerInfo) callerInfos.elementAt(0);
        		if (ci != null)
        		{
        			out = ci.getDisplayName();
        		}
        	}
            catch (Exception e)
            {
                // An element that is not a CallerInfo makes the cast fail; the exception is
                // swallowed, so the chain continues with the contact.
                out = null;
            }
        }

        if (out == null && contact != null)
        {
            out = contact.getDisplayName();
        }
        if (out == null)
        {
            out = getRemoteAddress();
        }
        if (out == null)
        {
            out = localization.getLocalized("UnknownAddress");
        }

        return out;
    }
    
    public static IComparer getComparer() 
    {
    	return comparer;
    }
    
    // Sorts records newest first.
	private static final IComparer comparer = (new IComparer() 
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			// Example: timestamps 2,000 and 1,000 give -1, which places the 2,000 record first.
			// Equal timestamps compare as 0, and equals relies on that.
			long d1 = ((JournalRecord) o1).getCreatedTimeStamp();
			long d2 = ((JournalRecord) o2).getCreatedTimeStamp();
			
			if (d1 > d2)
	        {
	            return -1;
	        }
	        if (d1 < d2)
	        {
	            return +1;
	        }
	        return 0;
		}
		
		@Override
		public boolean equals(Object o1, Object o2)
		{
			return compare(o1, o2) == 0;
		}
	});
    
	public static IMatcher getMatcher()
	{
		return matcher;
	}
	
    // Matches by record id, or by creation time when either id is missing.
    private static final IMatcher matcher = (new IMatcher()
	{
		@Override
		public boolean match(Object o1, Object o2)
		{
			JournalRecord jr1 = (JournalRecord) o1;
			String recordId1 = jr1.getRecordId();
			
			JournalRecord jr2 = (JournalRecord) o2;
			String recordId2 = jr2.getRecordId();
			
			// When both ids are present they alone decide, so records with different ids never
			// match even if they share a creation time. The id comparison is case-sensitive.
			if(recordId1 != null && recordId2 != null)
			{
				return recordId1.equals(recordId2);
			}

			// If either id is null, equal creation seconds are enough for a match, so two
			// different calls created in the same second match.
			long d1 = jr1.getCreatedTimeStamp();
			long d2 = jr2.getCreatedTimeStamp();
			return d1 == d2;
		}
	});
	
	public String getRecordId()
	{
		// Casts the raw property to String directly, unlike the other getters, which use
		// getStringPropertyByName.
		return (String) this.getPropertyByName("recordId");
	}

    /**
     * Example: direction Incoming with NotAnswered (3) gives Incoming_Failed (2). A call type of
     * Unknown counts as a successful call, Busy and IncomingBusy both map to the Busy code, and
     * the three redirect or pickup types map to Picked.
     */
    public int getRecordType()
    {
        int callTypeId = getCallTypeId();
        int direction = getDirectionId();
        int callType = RecordType.Unknown;
        if (direction == CallDirection.DirectionID.Incoming)
        {
            switch (callTypeId)
            {
                case CallType.TypeID.Unknown:
                case CallType.TypeID.Established:
                    callType = RecordType.Incoming_OK;
                    break;
                case CallType.TypeID.NotAnswered:
                    callType = RecordType.Incoming_Failed;
                    break;
                case CallType.TypeID.IncomingBusy:
                case CallType.TypeID.Busy:
                    callType = RecordType.Incoming_Busy;
                    break;
                case CallType.TypeID.Conference:
                    callType = RecordType.Incoming_Conference;
                    break;
                case CallType.TypeID.Redirected:
                case CallType.TypeID.PickedByOtherDevice:
                case CallType.TypeID.PickedFromOtherDevice:
                    callType = RecordType.Incoming_Picked;
                    break;
                default:
                    callType = RecordType.Unknown;
                    break;
            }
        }
        else if (direction == CallDirection.DirectionID.Outgoing)
        {
            switch (callTypeId)
            {
                case CallType.TypeID.Unknown:
                case CallType.TypeID.Established:
                    callType = RecordType.Outgoing_OK;
                    break;
                case CallType.TypeID.NotAnswered:
                    callType = RecordType.Outgoing_Failed;
                    break;
                case CallType.TypeID.IncomingBusy:
                case CallType.TypeID.Busy:
                    callType = RecordType.Outgoing_Busy;
                    break;
                case CallType.TypeID.Conference:
                    callType = RecordType.Outgoing_Conference;
                    break;
                case CallType.TypeID.Redirected:
                case CallType.TypeID.PickedByOtherDevice:
                case CallType.TypeID.PickedFromOtherDevice:
                    callType = RecordType.Outgoing_Picked;
                    break;
                default:
                    callType = RecordType.Unknown;
                    break;
            }
        }
        else if (direction == CallDirection.DirectionID.Unknown && callTypeId == CallType.TypeID.Conference)
        {
            callType = RecordType.Outgoing_Conference;
        }
        return callType;
    }
    
    // Redirected or picked calls that are not incoming take the address of party C.
    public String getRemoteAddress()
    {
        String address;
        int direction = getDirectionId();
        int callType = getCallTypeId();

        // For example, PickedByOtherDevice with direction Outgoing reads deviceC, while an
        // Established call reads deviceB in either direction.
        if (callType == CallType.TypeID.Redirected || callType == CallType.TypeID.PickedByOtherDevice || callType == CallType.TypeID.PickedFromOtherDevice)
        {
            if (direction == CallDirection.DirectionID.Incoming)
            {
                address = getDeviceB();
            }
            else
            {
                address = getDeviceC();
            }
        }
        else
        {
        	address = getDeviceB();
        }
        return address;
    }
    
	public String getUserId()
	{
		return this.getStringPropertyByName("userId");
	}
	
	public void setRecordId(String id)
	{
		this.setPropertyByName("recordId", id);
	}
	
	/**
	 * Supplies a new, empty JournalRecord through createInstance for the serialization layer.
	 */
	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new JournalRecord();
		}
	}
	


}
