package com.novell.ecb.ldap.value;

import com.novell.ecb.value.Value;

/**
 * One LDAP attribute value: a String or a byte[].
 */
public class LdapValue implements Value
{
	private Object value;

	public LdapValue(String value)
	{
		this.value = value;
	}

	public LdapValue(byte[] value)
	{
		this.value = value;
	}

	public Object getObjectInstance()
	{
		return value;
	}
}
