/*
 * A group conversation addressed as one SIP contact and recipient, with members kept as
 * Participant entries keyed by qliqId. The display name is not stored: it is built on each call by
 * resolving every participant through QliqUserDAO.
 */
package com.bravilin.models.qliqconnect;

import android.text.TextUtils;

import com.bravilin.models.sip.SipContact;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiParty implements SipContact, IRecipient {

	public static final String DELIMITER_POINT_COMMA = "; ";
	public static final String DELIMITER_DEF = ", ";

	public String qliqId;
	public String name;
	public String sipUri;
	public String privateKey;
	public String publicKey;
	public boolean canMessage;
	public boolean isOwner;
	public ArrayList<Participant> participants;

	public static class Participant {
		public String qliqId;
		public String role;
	}

	@Override
	public String getPrivateKey() {
		return privateKey;
	}

	@Override
	public String getPublicKey() {
		return publicKey;
	}

	@Override
	public String getQliqId() {
		return qliqId;
	}

	@Override
	public SipContactType getSipContactType() {
		return SipContactType.MultiPartyChat;
	}

	@Override
	public String getSipUri() {
		return sipUri;
	}

	@Override
	public String getDisplayName() {
		return getParticipantsNames();
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so a null qliqId matches a participant whose
	 * qliqId is null.
	 */
	public static boolean containsQliqId(List<Participant> participants, String qliqId) {
		boolean found = false;
		for (Participant p: participants) {
			if (TextUtils.equals(p.qliqId, qliqId)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public boolean containsParticipant(String qliqId) {
		return containsQliqId(participants, qliqId);
	}

	/**
	 * Skips duplicates, so each qliqId appears at most once when added this way. It requires
	 * participants to be non-null, while the name methods tolerate null.
	 */
	public void addParticipant(String qliqId) {
		if (!containsParticipant(qliqId)) {
			Participant participant = new Participant();
			participant.qliqId = qliqId;
			participants.add(participant);
		}
	}

	/**
	 * Only the first match is removed. The break right after remove ends the for-each loop before
	 * it touches the changed list.
	 */
	public void removeParticipant(String qliqId) {
		for (Participant p: participants) {
			if (TextUtils.equals(p.qliqId, qliqId)) {
				participants.remove(p);
				break;
			}
		}
	}

	/**
	 * Users that cannot be found, or whose status is "deleted", are skipped, and the names are
	 * sorted by natural String order. For example, participants resolving to "Bo", "Al" and a
	 * deleted user give "Al, Bo".
	 */
	public String getParticipantsNames(String delimiter) {
		ArrayList<String> participantsNames = new ArrayList<String>();

		if (null != participants) {
			for (Participant p: participants) {
				QliqUser qu = QliqUserDAO.getUserWithId(p.qliqId);
				boolean include = (null != qu) && !TextUtils.equals("deleted", qu.status);
				if (include) {
					participantsNames.add(qu.getDisplayName());
				}
			}
			Collections.sort(participantsNames);
		}

		return StringUtils.join(participantsNames, delimiter);
	}

	public String getParticipantsNames()
	{
		return getParticipantsNames(DELIMITER_DEF);
	}

	/**
	 * Returns the first participant in list order that resolves to a user. Unlike the name list,
	 * it does not skip users marked deleted.
	 */
	public QliqUser getFirstParticipant() {
		if (null != participants) {
			for (Participant p : participants) {
				QliqUser qu = QliqUserDAO.getUserWithId(p.qliqId);
				if (qu != null) return qu;
			}
		}
		return null;
	}
}
