/*
 * Exercises the entry beans against the test directory: listing, three search forms, adding and
 * replacing attribute values, setting a password, renaming, moving, and unauthenticating. Modified
 * attributes are read back on a new connection through DirectoryTestSupport.read, and renames and
 * moves are checked with exists. The outcome therefore comes from the directory itself, not from
 * the beans' own results. The rename and move tests also run with a trustee, expecting the
 * operation for HELPDESK and a NO_RIGHTS refusal that leaves the entry in place for GUEST.
 */
package com.novell.ecb.ldap;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.ecb.CommandException;
import com.novell.ecb.ldap.value.LdapValue;
import com.novell.ecb.value.SequenceValue;
import com.novell.ecb.value.Value;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.jupiter.api.Test;

class EntryBeansTest extends DirectoryTestSupport
{
	/**
	 * A sorted set makes the comparison ignore the order in which the directory returns entries.
	 */
	private static TreeSet<String> names(String[] names)
	{
		return new TreeSet<String>(Arrays.asList(names));
	}

	@Test
	void listsTheNamesUnderAContainer()
		throws Exception
	{
		ListLdapEntries list = new ListLdapEntries(admin, PEOPLE);
		list.execute();
		assertEquals(names(new String[] { "cn=Alice", "cn=Bob", "cn=Carol" }), names(list.getNames()));
	}

	@Test
	void searchesByMatchingAttributesAndByFilter()
		throws Exception
	{
		Attributes smith = new BasicAttributes("sn", "Smith", true);
		SearchLdapEntries search = new SearchLdapEntries(admin, PEOPLE, smith);
		search.execute();
		assertEquals(names(new String[] { "cn=Alice", "cn=Carol" }), names(search.getNames()));

		// The return-attribute array limits every result to mail, so each result carries exactly
		// one attribute.
		search = new SearchLdapEntries(admin, PEOPLE, smith, new String[] { "mail" });
		search.execute();
		for(Iterator i = search.getSearchResults(); i.hasNext(); )
		{
			Attributes attributes = ((SearchResult)i.next()).getAttributes();
			assertEquals(1, attributes.size());
			assertNotNull(attributes.get("mail"));
		}

		SearchControls subtree = new SearchControls();
		subtree.setSearchScope(SearchControls.SUBTREE_SCOPE);
		search = new SearchLdapEntries(admin, "o=Org", "(mail=bob@example.com)", subtree);
		search.execute();
		// With subtree scope from o=Org, the name is relative to that base and so keeps its
		// ou=People part.
		assertArrayEquals(new String[] { "cn=Bob,ou=People" }, search.getNames());

		// JNDI fills {0} and {1} from the argument array, escaping the values; only Carol has both
		// sn=Smith and that mail.
		search = new SearchLdapEntries(admin, PEOPLE, "(&(sn={0})(mail={1}))", new Object[] { "Smith", "carol@example.com" }, new SearchControls());
		search.execute();
		assertArrayEquals(new String[] { "cn=Carol" }, search.getNames());
	}

	@Test
	void modifiesValuesOfEveryKind()
		throws Exception
	{
		// The cast makes the last byte -1, and the read-back value is compared byte for byte.
		byte[] photo = { 1, 2, (byte)0xFF };
		ModifyLdapEntry modify = new ModifyLdapEntry(admin);
		modify.setName(ALICE);
		modify.addAttribute("description", "first");
		modify.addAttribute("title", new String[] { "lead", "author" });
		modify.addAttribute("jpegPhoto", photo);
		// A SequenceValue of two LdapValues sets both numbers in one replace, dropping any earlier
		// values of the attribute.
		modify.replaceAttribute("telephoneNumber", new SequenceValue(new Value[] { new LdapValue("+1 555 0102"), new LdapValue("+1 555 0103") }));
		// Removing without a value deletes the whole attribute, so read returns null afterwards.
		modify.removeAttribute("mail");
		modify.execute();

		assertEquals("first", read(ALICE, "description").get());
		assertEquals(2, read(ALICE, "title").size());
		assertArrayEquals(photo, (byte[])read(ALICE, "jpegPhoto").get());
		Attribute phones = read(ALICE, "telephoneNumber");
		assertTrue(phones.contains("+1 555 0102") && phones.contains("+1 555 0103") && phones.size() == 2);
		assertNull(read(ALICE, "mail"));

		modify = new ModifyLdapEntry(admin);
		modify.setName(ALICE);
		// Removes only the value lead, leaving the single value author from the first pass.
		modify.removeAttributeValue("title", "lead");
		modify.replaceAttribute("description", "second");
		modify.execute();
		assertEquals("author", read(ALICE, "title").get());
		assertEquals("second", read(ALICE, "description").get());
	}

	@Test
	void setsThePassword()
		throws Exception
	{
		new SetPasswordLdapEntry(admin, ALICE, "changed").execute();
		assertTrue(new LdapConnection(url, ALICE, "changed").isAuthenticated());
		// After the change, the old password is refused at bind time, and the factory maps that
		// refusal to LdapAuthenticationException.
		assertThrows(LdapAuthenticationException.class, () -> new LdapConnection(url, ALICE, "alice"));
	}

	@Test
	void renamesWithinTheParentCheckingTheTrusteesRight()
		throws Exception
	{
		new RenameLdapEntry(admin, BOB, "cn=Robert").execute();
		assertTrue(exists("cn=Robert," + PEOPLE));
		assertFalse(exists(BOB));

		RenameLdapEntry rename = new RenameLdapEntry(admin, ALICE, "cn=Alicia");
		// The test expects HELPDESK's rights to allow the rename, and GUEST's to be refused with
		// NO_RIGHTS while Carol stays in place.
		rename.setTrustee(HELPDESK);
		rename.execute();
		assertTrue(exists("cn=Alicia," + PEOPLE));

		rename = new RenameLdapEntry(admin, CAROL, "cn=Caroline");
		rename.setTrustee(GUEST);
		CommandException e = assertThrows(CommandException.class, rename::execute);
		assertEquals(ResourceLoader.getMessage("NO_RIGHTS"), e.getMessage());
		assertTrue(exists(CAROL));
	}

	@Test
	void movesToAnotherContainerCheckingTheTrusteesRight()
		throws Exception
	{
		// MoveLdapEntry takes a whole new DN, so the entry can change its parent, unlike
		// RenameLdapEntry.
		new MoveLdapEntry(admin, BOB, "cn=Bob,ou=Staff,o=Org").execute();
		assertTrue(exists("cn=Bob,ou=Staff,o=Org"));
		assertFalse(exists(BOB));

		MoveLdapEntry move = new MoveLdapEntry(admin, CAROL, "cn=Carol,ou=Staff,o=Org");
		move.setTrustee(GUEST);
		CommandException e = assertThrows(CommandException.class, move::execute);
		assertEquals(ResourceLoader.getMessage("NO_RIGHTS"), e.getMessage());
		assertTrue(exists(CAROL));

		// The same bean runs again after a refusal once another trustee is set.
		move.setTrustee(HELPDESK);
		move.execute();
		assertTrue(exists("cn=Carol,ou=Staff,o=Org"));
		assertFalse(exists(CAROL));
	}

	@Test
	void unauthenticatesTheConnection()
		throws Exception
	{
		UnauthenticateLdap unauthenticate = new UnauthenticateLdap(admin);
		unauthenticate.execute();
		assertFalse(admin.isAuthenticated());
		// With its connection no longer authenticated, the bean is not ready to run a second time.
		assertFalse(unauthenticate.isReady());
	}
}
