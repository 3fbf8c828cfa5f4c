/*
 * Ends an authenticated session by disconnecting the LdapConnection. The command is ready only
 * when a connection is set and isAuthenticated reports true.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

public class UnauthenticateLdap
    extends LdapEntryBean {

  public UnauthenticateLdap () {
    super();
  }

  public UnauthenticateLdap (LdapConnection connection) {
    super (connection);
  }

  public boolean isReady () {
    // An unauthenticated connection makes execute throw NotReadyException instead of
    // disconnecting.
    if (super.connection == null || isAuthenticated () == false) {
      return false;
    }
    return true;
  }
  public void execute () throws CommandException {
    if (isReady () == false) {
      throw new NotReadyException (ResourceLoader.getMessage ("NOT_READY"));
    }

    unauthenticate ();
  }
  public void reset () { }

  public boolean isUnauthenticated() {
    return isAuthenticated() == false;
  }

  private void unauthenticate () throws CommandException {
    super.connection.disconnect ();
  }
}
