/*
 * Runs a directory search over an LdapConnection in one of four forms, chosen by which properties
 * have been set. Each setter ORs a bit into args, and both isReady and searchEntries switch on the
 * exact bit pattern, so the command is ready only when the set properties match one of SEARCH1 to
 * SEARCH4 exactly. execute checks readiness, then searchEntries calls the matching
 * connection.search overload and drains the enumeration into results. getCount, getNames and
 * getSearchResults read that list afterwards.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.InvalidStateException;
import com.novell.ecb.NotReadyException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;

public class SearchLdapEntries
    extends LdapEntryBean {

  // Argument values
  private static final int NAME = 0x00000001;
  private static final int MATCH_ATTRIBUTES = 0x00000002;
  private static final int RETURN_ATTRIBUTES = 0x00000004;
  private static final int FILTER = 0x00000008;
  private static final int FILTER_ARGUMENTS = 0x00000010;
  private static final int CONTROLS = 0x00000020;

  /**
   * For example, name plus matching attributes gives 0x01|0x02 = 0x03 (SEARCH1), and name plus
   * filter gives 0x01|0x08|0x20 = 0x29 (SEARCH3), because setFilter also sets CONTROLS.
   */
  private static final int SEARCH1 = NAME | MATCH_ATTRIBUTES;
  private static final int SEARCH2 = NAME | MATCH_ATTRIBUTES | RETURN_ATTRIBUTES;
  private static final int SEARCH3 = NAME | FILTER | CONTROLS;
  private static final int SEARCH4 = NAME | FILTER | FILTER_ARGUMENTS | CONTROLS;

  public static final int OBJECT_SCOPE = 0;
  public static final int ONELEVEL_SCOPE = 1;
  public static final int SUBTREE_SCOPE = 2;

  // Private Variables
  private int args;
  private String name;
  /**
   * Starts as an empty set so addMatchingAttribute can put into it without setMatchingAttributes
   * having been called.
   */
  private Attributes matchAttrs = new BasicAttributes();
  private String[] returnAttrs;
  private String filter;
  private Object[] filterArgs;
  /**
   * Default controls let the single-value setters such as setCountLimit work before any
   * SearchControls is supplied.
   */
  private SearchControls ctrls = new SearchControls();
  /**
   * Stays null until a search has run, and again after reset; the accessors below treat null as no
   * search yet.
   */
  private ArrayList results;

  public SearchLdapEntries () {
    super();
  }

  public SearchLdapEntries (LdapConnection connection, String name, Attributes matchAttrs) {
    super (connection);
    setName (name);
    setMatchingAttributes (matchAttrs);
  }

  public SearchLdapEntries (LdapConnection connection, String name, Attributes matchAttrs, String [] returnAttrs) {
    this (connection, name, matchAttrs);
    setReturnAttributes (returnAttrs);
  }

  public SearchLdapEntries (LdapConnection connection, String name, String filter, SearchControls ctrls) {
    super (connection);
    setName (name);
    setFilter (filter);
    setSearchControls (ctrls);
  }

  public SearchLdapEntries (LdapConnection connection, String name, String filter, Object [] filterArgs, SearchControls ctrls) {
    this (connection, name, filter, ctrls);
    setFilterArguments (filterArgs);
  }

  // Accessor and Mutator Methods
  public String getName () {
    return this.name;
  }
  public void setName (String name) {
    args |= NAME;
    this.name = name;
  }
  public Attributes getMatchingAttributes () {
    // The field is non-null by default, so the flag rather than the field decides whether matching
    // attributes count as supplied.
    if ( (args & MATCH_ATTRIBUTES ) == MATCH_ATTRIBUTES) {
      return matchAttrs;
    }
    return null;
  }
  public void setMatchingAttributes (Attributes attrs) {
    args |= MATCH_ATTRIBUTES;
    this.matchAttrs = attrs;
  }
  public String[] getReturnAttributes () {
    return this.returnAttrs;
  }
  public void setReturnAttributes (String[] returnAttrs) {
    args |= RETURN_ATTRIBUTES;
    this.returnAttrs = returnAttrs;
  }
  public String getFilter() {
    return this.filter;
  }
  public void setFilter (String filter) {
    // A filter search always goes with controls, so CONTROLS is set here; name plus filter alone
    // (0x09) would match no search form.
    args |= FILTER;
    args |= CONTROLS;

    this.filter = filter;
  }
  public Object[] getFilterArguments() {
    return this.filterArgs;
  }
  public void setFilterArguments ( Object[] filterArgs ) {
    args |= FILTER_ARGUMENTS;
    this.filterArgs = filterArgs;
  }
  public SearchControls getSearchControls () {
    return ctrls;
  }
  public void setSearchControls (SearchControls ctrls) {
    args |= CONTROLS;
    this.ctrls = ctrls;
  }
  public long getCountLimit () {
    return ctrls.getCountLimit ();
  }
  public void setCountLimit (long limit) {
    // Every control setter adds CONTROLS, so calling one on a matching-attribute search turns 0x03
    // into 0x23, which isReady rejects.
    args |= CONTROLS;
    ctrls.setCountLimit (limit);
  }
  public boolean getDerefLinkFlag () {
    return ctrls.getDerefLinkFlag ();
  }
  public void setDerefLinkFlag (boolean deref) {
    args |= CONTROLS;
    ctrls.setDerefLinkFlag (deref);
  }
  public String[] getReturningAttributes () {
    return ctrls.getReturningAttributes ();
  }
  public void setReturningAttributes (String[] returningAttrs) {
    args |= CONTROLS;
    ctrls.setReturningAttributes (returningAttrs);
  }
  public boolean getReturningObjFlag () {
    return ctrls.getReturningObjFlag ();
  }
  public void setReturningObjFlag (boolean returningObj) {
    args |= CONTROLS;
    ctrls.setReturningObjFlag (returningObj);
  }
  public int getSearchScope () {
    return ctrls.getSearchScope ();
  }
  public void setSearchScope (int scope) {
    args |= CONTROLS;
    ctrls.setSearchScope (scope);
  }
  public int getTimeLimit () {
    return ctrls.getTimeLimit ();
  }
  public void setTimeLimit (int time) {
    args |= CONTROLS;
    ctrls.setTimeLimit (time);
  }
  public int getCount () {
    if ( results == null )
      return 0;
    return results.size();
  }
  public String[] getNames () {
    if ( results == null )
      return null;

    // Each result is cast to NameClassPair, giving one name per result in enumeration order.
    String[] names = new String [results.size ()];
    Iterator i = results.iterator();
    int j = 0;
    while (i.hasNext () ) {
      NameClassPair aNamePair = (NameClassPair) i.next();
      names[j++] = aNamePair.getName ();
    }
    return names;
  }
  public Iterator getSearchResults () {
    if ( results == null )
      return null;

    return results.iterator();
  }

  // Command Methods
  public boolean isReady () {
    if (super.connection == null) {
      return false;
    }

    // Exact equality: extra bits from mixing forms, such as a filter plus matching attributes,
    // fall to default and leave the command not ready.
    switch (args) {
      case SEARCH1:
      case SEARCH2:
      case SEARCH3:
      case SEARCH4:
        return true;
      default:
        return false;
    }
  }
  public void execute () throws CommandException {
    if (isReady () == false) {
      throw new NotReadyException (ResourceLoader.getMessage ("NOT_READY"));
    }

    searchEntries ();
  }
  public void reset () {
    // Only the results are cleared; args and the search settings stay, so execute can run the same
    // query again.
    results = null;
  }

  public void addMatchingAttribute(String attrID) {
    args |= MATCH_ATTRIBUTES;
    matchAttrs.put (new BasicAttribute (attrID));
  }

  public void addMatchingAttribute(String attrID, byte[] val) {
    args |= MATCH_ATTRIBUTES;
    matchAttrs.put (new BasicAttribute (attrID, val));
  }

  /**
   * Builds one attribute carrying every value; put then replaces any attribute with the same ID
   * already in matchAttrs.
   */
  public void addMatchingAttribute(String attrID, byte[][] vals) {
    Attribute anAttr = new BasicAttribute (attrID);
    args |= MATCH_ATTRIBUTES;
    for (int i=0; i<vals.length; i++) {
      anAttr.add (vals[i]);
    }
    matchAttrs.put (anAttr);
  }

  public void addMatchingAttribute(String attrID, String val) {
    args |= MATCH_ATTRIBUTES;
    matchAttrs.put (new BasicAttribute (attrID, val));
  }

  public void addMatchingAttribute(String attrID, String[] vals) {
    Attribute anAttr = new BasicAttribute (attrID);
    args |= MATCH_ATTRIBUTES;
    for (int i=0; i<vals.length; i++) {
      anAttr.add (vals[i]);
    }
    matchAttrs.put (anAttr);
  }

  // Private Methods
  private void searchEntries ()  throws CommandException {
    NamingEnumeration ne;
    try {
      switch (args) {
        case SEARCH1:
        case SEARCH2:
          // SEARCH1 never has RETURN_ATTRIBUTES set, so returnAttrs is still null in that case.
          ne = super.connection.search (name, matchAttrs, returnAttrs);
          break;
        case SEARCH3:
          ne = super.connection.search (name, filter, ctrls);
          break;
        case SEARCH4:
          ne = super.connection.search (name, filter, filterArgs, ctrls);
          break;
        // Covers the remaining patterns, which isReady has already refused before execute gets
        // here.
        default:
          throw new InvalidStateException ();
      }

      // results is created before draining, so if hasMore or next throws it keeps the entries read
      // so far; the finally block closes the enumeration either way.
      results = new ArrayList ();
      try {
        while ( ne.hasMore () ) {
          results.add (ne.next ());
        }
      }
      finally {
        ne.close ();
      }
    }
    catch (NamingException e) {
      // A NamingException from the search or from reading becomes a CommandException whose message
      // is its toString and whose cause is the exception itself.
      throw new CommandException (e.toString (), e);
    }
  }
}
