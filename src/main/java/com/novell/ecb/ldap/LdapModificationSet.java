package com.novell.ecb.ldap;

import java.io.Serializable;
import java.util.ArrayList;

import javax.naming.directory.Attribute;
import javax.naming.directory.ModificationItem;

/**
 * Modifications of one entry, kept in the order they were added.
 */
public class LdapModificationSet implements Serializable
{
	private ArrayList<ModificationItem> items = new ArrayList<ModificationItem>();

	/**
	 * @param  operation  DirContext.ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE
	 */
	public void add(int operation, Attribute attribute)
	{
		items.add(new ModificationItem(operation, attribute));
	}

	public int size()
	{
		return items.size();
	}

	public ModificationItem[] elements()
	{
		return items.toArray(new ModificationItem[items.size()]);
	}
}
