/*
 * Declares the serialized layout of an external identifier: a key string, a vector of nested
 * SoapSerializable entries, one nested SoapSerializable object and two boolean master flags. It
 * has no accessors. Instances come either from the nested Binary factory through the private
 * constructor or from the public constructor that passes a binary64 string and version to
 * setBinary64.
 */
package com.jalnoren.osmc.webservice.user;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class ExternalIdentifier64 extends SoapSerializable {
	private static final SoapSerializableDescriptor[] descriptors = setupProperties();

	private static SoapSerializableDescriptor[] setupProperties() {
		// The positions skip 3, going from 2 straight to 4, so the table has five entries numbered
		// 0, 1, 2, 4 and 5.
		return new SoapSerializableDescriptor[] { new SoapSerializableDescriptor(20520, 0, new SoapPropertyInfo[] {
		// field 0
		new SoapPropertyInfo("key", PropertyInfo.STRING_CLASS, 0),
		// field 1
				new SoapPropertyInfo("additionalInfo", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 1),
				// field 2
				new SoapPropertyInfo("externalSystemIdentity", PropertyInfo.OBJECT_CLASS, new PropertyInfo(SoapSerializable.class), 2),
				// field 4
				new SoapPropertyInfo("provisioningMaster", PropertyInfo.BOOLEAN_CLASS, 4),
				// field 5
				new SoapPropertyInfo("contactDataMaster", PropertyInfo.BOOLEAN_CLASS, 5) }) };
	}

	// instances are created through Binary.createInstance()
	private ExternalIdentifier64() {
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index) {
		return descriptors[index];
	}

	public ExternalIdentifier64(String binary64, int version) {
		super.setBinary64(binary64, version);
	}

	protected static class Binary extends SoapSerializableBinary {
		public Binary() {
		}

		@Override
        public SoapSerializable createInstance() {
			return new ExternalIdentifier64();
		}
	}
}
