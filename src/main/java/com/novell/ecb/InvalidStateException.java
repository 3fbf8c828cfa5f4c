package com.novell.ecb;

/**
 * Thrown when a command's properties form no state that it can execute.
 */
public class InvalidStateException extends CommandException
{
	public InvalidStateException()
	{
		super(null);
	}
}
