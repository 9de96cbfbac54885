/*
 * Pairs a user's id with the fully qualified form of that id as a SOAP-serializable record, built
 * either empty for the serializer or from encoded text through setBinary64.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class UserIdentity extends SoapSerializable
{
	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new UserIdentity();
		}

	}

	/**
	 * Both properties are plain strings.
	 */
	private static final SoapSerializableDescriptor[] descriptors =
	{
		new SoapSerializableDescriptor // UserIdentity
		(
			20532,
			0,
			new SoapPropertyInfo[]
			{
				new SoapPropertyInfo("id", PropertyInfo.STRING_CLASS, 0),
				new SoapPropertyInfo("fullyQualifiedUserId", PropertyInfo.STRING_CLASS, 1)
			}
		)
	};

	public UserIdentity()
	{
	}

	public UserIdentity(String binary64, int serial)
	{
		super();
		super.setBinary64(binary64, serial);
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}
}
