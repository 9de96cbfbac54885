/*
 * Declares the serialized layout of a finder context holding one property, workingDomainId, typed
 * as a nested SoapSerializable object at position 0. Instances come from the public no-argument
 * constructor or from the one that passes a binary64 string and version to setBinary64; there is
 * no Binary factory and no accessor.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class FinderContext64 extends SoapSerializable {
	private static final SoapSerializableDescriptor[] descriptors = setupProperties();

	private static SoapSerializableDescriptor[] setupProperties() {
		return new SoapSerializableDescriptor[] { new SoapSerializableDescriptor(20528, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("workingDomainId", PropertyInfo.OBJECT_CLASS, new PropertyInfo(SoapSerializable.class), 0) }) };
	}

	public FinderContext64() {
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index) {
		return descriptors[index];
	}

	public FinderContext64(String binary64, int version) {
		super.setBinary64(binary64, version);
	}
}
