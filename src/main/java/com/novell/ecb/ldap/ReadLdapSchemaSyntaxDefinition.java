package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * The ReadLdapSchemaSyntaxDefinition class is a Command that reads an existing LDAP SyntaxDefinition for the
 * eDirectory Schema.
 * <p>
 * @see LdapEntryBean
 */
public class ReadLdapSchemaSyntaxDefinition extends LdapEntryBean
{

	/**
	 * Results stay null until a read succeeds.
	 */
	private String		oid;
	private String		description;
	private Attributes	flags;


	/**
	 * Default Constructor
	 */
	public ReadLdapSchemaSyntaxDefinition()
	{
		oid = null;
		description = null;
		flags = null;
	}



	/**
	 * Default Constructor for use with a parametized connection
	 *
	 * @param  connection  LDAP Connection
	 */
	public ReadLdapSchemaSyntaxDefinition(LdapConnection connection)
	{
		// Results keep their default null here, as in the no-argument constructor.
		super(connection);
	}



	/**
	 * Constructor for use with parameters
	 *
	 * @param  connection  LDAP Connection
	 * @param  oid       ObjectID of the SyntaxDefinition to be read
	 */
	public ReadLdapSchemaSyntaxDefinition(LdapConnection connection, String oid)
	{
		super(connection);
		setOID(oid);
		description = null;
		flags = null;
	}



	/**
	 * Return the OID of the syntax to be read
	 *
	 * @return  Syntax OID.
	 */
	public String getOID()
	{
		return oid;
	}



	/**
	 * Set the OID of the syntax to be read
	 *
	 * @param  oid  Syntax OID.
	 */
	public void setOID(String oid)
	{
		this.oid = oid;
	}



	/**
	 * returns the syntax description
	 *
	 * @return syntax description.
	 */
	public String getDescription()
	{
		return description;
	}



	/**
	 * returns the syntax flags object
	 *
	 * @return syntax flags object.
	 */
	public Attributes getFlags()
	{
		return flags;
	}



	/**
	 * Evaluate if the command is ready for execution
	 *
	 * @return  <b>true</b> if ready; <b>false</b> otherwise.
	 */
	public boolean isReady()
	{
		// Needs a connection and a non-empty OID.
		if((connection == null) || (oid == null) || (oid.length() == 0)) return false;
		else return true;
	}


	/**
	 * Execute this command
	 *
	 * @exception  CommandException   NotReadyException or LdapAuthenticationException or NamingException
	 * @see  CommandException
	 */
	public void execute()
        	throws CommandException
	{
		if(!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		readSyntaxDefinition();
	}


	/**
	 * reset the bean
	 */
	public void reset()
	{
		// Clears only the results. The OID and the connection are kept for the next execute.
		description = null;
		flags = null;
	}


	// *************************************************************************
	// Service methods
	// *************************************************************************


	/**
	 * Read the syntax definition from the schema
	 *
	 * @exception  CommandException  LdapAuthenticationException or NamingException
	 */
	private void readSyntaxDefinition()
        	throws CommandException
	{
		if(!(connection.isAuthenticated())) throw new LdapAuthenticationException(ResourceLoader.getMessage("AUTHENTICATION_REQUIRED"));
		else
		{
			// initialize
			reset();

			try
			{
				NamingEnumeration	list;

				DirContext schema = connection.getLdapContext().getSchema("");
				// The definition is looked up under the schema root as "SyntaxDefinition/"
				// followed by the OID.
				DirContext syntaxdef;
				try
				{
					syntaxdef = (DirContext)schema.lookup("SyntaxDefinition/"+oid);
				}
				finally
				{
					// The definition is held in memory; closing releases the schema entry's hold
					// on the connection.
					schema.close();
				}
				Attributes attributeSet = syntaxdef.getAttributes("");
				Attribute attribute = attributeSet.get("DESC");
                                // Without DESC, description stays null. The value is cast to
                                // String.
                                if(attribute != null) description = (String)attribute.get();

				// Collect the attributes whose IDs start with "X" into a new set
				list = attributeSet.getAll();
				// After a successful read, flags is never null, though it may be empty.
				flags = new BasicAttributes();
				while(list.hasMore())
				{
					attribute = (Attribute)list.next();
					// The match is case-sensitive: IDs starting with a lowercase "x" are skipped.
					if(attribute.getID().startsWith("X")) flags.put(attribute);
				}
			}
			catch(NamingException e)
			{
				throw new CommandException(e.getMessage(), e);
			}
		}
	}
}
