/*
 * Collects attribute changes for one LDAP entry and applies them all in a single modify call on
 * the bean's connection. Each add, remove or replace method wraps its arguments in a JNDI
 * Attribute. It then records that attribute in the shared modification set with the matching
 * DirContext operation code. execute checks for a connection, a name and at least one recorded
 * change, then passes the name and the whole set to the connection. reset does nothing, so
 * recorded changes stay and a second execute sends them again.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.value.LdapValue;
import com.novell.ecb.value.BasicStringValue;
import com.novell.ecb.value.SequenceValue;
import com.novell.ecb.value.Value;

import java.util.Iterator;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;

public
class ModifyLdapEntry extends LdapEntryBean {

	private String name;		
	/**
	 * Never null: every constructor and setModificationSet either supply a set or create an empty
	 * one, which lets isReady call size safely.
	 */
	private LdapModificationSet mods;

	public
	ModifyLdapEntry() {
		this.mods = new LdapModificationSet();
	}

	public
	ModifyLdapEntry( LdapConnection connection ) {
		super(connection);
		this.mods = new LdapModificationSet();
	}

	public
	ModifyLdapEntry( LdapConnection connection, String name, LdapModificationSet mods ) {
		super(connection);
		setName(name);
		setModificationSet(mods);
	}

	public
	String getName() {
		return this.name;
	}

	public
	void setName( String name ) {
		this.name = name;
	}

	public
	LdapModificationSet getModificationSet() {
		return this.mods;
	}

	public
	void setModificationSet( LdapModificationSet mods ) {
		// A null argument installs a fresh empty set, which leaves the bean not ready until a
		// change is added.
		this.mods = ((mods != null) ? mods : new LdapModificationSet());
	}

	public
	boolean isReady() {

		// The name may be empty here, unlike in the listing bean; only null is rejected.
		if ((this.connection == null) || (this.name == null) || (this.mods.size() == 0)) {
			return false;
		}
		return true;
	}

	public
	void execute() throws CommandException {

		if ( !isReady()) {
			throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		}
		modifyEntry();
	}

	/**
	 * Recorded changes are kept; to start over, call setModificationSet with a new or null set.
	 */
	public
	void reset() {
	}

	public
	void addAttribute( String name, Value value ) {

		if (value == null) {
			// A null Value yields an attribute holding one null value rather than an attribute
			// with no values.
			BasicAttribute attr = new BasicAttribute(name, value);
			this.mods.add(DirContext.ADD_ATTRIBUTE, attr);			
		}
		else if (value instanceof LdapValue) {
			BasicAttribute attr = new BasicAttribute(name, value.getObjectInstance());
			this.mods.add(DirContext.ADD_ATTRIBUTE, attr);			
		}
		else if (value instanceof SequenceValue) {
			Iterator iterator = ((SequenceValue)value).getValues();
			Attribute attr = new BasicAttribute(name);
			while (iterator.hasNext()) {
				// Every element of the sequence must be an LdapValue; any other element fails the
				// cast with a ClassCastException.
				attr.add(((LdapValue)iterator.next()).getObjectInstance());
			}				

			this.mods.add(DirContext.ADD_ATTRIBUTE, attr);			
	 	}
		else if (value instanceof BasicStringValue) {
			BasicAttribute attr = new BasicAttribute(name, value.getObjectInstance());
			this.mods.add(DirContext.ADD_ATTRIBUTE, attr);
		}
		else throw new IllegalArgumentException(value.getClass().getName());
	}

	public
	void addAttribute( String name, byte [] values ) {

		// The whole byte array becomes a single value, as for a binary attribute.
		BasicAttribute attr = new BasicAttribute(name, values);
		this.mods.add(DirContext.ADD_ATTRIBUTE, attr);
	}

	public
	void addAttribute( String name, byte [] [] values ) {

		Attribute attr = new BasicAttribute(name);
		// A null outer array adds one null value, while an empty array leaves the attribute with
		// no values.
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				attr.add(values[i]);
			}
		}
		else {
			// This adds a single null value to the attribute.
			attr.add(values);
		}
		this.mods.add(DirContext.ADD_ATTRIBUTE, attr);
	}

	public
	void addAttribute( String name, String value ) {

		BasicAttribute attr = new BasicAttribute(name, value);
		this.mods.add(DirContext.ADD_ATTRIBUTE, attr);
	}

	public
	void addAttribute( String name, String [] values ) {

		Attribute attr = new BasicAttribute(name);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				attr.add(values[i]);
			}
		}
		else {
			attr.add(values);
		}
		this.mods.add(DirContext.ADD_ATTRIBUTE, attr);
	}

	public
	void removeAttribute( String name ) {

		// An attribute with no values asks JNDI's REMOVE_ATTRIBUTE to delete the whole attribute
		// rather than particular values.
		BasicAttribute attr = new BasicAttribute(name);
		this.mods.add(DirContext.REMOVE_ATTRIBUTE, attr);		
	}

	public
	void removeAttributeValue( String name, Value value ) {

		// Same type dispatch as addAttribute, but every case records REMOVE_ATTRIBUTE, so only the
		// given values are removed.
		if (value == null) {
			BasicAttribute attr = new BasicAttribute(name, value);
			this.mods.add(DirContext.REMOVE_ATTRIBUTE, attr);			
		}
		else if (value instanceof LdapValue) {
			BasicAttribute attr = new BasicAttribute(name, value.getObjectInstance());
			this.mods.add(DirContext.REMOVE_ATTRIBUTE, attr);			
		}
		else if (value instanceof SequenceValue) {
			Iterator iterator = ((SequenceValue)value).getValues();
			Attribute attr = new BasicAttribute(name);
			while (iterator.hasNext()) {
				attr.add(((LdapValue)iterator.next()).getObjectInstance());
			}				

			this.mods.add(DirContext.REMOVE_ATTRIBUTE, attr);			
	 	}
		else if (value instanceof BasicStringValue) {
			BasicAttribute attr = new BasicAttribute(name, value.getObjectInstance());
			this.mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
		}
		else throw new IllegalArgumentException(value.getClass().getName());
	}

	public
	void removeAttributeValue( String name, byte [] values ) {

		// The byte array is one value to remove, not a list of values.
		BasicAttribute attr = new BasicAttribute(name, values);
		this.mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
	}

	public
	void removeAttributeValue( String name, String value ) {

		BasicAttribute attr = new BasicAttribute(name, value);
		this.mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
	}

	public
	void replaceAttribute( String name, Value value ) {

		// Same type dispatch again with REPLACE_ATTRIBUTE, so the given values take the place of
		// all current values of the attribute.
		if (value == null) {
			BasicAttribute attr = new BasicAttribute(name, value);
			this.mods.add(DirContext.REPLACE_ATTRIBUTE, attr);			
		}
		else if (value instanceof LdapValue) {
			BasicAttribute attr = new BasicAttribute(name, value.getObjectInstance());
			this.mods.add(DirContext.REPLACE_ATTRIBUTE, attr);			
		}
		else if (value instanceof SequenceValue) {
			Iterator iterator = ((SequenceValue)value).getValues();
			Attribute attr = new BasicAttribute(name);
			while (iterator.hasNext()) {
				attr.add(((LdapValue)iterator.next()).getObjectInstance());
			}				

			this.mods.add(DirContext.REPLACE_ATTRIBUTE, attr);			
	 	}
		else if (value instanceof BasicStringValue) {
			BasicAttribute attr = new BasicAttribute(name, value.getObjectInstance());
			this.mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
		}
		else throw new IllegalArgumentException(value.getClass().getName());
	}

	public
	void replaceAttribute( String name, byte [] values ) {

		BasicAttribute attr = new BasicAttribute(name, values);
		this.mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
	}

	public
	void replaceAttribute( String name, byte [] [] values ) {

		Attribute attr = new BasicAttribute(name);
		// An empty array replaces with no values, which JNDI treats as removing the attribute; a
		// null array instead adds one null value.
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				attr.add(values[i]);
			}
		}
		else {
			attr.add(values);
		}
		this.mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
	}

	public
	void replaceAttribute( String name, String value ) {

		BasicAttribute attr = new BasicAttribute(name, value);
		this.mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
	}

	public
	void replaceAttribute( String name, String [] values ) {

		Attribute attr = new BasicAttribute(name);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				attr.add(values[i]);
			}
		}
		else {
			attr.add(values);
		}
		this.mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
	}

	private
	void modifyEntry() throws CommandException {
		// The set is passed as it stands and kept afterwards; whatever the connection does with it
		// is its own concern.
		this.connection.modify(this.name, this.mods);
	}
}
