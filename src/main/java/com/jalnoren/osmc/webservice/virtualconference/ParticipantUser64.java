/*
 * Holds one participant session record, made of an id, a device id and UTC start and end times, as
 * a SOAP-serializable property set defined by a single static descriptor. Unlike the sibling
 * types, it has no nested Binary factory.
 */
package com.jalnoren.osmc.webservice.virtualconference;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class ParticipantUser64 extends SoapSerializable {
	
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[] {
		new SoapSerializableDescriptor(0x4022, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("id", PropertyInfo.STRING_CLASS, 0),
				new SoapPropertyInfo("deviceId", PropertyInfo.STRING_CLASS, 1),
				new SoapPropertyInfo("startTimeInUTC", PropertyInfo.STRING_CLASS, 2),
				new SoapPropertyInfo("endTimeInUTC", PropertyInfo.STRING_CLASS, 3),
		}),
	};

	
	public ParticipantUser64() {
    }
	
	public ParticipantUser64(String base64, int dummy) {
		super.setBinary64(base64, dummy);
	}
	
	/**
	 * Only index 0 exists, so other indices throw ArrayIndexOutOfBoundsException.
	 */
	public SoapSerializableDescriptor getDescriptor(int descriptorIndex) {
		return descriptors[descriptorIndex];
	}
	
}
