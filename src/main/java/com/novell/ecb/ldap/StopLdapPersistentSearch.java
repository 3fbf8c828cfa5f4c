package com.novell.ecb.ldap;

import com.novell.ecb.Command;
import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.event.PSearchHandler;
import com.novell.ecb.ldap.event.PSearchListener;

import java.io.Serializable;

/**
 * Stop a persistent search using the
 * {@link LdapConnection LdapConnection} class.
 *
 * @see LdapConnection
 */
public class StopLdapPersistentSearch
implements Command, Serializable {
  /**
   * Both references are transient. After deserialization they are null, and isReady returns false
   * until both are set again.
   */
  private transient PSearchListener listener;
  private transient PSearchHandler handler;
  /**
   * Constructor.
   */
  public StopLdapPersistentSearch () {
    super();
  }
  /**
   * Constructor.
   * @param psearchHandler A PSearchHandler which should no longer be searching.
   * @param psearchListener A PSearchListener that was registered with the
   * PSearchHandler.
   */
  public StopLdapPersistentSearch (PSearchHandler psearchHandler, PSearchListener psearchListener) {
    super();
    handler = psearchHandler;
    listener = psearchListener;
  }

  /**
   * Gets the {@link com.novell.ecb.ldap.event.PSearchListener PSearchListener}
   * associated with this <code>StopLdapPersistentSearch</code>.
   *
   * @return PSearchListener
   */
  public PSearchListener getPSearchListener () {
    return listener;
  }

  /**
   * Sets the {@link com.novell.ecb.ldap.event.PSearchListener PSearchListener}
   * for this <code>StopLdapPersistentSearch</code> to process.
   *
   * @param psl PSearchListener
   */
  public void setPSearchListener (PSearchListener psl) {
  listener = psl;
  }

  /**
   * Sets the {@link com.novell.ecb.ldap.event.PSearchHandler PSearchHandler}
   * for this <code>StopLdapPersistentSearch</code> to process.
   *
   * @param psh PSearchHandler
   */
  public void setPSearchHandler (PSearchHandler psh) {
    handler = psh;
  }

  /**
   * Gets the {@link com.novell.ecb.ldap.event.PSearchHandler PSearchHandler}
   * associated with this <code>StopLdapPersistentSearch</code>.
   *
   * @return PSearchHandler
   */
  public PSearchHandler getPSearchHandler () {
    return handler;
  }

  /**
   * Returns true if this <code>StopLdapPersistentSearch</code> has both a
   * PSearchListener and a PSearchHandler and is ready for execution.
   *
   * @return boolean True or False.
   */
  public boolean isReady () {
    if (listener == null || handler == null ) {
      return false;
    }
    return true;
  }

  public void execute () throws CommandException {
    if (isReady () == false) {
      throw new NotReadyException (ResourceLoader.getMessage ("NOT_READY"));
    }
    stopPSearch();
  }
  /**
   * Because values are kept, execute can be called again, but a repeat fails as described for
   * stopPSearch.
   */
  public void reset () {
    // Keep values (for now)
  }

  void stopPSearch() throws CommandException {
    // The handler rejects a listener it does not hold, so a second execute with the same pair
    // fails. Removing the handler's last listener also ends its registration with the directory.
    handler.removePSearchListener (listener);
  }
}
