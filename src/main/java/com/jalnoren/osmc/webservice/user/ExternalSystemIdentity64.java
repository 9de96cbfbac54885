/*
 * Declares the serialized layout of an external system identity, with an id string and an
 * externalSystemId string at positions 0 and 1. There is no Binary factory, so instances come from
 * the public no-argument constructor or from the one that hands a binary64 string and version to
 * setBinary64.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class ExternalSystemIdentity64 extends SoapSerializable {
	private static final SoapSerializableDescriptor[] descriptors = setupProperties();

	private static SoapSerializableDescriptor[] setupProperties() {
		return new SoapSerializableDescriptor[] { new SoapSerializableDescriptor(20521, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("id", PropertyInfo.STRING_CLASS, 0), new SoapPropertyInfo("externalSystemId", PropertyInfo.STRING_CLASS, 1) }) };
	}

	public ExternalSystemIdentity64() {
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index) {
		return descriptors[index];
	}

	public ExternalSystemIdentity64(String binary64, int version) {
		super.setBinary64(binary64, version);
	}
}
