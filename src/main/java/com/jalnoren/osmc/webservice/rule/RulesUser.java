/*
 * Declares the serialized layout of a rules user, with a userId string at position 0 and a userUID
 * string at position 1. Only userId has a getter and setter; userUID is declared but reached only
 * through the inherited base-class methods. Instances can come from the public constructor or the
 * nested Binary factory.
 */
package com.jalnoren.osmc.webservice.rule;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class RulesUser extends SoapSerializable {
	private static final SoapSerializableDescriptor[] descriptors = setupProperties();

	private static SoapSerializableDescriptor[] setupProperties() {
		return new SoapSerializableDescriptor[] { new SoapSerializableDescriptor(32769, 0, new SoapPropertyInfo[] { // 0
				new SoapPropertyInfo("userId", PropertyInfo.STRING_CLASS, 0), // 0
				new SoapPropertyInfo("userUID", PropertyInfo.STRING_CLASS, 1), // 1
		}) };
	}

	public RulesUser() {
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index) {
		// Only index 0 exists in the single-entry table.
		return descriptors[index];
	}

	public String getUserId() {
		return getStringPropertyByName("userId");
	}

	public void setUserId(String userId) {
		setPropertyByName("userId", userId);
	}

	public static class Binary extends SoapSerializableBinary {
		/**
		 * Create an instance of RulesUser.
		 * 
		 * @return an instance of this class.
		 */
		@Override
		protected SoapSerializable createInstance() {
			return new RulesUser();
		}
	}
}
