/*
 * Serves a named group of devices both as a SOAP-serialized record and as an expandable group in a
 * UI list. The serialized devices live in the devices property, while items is a separate
 * responding list for the UI that holds nothing until initializeItemList copies the devices into
 * it and points each device back at this group. expanded and expanderRectangle are view state only
 * and are not serialized.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.ILocalization;
import com.jalnoren.collections.RespondingArrayList;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.ui.IListGroup;
import com.jalnoren.ui.Rectangle;

import java.util.Enumeration;
import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class NamedDeviceList extends SoapSerializable implements IListGroup 
{

	public static class Binary extends SoapSerializableBinary 
	{
		@Override
		public SoapSerializable createInstance() 
		{
			return new NamedDeviceList();
		}
	}

	private static final SoapSerializableDescriptor[] descriptors = 
	{
		new SoapSerializableDescriptor // NamedDeviceList
		(
			20534,
			0,
			new SoapPropertyInfo[]
			{
				new SoapPropertyInfo("id", PropertyInfo.STRING_CLASS, 0),
				new SoapPropertyInfo("name", PropertyInfo.STRING_CLASS, 1),
				new SoapPropertyInfo("devices", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 2),
				new SoapPropertyInfo("preferred", PropertyInfo.BOOLEAN_CLASS, 3)
			}
		)
	};

	/**
	 * Groups start out expanded.
	 */
	private boolean expanded = true;
	private Rectangle expanderRectangle;
	private RespondingArrayList items;

	public NamedDeviceList() 
	{
		items = new RespondingArrayList();
	}

	/**
	 * Stores the given vector as the devices property; items stays empty until initializeItemList
	 * runs.
	 */
	public NamedDeviceList(String id, String name, Vector<Device> devices, boolean preferred) 
	{
		super();
		items = new RespondingArrayList();
		setPropertyByName("id", id);
		setPropertyByName("name", name);
		setPropertyByName("devices", devices);
		setPropertyByName("preferred", preferred);
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index) 
	{
		return descriptors[index];
	}

	public Vector getDevices() 
	{
		return getVectorPropertyByName("devices");
	}

	public String getDisplayName() 
	{
		return this.getName();
	}

	public Rectangle getExpanderRectangle() 
	{
		return expanderRectangle;
	}

	public String getId() 
	{
		return getStringPropertyByName("id");
	}

	public int getItemCount() 
	{
		Vector devices = getDevices();
		// Counts the serialized devices, not the UI items, and gives 0 when there are none.
		return devices != null ? devices.size() : 0;
	}

	public Enumeration getItemEnumerator() 
	{
		return items.getEnumerator();
	}

	public RespondingArrayList getItems() 
	{
		return items;
	}

	public String getLocalizedName(ILocalization localization) 
	{
		return localization.getLocalized(getName());
	}

	public String getName() 
	{
		return getStringPropertyByName("name");
	}

	public boolean getPreferred() 
	{
		return getBooleanPropertyByNameNE("preferred");
	}

	public void initializeItemList() 
	{
		// The changes are grouped between beginUpdate and endUpdate, and the list is cleared
		// before the new devices are merged in.
		items.beginUpdate();
		items.clear();
		Vector<Device> children = new Vector<Device>();
		Vector devices = getDevices();
		if (devices != null) 
		{
			int devicesCount = devices.size();
			for (int i = 0; i < devicesCount; i++) 
			{
				// Every element of devices must be a Device, or this cast throws.
				Device device = (Device)devices.elementAt(i);
				children.addElement(device);
				device.setNamedDeviceList(this);
			}
		}
		// Devices are matched to existing items by Device.getMatcher, which compares ids ignoring
		// case.
		items.updateItems(children, Device.getMatcher(), null);
		items.endUpdate();
	}

	public boolean isExpanded() 
	{
		return expanded;
	}

	public void setExpanded(boolean expanded) 
	{
		this.expanded = expanded;
	}

	public void setExpanderRectangle(Rectangle expanderRectangle) 
	{
		this.expanderRectangle = expanderRectangle;
	}

	public void setItems(RespondingArrayList items) 
	{
		this.items = items;
	}
}
