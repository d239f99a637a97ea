package com.bravilin.services.db;

import android.content.Context;

import com.bravilin.models.qliqconnect.Contact;

import java.util.List;

/**
 * Process-wide cache of the contacts read from the device address book. The list is null until
 * setListContact is called, which tells ContactGroupDAO that the address book was not loaded yet.
 */
public class AddressBook {

    private static AddressBook sInstance;

    private List<Contact> mListContact;

    private AddressBook() {
    }

    public static synchronized AddressBook getInstanse(Context context) {
        if (sInstance == null) {
            sInstance = new AddressBook();
        }
        return sInstance;
    }

    public List<Contact> getListContact() {
        return mListContact;
    }

    public void setListContact(List<Contact> listContact) {
        mListContact = listContact;
    }
}
