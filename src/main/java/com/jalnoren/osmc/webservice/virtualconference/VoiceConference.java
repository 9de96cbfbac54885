/*
 * Holds the voice part of a virtual conference as a SOAP-serializable node whose eleven properties
 * are described by one descriptor. The no-argument constructor sets defaults: no name recording,
 * accept/reject call-out mode, dial-in and dial-out on. The decoding constructor leaves values
 * exactly as decoded. VirtualConference.getStatus maps this node's state values onto the overall
 * conference status.
 */
package com.jalnoren.osmc.webservice.virtualconference;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class VoiceConference extends SoapSerializable
{
	/**
	 * All (0) is also what getState returns when no state is stored, and
	 * VirtualConference.getStatus turns it into Unknown.
	 */
	public static class Status
	{
		public static final int All        = 0;
		public static final int Active     = 1;
		public static final int Created    = 2;
		public static final int Scheduled  = 3;
		public static final int Terminated = 4;
	}

	/**
	 * Values for "callOutMode"; initDefaults uses ACCEPT_REJECT (1), the same value
	 * VirtualConference.createVoiceConference writes.
	 */
	public static class CallOutMode
	{
		public static final int ACCEPT_REJECT  = 1;
		public static final int ADD_ON_ANSWER  = 2;
	}

	private static final SoapSerializableDescriptor descriptors[] =
	{
		new SoapSerializableDescriptor(
			0x00004020,
			0,
			new SoapPropertyInfo[]
			{
				new SoapPropertyInfo("bridgeNumber",     PropertyInfo.STRING_CLASS,  0),
				new SoapPropertyInfo("state",            PropertyInfo.INTEGER_CLASS, 1),
				new SoapPropertyInfo("mustRecordName",   PropertyInfo.BOOLEAN_CLASS, 2),
				new SoapPropertyInfo("callOutMode",      PropertyInfo.INTEGER_CLASS, 3),
			  new SoapPropertyInfo("voiceConferencePin", PropertyInfo.STRING_CLASS,  4),
			  new SoapPropertyInfo("uri",                PropertyInfo.STRING_CLASS,  5),
			  new SoapPropertyInfo("journalState", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 6),
			  new SoapPropertyInfo("message",      PropertyInfo.VECTOR_CLASS, new PropertyInfo(PropertyInfo.INTEGER_CLASS) , 7),
			  new SoapPropertyInfo("isDialIn",   PropertyInfo.BOOLEAN_CLASS, 8),
			  new SoapPropertyInfo("isDialOut",  PropertyInfo.BOOLEAN_CLASS, 9),
			  new SoapPropertyInfo("isMuted",    PropertyInfo.BOOLEAN_CLASS, 10)
			}
		)
	};

	public VoiceConference()
	{
		initDefaults();
	}
	
	/**
	 * No defaults are applied here, so properties absent from the decoded data stay unset.
	 */
	public VoiceConference(String base64, int version)
	{
		super.setBinary64(base64, version);
	}
	
	@Override
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}
	
	private void initDefaults()
	{
		setPropertyByName("mustRecordName", false);
		setPropertyByName("callOutMode", CallOutMode.ACCEPT_REJECT);
		setPropertyByName("isDialIn", true);
		setPropertyByName("isDialOut", true); 
	}
	
	public String getPin()
	{
		return getStringPropertyByName("voiceConferencePin");
	}
	
	public String getURI()
	{
		return getStringPropertyByName("uri");
	}
	
	public void setPin(String pin)
	{
		setPropertyByName("voiceConferencePin", pin);
	}

	/**
	 * Returns All (0) when no state is stored.
	 */
	public int getState()
	{
		return getIntPropertyByNameNE("state", Status.All);
	}
	
	public void setState(int voiceConfState)
	{
		setPropertyByName("state", voiceConfState);
	}
	
	public boolean isMuted()
	{
		return getBooleanPropertyByNameNE("isMuted");
	}
		
  /**
   * Gives the binary serialization layer an empty VoiceConference, defaults included, to fill.
   */
  public static class Binary extends SoapSerializableBinary
  {
    @Override
  	public SoapSerializable createInstance() {return new VoiceConference();}
  }
}
