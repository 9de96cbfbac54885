/*
 * Holds one serialized key/value string pair, described by a single descriptor. Typed getters and
 * setters read and write the two values by property name, and the Binary factory supplies empty
 * instances for loading.
 */
package com.jalnoren.osmc.webservice.contact;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class Property64 extends SoapSerializable
{
	public static class Binary extends SoapSerializableBinary
	{
		protected SoapSerializable createInstance()
		{
			return new Property64();
		}
	}
	
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]
	{
		new SoapSerializableDescriptor(12316, 0, new SoapPropertyInfo[]
		{
			new SoapPropertyInfo("key",        PropertyInfo.STRING_CLASS,           0),
			new SoapPropertyInfo("value",      PropertyInfo.STRING_CLASS,           1)
		})
	};
	
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

	// Properties
	public String getKey()
	{
		// Reads the same "key" name that setKey writes, so the two stay in step only while the
		// descriptor keeps that name.
		return getStringPropertyByName("key");
	}
	public String getValue()
	{
		return getStringPropertyByName("value");
	}
	public void setKey(String value)
	{
		// Stores the value under "key", which is the name declared in the descriptor at position
		// 0.
		setPropertyByName("key", value);
	}
	public void setValue(String value)
	{
		// Stores the value under "value", which is the name declared at position 1.
		setPropertyByName("value", value);
	}
}
