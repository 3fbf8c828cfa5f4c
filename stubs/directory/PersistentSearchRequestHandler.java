/*
 * Stand-in for the directory server's persistent search, for the tests and the example only. It
 * hands every operation to UnboundID's in-memory request handler and keeps the searches that
 * carry the persistent search control open: after each successful add, delete, modify and
 * modify DN, the changed entry goes to every open search whose base, scope and filter it matches,
 * with an entry change notification control.
 */
package directory;

import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.LDAPListenerClientConnection;
import com.unboundid.ldap.listener.LDAPListenerRequestHandler;
import com.unboundid.ldap.protocol.AbandonRequestProtocolOp;
import com.unboundid.ldap.protocol.AddRequestProtocolOp;
import com.unboundid.ldap.protocol.BindRequestProtocolOp;
import com.unboundid.ldap.protocol.CompareRequestProtocolOp;
import com.unboundid.ldap.protocol.DeleteRequestProtocolOp;
import com.unboundid.ldap.protocol.ExtendedRequestProtocolOp;
import com.unboundid.ldap.protocol.GenericResponseProtocolOp;
import com.unboundid.ldap.protocol.LDAPMessage;
import com.unboundid.ldap.protocol.ModifyDNRequestProtocolOp;
import com.unboundid.ldap.protocol.ModifyRequestProtocolOp;
import com.unboundid.ldap.protocol.SearchRequestProtocolOp;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.controls.EntryChangeNotificationControl;
import com.unboundid.ldap.sdk.controls.PersistentSearchChangeType;
import com.unboundid.ldap.sdk.controls.PersistentSearchRequestControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class PersistentSearchRequestHandler extends LDAPListenerRequestHandler
{
	/**
	 * An open persistent search: the connection and message ID it answers, and what it watches.
	 */
	private static final class PersistentSearch
	{
		LDAPListenerClientConnection connection;
		int messageID;
		SearchRequestProtocolOp request;
		PersistentSearchRequestControl control;
	}

	private final InMemoryRequestHandler handler;
	private final LDAPListenerClientConnection connection;
	private final List<PersistentSearch> searches;

	PersistentSearchRequestHandler(InMemoryRequestHandler handler)
	{
		this(handler, null, new CopyOnWriteArrayList<PersistentSearch>());
	}

	private PersistentSearchRequestHandler(InMemoryRequestHandler handler, LDAPListenerClientConnection connection,
		List<PersistentSearch> searches)
	{
		this.handler = handler;
		this.connection = connection;
		this.searches = searches;
	}

	public LDAPListenerRequestHandler newInstance(LDAPListenerClientConnection connection)
		throws LDAPException
	{
		return new PersistentSearchRequestHandler(handler.newInstance(connection), connection, searches);
	}

	public void closeInstance()
	{
		searches.removeIf(s -> s.connection == connection);
		handler.closeInstance();
	}

	public void processAbandonRequest(int messageID, AbandonRequestProtocolOp request, List<Control> controls)
	{
		searches.removeIf(s -> s.connection == connection && s.messageID == request.getIDToAbandon());
		handler.processAbandonRequest(messageID, request, controls);
	}

	public LDAPMessage processSearchRequest(int messageID, SearchRequestProtocolOp request, List<Control> controls)
	{
		for(Control control : controls)
		{
			if(!control.getOID().equals(PersistentSearchRequestControl.PERSISTENT_SEARCH_REQUEST_OID)) continue;
			PersistentSearch search = new PersistentSearch();
			search.connection = connection;
			search.messageID = messageID;
			search.request = request;
			try
			{
				search.control = new PersistentSearchRequestControl(control);
			}
			catch(LDAPException e)
			{
				return handler.processSearchRequest(messageID, request, controls);
			}
			// Unlike a server that follows the persistent search protocol, where changesOnly set
			// to false first returns the entries that already match, this stub never consults
			// changesOnly and sends only the changes made after the search was opened.
			searches.add(search);
			// No response: the search stays open until it is abandoned or the connection closes.
			return null;
		}
		return handler.processSearchRequest(messageID, request, controls);
	}

	public LDAPMessage processAddRequest(int messageID, AddRequestProtocolOp request, List<Control> controls)
	{
		LDAPMessage response = handler.processAddRequest(messageID, request, controls);
		if(succeeded(response)) notify(PersistentSearchChangeType.ADD, entry(request.getDN()), null);
		return response;
	}

	public LDAPMessage processDeleteRequest(int messageID, DeleteRequestProtocolOp request, List<Control> controls)
	{
		Entry before = entry(request.getDN());
		LDAPMessage response = handler.processDeleteRequest(messageID, request, controls);
		if(succeeded(response)) notify(PersistentSearchChangeType.DELETE, before, null);
		return response;
	}

	public LDAPMessage processModifyRequest(int messageID, ModifyRequestProtocolOp request, List<Control> controls)
	{
		LDAPMessage response = handler.processModifyRequest(messageID, request, controls);
		if(succeeded(response)) notify(PersistentSearchChangeType.MODIFY, entry(request.getDN()), null);
		return response;
	}

	public LDAPMessage processModifyDNRequest(int messageID, ModifyDNRequestProtocolOp request, List<Control> controls)
	{
		LDAPMessage response = handler.processModifyDNRequest(messageID, request, controls);
		if(succeeded(response))
		{
			try
			{
				DN parent = (request.getNewSuperiorDN() != null) ? new DN(request.getNewSuperiorDN()) : new DN(request.getDN()).getParent();
				Entry after = handler.getEntry(new DN(new RDN(request.getNewRDN()), parent));
				notify(PersistentSearchChangeType.MODIFY_DN, after, request.getDN());
			}
			catch(LDAPException e)
			{
				// a DN the server took is well formed
			}
		}
		return response;
	}

	public LDAPMessage processBindRequest(int messageID, BindRequestProtocolOp request, List<Control> controls)
	{
		return handler.processBindRequest(messageID, request, controls);
	}

	public LDAPMessage processCompareRequest(int messageID, CompareRequestProtocolOp request, List<Control> controls)
	{
		return handler.processCompareRequest(messageID, request, controls);
	}

	public LDAPMessage processExtendedRequest(int messageID, ExtendedRequestProtocolOp request, List<Control> controls)
	{
		return handler.processExtendedRequest(messageID, request, controls);
	}

	private static boolean succeeded(LDAPMessage response)
	{
		return ((GenericResponseProtocolOp)response.getProtocolOp()).getResultCode() == ResultCode.SUCCESS_INT_VALUE;
	}

	private Entry entry(String dn)
	{
		try
		{
			return handler.getEntry(dn);
		}
		catch(LDAPException e)
		{
			return null;
		}
	}

	/**
	 * Sends the changed entry to every open search that watches this change type and whose base,
	 * scope and filter the entry matches. A search whose connection fails is dropped.
	 */
	private void notify(PersistentSearchChangeType type, Entry entry, String previousDN)
	{
		if(entry == null) return;
		for(PersistentSearch search : searches)
		{
			try
			{
				if(!search.control.getChangeTypes().contains(type)
					|| !entry.matchesBaseAndScope(search.request.getBaseDN(), search.request.getScope())
					|| !search.request.getFilter().matchesEntry(entry, handler.getSchema())) continue;
				Control[] controls = search.control.returnECs()
					? new Control[] { new EntryChangeNotificationControl(type, previousDN, -1L) } : new Control[0];
				search.connection.sendSearchResultEntry(search.messageID, entry, controls);
			}
			catch(LDAPException e)
			{
				searches.remove(search);
			}
		}
	}
}
