/*
 * A plain holder pairing one contact's display name with a phone number, both set and read without
 * checks.
 */
package com.welvirix.model;

/** A name and phone number from the phone's contacts. */
public class ContactsInfo {

	private String contactsName;
	private String contactsPhone;

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getContactsPhone() {
		return contactsPhone;
	}

	public void setContactsPhone(String contactsPhone) {
		this.contactsPhone = contactsPhone;
	}
}
