/*
 * Queues schema changes for one object class definition and applies them in a single directory
 * call. Each add, remove and replace method builds a BasicAttribute from an id and value or
 * values. It then appends the attribute to the shared modification set with the matching
 * DirContext operation code. execute checks readiness and calls modifyEntry, which requires an
 * authenticated connection, opens the schema root and sends every queued item to
 * "ClassDefinition/" plus the name. Queued items survive execution, since reset does not touch the
 * set; NamingException is rethrown inside a CommandException.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.value.LdapValue;
import com.novell.ecb.value.BasicStringValue;
import com.novell.ecb.value.SequenceValue;
import com.novell.ecb.value.Value;

import java.util.Iterator;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;

public class ModifyLdapSchemaObjectClass extends LdapEntryBean
{

	/**
	 * Object class name, appended to "ClassDefinition/" to locate the schema entry; it must be
	 * non-null and non-empty before execute.
	 */
	private String name;
	/**
	 * Initialized empty so the queueing methods work on a freshly built bean.
	 */
	private LdapModificationSet mods = new LdapModificationSet();

	
	/**
	 * Default Constructor
	 */
	public ModifyLdapSchemaObjectClass()
	{
	}



	/**
	 * Default Constructor for use with a parametized connection
	 *
	 * @param  connection  LDAP Connection
	 */
	public ModifyLdapSchemaObjectClass(LdapConnection connection)
	{
		super(connection);
	}



	/**
	 * Constructor for use with parameters
	 *
	 * @param  connection  LDAP Connection
	 * @param  name       Name of the object class to be modified
	 * @param  mods       Modifications to apply
	 */
	public ModifyLdapSchemaObjectClass(LdapConnection connection, String name, LdapModificationSet mods)
	{
		super(connection);
		setName(name);
		// Routed through the setter so a null argument becomes an empty set.
		setModificationSet(mods);
	}



	/**
	 * Return the name of the object class to be modified
	 *
	 * @return  Object class name
	 */
	public String getName()
	{
		return name;
	}



	/**
	 * Set the name of the object class to be modified
	 *
	 * @param  name  Object class name
	 */
	public void setName(String name)
	{
		this.name = name;
	}



	public LdapModificationSet getModificationSet()
	{
		// Hands out the live set, so anything added to it is applied by the next execute.
		return mods;
	}



	public void setModificationSet(LdapModificationSet mods)
	{
		// Null is replaced by a new empty set so later appends and modifyEntry always find a set.
		this.mods = (mods != null ?  mods : new LdapModificationSet());
	}



	/**
	 * Evaluate if the command is ready for execution
	 *
	 * @return  <b>true</b> if ready; otherwise <b>false</b>.
	 */
	public boolean isReady()
	{
		// Ready requires a connection, a non-empty name and at least one queued item; an empty set
		// makes execute throw NotReadyException.
		if((connection == null) || (name == null)) return false;
		else if((mods == null) || (mods.size() == 0) || (name.length() == 0)) return false;
		else return true;
	}



	/**
	 * Execute this command
	 *
	 * @exception  CommandException  NotReadyException | LdapAuthenticationException | NamingException
	 */
	public void execute()
        	throws CommandException
	{
		// Fails before any directory access when the name or the queued items are missing.
		if(!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		modifyEntry();
	}



	/**
	 * reset the bean
	 */
	public void reset()
	{
	}



	/**
	 * Dispatches on the runtime type of the Value. null gives one null value, an LdapValue or
	 * BasicStringValue gives its object instance, and a SequenceValue gives all its elements in
	 * one attribute. Any other type throws IllegalArgumentException with the class name; the
	 * attribute is queued as an ADD item.
	 */
	public void addAttribute(String id, Value value)
	{
		if(value == null)
		{
			Attribute attribute = new BasicAttribute(id, value);
			this.mods.add(DirContext.ADD_ATTRIBUTE, attribute);			
		}
		else if(value instanceof LdapValue)
		{
			Attribute attribute = new BasicAttribute(id, value.getObjectInstance());
			this.mods.add(DirContext.ADD_ATTRIBUTE, attribute);			
		}
		else if(value instanceof SequenceValue)
		{
			Iterator iterator = ((SequenceValue)value).getValues();
			Attribute attribute = new BasicAttribute(id);
			while(iterator.hasNext())
			{
				// Elements are cast to LdapValue; a different element type throws
				// ClassCastException before anything is queued.
				attribute.add(((LdapValue)iterator.next()).getObjectInstance());
			}
			this.mods.add(DirContext.ADD_ATTRIBUTE, attribute);			
		}
		else if (value instanceof BasicStringValue)
		{
			Attribute attribute = new BasicAttribute(id, value.getObjectInstance());
			this.mods.add(DirContext.ADD_ATTRIBUTE, attribute);			
		}
		else
			throw new IllegalArgumentException(value.getClass().getName());
	}



	public void addAttribute(String id, String value)
	{
		Attribute attribute = new BasicAttribute(id, value);
		this.mods.add(DirContext.ADD_ATTRIBUTE, attribute);			
	}



	/**
	 * Each array element becomes one value of a single ADD item, so {"top","person"} gives one
	 * attribute with two values; an empty array queues an item with no values.
	 */
	public void addAttribute(String id, String[] values)
	{
		Attribute attribute = new BasicAttribute(id);
		if(values != null)
		{
			for(int i = 0; i < values.length; i++)
			{
				attribute.add(values[i]);
			}
		}
		else attribute.add(values);
		this.mods.add(DirContext.ADD_ATTRIBUTE, attribute);			
	}



	public void addAttribute(String id, boolean value)
	{
		// The boolean is boxed into a Boolean and stored as the only value.
		Attribute attribute = new BasicAttribute(id, Boolean.valueOf(value));
		this.mods.add(DirContext.ADD_ATTRIBUTE, attribute);			
	}



	public void removeAttribute(String id)
	{
		// No values are attached, so the REMOVE item deletes the whole attribute rather than
		// selected values.
		Attribute attribute = new BasicAttribute(id);
		this.mods.add(DirContext.REMOVE_ATTRIBUTE, attribute);			
	}



	/**
	 * Same conversion as addAttribute(String, Value), queued as a REMOVE item naming the values to
	 * delete.
	 */
	public void removeAttributeValue(String id, Value value)
	{
		if(value == null)
		{
			Attribute attribute = new BasicAttribute(id, value);
			this.mods.add(DirContext.REMOVE_ATTRIBUTE, attribute);			
		}
		else if(value instanceof LdapValue)
		{
			Attribute attribute = new BasicAttribute(id, value.getObjectInstance());
			this.mods.add(DirContext.REMOVE_ATTRIBUTE, attribute);			
		}
		else if(value instanceof SequenceValue)
		{
			Iterator iterator = ((SequenceValue)value).getValues();
			Attribute attribute = new BasicAttribute(id);
			while(iterator.hasNext())
			{
				attribute.add(((LdapValue)iterator.next()).getObjectInstance());
			}
			this.mods.add(DirContext.REMOVE_ATTRIBUTE, attribute);			
		}
		else if (value instanceof BasicStringValue)
		{
			Attribute attribute = new BasicAttribute(id, value.getObjectInstance());
			this.mods.add(DirContext.REMOVE_ATTRIBUTE, attribute);			
		}
		else
			throw new IllegalArgumentException(value.getClass().getName());
	}



	public void removeAttributeValue(String id, String value)
	{
		Attribute attribute = new BasicAttribute(id, value);
		this.mods.add(DirContext.REMOVE_ATTRIBUTE, attribute);			
	}



	/**
	 * Same conversion as addAttribute(String, Value), queued as a REPLACE item whose values take
	 * the place of the existing ones.
	 */
	public void replaceAttribute(String id, Value value)
	{
		if(value == null)
		{
			Attribute attribute = new BasicAttribute(id, value);
			this.mods.add(DirContext.REPLACE_ATTRIBUTE, attribute);			
		}
		else if(value instanceof LdapValue)
		{
			Attribute attribute = new BasicAttribute(id, value.getObjectInstance());
			this.mods.add(DirContext.REPLACE_ATTRIBUTE, attribute);			
		}
		else if(value instanceof SequenceValue)
		{
			Iterator iterator = ((SequenceValue)value).getValues();
			Attribute attribute = new BasicAttribute(id);
			while(iterator.hasNext())
			{
				attribute.add(((LdapValue)iterator.next()).getObjectInstance());
			}
			this.mods.add(DirContext.REPLACE_ATTRIBUTE, attribute);			
		}
		else if (value instanceof BasicStringValue)
		{
			Attribute attribute = new BasicAttribute(id, value.getObjectInstance());
			this.mods.add(DirContext.REPLACE_ATTRIBUTE, attribute);			
		}
		else
			throw new IllegalArgumentException(value.getClass().getName());
	}



	public void replaceAttribute(String id, String value)
	{
		Attribute attribute = new BasicAttribute(id, value);
		this.mods.add(DirContext.REPLACE_ATTRIBUTE, attribute);			
	}



	/**
	 * Collects the array into one REPLACE item: two elements give one attribute with two values.
	 */
	public void replaceAttribute(String id, String[] values)
	{
		Attribute attribute = new BasicAttribute(id);
		if(values != null)
		{
			for(int i = 0; i < values.length; i++)
			{
				attribute.add(values[i]);
			}
		}
		else attribute.add(values);
		this.mods.add(DirContext.REPLACE_ATTRIBUTE, attribute);			
	}



	public void replaceAttribute(String id, boolean value)
	{
		Attribute attribute = new BasicAttribute(id, Boolean.valueOf(value));
		this.mods.add(DirContext.REPLACE_ATTRIBUTE, attribute);			
	}



	/**
	 * Apply the modifications to the class definition in the schema
	 *
	 * @exception  CommandException   LdapAuthenticationException | NamingException
	 */
	private void modifyEntry()
        	throws CommandException
	{
		// Authentication is tested only here, so isReady can return true for a connection that
		// then fails with LdapAuthenticationException.
		if(!connection.isAuthenticated()) throw new LdapAuthenticationException(ResourceLoader.getMessage("AUTHENTICATION_REQUIRED"));
		try 
		{
	        	// The empty name yields the schema root, where class definitions are reached as
	        	// "ClassDefinition/<name>".
	        	DirContext schema = connection.getLdapContext().getSchema("");
			try
			{
				// All queued items are applied in this one modifyAttributes call.
				schema.modifyAttributes("ClassDefinition/"+name, mods.elements());
			}
			finally
			{
				// Closing releases the schema entry's hold on the connection.
				schema.close();
			}
		}
		catch(NamingException e)
		{
			// The original NamingException is kept as the cause for callers.
			throw new CommandException(e.getMessage(), e);
		}
	}
}
