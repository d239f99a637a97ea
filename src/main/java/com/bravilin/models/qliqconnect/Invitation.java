/*
 * A serializable invitation record: who was invited (name, e-mail, mobile, or a linked contact),
 * its status, its direction and when it was sent. Two enums map between their constants and the
 * string values used elsewhere, falling back to a default for unknown text. getDisplayName, which
 * toString also uses, picks the best available label.
 */
package com.bravilin.models.qliqconnect;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

public class Invitation implements Serializable {
	private static final long serialVersionUID = -4946447090434088053L;

	public Calendar invitedAt;


	public enum InvitationStatus {
		InvitationStatusNew("new"),
		InvitationStatusRead("read"),
		InvitationStatusSent("sent"),
		InvitationStatusCanceled("canceled"),
		InvitationStatusAccepted("accepted"),
		InvitationStatusDeclined("declined"),
		InvitationStatusPending("pending"),
		;

		@SuppressWarnings("unused")
		public static InvitationStatus fromValue(String value) {
			InvitationStatus result = getDefault();
			if (null != value) {
				for (InvitationStatus status: values()) {
					if (status.value.equals(value)) {
						result = status;
						break;
					}
				}
			}
			return result;
		}

		@SuppressWarnings({"WeakerAccess", "unused"})
		public static InvitationStatus getDefault() {
			return InvitationStatusNew;
		}

		private final String value;
		@SuppressWarnings({"WeakerAccess", "unused"})
		public String toValue() {return value;}

		private InvitationStatus(String v) {
			value = v;
		}
	}

	public InvitationStatus status;

	public String name;
	public String email;
	public String mobile;
	public String qliqId;
	public String uuid;
	public QliqUser contact;

	public enum Action {
		ACCEPT,
		DENY,
		CANCEL
	}
	
	public String url;

	public enum InvitationOperation {
	    sent("sent"),
	    received("received"),
		;

		@SuppressWarnings("unused")
		public static InvitationOperation fromValue(String value) {
			InvitationOperation result = getDefault();
			if (null != value) {
				for (InvitationOperation op: values()) {
					if (op.value.equals(value)) {
						result = op;
						break;
					}
				}
			}
			return result;
		}

		@SuppressWarnings({"WeakerAccess", "unused"})
		public static InvitationOperation getDefault() {
			return sent;
		}

		private final String value;
		@SuppressWarnings({"WeakerAccess", "unused"})
		public String toValue() {return value;}

		private InvitationOperation(String v) {
			value = v;
		}
	}

	public InvitationOperation operation;

	/**
	 * A linked contact always wins. Otherwise it uses the trimmed name, then the e-mail, then the
	 * mobile number. For example, name "  ", e-mail "" and mobile "555" give "555". The result can
	 * be null when all three are empty.
	 */
	public String getDisplayName() {
		if (null != contact) {
			return contact.getDisplayName();
		} else {
			String result = name;
			if (null != result) result = result.trim();
			if (TextUtils.isEmpty(result)) {
				if (!TextUtils.isEmpty(email)) {
					result = email;
				} else {
					result = mobile;
				}
			}
			return result;
		}
	}
	
	@Override
	public String toString() {
		return getDisplayName();
	}
}
