package com.novell.ecb.ldap;

import com.novell.ecb.Command;

import java.io.Serializable;

/**
 * The base of the LDAP command beans: each works on the directory through its LdapConnection.
 *
 * @see LdapConnection
 */
public abstract class LdapEntryBean implements Command, Serializable
{
	/**
	 * Transient: a deserialized bean has no connection and is not ready until one is set.
	 */
	protected transient LdapConnection connection;

	public LdapEntryBean()
	{
	}

	public LdapEntryBean(LdapConnection connection)
	{
		this.connection = connection;
	}

	public LdapConnection getConnection()
	{
		return connection;
	}

	public void setConnection(LdapConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * True while there is a connection and it is authenticated.
	 */
	public boolean isAuthenticated()
	{
		return (connection != null) && connection.isAuthenticated();
	}
}
