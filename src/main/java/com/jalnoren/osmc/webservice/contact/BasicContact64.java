/*
 * Models a contact record that the SOAP base class serializes through one of two descriptor
 * layouts, with typed accessors over its named properties. Phone, e-mail, fax and SIP addresses
 * live in vectors of Communication64 entries. These entries are found by a case-insensitive name
 * such as "Mobile", "Home", "Business" or "Email", and the setters create the vector and the entry
 * on first use before writing the value. An instant-messaging id is kept in a key/value list of
 * Property64 entries and falls back to symIdentityOfContact. Static comparer and matcher objects
 * let collections sort contacts by display name and match them by id string.
 */
package com.jalnoren.osmc.webservice.contact;

import com.jalnoren.Helpers;
import com.jalnoren.IComparer;
import com.jalnoren.IMatcher;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.osmc.webservice.presence.PresenceStatus64;

import java.util.Locale;
import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class BasicContact64 extends SoapSerializable
{
	/**
	 * Factory hook that returns an empty BasicContact64 for the binary serialization base class.
	 */
	public static class Binary extends SoapSerializableBinary
	{
		protected SoapSerializable createInstance()
		{
	        return new BasicContact64();
		}
	}

    /**
     * Both descriptors share this value, so the two layouts differ only in their second argument
     * and their property lists.
     */
    private static final short contractVersion = 0x3016;    //12310

    /**
     * The two layouts are tagged 0x00 and 0x01 as their second argument, which is also their array
     * position. The second layout inserts an image string at position 9 and shifts every later
     * property up by one, so postalAddress is 9 in the first layout and 10 in the second. The last
     * five entries in each layout take an extra false argument, and
     * setPresenceState(PresenceStatus64) writes exactly those five.
     */
    private static final SoapSerializableDescriptor[] descriptors =
    {
        new SoapSerializableDescriptor
        (
            BasicContact64.contractVersion,
            0x00,
            new SoapPropertyInfo[]
            {
                new SoapPropertyInfo("id",                          SoapSerializable.class,                                             0),
                new SoapPropertyInfo("displayName",                 PropertyInfo.STRING_CLASS,                                          1),
                new SoapPropertyInfo("salutation",                  PropertyInfo.STRING_CLASS,                                          2),
                new SoapPropertyInfo("title",                       PropertyInfo.STRING_CLASS,                                          3),
                new SoapPropertyInfo("givenName",                   PropertyInfo.STRING_CLASS,                                          4),
                new SoapPropertyInfo("lastName",                    PropertyInfo.STRING_CLASS,                                          5),
                new SoapPropertyInfo("middleName",                  PropertyInfo.STRING_CLASS,                                          6),
                new SoapPropertyInfo("alias",                       PropertyInfo.STRING_CLASS,                                          7),
                new SoapPropertyInfo("gender",                      PropertyInfo.INTEGER_CLASS,                                         8),
                new SoapPropertyInfo("postalAddress",               SoapSerializable.class,                                             9),
                new SoapPropertyInfo("emailList",                   PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),10),
                new SoapPropertyInfo("faxList",                     PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),11),
                new SoapPropertyInfo("phoneList",                   PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),12),
                new SoapPropertyInfo("sipList",                     PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),13),
                new SoapPropertyInfo("symIdentityOfOwner",          PropertyInfo.STRING_CLASS,                                          14),
                new SoapPropertyInfo("symIdentityOfContact",        PropertyInfo.STRING_CLASS,                                          15),
                new SoapPropertyInfo("description",                 PropertyInfo.STRING_CLASS,                                          16),
                new SoapPropertyInfo("decorator",                   PropertyInfo.STRING_CLASS,                                          17),
                new SoapPropertyInfo("decoratorSpecificProperties", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),18),
                new SoapPropertyInfo("presenceState",               PropertyInfo.INTEGER_CLASS,                                         19, false),
                new SoapPropertyInfo("voiceDeviceStatus",           PropertyInfo.INTEGER_CLASS,                                         20, false),
                new SoapPropertyInfo("location",                    PropertyInfo.STRING_CLASS,                                          21, false),
                new SoapPropertyInfo("timezone",                    PropertyInfo.STRING_CLASS,                                          22, false),
                new SoapPropertyInfo("freeFormNote",                PropertyInfo.STRING_CLASS,                                          23, false),
            }
        ),
        new SoapSerializableDescriptor
        (
            BasicContact64.contractVersion,
            0x01,
            new SoapPropertyInfo[]
            {
                new SoapPropertyInfo("id",                          SoapSerializable.class,                                             0),
                new SoapPropertyInfo("displayName",                 PropertyInfo.STRING_CLASS,                                          1),
                new SoapPropertyInfo("salutation",                  PropertyInfo.STRING_CLASS,                                          2),
                new SoapPropertyInfo("title",                       PropertyInfo.STRING_CLASS,                                          3),
                new SoapPropertyInfo("givenName",                   PropertyInfo.STRING_CLASS,                                          4),
                new SoapPropertyInfo("lastName",                    PropertyInfo.STRING_CLASS,                                          5),
                new SoapPropertyInfo("middleName",                  PropertyInfo.STRING_CLASS,                                          6),
                new SoapPropertyInfo("alias",                       PropertyInfo.STRING_CLASS,                                          7),
                new SoapPropertyInfo("gender",                      PropertyInfo.INTEGER_CLASS,                                         8),
                new SoapPropertyInfo("image",                       PropertyInfo.STRING_CLASS,                                          9),
                new SoapPropertyInfo("postalAddress",               SoapSerializable.class,                                             10),
                new SoapPropertyInfo("emailList",                   PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),11),
                new SoapPropertyInfo("faxList",                     PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),12),
                new SoapPropertyInfo("phoneList",                   PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),13),
                new SoapPropertyInfo("sipList",                     PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),14),
                new SoapPropertyInfo("symIdentityOfOwner",          PropertyInfo.STRING_CLASS,                                          15),
                new SoapPropertyInfo("symIdentityOfContact",        PropertyInfo.STRING_CLASS,                                          16),
                new SoapPropertyInfo("description",                 PropertyInfo.STRING_CLASS,                                          17),
                new SoapPropertyInfo("decorator",                   PropertyInfo.STRING_CLASS,                                          18),
                new SoapPropertyInfo("decoratorSpecificProperties", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class),19),
                new SoapPropertyInfo("presenceState",               PropertyInfo.INTEGER_CLASS,                                         20, false),
                new SoapPropertyInfo("voiceDeviceStatus",           PropertyInfo.INTEGER_CLASS,                                         21, false),
                new SoapPropertyInfo("location",                    PropertyInfo.STRING_CLASS,                                          22, false),
                new SoapPropertyInfo("timezone",                    PropertyInfo.STRING_CLASS,                                          23, false),
                new SoapPropertyInfo("freeFormNote",                PropertyInfo.STRING_CLASS,                                          24, false),
            }
        ),
    };

	/**
	 * Index 0 or 1 selects a layout from descriptors; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

    /**
     * Orders contacts by getDisplayName() uppercased in the JVM default locale, so "Smith, Ann"
     * and "SMITH, ann" compare equal, and the order can shift with the default locale.
     */
    private static final IComparer comparer = new IComparer()
    {
        public int compare(Object left, Object right)
        {
            // Both arguments must be BasicContact64, or the cast throws ClassCastException.
            BasicContact64 contact1 = (BasicContact64) left;
            BasicContact64 contact2 = (BasicContact64) right;
            return contact1.getDisplayName().toUpperCase(Locale.getDefault()).compareTo(contact2.getDisplayName().toUpperCase(Locale.getDefault()));
        }
    };

    /**
     * Returns the same shared instance on every call; it keeps no state between comparisons.
     */
    public static IComparer getComparer()
    {
        return comparer;
    }

    /**
     * Treats two contacts as the same when their id strings are equal, ignoring every other
     * property.
     */
    private static final IMatcher matcher = new IMatcher()
    {
        public boolean match(Object left, Object right)
        {
            BasicContact64 contact1 = (BasicContact64) left;
            BasicContact64 contact2 = (BasicContact64) right;
            return contact1.getIdString().equals(contact2.getIdString());
        }
    };

    public static IMatcher getMatcher()
    {
        return matcher;
    }

	public BasicContact64()
	{
		
	}

	/**
	 * Precondition: themAddress is already normalized, because only the stored values are
	 * normalized here; every caller passes the result of Helpers.normalizeCommunicationAddress.
	 * Returns false for a null vector or when no entry matches, and stops at the first match.
	 */
	private static boolean matchesAddress(Vector themVector, String themAddress)
	{
		boolean result = false;
	
		if (themVector != null)
		{
			int size = themVector.size();
			for (int n = 0; n < size; ++n)
			{
				// Each element is cast to Communication64, so the address lists must hold only
				// Communication64 subclasses.
				Communication64 Communication64 = (Communication64) themVector.elementAt(n);
				
				String normalizedAddress = Communication64.getValue();
				
				// Entries without a value are skipped, and after normalization the comparison
				// ignores case.
				if ((normalizedAddress != null) && (Helpers.normalizeCommunicationAddress(normalizedAddress).equalsIgnoreCase(themAddress)))
				{
					result = true;
					break;
				}
			}
		}
	
		return result;
	}

	/**
	 * Returns the value of the first Property64 in decoratorSpecificProperties whose key equals
	 * themKey ignoring case. Returns null when the list is missing or nothing matches, and skips
	 * elements that are not Property64.
	 */
	private String getDecoratorProperty(String themKey)
	{
		String result = null;

		themKey = themKey.toUpperCase(Locale.getDefault());
		
		Vector props = getVectorPropertyByName("decoratorSpecificProperties");
		if (props != null)
		{
			int size = props.size();
			for (int n = 0; n < size; ++n)
			{
				Object prop = props.elementAt(n);
				if (prop instanceof Property64)
				{
					Property64 p = (Property64) prop;
					
					if (themKey.equalsIgnoreCase(p.getKey().toUpperCase(Locale.getDefault())))
					{
						result = p.getValue();
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Looks up an entry by name ignoring case, so "email" finds an entry named "Email", and
	 * returns the first match or null. Every emailList element is cast to EMail64.
	 */
	private EMail64 findEMailByName(String name)
	{
		EMail64 email = null;
	
		Vector v = getEMailCommunications();
		if (v != null)
		{
			int count = v.size();
			for (int i = 0; i < count; ++i)
			{
				EMail64 test = (EMail64) v.elementAt(i);
				if (test.getName().equalsIgnoreCase(name))
				{
					email = test;
					break;
				}
			}
		}
	
		return email;
	}

	/**
	 * These list getters return whatever getVectorPropertyByName gives for the list, and the
	 * lookup methods treat null as having no entries.
	 */
	private Vector getEMailCommunications()
	{
		Vector result = getVectorPropertyByName("emailList");

		return result;
	}

	private Vector getFaxCommunications()
	{
		Vector result = getVectorPropertyByName("faxList");

		return result;
	}

	/**
	 * The office e-mail is the entry named "Email", the same name that setOfficeEMailAddress
	 * writes.
	 */
	private String getOfficeEMailAddress()
	{
		String result = null;

		Communication64 com = findEMailByName("Email");
		if (com != null)
		{
			result = com.getValue();
		}

		return result;
	}

	private Vector getSIPCommunications()
	{
		Vector result = getVectorPropertyByName("sipList");

		return result;
	}
	
	/**
	 * Updates the first Property64 whose key matches and returns at once; only when none matches
	 * does it go on to append a new entry.
	 */
	private void setDecoratorProperty(String themKey, String themValue)
	{
		themKey = themKey.toUpperCase(Locale.getDefault());

		Vector props = getVectorPropertyByName("decoratorSpecificProperties");
		if (props != null)
		{
			int size = props.size();
			for (int n = 0; n < size; ++n)
			{
				Object prop = props.elementAt(n);
				if (prop instanceof Property64)
				{
					Property64 p = (Property64) prop;
					
					if (themKey.equalsIgnoreCase(p.getKey().toUpperCase(Locale.getDefault())))
					{
						p.setValue(themValue);
						return;
					}
				}
			}
		}
		else
		{
			// There is no list yet, so it is created and stored as the property before anything is
			// added to it.
			props = new Vector();
			setPropertyByName("decoratorSpecificProperties", props);
		}
		
		// Reached when the list was empty, held no match, or was just created.
		Property64 prop = new Property64();
		prop.setKey("ImAddress");
		prop.setValue(themValue);
		
		props.addElement(prop);
	}

	private void setEMailCommunications(Vector themCommunications)
	{
		setPropertyByName("emailList", themCommunications);
	}

	private void setPhoneCommunications(Vector themCommunications)
	{
		setPropertyByName("phoneList", themCommunications);
	}

	/**
	 * Fills the properties from an encoded string and version through the base class method
	 * setBinary64.
	 */
	public BasicContact64(String binary64, int binary64Version)
	{
		super.setBinary64(binary64, binary64Version);
	}

	/**
	 * Value of the phone entry named "Mobile", or null when there is none; setCellPhoneAddress
	 * writes the same name.
	 */
	public String getCellPhoneAddress()
	{
		String result = null;

		Communication64 com = getPhoneByName("Mobile");
		if (com != null)
		{
			result = com.getValue();
		}

		return result;
	}
	
	/**
	 * Built as lastName, a comma and space, then givenName: lastName "Smith" and givenName "Ann"
	 * give "Smith, Ann". The comparer sorts on this string.
	 */
	public String getDisplayName()
	{
		String result = getLastName() + ", " + getGivenName();

		return result;
	}

	/**
	 * Alias for the office e-mail, the entry named "Email".
	 */
	public String getEMail()
	{
		return getOfficeEMailAddress();
	}

	public String getFreeFormNote()
	{
		return getStringPropertyByName("freeFormNote");
	}

	public String getGivenName()
	{
		return getStringPropertyByName("givenName");
	}

	public String getHomePhoneAddress()
	{
		String result = null;

		Communication64 com = getPhoneByName("Home");
		if (com != null)
		{
			result = com.getValue();
		}

		return result;
	}
	
	/**
	 * Returns null when id is unset or holds a SoapSerializable type other than ContactId64.
	 */
	public ContactId64 getId()
	{
		ContactId64 result = null;

		Object prop = getPropertyByName("id");
		if (prop instanceof ContactId64)
		{
			result = (ContactId64) prop;
		}

		return result;
	}

	/**
	 * Unlike getId, returns the inner string of the ContactId64, or null when no id is set. The
	 * matcher compares these strings.
	 */
	public String getIdString()
	{
	    String result = null;

	    Object prop = getPropertyByName("id");
	    if (prop != null)
	    {
	        result = ((ContactId64) prop).getId();
	    }

	    return result;
	}
	
	/**
	 * Prefers the ImAddress decorator property, and only a null result falls back to
	 * getSymphoniaUserId, so an empty decorator value is returned as it is. For example, no
	 * ImAddress entry and symIdentityOfContact "abc" give "abc".
	 */
	public String getInstantMessagingUserId()
	{
		String result = getDecoratorProperty("ImAddress");

		if (result == null)
		{
			result = getSymphoniaUserId();
		}
		
		return result;
	}

	public String getLastName()
	{
		return getStringPropertyByName("lastName");
	}
	
	public String getLocation()
	{
		return getStringPropertyByName("location");
	}
	
	/**
	 * The office phone is the entry named "Business", the same name that setOfficePhoneAddress
	 * writes.
	 */
	public String getOfficePhoneAddress()
	{
		String result = null;

		Communication64 com = getPhoneByName("Business");
		if (com != null)
		{
			result = com.getValue();
		}

		return result;
	}

	public String getPhone()
	{
		return getOfficePhoneAddress();
	}

	/**
	 * Linear search of phoneList by entry name, ignoring case, that returns the first match, or
	 * null when the list or the entry is missing. Elements are cast to Phone64.
	 */
	public Phone64 getPhoneByName(String themName)
	{
		Phone64 phone = null;

		Vector phones = getPhoneCommunications();
		if (phones != null)
		{
			int count = phones.size();
			for (int i = 0; i < count; ++i)
			{
				Phone64 test = (Phone64) phones.elementAt(i);
				if (test.getName().equalsIgnoreCase(themName))
				{
					phone = test;
					break;
				}
			}
		}

		return phone;
	}

	public Vector getPhoneCommunications()
	{
		Vector result = getVectorPropertyByName("phoneList");

		return result;
	}

	public int getPresenceState()
	{
		return getIntPropertyByNameNE("presenceState", 0);
	}

	/**
	 * Maps an empty symIdentityOfContact to null, so callers, isSymphoniaContact among them, need
	 * to test only for null.
	 */
	public String getSymphoniaUserId()
	{
	    String result = getStringPropertyByName("symIdentityOfContact");

	    if (Helpers.isStringNullOrEmpty(result)) result = null;

    	return result;
	}
	
	public String getTimeZone()
	{
		return getStringPropertyByName("timezone");
	}
	
	public int getVoiceDeviceStatus()
	{
		return getIntPropertyByNameNE("voiceDeviceStatus", 0);
	}

	/**
	 * Normalizes the query once, then checks the phone, e-mail, fax and SIP lists in that order
	 * and stops at the first list that matches. A missing list counts as no match.
	 */
	public boolean hasCommunicationAddress(String themAddress)
	{
		boolean result = false;
	
		String address = Helpers.normalizeCommunicationAddress(themAddress);

		if 
		(
			(matchesAddress(getPhoneCommunications(), address))
			||(matchesAddress(getEMailCommunications(), address))
			||(matchesAddress(getFaxCommunications(), address))
			||(matchesAddress(getSIPCommunications(), address))
		)
		{
			result = true;
		}
	
		return result;
	}

	/**
	 * This method and the next three repeat the normalize-then-match step of
	 * hasCommunicationAddress against a single list each: e-mail, fax, phone and SIP.
	 */
	public boolean hasEMailAddress(String themAddress)
	{
		boolean result = false;
	
		String address = Helpers.normalizeCommunicationAddress(themAddress);

		if (matchesAddress(getEMailCommunications(), address))
		{
			result = true;
		}
	
		return result;
	}

	public boolean hasFaxAddress(String themAddress)
	{
		boolean result = false;
	
		String address = Helpers.normalizeCommunicationAddress(themAddress);

		if (matchesAddress(getFaxCommunications(), address))
		{
			result = true;
		}
	
		return result;
	}

	public boolean hasPhoneAddress(String themAddress)
	{
		boolean result = false;
	
		String address = Helpers.normalizeCommunicationAddress(themAddress);

		if (matchesAddress(getPhoneCommunications(), address))
		{
			result = true;
		}
	
		return result;
	}

	public boolean hasSIPAddress(String themAddress)
	{
		boolean result = false;
	
		String address = Helpers.normalizeCommunicationAddress(themAddress);

		if (matchesAddress(getSIPCommunications(), address))
		{
			result = true;
		}
	
		return result;
	}

	public boolean isSymphoniaContact()
	{
	    return getSymphoniaUserId() != null;
	}
	
	public void setCellPhoneAddress(String themAddress)
	{
		setPhoneAddressByName("Mobile", themAddress);
	}

	/**
	 * Updates or inserts by name. An existing entry matched ignoring case keeps its stored name
	 * and only gets the new value. Otherwise a new EMail64 named themName is appended, and
	 * emailList is created first if it is absent.
	 */
	public void setEMailAddressByName(String themName, String themAddress)
	{
		EMail64 com = findEMailByName(themName);
	
		if (com == null)
		{
			com = new EMail64();
			com.setName(themName);
		
			// emailList is created only on the first insert, so a contact that is never given an
			// e-mail keeps it unset.
			Vector communications = getEMailCommunications();
		
			if (communications == null)
			{
				communications = new Vector();
				setEMailCommunications(communications);
			}
		
			communications.addElement(com);
		}
	
		// Runs for both new and existing entries, so the value is written last in either case.
		com.setValue(themAddress);
	}

	public void setFaxCommunications(Vector themCommunications)
	{
		setPropertyByName("faxList", themCommunications);
	}

	public void setFreeFormNote(String themFreeFormNote)
	{
		setPropertyByName("freeFormNote", themFreeFormNote);
	}

	public void setGivenName(String themGivenName)
	{
		setPropertyByName("givenName", themGivenName);
	}

	public void setHomePhoneAddress(String themAddress)
	{
		setPhoneAddressByName("Home", themAddress);
	}
	
	/**
	 * The id is stored as a decorator property rather than as a named field, and
	 * getInstantMessagingUserId reads it back.
	 */
	public void setInstantMessagingUserId(String themImId)
	{
		setDecoratorProperty("ImAddress", themImId);
	}

	public void setLastName(String themLastName)
	{
		setPropertyByName("lastName", themLastName);
	}

	public void setLocation(String themLocation)
	{
		setPropertyByName("location", themLocation);
	}

	public void setOfficeEMailAddress(String themAddress)
	{
		setEMailAddressByName("Email", themAddress);
	}

	public void setOfficePhoneAddress(String themAddress)
	{
		setPhoneAddressByName("Business", themAddress);
	}

	/**
	 * Same update-or-insert as setEMailAddressByName, but on phoneList with Phone64 entries. For
	 * example, setCellPhoneAddress("123") on a contact with no phones creates phoneList holding
	 * one "Mobile" entry whose value is "123".
	 */
	public void setPhoneAddressByName(String themName, String themAddress)
	{
		Phone64 phone = getPhoneByName(themName);
	
		if (phone == null)
		{
			phone = new Phone64();
			phone.setName(themName);

			Vector phones = getPhoneCommunications();

			if (phones == null)
			{
				phones = new Vector();
				setPhoneCommunications(phones);
			}

			phones.addElement(phone);
		}

		phone.setValue(themAddress);
	}

	public void setPresenceState(int themPresenceState)
	{
		setPropertyByName("presenceState", themPresenceState);
	}

	/**
	 * Copies all five presence fields from the status object, with userStatus going into
	 * presenceState. A null themStatus throws NullPointerException before any field is written.
	 */
	public void setPresenceState(PresenceStatus64 themStatus)
	{
		setPresenceState(themStatus.getUserStatus());
		setVoiceDeviceStatus(themStatus.getVoiceDeviceStatus());
		setTimeZone(themStatus.getTimeZone());
		setLocation(themStatus.getLocation());
		setFreeFormNote(themStatus.getFreeFormNote());
	}
	
	public void setSIPCommunications(Vector themCommunications)
	{
		setPropertyByName("sipList", themCommunications);
	}

	/**
	 * An empty id reads back as null through getSymphoniaUserId, which makes isSymphoniaContact
	 * false.
	 */
	public void setSymphoniaUserId(String themUserId)
	{
		setPropertyByName("symIdentityOfContact", themUserId);
	}

	public void setTimeZone(String themTimeZone)
	{
		setPropertyByName("timezone", themTimeZone);
	}
	
	public void setVoiceDeviceStatus(int themVoiceDeviceStatus)
	{
		setPropertyByName("voiceDeviceStatus", themVoiceDeviceStatus);
	}
}
