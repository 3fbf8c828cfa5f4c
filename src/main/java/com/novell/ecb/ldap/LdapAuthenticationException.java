package com.novell.ecb.ldap;

/**
 * The directory refused a bind, or the operation needs an authenticated connection.
 */
public class LdapAuthenticationException extends LdapException
{
	public LdapAuthenticationException(String message)
	{
		super(message);
	}

	public LdapAuthenticationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
