package com.novell.ecb.ldap.rights;

/**
 * The entry rights of a trustee on an entry, from the privileges integer the directory returns.
 */
public class NdsEntryRights
{
	// The entry rights bits: browse 0x01, add 0x02, delete 0x04, rename 0x08, supervisor 0x10.
	public static final int RENAME = 0x08;

	private int privileges;

	public NdsEntryRights(int privileges)
	{
		this.privileges = privileges;
	}

	public boolean hasRename()
	{
		return (privileges & RENAME) != 0;
	}
}
