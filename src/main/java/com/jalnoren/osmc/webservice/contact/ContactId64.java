/*
 * Holds a serialized contact reference with contactId and directoryConnector string properties, of
 * which getId exposes only contactId. The nested Binary factory creates empty instances to be
 * filled from a Base64 binary. ContactGroup64 reads these objects out of its contactIds vector.
 */
package com.jalnoren.osmc.webservice.contact;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class ContactId64 extends SoapSerializable
{
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]
	{
		new SoapSerializableDescriptor(12313, 0, new SoapPropertyInfo[]
		{
			new SoapPropertyInfo("contactId",          PropertyInfo.STRING_CLASS, 0),
			new SoapPropertyInfo("directoryConnector", PropertyInfo.STRING_CLASS, 1)
		})
	};
	
	
	public static class Binary extends SoapSerializableBinary
	{
		protected SoapSerializable createInstance()
		{
			return new ContactId64();
		}
	}
	
	/**
	 * Only index 0 exists in descriptors.
	 */
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

	public String getId()
	{
		return getStringPropertyByName("contactId");
	}
}
