/*
 * Holds the web part of a virtual conference as a SOAP-serializable node with nine properties
 * described by one descriptor. Only its state is read here, and VirtualConference uses it when the
 * voice state is negative. Neither constructor sets defaults.
 */
package com.jalnoren.osmc.webservice.virtualconference;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class WebConference extends SoapSerializable
{
	/**
	 * Active, Created and Scheduled share their numbers 1 to 3 with
	 * VirtualConference.ConferenceStatus and map one to one; All (0) maps to Unknown.
	 */
	public static class Status
	{
		public static final int All        = 0;
		public static final int Active     = 1;
		public static final int Created    = 2;
		public static final int Scheduled  = 3;
	}

	private static final SoapSerializableDescriptor descriptors[] =
	{
		new SoapSerializableDescriptor(
			0x00004021,
			0,
			new SoapPropertyInfo[]
			{
				new SoapPropertyInfo("webConferenceUrl",   PropertyInfo.STRING_CLASS,  0),
				new SoapPropertyInfo("state",              PropertyInfo.INTEGER_CLASS, 1),
				new SoapPropertyInfo("journalState", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 2),
			  new SoapPropertyInfo("message",      PropertyInfo.VECTOR_CLASS, new PropertyInfo(PropertyInfo.INTEGER_CLASS) , 3),
			  new SoapPropertyInfo("webConferenceId",       PropertyInfo.STRING_CLASS,  4),
			  new SoapPropertyInfo("startDatetimeInUTC",    PropertyInfo.STRING_CLASS,  5),
			  new SoapPropertyInfo("duration",              PropertyInfo.INTEGER_CLASS, 6),
			  new SoapPropertyInfo("webConferenceConnectorConfiguration", SoapSerializable.class, 7),
			  new SoapPropertyInfo("webConferenceUser", SoapSerializable.class, 8)
			}
		)
	};
	
	public WebConference()
	{
	}
	
	public WebConference(String base64, int version)
	{
		super.setBinary64(base64, version);
	}
	
	@Override
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}
	
	/**
	 * Returns All (0) when no state is stored, which VirtualConference.getStatus reports as
	 * Unknown.
	 */
	public int getState()
	{
		return getIntPropertyByNameNE("state", Status.All);
	}
		
  /**
   * Gives the binary serialization layer an empty WebConference to fill.
   */
  public static class Binary extends SoapSerializableBinary
  {
    @Override
  	public SoapSerializable createInstance() {return new WebConference();}
  }
}
