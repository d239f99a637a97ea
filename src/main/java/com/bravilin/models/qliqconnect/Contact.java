package com.bravilin.models.qliqconnect;

import android.text.TextUtils;

import com.bravilin.services.db.QliqUserDAO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a contact (phone number,email) for the device.
 */

public class Contact implements java.io.Serializable, Comparable<Contact> {

    /**
     * toValue and fromValue exchange the numbers in parentheses. They are not ordinals, so
     * reordering constants changes nothing, but changing a number does.
     */
    public enum QliqContactType {
        QliqContactTypeUnknown(-1), 				    //the type is not defined yet
        QliqContactTypeQliqUser(0),                     //the contact is qliq user
        QliqContactTypeReferringProvider(1),            //the contact is a referring provider
        QliqContactTypeFhirPatient(98),                 //the contact is a fhir patient
        QliqContactTypeAddressBookContact(99),          //the contact is an external address book contact
        QliqContactTypeLocalContact(100);                //the contact is a local contact

        private final Integer value;
        private QliqContactType(int value) {this.value = value;}
        public int toValue() {return value;}
        public static QliqContactType getDefault(){
            return QliqContactTypeUnknown;
        }
        /**
         * A linear scan. A null or unmatched value returns QliqContactTypeUnknown instead of
         * throwing.
         */
        public static QliqContactType fromValue(Integer value) {
            if (null != value){
                for (QliqContactType e : values()) {
                    if (e.value.equals(value))
                        return e;
                }
            }
            return getDefault();
        }
    }

    public enum QliqContactStatus {
        QliqContactStatusDefault(1),          //the contact is regular qliq contact in contacts table
        QliqContactStatusNew(2),              //the contact is new and created by explicite adding it to alternative (e.g. invite to group)
        ContactStatusInvitationInProcess(3),  //sip invitation for this contact is in process
        ContactStatusDeleted(4);              //contact is deleted from contacts (but still can be in different conversations)

        private final Integer value;
        private QliqContactStatus(int value) {this.value = value;}
        public int toValue() {return value;}
        public static QliqContactStatus getDefault(){
            return QliqContactStatusDefault;
        }
        /**
         * A null or unmatched value falls back to QliqContactStatusDefault, so unknown codes read
         * as regular contacts.
         */
        public static QliqContactStatus fromValue(Integer value) {
            if (null != value){
                for (QliqContactStatus e : values()) {
                    if (e.value.equals(value))
                        return e;
                }
            }
            return getDefault();
        }
    }

    /**
     * Serializable so that patientData survives when a Contact is serialized.
     */
    public static class Pair implements Serializable{
        final public String key;
        final public String value;

        public Pair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * A user provided name.
     */
    public String simpleName;

    /**
     * User provided first name.
     */
    public String firstName;

    /**
     * User provided middle name.
     */
    public String middleName;

    /**
     * User provided last name.
     */
    public String lastName;

    /**
     * Email address bound to contact.
     */
    public String email;

    /**
     * Cell phone number bound to contact.
     */
    public String mobile;


    /**
     * Phone (work) number bound to contact.
     */
    public String phone;

    /**
     * Fax number bound to contact.
     */
    public String fax;

    /**
     * Complete address of the contact including city, state, zip.
     */
    public String address;

    /**
     * City (part of address) of the contact.
     */
    public String city;

    /**
     * Zip (part of address) of the contact.
     */
    public String zip;

    /**
     * State (part of address) of the contact.
     */
    public String state;

    /**
     * A description of the related simpleName entry.
     */
    public String nameDescription;

    /**
     * Base64 encoded avatar
     */
    public String avatarData;

    /**
     *  URL string for accessing contact's avatar.
     */
    public String avatarUrl;

    /**
     * Unique contact identifier used only for referencing the phone contact.
     */
    public long contactId;

    public String uuid;

    /**
     * Name of the group of the contact.
     */
    public String groupName;

    /**
     * Indication if this contact is qliq user contact or not
     */
    public boolean isQliqUsers = true;

    public ArrayList<Pair> patientData;
    /**
     * Whether this contact is selected in the contacts list.
     */
    public boolean selected;

    /**
     * Status field for new contact needs.
     */
    public QliqContactStatus contactStatus;

    /**
     * contactType.
     */
    public QliqContactType contactType;

    /**
     * Compares case-insensitively and sorts null after any non-null value. Two nulls are equal.
     * For example, ("b", null) gives -1, so "b" comes first.
     */
    public static int nullSafeStringComparator(final String one, final String another) {
        if (one == null ^ another == null) {
            return (one == null) ? 1 : -1;
        }
        if (one == null && another == null) {
            return 0;
        }
        return one.compareToIgnoreCase(another);
    }

    /**
     * Equal contactId alone makes two contacts equal, and both default to 0. Email is compared
     * only when the ids differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof Contact)) {
            return false;
        }
        //First - compare by unique contactId
        //If there is no ids - compare by unique email
        Contact contact = (Contact) obj;
        if (contactId == contact.contactId){
            return true;
        }else if (email != null && email.equals(contact.email)){
            return true;
        }
        return false;
    }

    /**
     * Contacts equal by contactId or by email alone must share a hash, so a constant is returned.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Produces "Last, First", or just the first-name fallback when lastName is empty. For example,
     * lastName "Doe" with no first name and email "a@b" gives "Doe, a@b".
     */
    public String getDisplayName() {
        StringBuilder builder = new StringBuilder();
        builder.append(getFirstName());
        if(!TextUtils.isEmpty(lastName)) {
            builder.insert(0, lastName+", ");
        }
        return builder.toString();
    }

    /**
     * Never returns null. The trimmed first name comes first, then email, then mobile, then "".
     */
    public String getFirstName(){
        String firstName = this.firstName != null ? this.firstName.trim() : null;

        if (TextUtils.isEmpty(firstName)) {
            if (!TextUtils.isEmpty(email)) {
                firstName = email;
            }
            else if (!TextUtils.isEmpty(mobile)) {
                firstName = mobile;
            }
            else {
                firstName = "";
            }
        }
        return firstName;
    }

    /**
     * Performs a database lookup on every call when isQliqUsers is true, which is the default.
     */
    @Override
    /**
     * Returns a string for display in the contact list. The format is "lastname, firstname".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (lastName != null) {
            builder.append(lastName);
        }
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(getFirstName());

        if(isQliqUsers) {
            QliqUser qliqUserWithSipContactId = QliqUserDAO.getUserWithContactId(contactId);
            if(qliqUserWithSipContactId != null && !TextUtils.isEmpty(qliqUserWithSipContactId.credentials)){
                builder.append(" ");
                builder.append(qliqUserWithSipContactId.credentials);
            }
        }

        return builder.toString();
    }

    /**
     * Sort the contacts by last name, then by first name.
     */
    @Override
    public int compareTo(Contact another) {
        int result = nullSafeStringComparator(lastName, another.lastName);

        if (result != 0)
            return result;

        return nullSafeStringComparator(firstName, another.firstName);
    }
}
