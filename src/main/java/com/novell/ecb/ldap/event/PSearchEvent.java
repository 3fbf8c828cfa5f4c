package com.novell.ecb.ldap.event;

import com.novell.ecb.ldap.LdapConnection;

import java.util.EventObject;

import javax.naming.event.NamingEvent;

/**
*
* This class will be the delegat of javax.naming.NamingEvent.
* These events indicate that changes have occured in the directory.
*
* <p>The content of the originating class is a LdapConnection.</p>
*
* <P>
* This is a sample of how to use it
*
* <UL><PRE>
*  public void directoryModified(PSearchEvent pse)
*   {
*     getClassDetails(pse.getSource());
*     System.out.println("\nDN: <"+pse.getDN()+">");
*     System.out.println("\nPrevious DN: <"+pse.getPreviousDN()+">");
*     System.out.println("\nModification Type: <"+pse.getModificationType()+">");
*   }
* </UL></PRE>
*
* </P>
*/

public class PSearchEvent
extends EventObject
{
  private NamingEvent m_evt=null;
  private String   m_name =null;

/**
* Constructor.
*
* @param conn This is the connection.
* @param objName This is the DN etry that was changed.
* @param pSearchEvt This is a <code>NamingEvent</code>.
*/

  public PSearchEvent(LdapConnection conn,String objName, NamingEvent pSearchEvt)
  {
    // The event source is the connection, not the handler.
    super(conn);
    m_name = objName;
    m_evt = pSearchEvt;
  }

/**
* Provides access to the previous DN of the object.
* The DN includes the subcontext to be searched.
*/
  public String getPreviousDN(){
    // An added object has no old binding, so null is returned.
    if (m_evt.getOldBinding() == null){
      return null;
    }
    else{
      // An empty binding name means the event concerns the base entry itself, so the base is
      // returned unchanged.
      if(m_evt.getOldBinding().getName().length() == 0)
      {
        return m_name;
      }
    }
    // A binding name relative to the base is joined to it. For example, "cn=Bob" under
    // "ou=People,o=Org" gives "cn=Bob,ou=People,o=Org".
    return m_evt.getOldBinding().getName() + "," + m_name;
  }

/**
* Provides access to the current DN (or a new DN) of the object.
* The DN includes the subcontext to be searched.
*/
  public String getDN(){
    // A removed object has no new binding, so null is returned.
    if (m_evt.getNewBinding() == null){
      return null;
    }
    else{
      if(m_evt.getNewBinding().getName().length() == 0)
      {
        return m_name;
      }
    }
    return m_evt.getNewBinding().getName() + "," + m_name;
  }

/**
* Indicates the type of modification.
*
* returns the type as one of the field values:
*
* <UL>
* <LI>ADDED                   -object was added.</LI>
* <LI>REMOVED                 -the object was removed.</LI>
* <LI>RENAMED                 -the object was renamed.</LI>
* <LI>CRITICAL                -the object was modified.</LI>
* <LI>SUB_OBJECT_ADDED        -subclass of the object added.</LI>
* <LI>SUB_OBJECT_REMOVED      -subclass of the object deleted.</LI>
* <LI>ATTRIBUTE_MODIFIED	  -object property was modified.</LI>
* <LI>ATTRIBUTE_ADDED	      -object property was added.</LI>
* <LI>ATTRIBUTE_REMOVED	      -object property was removed.</LI>
* <LI>UNSPECIFIED	          -unknown change type.</LI>
* </UL>
*/
  public int getModificationType(){
    return m_evt.getType();
  }

}
