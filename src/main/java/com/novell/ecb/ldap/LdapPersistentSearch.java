/*
 * Starts an LDAP persistent search through the bean's connection and attaches the configured
 * listener to the handler that comes back. Each setter ORs a bit into a mask recording whether the
 * name, the filter or the search controls were supplied. That mask decides readiness and also
 * picks which persistentSearch overload is called. Callers set a connection, a name and a
 * listener, and optionally a filter, controls or scope. They then call execute, and the new
 * handler can be read from getPSearchHandler until reset.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.InvalidStateException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.event.PSearchHandler;
import com.novell.ecb.ldap.event.PSearchListener;

import javax.naming.directory.SearchControls;

public
class LdapPersistentSearch extends LdapEntryBean {

	/**
	 * Bit flags that the setters OR into args; the four SEARCH combinations below are exactly the
	 * masks with NAME set.
	 */
	private static final int NAME		= 1;
	private static final int FILTER	= 2;
	private static final int CONTROLS= 4;

	private static final int SEARCH1 = NAME;
	private static final int SEARCH2 = NAME | FILTER;
	private static final int SEARCH3 = NAME | FILTER | CONTROLS;
	/**
	 * Example: setName followed by setSearchScope gives 1 | 4 = 5, which is SEARCH4, so the
	 * controls are sent together with the default filter.
	 */
	private static final int SEARCH4 = NAME         | CONTROLS;

	public static final int OBJECT_SCOPE   = SearchControls.OBJECT_SCOPE;
	public static final int ONELEVEL_SCOPE = SearchControls.ONELEVEL_SCOPE;
	public static final int SUBTREE_SCOPE  = SearchControls.SUBTREE_SCOPE;

	// bitmask of which of NAME, FILTER and CONTROLS have been set
	private int args;

	private String name;
	/**
	 * Default filter that matches every entry; it is sent only when the mask is SEARCH2, SEARCH3
	 * or SEARCH4.
	 */
	private String filter		= "objectClass=*";
	private SearchControls ctrls	= new SearchControls();

	/**
	 * Transient, so a deserialized bean has no listener or handler, and it is not ready until
	 * setPSearchListener is called again.
	 */
	private transient PSearchListener listener;
	private transient PSearchHandler  handler;

	public
	LdapPersistentSearch() {
		// The scope is set directly on the controls so args stays 0; a bean built this way is not
		// ready until setName is called.
		ctrls.setSearchScope(ONELEVEL_SCOPE);
	}

	public
	LdapPersistentSearch( LdapConnection connection, String name ) {
		super(connection);
		setName(name);
		ctrls.setSearchScope(ONELEVEL_SCOPE);
	}

	public
	LdapPersistentSearch( LdapConnection connection, String name, String filter ) {
		super(connection);
		setName(name);
		setFilter(filter);
		ctrls.setSearchScope(ONELEVEL_SCOPE);
	}

	public
	LdapPersistentSearch( LdapConnection connection, String name, String filter, SearchControls ctrls ) {
		super(connection);
		setName(name);
		setFilter(filter);
		setSearchControls(ctrls);
	}

	public
	String getName() {
		return this.name;
	}

	public
	void setName( String name ) {
		this.args |= NAME;
		this.name = name;
	}

	public
	String getFilter() {
		return this.filter;
	}

	public
	void setFilter( String filter ) {
		this.args |= FILTER;
		this.filter = filter;
	}

	public
	SearchControls getSearchControls() {
		return this.ctrls;
	}

	public
	void setSearchControls( SearchControls ctrls ) {
		this.args |= CONTROLS;
		this.ctrls = ctrls;
	}

	public
	int getSearchScope() {
		return this.ctrls.getSearchScope();
	}

	public
	void setSearchScope( int scope ) {
		// Changing the scope counts as supplying controls, so the mask moves from SEARCH1 to
		// SEARCH4 or from SEARCH2 to SEARCH3, and the controls are then passed.
		this.args |= CONTROLS;
		this.ctrls.setSearchScope(scope);
	}

	public
	PSearchListener getPSearchListener() {
		return this.listener;
	}

	public
	void setPSearchListener( PSearchListener listener ) {
		this.listener = listener;
	}

	public
	PSearchHandler getPSearchHandler() {
		return this.handler;
	}

	public
	boolean isReady() {		
		if ((this.connection != null) && (this.listener != null)){
		
			// Any mask without the NAME bit falls through to false, even when a filter or controls
			// were set.
			switch (this.args) {
				case SEARCH1:
				case SEARCH2:
				case SEARCH3:
				case SEARCH4: {
					return true;
				}
			}
		}
		return false;
	}

	public
	void execute() throws CommandException {

		if ( !isReady()) {
			throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		}

		pSearch();
	}

	public
	void reset() {
		// Only the handler is cleared; the name, filter, controls and mask are kept, so a later
		// execute starts a new search with the same settings.
		this.handler = null;
	}

	private
	void pSearch() throws CommandException {
		
		// Each branch assigns a fresh handler from the connection, and the previous one is not
		// touched here; SEARCH1 and SEARCH2 never pass the controls.
		switch (this.args) {
			case SEARCH1: {
				handler = this.connection.persistentSearch(this.name);
				handler.addPSearchListener(this.listener);
				break;
			}
	
			case SEARCH2: {
				handler = this.connection.persistentSearch(this.name, this.filter);
				handler.addPSearchListener(this.listener);
				break;
			}
	
			case SEARCH3:
			case SEARCH4: {
				handler = this.connection.persistentSearch(this.name, this.filter, this.ctrls);
				handler.addPSearchListener(this.listener);
				break;
			}
	
			default: {
				throw new InvalidStateException();
			}
		}
	}
}
