/*
 * Declares the serialized layout of a lifecycle state, a single integer stateCode at position 0,
 * with no accessors of its own. The constructor is private, so instances come only from the nested
 * Binary factory. That factory is protected, so it is visible only within the package and to
 * subclasses.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class LifecycleState extends SoapSerializable {
	private static final SoapSerializableDescriptor[] descriptors = setupProperties();

	private static SoapSerializableDescriptor[] setupProperties() {
		return new SoapSerializableDescriptor[] { new SoapSerializableDescriptor(20533, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("stateCode", PropertyInfo.INTEGER_CLASS, 0) }) };
	}

	// instances are created through Binary.createInstance()
	private LifecycleState() {
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index) {
		return descriptors[index];
	}

	protected static class Binary extends SoapSerializableBinary {
		@Override
        public SoapSerializable createInstance() {
			return new LifecycleState();
		}
	}
}
