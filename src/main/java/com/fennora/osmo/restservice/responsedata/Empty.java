/*
 * A protostuff Schema with no fields whose methods return null, 0 or false or do nothing.
 * CallHistory.deleteAllCallHistory names it as the request body type of a DELETE request that is
 * sent without setting any message data.
 */
package com.fennora.osmo.restservice.responsedata;

import io.protostuff.Input;
import io.protostuff.Output;
import io.protostuff.Schema;

public class Empty implements Schema<Empty>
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
	public boolean isInitialized(Empty message)
	{
		return false;
	}

	@Override
	public void mergeFrom(Input input, Empty message)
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
	public Empty newMessage()
	{
		return null;
	}

	@Override
	public Class<? super Empty> typeClass()
	{
		return null;
	}

	@Override
	public void writeTo(Output output, Empty message)
	{

	}
}
