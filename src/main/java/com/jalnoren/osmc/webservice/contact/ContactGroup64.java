/*
 * Models a contact group loaded from a Base64 SOAP binary, with id, name, description and
 * contactIds properties, and also serves as a UI list group with its own item list, expander
 * rectangle and expanded flag. Property getters read values by name through SoapSerializable, and
 * containsContact and getContactIDStrings walk the contactIds vector, casting each element to
 * ContactId64. The expanded flag is kept in the Config singleton keyed by group name: a successful
 * setBinary64 reads it, and setExpanded writes it. A lazily created comparer orders groups by
 * name, and a matcher pairs groups by id string.
 */
package com.jalnoren.osmc.webservice.contact;

import com.jalnoren.Config;
import com.jalnoren.IComparer;
import com.jalnoren.ILocalization;
import com.jalnoren.IMatcher;
import com.jalnoren.collections.RespondingArrayList;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;
import com.jalnoren.ui.IListGroup;
import com.jalnoren.ui.Rectangle;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.fenbedex.serialization.PropertyInfo;

public class ContactGroup64 extends SoapSerializable implements IListGroup
{
	/**
	 * One descriptor, at index 0, so getDescriptor accepts only index 0. The contactIds vector
	 * holds SoapSerializable elements, which the methods below treat as ContactId64.
	 */
	private static final SoapSerializableDescriptor[] descriptors = new SoapSerializableDescriptor[]
	{
		new SoapSerializableDescriptor(12312, 0, new SoapPropertyInfo[]
		{
			new SoapPropertyInfo("id",          SoapSerializable.class,                0),
			new SoapPropertyInfo("name",        PropertyInfo.STRING_CLASS,             1),
			new SoapPropertyInfo("description", PropertyInfo.STRING_CLASS,             2),
			new SoapPropertyInfo("contactIds",  PropertyInfo.VECTOR_CLASS,
				new PropertyInfo(SoapSerializable.class),                                         3)
		})
	};
	
	/**
	 * Built on the first getComparer call and then shared by every caller.
	 */
	private static IComparer comparer = null;
	private static IMatcher matcher = null;

	
	/**
	 * Both names are upper-cased in the default locale before comparing, so "work" and "Work"
	 * compare as 0 and equals reports true. Both arguments must be ContactGroup64 instances with
	 * non-null names.
	 */
	public static IComparer getComparer()
	{
		if (comparer == null)
		{
			comparer = new IComparer()
			{
				public boolean equals(Object a, Object b)
				{
					return compare(a, b) == 0;
				}
				
				public int compare(Object a, Object b)
				{
					return((ContactGroup64)a).getName().toUpperCase(Locale.getDefault()).compareTo(((ContactGroup64)b).getName().toUpperCase(Locale.getDefault()));
				}
			};
		}
		
		return comparer;
	}
	
	/**
	 * Groups match when their id strings are equal. The first group needs a ContactId64 id,
	 * because getIdString returns null otherwise and equals is then called on null.
	 */
	public static IMatcher getMatcher()
	{
		if (matcher == null)
		{
			matcher = new IMatcher()
			{
				public boolean match(Object a, Object b)
				{
					return ((ContactGroup64)a).getIdString().equals(((ContactGroup64)b).getIdString());
				}
			};
		}
		
		return matcher;
	}

	
	private Rectangle expanderRectangle;
	/**
	 * UI display items, separate from the serialized contactIds. setItems replaces the reference.
	 */
	private RespondingArrayList items = new RespondingArrayList();
	/**
	 * Starts as true only for groups never loaded through setBinary64. A successful load
	 * overwrites it from Config.
	 */
	private boolean expanded = true;
	
	
	/**
	 * Factory hook that gives SoapSerializableBinary a new empty group to fill.
	 */
	public static class Binary extends SoapSerializableBinary
	{
		protected SoapSerializable createInstance()
		{
			return new ContactGroup64();
		}
	}
	
	/**
	 * Scans linearly and stops at the first ContactId64 whose string id equals contactId. With ids
	 * ["a","b"], containsContact("b") returns true on the second pass. If there is no contactIds
	 * vector, the result is false.
	 */
	public boolean containsContact(String contactId)
	{
		Vector contacts = getContactIDs();
		
		if (contacts != null)
		{
			for (int i = 0, count = contacts.size(); i < count; i++)
			{
				ContactId64 currentContactId = (ContactId64)contacts.elementAt(i);
				
				if (currentContactId.getId().equals(contactId))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Retrieve vector of contactId strings for this group
	 * @return Vector containing the contact id strings for this group
	 */
	public Vector getContactIDStrings()
	{
		// A new vector is built on every call, and it is empty when contactIds is absent.
		Vector strings = new Vector();
		Vector ids = getContactIDs();
		
		if (ids != null)
		{
			for (int i = 0, count = ids.size(); i < count; i++)
			{
				ContactId64 id = (ContactId64)ids.elementAt(i);
				strings.addElement(id.getId());
			}
		}
		
		return strings;
	}
	
	public Vector getContactIDs()
	{
		return getVectorPropertyByName("contactIds");
	}
	
	public String getDescription()
	{
		return getStringPropertyByName("description");
	}
	
	public SoapSerializableDescriptor getDescriptor(int index)
	{
		return descriptors[index];
	}
	
	public Rectangle getExpanderRectangle()
	{
		return expanderRectangle;
	}

	/**
	 * Returns null instead of throwing when the id property is missing or is not a ContactId64.
	 */
	public ContactId64 getId()
	{
		Object property = getPropertyByName("id");
		
		return (property instanceof ContactId64) ? (ContactId64)property : null;
	}
	
	public String getIdString()
	{
		Object property = getPropertyByName("id");
		
		return (property instanceof ContactId64) ? ((ContactId64)property).getId() : null;
	}
	
	public int getItemCount()
	{
		return items.getCount();
	}
	
	public Enumeration getItemEnumerator()
	{
		return items.getEnumerator();
	}
	
	public RespondingArrayList getItems()
	{
		return items;
	}
	
	public String getLocalizedName(ILocalization localization)
	{
		return localization.getLocalized(getStringPropertyByName("name"));
	}
	
	public String getName()
	{
		return getStringPropertyByName("name");
	}
	
	public boolean isExpanded()
	{
		return expanded;
	}

	/**
	 * The stored state is read only after the superclass load succeeds, so getName returns the
	 * freshly loaded name. Without Config or a saved entry, expanded ends up false. A failed load
	 * returns false and leaves expanded unchanged.
	 */
	public boolean setBinary64(String binary64, int expectedDescriptorId)
	{
		if (super.setBinary64(binary64, expectedDescriptorId))
		{
			// Read expand state from config
			Config config = Config.getInstance();
			expanded = false;
			
			if (config != null)
			{
				expanded = config.getGroupExpandState(getName(), false);
			}
			return true;
		}
		
		return false;
	}

	/**
	 * The in-memory flag is updated even without Config. Because the key is the group name, groups
	 * with the same name share one stored state.
	 */
	public void setExpanded(boolean value)
	{
		expanded = value;
		
		Config configuration = Config.getInstance();
		
		// Store in Config
		if (configuration != null)
		{
			configuration.setGroupExpandState(getName(), expanded);
		}
	}
	
	public void setExpanderRectangle(Rectangle value)
	{
		expanderRectangle = value;
	}
	
	public void setId(ContactId64 id)
	{
		setPropertyByName("id", id);
	}

	public void setItems(RespondingArrayList value)
	{
		items = value;
	}
}
