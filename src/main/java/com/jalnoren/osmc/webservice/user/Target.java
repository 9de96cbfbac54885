/*
 * Names the preferred call target of a user, either a single device or a named device list, by id
 * and by a type code that says which of the two it is; DeviceList returns it from its
 * preferredTarget property.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class Target extends SoapSerializable
{
	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new Target();
		}

	}

	/**
	 * Only id and type are serialized.
	 */
	private static final SoapSerializableDescriptor[] descriptors =
	{
		new SoapSerializableDescriptor // Target
		(
			20535,
			0,
			new SoapPropertyInfo[]
			{
				new SoapPropertyInfo("id", PropertyInfo.STRING_CLASS, 0),
				new SoapPropertyInfo("type", PropertyInfo.INTEGER_CLASS, 1)
			}
		)
	};

	public Target()
	{
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

	public String getID()
	{
		return getStringPropertyByName("id");
	}

	public int getType()
	{
		// A missing type is treated as Type.Device.
		return getIntPropertyByNameNE("type", Type.Device);
	}

	/**
	 * Type codes for the type property: 0 is a device and 1 is a named device list.
	 */
	public static class Type
	{
		public static final int Device = 0;
		public static final int NamedDeviceList = 1;
	}
}
