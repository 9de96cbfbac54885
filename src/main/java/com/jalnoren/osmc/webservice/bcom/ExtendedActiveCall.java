/*
 * Extends the call record with a display number and the local device id and number, declared as
 * six properties in one descriptor that the serialization base class uses. The accessors read and
 * write those properties by name. getCallStateString turns a numeric state into a readable label
 * through a table whose positions match the CallState constants, and Binary creates empty
 * instances.
 */
package com.jalnoren.osmc.webservice.bcom;

import com.jalnoren.Helpers;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class ExtendedActiveCall extends SoapSerializable
{
	public static class Binary extends SoapSerializableBinary
	{
		protected SoapSerializable createInstance()
		{
	        return new ExtendedActiveCall();
		}
	}

	/**
	 * Only some codes are named here, and each value is the position of the matching label in
	 * ActiveCallStateNames: HELD_STATE 7 maps to "Held", and RECALL_PENDING_STATE 14 maps to
	 * "Recall Pending".
	 */
	public static class CallState
	{
		/** The Unknown state.*/
		public static final int UNKNOWN_STATE = 0;

		/** The Connected state.*/
		public static final int CONNECTED_STATE = 4;

		/** The held state.*/
		public static final int HELD_STATE = 7;

		/** The Recall Pending state.*/
		public static final int RECALL_PENDING_STATE = 14;

		/** The Maximum value a state can have.*/
		public static final int MAX_STATE = 15;
	}

    /**
     * Entries 0 to 2 match ActiveCall's properties in name, type and position, and entries 3 to 5
     * add the extra fields.
     */
    private static final SoapSerializableDescriptor[] descriptors =
    {
        new SoapSerializableDescriptor
        (
            (short) 0x6042,
            0x00,
            new SoapPropertyInfo[]
            {
                new SoapPropertyInfo("id",              PropertyInfo.STRING_CLASS,  0),
                new SoapPropertyInfo("displayName",     PropertyInfo.STRING_CLASS,  1),
                new SoapPropertyInfo("state",           PropertyInfo.INTEGER_CLASS, 2),
                new SoapPropertyInfo("displayNumber",   PropertyInfo.STRING_CLASS,  3),
                new SoapPropertyInfo("myDeviceId",      PropertyInfo.STRING_CLASS,  4),
                new SoapPropertyInfo("myDeviceNumber",  PropertyInfo.STRING_CLASS,  5),
            }
        )
    };

	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

	public ExtendedActiveCall()
	{

	}

	/**
	 * Codes below MAX_STATE index straight into the 15-entry name table, so 4 gives "Connected".
	 * Codes of 15 or more give text such as "Unknown State 15".
	 */
	public String getCallStateString(int callState)
	{
		String name;

		if(callState < ExtendedActiveCall.CallState.MAX_STATE)
		{
			name = ActiveCallStateNames[callState];
		}
		else
		{
			name = "Unknown State " + callState;
		}

		return name;
	}

	/**
	 * Same fallback as in ActiveCall: a missing or empty display name is replaced by the id.
	 */
	public String getDisplayName()
	{
		String result = getStringPropertyByName("displayName");

		if (Helpers.isStringNullOrEmpty(result)) result = getID();

		return result;
	}

	/**
	 * Reads the displayNumber property, which setDisplayNumber writes.
	 */
	public String getDisplaydisplayNumber()
	{
		return getStringPropertyByName("displayNumber");
	}

	public String getID()
	{
		return getStringPropertyByName("id");
	}

	public String getMyDeviceId()
	{
		return getStringPropertyByName("myDeviceId");
	}

	public String getMyDeviceNumber()
	{
		return getStringPropertyByName("myDeviceNumber");
	}

	public int getState()
	{
		return getIntPropertyByNameNE("state", 0);
	}

	public void setDisplayName(String themDisplayName)
	{
		setPropertyByName("displayName", themDisplayName);
	}

	public void setDisplayNumber(String themDisplayNumber)
	{
		setPropertyByName("displayNumber", themDisplayNumber);
	}


	public void setID(String themID)
	{
		setPropertyByName("id", themID);
	}

	public void setMyDeviceId(String themMyDeviceId)
	{
		setPropertyByName("myDeviceId", themMyDeviceId);
	}

	public void setMyDeviceNumber(String themMyDeviceNumber)
	{
		setPropertyByName("myDeviceNumber", themMyDeviceNumber);
	}

	public void setState(int themState)
	{
		setPropertyByName("state", themState);
	}

	// Private data members
	private final static String[] ActiveCallStateNames =
	{
		"Unknown",
		"Initiated",
		"RingBack",
		"Alerting",
		"Connected",
		"Unknown 5",
		"Terminated",
		"Held",
		"Local Connected",
		"Busy",
		"Transition",
		"Offered",
		"Failed",
		"Transfer Pending",
		"Recall Pending",
	};
}
