/*
 * Describes a conference's repeat rule as a SOAP-serializable record whose single static
 * descriptor lists nine properties, covering the repeat kind, interval, day, week, month, year and
 * expiration fields. No typed accessors are declared, so its values go through the base class by
 * property name. The nested Binary factory and base64 constructor fill the same roles as in the
 * sibling conference types.
 */
package com.jalnoren.osmc.webservice.virtualconference;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import org.fenbedex.serialization.PropertyInfo;

public class ConferenceAttributeRepeat extends SoapSerializable {

	public static class Binary extends SoapSerializableBinary {
		public SoapSerializable createInstance() {
			return new ConferenceAttributeRepeat();
		}
	}
	
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[] {
		new SoapSerializableDescriptor(0x4025, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("repeatType", PropertyInfo.INTEGER_CLASS, 0),
				new SoapPropertyInfo("afterMeetingNumber", PropertyInfo.LONG_CLASS, 1),
				new SoapPropertyInfo("dayInWeek", PropertyInfo.VECTOR_CLASS, new PropertyInfo(PropertyInfo.INTEGER_CLASS), 2),
				new SoapPropertyInfo("expirationDate", PropertyInfo.STRING_CLASS, 3),
				new SoapPropertyInfo("dayInMonth", PropertyInfo.INTEGER_CLASS, 4),
				new SoapPropertyInfo("weekInMonth", PropertyInfo.INTEGER_CLASS, 5),
				new SoapPropertyInfo("monthInYear", PropertyInfo.INTEGER_CLASS, 6),
				new SoapPropertyInfo("dayInYear", PropertyInfo.INTEGER_CLASS, 7),
				new SoapPropertyInfo("interval", PropertyInfo.INTEGER_CLASS, 8),
		}),
	};

	
	public ConferenceAttributeRepeat() {
    }
	
	public ConferenceAttributeRepeat(String base64, int dummy) {
		super.setBinary64(base64, dummy);
	}
	
	/**
	 * Only index 0 exists, so any other index throws ArrayIndexOutOfBoundsException.
	 */
	public SoapSerializableDescriptor getDescriptor(int descriptorIndex) {
		return descriptors[descriptorIndex];
	}
	
}
