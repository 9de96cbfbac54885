/*
 * Wraps a BasicContact64 in a list element, storing it in the superclass object slot and reading
 * it back by cast. The shared comparer orders elements by delegating to BasicContact64's comparer
 * on the wrapped contacts. The matcher pairs elements only when both wrap the very same contact
 * instance.
 */
package com.jalnoren.osmc.webservice.contact;

import com.jalnoren.IComparer;
import com.jalnoren.IMatcher;
import com.jalnoren.osmc.webservice.SoapSerializableListElement;

public class ContactListElement extends SoapSerializableListElement
{
	private static IComparer comparer = null;
	private static IMatcher matcher = null;
	
	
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
					return BasicContact64.getComparer().compare(((ContactListElement)a).getContact(), ((ContactListElement)b).getContact());
				}
			};
		}
		
		return comparer;
	}
	
	public static IMatcher getMatcher()
	{
		if (matcher == null)
		{
			matcher = new IMatcher()
			{
				public boolean match(Object a, Object b)
				{
					// This is a reference comparison, so two distinct contacts with identical data
					// do not match.
					return ((ContactListElement)a).getContact() == ((ContactListElement)b).getContact();
				}
			};
		}
		
		return matcher;
	}
	
	
	public ContactListElement(BasicContact64 contact)
	{
		super(contact);
	}
	
	public BasicContact64 getContact()
	{
		return(BasicContact64)getObject();
	}
}
