/*
 * Runs one bean of each kind against a single admin connection, printing what it finds. A
 * persistent search on ou=People is started first, and its listener prints each change event. The
 * program then lists and searches that container, changes Alice's description, and renames Bob and
 * back. Each bean is given the shared LdapConnection, set up, executed, and only then read. The
 * search is stopped through the handler it returned, and the connection is unauthenticated last.
 */
package example;

import com.novell.ecb.ldap.LdapConnection;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.LdapPersistentSearch;
import com.novell.ecb.ldap.ListLdapEntries;
import com.novell.ecb.ldap.ModifyLdapEntry;
import com.novell.ecb.ldap.RenameLdapEntry;
import com.novell.ecb.ldap.SearchLdapEntries;
import com.novell.ecb.ldap.StopLdapPersistentSearch;
import com.novell.ecb.ldap.UnauthenticateLdap;
import com.novell.ecb.ldap.event.PSearchEvent;
import com.novell.ecb.ldap.event.PSearchListener;

import java.util.Arrays;

import javax.naming.directory.SearchControls;

/**
 * Shows how the beans are used, against the directory of stubs/directory.ldif. Setting: ldap.url
 * (default ldap://localhost:10389).
 */
public class LdapBeansExample
{
	public static void main(String[] args)
		throws Exception
	{
		String url = System.getProperty("ldap.url", "ldap://localhost:10389");
		String people = "ou=People,o=Org";
		// Uses a simple bind as the admin. A refused bind makes the constructor throw
		// LdapAuthenticationException, so main ends before any bean runs.
		LdapConnection connection = new LdapConnection(url, "cn=admin,o=Org", "secret");

		PSearchListener listener = new PSearchListener()
		{
			public void directoryModified(PSearchEvent event)
			{
				// getPreviousDN is null for an added entry and getDN is null for a removed one, so
				// either may print as null.
				System.out.println("event: DN " + event.getDN() + ", previous DN " + event.getPreviousDN()
					+ ", modification type " + event.getModificationType());
			}

			public void psearchException(LdapException exception)
			{
				System.out.println("persistent search exception: " + exception.getMessage());
			}
		};
		LdapPersistentSearch psearch = new LdapPersistentSearch(connection, people);
		psearch.setPSearchListener(listener);
		// Started before the changes below so that their events can reach the listener.
		psearch.execute();

		ListLdapEntries list = new ListLdapEntries(connection, people);
		list.execute();
		// The names are relative to people, for example cn=Alice rather than the full DN.
		System.out.println("entries under " + people + ": " + Arrays.toString(list.getNames()));

		ModifyLdapEntry modify = new ModifyLdapEntry(connection);
		modify.setName("cn=Alice," + people);
		modify.replaceAttribute("description", "changed by the example");
		modify.execute();

		// RenameLdapEntry takes only a new RDN and keeps the entry under its parent. The second
		// call must therefore name the entry by its new DN cn=Robert,... to restore it, which
		// leaves the listener two rename events.
		new RenameLdapEntry(connection, "cn=Bob," + people, "cn=Robert").execute();
		new RenameLdapEntry(connection, "cn=Robert," + people, "cn=Bob").execute();

		// A default SearchControls has one-level scope, so only direct children of people with
		// sn=Smith are returned.
		SearchLdapEntries search = new SearchLdapEntries(connection, people, "(sn=Smith)", new SearchControls());
		search.execute();
		System.out.println("(sn=Smith): " + Arrays.toString(search.getNames()));

		// events arrive on another thread
		Thread.sleep(1000);
		// Needs both the handler this search created and the same listener that was set on it;
		// stopping removes the handler from the connection's handler list.
		new StopLdapPersistentSearch(psearch.getPSearchHandler(), listener).execute();
		new UnauthenticateLdap(connection).execute();
		// Prints false: once UnauthenticateLdap has run, the connection no longer counts as
		// authenticated.
		System.out.println("authenticated after UnauthenticateLdap: " + connection.isAuthenticated());
	}
}
