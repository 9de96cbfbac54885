/*
 * Holds a user's profile as a SOAP-serializable record with account, display name, locale, time
 * zone, state and provisioning fields. It has no accessors of its own, so its values are reached
 * by name through the base class. userId, domain and currentState hold nested serializable objects
 * rather than plain values.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class User extends SoapSerializable
{
	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new User();
		}

	}

	private static final SoapSerializableDescriptor[] descriptors =
	{
		new SoapSerializableDescriptor // User
		(
			20531,
			0,
			new SoapPropertyInfo[]
			{
				new SoapPropertyInfo("userId", SoapSerializable.class, 0),
				new SoapPropertyInfo("domain", SoapSerializable.class, 1),
				new SoapPropertyInfo("accountName", PropertyInfo.STRING_CLASS, 2),
				new SoapPropertyInfo("displayName", PropertyInfo.STRING_CLASS, 3),
				new SoapPropertyInfo("defaultLocale", PropertyInfo.STRING_CLASS, 4),
				new SoapPropertyInfo("homeTimeZone", PropertyInfo.STRING_CLASS, 5),
				new SoapPropertyInfo("currentTimeZone", PropertyInfo.STRING_CLASS, 6),
				new SoapPropertyInfo("currentState", SoapSerializable.class, 7),
				new SoapPropertyInfo("comment", PropertyInfo.STRING_CLASS, 8),
				new SoapPropertyInfo("updateMarker", PropertyInfo.STRING_CLASS, 9),
				new SoapPropertyInfo("vanityCodeNumber", PropertyInfo.STRING_CLASS, 10),
				new SoapPropertyInfo("vanityCodeString", PropertyInfo.STRING_CLASS, 11),
				new SoapPropertyInfo("provisioned", PropertyInfo.BOOLEAN_CLASS, 12)
			}
		)
	};

	/**
	 * Private, so an empty instance can only come from the nested Binary factory; everyone else
	 * builds a User from encoded text.
	 */
	private User()
	{
	}

	public User(String binary64, int serial)
	{
		super();
		// Fills the properties from the encoded text.
		super.setBinary64(binary64, serial);
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}
}
