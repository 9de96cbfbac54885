/*
 * Carries a conference's actual start and end times, a participant count and a Vector of
 * participant records, as a SOAP-serializable property set with one static descriptor and no typed
 * accessors.
 */
package com.jalnoren.osmc.webservice.virtualconference;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class ConferenceState extends SoapSerializable {
	
	public static class Binary extends SoapSerializableBinary {
		public SoapSerializable createInstance() {
			return new ConferenceState();
		}
	}
	
	/**
	 * actualParticipants holds nested SoapSerializable elements, while actualNumberOfParticipants
	 * is a separate integer that nothing here keeps in step with the Vector's size.
	 */
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[] {
		new SoapSerializableDescriptor(0x4017, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("actualStartTimeInUTC", PropertyInfo.STRING_CLASS, 0),
				new SoapPropertyInfo("actualEndTimeInUTC", PropertyInfo.STRING_CLASS, 1),
				new SoapPropertyInfo("actualNumberOfParticipants", PropertyInfo.INTEGER_CLASS, 2),
				new SoapPropertyInfo("actualParticipants", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 3),
		}),
	};

	
	public ConferenceState() {
    }
	
	public ConferenceState(String base64, int dummy) {
		super.setBinary64(base64, dummy);
	}
	
	public SoapSerializableDescriptor getDescriptor(int descriptorIndex) {
		return descriptors[descriptorIndex];
	}
	
}
