package com.novell.ecb.value;

/**
 * A value that holds a String.
 */
public class BasicStringValue implements Value
{
	private String value;

	public BasicStringValue(String value)
	{
		this.value = value;
	}

	public Object getObjectInstance()
	{
		return value;
	}
}
