/*
 * Holds one conference's scheduling attributes as a SOAP-serializable property set. A single
 * static descriptor lists fifteen typed properties, and each typed getter or setter reads or
 * writes one of them by name through the base class. The nested Binary factory yields empty
 * instances, and the second constructor fills an instance from a base64 string. Two properties are
 * translated on the way in or out: message is set from an int array that becomes a Vector of
 * Integers, and resourceURL is stored as a Vector but exposed as its first element.
 */
package com.jalnoren.osmc.webservice.virtualconference;

import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class ConferenceAttribute extends SoapSerializable {
	
	public static class Binary extends SoapSerializableBinary {
		public SoapSerializable createInstance() {
			return new ConferenceAttribute();
		}
	}
	
	/**
	 * There is a single descriptor, and each entry's trailing number matches its position in the
	 * array, from 0 to 14. The names here must match the strings the accessors below pass by name.
	 */
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[] {
		new SoapSerializableDescriptor(0x4016, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("description", PropertyInfo.STRING_CLASS, 0),
				new SoapPropertyInfo("adhoc", PropertyInfo.BOOLEAN_CLASS, 1),
				new SoapPropertyInfo("title", PropertyInfo.STRING_CLASS, 2),
				new SoapPropertyInfo("creator", PropertyInfo.STRING_CLASS, 3),
				new SoapPropertyInfo("leaderActivationEnabled", PropertyInfo.BOOLEAN_CLASS, 4),
				new SoapPropertyInfo("startTimeInUTC", PropertyInfo.STRING_CLASS, 5),
				new SoapPropertyInfo("duration", PropertyInfo.INTEGER_CLASS, 6),
				new SoapPropertyInfo("count", PropertyInfo.INTEGER_CLASS, 7),
				new SoapPropertyInfo("isLocked", PropertyInfo.BOOLEAN_CLASS, 8),
				new SoapPropertyInfo("sourceId", PropertyInfo.STRING_CLASS, 9),
				new SoapPropertyInfo("message", PropertyInfo.VECTOR_CLASS, new PropertyInfo(PropertyInfo.INTEGER_CLASS), 10),
				new SoapPropertyInfo("resourceURL", PropertyInfo.VECTOR_CLASS, new PropertyInfo(PropertyInfo.STRING_CLASS), 11),
				new SoapPropertyInfo("vccType", PropertyInfo.INTEGER_CLASS, 12),
				new SoapPropertyInfo("repeatType", SoapSerializable.class, 13),
				new SoapPropertyInfo("preventEmailNotification", PropertyInfo.BOOLEAN_CLASS, 14),
		}),
	};

	
	public ConferenceAttribute() {
    }
	
	/**
	 * The int argument is forwarded unchanged to setBinary64.
	 */
	public ConferenceAttribute(String base64, int dummy) {
		super.setBinary64(base64, dummy);
	}
	
	/**
	 * Only index 0 exists, so any other index throws ArrayIndexOutOfBoundsException.
	 */
	public SoapSerializableDescriptor getDescriptor(int descriptorIndex) {
		return descriptors[descriptorIndex];
	}
	
	
	public String getCreator() {
		return getStringPropertyByName("creator"); 
	}
	
	public String getDescription() {
    	return getStringPropertyByName("description");
	}
	
	public Vector getMessage() {
    	return getVectorPropertyByName("message");
	}
	
	/**
	 * Returns only the first URL, or null when the property is unset or the Vector is empty; after
	 * setResourceURL("u") this returns "u".
	 */
	public String getResourceURL() {
    	Vector vector = getVectorPropertyByName("resourceURL");
    	return (vector == null || vector.isEmpty()) ? null : (String) vector.elementAt(0);
	}

	public String getStartTimeInUTC() {
		return getStringPropertyByName("startTimeInUTC");
	}
	
	public String getTitle() {
		return getStringPropertyByName("title");
	}
	
	public int getVccType() {
		return getIntPropertyByNameNE("vccType", 0);
	}
	
	
	public boolean isAdhoc() {
		return getBooleanPropertyByNameNE("adhoc");
	}
	
	public boolean isLeaderActivationEnabled() {
		return getBooleanPropertyByNameNE("leaderActivationEnabled");
	}
	
	
	public void setAdhoc(boolean value) {
		setPropertyByName("adhoc", value);
	}

	public void setCreator(String value) {
		setPropertyByName("creator", value);
	}

	public void setDescription(String value) {
		setPropertyByName("description", value);
	}
	
	public void setLeaderActivationEnabled(boolean value) {
		setPropertyByName("leaderActivationEnabled", value);
	}
	
	private void setMessageVector(Vector value) {
		setPropertyByName("message", value);
	}
	
	/**
	 * Each int is boxed to an Integer to match the Vector-of-INTEGER declaration. For example, {3,
	 * 7} becomes a two-element Vector and an empty array becomes an empty Vector, while a null
	 * array throws NullPointerException in the loop.
	 */
	public void setMessage(int[] value) {
		Vector vector = new Vector();
		for (int elem : value) {
			vector.addElement(elem);
		}
		setMessageVector(vector);
	}

	/**
	 * Replaces any earlier list with a one-element Vector, so only a single URL can be set here. A
	 * null value is stored as a one-element Vector holding null, which getResourceURL reads back
	 * as null.
	 */
	public void setResourceURL(String value) {
		Vector vector = new Vector();
		vector.addElement(value);
		setPropertyByName("resourceURL", vector);
	}

	public void setStartTimeInUTC(String value) {
		setPropertyByName("startTimeInUTC", value);
	}

	public void setTitle(String value) {
		setPropertyByName("title", value);
	}
	
}
