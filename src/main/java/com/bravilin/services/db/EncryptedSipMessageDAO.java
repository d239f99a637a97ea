/*
 * Persists encrypted SIP messages in the encrypted_sip_message table and reads them back by sender
 * or recipient. messageToArgs and cursorToMessage are the two directions of one mapping, in which
 * the extraHeaders map travels as the text of a JSON object in the extra_headers column. Rows can
 * be removed by id, by age or all at once.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.pjsip.EncryptedSipMessage;
import com.bravilin.utils.UnixTimestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedSipMessageDAO {

	private static final String TAG = EncryptedSipMessageDAO.class.getSimpleName();
	private static final String DB_TABLE = "encrypted_sip_message";
	private static final String[] allColumns = {
		"id", "from_uri", "to_uri", "body", "timestamp", "extra_headers", "mime"
	};

	private static EncryptedSipMessage cursorToMessage(final Cursor cursor) {
		final EncryptedSipMessage message = new EncryptedSipMessage();

		// id comes from the row itself; messageToArgs never writes it, so the database assigns it
		// on insert.
		message.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
		message.fromQliqId = cursor.getString(cursor.getColumnIndexOrThrow("from_uri"));
		message.toQliqId = cursor.getString(cursor.getColumnIndexOrThrow("to_uri"));
		message.body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
		message.timestamp = new UnixTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
		message.mime = cursor.getString(cursor.getColumnIndexOrThrow("mime"));

		final String extraHeaders = cursor.getString(cursor.getColumnIndexOrThrow("extra_headers"));

		// A null column leaves extraHeaders as the new message has it. The map is created only
		// after the JSON parses, so text that is not valid JSON also leaves the field untouched;
		// {"X-A":"1"} gives a map with X-A mapped to 1.
		if (extraHeaders != null) try {
			// read json back and convert to table
			final JSONObject jsonObject = new JSONObject(extraHeaders);

			Iterator<String> keys = jsonObject.keys();
			message.extraHeaders = new HashMap<String, String>();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = jsonObject.getString(key);
				message.extraHeaders.put(key, value);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message;
	}

	public static boolean delete(final int id) {
		// True when a row with this id existed and was removed.
		return DbUtil.getWritableDatabase().delete(DB_TABLE, "id = ?", new String[]{String.valueOf(id)}) > 0;
	}

	public static void deleteAll() {
		DbUtil.deleteAll(DB_TABLE);
	}

	public static boolean deleteOlderThen(final UnixTimestamp timestamp) {
		// The result tells whether any rows were deleted; the strict "<" keeps messages stamped exactly at the
		// timestamp.
		final int deleted = DbUtil.getWritableDatabase().delete(DB_TABLE, "timestamp < ?", new String[]{String.valueOf(timestamp.getUnixTimestamp())});
		boolean result = deleted > 0;

		return result;
	}

	public static long insert(final EncryptedSipMessage message) {
		final ContentValues values = messageToArgs(message);
		// Returns the new row id, or -1 when the insert fails.
		return DbUtil.getWritableDatabase().insert(DB_TABLE, null, values);
	}

	private static ContentValues messageToArgs(EncryptedSipMessage message) {
		final ContentValues values = new ContentValues();

		values.put("from_uri", message.fromQliqId);
		values.put("to_uri", message.toQliqId);
		values.put("body", message.body);
		// timestamp is dereferenced, so a message without one throws NullPointerException here.
		values.put("timestamp", message.timestamp.getUnixTimestamp());
		values.put("mime", message.mime);

		// With no map, the column is left out and takes its default. A header whose value is null
		// is dropped by JSONObject.put, so it is missing after reading back.
		if (message.extraHeaders != null) {
			JSONObject jsonObject = new JSONObject();
			for (Map.Entry<String, String> entry : message.extraHeaders.entrySet()) {
				try {
					jsonObject.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
                    e.printStackTrace();
				}

			}
			values.put("extra_headers", jsonObject.toString());
		}
		return values;
	}

	public static List<EncryptedSipMessage> messagesWithFromQliqId(final String fromQliqId) {
		final List<EncryptedSipMessage> messages = new ArrayList<EncryptedSipMessage>();

		// SELECT * returns every column cursorToMessage reads; no matching rows give an empty
		// list.
		String sql = "SELECT * FROM " + DB_TABLE + " WHERE from_uri = ?";
		Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { fromQliqId });

		if (cursor.moveToFirst()) {
			do {

				final EncryptedSipMessage message = cursorToMessage(cursor);
				messages.add(message);

			} while (cursor.moveToNext());
		}

		cursor.close();


		return messages;
	}

	public static List<EncryptedSipMessage> messagesWithToQliqId(final String toQliqId) {
		final List<EncryptedSipMessage> messages = new ArrayList<EncryptedSipMessage>();

		// Same as messagesWithFromQliqId, but matching to_uri.
		String sql = "SELECT * FROM " + DB_TABLE + " WHERE to_uri = ?";
		Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { toQliqId });

		if (cursor.moveToFirst()) {
			do {

				final EncryptedSipMessage message = cursorToMessage(cursor);
				messages.add(message);

			} while (cursor.moveToNext());
		}

		cursor.close();


		return messages;
	}
}
