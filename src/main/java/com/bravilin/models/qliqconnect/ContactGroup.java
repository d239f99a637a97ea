/*
 * Describes a contact list group with an id, display name, optional acronym and a type that
 * defaults to UserGroup. Groups compare and hash by id alone, so they can serve as keys in sets
 * and maps.
 */
package com.bravilin.models.qliqconnect;

import android.text.TextUtils;

import java.io.Serializable;

public class ContactGroup implements Serializable {
	private static final long serialVersionUID = 7258303677863427161L;
	
    public enum ContactGroupType {
    	PendingInvitations,
    	AllContacts,
    	AndroidContacts,
    	UserGroup,
        LocalList,
        QliqMembers,
        QliqAllContactsGroup,
        OnCallGroup,
        Divider
    }
    
    /**
     * Unique identifier for the group.
     */
    public String id;

    /**
     * Defines the type of the group .
     */
    public ContactGroupType type;

    /**
     * User provided name.
     */
    public String name;

    /*
    * User provided acronym.
    */
    public String acronim;

    public int badgeCounter = -1;
    
    public ContactGroup() {
    	type = ContactGroupType.UserGroup; //default group type
    }
    
    @Override
    public boolean equals(Object obj) {    	
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // ContactGroup; TextUtils.equals treats two null ids as equal, which matches the zero hash
        // for a null id.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ContactGroup other = (ContactGroup) obj;
        return TextUtils.equals(this.id, other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // With acronym "ER" and name "Emergency" the result is "ER • Emergency"; with no acronym
        // only the name, possibly null, is returned.
        if (TextUtils.isEmpty(acronim)) {
            return name;
        }
        else {
            return acronim + " \u2022 " + name;
        }
    }
}
