/*
 * Stand-in for the directory server's get effective privileges extended operation, for the tests
 * and the example only. It computes a trustee's entry rights from the ACL values
 * privileges#scope#trusteeDN#protectedAttribute on the entry and its ancestors.
 */
package directory;

import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.listener.InMemoryExtendedOperationHandler;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.ResultCode;

import java.util.Collections;
import java.util.List;

final class EffectiveRightsHandler extends InMemoryExtendedOperationHandler
{
	static final String REQUEST_OID = "2.16.840.1.113719.1.27.100.33";
	static final String RESPONSE_OID = "2.16.840.1.113719.1.27.100.34";
	private static final int SUPERVISOR = 0x10;
	private static final int ALL_ENTRY_RIGHTS = 0x1F;

	public String getExtendedOperationHandlerName()
	{
		return "Get Effective Privileges";
	}

	public List<String> getSupportedExtendedRequestOIDs()
	{
		return Collections.singletonList(REQUEST_OID);
	}

	/**
	 * Values on the entry count in any scope, values on its ancestors only with scope subtree.
	 * The privileges of the matching values are ORed; supervisor grants every entry right.
	 */
	public ExtendedResult processExtendedOperation(InMemoryRequestHandler handler, int messageID, ExtendedRequest request)
	{
		int privileges = 0;
		try
		{
			ASN1Element[] elements = ASN1Sequence.decodeAsSequence(request.getValue().getValue()).elements();
			DN dn = new DN(ASN1OctetString.decodeAsOctetString(elements[0]).stringValue());
			DN trustee = new DN(ASN1OctetString.decodeAsOctetString(elements[1]).stringValue());
			String attribute = ASN1OctetString.decodeAsOctetString(elements[2]).stringValue();
			if(handler.getEntry(dn) == null)
				return new ExtendedResult(messageID, ResultCode.NO_SUCH_OBJECT, null, null, null, null, null, null);
			for(DN d = dn; d != null && !d.isNullDN(); d = d.getParent())
			{
				Entry entry = handler.getEntry(d);
				String[] acls = (entry == null) ? null : entry.getAttributeValues("ACL");
				if(acls == null) continue;
				for(String acl : acls)
				{
					String[] parts = acl.split("#", 4);
					if(parts.length == 4 && (d.equals(dn) || parts[1].equalsIgnoreCase("subtree"))
						&& new DN(parts[2]).equals(trustee) && parts[3].equalsIgnoreCase(attribute))
						privileges |= Integer.parseInt(parts[0]);
				}
			}
		}
		catch(Exception e)
		{
			return new ExtendedResult(messageID, ResultCode.PROTOCOL_ERROR, e.getMessage(), null, null, null, null, null);
		}
		if((privileges & SUPERVISOR) != 0) privileges |= ALL_ENTRY_RIGHTS;
		ASN1OctetString value = new ASN1OctetString(new ASN1Sequence(new ASN1Integer(privileges)).encode());
		return new ExtendedResult(messageID, ResultCode.SUCCESS, null, null, null, RESPONSE_OID, value, null);
	}
}
