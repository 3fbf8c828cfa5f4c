/*
 * Stand-in for the directory server, for the tests and the example only: an UnboundID in-memory
 * directory that loads stubs/directory.ldif and adds persistent search and the get effective
 * privileges extended operation. Not part of the library.
 */
package directory;

import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.LDAPListener;
import com.unboundid.ldap.listener.LDAPListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFReader;

import java.io.IOException;
import java.net.InetAddress;

public final class DirectoryServer
{
	public static final String BASE_DN = "o=Org";
	public static final String ADMIN_DN = "cn=admin,o=Org";
	public static final String ADMIN_PASSWORD = "secret";

	// The attribute that holds the ACL values: privileges#scope#trusteeDN#protectedAttribute
	private static final String ACL_TYPE = "( 1.3.6.1.4.1.32473.1.1 NAME 'ACL' "
		+ "EQUALITY caseIgnoreMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 )";

	/**
	 * Starts the directory on localhost, loaded from the LDIF file. Port 0 takes a free port;
	 * getListenPort of the result tells which.
	 */
	public static LDAPListener start(int port, String ldif)
		throws LDAPException, IOException
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		Entry schema = Schema.getDefaultStandardSchema().getSchemaEntry().duplicate();
		schema.addAttribute("attributeTypes", ACL_TYPE);
		config.setSchema(new Schema(schema));
		config.addExtendedOperationHandler(new EffectiveRightsHandler());
		InMemoryRequestHandler handler = new InMemoryRequestHandler(config);
		handler.importFromLDIF(true, new LDIFReader(ldif));

		LDAPListenerConfig listenerConfig = new LDAPListenerConfig(port, new PersistentSearchRequestHandler(handler));
		listenerConfig.setListenAddress(InetAddress.getLoopbackAddress());
		LDAPListener listener = new LDAPListener(listenerConfig);
		listener.startListening();
		return listener;
	}

	/**
	 * Settings: directory.port (default 10389) and directory.ldif (default stubs/directory.ldif).
	 */
	public static void main(String[] args)
		throws Exception
	{
		LDAPListener listener = start(Integer.getInteger("directory.port", 10389),
			System.getProperty("directory.ldif", "stubs/directory.ldif"));
		System.out.println("Directory stand-in at ldap://localhost:" + listener.getListenPort());
		System.out.println("Admin DN: " + ADMIN_DN + ", password: " + ADMIN_PASSWORD);
		listener.join();
	}
}
