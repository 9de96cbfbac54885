/*
 * Declares the serialized layout of a domain identity, an id string and a domainName string at
 * positions 0 and 1, with no accessors of its own. The constructor is private, so instances are
 * created through the nested Binary factory.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class DomainIdentity extends SoapSerializable {
	private static final SoapSerializableDescriptor[] descriptors = setupProperties();

	private static SoapSerializableDescriptor[] setupProperties() {
		return new SoapSerializableDescriptor[] { new SoapSerializableDescriptor(20519, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("id", PropertyInfo.STRING_CLASS, 0), new SoapPropertyInfo("domainName", PropertyInfo.STRING_CLASS, 1) }) };
	}

	// instances are created through Binary.createInstance()
	private DomainIdentity() {
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index) {
		return descriptors[index];
	}

	/**
	 * Being protected, this factory is visible only within the package and to subclasses.
	 */
	protected static class Binary extends SoapSerializableBinary {
		@Override
        public SoapSerializable createInstance() {
			return new DomainIdentity();
		}
	}
}
