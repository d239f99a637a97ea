/*
 * Reads and writes rows of the contact and favorite_contacts tables through DbUtil, turning
 * Contact objects into ContentValues on the way in and back into Contact objects via
 * cursorToContact on the way out. Lookups by email, id or mobile each open a cursor, map at most
 * the first row and close it, returning null when nothing matches or the query throws. The save
 * methods decide between insert and update by first checking whether a matching row exists.
 * Changes to favorites send the USER_MODIFIED_FAVORITE_BROADCAST local broadcast.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.utils.Log;

import java.util.Map;

public class ContactDAO {
    private static final String TAG = ContactDAO.class.getSimpleName();

    /**
     * Intent action sent by saveFavoriteContact and removeFavoriteContactById, whether or not a
     * row actually changed.
     */
    public static final String USER_MODIFIED_FAVORITE_BROADCAST = "USER_MODIFIED_FAVORITE_BROADCAST";

    public static final String DB_TABLE_CONTACTS = "contact";
    public static final String DB_TABLE_FAVORITE_CONTACTS = "favorite_contacts";

    /**
     * Sort clause for queries whose columns carry the qu_ prefix; it is not used inside this
     * class.
     */
    public static final String QUERY_ORDER_BY_MAIN =
            " order by qu_first_name collate nocase, qu_last_name collate nocase, " +
            " qu_email collate nocase, qu_mobile collate nocase ";

    /**
     * Prefers a connection column already present in the cursor over a database lookup: if
     * contact_id1 exists, a non-null value means connected; otherwise qu_contact_id1 is checked
     * the same way. Only when neither column is in the result set does it fall back to
     * isConnectedToMe, which queries by the contact's id.
     */
    public static boolean isConnectedToMe2(Cursor cursor, Contact contact) {
        if (cursor.getColumnIndex("contact_id1") != -1) {
            return cursor.getString(cursor.getColumnIndex("contact_id1")) != null;
        } else if (cursor.getColumnIndex("qu_contact_id1") != -1) {
            return cursor.getString(cursor.getColumnIndex("qu_contact_id1")) != null;
        } else {
            return isConnectedToMe(contact);
        }
    }

    /**
     * Inserts the address fields only; contact_id is not in the values, so the returned value
     * comes from the adapter's insert.
     */
    public static long createContact(Contact newItem) {
        ContentValues values = contactToArgs(newItem);
        return DbUtil.getWritableDatabase().insert(DB_TABLE_CONTACTS, null, values);
    }

    /**
     * Maps every editable field except contact_id and status, so the same values serve both
     * inserts and updates keyed by id.
     */
    public static ContentValues contactToArgs(Contact item) {
        ContentValues args = new ContentValues();
        args.put("email", item.email);
        args.put("first_name", item.firstName);
        args.put("middle_name", item.middleName);
        args.put("last_name", item.lastName);
        args.put("address", item.address);
        args.put("city", item.city);
        args.put("state", item.state);
        args.put("zip", item.zip);
        args.put("mobile", item.mobile);
        args.put("phone", item.phone);
        args.put("fax", item.fax);
        return args;
    }

    public static long createFavoriteContact(Contact newItem) {
        ContentValues values = favoriteContactToArgs(newItem);
        return DbUtil.getWritableDatabase().insert(DB_TABLE_FAVORITE_CONTACTS, null, values);
    }

    /**
     * Stores only the type and id, so a favorite row points at a contact row rather than copying
     * its details.
     */
    private static ContentValues favoriteContactToArgs(Contact item) {
        ContentValues args = new ContentValues();
        args.put("contact_type", item.contactType.toValue());
        args.put("contact_id", item.contactId);
        return args;
    }


    /**
     * Projection used by every lookup here; it must include each column cursorToContact reads, or
     * getColumnIndexOrThrow throws.
     */
    public static final String[] allContactColumns = {
            "contact_id", "email", "first_name", "middle_name", "last_name",
            "address", "city", "state", "zip", "mobile", "phone", "fax", "status"};

    private static Contact cursorToContact(Cursor cursor) {
        Contact item = new Contact();

        item.contactId = cursor.getInt(cursor.getColumnIndexOrThrow("contact_id"));
        item.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        item.firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
        item.middleName = cursor.getString(cursor.getColumnIndexOrThrow("middle_name"));
        item.lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
        item.address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        item.city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
        item.state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
        item.zip = cursor.getString(cursor.getColumnIndexOrThrow("zip"));
        item.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
        item.phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
        item.fax = cursor.getString(cursor.getColumnIndexOrThrow("fax"));

        // Derived display names, e.g. first "Ann", last "Lee" gives "Lee, Ann" and "Ann Lee".
        item.nameDescription = item.lastName + ", " + item.firstName;
        item.simpleName = item.firstName + " " + item.lastName;

        return item;
    }

    /**
     * A contact counts as connected when a qliq user row shares its contact id.
     */
    public static boolean isConnectedToMe(Contact item) {
        return QliqUserDAO.getUserWithContactId(item.contactId) != null;
    }

    /**
     * Existence is decided by email alone, which is what saveContact relies on to choose insert or
     * update.
     */
    public static boolean isContact(Contact item) {
        return DbUtil.exists("SELECT * FROM contact WHERE email = ?", item.email);
    }

    public static boolean isFavoriteContact(Contact item) {
        return DbUtil.exists("SELECT * FROM favorite_contacts WHERE contact_id = ?", String.valueOf(item.contactId));
    }

    /**
     * Returns true only when the COUNT query succeeds and finds zero user_group rows for the id.
     */
    public static boolean isPersonalQliqContact(String fromQliqId) {
        // Starts at -1 so that a failed query or empty cursor leaves a non-zero count and the
        // method returns false.
        int count = -1;
        Cursor cursor = null;
        boolean isPersondalQliqContact = true;
        try {
            String query = "SELECT COUNT(*) FROM user_group where user_qliq_id=?";
            cursor = DbUtil.getReadableDatabase().rawQuery(query, new String[]{fromQliqId});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            Log.i(TAG, "isPersonalQliqContact: "+count);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (count != 0) {
            isPersondalQliqContact = false;
        }

        return isPersondalQliqContact;
    }

    /**
     * Reports true whenever delete does not throw, even if no favorite row had that id.
     */
    public static boolean removeFavoriteContactById(long contactId) {
        boolean result = false;
        try {
            String whereArgs = "contact_id = ?";
            IDbAdapter db = DbUtil.getWritableDatabase();
            db.delete(DB_TABLE_FAVORITE_CONTACTS, whereArgs, new String[]{String.valueOf(contactId)});
            // Broadcast is sent only after the delete call returns, so listeners can reload the
            // list.
            Intent modifiedIntent = new Intent(USER_MODIFIED_FAVORITE_BROADCAST);
            QliqApplication.sendLocalBroadcast(modifiedIntent);
            result = true;

        } catch (RuntimeException e) {
            Log.e(TAG, "DELETE FAILED: " + e.getMessage());
        }
        return result;

    }

    /**
     * When several rows share an email, only the first returned row is mapped.
     */
    public static Contact getContactByEmail(String email) {
        IDbAdapter db = null;
        Cursor c = null;
        Contact item = null;

        try {
            db = DbUtil.getWritableDatabase();
            c = db.query(DB_TABLE_CONTACTS, allContactColumns, "email=?", new String[]{email}, null, null, null);
            if (c != null && c.moveToFirst()) {
                item = cursorToContact(c);
            }

        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return item;
    }

    //Close cursor in the caller
    public static Cursor getFavoriteContacts(CharSequence constraint) {
        // Builds a cursor of favorites joined to non-deleted qliq users; the caller must close it,
        // and null comes back if building or running the query throws.
        String query;
        try {
            String searchCriteria = "";
            String[] selectionArgs = null;
            // An empty or null constraint leaves selectionArgs null and the where clause empty, so
            // every favorite is returned.
            if (constraint != null && constraint.length() != 0) {
                String constraintText = constraint.toString();
                searchCriteria = "where ( " +
                        "((qliq_user.first_name || ' ' || qliq_user.last_name) like ?) " +
                        "or       " +
                        "((qliq_user.last_name || ' ' || qliq_user.first_name) like ?)) ";
                // Prefix match on either name order: "Jo" becomes "Jo%", matching "John Smith" via
                // first-last or "Jones Amy" via last-first.
                selectionArgs = new String[]{constraintText + "%", constraintText + "%"};
            }

            // The same type value filters the join and is passed to ContactGroupDAO to pick the
            // selected fields, so only favorites of the qliq user type appear.
            int qliqUserContactType = Contact.QliqContactType.QliqContactTypeQliqUser.toValue();
            // The left join keeps favorites whose qliq user has no contact row.
            query =
                    "select " + ContactGroupDAO.getFieldsForQliqUser(qliqUserContactType) +
                            " from favorite_contacts " +
                            "join qliq_user on " +
                            " (favorite_contacts.contact_id = qliq_user.contact_id " +
                            "and qliq_user.status != 'deleted' " +
                            "and " +
                            " favorite_contacts.contact_type = " +
                            Integer.toString(qliqUserContactType) + ") " +
                            " left join contact on (qliq_user.contact_id = contact.contact_id) " +
                            searchCriteria +
                            " order by qliq_user.last_name collate nocase, qliq_user.first_name collate nocase "
                            ;

            return DbUtil.getReadableDatabase().rawQuery(query, selectionArgs);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses email as the natural key: a new email is inserted, while an existing one has its stored
     * id copied into newItem before updating by id.
     */
    public static long saveContact(Contact newItem) {
        long id = 0;
        if (!isContact(newItem)) {
            id = createContact(newItem);
        } else {
            // getContactByEmail can return null if its query throws, even after isContact found a
            // row.
            Contact contact = getContactByEmail(newItem.email);
            id = contact.contactId;
            newItem.contactId = id;
            updateContact(newItem);
        }
        return id;
    }


    // InsertOrUpdate
    public static boolean saveContactEx(Contact item) {
        // Does the insert-or-update in a single statement instead of the check-then-write used by
        // saveContact.
        boolean result = false;
        try {
            ContentValues values = contactToArgs(item);
            String QueryString = "contact_id";
            // The contact_id value is a subquery kept as literal SQL, so an existing row with this
            // email keeps its id and "insert or replace" overwrites it; with no such row the
            // subquery yields NULL.
            values.put(QueryString, "(select contact_id from contact where email = ?)");

            IDbAdapter db = DbUtil.getWritableDatabase();
            String columns = "";
            String params = "";
            String[] args = new String[values.size()];
            int i = 0;
            // Columns, placeholders and args are built in the same pass, so their positions stay
            // aligned whatever order valueSet returns.
            for (Map.Entry<String, Object> vs : values.valueSet()) {
                columns += (TextUtils.isEmpty(columns) ? "" : ", ") + vs.getKey();
                if (vs.getKey().equals(QueryString)) {
                    params += (TextUtils.isEmpty(params) ? "" : ", ") + vs.getValue();
                    // The subquery's own placeholder is bound to the email, e.g. "... values (?,
                    // ?, (select contact_id from contact where email = ?))" gets the email in that
                    // slot.
                    args[i] = item.email;
                } else {
                    params += (TextUtils.isEmpty(params) ? "" : ", ") + "?";
                    // Values are bound as strings; null stays null rather than becoming the text
                    // "null".
                    args[i] = vs.getValue() == null ? null : vs.getValue().toString();
                }

                i++;
            }

            String sql = "insert or replace into " + DB_TABLE_CONTACTS + " (" + columns + ")  values ("
                    + params + ")";
            db.execSQL(sql, args);

            result = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "saveContactEx error: " + e.getMessage());
        }

        return result;
    }

    // InsertOrUpdate
    public static boolean saveFavoriteContact(Contact item) {
        // The return value is true only when a new row was inserted with a positive id; updating
        // an existing favorite returns false.
        long id = 0;
        if (!isFavoriteContact(item)) {
            id = createFavoriteContact(item);
        } else {
            // Rewrites type and id on the row matched by contact_id, so only the contact type can
            // actually change.
            updateFavoriteContact(item);
        }

        Intent intent = new Intent(USER_MODIFIED_FAVORITE_BROADCAST);
        QliqApplication.sendLocalBroadcast(intent);


        return id > 0;
    }

    /**
     * Returns true when at least one row with the contact's id was changed.
     */
    public static boolean updateContact(Contact item) {
        ContentValues values = contactToArgs(item);
        IDbAdapter db = DbUtil.getWritableDatabase();
        return (db.update(DB_TABLE_CONTACTS, values, "contact_id = ?", new String[]{String.valueOf(item.contactId)})) > 0;
    }

    public static boolean updateFavoriteContact(Contact newItem) {
        ContentValues values = favoriteContactToArgs(newItem);
        IDbAdapter db = DbUtil.getWritableDatabase();
        return (db.update(DB_TABLE_FAVORITE_CONTACTS, values, "contact_id = ?", new String[]{String.valueOf(newItem.contactId)})) > 0;
    }


    /**
     * Removes the contact row only; any favorite_contacts row referring to the id is left in
     * place.
     */
    public static boolean deleteContact(long rowId) {
        IDbAdapter db = DbUtil.getWritableDatabase();
        return db.delete(DB_TABLE_CONTACTS, "contact_id = ?", new String[]{String.valueOf(rowId)}) > 0;
    }

    /**
     * Same lookup pattern as getContactByEmail, keyed by id, returning null when absent or on
     * error.
     */
    public static Contact getContactById(long contactId) {
        IDbAdapter db = null;
        Cursor c = null;
        Contact item = null;
        try {
            db = DbUtil.getWritableDatabase();
            c = db.query(DB_TABLE_CONTACTS, allContactColumns, "contact_id=?", new String[]{String.valueOf(contactId)}, null, null, null);
            if (c != null && c.moveToFirst()) {
                item = cursorToContact(c);
            }

        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return item;

    }


    public static Contact getContactByMobile(String mobile) {
        // Strips every non-digit, e.g. "(555) 123-4567" becomes "5551234567", so the match only
        // finds mobiles stored in digits-only form; input with no digits returns null without
        // querying.
        mobile = mobile.replaceAll("\\D+", "");
        if (TextUtils.isEmpty(mobile))
            return null;

        IDbAdapter db = null;
        Cursor c = null;
        Contact item = null;
        try {
            db = DbUtil.getWritableDatabase();
            c = db.query(DB_TABLE_CONTACTS, allContactColumns, "mobile=?", new String[]{mobile}, null, null, null);
            if (c != null && c.moveToFirst()) {
                item = cursorToContact(c);
            }

        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return item;
    }
}
