/*
 * A list of ContactGroup entries that also implements protostuff's Message and Schema for its own
 * type and Java's Externalizable. All schema lookups return null, 0 or false. The four read, merge
 * and write methods do nothing, so the list's contents come only from the inherited ArrayList
 * methods.
 */
package com.fennora.osmo.restservice.responsedata;

import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import net.norrilio.webclient.protobuf.contact.ContactGroup;

public class ContactGroupResult extends ArrayList<ContactGroup> implements Externalizable, Message<ContactGroupResult>, Schema<ContactGroupResult>
{
	@Override
	public Schema<ContactGroupResult> cachedSchema ()
	{
		return null;
	}

	@Override
	public String getFieldName(int number)
	{
		return null;
	}

	@Override
	public int getFieldNumber(String name)
	{
		return 0;
	}

	@Override
	public boolean isInitialized(ContactGroupResult message)
	{
		return false;
	}

	@Override
	public void mergeFrom(Input input, ContactGroupResult message)
	{

	}

	@Override
	public String messageFullName()
	{
		return null;
	}

	@Override
	public String messageName()
	{
		return null;
	}

	@Override
	public ContactGroupResult newMessage()
	{
		// Returns null instead of a new empty list, so a caller that needs a fresh instance gets
		// none from here.
		return null;
	}

	@Override
	public void readExternal(ObjectInput input)
	{

	}

	@Override
	public Class<ContactGroupResult> typeClass()
	{
		return null;
	}

	@Override
	public void writeExternal(ObjectOutput output)
	{

	}

	@Override
	public void writeTo(Output output, ContactGroupResult message)
	{

	}
}
