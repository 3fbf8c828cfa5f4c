package com.novell.ecb;

/**
 * A command: set its properties, check isReady, execute it, read its results, reset it.
 */
public interface Command
{
	public boolean isReady();

	public void execute()
		throws CommandException;

	public void reset();
}
