/*
 * Gives subclasses a property store keyed by name that a SOAP library can walk through the
 * KvmSerializable interface, plus a compact binary form of the same properties carried as base64
 * inside a registered wrapper class. Values live in two parallel vectors, and a descriptor from
 * the subclass, chosen per version, lists which properties may exist. The store mode decides what
 * the SOAP-facing methods see: Serialization (0) exposes only stored non-null values, while mode 1
 * exposes every descriptor property and lets setProperty accept values. getBinaryObject turns an
 * object into its wrapper through serializeToBytes, and fromBinaries goes back through setBinary64
 * and readFromBytes, with nested objects recursing through the type registry built in the static
 * block.
 */
package com.jalnoren.osmc.webservice;

import com.jalnoren.osmc.webservice.osmc.EventContainer;
import com.jalnoren.osmc.webservice.osmc.ExtendedLoginInfo;
import com.jalnoren.osmc.webservice.osmc.LoginInfo;
import com.jalnoren.osmc.webservice.osmc.PlatformInfo;
import com.jalnoren.osmc.webservice.osmc.Version;
import com.jalnoren.osmc.webservice.user.Device;
import com.jalnoren.osmc.webservice.user.DeviceList;
import com.jalnoren.osmc.webservice.user.NamedDeviceList;
import com.jalnoren.osmc.webservice.user.Target;
import com.jalnoren.osmc.webservice.user.UserIdentity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.kobjects.base64.Base64;
import org.fenbedex.serialization.KvmSerializable;
import org.fenbedex.serialization.PropertyInfo;
import org.fenbedex.serialization.SoapPrimitive;

/**
 * Subclasses must supply getDescriptor and a public no-argument constructor, since instances are
 * created with Class.newInstance when cloning and when reading binaries.
 */
public abstract class SoapSerializable implements KvmSerializable {

	/**
	 * Shared by every subclass and filled once by the static block; lookups scan it in order, so
	 * the first entry with a matching id or binary class wins.
	 */
	private final static Vector registeredTypes = new Vector();

	/**
	 * Mode in which the getters expose the stored values; the other mode used here, 1, has no
	 * named constant and exposes the descriptor's full property list instead.
	 */
	public static final int Serialization = 0;
	/**
	 * Starts in descriptor mode, so a SOAP reader can fill a fresh object through setProperty.
	 */
	private int storeMode = 1;
	/**
	 * Holds the version 0 descriptor until updateDescriptor picks another; getDescriptor runs
	 * here, while the superclass part is being constructed.
	 */
	private SoapSerializableDescriptor descriptor = getDescriptor(0);

	/**
	 * Parallel to propertyValues: entry i of each vector describes the same property, so every add
	 * and remove below touches both. Entries are appended in the order properties are first set,
	 * which is the order serializeToBytes writes them.
	 */
	private final Vector propertyInfos = new Vector();
	private final Vector propertyValues = new Vector();

	
	static {
		// Each call ties an ObjectType id to a value class and its Binary wrapper; conversion in
		// either direction needs such an entry.
		registerType(20518, DeviceList.class, DeviceList.Binary.class);
		registerType(20517, Device.class, Device.Binary.class);
		registerType(20534, NamedDeviceList.class, NamedDeviceList.Binary.class);
		registerType(20535, Target.class, Target.Binary.class);
		registerType(20532, UserIdentity.class, UserIdentity.Binary.class);
		registerType(36866, LoginInfo.class, LoginInfo.Binary.class);
		registerType(36868, Version.class, Version.Binary.class);
		registerType(36869, EventContainer.class, EventContainer.Binary.class);
		registerType(36873, PlatformInfo.class, PlatformInfo.Binary.class);
		registerType(36872, ExtendedLoginInfo.class, ExtendedLoginInfo.Binary.class);
	}

	/**
	 * Used when reading a nested object: the stored id picks the class, and the stored version
	 * picks the descriptor before any property is read, so field ids resolve against the right
	 * version. Returns null for an unregistered id or a class that can't be instantiated.
	 */
	protected static Object getSerializableInstance(int objectType, int version) {
		Class c = getSoapSerializableClassById(objectType);
		if (c != null) {
			try {
				SoapSerializable value = (SoapSerializable)c.newInstance();
				value.updateDescriptor(version);
				return value;
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
		}
		return null;
	}

	/**
	 * Matches the wrapper by its exact class, creates the value class, adopts the wrapper's
	 * version and decodes its base64 data. Any exception, or a decode that reports false, gives
	 * null.
	 */
	private static SoapSerializable fromBinary(SoapSerializableBinary value) {
		try {
			Class binaryClass = value.getClass();
			Class soapSerializableClass = null;
			int size = registeredTypes.size();
			for (int i = 0; i < size; i++) {
				SoapSerializableType type = (SoapSerializableType)registeredTypes.elementAt(i);
				if (type.getBinaryClass() == binaryClass) {
					soapSerializableClass = type.getSoapSerializableClass();
					break;
				}
			}
			if (soapSerializableClass != null) {
				SoapSerializable sv = (SoapSerializable)soapSerializableClass.newInstance();
				int version = value.getVersion();
				sv.updateDescriptor(version);
				if (sv.setBinary64(value.getData64(), version)) {
					return sv;
				}
			}
		} catch (Exception ex) {}
		return null;
	}

	/**
	 * Null for an unregistered id, in which case getBinaryObject hands back the object itself.
	 */
	private static String getBinaryClassName(int objectType) {
		int size = registeredTypes.size();
		for (int i = 0; i < size; i++) {
			SoapSerializableType type = (SoapSerializableType)registeredTypes.elementAt(i);
			if (type.getId() == objectType) {
				return type.getBinaryClass().getName();
			}
		}
		return null;
	}

	private static Class getSoapSerializableClassById(int objectType) {
		int size = registeredTypes.size();
		for (int i = 0; i < size; i++) {
			SoapSerializableType type = (SoapSerializableType)registeredTypes.elementAt(i);
			if (type.getId() == objectType) {
				return type.getSoapSerializableClass();
			}
		}

		return null;
	}

	/**
	 * Appends without checking for an existing id, so a repeated id would be shadowed by the
	 * earlier entry in every lookup.
	 */
	private static void registerType(int typeId, Class soapSerializableClass, Class binaryClass) {
		registeredTypes.addElement(new SoapSerializableType(typeId, soapSerializableClass, binaryClass));
	}

	/**
	 * Registry entry pairing a numeric object type id with the value class and its binary wrapper
	 * class; the fields are final, so an entry never changes after registration.
	 */
	public static class SoapSerializableType {
		final int id;
		final Class soapSerializableClass;
		final Class binaryClass;
		
		public SoapSerializableType(int id, Class soapSerializableClass, Class binaryClass) {
			this.id = id;
			this.soapSerializableClass = soapSerializableClass;
			this.binaryClass = binaryClass;
		}

		public Class getBinaryClass() {
			return binaryClass;
		}

		public int getId() {
			return this.id;
		}
		public Class getSoapSerializableClass() {
			return soapSerializableClass;
		}
	}

	/**
	 * Returns the descriptor for the given version, which supplies that version number, the object
	 * type id and the property infos whose field ids the binary format uses.
	 */
	abstract protected SoapSerializableDescriptor getDescriptor(int version);
	
	private SoapSerializableDescriptor getCurrentDescriptor() {
		return descriptor;
	}

	private int getCurrentVersion() {
		return getCurrentDescriptor().getVersion();
	}

	/**
	 * Swaps only the descriptor; stored values stay in place, so callers pick the version before
	 * reading or writing data.
	 */
	void updateDescriptor(int version) {
		descriptor = getDescriptor(version);
	}

	private int getStoreMode() {
		return storeMode;
	}

	void setStoreMode(int storeMode) {
		this.storeMode = storeMode;
	}

	/**
	 * Returns a wrapper of the registered binary class holding this object's properties as base64,
	 * or this object itself when no wrapper is registered for its type or any step throws. With
	 * updateVersion the wrapper first gets descriptor version 1 and is then told this object's
	 * version; storeMode is the mode the wrapper is left in.
	 */
	public Object getBinaryObject(boolean updateVersion, int storeMode) {
		SoapSerializable result = this;
		String classname = getBinaryClassName(descriptor.getObjectType());
		if (classname != null) {
			try {
				int restoreStoreMode = getStoreMode();
				// The wrapper class is created by name, so it needs a public no-argument
				// constructor.
				SoapSerializableBinary value = (SoapSerializableBinary)Class.forName(classname).newInstance();
				if (updateVersion) {
					value.updateDescriptor(1);
					value.setVersion(descriptor.getVersion());
				}
				// Serialization mode makes getPropertyCount drop null entries and count only
				// stored values, which is exactly what gets written.
				setStoreMode(Serialization);
				// Serialize to base64
				value.setData64(serializeToBase64(), descriptor.getVersion());
				value.setStoreMode(storeMode);
				// This object's own mode goes back to what it was before the call.
				setStoreMode(restoreStoreMode);

				result = value;
			} catch (Exception ex) {}
		}
		return result;
	}

	/**
	 * Null when serializeToBytes fails.
	 */
	private String serializeToBase64() {
		byte[] bytes = serializeToBytes();
		return (bytes != null ? Base64.encode(bytes) : null);
	}

	/**
	 * Layout: one count byte, then per property a field id byte and a typed payload: int length
	 * plus UTF-8 bytes for strings, 4 bytes int, 8 bytes long, 1 byte boolean, writeSerializable
	 * for nested objects, a 2-byte length plus bytes for byte arrays, and a 2-byte count plus
	 * elements for vectors. Example: one int property with field id 3 and value 7 gives 01, 03, 00
	 * 00 00 07. Returns null on IOException.
	 */
	private byte[] serializeToBytes() {
		DataOutputStream dataOut = null;
		ByteArrayOutputStream out = null;

		try {
			// The mode is not restored here; getBinaryObject keeps and restores its own copy.
			setStoreMode(Serialization);
			out = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(out);
			int propertyCount = getPropertyCount();
			// writeByte keeps only the low 8 bits of the count.
			dataOut.writeByte(propertyCount); // Max. 255 properties per object
			for (int i = 0; i < propertyCount; i++) {
				// Index i lines up with propertyValues because getPropertyCount has just removed
				// null entries from both vectors.
				SoapPropertyInfo propertyInfo = (SoapPropertyInfo)propertyInfos.elementAt(i);
				dataOut.writeByte(propertyInfo.fieldId);
				Object obj = propertyValues.elementAt(i);
				Object type = propertyInfo.type;
				// Types are compared by identity with the library's class constants; a type
				// matching no branch writes only its field id, with no payload.
				if (type == PropertyInfo.STRING_CLASS) {
					writeString(dataOut, (String)obj);
				} else if (type == PropertyInfo.INTEGER_CLASS) {
					dataOut.writeInt(((Integer)obj).intValue());
				} else if (type == PropertyInfo.LONG_CLASS) {
					dataOut.writeLong(((Long)obj).longValue());
				} else if (type == PropertyInfo.BOOLEAN_CLASS) {
					dataOut.writeBoolean(((Boolean)obj).booleanValue());
				} else if (type == SoapSerializable.class) {
					writeSerializable(dataOut, (SoapSerializable)obj);
				} else if (type == byte[].class) {
					byte value[] = (byte[])obj;
					// The cast keeps the low 16 bits; readFromBytes reads the length back
					// unsigned, so lengths up to 65535 round-trip.
					dataOut.writeShort((short)value.length);
					dataOut.write(value);
				} else if (type == PropertyInfo.VECTOR_CLASS) {
					Vector value = (Vector)obj;
					int count = value.size();
					dataOut.writeShort((short)count);
					for (int j = 0; j < count; j++) {
						Object elementValue = value.elementAt(j);
						// Every element uses the property's single element type; an element type
						// matching no branch writes nothing for that element.
						Object elementType = propertyInfo.elementType.type;
						if (elementType == SoapSerializable.class) {
							writeSerializable(dataOut, (SoapSerializable)elementValue);
						} else if (elementType == PropertyInfo.STRING_CLASS) {
							writeString(dataOut, (String)elementValue);
						} else if (elementType == PropertyInfo.INTEGER_CLASS) {
							dataOut.writeInt(((Integer)elementValue).intValue());
						} else if (elementType == PropertyInfo.LONG_CLASS) {
							dataOut.writeLong(((Long)elementValue).longValue());
						} else if (elementType == PropertyInfo.BOOLEAN_CLASS) {
							dataOut.writeBoolean(((Boolean)elementValue).booleanValue());
						}
					}
				}
			}
			// Reached only when every write succeeded; the finally block still closes both streams
			// before the bytes are returned.
			return out.toByteArray();
		} catch (IOException e) {
		} finally {
			if (dataOut != null) {
				try {
					dataOut.close();
				} catch (Exception e) {}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {}
			}
		}
		return null;
	}

	/**
	 * A nested object is written as its version, its object type and then its own full
	 * serialization as a base64 string, so readSerializable can pick class and descriptor before
	 * decoding it.
	 */
	private void writeSerializable(DataOutputStream dataOut, SoapSerializable value) throws IOException {
		dataOut.writeInt(value.getCurrentVersion());
		dataOut.writeInt(value.descriptor.getObjectType());
		writeString(dataOut, value.serializeToBase64());
	}
	
	/**
	 * The length is the UTF-8 byte count, not the character count: "é" is one character but two
	 * bytes, so it is written as 00 00 00 02 followed by those two bytes.
	 */
	private void writeString(DataOutputStream dataOut, String value) throws IOException {
		byte bytes[] = value.getBytes("UTF-8");
		dataOut.writeInt(bytes.length);
		dataOut.write(bytes);
	}

	public boolean isModified(SoapSerializable anotherSoapSerializable) {
		if (this == anotherSoapSerializable) {
			return false;
		}

		int restoreStoreMode = getStoreMode();
		setStoreMode(1);

		int propertyCount = getPropertyCount();
		if (propertyCount != getPropertyCount()) {
			return true;
		}

		for (int i = 0; i < propertyCount; i++) {
		}

		setStoreMode(restoreStoreMode);
		return false;
	}
	
	/**
	 * Rejects a negative length, or one larger than the bytes left, with IOException: a length of
	 * 10 with 4 bytes remaining fails before allocating. The readers here wrap a
	 * ByteArrayInputStream, where available() is the exact count of unread bytes.
	 */
	private String readString(DataInputStream dataIn) throws IOException {
		int byteLength = dataIn.readInt();
		if (byteLength < 0 || byteLength > dataIn.available()) {
			throw new IOException("Invalid string length");
		}
		byte bytes[] = new byte[byteLength];
		dataIn.read(bytes, 0, byteLength);
		return new String(bytes, "UTF-8");
	}

	/**
	 * Only a stored String is returned; a missing property or any other type gives null, unlike
	 * getStringPropertyByName, which converts with toString.
	 */
	protected String getStringPropertyByNameNE(String name) {
		Object o = getPropertyByName(name); // Returns Object.
		if (o instanceof String) {
			return (String)o;
		}
		return null;
	}

	protected byte[] getByteArrayPropertyByName(String name) {
		Object o = getPropertyByName(name); // Returns Object.
		if (o instanceof byte[]) {
			return (byte[])o;
		}
		return null;
	}

	protected Vector getVectorPropertyByName(String name) {
		Object o = getPropertyByName(name); // Returns Object.
		if (o instanceof Vector) {
			return (Vector)o;
		}
		return null;
	}

	/**
	 * False both for a missing property and for a value that is not a Boolean.
	 */
	public boolean getBooleanPropertyByNameNE(String name) {
		Object o = getPropertyByName(name); // Returns Object.
		if (o instanceof Boolean) {
			return ((Boolean)o).booleanValue();
		}
		return false;
	}

	/**
	 * A value stored as another type, such as a Long, gives the default just like a missing
	 * property.
	 */
	public int getIntPropertyByNameNE(String name, int defaultValue) {
		Object o = getPropertyByName(name);
		if (o instanceof Integer) {
			return ((Integer)o).intValue();
		}
		return defaultValue;
	}

	protected long getLongPropertyByNameNE(String name, long defaultValue) {
		Object o = getPropertyByName(name);
		if (o == null) {
			return defaultValue;
		}
		if (o instanceof Long) {
			return ((Long)o).longValue();
		}
		return defaultValue;
	}

	/**
	 * One result per input, in the same order; a slot is null when its binary could not be
	 * converted, so callers must check each entry.
	 */
	public static SoapSerializable[] fromBinaries(SoapSerializableBinary[] bs) {
		SoapSerializable[] result = new SoapSerializable[bs.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = fromBinary(bs[i]);
		}
		return result;
	}

	/**
	 * Copies through update, which leaves the new object in its constructor's mode; the source's
	 * mode is applied afterwards so the clone behaves the same. Values are copied as references,
	 * so nested objects and vectors are shared with the source. Returns null when the class can't
	 * be instantiated.
	 */
	protected SoapSerializable cloneSoapSerializable() {
		try {
			SoapSerializable sv = (SoapSerializable)getClass().newInstance();
			sv.update(this);
			sv.setStoreMode(getStoreMode()); // Set mode after update.
			return sv;
		} catch (Exception ex) {
		}
		return null;
	}

	protected SoapSerializable getSoapSerializablePropertyByName(String name) {
		Object o = getPropertyByName(name); // Returns Object.
		if (o instanceof SoapSerializable) {
			return (SoapSerializable)o;
		}
		return null;
	}

	/**
	 * False when base64 decoding or reading fails; properties read before the failure stay set on
	 * this object.
	 */
	protected boolean setBinary64(String binaryValue, int binaryVersion) {
		try {
			byte[] bytes = Base64.decode(binaryValue);
			return readFromBytes(bytes, binaryVersion);
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Reverses serializeToBytes. Field ids are resolved against the current descriptor, so
	 * updateDescriptor must already have selected the version the bytes were written with; an
	 * unknown field id aborts with false. Bytes left after the last property are ignored.
	 */
	private boolean readFromBytes(byte[] bytes, int binaryVersion){
		DataInputStream dataIn = null;
		ByteArrayInputStream in = null;

		try {
			// Mode 1 makes getPropertyCount, which bounds the scan in findPropertyInfoById, return
			// the descriptor's full length.
			setStoreMode(1);
			in = new ByteArrayInputStream(bytes);
			dataIn = new DataInputStream(in);
			int propertyCount = dataIn.readByte();
			for (int i = 0; i < propertyCount; i++) {
				int fieldId = dataIn.readByte();
				
				SoapPropertyInfo propertyInfo = findPropertyInfoById(fieldId);
				if (propertyInfo == null) {
					throw new Exception("Invalid fieldID");
				}

				Object type = propertyInfo.type;
				if (type == PropertyInfo.STRING_CLASS) {
					String s = readString(dataIn);
					setPropertyByName(propertyInfo.name, s);
				} else if (type == PropertyInfo.INTEGER_CLASS) {
					int intValue = dataIn.readInt();
					// The int is boxed to Integer, so getIntPropertyByNameNE and the writer's
					// Integer branch recognize it.
					setPropertyByName(propertyInfo.name, intValue);
				} else if (type == PropertyInfo.LONG_CLASS) {
					long longValue = dataIn.readLong();
					setPropertyByName(propertyInfo.name, longValue);
				} else if (type == PropertyInfo.BOOLEAN_CLASS) {
					boolean boolValue = dataIn.readBoolean();
					setPropertyByName(propertyInfo.name, boolValue);
				} else if (type == SoapSerializable.class) {
					// A nested object of an unregistered type is skipped; its bytes have already
					// been consumed, so the stream stays aligned for the next field.
					SoapSerializable value = readSerializable(dataIn);
					if (value != null) {
						setPropertyByName(propertyInfo.name, value);
					}
				} else if (type == byte[].class) {
					int byteLength = dataIn.readUnsignedShort();
					// A zero length leaves the property unset rather than storing an empty array.
					if (byteLength > 0) {
						byte[] value = new byte[byteLength];
						dataIn.read(value);
						setPropertyByName(propertyInfo.name, value);
					}
				} else if (type == PropertyInfo.VECTOR_CLASS) {
					// Elements are appended one by one; an element type matching no branch reads
					// nothing and adds nothing.
					short count = dataIn.readShort();
					Vector value = new Vector(count);
					for (int j = 0; j < count; j++) {
						Object elementType = propertyInfo.elementType.type;
						if (elementType == SoapSerializable.class) {
							SoapSerializable elementValue = readSerializable(dataIn);
							if (elementValue != null) {
								value.addElement(elementValue);
							}
						} else if (elementType == PropertyInfo.STRING_CLASS) {
							String s = readString(dataIn);
							value.addElement(s);
						} else if (elementType == PropertyInfo.INTEGER_CLASS) {
							int intValue = dataIn.readInt();
							value.addElement(new Integer(intValue));
						} else if (elementType == PropertyInfo.LONG_CLASS) {
							long longValue = dataIn.readLong();
							value.addElement(new Long(longValue));
						} else if (elementType == PropertyInfo.BOOLEAN_CLASS) {
							boolean boolValue = dataIn.readBoolean();
							value.addElement(new Boolean(boolValue));
						}
					}
					// The vector is set even when it ends up empty.
					setPropertyByName(propertyInfo.name, value);
				}
			}

			return true;
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (Exception e) {}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}

		return false;
	}

	/**
	 * Mirrors writeSerializable. Returns null for an unregistered type; otherwise the instance is
	 * returned whatever setBinary64 reports, holding whatever properties it managed to read.
	 */
	private SoapSerializable readSerializable(DataInputStream dataIn) throws IOException {
		SoapSerializable value = null;
		int version = dataIn.readInt();
		int objectType = dataIn.readInt();
		String s = readString(dataIn); // Base64 encoded serialization of the nested object.
		value = (SoapSerializable)getSerializableInstance(objectType, version);
		if (value != null) {
			value.setBinary64(s, version);
		}
		return value;
	}

	/**
	 * Scans the current descriptor; the bound is getPropertyCount, which equals the descriptor
	 * length only in mode 1, as set by readFromBytes.
	 */
	private SoapPropertyInfo findPropertyInfoById(int fieldId) {
		int size = getPropertyCount();
		for (int i = 0; i < size; i++) {
			SoapPropertyInfo pi = (SoapPropertyInfo)getCurrentDescriptor().getPropertyInfos()[i];
			if (pi.fieldId == fieldId) {
				return pi;
			}
		}
		return null;
	}

	/**
	 * Non-string values are converted with toString, so a stored Integer 42 gives "42"; a missing
	 * property gives null.
	 */
	public String getStringPropertyByName(String name) {
		Object o = getPropertyByName(name);
		if (o == null) {
			return null;
		}
		if (o instanceof String) {
			return (String)o;
		}
		return o.toString();
	}

	/**
	 * A snapshot in registration order; changing the returned array does not touch the registry.
	 */
	public static SoapSerializableType[] getRegisteredClasses() {
		int size = registeredTypes.size();
		SoapSerializableType[] result = new SoapSerializableType[size];
		for (int i = 0; i < size; i++) {
			result[i] = (SoapSerializableType)registeredTypes.elementAt(i);
		}
		return result;
	}

	/**
	 * Values are exposed only in Serialization mode; in mode 1 every index gives null.
	 */
	public Object getProperty(int propertyIndex)  {
		if (storeMode == Serialization) {
			return propertyValues.elementAt(propertyIndex);
		}
		return null;
	}

	/**
	 * In Serialization mode this also deletes null entries from both vectors, stepping i back so
	 * the shifted entry is rechecked, so the count and indexes used by getProperty and
	 * getPropertyInfo cover only set values. In mode 1 it is the descriptor's length, set or not.
	 */
	public int getPropertyCount() {
		if (storeMode == Serialization) {
			// Remove the null properties from the property vector.
			int propertyCount = propertyValues.size();
			for (int i = 0; i < propertyCount; i++) {
				if (propertyValues.elementAt(i) == null) {
					propertyInfos.removeElementAt(i);
					propertyValues.removeElementAt(i);
					propertyCount--;
					i--;
				}
			}

			return propertyInfos.size();
		} else {
			return getCurrentDescriptor().getPropertyInfos().length;
		}
	}

	/**
	 * Copies fields into the caller's object from the stored list or from the descriptor, matching
	 * how getPropertyCount counts in the same mode; the properties table is not read.
	 */
	public void getPropertyInfo(int idx, Hashtable properties, PropertyInfo propertyInfo) {
		propertyInfo.clear();
		PropertyInfo spi;
		if (storeMode == Serialization) {
			// Copy from storage mode.
			spi = (PropertyInfo)propertyInfos.elementAt(idx);
		} else {
			// Copy from descriptor version mode.
			spi = getCurrentDescriptor().getPropertyInfos()[idx];
		}
		propertyInfo.name = spi.name;
		propertyInfo.type = spi.type;
		propertyInfo.elementType = spi.elementType;
		propertyInfo.multiRef = spi.multiRef;
		propertyInfo.flags = spi.flags;
		propertyInfo.namespace = spi.namespace;
	}

	/**
	 * Dotted names walk nested objects: "a.b" reads property "a" of this object, then "b" of that
	 * object; any step that is missing or not a SoapSerializable gives null. Only stored
	 * properties are searched, in either mode, with names compared exactly.
	 */
	public Object getPropertyByName(String name) {
		int pos;
		SoapSerializable sv = this;
		while ((pos = name.indexOf(".")) >= 0) {
			Object o = sv.getPropertyByName(name.substring(0, pos));
			if (o instanceof SoapSerializable) {
				sv = (SoapSerializable)o;
				name = name.substring(pos + 1);
			} else {
				return null;
			}
		}
		int size = sv.propertyInfos.size();
		for (int i = 0; i < size; ++i) {
			if (((PropertyInfo)sv.propertyInfos.elementAt(i)).name.compareTo(name) == 0) {
				return sv.propertyValues.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * The descriptor's full count, whatever the mode and however many values are set.
	 */
	public int getAllPropertiesCount() {
		return getCurrentDescriptor().getPropertyInfos().length;
	}

	public SoapPropertyInfo[] getAllPropertyInfos() {
		return getCurrentDescriptor().getPropertyInfos();
	}

	/**
	 * Writes one byte, 1 or 0; readBoolean treats any nonzero byte as true.
	 */
	public void writeBoolean(DataOutputStream dataOut, boolean value) throws IOException {
		byte ni = (byte)(value ? 1 : 0);
		dataOut.writeByte(ni);
	}

	public boolean readBoolean(DataInputStream dataIn) throws IOException {
		byte ni = dataIn.readByte();
		return (ni == 0 ? false : true);
	}

	/**
	 * Removes the first matching entry from both vectors; an unknown name does nothing.
	 */
	public void removePropertyByName(String name) {
		int size = propertyInfos.size();
		for (int i = 0; i < size; i++) {
			PropertyInfo pi = (PropertyInfo)propertyInfos.elementAt(i);
			if (pi.name.compareTo(name) == 0) {
				propertyInfos.removeElementAt(i);
				propertyValues.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * Setter used when a SOAP reader fills this object: it acts only in mode 1, where the index
	 * refers to a descriptor property, and is ignored in Serialization mode. An existing value
	 * with the same name is replaced, otherwise the pair is appended; null is stored as is here,
	 * unlike setPropertyByName, and dropped later by getPropertyCount in Serialization mode.
	 */
	public void setProperty(int propertyIndex, Object value) {
		if (storeMode != Serialization) {
			// Get property info from the current descriptor.
			SoapPropertyInfo propertyInfo = getCurrentDescriptor().getPropertyInfos()[propertyIndex];

			if (value instanceof SoapPrimitive) {
				SoapPrimitive sp = (SoapPrimitive)value;
				// A primitive named "string" is kept as its text, so getStringPropertyByNameNE
				// finds a String; other primitives are stored as they arrive.
				if (sp.getName().equalsIgnoreCase("string")) {
					value = sp.toString();
				}
			}

			int size = propertyInfos.size();
			for (int i = 0; i < size; i++) {
				PropertyInfo pi = (PropertyInfo)propertyInfos.elementAt(i);
				if (pi.name.compareTo(propertyInfo.name) == 0) {
					propertyValues.setElementAt(value, i);
					return;
				}
			}
			propertyInfos.addElement(propertyInfo);
			propertyValues.addElement(value);
		}
	}

	/**
	 * Boxed so it matches the Integer checks used by the getters and by the writer.
	 */
	public void setIntPropertyByName(String name, int value) {
		setPropertyByName(name, new Integer(value));
	}

	/**
	 * Mode 1 makes the loop cover every descriptor property. A name the other object lacks yields
	 * null, which removes that property here, so this ends up mirroring the other. The other
	 * object's mode is restored afterwards.
	 */
	public void update(SoapSerializable anotherSoapSerializable) {
		int restoreMode = getStoreMode();
		int restoreAnotherMode = anotherSoapSerializable.getStoreMode();

		setStoreMode(1);
		anotherSoapSerializable.setStoreMode(Serialization);

		// One instance is reused for every index; getPropertyInfo clears it before filling it.
		PropertyInfo pi = new PropertyInfo();

		// Update all properties
		int propertyCount = getPropertyCount();

		for (int i = 0; i < propertyCount; i++) {
			// A null table is fine because getPropertyInfo does not read it.
			getPropertyInfo(i, null, pi);
			Object value = anotherSoapSerializable.getPropertyByName(pi.name);
			setPropertyByName(pi.name, value);
		}

		// Both modes are restored, the other object's first, so neither object's mode changes as
		// seen by the caller.
		anotherSoapSerializable.setStoreMode(restoreAnotherMode);
		setStoreMode(restoreMode);
	}

	/**
	 * Replaces a stored value by exact name, and a null value removes that property. A new name is
	 * added only when the current descriptor has it, using the descriptor's own info object; other
	 * names are ignored.
	 */
	public void setPropertyByName(String name, Object value) {
		int size = propertyInfos.size();
		for (int i = 0; i < size; i++) {
			PropertyInfo pi = (PropertyInfo)propertyInfos.elementAt(i);
			if (pi.name.compareTo(name) == 0) {
				if (value != null) {
					propertyValues.setElementAt(value, i);
				} else {
					propertyInfos.removeElementAt(i);
					propertyValues.removeElementAt(i);
				}
				return;
			}
		}
		if (value == null) {
			return;
		}
		// Get property info from the current descriptor.
		SoapPropertyInfo[] spis = getCurrentDescriptor().getPropertyInfos();
		for (int i = 0, spisl = spis.length; i < spisl; i++) {
			PropertyInfo spi = spis[i];
			if (spi.name.compareTo(name) == 0) {
				propertyInfos.addElement(spi);
				propertyValues.addElement(value);
				return;
			}
		}
	}

	/**
	 * Numeric object type ids; only those registered in the static block, such as DeviceList64 and
	 * Device64, can be converted to and from binaries, and the rest are plain constants here.
	 */
	public static class ObjectType {
		public static final int AccessRight64 = 12309;
		public static final int ActiveCall = 24641;
		public static final int AddConferenceUsers64 = 16419;
		public static final int AddParticipant64 = 16420;
		public static final int BasicContact64 = 12310;
		public static final int Binary = 0;
		public static final int CallDirection = 28674;
		public static final int CallType = 28676;
		public static final int CallerInfo = 28675;
		public static final int ClientMatterCode64 = 12307;
		public static final int ComAttachedData = 24631;
		public static final int ComUser = 24630;
		public static final int Communication64 = 12306;
		public static final int ConferenceAttribute64 = 16406;
		public static final int ConferenceAttributeRepeat64 = 16421;
		public static final int ConferenceState64 = 16407;
		public static final int ConferenceUser64 = 16408;
		public static final int Contact64 = 12304;
		public static final int ContactGroup64 = 12312;
		public static final int ContactId64 = 12313;
		public static final int CustomField64 = 12308;
		public static final int Device64 = 20517;
		public static final int DeviceList64 = 20518;
		public static final int DeviceStatus = 24632;
		public static final int DomainIdentity64 = 20519;
		public static final int EMail64 = 12315;
		public static final int EndPointAddress = 24629;
		public static final int Event = 36870;
		public static final int EventContainer = 36869;
		public static final int ExtendedActiveCall = 24642;
		public static final int ExtendedLoginInfo = 36872;
		public static final int ExternalIdentifier64 = 20520;
		public static final int ExternalSystemIdentity64 = 20521;
		public static final int Fax64 = 12317;
		public static final int FinderContext64 = 20528;
		public static final int GNFNumber = 40961;
		public static final int Group64 = 12305;
		public static final int Identity64 = 20529;
		public static final int InstantMessagingEvent = 61441;
		public static final int JournalRecord = 28673;
		public static final int KeyValuesPair64 = 20530;
		public static final int LicenseInformation = 45057;
		public static final int LifecycleState = 20533;
		public static final int LoginInfo = 36866;
		public static final int LogoutEvent = 36871;
		public static final int MobileClientInfoCollection = 36867;
		public static final int NamedDeviceList = 20534;
		public static final int NormalizedNumber = 40962;
		public static final int ParticipantUser64 = 16418;
		public static final int Phone64 = 12314;
		public static final int PlatformInfo = 36873;
		public static final int PostalAddress64 = 12311;
		public static final int PresenceACLInfo64 = 8204;
		public static final int PresenceAggMediaStatus64 = 8203;
		public static final int PresenceMediaStatus64 = 8202;
		public static final int PresenceStatus64 = 8201;
		public static final int PresenceSubscriberPermission64 = 8206;
		public static final int PresenceUserStatus64 = 8205;
		public static final int PrivateNumber = 40964;
		public static final int Property64 = 12316;
		public static final int ProviderStatus = 24633;
		public static final int PublicNumber = 40963;
		public static final int RulesSet = 32770;
		public static final int RulesUser = 32769;
		public static final int StatusInfo = 24640;
		public static final int Target = 20535;
		public static final int User64 = 20531;
		public static final int UserIdentity64 = 20532;
		public static final int UserInfo = 40965;
		public static final int Version = 36868;
		public static final int VirtualConference64 = 16409;
		public static final int VoiceConference64 = 16416;
		public static final int WebConference64 = 16417;
		public static final int Workgroup64 = 4097;
		public static final int WorkgroupAndWarnings64 = 4101;
		public static final int WorkgroupCallingSettings64 = 4100;
		public static final int WorkgroupConference64 = 4099;
		public static final int WorkgroupConfiguration64 = 4104;
		public static final int WorkgroupMember64 = 4098;
		public static final int WorkgroupWarning64 = 4102;
	}

}
