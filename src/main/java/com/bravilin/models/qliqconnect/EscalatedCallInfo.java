/*
 * Holds the call escalation settings (caller ID name and number, escalation number, and weekday,
 * weeknight and weekend flags) and can write the caller ID to the device address book as a
 * contact. The settings are persisted as one JSON string: save serializes with toJson into private
 * shared preferences, and load reads it back through fromJson. addPhoneContact first calls
 * deleteExistingPhoneContactId, which finds the earlier contact by the fixed support e-mail
 * address that addPhoneContact itself inserts. Because of this, each call replaces the previous
 * contact instead of adding a duplicate.
 */
package com.bravilin.models.qliqconnect;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;

import com.bravilin.R;
import com.bravilin.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EscalatedCallInfo {
	/**
	 * Preferences file name. Every setting is stored under KEY_JSON as a single JSON string, and
	 * the other KEY_ constants name fields inside that JSON, not preference keys.
	 */
	private static final String SHARED_PREF_NAME = "EscalatedCallInfo";
	private static String KEY_JSON = "json";
	private static String KEY_CALLERID_NAME = "callerid_name";
	private static String KEY_CALLERID_NUMBER = "callerid_number";
	private static String KEY_ESCALATION_NUMBER = "escalation_number";
	private static String KEY_ESCALATE_WEEKENDS = "escalate_weekends";
	private static String KEY_ESCALATE_WEEKNIGHTS = "escalate_weeknights";
	private static String KEY_ESCALATE_WEEKDAYS = "escalate_weekdays";

	private String callerIdName;
	private String callerIdNumber;
	private String escalationNumber;
	private boolean escalateWeekends;
	private boolean escalateWeeknights;
	private boolean escalateWeekdays;

	/**
	 * Returns true only when the whole batch is applied. Any Throwable, from the lookup, the
	 * delete or the insert, is printed and reported as false.
	 */
	public static boolean addPhoneContact(Context ctx, EscalatedCallInfo eci) {
		try {
			final String note = ctx.getString(R.string.ecalated_call_contact_note);

			// Must run before the inserts. It locates the old contact by the same support e-mail
			// that is added below, so skipping it would leave one extra contact per call.
			deleteExistingPhoneContactId(ctx);

			ArrayList<ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();

			// 0 Create the account info on the phone
			ops.add(ContentProviderOperation.newInsert(
					ContactsContract.RawContacts.CONTENT_URI)
							.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,null)
							.withValue(ContactsContract.RawContacts.ACCOUNT_NAME,null)
							.build());

			// Back reference 0 fills RAW_CONTACT_ID with the id returned by operation 0, the raw
			// contact insert, so that insert must stay first in ops. The caller ID name is used
			// for both the display name and the family name.
			ops.add(ContentProviderOperation.newInsert(
					ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
									0)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(

									ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
									eci.getCallerIdName())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
									eci.getCallerIdName())
							.build());

			//Phone
			ops.add(ContentProviderOperation.
					newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID,
							0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							eci.getCallerIdNumber())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
							.build());

			//Company email
			ops.add(ContentProviderOperation.
					newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID ,
							0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA,
							"support@company.example")
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_WORK)
							.build());

			//Organization Name
			ops.add(ContentProviderOperation.
					newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID ,
							0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
							"Example Company")
					.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
							.build());

			//Organization Web Page
			ops.add(ContentProviderOperation.
					newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID ,
							0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Website.URL,
							"http://company.example")
					.withValue(ContactsContract.CommonDataKinds.Website.TYPE,
							ContactsContract.CommonDataKinds.Website.TYPE_WORK)
							.build());

			//Notes
			ops.add(ContentProviderOperation.
					newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID  ,
							0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Note.NOTE,
							note).build());

			// All rows go in one applyBatch call, so every data row can refer back to the raw
			// contact created earlier in the same batch.
			ContentResolver resolver = ctx.getContentResolver();

			//We will do batch operation to insert all above data
			resolver.applyBatch(
					ContactsContract.AUTHORITY,
					ops);

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Looks up e-mail rows whose address matches the support address and takes CONTACT_ID from the
	 * first row only (column 0 of the projection). Errors never propagate: a failed delete is
	 * logged, and anything else is printed and swallowed.
	 */
	public static void deleteExistingPhoneContactId(Context context) {
		try {
			// Find the contact that holds the support e-mail
			String id = null;

			String[] phoneProjection = new String[]{
					Email.CONTACT_ID,
					Email.DISPLAY_NAME,
					Email.ADDRESS,
					Email.DATA
			};

			ContentResolver resolver = context.getContentResolver();

			Cursor phoneCursor = resolver.query(Email.CONTENT_URI, phoneProjection, Email.DATA + " LIKE '" + "support@company.example" + "'", null, null);
			if (null != phoneCursor) {
				if (phoneCursor.moveToFirst()) {
					id = phoneCursor.getString(0);
					phoneCursor.getString(phoneCursor.getColumnIndex(Email.DISPLAY_NAME));
					phoneCursor.getString(phoneCursor.getColumnIndex(Email.ADDRESS));
					phoneCursor.getString(phoneCursor.getColumnIndex(Email.DATA));
				}

				phoneCursor.close();
			}

			// If no row matched, id stays null and nothing is deleted.
			if (!TextUtils.isEmpty(id)) {
				ArrayList<ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();
				// Deletes every raw contact that belongs to the found aggregate contact id.
				ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
						.withSelection(ContactsContract.Data.CONTACT_ID + " = ?", new String[] { id })
						.build());

				try {
					resolver.applyBatch(ContactsContract.AUTHORITY, ops);
				}
				catch (Exception e) {
					Log.e(EscalatedCallInfo.class.getSimpleName(), "Cannot delete existing phone contact", e);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * optString turns a missing key into an empty string, and missing flags become false. For
	 * example, {"escalation_number":"555"} yields empty caller ID name and number, escalation
	 * number "555", and all three flags false.
	 */
	public static EscalatedCallInfo fromJson(JSONObject json) {
		EscalatedCallInfo eci = new EscalatedCallInfo();
		eci.callerIdName = json.optString(KEY_CALLERID_NAME);
		eci.callerIdNumber = json.optString(KEY_CALLERID_NUMBER);
		eci.escalationNumber = json.optString(KEY_ESCALATION_NUMBER);
		eci.escalateWeekends = json.optBoolean(KEY_ESCALATE_WEEKENDS, false);
		eci.escalateWeeknights = json.optBoolean(KEY_ESCALATE_WEEKNIGHTS, false);
		eci.escalateWeekdays = json.optBoolean(KEY_ESCALATE_WEEKDAYS, false);
		return eci;
	}

	/**
	 * Returns a fresh instance with null strings and false flags when nothing is stored or the
	 * stored text fails to parse, so callers always get a non-null object.
	 */
	public static EscalatedCallInfo load(Context ctx) {
		EscalatedCallInfo result = new EscalatedCallInfo();
		SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		String json = prefs.getString(KEY_JSON, null);
		if (!TextUtils.isEmpty(json)) {
			try {
				result = fromJson(new JSONObject(json));
			} catch (JSONException ex) {
				Log.e(EscalatedCallInfo.class.getSimpleName(), "Cannot parse JSON", ex);
			}
		}
		return result;
	}

	public String getCallerIdName() {
		return callerIdName;
	}

	public String getCallerIdNumber() {
		return callerIdNumber;
	}

	public String getEscalationNumber() {
		return escalationNumber;
	}

	public boolean isEscalateWeekdays() {
		return escalateWeekdays;
	}

	public boolean isEscalateWeekends() {
		return escalateWeekends;
	}

	public boolean isEscalateWeeknights() {
		return escalateWeeknights;
	}

	/**
	 * apply() writes asynchronously. If toJson throws, nothing is written and the previously
	 * stored JSON stays in place.
	 */
	public void save(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		try {
			editor.putString(KEY_JSON, toJson().toString());
			editor.apply();
		} catch (JSONException e) {
			Log.e(EscalatedCallInfo.class.getSimpleName(), "Cannot save JSON", e);
		}
	}

	public void setEscalateWeekdays(boolean escalateWeekdays) {
		this.escalateWeekdays = escalateWeekdays;
	 }

	public void setEscalateWeekends(boolean escalateWeekends) {
		this.escalateWeekends = escalateWeekends;
	}

	public void setEscalateWeeknights(boolean escalateWeeknights) {
		this.escalateWeeknights = escalateWeeknights;
	}

	public void setEscalationNumber(String escalationNumber) {
		this.escalationNumber = escalationNumber;
	}

	/**
	 * Caller ID name and number are omitted when empty, and fromJson later reads them back as
	 * empty strings. The flags are always written, so a round trip keeps their values.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		if (!TextUtils.isEmpty(callerIdName)) json.put(KEY_CALLERID_NAME, callerIdName);
		if (!TextUtils.isEmpty(callerIdNumber)) json.put(KEY_CALLERID_NUMBER, callerIdNumber);
		json.put(KEY_ESCALATION_NUMBER, escalationNumber);
		json.put(KEY_ESCALATE_WEEKENDS, escalateWeekends);
		json.put(KEY_ESCALATE_WEEKNIGHTS, escalateWeeknights);
		json.put(KEY_ESCALATE_WEEKDAYS, escalateWeekdays);
		return json;
	}
}
