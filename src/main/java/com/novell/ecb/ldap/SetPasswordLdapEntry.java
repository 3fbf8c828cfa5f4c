/*
 * Replaces an entry's userPassword attribute over an LdapConnection. isReady requires a
 * connection, a name and a password, and execute then sends one REPLACE_ATTRIBUTE modification for
 * that name.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

public final class SetPasswordLdapEntry
    extends LdapEntryBean {

  private String name;
  /**
   * The char[] setter keeps the caller's array itself, so later changes to that array change what
   * is sent.
   */
  private transient char[] password = null;

  public SetPasswordLdapEntry () {
    super();
  }

  public SetPasswordLdapEntry (LdapConnection connection) {
    super (connection);
  }

  public SetPasswordLdapEntry (LdapConnection connection, String name, String password) {
    super (connection);
    setName (name);
    setPassword (password);
  }

  public SetPasswordLdapEntry (LdapConnection connection, String name, char[] password) {
    super (connection);
    setName (name);
    setPassword (password);
  }

  public String getName () {
    return name;
  }
  public void setName (String name) {
    this.name = name;
  }
  public void setPassword (String password) {
    this.password = password.toCharArray ();
  }
  public void setPassword (char [] password) {
    this.password = password;
  }

  public boolean isReady () {
    if (super.connection == null || name == null || password == null) {
      return false;
    }
    return true;
  }

  public void execute () throws CommandException {
    if (isReady () == false) {
      throw new NotReadyException (ResourceLoader.getMessage ("NOT_READY"));
    }

    setPassword ();
  }
  /**
   * Name and password stay set, so execute can be repeated.
   */
  public void reset () {
    // Keep values (for now)
  }

  private void setPassword () throws CommandException {
    // The password becomes a String value, and REPLACE_ATTRIBUTE makes it the attribute's only
    // value.
    BasicAttribute attr = new BasicAttribute ("userPassword", new String (password));
    ModificationItem item = new ModificationItem (DirContext.REPLACE_ATTRIBUTE, attr);
    super.connection.modify (name, item);
  }
}
