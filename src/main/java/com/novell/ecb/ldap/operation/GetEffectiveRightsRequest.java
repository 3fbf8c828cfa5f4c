package com.novell.ecb.ldap.operation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * The get-effective-privileges extended operation: asks for the entry rights of a trustee on an
 * entry. Its value is, in BER, SEQUENCE { dn OCTET STRING, trusteeDN OCTET STRING,
 * attrName OCTET STRING }, attrName being [Entry Rights].
 *
 * @see GetEffectiveRightsResponse
 */
public class GetEffectiveRightsRequest implements ExtendedRequest
{
	public static final String OID = "2.16.840.1.113719.1.27.100.33";
	private static final String ENTRY_RIGHTS = "[Entry Rights]";

	private String dn;
	private String trustee;

	/**
	 * @param  dn       DN of the entry
	 * @param  trustee  DN of the trustee whose rights are read
	 */
	public GetEffectiveRightsRequest(String dn, String trustee)
	{
		this.dn = dn;
		this.trustee = trustee;
	}

	public String getID()
	{
		return OID;
	}

	public byte[] getEncodedValue()
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		writeElement(content, 0x04, dn.getBytes(StandardCharsets.UTF_8));
		writeElement(content, 0x04, trustee.getBytes(StandardCharsets.UTF_8));
		writeElement(content, 0x04, ENTRY_RIGHTS.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream sequence = new ByteArrayOutputStream();
		writeElement(sequence, 0x30, content.toByteArray());
		return sequence.toByteArray();
	}

	public ExtendedResponse createExtendedResponse(String id, byte[] berValue, int offset, int length)
		throws NamingException
	{
		return new GetEffectiveRightsResponse(id, berValue, offset, length);
	}

	/**
	 * Writes tag, length (short form below 128, else long form) and contents.
	 */
	private static void writeElement(ByteArrayOutputStream out, int tag, byte[] contents)
	{
		out.write(tag);
		int length = contents.length;
		if(length < 0x80) out.write(length);
		else
		{
			int bytes = (length > 0xFFFFFF) ? 4 : (length > 0xFFFF) ? 3 : (length > 0xFF) ? 2 : 1;
			out.write(0x80 | bytes);
			for(int i = bytes - 1; i >= 0; i--) out.write(length >>> (8 * i));
		}
		out.write(contents, 0, length);
	}
}
