/*
 * Holds a call record of three properties (id, displayName and state) whose names, types and
 * positions the serialization base class takes from the single descriptor. The getters and setters
 * read and write those properties by name, and the nested Binary class produces new empty
 * instances.
 */
package com.jalnoren.osmc.webservice.bcom;

import com.jalnoren.Helpers;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class ActiveCall extends SoapSerializable
{
	public static class Binary extends SoapSerializableBinary
	{
		protected SoapSerializable createInstance()
		{
	        return new ActiveCall();
		}
	}

    private static final SoapSerializableDescriptor[] descriptors =
    {
        new SoapSerializableDescriptor
        (
            (short) 0x6041,
            0x00,
            new SoapPropertyInfo[]
            {
                new SoapPropertyInfo("id",              PropertyInfo.STRING_CLASS,  0),
                new SoapPropertyInfo("displayName",     PropertyInfo.STRING_CLASS,  1),
                new SoapPropertyInfo("state",           PropertyInfo.INTEGER_CLASS, 2),
            }
        )
    };

	/**
	 * Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

	public ActiveCall()
	{

	}

	/**
	 * Falls back to the id when the display name is null or empty, so a call with id "42" and no
	 * name shows "42".
	 */
	public String getDisplayName()
	{
		String result = getStringPropertyByName("displayName");

		if (Helpers.isStringNullOrEmpty(result)) result = getID();

		return result;
	}

	public String getID()
	{
		return getStringPropertyByName("id");
	}

	public int getState()
	{
		return getIntPropertyByNameNE("state", 0);
	}

	public void setDisplayName(String themDisplayName)
	{
		setPropertyByName("displayName", themDisplayName);
	}

	public void setID(String themID)
	{
		setPropertyByName("id", themID);
	}

	public void setState(int themState)
	{
		setPropertyByName("state", themState);
	}
}
