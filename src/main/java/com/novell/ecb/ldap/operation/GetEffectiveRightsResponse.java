package com.novell.ecb.ldap.operation;

import com.novell.ecb.ldap.rights.NdsEntryRights;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedResponse;

/**
 * The answer to GetEffectiveRightsRequest. Its value is, in BER, SEQUENCE { privileges INTEGER }.
 */
public class GetEffectiveRightsResponse implements ExtendedResponse
{
	public static final String OID = "2.16.840.1.113719.1.27.100.34";

	private String id;
	private byte[] value;
	private NdsEntryRights rights;
	// where decoding has reached in value
	private int position;

	public GetEffectiveRightsResponse(String id, byte[] berValue, int offset, int length)
		throws NamingException
	{
		this.id = id;
		if(berValue == null) throw new NamingException("Empty get effective rights response");
		this.value = new byte[length];
		System.arraycopy(berValue, offset, value, 0, length);

		// SEQUENCE, then the INTEGER inside it
		readHeader(0x30);
		int integerLength = readHeader(0x02);
		if(integerLength < 1 || integerLength > 4 || position + integerLength > length)
			throw new NamingException("Malformed get effective rights response");
		int privileges = value[position];
		for(int i = 1; i < integerLength; i++) privileges = (privileges << 8) | (value[position + i] & 0xFF);
		rights = new NdsEntryRights(privileges);
	}

	public String getID()
	{
		return id;
	}

	public byte[] getEncodedValue()
	{
		return value;
	}

	public NdsEntryRights getRights()
	{
		return rights;
	}

	/**
	 * Reads a tag and a length at position, moves past them and returns the length.
	 */
	private int readHeader(int tag)
		throws NamingException
	{
		int i = position;
		if(i + 2 > value.length || (value[i] & 0xFF) != tag)
			throw new NamingException("Malformed get effective rights response");
		int length = value[i + 1] & 0xFF;
		i += 2;
		if(length >= 0x80)
		{
			int bytes = length & 0x7F;
			if(bytes > 4 || i + bytes > value.length) throw new NamingException("Malformed get effective rights response");
			length = 0;
			for(int j = 0; j < bytes; j++) length = (length << 8) | (value[i++] & 0xFF);
		}
		position = i;
		return length;
	}
}
