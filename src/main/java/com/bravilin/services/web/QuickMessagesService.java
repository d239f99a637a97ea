/*
 * Replaces the locally stored quick messages with the list the server returns. getQuickMessages
 * issues the "get_quick_messages" call through the base service, and processData takes the
 * response data object, clears the old rows and saves each entry through QuickMessageDAO.
 */
package com.bravilin.services.web;

import android.content.Context;

import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.QuickMessage;
import com.bravilin.services.db.QuickMessageDAO;
import com.bravilin.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickMessagesService extends BaseService implements QliqJsonSchemaHeader {
	private static final String TAG = "QuickMessagesService";

	public QuickMessagesService(Context ctx) {
		super();
		mContext = ctx;
	}

	/**
	 * Calls the web API to get quick messages from the server.
	 */
	public boolean getQuickMessages(String loginName, String encodedPwd) throws Exception {
		return get(loginName, encodedPwd, null, "get_quick_messages");
	}

	@Override
	protected void processData(JSONObject jsonData) throws JSONException {
		try {
			Log.i("delete prior quick messages", "", new Object[0]);
			// Prior messages are deleted before any parsing, so a malformed entry at position i
			// leaves the table holding only the entries saved before it.
			QuickMessageDAO.deletePriorQuickMessages();
			String quickMessageCategory;

			Log.i("process quick messages", "data", new Object[0]);

			// getJSONArray throws JSONException when "quick_messages" is absent, and that
			// exception is logged and rethrown below.
			JSONArray jsonQuickMessages = jsonData.getJSONArray("quick_messages");
			int numQuickMessages = jsonQuickMessages == null ? 0 : jsonQuickMessages.length();
			for (int i=0; i < numQuickMessages; i++) {
				QuickMessage msg = new QuickMessage();
				JSONObject quickMessageInfo = jsonQuickMessages.getJSONObject(i);
				msg.uuid = quickMessageInfo.getString("uuid");
				msg.message = quickMessageInfo.getString("message");
				quickMessageCategory = quickMessageInfo.getString("category");
				msg.category = quickMessageCategory;
				msg.displayOrder = quickMessageInfo.getInt("order");
				// A failed save is only logged and the loop moves on, so one bad row does not stop
				// the rest from being stored.
				if (!QuickMessageDAO.addQuickMessage(msg)) {
					Log.e(TAG, String.format("Cant save quickMessage: %s", msg), new Object[0]);
				} else {
					Log.v(TAG, "Saved quick message " + msg.uuid + ": " + msg.message, new Object[0]);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), new Object[0]);
			// The exception is rethrown after logging so the caller still sees the parse failure,
			// and the finally block writes the end marker in both cases.
			throw e;
		} finally {
			Log.i("process quick message info", "data end", new Object[0]);
		}
	}
}
