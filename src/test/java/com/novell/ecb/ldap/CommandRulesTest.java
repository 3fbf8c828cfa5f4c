/*
 * Checks the rules that all command beans share. A bean missing a property it needs reports
 * isReady false, and its execute throws NotReadyException with the NOT_READY message.
 * SearchLdapEntries runs only the single search form its setters chose. Directory failures come
 * back as LdapException carrying the NamingException as cause. Each test gets a fresh directory
 * and an admin connection from DirectoryTestSupport.
 */
package com.novell.ecb.ldap;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.ecb.Command;
import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import javax.naming.NameNotFoundException;
import javax.naming.directory.BasicAttributes;

import org.junit.jupiter.api.Test;

class CommandRulesTest extends DirectoryTestSupport
{
	@Test
	void aBeanMissingAPropertyIsNotReadyAndRefusesToExecute()
		throws Exception
	{
		ModifyLdapEntry noModifications = new ModifyLdapEntry(admin);
		noModifications.setName(ALICE);
		SetPasswordLdapEntry noPassword = new SetPasswordLdapEntry(admin);
		noPassword.setName(ALICE);
		// Each bean lacks one thing it needs. It may have an empty or null name or value, or an
		// empty modification set. It may have no connection at all, or, for UnauthenticateLdap, a
		// connection that was opened anonymously and so was never authenticated.
		Command[] beans = { new ListLdapEntries(admin, ""), new ListLdapSchemaAttributes(), noModifications,
			new ModifyLdapSchemaAttribute(admin, "cn", null), new ModifyLdapSchemaObjectClass(admin, "", new LdapModificationSet()),
			new MoveLdapEntry(admin, BOB, ""), new RenameLdapEntry(admin, BOB, null),
			new ReadLdapSchemaSyntaxDefinition(admin, ""), noPassword, new StopLdapPersistentSearch(),
			new UnauthenticateLdap(new LdapConnection(url, null, null)), new SearchLdapEntries() };
		for(Command bean : beans)
		{
			// The class name is used as the assertion message so a failure shows which bean broke
			// the rule.
			assertFalse(bean.isReady(), bean.getClass().getName());
			NotReadyException e = assertThrows(NotReadyException.class, bean::execute);
			assertEquals(ResourceLoader.getMessage("NOT_READY"), e.getMessage());
		}

		// Readiness also depends on the connection, so setting it later on the same bean makes the
		// bean ready without building a new one.
		ListLdapEntries list = new ListLdapEntries();
		list.setName(PEOPLE);
		assertFalse(list.isReady());
		list.setConnection(admin);
		assertTrue(list.isReady());
	}

	@Test
	void searchRunsOnlyTheFormItsSettersChose()
		throws Exception
	{
		SearchLdapEntries search = new SearchLdapEntries();
		search.setConnection(admin);
		search.setName(PEOPLE);
		search.setFilter("(sn=Jones)");
		assertTrue(search.isReady());
		search.execute();
		assertArrayEquals(new String[] { "cn=Bob" }, search.getNames());

		// Matching attributes set after a filter leave two search forms chosen at once, and the
		// bean refuses to run instead of picking one.
		search.setMatchingAttributes(new BasicAttributes("sn", "Jones"));
		assertFalse(search.isReady());
		assertThrows(NotReadyException.class, search::execute);
	}

	@Test
	void directoryErrorsBecomeLdapExceptions()
		throws Exception
	{
		ModifyLdapEntry modify = new ModifyLdapEntry(admin);
		modify.setName("cn=Nobody," + PEOPLE);
		modify.addAttribute("description", "x");
		LdapException e = assertThrows(LdapException.class, modify::execute);
		// LdapExceptionFactory keeps the NamingException as cause, so callers can still test the
		// directory's own error type.
		assertTrue(e.getCause() instanceof NameNotFoundException);

		// a trustee DN too long for a one-byte BER length
		MoveLdapEntry move = new MoveLdapEntry(admin, CAROL, "cn=Carol,ou=Staff,o=Org");
		move.setTrustee("cn=" + "x".repeat(200) + ",o=Org");
		// In GetEffectiveRightsRequest's BER layout, the 209-byte trustee gets the header 04 81
		// D1. The whole 254-byte content, 26 + 212 + 16 bytes, gets 30 81 FE. The test expects the
		// NO_RIGHTS refusal rather than any other failure.
		CommandException refused = assertThrows(CommandException.class, move::execute);
		assertEquals(ResourceLoader.getMessage("NO_RIGHTS"), refused.getMessage());
	}
}
