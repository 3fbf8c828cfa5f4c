package com.novell.ecb.ldap;

import com.unboundid.ldap.listener.LDAPListener;

import directory.DirectoryServer;

import javax.naming.directory.Attribute;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in directory on a free port, fresh for each test, and connects as the admin.
 */
abstract class DirectoryTestSupport
{
	static final String PEOPLE = "ou=People,o=Org";
	static final String ALICE = "cn=Alice,ou=People,o=Org";
	static final String BOB = "cn=Bob,ou=People,o=Org";
	static final String CAROL = "cn=Carol,ou=People,o=Org";
	static final String HELPDESK = "cn=helpdesk,o=Org";
	static final String GUEST = "cn=guest,o=Org";

	LDAPListener server;
	String url;
	LdapConnection admin;

	@BeforeEach
	void startDirectory()
		throws Exception
	{
		server = DirectoryServer.start(0, "stubs/directory.ldif");
		url = "ldap://localhost:" + server.getListenPort();
		admin = connectAsAdmin();
	}

	LdapConnection connectAsAdmin()
		throws Exception
	{
		return new LdapConnection(url, DirectoryServer.ADMIN_DN, DirectoryServer.ADMIN_PASSWORD);
	}

	@AfterEach
	void stopDirectory()
		throws Exception
	{
		if(admin.isAuthenticated()) admin.disconnect();
		server.shutDown(true);
	}

	/**
	 * The attribute as the directory holds it now, read on a new connection; null if absent.
	 */
	Attribute read(String dn, String id)
		throws Exception
	{
		LdapConnection reader = connectAsAdmin();
		try
		{
			return reader.getLdapContext().getAttributes(dn, new String[] { id }).get(id);
		}
		finally
		{
			reader.disconnect();
		}
	}

	boolean exists(String dn)
		throws Exception
	{
		try
		{
			admin.getLdapContext().getAttributes(dn, new String[] { "cn" });
			return true;
		}
		catch(javax.naming.NameNotFoundException e)
		{
			return false;
		}
	}
}
