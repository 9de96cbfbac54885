/*
 * Declares the serialized layout of a key and values pair at positions 0 and 1, with no accessors
 * of its own. The nested Binary factory uses the private constructor, while the public constructor
 * passes a binary64 string and version to setBinary64.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class KeyValuesPair64 extends SoapSerializable {
	private static final SoapSerializableDescriptor[] descriptors = setupProperties();

	private static SoapSerializableDescriptor[] setupProperties() {
		// Despite its plural name, values is declared as a single string, not a vector.
		return new SoapSerializableDescriptor[] { new SoapSerializableDescriptor(20530, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("key", PropertyInfo.STRING_CLASS, 0), new SoapPropertyInfo("values", PropertyInfo.STRING_CLASS, 1) }) };
	}

	// instances are created through Binary.createInstance()
	private KeyValuesPair64() {
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index) {
		return descriptors[index];
	}

	public KeyValuesPair64(String binary64, int version) {
		super.setBinary64(binary64, version);
	}

	protected static class Binary extends SoapSerializableBinary {
		public Binary() {
		}

		@Override
        public SoapSerializable createInstance() {
			return new KeyValuesPair64();
		}
	}
}
