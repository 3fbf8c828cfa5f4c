package com.novell.ecb.ldap;

import com.novell.ecb.ldap.event.PSearchHandler;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

/**
 * A connection to an LDAP directory through JNDI. The beans send every directory operation
 * through it.
 *
 * @see LdapEntryBean
 */
public class LdapConnection
{
	private static LdapExceptionFactory factory = new LdapExceptionFactory();

	private LdapContext context;
	private boolean authenticated;
	private Vector handlers = new Vector();

	/**
	 * Opens the connection: with a simple bind when a principal is given, anonymously when it is
	 * null.
	 *
	 * @param  url        LDAP URL of the directory, for example ldap://localhost:10389
	 * @param  principal  DN to bind as, or null
	 * @param  password   password of the principal
	 * @exception  LdapException  LdapAuthenticationException when the bind is refused
	 */
	public LdapConnection(String url, String principal, String password)
		throws LdapException
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		if(principal != null)
		{
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, principal);
			env.put(Context.SECURITY_CREDENTIALS, password);
		}
		else env.put(Context.SECURITY_AUTHENTICATION, "none");
		try
		{
			context = new InitialLdapContext(env, null);
		}
		catch(NamingException e)
		{
			throw factory.getExceptionInstance(e);
		}
		authenticated = (principal != null);
	}

	public LdapContext getLdapContext()
	{
		return context;
	}

	/**
	 * True while the connection is open and bound with a principal.
	 */
	public boolean isAuthenticated()
	{
		return (context != null) && authenticated;
	}

	public NamingEnumeration list(String name)
		throws NamingException
	{
		return context.list(name);
	}

	/**
	 * Lists the definitions under one name of the schema root, such as "ClassDefinition". They are
	 * held in memory, so the schema context is closed at once, which releases its hold on the
	 * connection.
	 */
	public NamingEnumeration listSchema(String name)
		throws NamingException
	{
		DirContext schema = context.getSchema("");
		try
		{
			return schema.list(name);
		}
		finally
		{
			schema.close();
		}
	}

	public NamingEnumeration search(String name, Attributes matchAttrs, String[] returnAttrs)
		throws NamingException
	{
		return context.search(name, matchAttrs, returnAttrs);
	}

	public NamingEnumeration search(String name, String filter, SearchControls ctrls)
		throws NamingException
	{
		return context.search(name, filter, ctrls);
	}

	public NamingEnumeration search(String name, String filter, Object[] filterArgs, SearchControls ctrls)
		throws NamingException
	{
		return context.search(name, filter, filterArgs, ctrls);
	}

	public void modify(String name, LdapModificationSet mods)
		throws LdapException
	{
		try
		{
			context.modifyAttributes(name, mods.elements());
		}
		catch(NamingException e)
		{
			throw factory.getExceptionInstance(e);
		}
	}

	public void modify(String name, ModificationItem item)
		throws LdapException
	{
		try
		{
			context.modifyAttributes(name, new ModificationItem[] { item });
		}
		catch(NamingException e)
		{
			throw factory.getExceptionInstance(e);
		}
	}

	/**
	 * @param  newName  the entry's whole new DN
	 */
	public void move(String name, String newName)
		throws LdapException
	{
		try
		{
			context.rename(name, newName);
		}
		catch(NamingException e)
		{
			throw factory.getExceptionInstance(e);
		}
	}

	/**
	 * @param  newName  the new RDN; the entry stays under its parent
	 */
	public void rename(String name, String newName)
		throws LdapException
	{
		try
		{
			LdapName dn = new LdapName(name);
			LdapName newDN = (LdapName)dn.getPrefix(dn.size() - 1);
			newDN.add(newName);
			context.rename(dn, newDN);
		}
		catch(NamingException e)
		{
			throw factory.getExceptionInstance(e);
		}
	}

	public ExtendedResponse extendedOperation(ExtendedRequest request)
		throws LdapException
	{
		try
		{
			return context.extendedOperation(request);
		}
		catch(NamingException e)
		{
			throw factory.getExceptionInstance(e);
		}
	}

	/**
	 * Closes the context; the connection is no longer authenticated.
	 */
	public void disconnect()
		throws LdapException
	{
		try
		{
			context.close();
			context = null;
		}
		catch(NamingException e)
		{
			throw factory.getExceptionInstance(e);
		}
	}

	public PSearchHandler persistentSearch(String name)
	{
		return new PSearchHandler(this, name);
	}

	public PSearchHandler persistentSearch(String name, String filter)
	{
		return new PSearchHandler(this, name, filter);
	}

	public PSearchHandler persistentSearch(String name, String filter, SearchControls ctrls)
	{
		return new PSearchHandler(this, name, filter, ctrls);
	}

	/**
	 * The handlers registered on this connection; each PSearchHandler adds and removes itself.
	 */
	public Vector getAllPSearchHandlers()
	{
		return handlers;
	}
}
