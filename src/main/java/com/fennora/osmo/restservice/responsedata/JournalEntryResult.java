/*
 * A list of JournalEntry that also implements protostuff's Message and Schema and Java's
 * Externalizable, with each schema method returning null, 0 or false and the read/write methods
 * empty. CallHistory passes JournalEntryResult.class as the response type for requests 40, 41 and
 * 42. It casts the content of a 200 reply to request 40 to this class and keeps that object as its
 * call history list, so the list published to observers is this instance.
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

import net.norrilio.webclient.protobuf.journal.JournalEntry;

public class JournalEntryResult extends ArrayList<JournalEntry> implements Externalizable, Message<JournalEntryResult>, Schema<JournalEntryResult>
{
	@Override
	public Schema<JournalEntryResult> cachedSchema ()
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
	public boolean isInitialized(JournalEntryResult message)
	{
		return false;
	}

	@Override
	public void mergeFrom(Input input, JournalEntryResult message)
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
	public JournalEntryResult newMessage()
	{
		return null;
	}

	@Override
	public void readExternal(ObjectInput input)
	{

	}

	@Override
	public Class<? super JournalEntryResult> typeClass()
	{
		return null;
	}

	@Override
	public void writeExternal(ObjectOutput output)
	{

	}

	@Override
	public void writeTo(Output output, JournalEntryResult message)
	{

	}
}
