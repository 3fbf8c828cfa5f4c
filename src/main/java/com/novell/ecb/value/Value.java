package com.novell.ecb.value;

/**
 * A value handed to a command.
 */
public interface Value
{
	public Object getObjectInstance();
}
