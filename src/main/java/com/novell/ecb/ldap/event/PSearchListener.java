package com.novell.ecb.ldap.event;

import com.novell.ecb.ldap.LdapException;

/**
 * A notification event listener for persistent searches.
 * For a complete description of  <code> NamingListener </code> refer to Java Naming Event Package (JNDI)
 * This will deliver the following different events:
 *  <UL>
 *   <LI> <code> directoryModified </code></LI>
 *   <LI> <code> psearchException </code></LI>
 *  </UL>
 *  @see PSearchHandler
 *  @see PSearchEvent
 */
public interface PSearchListener{

	/**
	* If an event occours inside the DN registered inside PSearchHandler, this method will be invoked.
	*/
	public void directoryModified(PSearchEvent pse);

	/**
	* If an exception occours inside the directory, this method will be invoked.
	*/
	public void psearchException(LdapException le);

}
