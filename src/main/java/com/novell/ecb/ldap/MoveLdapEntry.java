package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.operation.GetEffectiveRightsRequest;
import com.novell.ecb.ldap.operation.GetEffectiveRightsResponse;
import com.novell.ecb.ldap.rights.NdsEntryRights;

/**
 * The MoveLdapEntry class is a Command that moves LDAP entries.
 *
 * @see LdapEntryBean
 */
public class MoveLdapEntry extends LdapEntryBean
{

	private String name;
	private String newName;
	private String trustee;


	/**
	 * Default Constructor
	 */
	public MoveLdapEntry()
	{
	}



	/**
	 * Default Constructor for use with a parametized connection
	 *
	 * @param  connection  LDAP Connection
	 */
	public MoveLdapEntry(LdapConnection connection)
	{
		super(connection);
	}



	/**
	 * Constructor for use with parameters
	 *
	 * @param  connection  LDAP Connection
	 * @param  name  LDAP Name of the entry to move
	 * @param  newName  LDAP Name to move the entry to
	 */
	public MoveLdapEntry(LdapConnection connection, String name, String newName)
	{
		super(connection);
		setName(name);
		setNewName(newName);
	}



	/**
	 * Return the Name of the entry to be moved.
	 *
	 * @return  LDAP Name
	 */
	public String getName()
	{
		return name;
	}



	/**
	 * Set the Name of the entry to be moved.
	 *
	 * @param  name  LDAP Name to move
	 */
	public void setName(String name)
	{
		this.name = name;
	}



	/**
	 * Return the distinguished name the entry is to be moved to.
	 */
	public String getNewName()
	{
		return newName;
	}



	/**
	 * Set the distinguished name of the Name of the entry to be moved to.<p>
	 *
	 * @param  newName LDAP Name move to
	 */
	public void setNewName(String newName)
	{
		this.newName = newName;
	}



	/**
	 * Return the distinguished name of the trustee.
	 * If this field is set, the rename right of the trustee on the entry is
	 * evaluated during move. If the trustee is null, no rights are evaluated.
	 * If a trustee is specified and the right is not granted, a CommandException is thrown.
	 */
	public String getTrustee()
	{
		return trustee;
	}



	/**
	 * Set the distinguished name of the trustee.
	 * If this field is set, the rename right of the trustee on the entry is
	 * evaluated during move. If the trustee is null, no rights are evaluated.
	 * If a trustee is specified and the right is not granted, a CommandException is thrown.<p>
	 *
	 * @param  trustee  LDAP Name of the trustee
	 */
	public void setTrustee(String trustee)
	{
		this.trustee = trustee;
	}



	/**
	 *  Evaluate if the command is ready for execution.
	 *
	 * @return  <b>true</b> if ready; otherwise <b>false</b>.
	 */
	public boolean isReady()
	{
		// Both names must be non-empty. The trustee is optional.
		if(connection == null) return false;
		else if((name == null) || (name.length() == 0)) return false;
    		else if((newName == null) || (newName.length() == 0)) return false;
		else return true;
	}


	/**
	 *  This method is used to Execute the Command after it is ready.
	 */
	public void execute()
        	throws CommandException
	{
		if(!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		moveEntry();
	}


	/**
	 *  This method is used to reset the Bean's Properties.<p>
	 * It does nothing for this bean.
	 */
	public void reset()
	{
	}



	// *************************************************************************
	// Private service methods
	// *************************************************************************


	/**
	 * Move this bean entry in the directory
	 *
	 * @exception  CommandException  if the trustee lacks the rename right or the move fails
	 */
	private void moveEntry()
        	throws CommandException
	{
		// Rights are checked only when a trustee is set. The check runs before the move, so
		// nothing changes when the right is missing.
		if(this.trustee != null)
		{
			GetEffectiveRightsResponse readRightsResponse = null;
			NdsEntryRights rights = null;

			// Rights are read on the source entry, not on the destination.
			GetEffectiveRightsRequest readRightsRequest = new GetEffectiveRightsRequest(this.name, this.trustee);
			// The response is cast on the assumption that the connection answers this request with
			// a GetEffectiveRightsResponse.
			readRightsResponse = (GetEffectiveRightsResponse)connection.extendedOperation(readRightsRequest);
			rights = readRightsResponse.getRights();
			// The rename right is what this class requires before a move.
			if(!rights.hasRename()) throw new CommandException(ResourceLoader.getMessage("NO_RIGHTS"));
		}
		// Without a trustee, the move is sent with no rights check.
		connection.move(this.name, this.newName);
	}
}
