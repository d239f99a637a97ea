/*
 * One delivery or read status entry for a message, optionally tied to a single recipient by
 * qliqId. statusText turns the numeric code into a readable line, adding the recipient's display
 * name looked up through QliqUserDAO and any text the server supplied.
 */
package com.bravilin.models.qliqconnect;

import android.text.TextUtils;

import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.utils.UnixTimestamp;

public class MessageStatusLog {
	/**
	 * The codes below 200 describe per-device and per-recipient steps. 200, 202 and 299 are
	 * separate codes with their own labels in statusToText.
	 */
	public static final int TEXT_FROM_SERVER_STATUS = -1;
	public static final int CREATED_STATUS = 1;
	public static final int SENDING_STATUS = 2;
	public static final int RECEIVED_STATUS = 3;
	public static final int ACK_SENDING_STATUS = 4;
	public static final int ACK_RECEIVED_STATUS = 5;
	public static final int READ_STATUS = 6;
	public static final int ACK_DELIVERED_STATUS = 7;
	public static final int ACK_PENDING_STATUS = 8;
	public static final int ACK_SYNCED_STATUS = 9;
	public static final int SENT_STATUS = 10;
	public static final int RECEIVED_BY_ANOTHER_DEVICE_STATUS = 11;
	public static final int RECALLED_STATUS = 12;
	public static final int PUSH_NOTIFICATION_RECEIVED_STATUS = 13;
	public static final int PUSH_NOTIFICATION_SENT_BY_SERVER_STATUS = 14;
	public static final int SENT_TO_QLIQSTOR_STATUS = 15;
	public static final int PENDING_FOR_QLIQSTOR_STATUS = 16;

	public static final int DELIVERED_STATUS = 200;
	public static final int PENDING_STATUS = 202;
	public static final int SYNCED_STATUS = 299;

	public long messageId;

	public String qliqId;

	public int status;

	public String statusTextFromServer;

	public UnixTimestamp msgTimestamp;

	/**
	 * With a qliqId, the user name is joined with a separator that depends on the status. For
	 * example, status 6 for unknown user "u1" gives "Read by user u1". Server text replaces the
	 * label and shows the code, for example "user u1: Rejected (10)". Without a qliqId, 200 gives
	 * "Delivered to all" and 5 gives "Acknowledged by all".
	 */
	public String statusText() {

		String result = statusToText(status);

		if (!TextUtils.isEmpty(qliqId)) {
			QliqUser qu = QliqUserDAO.getUserWithId(qliqId);

			String name = null;

			if (qu == null) {
				name = "user " + qliqId;
			} else {
				name = qu.getDisplayName();
			}

			if (!TextUtils.isEmpty(statusTextFromServer)) {
				result = name + ": " + statusTextFromServer + " (" + status + ")";
			} else {
				String sep;
				if ((status == READ_STATUS) || (status == RECALLED_STATUS)) {
					sep = " by ";
				} else if (status == ACK_RECEIVED_STATUS) {
					sep = " from ";
				} else if ((status == SENT_TO_QLIQSTOR_STATUS) || (status == PENDING_FOR_QLIQSTOR_STATUS)) {
					sep = " ";
					name = qliqId;
				} else {
					sep = " to ";
				}
				result += sep + name;
			}
		} else {
			if (status == DELIVERED_STATUS) {
				result += " to all";
			} else if (status == ACK_RECEIVED_STATUS) {
				result = "Acknowledged by all";
			} else {
				if (!TextUtils.isEmpty(statusTextFromServer)) {
					result = statusTextFromServer + " (" + status + ")";
				}
			}
		}

		return result;
	}

	/**
	 * Codes not listed here are passed to ChatMessage.statusString.
	 */
	private static String statusToText(int status) {
		String res = null;
		switch (status) {
		case TEXT_FROM_SERVER_STATUS:
			res = "Text From Server";
			break;
		case CREATED_STATUS:
			res = "Created";
			break;
		case SENDING_STATUS:
			res = "Sending...";
			break;
		case RECEIVED_STATUS:
			res = "Received (by this device)";
			break;
		case ACK_SENDING_STATUS:
			res = "Sending Ack...";
			break;
		case ACK_RECEIVED_STATUS:
			res = "Ack Received";
			break;
		case READ_STATUS:
			res = "Read";
			break;
		case ACK_DELIVERED_STATUS:
			res = "Ack Delivered";
			break;
		case ACK_PENDING_STATUS:
			res = "Ack Sent";
			break;
		case ACK_SYNCED_STATUS:
			res = "Ack Synced";
			break;
		case SENT_STATUS:
			res = "Sent";
			break;
		case RECEIVED_BY_ANOTHER_DEVICE_STATUS:
			res = "Received (by another device)";
			break;
		case RECALLED_STATUS:
			res = "Recalled";
			break;
		case PUSH_NOTIFICATION_RECEIVED_STATUS:
			res = "Push Notification Received";
			break;
		case PUSH_NOTIFICATION_SENT_BY_SERVER_STATUS:
			res = "Push Notification Sent";
			break;
		case SENT_TO_QLIQSTOR_STATUS:
			res = "Sent to QliqSTOR";
			break;
		case PENDING_FOR_QLIQSTOR_STATUS:
			res = "Pending for QliqSTOR";
			break;

		case DELIVERED_STATUS:
			res = "Delivered";
			break;
		case PENDING_STATUS:
			res = "Waiting for Recipient";
			break;
		case SYNCED_STATUS:
			res = "Synced";
			break;

		default:
			res = ChatMessage.statusString(status);
			break;
		}
		return res;
	}
}
