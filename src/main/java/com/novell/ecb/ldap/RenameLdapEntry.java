package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.operation.GetEffectiveRightsRequest;
import com.novell.ecb.ldap.operation.GetEffectiveRightsResponse;
import com.novell.ecb.ldap.rights.NdsEntryRights;

/**
 * The RenameLdapEntry class is a Command that renames LDAP entries.
 *
 * @see LdapEntryBean
 */
public class RenameLdapEntry extends LdapEntryBean
{

	private String name;
	private String newName;
	private String trustee;


	/**
	 * Default Constructor
	 */
	public RenameLdapEntry()
	{
	}



	/**
	 * Default Constructor for use with a parametized connection
	 *
	 * @param  connection  LDAP Connection
	 */
	public RenameLdapEntry(LdapConnection connection)
	{
		super(connection);
	}



	/**
	 * Constructor for use with parameters
	 *
	 * @param  connection  LDAP Connection
	 * @param  name  LDAP Name of the entry to rename
	 * @param  newName  New name of the entry
	 */
	public RenameLdapEntry(LdapConnection connection, String name, String newName)
	{
		super(connection);
		setName(name);
		setNewName(newName);
	}



	/**
	 * Return the Name of the entry to be renamed.
	 *
	 * @return  LDAP Name
	 */
	public String getName()
	{
		return name;
	}



	/**
	 * Set the Name of the entry to be renamed.
	 *
	 * @param  name  LDAP Name to rename
	 */
	public void setName(String name)
	{
		this.name = name;
	}



	/**
	 * Return the new name of the entry.
	 */
	public String getNewName()
	{
		return newName;
	}



	/**
	 * Set the new name of the entry to be renamed.<p>
	 *
	 * @param  newName LDAP Name rename to
	 */
	public void setNewName(String newName)
	{
		this.newName = newName;
	}



	/**
	 * Return the distinguished name of the trustee.
	 * If this field is set, the rename right of the trustee on the entry is
	 * evaluated during rename. If the trustee is null, no rights are evaluated.
	 * If a trustee is specified and rename is not granted, a CommandException is thrown.
	 */
	public String getTrustee()
	{
		return trustee;
	}



	/**
	 * Set the distinguished name of the trustee.
	 * If this field is set, the rename right of the trustee on the entry is
	 * evaluated during rename. If the trustee is null, no rights are evaluated.
	 * If a trustee is specified and rename is not granted, a CommandException is thrown.<p>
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
		// Only null is rejected here. Empty names pass, unlike in MoveLdapEntry.
		if((connection == null) || (name == null) || (newName == null)) return false;
		else return true;
	}


	/**
	 *  This method is used to Execute the Command after it is ready.
	 */
	public void execute()
        	throws CommandException
	{
		if(!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		renameEntry();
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
	 * Rename this bean entry in the directory
	 *
	 * @exception  CommandException  if the trustee lacks the rename right or the rename fails
	 */
	private void renameEntry()
        	throws CommandException
	{
		// Rights are checked only when a trustee is set. The check runs before the rename, so
		// nothing changes when the right is missing.
		if(this.trustee != null)
		{
			GetEffectiveRightsResponse readRightsResponse = null;
			NdsEntryRights rights = null;

			// Rights are read on the entry being renamed.
			GetEffectiveRightsRequest readRightsRequest = new GetEffectiveRightsRequest(this.name, this.trustee);
			// The response is cast on the assumption that the connection answers this request with
			// a GetEffectiveRightsResponse.
			readRightsResponse = (GetEffectiveRightsResponse)connection.extendedOperation(readRightsRequest);
			rights = readRightsResponse.getRights();
			if(!rights.hasRename()) throw new CommandException(ResourceLoader.getMessage("NO_RIGHTS"));
		}
		// Without a trustee, the rename is sent with no rights check.
		connection.rename(this.name, this.newName);
	}
}
