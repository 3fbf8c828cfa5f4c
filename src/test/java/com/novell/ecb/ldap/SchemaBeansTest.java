/*
 * Tests the LDAP schema beans against the directory that DirectoryTestSupport provides, through
 * its admin connection and url. The list beans must report known attribute types, object classes,
 * syntaxes and matching rules. Every schema bean must refuse an anonymous connection. One syntax
 * definition is read, and an attribute definition and an object class definition are modified.
 * Each change is checked by reading the schema back on a separate admin connection, so the test
 * sees what the directory stored rather than the bean's own state.
 */
package com.novell.ecb.ldap;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.ecb.Command;

import java.util.Arrays;

import javax.naming.directory.Attributes;

import org.junit.jupiter.api.Test;

class SchemaBeansTest extends DirectoryTestSupport
{
	/**
	 * Syntax OID whose definition readsASyntaxDefinition expects to carry the description
	 * Directory String.
	 */
	private static final String DIRECTORY_STRING = "1.3.6.1.4.1.1466.115.121.1.15";

	/**
	 * The definition as the directory holds it now, read on a new connection.
	 */
	private Attributes definition(String name)
		throws Exception
	{
		LdapConnection reader = connectAsAdmin();
		try
		{
			// The name is a path within the schema tree, such as
			// AttributeDefinition/businessCategory or ClassDefinition/device.
			return reader.getLdapContext().getSchema("").getAttributes(name);
		}
		finally
		{
			// Runs in finally so the extra admin connection is closed even when the schema lookup
			// throws.
			reader.disconnect();
		}
	}

	@Test
	void listsTheSchemaDefinitions()
		throws Exception
	{
		ListLdapSchemaAttributes attributes = new ListLdapSchemaAttributes(admin);
		attributes.execute();
		// ACL is not a standard type; it is listed because the directory the tests run against
		// adds it to its schema.
		assertTrue(Arrays.asList(attributes.getNames()).containsAll(Arrays.asList("cn", "ACL")));

		ListLdapSchemaObjectClasses classes = new ListLdapSchemaObjectClasses(admin);
		classes.execute();
		assertTrue(Arrays.asList(classes.getNames()).contains("inetOrgPerson"));

		ListLdapSchemaSyntaxDefinitions syntaxes = new ListLdapSchemaSyntaxDefinitions(admin);
		syntaxes.execute();
		assertTrue(Arrays.asList(syntaxes.getSyntaxes()).contains(DIRECTORY_STRING));

		ListLdapSchemaMatchingRules rules = new ListLdapSchemaMatchingRules(admin);
		rules.execute();
		assertTrue(Arrays.asList(rules.getNames()).contains("caseIgnoreMatch"));
	}

	@Test
	void schemaBeansNeedAnAuthenticatedConnection()
		throws Exception
	{
		// No DN and no password, so the connection never authenticates.
		LdapConnection anonymous = new LdapConnection(url, null, null);
		// The modify beans are given a name and a change so that they report ready, which shows
		// the refusal comes from execute and not from a missing setting.
		ModifyLdapSchemaAttribute modifyAttribute = new ModifyLdapSchemaAttribute(anonymous);
		modifyAttribute.setName("cn");
		modifyAttribute.replaceAttribute("DESC", "x");
		ModifyLdapSchemaObjectClass modifyClass = new ModifyLdapSchemaObjectClass(anonymous);
		modifyClass.setName("device");
		modifyClass.replaceAttribute("DESC", "x");
		Command[] beans = { new ListLdapSchemaAttributes(anonymous), new ListLdapSchemaObjectClasses(anonymous),
			new ListLdapSchemaSyntaxDefinitions(anonymous), new ListLdapSchemaMatchingRules(anonymous),
			new ReadLdapSchemaSyntaxDefinition(anonymous, DIRECTORY_STRING), modifyAttribute, modifyClass };
		for(Command bean : beans)
		{
			assertTrue(bean.isReady());
			LdapAuthenticationException e = assertThrows(LdapAuthenticationException.class, bean::execute);
			assertEquals(ResourceLoader.getMessage("AUTHENTICATION_REQUIRED"), e.getMessage());
		}
	}

	@Test
	void readsASyntaxDefinition()
		throws Exception
	{
		ReadLdapSchemaSyntaxDefinition read = new ReadLdapSchemaSyntaxDefinition(admin, DIRECTORY_STRING);
		read.execute();
		assertEquals("Directory String", read.getDescription());
		assertEquals("RFC 4517", read.getFlags().get("X-ORIGIN").get());
		// The description comes only from getDescription, so DESC must not reappear among the
		// flags.
		assertNull(read.getFlags().get("DESC"));
	}

	@Test
	void modifiesAnAttributeDefinition()
		throws Exception
	{
		// Precondition: businessCategory starts multi-valued, so the assertion after the modify
		// proves the bean set SINGLE-VALUE.
		assertNull(definition("AttributeDefinition/businessCategory").get("SINGLE-VALUE"));
		ModifyLdapSchemaAttribute modify = new ModifyLdapSchemaAttribute(admin);
		modify.setName("businessCategory");
		// Passed as a boolean, but read back from the schema as the string "true".
		modify.replaceAttribute("SINGLE-VALUE", true);
		modify.replaceAttribute("DESC", "one category");
		modify.execute();

		Attributes definition = definition("AttributeDefinition/businessCategory");
		assertEquals("true", definition.get("SINGLE-VALUE").get());
		assertEquals("one category", definition.get("DESC").get());
	}

	@Test
	void modifiesAnObjectClassDefinition()
		throws Exception
	{
		ModifyLdapSchemaObjectClass modify = new ModifyLdapSchemaObjectClass(admin);
		modify.setName("device");
		modify.addAttribute("MAY", "mail");
		modify.execute();

		// Checks only that mail was added to the optional attributes of device.
		assertTrue(definition("ClassDefinition/device").get("MAY").contains("mail"));
	}
}
