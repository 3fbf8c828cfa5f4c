package com.novell.ecb.ldap.event;

import com.novell.ecb.ldap.LdapConnection;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.LdapExceptionFactory;

import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;
import javax.naming.ldap.LdapContext;

/**
 * This will deliver different notification events.
 * For a complete description of  <code> NamingListener </code> refer tu Java Naming Event Package (JNDI)
 * The options yet Implemented are:
 *  <UL>
 *   <LI> <code> directoryModified </code></LI>
 *   <LI> <code> psearchException </code></LI>
 *  </UL>
 *  @see PSearchEvent
 *  @see PSearchListener
 */

public final class PSearchHandler {
  /**
   * Registration with the directory is made when the listener list goes from empty to one entry.
   * It is dropped when the list becomes empty again through either remove method.
   */
  private transient LdapConnection connection;
  private transient LdapContext context;
  private transient EventDirContext eventContext=null;
  private transient Vector m_PSearchListeners=null;
  private transient String m_name=null;
  private transient String m_filter=null;
  private transient SearchControls m_cons=null;
  private transient innerListener inlistener=null;
  private static LdapExceptionFactory factory = new LdapExceptionFactory();
/**
* constructor:
* Creates and LdapHandler i.e.: binding base and setting for search<br>
*	All events will be delivered for this name<br>
*
* @param conn This is the connection.The DN will be locate in this connection.
* @param name This is the base DN.
* @see PSearchEvent
*/
  public PSearchHandler(LdapConnection conn, String name)
  {
    super();
    connection = conn;
    context = connection.getLdapContext();
    m_PSearchListeners = new Vector();
    m_name = name;
    m_filter = "(objectClass=*)";
    m_cons = new SearchControls();
    // One-level scope reports changes to direct children of the base only, not to the base itself
    // or deeper entries.
    m_cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);
  }

/**
* constructor: <BR>
* Creates and LdapHandler i.e.: binding base and setting for search
* with a special filter
<p>
* <li>(objectClass=*) :All objects</li><br>
* <li>(objectClass=person) :Only person objects</li>
</p>
*
* @param conn This is the connection.
* @param name This is the base DN.
* @param filter This is the filter string for Search.\
* @see PSearchEvent
*/
  public PSearchHandler(LdapConnection conn, String name, String filter)
  {
    super();
    connection = conn;
    context = connection.getLdapContext();
    m_PSearchListeners = new Vector();
    m_name = name;
    m_filter = filter;
    m_cons = new SearchControls();
    m_cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);
  }

/**
* constructor:<BR>
* Creates and LdapHandler i.e.: binding base and setting for search.
*
* @param conn This is the connection.
* @param name This is the base DN.
* @param filter This is the filter string for Search.\
* @param cons This is a SearchControls object with seturity restrictions, etc.
* @see PSearchEvent
*/
  public PSearchHandler(LdapConnection conn, String name, String filter, SearchControls cons)
  {
    super();
    connection = conn;
    context = connection.getLdapContext();
    m_PSearchListeners = new Vector();
    m_name = name;
    m_filter = filter;
    // The caller's controls are used as given, including their scope. No one-level default is
    // applied.
    m_cons = cons;
  }

  protected void finalize(){
    try{
      // A handler collected while still registered drops its directory listener. Errors are
      // ignored because a finalizer has no caller to report them to.
      if(eventContext != null)
      {
        eventContext.removeNamingListener(inlistener);
        connection.getAllPSearchHandlers().removeElement(this);
      }
    }catch(NamingException e){}
  }

  /**
   * Returns the DN integrated for event recognition inside the directory.
   *
   * @return Name of the DN.
   */
  public String getName(){
    return m_name;
  }

/**
* Returns the filter for events inside the directory.
*
* @return Filter to be applied
*/

  public String getFilter(){
    return m_filter;
  }

/**
* Sets the Filters to be applied.
* <p>
* <li>(objectClass=*) :All objects</li><br>
* <li>(objectClass=person) :Only person objects</li>
* </p>
*
* @param filter Filter
*/

  public void setFilter(String filter)
  {
    m_filter = filter;
  }

/**
* Returns the Search controls used for event recognition inside the directory.
*
* @return Search controls for regcognition of events
*/

  public SearchControls getSearchControls(){
    return m_cons;
  }

/**
* Sets the Search controls used for event recognition inside the directory.
*
* @param cons Search controls for regcognition of events
*/

  public void setSearchControls(SearchControls cons)
  {
    m_cons = cons;
  }

/**
* Adds a notification handler for event regognition
* The following events can occur as the result of add...Listener:
*<UL>
* <LI> NamespaceChangeListener.objectAdded
* <LI> NamespaceChangeListener.objectRemoved
* <LI> NamespaceChangeListener.objectRenamed
* <LI> ObjectChangeListener.objectChanged
* <LI> NamingListener.namingExceptionThrown
*</UL>
*
* if events are only interesting for one entry:
*<UL>
* <LI> use SearchControls.OBJECT_SCOPE for the <b>PSearchHandler</b> constructor as SearchControls and
* <LI> use the adder for the direct parent entry as name onstructor paramterer for <b>PSearchHandler</b>
*</UL>
*/

  public synchronized void addPSearchListener(PSearchListener l) throws LdapException
  {
    try
    {
      // Only the first listener registers with the directory. Later listeners share that
      // registration and the same inner listener.
      if( m_PSearchListeners.size() == 0)
      {
        inlistener = new innerListener();
        // These calls change the environment of the connection's own context, so they also affect
        // other operations on it, and nothing here removes them. A batch size of 1 returns results
        // one at a time instead of in batches.
        context.addToEnvironment("java.naming.batchsize","1");
        context.addToEnvironment("java.naming.ldap.derefAliases","never");

        eventContext = (EventDirContext) context.lookup(m_name);
        // The empty target name makes the registration relative to the looked-up base entry.
        try
        {
          eventContext.addNamingListener("",m_filter,m_cons,inlistener);
        }
        catch (NamingException e)
        {
          // A failed registration closes the looked-up context, so none is left open.
          eventContext.close();
          eventContext = null;
          throw e;
        }
        connection.getAllPSearchHandlers().addElement(this);
      }
      // Reached only if registration succeeded; on a NamingException the listener is not kept.
      // Duplicates are allowed, so a listener added twice is called twice per event and must be
      // removed twice.
      m_PSearchListeners.addElement( l );
    }
    catch (NamingException e){
      throw factory.getExceptionInstance(e);
    }
  }

/**
* Removes a notification handler for event regognition
* The following events can occur as the result of add...Listener:
*<UL>
* <LI> NamespaceChangeListener.objectAdded
* <LI> NamespaceChangeListener.objectRemoved
* <LI> NamespaceChangeListener.objectRenamed
* <LI> ObjectChangeListener.objectChanged
* <LI> NamingListener.namingExceptionThrown
*</UL>
*/

  public synchronized void removePSearchListener(PSearchListener l) throws LdapException
  {
    // An unknown listener fails before the directory registration is touched.
    if(!m_PSearchListeners.removeElement( l ))
    {
      throw new LdapException("No such listener");
    }
    try
    {
      if( m_PSearchListeners.size() == 0)
      {
        eventContext.removeNamingListener(inlistener);
        eventContext.close();
        eventContext = null;
        connection.getAllPSearchHandlers().removeElement(this);
      }
    }catch(NamingException e){
      throw factory.getExceptionInstance(e);
    }
  }
/**
* Removes a notification handlers for event regognition
* The following events can occur as the result of add...Listener:
*<UL>
* <LI> NamespaceChangeListener.objectAdded
* <LI> NamespaceChangeListener.objectRemoved
* <LI> NamespaceChangeListener.objectRenamed
* <LI> ObjectChangeListener.objectChanged
* <LI> NamingListener.namingExceptionThrown
*</UL>
*/

  public synchronized void removeAllPSearchListeners() throws LdapException
  {
    // The list is cleared first, so no listener is notified again even if closing throws.
    m_PSearchListeners.removeAllElements();
    // Without a registration, as before any add or after the last removal, there is nothing to end.
    if(eventContext == null) return;
    try
    {
      eventContext.removeNamingListener(inlistener);
      eventContext.close();
      eventContext = null;
      connection.getAllPSearchHandlers().removeElement(this);
    }catch(NamingException e)
    {
      throw factory.getExceptionInstance(e);
    }
  }


  /**
   * Notify all listeners that have registered PSearchHandler
   * as being interested in the event that a modification has occured.
   */
  @SuppressWarnings("unchecked")
  private void onDirectoryModification(PSearchEvent pse)
  {
  /**
  *Do not notify listeners if there are none to notify
  *This will help increase application efficiency in cases where the
  *method enters to here. Once it is verified that there is something
  *worthwhile to do only then do we create an event and pass it on
  */
  Vector l;
    if( m_PSearchListeners.size() <= 0)
       return;
    synchronized(this)
    {
      // The copy is taken under the lock and the callbacks run outside it. A listener may
      // therefore add or remove listeners during delivery without changing this pass.
      l = (Vector)m_PSearchListeners.clone();
    }
    for(int i=0; i < l.size(); i++)
        ((PSearchListener) l.elementAt(i)).directoryModified(pse);
  }

  private void onPSearchException(LdapException le)
  {
    Vector l;
  if( m_PSearchListeners.size() <= 0)
       return;
      synchronized(this)
      {
        l = (Vector)m_PSearchListeners.clone();
      }
      for(int i=0; i < l.size(); i++)
          ((PSearchListener) l.elementAt(i)).psearchException(le);
  }

/**
* Inner class for delegation of notification events
*/

  private class innerListener implements NamespaceChangeListener,ObjectChangeListener
  {
    public innerListener(){}
    /**
     * All four change kinds go to directoryModified. Listeners tell them apart with
     * getModificationType.
     */
    public void objectAdded(NamingEvent evt)
    {
      PSearchEvent pse = new PSearchEvent(connection,m_name,evt);
      onDirectoryModification(pse);
    }
    public void objectRemoved(NamingEvent evt)
    {
      PSearchEvent pse = new PSearchEvent(connection,m_name,evt);
      onDirectoryModification(pse);
    }
    public void objectRenamed(NamingEvent evt)
    {
      PSearchEvent pse = new PSearchEvent(connection,m_name,evt);
      onDirectoryModification(pse);
    }
    public void objectChanged(NamingEvent evt)
    {
      PSearchEvent pse = new PSearchEvent(connection,m_name,evt);
      onDirectoryModification(pse);
    }
    public void namingExceptionThrown(NamingExceptionEvent evt)
    {
      // Directory errors are converted by the shared factory and passed to psearchException.
      onPSearchException(factory.getExceptionInstance(evt.getException()));
    }

  }

}
