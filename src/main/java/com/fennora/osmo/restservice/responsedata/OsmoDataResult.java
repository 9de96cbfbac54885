/*
 * A protostuff Schema for a type with no fields. Each method returns null, 0 or false or has an
 * empty body, and the class holds no state.
 */
package com.fennora.osmo.restservice.responsedata;

import io.protostuff.Input;
import io.protostuff.Output;
import io.protostuff.Schema;

public class OsmoDataResult implements Schema<OsmoDataResult>
{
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
	public boolean isInitialized(OsmoDataResult message)
	{
		return false;
	}

	@Override
	public void mergeFrom(Input input, OsmoDataResult message)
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
	public OsmoDataResult newMessage()
	{
		return null;
	}

	@Override
	public Class<? super OsmoDataResult> typeClass()
	{
		return null;
	}

	@Override
	public void writeTo(Output output, OsmoDataResult message)
	{

	}
}
