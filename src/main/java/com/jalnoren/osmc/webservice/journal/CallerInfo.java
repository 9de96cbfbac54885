/*
 * Holds the display name and reference id of one party of a call as two string properties, read
 * through plain getters. The descriptor fixes their order, with displayName at index 0 and refId
 * at index 1, and the Binary factory creates empty instances.
 */
package com.jalnoren.osmc.webservice.journal;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class CallerInfo extends SoapSerializable
{
	private static final SoapSerializableDescriptor[] descriptors =
	{	
		// 0.
		new SoapSerializableDescriptor(
				28675, 
				0, 
				new SoapPropertyInfo[]
				{
					new SoapPropertyInfo("displayName", 	PropertyInfo.STRING_CLASS, 0),	
					new SoapPropertyInfo("refId", 			PropertyInfo.STRING_CLASS, 1)		
				})
	};

	public String getDisplayName()
	{
		return this.getStringPropertyByName("displayName");
	}
	
	public String getRefId()
	{
		return this.getStringPropertyByName("refId");
	}

	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new CallerInfo();
		}
	}
	
    @Override
    public SoapSerializableDescriptor getDescriptor(int classID)
    {
    	// Only classID 0 is in the table; other values throw ArrayIndexOutOfBoundsException.
    	return descriptors[classID];
    }
}
