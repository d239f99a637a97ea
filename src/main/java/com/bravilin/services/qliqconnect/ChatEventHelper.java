/*
 * Converts chat "participants-changed" events between a JSON string and a readable sentence.
 * formatParticipantsChangedEvent builds the JSON, setting the current user as originator and
 * adding arrays of added and removed ids plus optional before and after recipient ids.
 * eventToString parses that JSON back and, through participantsChangedEventToString,
 * qliqIdArrayToNameString and qliqIdToDisplayName, resolves each id with QliqUserDAO. The current
 * user is shown as "You" or "you", and an id with no matching user is shown as "Unknown (id)".
 * Both entry points return null when JSON handling throws JSONException, and eventToString also
 * returns null for any other event type.
 */
package com.bravilin.services.qliqconnect;

import android.text.TextUtils;

import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChatEventHelper {
	private static final String PARTICIPANTS_CHANGED_EVENT = "participants-changed";

	/**
	 * Convert a chat event string into a plain string. For now only deal with
	 * events of type {@link #PARTICIPANTS_CHANGED_EVENT}.
	 * 
	 * @param eventString
	 * @param isGroup
	 * @return a plain display string.
	 */
	public static String eventToString(String eventString, boolean isGroup) {
		String returnValue = null;
		try {
			// The cast expects the text to be a JSON object; a missing "eventType" key throws
			// JSONException, which is logged and leaves the result null.
			JSONObject eventObj = (JSONObject) new JSONTokener(eventString)
					.nextValue();
			String eventType = eventObj.getString("eventType");
			if (PARTICIPANTS_CHANGED_EVENT.equals(eventType)) {
				returnValue = participantsChangedEventToString(eventObj, isGroup);
			}
		} catch (JSONException e) {
			Logger.getLogger(ChatEventHelper.class.getName()).log(Level.SEVERE,
					null, e);
		}
		return returnValue;
	}

	public static String formatParticipantsChangedEvent(
			List<String> addedQliqIds, List<String> removedQliqIds,
			String beforeQliqId, String afterQliqId) {
		String returnValue = null;
		try {
			JSONObject jEvent = new JSONObject();
			jEvent.put("eventType", PARTICIPANTS_CHANGED_EVENT);
			jEvent.put("originatorQliqId", QliqUserDAO.getMyUser().qliqId);

			// A null or empty list leaves the key out entirely; on the reading side isEmpty treats
			// a missing array the same as an empty one.
			if (addedQliqIds != null && addedQliqIds.size() > 0) {
				JSONArray jAddedQliqIds = new JSONArray();
				for (String qliqId : addedQliqIds) {
					jAddedQliqIds.put(qliqId);
				}
				jEvent.put("added", jAddedQliqIds);
			}
			if (removedQliqIds != null && removedQliqIds.size() > 0) {
				JSONArray jRemovedQliqIds = new JSONArray();
				for (String qliqId : removedQliqIds) {
					jRemovedQliqIds.put(qliqId);
				}
				jEvent.put("removed", jRemovedQliqIds);
			}
			if (!TextUtils.isEmpty(beforeQliqId)) {
				jEvent.put("recipient_qliq_id_before", beforeQliqId);
			}
			if (!TextUtils.isEmpty(afterQliqId)) {
				jEvent.put("recipient_qliq_id_after", afterQliqId);
			}

			returnValue = jEvent.toString();
		} catch (JSONException e) {
			// Just return null
		}
		return returnValue;
	}
	
	private static boolean isEmpty(JSONArray array) {
		return array == null || array.length() == 0;
	}

	/**
	 * Builds text such as "You added A, B to the conversation." or
	 * "You added A and removed B from the Care Team."
	 * 
	 * @param eventObj
	 * @param isGroup
	 * @return
	 * @throws JSONException
	 */
	private static String participantsChangedEventToString(JSONObject eventObj, boolean isGroup)
			throws JSONException {
		
		// isGroup changes only the noun at the end of the sentence, never the verbs.
		String conversation = isGroup ? "Care Team" : "conversation";

		StringBuilder builder = new StringBuilder();
		// who the originator qliqId- which maybe our own qliq id
		String originatorQliqId = eventObj.getString("originatorQliqId");
		if (TextUtils.equals(originatorQliqId, QliqUserDAO.getMyUser().qliqId)) {
			builder.append("You");
		} else {
			QliqUser originatorUser = QliqUserDAO
					.getUserWithId(originatorQliqId);
			if (originatorUser != null) {
				builder.append(originatorUser.getDisplayName2());
			} else {
				builder.append("Unknown (");
				builder.append(originatorQliqId);
				builder.append(")");
			}
		}
		JSONArray addedQliqIds = eventObj.optJSONArray("added");
		JSONArray removedQliqIds = eventObj.optJSONArray("removed");

		// For example, added [A] and removed [B] gives "You added A and removed B from the Care
		// Team.", while added only ends with " to the conversation.". If neither array has
		// entries, only the originator's name is returned, such as "You", with no period.
		if (!isEmpty(addedQliqIds)) {
			builder.append(" added ");
			builder.append(qliqIdArrayToNameString(addedQliqIds));

			if (isEmpty(removedQliqIds)) {
				builder.append(" to the ");
				builder.append(conversation);
				builder.append(".");
			}
		}
		if (!isEmpty(removedQliqIds)) {
			if (!isEmpty(addedQliqIds)) {
				builder.append(" and");
			}
			builder.append(" removed ");
			builder.append(qliqIdArrayToNameString(removedQliqIds));
			builder.append(" from the ");
			builder.append(conversation);
			builder.append(".");
		}
		return builder.toString();
	}

	private static String qliqIdArrayToNameString(JSONArray qliqIds)
			throws JSONException {
		StringBuilder builder = new StringBuilder();
		// Names are joined with ", " and no final "and", so [X, own id] becomes "X, you";
		// lowercase "you" is used because the name follows a verb.
		for (int i = 0; i < qliqIds.length(); i++) {
			if (i > 0) {
				builder.append(", ");
			}
			String id = qliqIds.getString(i);
			if (TextUtils.equals(id, QliqUserDAO.getMyUser().qliqId)) {
				builder.append("you");
			} else {
				builder.append(qliqIdToDisplayName(id));
			}
		}
		return builder.toString();
	}

	private static String qliqIdToDisplayName(String qliqId) {
		QliqUser user = QliqUserDAO.getUserWithId(qliqId);
		return user != null ? user.getDisplayName2() : ("Unknown ("
				+ qliqId + ")");
	}
}
