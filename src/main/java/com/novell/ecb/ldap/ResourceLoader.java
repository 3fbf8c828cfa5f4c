/*
 * Supplies message strings by id from the LDAPBeans property bundle, loaded for the default locale
 * on first lookup and cached in a static field. A missing bundle raises MissingResourceException
 * naming the expected properties file.
 */
package com.novell.ecb.ldap;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

public final class ResourceLoader
{

	static PropertyResourceBundle messageHandle;
	static String messageStore = "com.novell.ecb.ldap.util.LDAPBeans";

	ResourceLoader()
	{
		ResourceLoader.loadResourceBundle();
	}

	private static void loadResourceBundle()
		throws MissingResourceException
	{
		// determine the operational locale
		Locale locale = Locale.getDefault();
		if(locale == null) locale = Locale.ENGLISH;

		// get the property store
		try
		{	messageHandle = (PropertyResourceBundle)PropertyResourceBundle.getBundle(messageStore, locale); }
		catch(MissingResourceException e)
		{ throw new MissingResourceException("Unable to find Resource '" + messageStore + ".properties' " + "on your system", messageStore, null); }
	}

	public static String getMessage(String id)
	{
		// Loads the bundle lazily on first use; an unknown id makes getString throw
		// MissingResourceException.
		if(messageHandle == null) ResourceLoader.loadResourceBundle();
		return messageHandle.getString(id);
	}
}
