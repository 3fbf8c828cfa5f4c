package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;

/**
 * A failure reported by the directory.
 *
 * @see LdapExceptionFactory
 */
public class LdapException extends CommandException
{
	public LdapException(String message)
	{
		super(message);
	}

	public LdapException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
