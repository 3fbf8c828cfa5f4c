package com.novell.ecb;

/**
 * Thrown by execute when the command is not ready.
 */
public class NotReadyException extends CommandException
{
	public NotReadyException(String message)
	{
		super(message);
	}
}
