/*
 * Describes one serializable property: on top of the library's name and type it carries a numeric
 * field id, kept in a single byte, and a mandatory flag that the constructors set to true unless a
 * caller passes false.
 */
package com.jalnoren.osmc.webservice;

import org.fenbedex.serialization.PropertyInfo;

public class SoapPropertyInfo extends PropertyInfo {
	byte fieldId;

	private boolean mandatory;

	public SoapPropertyInfo() {
	}

	public byte getFieldID() {
		return fieldId;
	}

	public boolean getMandatory() {
		return mandatory;
	}

	public void setFieldID(byte fieldId) {
		this.fieldId = fieldId;
	}

	public SoapPropertyInfo(String n, Class t, int fid) {
		super(n,t);
		// The int id is narrowed to a byte, so ids above 127 wrap, e.g. 200 is stored as -56.
		fieldId = (byte) fid;
		mandatory = true;
	}
	
	public SoapPropertyInfo(String n, Class t, int fid, boolean mandatory) {
		super(n,t);
		fieldId = (byte) fid;
		this.mandatory = mandatory;
	}

	public SoapPropertyInfo(String n, Class t, PropertyInfo itemInfo, int fid) {
		super(n,t,false,itemInfo);
		fieldId = (byte) fid;
		mandatory = true;
	}
}
