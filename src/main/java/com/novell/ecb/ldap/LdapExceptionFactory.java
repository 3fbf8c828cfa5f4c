package com.novell.ecb.ldap;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

/**
 * Turns a NamingException into the matching LdapException, keeping its message and the
 * NamingException as cause.
 */
public class LdapExceptionFactory
{
	public LdapException getExceptionInstance(NamingException e)
	{
		if(e instanceof AuthenticationException) return new LdapAuthenticationException(e.getMessage(), e);
		return new LdapException(e.getMessage(), e);
	}
}
