/*
 * Holds a serialized postal address of ten string properties, from companyName through homeURL, at
 * positions 0 to 9 of a single descriptor. No typed accessors are defined, so callers read and
 * write the fields by property name through SoapSerializable. The nested Binary factory supplies
 * empty instances to be filled from a Base64 binary.
 */
package com.jalnoren.osmc.webservice.contact;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class PostalAddress64 extends SoapSerializable
{
	public static class Binary extends SoapSerializableBinary
	{
		protected SoapSerializable createInstance()
		{
			return new PostalAddress64();
		}
	}
	
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]
	{
		new SoapSerializableDescriptor(12311, 0, new SoapPropertyInfo[]
		{
			new SoapPropertyInfo("companyName",     PropertyInfo.STRING_CLASS, 0),
			new SoapPropertyInfo("department",      PropertyInfo.STRING_CLASS, 1),
			new SoapPropertyInfo("building",        PropertyInfo.STRING_CLASS, 2),
			new SoapPropertyInfo("room",            PropertyInfo.STRING_CLASS, 3),
			new SoapPropertyInfo("city",            PropertyInfo.STRING_CLASS, 4),
			new SoapPropertyInfo("postalCode",      PropertyInfo.STRING_CLASS, 5),
			new SoapPropertyInfo("street",          PropertyInfo.STRING_CLASS, 6),
			new SoapPropertyInfo("stateOrProvince", PropertyInfo.STRING_CLASS, 7),
			new SoapPropertyInfo("countryCode",     PropertyInfo.STRING_CLASS, 8),
			new SoapPropertyInfo("homeURL",         PropertyInfo.STRING_CLASS, 9)
		})
	};
	
	
	/**
	 * Only index 0 exists, and the descriptor's positions fix the order of the ten fields.
	 */
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}
}
