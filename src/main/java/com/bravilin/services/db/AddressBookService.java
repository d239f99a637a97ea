/*
 * Reads the device address book through a ContentResolver and turns each named contact into a
 * Contact marked as an address book entry. getAllEntries walks the Contacts table. For each row it
 * runs a phone query, only when the row reports a phone number, and an email query, then fills the
 * Contact from both before adding it to the list. The class keeps no state between calls.
 */
package com.bravilin.services.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.bravilin.models.qliqconnect.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Address book reading service.
 *
 */
public class AddressBookService {

    /**
     * Offset added to each address book row id to form Contact.contactId, e.g. row id 12 becomes
     * 45012.
     */
    public static final int ANDROID_CONTACTS_RANGE_START = 45000;

    public AddressBookService() {
    }

    /**
     * Read all contacts from address book.
     * @param cr - content resolver.
     * @return - list of address book contacts.
     */
    public List<Contact> getAllEntries(ContentResolver cr) {
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);
        try {
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                // Rows without a display name are skipped entirely, so the returned list can be
                // shorter than the cursor.
                if (name == null) {
                    continue;
                }
                // Splits on single spaces and keeps only the first two parts: "Mary Ann Smith"
                // gives first name Mary and last name Ann, and a one-word name becomes the first
                // name with no last name.
                String[] names = name.split(" ");
                if (names.length > 1) {
                    contact.firstName = names[0];
                    contact.lastName = names[1];
                } else {
                    contact.firstName = name;
                    contact.lastName = null;
                }
                contact.contactId = Long.parseLong(id) + ANDROID_CONTACTS_RANGE_START;
                contact.isQliqUsers = false;
                contact.contactType = Contact.QliqContactType.QliqContactTypeAddressBookContact;
                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is read as a string and parsed; any value above zero triggers
                // the phone query for this contact id.
                if (Integer.parseInt(hasPhone) > 0) {
                    Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =? ", new String[]{id}, null);
                    if (phoneCursor != null) {
                        while (phoneCursor.moveToNext()) {
                            String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            // Only home and mobile numbers are kept and other types are ignored; a
                            // later number of the same type replaces an earlier one.
                            switch (phoneType) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    contact.phone = phone;
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    contact.mobile = phone;
                                    break;
                            }
                        }
                        phoneCursor.close();
                    }
                }
                Cursor emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " =? ", new String[]{id}, null);
                if (emailCursor != null) {
                    // Each address overwrites the previous one, so the contact ends up with the
                    // last email the cursor returns.
                    while (emailCursor.moveToNext()) {
                        String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        contact.email = email;
                    }
                    emailCursor.close();
                }
                contacts.add(contact);
            }
        }
        } finally {
            // The outer cursor is closed here even if parsing throws, e.g. on a non-numeric id.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

}
