/*
 * Carries a user's devices, named device lists, preferred list id and preferred target as one
 * SOAP-serializable record. The getters smooth over the shape of the decoded data: a property
 * holding a single object comes back wrapped in a one-element Vector, and a missing or unexpected
 * value comes back as null. The static comparer orders a mixed list of Device and NamedDeviceList
 * items for display, and the matcher pairs items of the same class by id so that old and new lists
 * can be merged.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.IComparer;
import com.jalnoren.IMatcher;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class DeviceList extends SoapSerializable
{
	/**
	 * Factory used by the serialization layer to get an empty DeviceList before filling it.
	 */
	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new DeviceList();
		}

	}

	private static final SoapSerializableDescriptor[] descriptors =
	{
		new SoapSerializableDescriptor // DeviceList
		(
			20518,
			0,
			new SoapPropertyInfo[]
			{
				new SoapPropertyInfo("devList", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 0),
				new SoapPropertyInfo("userId", SoapSerializable.class, 1),
				new SoapPropertyInfo("namedDeviceLists", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 2),
				new SoapPropertyInfo("preferredNamedDeviceListId", PropertyInfo.STRING_CLASS, 3), 
				new SoapPropertyInfo("preferredTarget", SoapSerializable.class, 4) 

			}
		)
	};

	public DeviceList()
	{
	}

	/**
	 * Fills the properties from the encoded text by way of setBinary64.
	 */
	public DeviceList(String binary64, int serial)
	{
		super();
		setBinary64(binary64, serial);
	}

	public static IComparer getComparer()
	{
		// A fresh comparer is built on every call; it keeps no state.
		return new IComparer()
		{

			public int compare(Object item, Object key)
			{
				int result = 0;
				Device device = null;
				Device keyDevice = null;
				NamedDeviceList namedDeviceList = null;
				String keyString = null;
				String objectString = null;
			
				// A device always sorts before a named list, whichever side each is on.
				if(item instanceof Device)
				{
					if(key instanceof NamedDeviceList)
					{
						return -1;
					}
					else
					{
					    device = (Device)item;
					    objectString = device.getDisplayName();
					}
				}
				else if(item instanceof NamedDeviceList)
				{
					if(key instanceof Device)
					{
						return 1;
					}
					else
					{
					    namedDeviceList = (NamedDeviceList)item;
					    objectString = namedDeviceList.getDisplayName();
					}
				}
				if(key instanceof Device)
				{
				    keyDevice = (Device)key;
					keyString = keyDevice.getDisplayName();
				}
				else if(key instanceof NamedDeviceList)
				{
					namedDeviceList = (NamedDeviceList)key;
					keyString = namedDeviceList.getDisplayName();
				}
			
				// The special ranks apply only when both sides are devices, in this order:
				// autopilot first, then ONS devices, then type 7 devices. Two autopilot devices
				// fall through to the ONS check and then to their names.
				if (device != null && keyDevice != null)
				{
					if (device.isOsmoAutoPilot() && !keyDevice.isOsmoAutoPilot())
					{
						return -1; // auto pilot wins
					}
					else if (keyDevice.isOsmoAutoPilot() && !device.isOsmoAutoPilot())
					{
						return 1;
					}
					
					//---------------------------------------------------------------
                    // Show ONS device first
					//---------------------------------------------------------------
					if (device.isONSDevice() && !keyDevice.isONSDevice())
					{
						return -1; // ons wins
					}
					else if (keyDevice.isONSDevice() && !device.isONSDevice())
					{
						return 1;
					}
					
					//---------------------------------------------------------------
                    // Show mobile devices before other devices
					//---------------------------------------------------------------
                    if (device.getType() == 7 && keyDevice.getType() != 7)
                    {
                        return -1; // Device wins
                    }
                    else if (keyDevice.getType() == 7 && device.getType() != 7)
                    {
                        return 1;
                    }    
				}
				
				// Names are compared case-sensitively; if either side has no name, or an item is
				// neither a Device nor a NamedDeviceList, the result is 0 and the two count as
				// equal.
				if (objectString != null && keyString != null)
				{
					result = objectString.compareTo(keyString);
				}
				return result;
			}

			public boolean equals(Object toCheck, Object key)
			{
				// Equality is defined by ordering, so two devices with the same rank and display
				// name are equal even with different ids.
				return (compare(toCheck, key) == 0);
			}

		};
	}

	public static IMatcher getMatcher()
	{
		return new IMatcher()
		{
			public boolean match(Object item, Object key)
			{
				// Items of different classes never match.
				if (item instanceof Device)
				{
					if (!(key instanceof Device))
						return false;
					String string0 = ((Device)item).getId();
					String string1 = ((Device)key).getId();
					// Ids must be exactly equal; two null ids match, one null id does not.
					return (string0 != null && string1 != null) ?
						string0.equals(string1) :
						string0 == string1;
				}
				else if (item instanceof NamedDeviceList)
				{
					if (!(key instanceof NamedDeviceList))
						return false;
					String string0 = ((NamedDeviceList)item).getId();
					String string1 = ((NamedDeviceList)key).getId();
					return (string0 != null && string1 != null) ?
						string0.equals(string1) :
						string0 == string1;
				}
				return false;
			}
		};
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

	public Vector getDeviceList()
	{
		Object devList = getPropertyByName("devList");
		
		// A single device may be decoded as the object itself rather than a Vector, so it is
		// wrapped to give callers one shape.
		if (devList instanceof Vector)
		{
			return (Vector)devList;
		}
		else if (devList instanceof Device)
		{
			Vector devices = new Vector(1);
			devices.addElement(devList);
			return devices;
		}
		// Null when the property is missing or holds anything else.
		return null;
	}

	public Vector getNamedDeviceLists()
	{
		Object obj = getPropertyByName("namedDeviceLists");
		if (obj instanceof Vector)
		{
			return (Vector)obj;
		}
		else if (obj instanceof NamedDeviceList)
		{
			Vector lists = new Vector(1);
			lists.addElement(obj);
			return lists;
		}
		return null;
	}

	public String getPreferredNamedDeviceListId()
	{
		return getStringPropertyByName("preferredNamedDeviceListId");
	}

	public Target getPreferredTarget()
	{
		Object target = getPropertyByName("preferredTarget");
		// Returns null unless the decoded value is a Target.
		if(target instanceof Target)
		{
			return (Target)target;
		}
		return null;
	}
}
