/*
 * Stores and reads invitation rows in the local SQLite "invitation" table. Invitations are built
 * from rows by cursorToInvitation and turned into rows by invitationToArgs, and every query and
 * save goes through those two. invited_at is stored as "yyyy-MM-dd HH:mm:ss" text, and the two
 * date helpers use the same pattern so that values survive the round trip. The received and sent
 * cursor methods return open cursors, newest first, with optional text search; the list methods
 * walk those cursors and close them. saveInvitation inserts or updates a row depending on whether
 * its uuid already exists.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access operations for Invitations
 */
@SuppressWarnings("unused")
public class InvitationDAO {
    /**
     * Log tag shared by every error path in this class.
     */
    private static final String TAG = "InvitationDAO";
    /**
     * Used by the ContentValues insert, update and delete calls and by the structured queries; the
     * raw SQL strings spell the table name out themselves.
     */
    private static final String DB_TABLE_INVITATION = "invitation";

    /**
     * Projection for the structured queries. The trailing "uuid _id" entry repeats uuid under the
     * alias _id, which Android's CursorAdapter requires.
     */
    private static final String[] allColumns = {
            "uuid",
            "url",
            "qliq_id",
            "email",
            "mobile",
            "name",
            "profession",
            "specialty",
            "operation",
            "invited_at",
            "status",
            "uuid _id",
    };

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, so any id of zero or more
     * counts as success.
     */
    private static boolean createInvitation(Invitation invitation) {
        ContentValues args = invitationToArgs(invitation);
        return DbUtil.getWritableDatabase().insert(DB_TABLE_INVITATION, null, args) > -1;
    }

    /**
     * Reads columns by name, so it works with both the allColumns projection and the "a.*" rows of
     * the joined raw queries. getColumnIndexOrThrow throws if a column is missing. An unparsable
     * invited_at becomes epoch time 0. Each call runs a separate QliqUserDAO lookup to fill
     * contact.
     */
    public static Invitation cursorToInvitation(Cursor cursor) {
        Invitation invitation = new Invitation();
        invitation.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
        invitation.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        invitation.qliqId = cursor.getString(cursor.getColumnIndexOrThrow("qliq_id"));
        invitation.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        invitation.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
        invitation.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        invitation.operation = Invitation.InvitationOperation.fromValue(cursor.getString(cursor
                .getColumnIndexOrThrow("operation")));
        String dt = cursor.getString(cursor
                .getColumnIndexOrThrow("invited_at"));
        invitation.invitedAt = Calendar.getInstance();
        invitation.invitedAt.setTimeInMillis(getDateFromString(dt));
        invitation.status = Invitation.InvitationStatus.fromValue(cursor.getString(cursor.getColumnIndexOrThrow("status")));
        invitation.contact = QliqUserDAO.getUserWithId(invitation.qliqId);
        return invitation;
    }

    /**
     * Removes every invitation for that qliq_id and reports true only when at least one row was
     * deleted.
     */
    public static boolean deleteInvitationForUser(String qliqId) {
        return (DbUtil.getWritableDatabase().delete(DB_TABLE_INVITATION, "qliq_id = ?", new String[]{qliqId}) > 0);
    }

    /**
     * Returns milliseconds since the epoch, despite the variable name, read in the device's
     * default time zone. If the text does not match the pattern, the error is logged and 0 is
     * returned.
     */
    private static long getDateFromString(String sqlLiteDateTime) {
        SimpleDateFormat datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long seconds = 0;
        try {
            seconds = datetimeFormatter.parse(sqlLiteDateTime).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "Parsing ISO8601 datetime failed", e);
        }
        return seconds;
    }

    /**
     * Writes with the same pattern and default time zone that getDateFromString parses, so
     * milliseconds are dropped and a stored value reads back to the same second.
     */
    private static String getDateString(Calendar date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date.getTime());
    }

    /**
     * Only the first matching row is converted. Any runtime error is logged and null is returned,
     * and the cursor is always closed in finally.
     */
    public static Invitation getInvitationById(String invitationUuid) {
        Invitation invitation = null;
        Cursor invitationCursor = null;
        try {
            invitationCursor = DbUtil.getWritableDatabase().query(DB_TABLE_INVITATION, allColumns, "uuid=?", new String[]{invitationUuid}, null, null, null);
            if (invitationCursor != null) {
                if (invitationCursor.moveToFirst()) {
                    invitation = cursorToInvitation(invitationCursor);
                }
            }

        } catch (RuntimeException ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (invitationCursor != null) {
                invitationCursor.close();
            }
        }
        return invitation;
    }

    /**
     * Finds an outstanding invitation this user sent, meaning one whose status is neither accepted
     * nor canceled. The query has no ORDER BY, so when several rows match, the one returned is
     * whichever SQLite yields first.
     */
    public static Invitation getInvitationByQliqId(String qliqId) {
        Invitation invitation = null;
        Cursor invitationCursor = null;
        try {
            invitationCursor = DbUtil.getWritableDatabase().query(DB_TABLE_INVITATION, allColumns, "qliq_id=? AND operation=? AND status!=? AND status!=?", new String[]{qliqId, "sent", "accepted", "canceled"}, null, null, null);
            if (invitationCursor != null) {
                if (invitationCursor.moveToFirst()) {
                    invitation = cursorToInvitation(invitationCursor);
                }
            }
        } catch (RuntimeException ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (invitationCursor != null) {
                invitationCursor.close();
            }
        }
        return invitation;
    }

    /**
     * Resolves the contact to a qliq user in order: the contact itself if it is a QliqUser, then a
     * user linked by contactId, then, for address-book or local contacts only, a stored contact
     * matched by email (tried first) or mobile and its linked user. It returns null when no step
     * finds a user.
     */
    public static Invitation getInvitationForContact(Contact contact) {
        if (contact instanceof QliqUser) {
            return getInvitationByQliqId(((QliqUser) contact).qliqId);
        }
        QliqUser qliqUser = QliqUserDAO.getUserWithContactId(contact.contactId);
        if (qliqUser != null) {
            return getInvitationByQliqId(qliqUser.qliqId);
        }
        if (contact.contactType == Contact.QliqContactType.QliqContactTypeAddressBookContact ||
                contact.contactType == Contact.QliqContactType.QliqContactTypeLocalContact) {
            Contact c = null;
            if (!TextUtils.isEmpty(contact.email)) {
                c = ContactDAO.getContactByEmail(contact.email);
            }
            if (c == null && !TextUtils.isEmpty(contact.mobile)) {
                c = ContactDAO.getContactByMobile(contact.mobile);
            }
            if (c != null) {
                qliqUser = QliqUserDAO.getUserWithContactId(c.contactId);
                if (qliqUser != null) {
                    return getInvitationByQliqId(qliqUser.qliqId);
                }
            }
        }
        return null;
    }

    /**
     * This sums two counts over received invitations. The first counts those whose status is none
     * of declined, accepted or new, and the second those with status new. Any SQLite error is logged and the total
     * so far is returned.
     */
    public static int getPendingInvitationCount() {
        // Example: 3 received rows in other statuses plus 2 received rows with status new give 5.
        // If the second query fails, the 3 from the first query is returned.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = DbUtil.getWritableDatabase().query(DB_TABLE_INVITATION, allColumns, "operation=? AND status!=? AND status!=? AND status!=?",
                    new String[]{Invitation.InvitationOperation.received.toValue(), Invitation.InvitationStatus.InvitationStatusDeclined.toValue(), Invitation.InvitationStatus.InvitationStatusAccepted.toValue(), Invitation.InvitationStatus.InvitationStatusNew.toValue()}, null, null, null);
            if (cursor != null) {
                count += cursor.getCount();
                // Closed here because the variable is reassigned next; the finally block only sees
                // the last cursor.
                cursor.close();
            }
            cursor = DbUtil.getWritableDatabase().query(DB_TABLE_INVITATION, allColumns, "operation=? AND status=?",
                    new String[]{Invitation.InvitationOperation.received.toValue(), Invitation.InvitationStatus.InvitationStatusNew.toValue()}, null, null, null);
            if (cursor != null) {
                count += cursor.getCount();
                cursor.close();
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Get received invitations that are neither declined nor accepted, newest first
     */
    public static List<Invitation> getReceivedInvitations() {
        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned.
        List<Invitation> allInvitations = new ArrayList<>();
        Cursor cursor = null;
        try {
            // An empty constraint selects the unfiltered query.
            cursor = getReceivedInvitationsCursor("");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Invitation invitation = cursorToInvitation(cursor);
                    allInvitations.add(invitation);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (RuntimeException ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allInvitations;
    }

    /**
     * The caller owns the returned cursor, which is already moved to its first row, and must close
     * it. On a runtime error the error is logged and null is returned. The LEFT JOIN keeps
     * invitations that have no matching row in v_qliq_user.
     */
    public static Cursor getReceivedInvitationsCursor(CharSequence constraint) {
        Cursor cursor = null;
        try {
            String[] selectionArgs;
            String filter;
            if (constraint == null || constraint.length() == 0) {
                filter = "";
                // These three values bind, in order, to a.operation, the first a.status and the
                // second a.status in the WHERE clause.
                selectionArgs = new String[]{Invitation.InvitationOperation.received.toValue(), "declined", "accepted"};
            } else {
                // The search text is bound as a parameter, once per LIKE clause
                String pattern = "%" + constraint.toString() + "%";
                // ifnull swaps a NULL column for a fixed placeholder character. Without it LIKE on
                // NULL yields NULL, and that field could not match inside the OR chain.
                filter = "and ((ifnull(upper(b.qu_first_name), 'я') like ?) or "
                        + "     (ifnull(upper(b.qu_last_name), 'я') like ?) or "
                        + "     (ifnull(upper(b.qu_email), 'я') like ?) or "
                        + "     (ifnull(upper(b.qu_mobile), 'я') like ?) or "
                        + "     (ifnull(upper(a.email), 'я') like ?) or "
                        + "     (ifnull(upper(mobile), 'я') like ?)) ";
                // The nine values line up with nine placeholders: three in the base WHERE clause
                // and one for each of the six LIKE clauses. Adding or removing a clause means
                // changing this array to match.
                selectionArgs = new String[]{Invitation.InvitationOperation.received.toValue(), "declined", "accepted",
                        pattern, pattern, pattern, pattern, pattern, pattern};
            }
            cursor = DbUtil.getWritableDatabase().rawQuery(
                    "select a.*, a.uuid _id from invitation a "
                            + " left join v_qliq_user b on (a.qliq_id = b.qu_qliq_id)"
                            + " where a.operation=? AND a.status!=? AND a.status!=? " + filter
                            + " order by a.invited_at DESC", selectionArgs);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (RuntimeException ex) {
            Log.e(TAG, ex.getMessage());
        }
        return cursor;
    }

    /**
     * If the cursor call returns null, calling moveToFirst throws. The catch logs that and an
     * empty list comes back.
     */
    public static List<Invitation> getSentInvitations() {
        List<Invitation> allInvitations = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getSentInvitationsCursor("");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Invitation invitation = cursorToInvitation(cursor);
                allInvitations.add(invitation);
                cursor.moveToNext();
            }
        } catch (RuntimeException ex) {
            Log.e(TAG, ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return allInvitations;
    }

    /**
     * Same contract as getReceivedInvitationsCursor, but for sent invitations, and only canceled
     * ones are excluded. The caller must close the returned cursor.
     */
    public static Cursor getSentInvitationsCursor(CharSequence constraint) {
        Cursor cursor = null;
        try {
            String filter;
            String[] selectionArgs;
            if (constraint == null || constraint.length() == 0) {
                filter = "";
                // These two values bind to a.operation and a.status.
                selectionArgs = new String[]{Invitation.InvitationOperation.sent.toValue(), "canceled"};
            } else {
                // The search text is bound as a parameter, once per LIKE clause
                String pattern = "%" + constraint.toString() + "%";
                filter = "and ((ifnull(upper(b.qu_first_name), 'я') like ?) or "
                        + "     (ifnull(upper(b.qu_last_name), 'я') like ?) or "
                        + "     (ifnull(upper(b.qu_email), 'я') like ?) or "
                        + "     (ifnull(upper(b.qu_mobile), 'я') like ?) or "
                        + "     (ifnull(upper(a.email), 'я') like ?) or "
                        + "     (ifnull(upper(mobile), 'я') like ?)) ";
                // Two base values followed by six patterns, matching the placeholder order in the
                // query.
                selectionArgs = new String[]{Invitation.InvitationOperation.sent.toValue(), "canceled",
                        pattern, pattern, pattern, pattern, pattern, pattern};
            }
            cursor = DbUtil.getWritableDatabase().rawQuery(
                    "select a.*, a.uuid _id from invitation a "
                            + " left join v_qliq_user b on (a.qliq_id = b.qu_qliq_id)"
                            + " where a.operation=? AND a.status!=? " + filter
                            + " order by a.invited_at DESC", selectionArgs);

            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (RuntimeException ex) {
            Log.e(TAG, ex.toString());
        }
        return cursor;
    }

    /**
     * Converts Invitation object into ContentValues for the invitation table.
     */
    public static ContentValues invitationToArgs(Invitation inv) {
        // Every column in allColumns except the _id alias gets a value, so an update rewrites the
        // whole row. operation, status and invitedAt must be non-null, because each is
        // dereferenced here.
        ContentValues cv = new ContentValues();
        cv.put("uuid", inv.uuid);
        cv.put("url", inv.url);
        cv.put("qliq_id", inv.qliqId);
        cv.put("email", inv.email);
        cv.put("mobile", inv.mobile);
        cv.put("name", inv.name);
        cv.put("operation", inv.operation.toValue());
        cv.put("invited_at", getDateString(inv.invitedAt));
        cv.put("status", inv.status.toValue());
        return cv;
    }

    private static boolean isInvitation(Invitation invitation) {
        // Existence is checked by uuid alone.
        return DbUtil.exists("SELECT uuid FROM invitation WHERE uuid = ?", invitation.uuid);
    }

    /**
     * Insert-or-update keyed on uuid. The existence check and the write are two separate
     * statements.
     */
    public static boolean saveInvitation(Invitation invitation) {
        if (!isInvitation(invitation)) {
            return createInvitation(invitation);
        } else {
            return updateInvitation(invitation);
        }
    }

    /**
     * Update invitation object
     *
     * @param invitation invitation object to update, see {@link #saveInvitation(Invitation invitation)}
     * @return true if any database rows have been updated
     */
    public static boolean updateInvitation(Invitation invitation) {
        // Matches by uuid and returns false when no row has that uuid. Nothing is inserted in that
        // case.
        ContentValues args = invitationToArgs(invitation);
        return (DbUtil.getWritableDatabase().update(DB_TABLE_INVITATION, args, "uuid = ?", new String[]{invitation.uuid}) > 0);
    }
}
