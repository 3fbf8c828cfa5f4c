/*
 * Checks LdapPersistentSearch. The tests cover which directory changes reach its listener, with
 * what type, DN and previous DN, and that a bad filter reaches psearchException rather than
 * execute. They also check that stopping removes the handler from the connection, and which
 * entries each constructor form watches. The listener only queues what it receives, and the test
 * thread polls those queues with timeouts because notification is asynchronous. A search only
 * reports once the server has it open, so each test first calls changeUntilNotified and discards
 * that event before asserting on later ones.
 */
package com.novell.ecb.ldap;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.event.PSearchEvent;
import com.novell.ecb.ldap.event.PSearchListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.event.NamingEvent;

import org.junit.jupiter.api.Test;

class PersistentSearchTest extends DirectoryTestSupport
{
	/**
	 * Blocking queues let the test thread wait for items that the listener's thread adds.
	 */
	private final BlockingQueue<PSearchEvent> events = new LinkedBlockingQueue<PSearchEvent>();
	private final BlockingQueue<LdapException> exceptions = new LinkedBlockingQueue<LdapException>();
	private final PSearchListener listener = new PSearchListener()
	{
		public void directoryModified(PSearchEvent event)
		{
			events.add(event);
		}

		public void psearchException(LdapException exception)
		{
			exceptions.add(exception);
		}
	};
	/**
	 * Counts probes across calls so no two probes write the same description value.
	 */
	private int probes;

	private PSearchEvent next()
		throws InterruptedException
	{
		// Waits at most five seconds; a null from poll means no event came, and the test fails.
		PSearchEvent event = events.poll(5, TimeUnit.SECONDS);
		assertNotNull(event, "no event arrived");
		return event;
	}

	/**
	 * Changes the entry, from another connection, until its event arrives: the search is open
	 * from then on. Returns that event.
	 */
	private PSearchEvent changeUntilNotified(String dn)
		throws Exception
	{
		LdapConnection other = connectAsAdmin();
		try
		{
			// Allows up to 50 tries of 200 ms each, about ten seconds, before giving up.
			for(int i = 0; i < 50; i++)
			{
				// Makes each change through a second admin connection, which the finally block
				// always closes.
				other.modify(dn, new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("description", "probe " + probes++)));
				PSearchEvent event = events.poll(200, TimeUnit.MILLISECONDS);
				if(event != null) return event;
			}
		}
		finally
		{
			other.disconnect();
		}
		// fail throws, so this return is only reached in form; it lets the method compile.
		return fail("the persistent search was never notified");
	}

	private void stop(LdapPersistentSearch psearch)
		throws Exception
	{
		// Detaches only the listener and drops queued events, so events from the next search are
		// not mixed with this one's. The handler stays registered.
		psearch.getPSearchHandler().removePSearchListener(listener);
		events.clear();
	}

	private LdapPersistentSearch start(LdapPersistentSearch psearch)
		throws Exception
	{
		psearch.setPSearchListener(listener);
		psearch.execute();
		return psearch;
	}

	@Test
	void notifiesAddedChangedRenamedAndRemovedEntries()
		throws Exception
	{
		start(new LdapPersistentSearch(admin, PEOPLE));
		// Waits until the search is open; the event from this probe is not checked.
		changeUntilNotified(CAROL);

		LdapConnection other = connectAsAdmin();
		BasicAttributes dave = new BasicAttributes(true);
		dave.put("objectClass", "person");
		dave.put("sn", "Davis");
		other.getLdapContext().createSubcontext("cn=Dave," + PEOPLE, dave);
		PSearchEvent event = next();
		assertEquals(NamingEvent.OBJECT_ADDED, event.getModificationType());
		assertEquals("cn=Dave," + PEOPLE, event.getDN());
		// For an added entry, the previous DN is null.
		assertNull(event.getPreviousDN());

		ModifyLdapEntry modify = new ModifyLdapEntry(admin);
		modify.setName(ALICE);
		modify.addAttribute("title", "lead");
		modify.execute();
		event = next();
		assertEquals(NamingEvent.OBJECT_CHANGED, event.getModificationType());
		assertEquals(ALICE, event.getDN());

		new RenameLdapEntry(admin, BOB, "cn=Robert").execute();
		event = next();
		assertEquals(NamingEvent.OBJECT_RENAMED, event.getModificationType());
		assertEquals("cn=Robert," + PEOPLE, event.getDN());
		// For a rename, getDN gives the new DN and getPreviousDN the old one.
		assertEquals(BOB, event.getPreviousDN());

		other.getLdapContext().destroySubcontext("cn=Dave," + PEOPLE);
		event = next();
		assertEquals(NamingEvent.OBJECT_REMOVED, event.getModificationType());
		// For a removal, getDN is null, the removed DN is in getPreviousDN, and the source is the
		// connection the search runs on.
		assertNull(event.getDN());
		assertEquals("cn=Dave," + PEOPLE, event.getPreviousDN());
		assertEquals(admin, event.getSource());
		other.disconnect();
	}

	@Test
	void aMalformedFilterReachesPSearchException()
		throws Exception
	{
		start(new LdapPersistentSearch(admin, PEOPLE, "(cn=Alice"));
		// The filter lacks its closing parenthesis; the error arrives through psearchException
		// instead of from execute.
		assertNotNull(exceptions.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void stopsThePersistentSearch()
		throws Exception
	{
		LdapPersistentSearch psearch = start(new LdapPersistentSearch(admin, PEOPLE));
		changeUntilNotified(CAROL);
		// While running, the handler is on the connection's handler list.
		assertTrue(admin.getAllPSearchHandlers().contains(psearch.getPSearchHandler()));

		StopLdapPersistentSearch stop = new StopLdapPersistentSearch(psearch.getPSearchHandler(), listener);
		stop.execute();
		assertFalse(admin.getAllPSearchHandlers().contains(psearch.getPSearchHandler()));
		// With its listeners also removed, no rename event can be queued, so the 500 ms poll must
		// come back empty.
		psearch.getPSearchHandler().removeAllPSearchListeners();
		new RenameLdapEntry(admin, BOB, "cn=Robert").execute();
		assertNull(events.poll(500, TimeUnit.MILLISECONDS));
		// A second stop on the same handler fails with LdapException.
		assertThrows(LdapException.class, stop::execute);
	}

	@Test
	void eachFormWatchesItsNameFilterAndScope()
		throws Exception
	{
		// name alone: the base's children, not the base
		LdapPersistentSearch psearch = start(new LdapPersistentSearch(admin, PEOPLE));
		changeUntilNotified(ALICE);
		// A change to the base itself gives no event here, so the next event returned is Carol's.
		admin.modify(PEOPLE, new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("description", "base")));
		assertEquals(CAROL, changeUntilNotified(CAROL).getDN());
		stop(psearch);

		// name and filter: only matching children
		psearch = start(new LdapPersistentSearch(admin, PEOPLE, "(sn=Jones)"));
		changeUntilNotified(BOB);
		// Alice has sn Smith, not Jones, so her rename is not reported and the next event is
		// Bob's.
		new RenameLdapEntry(admin, ALICE, "cn=Alicia").execute();
		assertEquals(BOB, changeUntilNotified(BOB).getDN());
		stop(psearch);

		// name, filter and controls: the controls' scope
		SearchControls subtree = new SearchControls();
		subtree.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// Subtree scope from o=Org reaches Carol, who sits two levels below the base.
		psearch = start(new LdapPersistentSearch(admin, "o=Org", "(sn=Smith)", subtree));
		assertEquals(CAROL, changeUntilNotified(CAROL).getDN());
		stop(psearch);

		// name and controls: the default filter, the controls' scope
		psearch = new LdapPersistentSearch();
		psearch.setConnection(admin);
		psearch.setName("o=Org");
		// OBJECT_SCOPE watches only the base, so a change to o=Org itself is reported.
		psearch.setSearchScope(LdapPersistentSearch.OBJECT_SCOPE);
		start(psearch);
		assertEquals("o=Org", changeUntilNotified("o=Org").getDN());

		psearch = new LdapPersistentSearch();
		psearch.setConnection(admin);
		psearch.setPSearchListener(listener);
		psearch.setFilter("(sn=Smith)");
		// A filter without a name is not enough for the bean to be ready.
		assertFalse(psearch.isReady());
		assertThrows(NotReadyException.class, psearch::execute);
	}
}
