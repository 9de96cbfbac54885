/*
 * Models a virtual conference as a SOAP-serializable record and shows its users as an expandable
 * UI list group. The record's id, user list, voice conference, web conference and attribute node
 * are stored as named properties described by one descriptor. Most getters read through the
 * inherited property lookup, using dotted paths to reach into nested nodes, and several setters
 * create the attribute or voice conference node when it is missing. The overall status comes from
 * the voice conference state first, and from the web conference state only when the voice state is
 * negative. The group's expanded flag is kept in Config under "VC_" plus the title, and it is
 * reread whenever the record is decoded.
 */
package com.jalnoren.osmc.webservice.virtualconference;

import com.jalnoren.Config;
import com.jalnoren.Helpers;
import com.jalnoren.IComparer;
import com.jalnoren.ILocalization;
import com.jalnoren.IMatcher;
import com.jalnoren.Resources;
import com.jalnoren.collections.RespondingArrayList;
import com.jalnoren.osmc.ILocalUser;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.osmc.webservice.contact.BasicContact64;
import com.jalnoren.osmc.webservice.contact.Phone64;
import com.jalnoren.ui.IListGroup;
import com.jalnoren.ui.Image;
import com.jalnoren.ui.Rectangle;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class VirtualConference extends SoapSerializable implements IListGroup
{
	public static class Type
	{
		public static final int All        = 0;
		public static final int Template   = 1;
		public static final int PreActive  = 2;
	}
	
	/**
	 * Overall status values returned by getStatus; Unknown is -1 so it stays apart from All (0)
	 * and from the non-negative states.
	 */
	public static class ConferenceStatus
	{
		public static final int Unknown = -1;
		public static final int All      = 0;
		public static final int Active  = 1;
		public static final int Created = 2;
		public static final int Scheduled = 3;
		
		public static String getFriendlyString(ILocalization localization, int confState)
		{
			return localization.getLocalized(getString(confState));
		}
		
		/**
		 * Only Active, All and Unknown get their own key; Created (2), Scheduled (3) and any other
		 * value all become "Inactive", so the friendly text only tells active from not active.
		 */
		public static String getString(int confState)
		{
			switch (confState)
			{
				case Active:    return "Active";
				case All:       return "All";
				case Unknown:   return "Unknown";
				default:        return "Inactive";
			}
		}
		
		public static String getIconFileName(int confState)
		{
			// Only Active gets the active icon; for example Scheduled (3) yields
			// "Images/ConferenceStatus/sg_ConferenceInactive_en_20x20_32".
			String fileName = confState == Active ? "sg_ConferenceActive_en" : "sg_ConferenceInactive_en";
			return "Images/ConferenceStatus/" + fileName + "_20x20_32";
		}
		
		public static Image getIcon(int confState)
		{
			return Resources.getInstance().getImage(getIconFileName(confState));
		}
	}

	/**
	 * The single descriptor lists the five serialized properties and their indexes; getDescriptor
	 * indexes this array, and these names are the ones the accessors and dotted paths below rely
	 * on.
	 */
	private static final SoapSerializableDescriptor descriptors[] =
	{
		new SoapSerializableDescriptor(
			0x00004019,
			0,
			new SoapPropertyInfo[]
			{
				new SoapPropertyInfo("id", PropertyInfo.STRING_CLASS,    0),
				new SoapPropertyInfo("users", PropertyInfo.VECTOR_CLASS, new PropertyInfo(SoapSerializable.class), 1),
				new SoapPropertyInfo("voiceConference",  SoapSerializable.class, 2),
				new SoapPropertyInfo("webConference",    SoapSerializable.class, 3),
				new SoapPropertyInfo("conferenceAttribute", SoapSerializable.class, 4)
			}
		)
	};

	/**
	 * The users as shown in the UI list, kept apart from the "users" property; refreshItems
	 * rebuilds it and update takes it over from an incoming conference.
	 */
	private RespondingArrayList items = new RespondingArrayList();
	private boolean groupExpanded = false;
	private Rectangle expanderRect;

	public VirtualConference()
	{
	}

	/**
	 * Decoding must come first so that getName can read the title from the decoded attribute node
	 * when the stored expand state is looked up; without an attribute node the key becomes
	 * "VC_null".
	 */
	public VirtualConference(String base64, int version)
	{
		super.setBinary64(base64, version);

		Config config = Config.getInstance();
		if (config != null)
			groupExpanded = config.getGroupExpandState("VC_" + getName(), false);
	}
	
	@Override
	public boolean setBinary64(String base64, int version)
	{
		// The expand state is reread only after a successful decode; on failure false is returned
		// and groupExpanded keeps its previous value.
		if (super.setBinary64(base64, version) != true)
			return false;
	
		Config config = Config.getInstance();
		if (config != null)
			groupExpanded = config.getGroupExpandState("VC_" + getName(), false);
	
		return true;
	}
	
	private static IMatcher matcher;

	/**
	 * Built once and then shared; two conferences match by id, two null ids count as a match, and
	 * null against non-null does not. Both arguments must be VirtualConference, as the casts
	 * require.
	 */
	public static IMatcher getMatcher()
	{
		if (matcher == null)
		{
			matcher = new IMatcher()
			{
				@Override
				public boolean match(Object obj1, Object obj2)
				{
					String id1 = ((VirtualConference) obj1).getId();
					String id2 = ((VirtualConference) obj2).getId();

					if (id1 != null && id2 != null)
						return id1.equals(id2);

					return id1 == id2;
				}
			};
		}

		return matcher;
	}

	public static Image getStatusImage(int confState)
	{
		String fileName = ConferenceStatus.getIconFileName(confState);
		return Resources.getInstance().getImage(fileName);
	}

	private static IComparer comparer = null;

	/**
	 * Built once and then shared; orders by title, upper-cased with the default locale, so "alpha"
	 * against "Beta" compares "ALPHA" with "BETA" and is negative. A null title sorts before any
	 * non-null title, and two nulls compare equal.
	 */
	public static IComparer getComparer()
	{
		if (comparer == null)
		{
			comparer = new IComparer()
			{
				@Override
				public int compare(Object obj1, Object obj2)
				{
					String name1 = ((VirtualConference) obj1).getName();
					String name2 = ((VirtualConference) obj2).getName();

					if (name1 != null && name2 != null)
						return name1.toUpperCase(Locale.getDefault()).compareTo(name2.toUpperCase(Locale.getDefault()));
					else
					if (name1 != null)
						return 1;
					else
					if (name2 != null)
						return -1;

					return 0;
				}

				@Override
				public boolean equals(Object obj1, Object obj2)
				{
					return compare(obj1, obj2) == 0;
				}
			};
		}

		return comparer;
	}

	/**
	 * Reads the flag inside the conferenceAttribute node through a dotted path.
	 */
	private boolean isLeaderActivationEnabled()
	{
		return getBooleanPropertyByNameNE("conferenceAttribute.leaderActivationEnabled");
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}

	/**
	 * Creates and attaches an empty attribute node when none exists, so the description and title
	 * setters always have a node to write to.
	 */
	private void setAttributeProperty(String name, Object value)
	{
		ConferenceAttribute attribute = getAttribute();
		if (attribute == null)
		{
			attribute = new ConferenceAttribute();
			
			setAttribute(attribute);
		}

		attribute.setPropertyByName(name, value);
	}

	public String getDescription()
	{
		ConferenceAttribute attribute = getAttribute();
		if (attribute != null)
			return attribute.getDescription();

		return null;
	}

	public void setDescription(String description)
	{
		setAttributeProperty("description", description);
	}

	public void setTitle(String title)
	{
		setAttributeProperty("title", title);
	}

	public String getVoiceConferencePin()
	{
		return getStringPropertyByName("voiceConference.voiceConferencePin");
	}

	/**
	 * The PIN is also copied onto each user as "voiceConferencePIN" to keep them in step. Without
	 * a voice conference node, neither the node nor the users change.
	 */
	public void setVoiceConferencePin(String voiceConferencePin)
	{
		VoiceConference voiceConference = getVoiceConference();
		if (voiceConference != null)
		{
			voiceConference.setPin(voiceConferencePin);
			
			Vector<ConferenceUser> userList = getUsers();
      if (userList != null)
      {
        int n = userList.size();

        for (int i = 0; i < n; i++)
        {
        	ConferenceUser user = userList.elementAt(i);
        	
        	user.setPropertyByName("voiceConferencePIN", voiceConferencePin);
        }
      }
		}
	}

	public String getVoiceConferenceBridgeNumber()
	{
		return getStringPropertyByName("voiceConference.bridgeNumber");
	}

	private VoiceConference getVoiceConference()
	{
		Object voiceConference = getPropertyByName("voiceConference");
		if (voiceConference instanceof VoiceConference)
			return (VoiceConference) voiceConference;

		return null;
	}
	
	public void setVoiceConference(VoiceConference voiceConference)
	{
		setPropertyByName("voiceConference", voiceConference);
	}
	
	/**
	 * Replaces any existing voice conference with a new one: call-out mode 1, dial-in and dial-out
	 * on, no name recording. The VoiceConference constructor has already set these same values.
	 */
	public VoiceConference createVoiceConference()
	{
		VoiceConference voiceConference = new VoiceConference();
		
		voiceConference.setPropertyByName("mustRecordName", false);
		voiceConference.setPropertyByName("callOutMode", 1);
		voiceConference.setPropertyByName("isDialIn", true);
		voiceConference.setPropertyByName("isDialOut", true);
		
		setVoiceConference(voiceConference);
			
		return voiceConference;
	}
	
	/**
	 * Creates the voice conference node when missing, so that setStatus always has a node to store
	 * the state in.
	 */
	private void setVoiceConferenceState(int state)
	{
		VoiceConference voiceConference = getVoiceConference();
		if (voiceConference == null)
		{
			voiceConference = new VoiceConference();
			
			setVoiceConference(voiceConference);
		}

		voiceConference.setState(state);
	}
	
	/**
	 * Goes through getStatus, so an active web conference also counts when there is no voice
	 * conference node.
	 */
	public boolean isActive()
	{
		return getStatus() == ConferenceStatus.Active;
	}

	/**
	 * Returns Unknown (-1) without a voice node; getStatus relies on this negative value to fall
	 * back to the web state.
	 */
	private int getVoiceConferenceState()
	{
		VoiceConference voiceConference = getVoiceConference();
		if (voiceConference == null)
			return ConferenceStatus.Unknown;

		return voiceConference.getState();
	}

	/**
	 * A non-negative voice state decides the result. Active gives Active, Scheduled gives
	 * Scheduled, Created or Terminated give Created, and anything else, including All (0), gives
	 * Unknown. So a voice node whose state is unset yields Unknown, and the web state is never
	 * consulted.
	 */
	public int getStatus()
	{
		int voiceConfState = getVoiceConferenceState();
		int  webConfState  = getWebConferenceState();

		// Without a voice conference state, fall through to the web conference state.
		if (voiceConfState >= 0)
		{
			switch (voiceConfState)
			{
				case VoiceConference.Status.Active:
					return ConferenceStatus.Active;

				case VoiceConference.Status.Scheduled:
					return ConferenceStatus.Scheduled;

				case VoiceConference.Status.Created:
				case VoiceConference.Status.Terminated:
					return ConferenceStatus.Created;
					
				default:
					return ConferenceStatus.Unknown;
			}
		}

		// Reached only when the voice state is negative, for example when there is no voice node.
		// Web state 1 gives Active; All (0) or any unlisted value gives Unknown.
		switch (webConfState)
		{
			default:
			case ConferenceStatus.Unknown:
				return ConferenceStatus.Unknown;

			case WebConference.Status.Created:
				return ConferenceStatus.Created;

			case WebConference.Status.Active:
				return ConferenceStatus.Active;

			case WebConference.Status.Scheduled:
				return ConferenceStatus.Scheduled;
							
		}
	}

	/**
	 * Passes the raw voice state rather than getStatus. Voice Active and ConferenceStatus.Active
	 * are both 1, so an active voice conference still gets the active icon. Without a voice node
	 * the inactive icon is shown, even when the web conference is active.
	 */
	public Image getStatusImage()
	{
		return getStatusImage(getVoiceConferenceState());
	}

	public Image getStatusIcon()
	{
		return ConferenceStatus.getIcon(getStatus());
	}

	private WebConference getWebConference()
	{
		Object webConference = getPropertyByName("webConference");
		if (webConference instanceof WebConference)
			return (WebConference) webConference;

		return null;
	}

	public void setWebConference(WebConference webConference)
	{
		setPropertyByName("webConference", webConference);
	}
	
	private int getWebConferenceState()
	{
		WebConference webConference = getWebConference();
		if (webConference == null)
			return ConferenceStatus.Unknown;

		return webConference.getState();
	}

	public String getId()
	{
		return getStringPropertyByName("id");
	}
	
	public void setId(String id)
	{
		setPropertyByName("id", id);
	}
	
	/**
	 * Read from the attribute node through a dotted path, with 0 as the default.
	 */
	public int getVccType()
	{
		return getIntPropertyByNameNE("conferenceAttribute.vccType", 0);
	}

	public ConferenceAttribute getAttribute()
	{
		Object attribute = getPropertyByName("conferenceAttribute");
		if (attribute instanceof ConferenceAttribute)
			return (ConferenceAttribute) attribute;

		return null;
	}

	public Object getAttributePropertyByName(String name)
	{
		SoapSerializable attribute = getAttribute();
		if (attribute == null)
			return null;

		return attribute.getPropertyByName(name);
	}

	public void setAttribute(ConferenceAttribute attribute)
	{
		setPropertyByName("conferenceAttribute", attribute);
	}

	/**
	 * With create true, a new empty attribute is attached whenever the property is missing or is
	 * not a ConferenceAttribute; with create false, null is returned in that case.
	 */
	public ConferenceAttribute getAttribute(boolean create)
	{
		Object attribute = getPropertyByName("conferenceAttribute");

		if (attribute instanceof ConferenceAttribute)
			return (ConferenceAttribute) attribute;

		if (create != true)
			return null;

		attribute = new ConferenceAttribute();

		setAttribute((ConferenceAttribute) attribute);

		return (ConferenceAttribute) attribute;
	}

	public Vector<ConferenceUser> getUsers()
	{
		return getVectorPropertyByName("users");
	}

	public void setUsers(Vector<ConferenceUser> users)
	{
		setPropertyByName("users", users);
	}
	
	/**
	 * Creates and stores the users vector on the first add.
	 */
	public void addUser(ConferenceUser user)
	{
		Vector<ConferenceUser> users = getUsers();
		if (users == null)
		{
			users = new Vector<ConferenceUser>();
			
			setUsers(users);
		}

		users.addElement(user);
	}
	
	/**
	 * Requires the users property to be set; removeElement drops only the first equal entry.
	 */
	public void removeUser(ConferenceUser user)
	{
		Vector<ConferenceUser> users = getUsers();

		users.removeElement(user);
	}
	
	/**
	 * Returns the first user whose "userId" equals the given id, ignoring case. Users without an
	 * id are skipped, and null comes back when nothing matches or there are no users.
	 */
	private ConferenceUser findUser(String userId)
	{
		Vector<ConferenceUser> usersVector = getUsers();
		if (usersVector != null)
		{
			int userCount = usersVector.size();

			for (int i = 0; i < userCount; i++)
			{
				ConferenceUser user = usersVector.elementAt(i);
				
				String id;

				id = user.getStringPropertyByName("userId");

				if (id != null && id.equalsIgnoreCase(userId))
					return user;
			}
		}

		return null;
	}

	/**
	 * Only Active and Created change the voice state; Scheduled and any other value leave the
	 * record untouched.
	 */
	private void setStatus(int confState)
	{
		switch (confState)
		{
			case ConferenceStatus.Active:
				setVoiceConferenceState(VoiceConference.Status.Active);
				break;
			
			case ConferenceStatus.Created:
				setVoiceConferenceState(VoiceConference.Status.Created);
				break;

			case ConferenceStatus.Scheduled:
				break;
			
			default:
		}
	}

	public void setActive(boolean active)
	{
		setStatus(active ? ConferenceStatus.Active : ConferenceStatus.Created);
	}

	/**
	 * Compares case-insensitively; false when there is no attribute node or no creator.
	 */
	public boolean isCreator(String user)
	{
		ConferenceAttribute subnodeWS = getAttribute();
		if (subnodeWS != null)
		{
			String creator = subnodeWS.getCreator();
			if (creator != null)
				return creator.equalsIgnoreCase(user);
		}

		return false;
	}

	public boolean isModerator(String userId)
	{
		ConferenceUser user = findUser(userId);

		return user != null && user.isModerator();
	}

	/**
	 * A conference is editable exactly when its overall status is not Active.
	 */
	public boolean isEditable()
	{
		return !isActive();
	}

	/**
	 * Builds a permanent invitee from a contact and adds it; a null contact adds nothing. For
	 * example, a contact with user id "jdoe", no phone and an owner id of "JDOE" gets call-out
	 * "user: jdoe" and role MODERATOR.
	 */
	public void addUser(ILocalUser owner, BasicContact64 contact, Object instancePhone64)
	{
		if (contact == null)
			return;
		
		ConferenceUser user = new ConferenceUser();

		String userId = contact.getSymphoniaUserId();
		String role = null;
		String callOutAddress = null;
		String locale;
		boolean isDialIn = false;
		
		// In case of the leader activation enabled, the default role is Participant.
		String defaultRole = isLeaderActivationEnabled() ? "PARTICIPANT" : "MODERATOR";

		if (instancePhone64 != null)
		{
			// The dummy type is tested first, so it always means dial-in and never supplies a
			// call-out number.
			if (instancePhone64 instanceof Phone64.CallInDummy)
				isDialIn = true;
			else
			if (instancePhone64 instanceof Phone64)
				callOutAddress = ((Phone64) instancePhone64).getValue();
		}

		// A phone call-out or dial-in always gets the default role, even for the owner.
		if (callOutAddress != null || isDialIn == true)
		{
			role = defaultRole;
		}
		else
		{
			if (userId != null)
			{
				callOutAddress = "user: " + userId;

				// The owner keeps the moderator role; other Symphonia users get the default role.
				if (userId.equalsIgnoreCase(owner.getSymphoniaUserId()))
					role = "MODERATOR";
				else
					role = defaultRole;
			}
			else
			{
				// No call out address and no userId.
				callOutAddress = "";

				role = defaultRole;
			}
		}

    // Null or empty user ids fall back to the display name. The type below tests only for null, so
    // an empty id gives type 1 with the display name as login.
    String loginName;
    if (!Helpers.isStringNullOrEmpty(userId))
    {
    	loginName = userId;
    }
    else
    {
    	// No login name available, so the display name is used instead.
    	loginName = contact.getDisplayName();
    }

    // The locale is taken from the owner, not from the contact.
    locale = owner.getDefaultLocale();
    
    user.setDisplayName(contact.getDisplayName());
    user.setRole(role);
    user.setCallOutAddress(callOutAddress);
    user.setLocale(locale);
    user.setIsPermanentInvitee(true);
    // Type 1 when the contact has a user id, 2 otherwise.
    user.setType(userId != null ? 1 : 2);
    user.setIsDialIn(isDialIn);

    // Invitation address
    String invitationAddress = contact.getEMail();

    user.setInvitationAddress(invitationAddress);

    user.setUserId(loginName);

    user.setState(0);
    
    addUser(user);
	}

	/**
	 * The title of the attribute node, or null without one; it feeds the comparer, the
	 * expand-state key and getDisplayName.
	 */
	@Override
	public String getName()
	{
		ConferenceAttribute attribute = getAttribute();
		if (attribute != null)
			return attribute.getTitle();

		return null;
	}

	@Override
	public String getLocalizedName(ILocalization localization)
	{
		return localization.getLocalized(getName());
	}

	/**
	 * Orders users by their localized display name, case-sensitively; display names must be
	 * non-null because compareTo is called on the first. equals reports no pair as equal, whatever
	 * compare returns.
	 */
	private static class UserDisplayNameComparer extends IComparer
	{
		final private ILocalUser localUser;
		final private ILocalization localization;
		
		public UserDisplayNameComparer(ILocalUser localUser, ILocalization localization)
		{
			this.localUser = localUser;
			this.localization = localization;
		}
		
		@Override
		public int compare(Object obj1, Object obj2)
		{
			ConferenceUser user1 = (ConferenceUser) obj1;
			ConferenceUser user2 = (ConferenceUser) obj2;

			String displayName1 = user1.getDisplayName(localUser, localization);
			String displayName2 = user2.getDisplayName(localUser, localization);

			return displayName1.compareTo(displayName2);
		}

		@Override
		public boolean equals(Object obj1, Object obj2)
		{
			return false;
		}
	}

	/**
	 * Rebuilds the UI list between beginUpdate and endUpdate. Each user gets a back-reference to
	 * this conference, and the list is handed ConferenceUser's matcher and the display-name
	 * comparer. Requires the users property to be set.
	 */
	private void refreshItems(ILocalUser localUser, ILocalization localization)
	{
		items.beginUpdate();
		items.clear();

		Vector<Object> itemsV = null;
		
		itemsV = new Vector<Object>();
		Vector<ConferenceUser> users = getUsers();

		int count = users.size();
		for (int i = 0; i < count; i++)
		{
			ConferenceUser user = users.elementAt(i);
			
			user.setConference(this);

			itemsV.addElement(user);
		}

		items.updateItems(itemsV, ConferenceUser.getMatcher(), new UserDisplayNameComparer(localUser, localization));

		items.endUpdate();
	}
	
	@Override
	public void setItems(RespondingArrayList items)
	{
		this.items = items;
	}

	/**
	 * Counts the "users" property, not the items list, so the count can differ from the list until
	 * refreshItems runs.
	 */
	@Override
	public int getItemCount()
	{
		Vector<ConferenceUser> conferenceUsers = getUsers();
		if (conferenceUsers != null)
			return conferenceUsers.size();

		return 0;
	}

	@Override
	public RespondingArrayList getItems()
	{
		return items;
	}

  @Override
  public boolean isExpanded()
  {
  	return groupExpanded;
  }

	@Override
	public Rectangle getExpanderRectangle()
	{
		return expanderRect;
	}

  @Override
	public void setExpanderRectangle(Rectangle expanderRect)
	{
		this.expanderRect = expanderRect;
	}

  @Override
  public Enumeration getItemEnumerator()
  {
  	return items.getEnumerator();
  }
  
  /**
   * Stored under the same key the constructor and setBinary64 read. If the title changes, the key
   * changes too, and an earlier state is no longer found.
   */
  @Override
	public void setExpanded(boolean expanded)
	{
		groupExpanded = expanded;

		Config config = Config.getInstance();
		
		if (config != null)
			config.setGroupExpandState("VC_" + getName(), groupExpanded);
	}

	public String getDisplayName()
	{
		return getName();
	}

	/**
	 * Takes over the incoming conference's items list before delegating to the base update; obj
	 * must be a VirtualConference.
	 */
	@Override
	public void update(SoapSerializable obj)
	{
		VirtualConference newVC = ((VirtualConference) obj);

		items = newVC.getItems();
		
		super.update(obj);
	}
	
	/**
	 * Updates in place the first user that ConferenceUser's matcher pairs with the given one, then
	 * rebuilds the items list. With no match nothing changes and the list is not refreshed.
	 * Requires the users property to be set.
	 */
	public void updateUser(ConferenceUser conferenceUser, ILocalUser localUser, ILocalization localization)
	{
		IMatcher matcher = ConferenceUser.getMatcher();
		
		Vector<ConferenceUser> users = getUsers();

		int n = users.size();

		for (int i = 0; i < n; i++)
		{
			ConferenceUser oldUser = users.elementAt(i);

			if (matcher.match(conferenceUser, oldUser) == true)
			{
				oldUser.update(conferenceUser);

				refreshItems(localUser, localization);
				
				break;
			}
		}
	}

  /**
   * Gives the binary serialization layer an empty VirtualConference to fill.
   */
  public static class Binary extends SoapSerializableBinary
  {
    @Override
  	public SoapSerializable createInstance() {return new VirtualConference();}
  }
  
  /**
   * Creates a conference with a default voice node and one user: the local user as a type 1
   * moderator and permanent invitee, with call-out "user: " plus their id. It also sets an
   * attribute that is not ad hoc, with creator, title, description and start time "0". No expand
   * state is loaded, since nothing is decoded.
   */
  public static VirtualConference CreateInstance(String name, String description, ILocalUser localUser)
  {
  	VirtualConference newVRM = new VirtualConference();

  	newVRM.setVoiceConference(new VoiceConference());
  	
  	Vector<ConferenceUser> users = new Vector<ConferenceUser>();
  	
  	ConferenceUser user = new ConferenceUser();

  	String localUserId = localUser.getSymphoniaUserId();
  	boolean isDialIn = false;
  	
  	user.setCallOutAddress("user: " + localUserId);
  	user.setIsDialIn(isDialIn);
  	user.setInvitationAddress(localUser.getEMailAddress());
  	user.setPermission("");
  	user.setRole("MODERATOR");
  	user.setLocale(localUser.getDefaultLocale());
  	user.setUserId(localUserId);
  	user.setType(1);
  	user.setState(0);
  	user.setIsPermanentInvitee(true);

  	users.addElement(user);
  	
  	newVRM.setUsers(users);

  	ConferenceAttribute attribute = new ConferenceAttribute();
  	
  	attribute.setAdhoc(false);
  	
  	attribute.setCreator(localUser.getSymphoniaUserId());
  	attribute.setDescription(description);
  	attribute.setTitle(name);
  	attribute.setStartTimeInUTC("0");
  	newVRM.setAttribute(attribute);

  	return newVRM;
  }
}
