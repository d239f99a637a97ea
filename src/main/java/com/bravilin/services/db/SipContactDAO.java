/*
 * Stores each SIP contact's qliq id, SIP URI, key pair and contact type in the sip_contact table,
 * using contact_qliq_id as the lookup key for deletes, updates and per-column reads. contactToArgs
 * is the single mapping from SipContact to columns, and it feeds both save and update. The key and
 * type getters share two helpers that each read one column of the first matching row.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.models.sip.SipContact;
import com.bravilin.utils.Log;

import java.util.Map;

public class SipContactDAO {

    private static final String TAG = SipContactDAO.class.getSimpleName();

    private static final String DB_TABLE = "sip_contact";

    /**
     * Convert the SipContact values to the correct column name values.
     * @param contact
     * @return The converted Contact.
     */
    public static ContentValues contactToArgs(SipContact contact) {
        ContentValues values = new ContentValues();

        values.put("contact_qliq_id", contact.getQliqId());
        values.put("sip_uri", contact.getSipUri());
        values.put("private_key", contact.getPrivateKey());
        values.put("public_key", contact.getPublicKey());
        // The type is stored as its int value from toValue and is read back through fromValue in
        // getTypeForQliqId.
        values.put("type", contact.getSipContactType().toValue());

        return values;
    }

    public static boolean delete(SipContact contact) {
        return DbUtil.getWritableDatabase().delete(DB_TABLE, "contact_qliq_id = ?", new String[] { String.valueOf(contact.getQliqId()) }) > 0;
    }

    public static boolean deleteSipContactByUserId(String id) {
        return DbUtil.getWritableDatabase().delete(DB_TABLE, "contact_qliq_id = ?", new String[] { id }) > 0;
    }

    /**
     * Returns 0 when no row matches or the query throws, so callers cannot tell a stored 0 from a
     * missing row.
     */
    private static int getIntForColumn(String columnToGet, String whereClauseColumn, String where) {
        int ret = 0;
        Cursor cursor = null;
        try {
            cursor = DbUtil.getWritableDatabase().query(DB_TABLE, new String[] { columnToGet }, whereClauseColumn + "=?", new String[] { where }, null, null, null);;
            if ((cursor != null) && cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    public static String getPrivateKeyForQliqId(String qliqId) {
        return getStringForColumn("private_key", "contact_qliq_id", qliqId);
    }

    public static String getPublicKeyForQliqId(String qliqId) {
        return getStringForColumn("public_key", "contact_qliq_id", qliqId);
    }

    /**
     * Returns null when no row matches, when the query throws, or when the column holds null.
     */
    private static String getStringForColumn(String columnToGet, String whereClauseColumn, String where) {
        String ret = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil.getWritableDatabase().query(DB_TABLE, new String[] { columnToGet }, whereClauseColumn + "=?", new String[] { where }, null, null, null);;
            if ((cursor != null) && cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * A missing contact passes 0 to fromValue, the same value as a stored 0.
     */
    public static SipContact.SipContactType getTypeForQliqId(String qliqId) {
        return SipContact.SipContactType.fromValue(getIntForColumn("type", "contact_qliq_id", qliqId));
    }

    /**
     * Builds an INSERT OR REPLACE from the ContentValues, so a conflict on a unique column
     * replaces the old row instead of failing. Returns true unless a RuntimeException was thrown.
     */
    public static boolean save(SipContact contact) {
        boolean success = false;

        try {
            ContentValues values = contactToArgs(contact);
            String[] args = new String[values.size()];
            StringBuilder columns = new StringBuilder();
            StringBuilder questionMarks = new StringBuilder();
            int i = 0;
            // Columns, placeholders and args are filled in one pass over the same entries, so
            // position i stays aligned across all three; for example, five values give five
            // columns, five question marks and args[0..4]. Values are bound as strings, and nulls
            // are bound as SQL NULL.
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                columns.append(columns.length() == 0 ? "" : ", ").append(entry.getKey());
                questionMarks.append(questionMarks.length() == 0 ? "" : ", ").append("?");
                if (entry.getValue() == null) {
                    args[i++] = null;
                } else {
                    args[i++] = entry.getValue().toString();
                }
            }

            String sql = "insert or replace into " + DB_TABLE + " (" + columns.toString() + ") " + " values (" + questionMarks.toString() + ")";

            DbUtil.getWritableDatabase().execSQL(sql, args);
            success = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "saveEx error: " + e.getMessage());
        }

        return success;
    }

    /**
     * Returns true whenever no RuntimeException is thrown, even if no row had this qliq id.
     */
    public static boolean update(SipContact contact) {
        boolean ok = true;
        try {
            ContentValues values = contactToArgs(contact);
            DbUtil.getWritableDatabase().update(DB_TABLE, values, "contact_qliq_id = ?", new String[] { contact.getQliqId() });
        } catch (RuntimeException e) {
            Log.e(TAG, "update error: " + e.getMessage());
            ok = false;
        }

        return ok;
    }
}
