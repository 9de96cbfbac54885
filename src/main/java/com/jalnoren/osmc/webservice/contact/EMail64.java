/*
 * Represents one e-mail entry as a Communication64 with name, value and normalizedValue string
 * properties. It can be built empty for the Binary factory or loaded straight from a Base64
 * string.
 */
package com.jalnoren.osmc.webservice.contact;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class EMail64 extends Communication64
{
	/**
	 * Constant type-name strings for e-mail entries.
	 */
	public static class TypeName
	{
		public static final String Email = "Email";
		public static final String Email2 = "Email2";
	}
	
	public static class Binary extends SoapSerializableBinary
	{
		protected SoapSerializable createInstance()
		{
			return new EMail64();
		}
	}
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]
	{
		new SoapSerializableDescriptor(12315, 0, new SoapPropertyInfo[]
		{
			new SoapPropertyInfo("name",            PropertyInfo.STRING_CLASS,               0),
			new SoapPropertyInfo("value",           PropertyInfo.STRING_CLASS,               1),
			new SoapPropertyInfo("normalizedValue", PropertyInfo.STRING_CLASS,               2)
		})
	};
	
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

	public EMail64()
	{}

	/**
	 * Loads through the inherited setBinary64 and does not keep its success flag, so this
	 * constructor does not report a failed load.
	 */
	public EMail64(String binary64, int descriptorId)
	{
		super.setBinary64(binary64, descriptorId);
	}
}
