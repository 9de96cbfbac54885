/*
 * A single public string field wrapped in a type that declares itself a protostuff Message and
 * Schema and an Externalizable. Its schema methods return null, 0 or false, and mergeFrom,
 * writeTo, readExternal and writeExternal have empty bodies.
 */
package com.fennora.osmo.restservice.responsedata;

import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class OsmoData implements Externalizable, Message<OsmoData>, Schema<OsmoData>
{
	/**
	 * No method in this class reads or writes this field, so it is set and read only by direct
	 * access.
	 */
	public String data;

	@Override
	public Schema<OsmoData> cachedSchema ()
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
	public boolean isInitialized(OsmoData message)
	{
		return false;
	}

	@Override
	public void mergeFrom(Input input, OsmoData message)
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
	public OsmoData newMessage()
	{
		return null;
	}

	@Override
	public void readExternal(ObjectInput input)
	{

	}

	@Override
	public Class<? super OsmoData> typeClass()
	{
		return null;
	}

	@Override
	public void writeExternal(ObjectOutput output)
	{

	}

	@Override
	public void writeTo(Output output, OsmoData message)
	{

	}
}
