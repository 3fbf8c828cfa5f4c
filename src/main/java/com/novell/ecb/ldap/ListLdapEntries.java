/*
 * Lists the immediate entries under one LDAP name and keeps every returned NameClassPair for later
 * reading. execute checks for a connection and a non-empty name, then copies the whole enumeration
 * into results. Until the first execute, or after reset, the result list is null: getCount reports
 * 0 while getNames and getNameClassPairs return null.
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
class ListLdapEntries extends LdapEntryBean {

	private String name;

	private ArrayList results;

	public
	ListLdapEntries() {
	}

	public
	ListLdapEntries( LdapConnection connection ) {
		super(connection);
	}

	public
	ListLdapEntries( LdapConnection connection, String name ) {
		super(connection);
		setName(name);
	}

	public
	String getName() {
		return this.name;
	}

	public
	void setName( String name ) {
		this.name = name;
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
		// Names come out in the order the enumeration delivered them.
		for (int i = 0; iterator.hasNext(); i++) {
			names[i] = ((NameClassPair)iterator.next()).getName();
		}
		return names;
	}

	public
	Iterator getNameClassPairs() {

		if (this.results == null) {
			return null;
		}
		return this.results.iterator();
	}

	public
	boolean isReady() {

		if ((this.connection == null) || (this.name == null) || (this.name.length() == 0)) {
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
		NamingEnumeration enumeration;
		try {
			// The result list is created only after list returns, so a failing list call leaves
			// the previous results in place.
			enumeration = this.connection.list(this.name);

			this.results = new ArrayList();
			try {
				while (enumeration.hasMore()) {
					this.results.add(enumeration.next());
				}
			}
			finally {
				enumeration.close();
			}
		}
		catch(NamingException ne) {
			throw new CommandException( ne.getMessage(), ne );
		}
	}
}
