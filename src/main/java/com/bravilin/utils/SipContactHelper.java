/*
 * Resolves a qliq id to a display name, or to a user for presence display. It first asks
 * SipContactDAO which kind of contact the id is, then loads the contact from the DAO for that
 * kind: user, group or multi-party chat.
 */
package com.bravilin.utils;

import com.bravilin.models.qliqconnect.MultiParty;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.sip.SipContact.SipContactType;
import com.bravilin.services.db.MultiPartyDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.SipContactDAO;

public class SipContactHelper {

	/**
	 * Returns an empty string and logs an error when the type is none of the three or the object
	 * cannot be loaded. A multi-party chat is named by its participants' names.
	 */
	public static String getDisplayName(String qliqId) {
		SipContactType type = SipContactDAO.getTypeForQliqId(qliqId);

		if (type == SipContactType.User) {
			QliqUser user = QliqUserDAO.getUserWithId(qliqId);
			if (user!=null) {
				return user.getDisplayName();
			}
		} else if (type == SipContactType.Group) {
			QliqGroup group = QliqGroupDAO.getGroupWithQliqId(qliqId);
			if (group!=null) {
				return group.getDisplayName();
			}
		} else if (type == SipContactType.MultiPartyChat) {
			MultiParty party = MultiPartyDAO.getMultiParty(qliqId);
			if (party!=null) {
				return party.getParticipantsNames();
			}
		}

		Log.e(SipContactHelper.class.getSimpleName(), "Cannot load contact object of type " + type + " for qliq id: " + qliqId);
		return "";
	}

    /**
     * Groups have no presence to show and give null. A multi-party chat is represented by its
     * first participant, and unknown types or missing objects also give null.
     */
    public static QliqUser getDisplayUserStatus(final String qliqId) {
        SipContactType type = SipContactDAO.getTypeForQliqId(qliqId);

        if (type == SipContactType.User) {
            return QliqUserDAO.getUserWithId(qliqId);

        } else if (type == SipContactType.Group) {
            return null;
        } else if (type == SipContactType.MultiPartyChat) {
            MultiParty party = MultiPartyDAO.getMultiParty(qliqId);
            if (party!=null) {
               return party.getFirstParticipant();
            }
        }

        return null;
    }



}
