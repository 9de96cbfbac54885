/*
 * Models one device of a user as a SOAP-serializable record whose fields live in the base class's
 * property store under the names listed in the descriptor, so every getter and setter reads or
 * writes a named property rather than a Java field. Static helpers turn the numeric type, sub type
 * and ring-no-answer codes into display strings, localization keys and icon paths. Display name,
 * icon and the deletable, editable and displayable rules are all derived from the type, the sub
 * type and the ons and preferred flags. The one real field, the back reference to the owning
 * NamedDeviceList, is filled by NamedDeviceList.initializeItemList and kept across update.
 */
package com.jalnoren.osmc.webservice.user;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.osmo.OsmoApplication;
import com.jalnoren.IComparer;
import com.jalnoren.ILocalization;
import com.jalnoren.IMatcher;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.torrovo.osmo.R;

import org.fenbedex.serialization.PropertyInfo;

public class Device extends SoapSerializable
{
	/**
	 * Factory used by the serialization layer to get an empty Device before filling it.
	 */
	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new Device();
		}
	}


	/**
	 * Ring-no-answer timeout codes stored in ringNoAnswerTimeout; getRNAString maps each one to a
	 * text.
	 */
	public static class RNA
	{
		public static final int SystemDefault = 0;
		public static final int RNA_15 = 15;
		public static final int RNA_30 = 30;
		public static final int RNA_45 = 45;
		public static final int Unlimited = -1;
		public static final int MAX = 49;
	}

	/**
	 * The third argument of each property is its index, not its position in the array: allocated
	 * is listed eighth but carries index 14.
	 */
	private static final SoapSerializableDescriptor[] descriptors =
	{
		new SoapSerializableDescriptor // Device
		(
			20517,
			0,
			new SoapPropertyInfo[]
			{
				new SoapPropertyInfo("id", PropertyInfo.STRING_CLASS, 0),
				new SoapPropertyInfo("name", PropertyInfo.STRING_CLASS, 1),
				new SoapPropertyInfo("type", PropertyInfo.INTEGER_CLASS, 2),
				new SoapPropertyInfo("subType", PropertyInfo.INTEGER_CLASS, 3),
				new SoapPropertyInfo("address", PropertyInfo.STRING_CLASS, 4),
				new SoapPropertyInfo("technicalResourceId", PropertyInfo.STRING_CLASS, 5),
				new SoapPropertyInfo("ringNoAnswerTimeout", PropertyInfo.INTEGER_CLASS, 6),
				new SoapPropertyInfo("associated", PropertyInfo.BOOLEAN_CLASS, 7),
				new SoapPropertyInfo("allocated", PropertyInfo.BOOLEAN_CLASS, 14),
				new SoapPropertyInfo("assigned", PropertyInfo.BOOLEAN_CLASS, 8),
				new SoapPropertyInfo("registered", PropertyInfo.BOOLEAN_CLASS, 9), new SoapPropertyInfo("preferred", PropertyInfo.BOOLEAN_CLASS, 10),
				new SoapPropertyInfo("ons", PropertyInfo.BOOLEAN_CLASS, 11), new SoapPropertyInfo("preferable", PropertyInfo.BOOLEAN_CLASS, 12),
				new SoapPropertyInfo("onsable", PropertyInfo.BOOLEAN_CLASS, 13)
			}
		)
	};

	// Display names of the device sub types, indexed by sub type
	private static final String[] typeNames =
	{
		"Unknown 0", "Unknown 1", "Unknown 2", "Unknown 3", "Unknown 4", "Unknown 5",
		"Osmo Mobile", "Osmo Mobile Cellular", "Osmo Autopilot"
	};

	public static IComparer getComparer() { return DeviceList.getComparer(); }


	public static String getDeviceSubTypeString(int subType) 
	{
		String result = null;
		// Sub types past the table are formatted the same way as the placeholders, so 9 gives
		// "Unknown 9".
		if (subType < typeNames.length)
		{
			result = typeNames[subType];
		}
		else
		{
			result = "Unknown " + subType;
		}
		return result;
	}
	
	public static String getLocalizedTypeName(ILocalization localization, int type)
	{
		// The English type name doubles as the localization key, so type 2 looks up "SIP".
		return localization.getLocalized(getTypeName(type));
	}

	/**
	 * Created lazily on first use and then shared by every caller.
	 */
	private static IMatcher matcher = null;

	public static IMatcher getMatcher()
	{
		if (matcher == null)
		{
			matcher = new IMatcher()
			{
				public boolean match(Object item, Object key)
				{
					// Identical references, including two nulls, match; one null never matches.
					if (item == key)
						return true;
					if (item == null || key == null)
						return false;
					Device device = (Device)item;
					Device keyDevice = (Device)key;
					// Ids are compared ignoring case, unlike DeviceList.getMatcher, which is
					// exact.
					return (device.getId().equalsIgnoreCase(keyDevice.getId()));
				}
			};
		}
		return matcher;
	}

	public static String getRNAString(int deviceRNA)
	{
		// Codes not listed here, for example 20, fall through to the system default text.
		switch (deviceRNA)
		{
		case RNA.Unlimited:
		{
			return "RNAUnlimited";
		}
		case RNA.RNA_15:
		{
			return "15";
		}
		case RNA.RNA_30:
		{
			return "30";
		}
		case RNA.RNA_45:
		{
			return "45";
		}
		case RNA.SystemDefault:
		default:
		{
			return "RNASystemDefault";
		}
		}
	}

	public static String getTypeIconFileName(int type)
	{
		// Type 2 gives "Images/Device/SIP"; any unlisted type gives "Images/Device/Unknown".
		return "Images/Device/" + getTypeName(type);
	}

	public static String getTypeName(int type)
	{
		// Type 6 and anything above 7 have no name of their own and return "Unknown".
		switch (type)
		{
		case 0:
		{
			return "Phone";
		}
		case 1:
		{
			return "Fax";
		}
		case 2:
		{
			return "SIP";
		}
		case 3:
		{
			return "EMail";
		}
		case 4:
		{
			return "VoiceMail";
		}
		case 5:
		{
			return "Virtual";
		}
		case 7:
		{
			return "NorriLio";
		}
		default:
		{
			return "Unknown";
		}
		}
	}

	/**
	 * Back reference to the group holding this device; it is not one of the serialized properties.
	 */
	private NamedDeviceList namedDeviceList;

	public Device()
	{
		// A new device starts as type 0, the phone type.
		setType(0);
	}

	public Device(int type)
	{
		setType(type);
	}

	public String getAddress()
	{
		return (String)getPropertyByName("address");
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

	/**
	 * The checks run in order, so an ONS device is always shown as the desk phone, even with sub
	 * type 7 or 8; the sub type checks do not look at the type. Without an app context the
	 * resource cases are skipped, leaving the name, or the address when the name is null or empty.
	 */
	public String getDisplayName() 
	{
		String displayName = getName();
		Context context = OsmoApplication.getOsmoAppContext();
		if (isONSDevice() && context != null)
		    displayName = context.getResources().getString(R.string.DeskPhone);
		else if(this.getSubType() == 7 && context != null) 
		{
		    displayName = context.getResources().getString(R.string.cellular);
		}
		else if(this.getSubType() == 8 && context != null) 
		{
		    displayName = context.getResources().getString(R.string.auto_pilot);
		} 
		else if (TextUtils.isEmpty(displayName))
        {
            displayName = getAddress();
        }
		return displayName;
	}

	public String getId()
	{
		return (String)getPropertyByName("id");
	}

	public String getName()
	{
		return (String)getPropertyByName("name");
	}

	public NamedDeviceList getNamedDeviceList()
	{
		return namedDeviceList;
	}

	public int getRNA()
	{
		// Passes RNA.SystemDefault as the fallback value for the property.
		return getIntPropertyByNameNE("ringNoAnswerTimeout", RNA.SystemDefault);
	}

	public int getSubType()
	{
		return getIntPropertyByNameNE("subType", 0);
	}

	public int getType()
	{
		return getIntPropertyByNameNE("type", 0);
	}

	/**
	 * Types 4 and 7 are checked before the ONS flag, so they keep their own icons even when
	 * flagged ONS. Within type 7, sub type 8 gets the autopilot icon, 7 the cellular icon and
	 * every other sub type the wifi icon. All other devices use the home phone icon.
	 */
	public int getTypeIcon()
	{
		int iconID = R.drawable.sg_homephone_32x32_32;

		if (getType() == 4)
		{
			iconID = R.drawable.voicemail_blue32;
		}
		else if (getType() == 7)
		{
		    if(getSubType() == 8)
	        {
		        iconID = R.drawable.auto_pilot;
	        }
		    else if(getSubType() == 7)
            {
                iconID = R.drawable.cell_blue32;
            }
		    else
		    {
		        iconID = R.drawable.wifi_blue32;
		    }
		}
		else if (isONSDevice())
		{
			iconID = R.drawable.openstage_blue;
		}
		return iconID;
	}

	public String getRNAString()
	{
		return getRNAString(getRNA());
	}

	public boolean isDeletable()
	{ 
		// Voicemail type 4, type 7, ONS and preferred devices cannot be deleted.
		int type = getType();
        return (type != 4  
                && type != 7
				&& !isONSDevice() && !isPreferred());
	}

	public boolean isDisplayable() 
	{
	    // Only type 7 devices can be hidden; sub type 7 among them is still shown.
	    if(this.getType() != 7)
	    {
	        return true;
	    }
	    // Osmo Autopilot and Osmo Mobile devices are not displayed
	    if(this.getSubType() == 8)
	    {
	        return false;
	    }
	    
	    if(this.getSubType() == 6)
	    {
	        return false;
	    }
	    return true;
	}
	
	public boolean isEditable()
	{
		int type = this.getType();
		// Same rule as isDeletable, except that a preferred device can still be edited.
		return (type != 4 && type != 7 && !isONSDevice());
	}

	public boolean isONSDevice()
	{
		return getBooleanPropertyByNameNE("ons");
	}

	public boolean isOsmoAutoPilot()
	{
	    if(this.getType() == 7 && this.getSubType() == 8)
        {
	        return true;
        }
	    return false;
	}
	
	public boolean isOsmoMobile()
    {
        if(this.getType() == 7 && this.getSubType() == 6)
        {
            return true;
        }
        return false;
    }

	public boolean isOsmoMobileCellular()
    {
        if(this.getType() == 7 && this.getSubType() == 7)
        {
            return true;
        }
        return false;
    }
	
	public boolean isPreferable()
	{
		return getBooleanPropertyByNameNE("preferable");
	}

	public boolean isPreferred()
	{
		return getBooleanPropertyByNameNE("preferred");
	}

	public void setAddress(String address) 
	{
		setPropertyByName("address", address);
	}

	public void setAssigned(boolean assigned)
	{
		setPropertyByName("assigned", assigned);
	}

	public void setId(String id)
	{
		setPropertyByName("id", id);
	}


	public void setName(String name)
	{
		setPropertyByName("name", name);
	}

	public void setNamedDeviceList(NamedDeviceList namedDeviceList)
	{
		this.namedDeviceList = namedDeviceList;
	}

	public void setONS(boolean value)
	{
		setPropertyByName("ons", value);
	}

	public void setPreferrable(boolean preferrable)
	{
		// Writes the "preferable" property that isPreferable reads.
		setPropertyByName("preferable", preferrable);
	}

	public void setPreferred(boolean preferred)
	{
		setPropertyByName("preferred", preferred);
	}

	public void setRNA(int rna)
	{
		setPropertyByName("ringNoAnswerTimeout", rna);
	}

	public void setRegistered(boolean registered)
	{
		setPropertyByName("registered", registered);
	}
	
	public void setSubType(int subType)
	{
		setPropertyByName("subType", subType);
	}

	public void setType(int type)
	{
		setPropertyByName("type", type);
	}

	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public void update(SoapSerializable update)
	{
		// The back reference is taken from the incoming device before the base class copies its
		// properties; an update of another class keeps the current reference.
		if (update instanceof Device)
			namedDeviceList = ((Device)update).getNamedDeviceList();
		super.update(update);
	}
}
