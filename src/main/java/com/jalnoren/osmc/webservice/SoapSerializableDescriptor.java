/*
 * Holds the type code, version and ordered property list that a SoapSerializable subclass returns
 * from getDescriptor. The array is kept by reference, so edits made through getPropertyInfos reach
 * the stored descriptor.
 */
package com.jalnoren.osmc.webservice;

public class SoapSerializableDescriptor
{
	private int objectType;

	private int version;

	private final SoapPropertyInfo[] propertyInfos;

	public SoapSerializableDescriptor( int _objectType, int _version, SoapPropertyInfo[] _propertyInfos)
	{
		this.objectType = _objectType;
		this.version = _version;
		this.propertyInfos = _propertyInfos;
	}

	public int getObjectType()
	{
		return objectType;
	}

	public SoapPropertyInfo[] getPropertyInfos()
	{
		return propertyInfos;
	}

	public int getVersion()
	{
		return version;
	}
}
