/*
 * Describes the client's platform as seven string properties and formats them for display. The
 * properties are vendor, device, hardware revision, OS, OS version, client and client version.
 * Private OrEmpty helpers and getDevice turn a missing property into an empty string, so the
 * formatting methods never print null. toString joins all seven with semicolons, getClientString
 * joins client and version with a space, and the nested Binary rebuilds an instance from a data64
 * string.
 */
package com.jalnoren.osmc.webservice.osmc;

import android.text.TextUtils;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class PlatformInfo extends SoapSerializable
{
	/**
	 * Field ids 0 to 6 follow the same order in which toString prints the fields.
	 */
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]{
		new SoapSerializableDescriptor( 36873, 0, new SoapPropertyInfo[]{
			new SoapPropertyInfo ("vendor", PropertyInfo.STRING_CLASS, 0),
			new SoapPropertyInfo ("device", PropertyInfo.STRING_CLASS, 1),
			new SoapPropertyInfo ("hardwareRevision", PropertyInfo.STRING_CLASS, 2),
			new SoapPropertyInfo ("os", PropertyInfo.STRING_CLASS, 3),
			new SoapPropertyInfo ("osVersion", PropertyInfo.STRING_CLASS, 4),
			new SoapPropertyInfo ("client", PropertyInfo.STRING_CLASS, 5),
			new SoapPropertyInfo ("clientVersion", PropertyInfo.STRING_CLASS, 6)
		})
	};

	private String getClientOrEmpty() {
		// Each OrEmpty helper applies the same null-to-empty rule for one property name.
		String out = getStringPropertyByName("client");
		return (out != null ? out : "");
	}

	private String getClientVersionOrEmpty() {
		String out = getStringPropertyByName("clientVersion");
		return (out != null ? out : "");
	}

	private String getHardwareRevisionOrEmpty() {
		String out = getStringPropertyByName("hardwareRevision");
		return (out != null ? out : "");
	}

	private String getOsOrEmpty() {
		String out = getStringPropertyByName("os");
		return (out != null ? out : "");
	}

	private String getOsVersionOrEmpty() {
		String out = getStringPropertyByName("osVersion");
		return (out != null ? out : "");
	}

	private String getVendorOrEmpty() {
		String out = getStringPropertyByName("vendor");
		return (out != null ? out : "");
	}

	public String getClientString() {
		// With neither value set, the result is a single space; with client "App" and version
		// "2.1" it is "App 2.1".
		return getClientOrEmpty() + " " + getClientVersionOrEmpty();
	}

	@Override
	public SoapSerializableDescriptor getDescriptor( int index )
	{
		return descriptors[index];
	}

	public String getDevice()
	{
		// Public, unlike the private helpers, but it applies the same null-to-empty rule.
		String out = getStringPropertyByName("device");
		return (out != null ? out : "");
	}

	/**
	 * Outputs the OS version followed by a space, or an empty string if it is not set.
	 */
	public String getPlatformString() {
		// TextUtils.isEmpty is true for both null and an empty string. The vendor, device,
		// hardware and OS checks each append an empty string, leaving osVersion as the only input
		// that changes the result, e.g. "12" gives "12 ".
		String out = "";
		if ( ! TextUtils.isEmpty(getVendorOrEmpty()) ) out += "";
		if ( ! TextUtils.isEmpty(getDevice()) ) out += "";
		if ( ! TextUtils.isEmpty(getHardwareRevisionOrEmpty()) ) out += "";
		if ( ! TextUtils.isEmpty(getOsOrEmpty()) ) out += "";
		if ( ! TextUtils.isEmpty(getOsVersionOrEmpty()) )  out += getOsVersionOrEmpty() + " ";
		return out;
	}

	public void setClient( String client )
	{
		setPropertyByName("client",client);
	}

	public void setClientVersion( String clientVersion )
	{
		setPropertyByName("clientVersion",clientVersion);
	}

	public void setDevice( String device )
	{
		setPropertyByName("device",device);
	}

	public void setHardwareRevision( String hardwareRevision )
	{
		setPropertyByName("hardwareRevision",hardwareRevision);
	}

	public void setOS( String os )
	{
		setPropertyByName("os",os);
	}

	public void setOSVersion( String osVersion )
	{
		setPropertyByName("osVersion",osVersion);
	}

	public void setVendor( String vendor )
	{
		setPropertyByName("vendor",vendor);
	}

	@Override
	public String toString()
	{
		// Fields keep a fixed order and every separator is always present, so an object with only
		// device "X" set prints ";X;;;;;".
		return getVendorOrEmpty() + ";" + getDevice() + ";" + getHardwareRevisionOrEmpty() + ";" + getOsOrEmpty() + ";" + getOsVersionOrEmpty() + ";"
		+ getClientOrEmpty() + ";" + getClientVersionOrEmpty();
	}

	public static class Binary extends SoapSerializableBinary
	{
		@Override
		public SoapSerializable createInstance()
		{
			return new PlatformInfo();
		}
	}
}
