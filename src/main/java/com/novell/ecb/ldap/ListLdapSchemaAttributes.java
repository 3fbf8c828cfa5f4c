/*
 * Reads every attribute definition from the directory schema and exposes their names. isReady only
 * needs a connection, but execute also rejects an unauthenticated connection before querying.
 * Results are null until a successful execute and after reset: getCount then reports 0 and
 * getNames returns null.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public
class ListLdapSchemaAttributes extends LdapEntryBean {

	private ArrayList results = null;

	public
	ListLdapSchemaAttributes() {
	}

	public
	ListLdapSchemaAttributes( LdapConnection connection ) {
		super(connection);
	}

	public
	int getCount() {

		if (this.results == null) {
			return 0;
		}
		return this.results.size();
	}

	public
	String [] getNames() {

		if (this.results == null) {
			return null;
		}

		String [] names = new String[this.results.size()];
		Iterator iterator = this.results.iterator();
		// The array keeps the enumeration order, one name for each stored pair.
		for (int i = 0; iterator.hasNext(); i++) {
			names[i] = ((NameClassPair)iterator.next()).getName();
		}
		return names;
	}

	public
	boolean isReady() {

		if (this.connection == null) {
			return false;
		}
		return true;
	}

	public
	void execute() throws CommandException {

		if ( !isReady()) {
			throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		}

		listEntries();
	}

	public
	void reset() {
		this.results = null;
	}

	private
	void listEntries() throws CommandException {

		// Authentication is checked only at execute time, so isReady can return true for a bean
		// that will still throw here.
		if (!this.connection.isAuthenticated()) {
			throw new LdapAuthenticationException(ResourceLoader.getMessage("AUTHENTICATION_REQUIRED"));
		}
		try {
			// Lists the attribute definitions under the schema root of the context, one
			// NameClassPair each.
			NamingEnumeration enumeration = this.connection.listSchema("AttributeDefinition");

			this.results = new ArrayList();
			while (enumeration.hasMore()) {
				this.results.add(enumeration.next());
			}
		}
		catch(NamingException ne) {
			throw new CommandException( ne.getMessage(), ne );
		}
	}
}
