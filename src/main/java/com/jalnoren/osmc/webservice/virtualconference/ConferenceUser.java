/*
 * Represents one invitee or participant of a virtual conference as a SOAP-serializable record of
 * sixteen properties, plus a conference back-reference kept outside the descriptor. Display-name
 * lookup tries a local contact found by user id, then the stored name, then the call-out address,
 * then a localized "Anonymous" fallback. Dial-in permission combines the owning conference's
 * leader-activation flag with this user's role, so setConference must be called before
 * isDialInAllowed. Static factories supply a case-insensitive comparer and a case-sensitive
 * matcher, both keyed on user id, and cloning carries the conference reference across.
 */
package com.jalnoren.osmc.webservice.virtualconference;

import com.jalnoren.Helpers;
import com.jalnoren.IComparer;
import com.jalnoren.ILocalization;
import com.jalnoren.IMatcher;
import com.jalnoren.osmc.ILocalUser;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.osmc.webservice.contact.BasicContact64;

import java.util.Locale;

import org.fenbedex.serialization.PropertyInfo;

public class ConferenceUser extends SoapSerializable {
	
	public static class Binary extends SoapSerializableBinary {
		public SoapSerializable createInstance() {
			return new ConferenceUser();
		}
	}
	
	/**
	 * isModerator compares against these role strings without regard to case.
	 */
	public static class Role {
		public static final String Moderator = "MODERATOR";
		public static final String Participant = "PARTICIPANT";
	}
	
	/**
	 * Integer codes for the type property, written through setType.
	 */
	public static class Type {
		public static final int DomainUser = 1;
		public static final int ExternalUser = 2;
	}
	
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[] {
		new SoapSerializableDescriptor(0x4018, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("callOutAddress", PropertyInfo.STRING_CLASS, 0),
				new SoapPropertyInfo("displayName", PropertyInfo.STRING_CLASS, 1),
				new SoapPropertyInfo("isDialIn", PropertyInfo.BOOLEAN_CLASS, 2),
				new SoapPropertyInfo("invitationAddress", PropertyInfo.STRING_CLASS, 3),
				new SoapPropertyInfo("voiceConferencePIN", PropertyInfo.STRING_CLASS, 4),
				new SoapPropertyInfo("permission", PropertyInfo.STRING_CLASS, 5),
				new SoapPropertyInfo("role", PropertyInfo.STRING_CLASS, 6),
				new SoapPropertyInfo("locale", PropertyInfo.STRING_CLASS, 7),
				new SoapPropertyInfo("webConferenceURL", PropertyInfo.STRING_CLASS, 8),
				new SoapPropertyInfo("userId", PropertyInfo.STRING_CLASS, 9),
				new SoapPropertyInfo("message", PropertyInfo.VECTOR_CLASS, new PropertyInfo(PropertyInfo.INTEGER_CLASS), 10),
				new SoapPropertyInfo("type", PropertyInfo.INTEGER_CLASS, 11),
				new SoapPropertyInfo("state", PropertyInfo.INTEGER_CLASS, 12),
				new SoapPropertyInfo("vccType", PropertyInfo.INTEGER_CLASS, 13),
				new SoapPropertyInfo("isPermanentInvitee", PropertyInfo.BOOLEAN_CLASS, 14),
				new SoapPropertyInfo("mutedBy", PropertyInfo.STRING_CLASS, 15),
		}),
	};

	
	public ConferenceUser() {
    }
	
	public ConferenceUser(String base64, int dummy) {
		super.setBinary64(base64, dummy);
	}
	
	public SoapSerializableDescriptor getDescriptor(int descriptorIndex) {
		return descriptors[descriptorIndex];
	}
	
	
	
	public String getCallOutAddress() {
		return getStringPropertyByName("callOutAddress");
	}
	
	/**
	 * Package-visible back-reference that is not one of the descriptor properties; isDialInAllowed
	 * dereferences it and cloneSoapSerializable copies it.
	 */
	VirtualConference conference = null;
	
	public VirtualConference getConference() {
		return conference;
	}
	
	/**
	 * Looks contacts up by this user's userId and returns the first one, or null when the lookup
	 * yields null or an empty array.
	 */
	public BasicContact64 getContact(ILocalUser lu) {
		BasicContact64[] contacts = lu.getContactsBySymphoniaUserId(getUserId());
		if (contacts == null) return null;
		if (contacts.length <= 0) return null;
		return contacts[0];
	}
	
	/**
	 * This overload has no local user, so when Helpers reports the stored name null or empty it
	 * goes straight to the localized "Anonymous" text and never consults the call-out address.
	 */
	public String getDisplayName(ILocalization localization) {
		String strDisplayName = getStringPropertyByName("displayName");
		if (Helpers.isStringNullOrEmpty(strDisplayName)) {
			strDisplayName = localization.getLocalized("Anonymous");
		}
		return strDisplayName;
	}
	
	/**
	 * Tries four sources in order: the matched contact's name, the stored displayName unless it is
	 * empty, the call-out address, then localized "Anonymous". For example, with no contact,
	 * displayName "" and callOutAddress "x", the empty name is turned into null and "x" is
	 * returned. An empty call-out address is returned as is, since only null moves on to the
	 * fallback.
	 */
	public String getDisplayName(ILocalUser lu, ILocalization localization) {
		BasicContact64 contact = getContact(lu);
		if (contact != null) {
			return contact.getDisplayName();
		}
		String strDisplayName = getStringPropertyByName("displayName");
		if (strDisplayName != null) {
			if (strDisplayName.length() <= 0) {
				strDisplayName = null;
			}
		}
		if (strDisplayName == null) {
			strDisplayName = getCallOutAddress();
		}
		if (strDisplayName == null) {
			strDisplayName = localization.getLocalized("Anonymous");
		}
		return strDisplayName;
	}
	
	public String getRole() {
		return getStringPropertyByName("role");
	}
	
	public String getUserId() {
		return getStringPropertyByName("userId");
	}

	
	/**
	 * Returns false only when the conference has attributes, leader activation is enabled and this
	 * user is a moderator; a missing attribute object allows dial-in. The conference must be set
	 * first, since a null one throws NullPointerException.
	 */
	public boolean isDialInAllowed() {
		VirtualConference vc = conference;
		ConferenceAttribute vca = vc.getAttribute();
		if (vca != null) {
			if (vca.isLeaderActivationEnabled() && isModerator()) {
				return false;
			}
		} 
		return true;
	}
	
	public boolean isDialin() {
		return getBooleanPropertyByNameNE("isDialIn");
	}
	
	/**
	 * A null role counts as not a moderator, and "moderator" in any letter case matches.
	 */
	public boolean isModerator() {
		String strRole = getRole();
		if (strRole != null) {
			return strRole.equalsIgnoreCase(Role.Moderator);
		}
		return false;
	}
	
	
	
	public void setCallOutAddress(String value) {
		setPropertyByName("callOutAddress", value);
	}
	
	public void setConference(VirtualConference value) {
		conference = value;
	}
	
	public void setDisplayName(String value) {
		setPropertyByName("displayName", value);
	}
	
	public void setInvitationAddress(String value) {
		setPropertyByName("invitationAddress", value);
	}
	
	public void setIsDialIn(boolean value) {
		setPropertyByName("isDialIn", value);
	}
	
	public void setIsPermanentInvitee(boolean value) {
		setPropertyByName("isPermanentInvitee", value);
	}
	
	public void setLocale(String value) {
		setPropertyByName("locale", value);
	}
	
	public void setPermission(String value) {
		setPropertyByName("permission", value);
	}
	
	public void setRole(String value) {
		setPropertyByName("role", value);
	}
	
	public void setState(int value) {
		setPropertyByName("state", value);
	}
	
	public void setType(int value) {
		setPropertyByName("type", value);
	}
	
	public void setUserId(String value) {
		setPropertyByName("userId", value);
	}
	

	private static IComparer comparer = null;
	/**
	 * Created lazily and cached in the static field. It orders by userId upper-cased in the
	 * default locale, so "abc" against "ABD" compares "ABC" to "ABD" and gives a negative result.
	 * A null id sorts before any non-null id, two nulls are equal, and equals treats "bob" and
	 * "BOB" as equal.
	 */
	public static IComparer getComparer() {
		if (comparer == null) {
			comparer = new IComparer() {
				public int compare(Object a, Object b) {
					String ida = ((ConferenceUser)a).getUserId();
					String idb = ((ConferenceUser)b).getUserId();
					if (ida != null && idb != null) {
						ida = ida.toUpperCase(Locale.getDefault());
						idb = idb.toUpperCase(Locale.getDefault());
						return ida.compareTo(idb);
					} else {
						if (ida != null) return 1;
						if (idb != null) return -1;
						return 0;
					}
				}
				public boolean equals(Object a, Object b) {
					return compare(a, b) == 0;
				}
			};
		}
		return comparer;
	}
	
	private static IMatcher matcher = null;
	/**
	 * Unlike the comparer, this matches ids case-sensitively, so "bob" and "BOB" do not match, and
	 * a null id matches only another null id. It is also created lazily and cached.
	 */
	public static IMatcher getMatcher() {
		if (matcher == null) {
			matcher = new IMatcher() {
				public boolean match(Object a, Object b) {
					String ida = ((ConferenceUser)a).getUserId();
					String idb = ((ConferenceUser)b).getUserId();
					if (ida != null) {
						return ida.equals(idb);
					} else {
						return idb == null;
					}
				}
			};
		}
		return matcher;
	}

	/**
	 * The conference is a plain field outside the descriptor table, so it is assigned onto the
	 * clone here after the base-class copy.
	 */
	@Override
	public SoapSerializable cloneSoapSerializable() {
		SoapSerializable result = super.cloneSoapSerializable();
		((ConferenceUser)result).setConference(this.getConference()); // the conference is shared by reference, not deep-cloned
		return result;
	}
	
}
