/*
 * Reads and writes the qliq_user table and the v_qliq_user view, and keeps the signed-in user in a
 * static field next to a bounded cache of loaded users and a set of ids known to be absent. Saves
 * go through saveUserEx, which fills in the email and status, writes the row with insert or
 * replace, mirrors the user via SipContactDAO and refreshes both caches. Lookups by id check the
 * signed-in user first, then the caches, then the view. Bulk updates mark users as deleted by sync
 * state or group membership, and several writers send a local USER_MODIFIED_BROADCAST. Users and
 * groups can be packed into a MatrixCursor with a fixed 29-column layout and read back by column
 * position.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.media.LruCache;
import com.bravilin.utils.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QliqUserDAO {
	private static final String TAG = "QliqUserDAO";
	/**
	 * Action of the local broadcast sent after user rows change; saveUser adds the changed user's
	 * id under QLIQ_USER_ID_PARAM, while the bulk and delete paths send it without an extra.
	 */
	public static final String USER_MODIFIED_BROADCAST = "USER_MODIFIED_BROADCAST";
	public static final String 	QLIQ_USER_ID_PARAM = "qliqUserId";

	/**
	 * Values for the type argument of getAllUsersEx; any value not handled there, FILTER_QLIQ
	 * included, gets the default condition.
	 */
	public static final int FILTER_QLIQ = 0;
	public static final int FILTER_AVAILABLE = 1;
	public static final int FILTER_DND = 2;
	public static final int FILTER_AWAY = 3;
	public static final int FILTER_ANDROID = 4;
	public static final int FILTER_PENDING = 5;
	
	public static final String[] allColumns = {
			"qliq_id", "contact_id", "npi", "credentials", "taxonomy_code", 
			"avatar_url", "status", "presence_status", "presence_message", "forwarding_qliq_id"
		};

	public static final String DB_TABLE_QLIQ_USER = "qliq_user";
	/**
	 * View whose columns carry a qu_ prefix, which is why the lookups query qu_qliq_id,
	 * qu_contact_id and qu_email and pass "qu_" to cursorToFullQliqUser.
	 */
	public static final String DB_VIEW_QLIQ_USER = "v_qliq_user";
	/**
	 * Aliases of computed columns added to queries; cursorToFullQliqUser looks them up by these
	 * bare names, without the table prefix.
	 */
	public static final String FIELD_TYPE_QLIQ_USER = "type_qliq_user";
	public static final String FIELD_SELECTED_QLIQ_USER = "select_qliq_user";
	public static final String FIELD_GROUP_QLIQ_USER = "group_qliq_user";
	public static final String FIELD_TYPE_FICT = "type_fict";

	/**
	 * Signed-in user, returned by getUserWithId ahead of both caches; replaced by saveUserEx
	 * whenever the saved user has the same qliq id.
	 */
	private static QliqUser mMyUser;
	/**
	 * Cache of loaded users keyed by qliq id with a capacity of 512; it is filled by setMyUser,
	 * saveUserEx and getUserWithId, and emptied by setMyUser(null) and by any successful
	 * deleteUser.
	 */
	private static LruCache<String, QliqUser> sUsersCache = new LruCache<String, QliqUser>(512L);
	/**
	 * Ids that a lookup found no row for, so getUserWithId can return null without a query; an
	 * entry is removed only when a user with that id is saved or set as my user, or when
	 * setMyUser(null) clears the whole map.
	 */
	private static Map<String, Boolean> sNotExistUsersCache = new HashMap<String, Boolean>();
	/**
	 * Sorts null recipients to the end, then orders by first name, last name, mobile and email,
	 * moving to the next key only on a tie; each element is cast to Contact.
	 */
	private static Comparator<IRecipient> sRecipientComparator = new Comparator<IRecipient>() {
		@Override
		public int compare(IRecipient lhs, IRecipient rhs) {
			if (lhs == null) {
				return rhs == null ? 0 : 1;
			} else if (rhs == null) {
				return -1;
			} else {
				Contact c1 = (Contact) lhs;
				Contact c2 = (Contact) rhs;
				int r;

				r = Contact.nullSafeStringComparator(c1.firstName, c2.firstName);
				if (r != 0)
					return r;

				r = Contact.nullSafeStringComparator(c1.lastName, c2.lastName);
				if (r != 0)
					return r;

				r = Contact.nullSafeStringComparator(c1.mobile, c2.mobile);
				if (r != 0)
					return r;

				return Contact.nullSafeStringComparator(c1.email, c2.email);
			}
		}
	};

	/**
	 * Passing null empties both caches, so nothing loaded for a previous user survives. A non-null
	 * user is also seeded into the cache and removed from the not-found set.
	 */
	public static void setMyUser(QliqUser myUser) {
		mMyUser = myUser;
		
		if (myUser == null) {
			sUsersCache.clear();
			sNotExistUsersCache.clear();
		} else {
			sUsersCache.put(myUser.qliqId, myUser);
			sNotExistUsersCache.remove(myUser.qliqId);
		}
	}

	public static QliqUser getMyUser() {
		return mMyUser;
	}

	public static String getMyUserId() {
		return getMyUser() != null ? getMyUser().qliqId : null;
	}

	/**
	 * Returns true only when the insert, the SIP contact save and the cache updates all finish
	 * without a RuntimeException. No broadcast is sent here; saveUser adds one.
	 */
	public static boolean saveUserEx(QliqUser user, String sRealEmail) {
		boolean bRes = false;

		// With no email supplied, one is built from the qliq id: users with status qliqstor, or
		// who are qliqstor of any group, get the archive domain, and all others get the
		// missing-email domain and an error log. After this step sRealEmail is never empty.
		if (TextUtils.isEmpty(sRealEmail)) {
			if (TextUtils.equals(user.status, "qliqstor") || QliqGroupDAO.isQliqStorOfAnyGroup(user.qliqId)) {
				user.email = user.qliqId + "@archive.example";
			} else {
				user.email = user.qliqId + "@missing_email.vendor.example";
				Log.e(TAG, "Empty email supplied for qliq user : " + user.qliqId + " generating a fake email: " + user.email);
			}
			sRealEmail = user.email;
		}
		
		// An address at either direct domain forces the status to qliqdirect, overriding whatever
		// the caller set.
		if (!TextUtils.isEmpty(sRealEmail)) {
			if (sRealEmail.endsWith("@direct.example") || 
					sRealEmail.endsWith("@direct-test.example")) {
				user.status = "qliqdirect";
			}
		}

		String sql = null;
		String  sFields = "", sValues = "";
		try {
			System.currentTimeMillis();
			// The column list, the placeholder list and sqlArgs are all built in the same single
			// pass over cv, so the i-th name, value and argument always line up. Each entry adds
			// exactly one "?", so sqlArgs needs cv.size() slots.
			ContentValues cv = userToArgs(user, sRealEmail);
			String[] sqlArgs = new String[cv.size()]; //TODO optimize
			int i = 0;
			for (Map.Entry<String, Object> entry : cv.valueSet()) {
				sFields += (TextUtils.isEmpty(sFields) ? "" : ", ") + entry.getKey();
				// For contact_id the value is the subquery text from userToArgs, inlined into the
				// SQL; its own "?" is bound to the email, so contact_id is resolved from the
				// contact table's row with that email.
				if (entry.getKey().equals("contact_id")) {
					sValues += (TextUtils.isEmpty(sValues) ? "" : ", ") + entry.getValue();
					sqlArgs[i] = sRealEmail;
				} else {
					sValues += (TextUtils.isEmpty(sValues) ? "" : ", ") + "?";
					sqlArgs[i] = entry.getValue() != null ? entry.getValue().toString() : null;
				}
				++ i;
			}
			
			// Under SQLite insert or replace, a row with the same key is deleted and a new one
			// inserted, so any column not in cv, such as presence_status when it is null, takes
			// its column default rather than its old value.
			sql = "insert or replace into " + DB_TABLE_QLIQ_USER + " (" + sFields + ") "
					+ " values (" + sValues + ")";

			IDbAdapter db = DbUtil.getWritableDatabase();
			db.execSQL(sql, sqlArgs);
			
			SipContactDAO.save(user);
			
			// Saving my own user also replaces the static my-user object, so later getUserWithId
			// calls return this copy.
			if (getMyUser() != null && getMyUser().qliqId.equals(user.qliqId)) {
				setMyUser(user);
			}
			
			// The saved object goes into the cache, and its id leaves the not-found set, so the
			// next lookup sees it without a query.
			sUsersCache.put(user.qliqId, user);
			sNotExistUsersCache.remove(user.qliqId);

			bRes = true;
		} catch (RuntimeException e) {
			Log.e(TAG, "saveUserEx error: " + e.getMessage() + "; sql: " + sql);
		}

		return bRes;
	}

	/**
	 * Builds the column-to-value map for the insert. Called only from saveUserEx, where the email
	 * is already non-empty, so contact_id gets the subquery text. sync_status is always written as
	 * 0.
	 */
	private static ContentValues userToArgs(QliqUser user, String sRealEmail) {
		ContentValues c = new ContentValues();

		c.put("qliq_id", user.qliqId);
		if (TextUtils.isEmpty(sRealEmail)) {
			c.put("contact_id", user.contactId);
		} else {
			c.put("contact_id", "(select contact_id from contact where email = ?)");
		}
		c.put("npi", user.npi);
		c.put("credentials", user.credentials);
		c.put("profession", user.profession);
		c.put("taxonomy_code", user.taxonomyCode);
		c.put("status", user.status);

		// presence_status is left out when the user has no presence, so the column falls back to
		// its default on replace.
		if (user.establishedPresenceStatus != null)
			c.put("presence_status", user.establishedPresenceStatus.getId());

		c.put("presence_message", user.establishedPresenceMessage);
		c.put("forwarding_qliq_id", user.establishedForwardingQliqId);
		c.put("avatar_url", user.avatarUrl);

		c.put("mobile", user.mobile);
		c.put("email", user.email);

		c.put("first_name", user.firstName);
		c.put("middle_name", user.middleName);
		c.put("last_name", user.lastName);

		c.put("pager_info", user.pagerInfo);
		c.put("is_pager_only_user", user.isPagerUser ? 1 : 0);

		c.put("service", user.service ? 1 : 0);
		c.put("sync_status", 0);

		return c;
	}

	/**
	 * Deletes nothing; it marks every row whose sync_status is still 1. Since saveUserEx writes 0,
	 * after setSyncStatus(1) this catches exactly the users that were not saved again.
	 */
	public static void setAllOtherUserStatusAsDeleted() {
		String sql = "UPDATE qliq_user SET status = 'deleted' WHERE sync_status = 1";
		IDbAdapter db = DbUtil.getWritableDatabase();
		db.execSQL(sql);
		
		QliqApplication.sendLocalBroadcast(new Intent(USER_MODIFIED_BROADCAST));
	}
	
	/**
	 * Stamps every row with the same sync_status; only a reset to 0 sends the broadcast.
	 */
	public static void setSyncStatus(int status) {
		String sql = "UPDATE qliq_user SET sync_status = ?";
		IDbAdapter db = DbUtil.getWritableDatabase();
		db.execSQL(sql, new String[] { String.valueOf(status) });
		
		if (status == 0) {
			QliqApplication.sendLocalBroadcast(new Intent(USER_MODIFIED_BROADCAST));
		}
	}

	// Marks as deleted the users that share no group with the given user.
	public static void updateStatusAsDeletedForUsersWithoutSharedGroups(final String myQliqId){
		try {
			// Selects users that sit in at least one group the given user is not in, and in no
			// group that the given user is in. Users with no user_group rows are not touched, and
			// deleted or qliqstor users keep their status.
			String sql =
					 "UPDATE qliq_user "
					+"SET status = 'deleted' "
					+" WHERE "

					+ "(status != 'deleted' AND status != 'qliqstor') AND "
					+ "qliq_id IN (SELECT DISTINCT user_qliq_id "
					+"FROM user_group "
					+"WHERE group_qliq_id NOT IN (SELECT group_qliq_id FROM user_group WHERE user_qliq_id = ?)" + " AND user_qliq_id "
					+"NOT IN (SELECT DISTINCT user_qliq_id "
					+"FROM user_group "
					+"WHERE group_qliq_id "
					+"    IN (SELECT group_qliq_id FROM user_group WHERE user_qliq_id = ?)))";

			IDbAdapter db = DbUtil.getWritableDatabase();
			// The update runs through rawQuery so both ids can be bound. The cursor has no rows;
			// moving it once and then closing it is how the statement is stepped and released.
			Cursor cursor = db.rawQuery(sql, new String[]{myQliqId, myQliqId});
			if (cursor != null) {
				cursor.moveToFirst();
				cursor.close();
			}
		} catch (Throwable exception) {
			Log.e(TAG, "updateStatusAsDeletedForUsersWithoutSharedGroups failed:", exception);
		}
	}

	/**
	 * Given a group id, marks as deleted the users that belong to that group and to no other.
	 * Example: a user only in G1 is marked when G1 is passed, while a user in G1 and G2 is kept.
	 * Deleted and qliqstor users are left alone.
	 */
	static void setUsersBelongingToThisGroupOnlyStatusAsDeleted(String qliqId) {
		try {
			long t1 = System.currentTimeMillis();
			IDbAdapter db = DbUtil.getWritableDatabase();

			String sql = "UPDATE qliq_user SET status = 'deleted' WHERE (status != 'deleted' AND status != 'qliqstor') AND " +
					" qliq_id     IN (SELECT DISTINCT user_qliq_id FROM user_group WHERE group_qliq_id = ?) AND " +
					" qliq_id NOT IN (SELECT DISTINCT user_qliq_id FROM user_group WHERE group_qliq_id != ?)";
			// Both placeholders get the same group id: one for the membership test and one for the
			// exclusion of other groups.
			Cursor cr = db.rawQuery(sql,
					new String[] { qliqId, qliqId });

			if (cr != null) {
				cr.moveToFirst();
				cr.close();
			}
			long t2 = System.currentTimeMillis();
			Log.d(TAG, "setUsersBelongingToThisGroupOnlyStatusAsDeleted query time: " + (t2-t1));
		} catch (RuntimeException e) {
			Log.e(TAG, "setUsersBelongingToThisGroupOnlyStatusAsDeleted failed:", e);
		}
	}

	/**
	 * Sorts, and returns null for an empty list because no header row is requested.
	 */
	public static MatrixCursor getQliqUsersToCursor(List<IRecipient> users) {
		return getQliqUsersToCursor(users,true,false);
	}

	/**
	 * Sorting reorders the caller's list in place. With omitDocInfo an empty list still yields a
	 * cursor holding only the header row; without it an empty list returns null. Recipients that
	 * are neither QliqUser nor QliqGroup are skipped.
	 */
	public static MatrixCursor getQliqUsersToCursor(List<IRecipient> users, boolean sort, boolean omitDocInfo) {
		if(users.size() == 0 && !omitDocInfo)
			return null;
		if(sort)
			Collections.sort(users, sRecipientComparator);
		
		// Positions in this array are read back by index in cursorToMatrixUser and
		// cursorToMatrixGroup, so the order must not change: contact_id is index 2, the contact
		// type is 19, and the group fields run from 20 to 28.
		String[] columns = new String[] { "_id", "qliq_id", "contact_id", "contact_id1", "npi",
				"credentials", "taxonomy_code", "avatar_url", "status", 
				"presence_status", "presence_message", "forwarding_qliq_id", "profession", "qu_matrix_cursor",

				"email", "first_name", "middle_name", "last_name", "mobile", 
				FIELD_TYPE_QLIQ_USER, "parent_qliq_id", "name", "acronym", "open_membership", "belongs",
				"can_broadcast", "can_message", "deleted", "parent_acronym"};
		MatrixCursor matrix = new MatrixCursor(columns);
		// Add header item
		if(omitDocInfo) {
			// Header row whose contact_id is "-1", the same marker group rows use, so
			// cursorToMatrixIRecipient would read it as a group.
			String[] headerCols = new String[]{"0", "-1", "-1", "-1", null, null, null, null, null, null,
					null, null, null, "0", null, null, null, null, null,
					Integer.toString(Contact.QliqContactType.QliqContactTypeQliqUser.toValue()), null, null, null, null, null, null, null, null, null};
			matrix.addRow(headerCols);
		}
		for (IRecipient obj: users) {
			if (obj instanceof QliqUser) {
				QliqUser u = (QliqUser) obj;

				// The qliq id fills both _id and qliq_id. A missing presence status becomes "0",
				// and a missing contact type defaults to the qliq-user type, so index 19 is never
				// null for users.
				String[] vatCols= new String[]{ u.qliqId, u.qliqId, Long.toString(u.contactId), Long.toString(u.contactId), u.npi, 
						u.credentials, u.taxonomyCode, u.avatarUrl, u.status,  
						(u.establishedPresenceStatus != null ? Integer.toString(u.establishedPresenceStatus.getId()) : "0"),
						u.establishedPresenceMessage, u.establishedForwardingQliqId, u.profession,
						
						"0", u.email, u.firstName, u.middleName, u.lastName, u.mobile,
						Integer.toString(
								(u.contactType != null ? u.contactType : Contact.QliqContactType.QliqContactTypeQliqUser).toValue()
								),
						null, null, null, null, null, null, null, null, null
								
					};

				matrix.addRow(vatCols);
			} else if (obj instanceof QliqGroup) {
				QliqGroup g = (QliqGroup) obj;

				// Group rows put "-1" in contact_id, which is how cursorToMatrixIRecipient tells
				// them apart. Booleans are stored as "1" or "0" through getValue, and the acronym
				// fills both acronym and parent_acronym.
				matrix.addRow(
						new String[] { g.qliqId, g.qliqId, "-1", null, g.npi, 
								null, g.taxonomyCode, null, null, 
								null, null, null, null, "0",

									null, null, null, null, null, //template for user
								null, g.parentQliqId, g.name, g.acronym,
								getValue(g.openMembership), getValue(g.belongs),
								getValue(g.canBroadcast), getValue(g.canMessage), getValue(g.isDeleted),//template for group
								g.acronym	
							});
			}
		}

		return matrix;
	}

	public static String getValue(boolean value) {
		return value ? "1" : "0";
	}

	public static boolean saveUser(QliqUser user) {
		return saveUser(user, true);
	}

	/**
	 * Exceptions from the save are logged rather than thrown. The broadcast carrying the user's id
	 * goes out whether or not saveUserEx returned true.
	 */
	public static boolean saveUser(QliqUser user, boolean sendBroadcast) {
		boolean bRes = false;
		try {
			bRes = saveUserEx(user, user.email);
			if (sendBroadcast) {
				Intent intent = new Intent(USER_MODIFIED_BROADCAST);
				intent.putExtra(QLIQ_USER_ID_PARAM, user.qliqId);
				QliqApplication.sendLocalBroadcast(intent);
			}

		} catch (RuntimeException e) {
			Log.e(TAG, "saveUser error: " + e.getMessage());
		}
		return bRes;
	}

	public static boolean deleteUser(String qliqUserId) {
		boolean bRes = false;
		try {
			long t1 = System.currentTimeMillis();
			IDbAdapter db = DbUtil.getWritableDatabase();
			// True only when at least one row matched the id. The whole user cache is then cleared
			// rather than the one entry, and the not-found set is left unchanged.
			bRes = db.delete(DB_TABLE_QLIQ_USER, "qliq_id = ?", new String[] { qliqUserId }) > 0;
			if (bRes) {
				sUsersCache.clear();
				QliqApplication.sendLocalBroadcast(new Intent(USER_MODIFIED_BROADCAST));
			}
			long t2 = System.currentTimeMillis();
			Log.d(TAG, "deleteUser query time: " + (t2-t1));

		} catch (RuntimeException e) {
			Log.e(TAG, "deleteUser failed:", e);
		}		
		return bRes;
	}

	public static QliqUser getUserWithId(String qliqId) {
		return getUserWithId(qliqId, true);
	}

	/**
	 * Order: my user, then the cache when useCache is set, then the not-found set, which is
	 * checked even when useCache is false, then the view. A found user is cached, and an empty
	 * result records the id as absent. A RuntimeException returns null without recording anything.
	 */
	public static QliqUser getUserWithId(String qliqId, boolean useCache) {
		if (mMyUser != null && TextUtils.equals(qliqId, mMyUser.qliqId)) {
			return mMyUser;
		}
		
		QliqUser u = sUsersCache != null && useCache ? sUsersCache.get(qliqId) : null;
		if (u != null) {
			return u;
		}
		
		if (sNotExistUsersCache.containsKey(qliqId)) {
			return null;
		}
		Cursor c = null;

		try {
			System.currentTimeMillis();
			IDbAdapter db = DbUtil.getReadableDatabase();
			// The constant type column is added so cursorToFullQliqUser sets contactType to the
			// qliq-user type.
			c = db.rawQuery("select *, "
					+ Integer.toString(Contact.QliqContactType.QliqContactTypeQliqUser.toValue())
					+ " " + QliqUserDAO.FIELD_TYPE_QLIQ_USER 
					+ " from " + QliqUserDAO.DB_VIEW_QLIQ_USER + " WHERE qu_qliq_id = ?", new String[] { qliqId });

			if (c.moveToFirst()) {
				u = cursorToFullQliqUser(c, "qu_");
			}

			if (u != null) {
				sUsersCache.put(qliqId, u);
				sNotExistUsersCache.remove(qliqId);
			} else {
				sNotExistUsersCache.put(qliqId, true);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}
		return u;
	}

	/**
	 * Looks the user up by contact id in the view, with no cache in front. Returns null when there
	 * is no row or the query throws.
	 */
	public static QliqUser getUserWithContactId(long contactId) {
		Cursor c = null;

		QliqUser u = null;
		try {
			long t1 = System.currentTimeMillis();

			IDbAdapter db = DbUtil.getReadableDatabase();

			c = db.rawQuery("select *, "
					+ Integer.toString(Contact.QliqContactType.QliqContactTypeQliqUser.toValue())
					+ " " + QliqUserDAO.FIELD_TYPE_QLIQ_USER 
					+ " from " + QliqUserDAO.DB_VIEW_QLIQ_USER + " WHERE qu_contact_id = ?", 
					new String[] { String.valueOf(contactId) });

			if (c.moveToFirst()) {
				u = cursorToFullQliqUser(c, "qu_");
			}

			long t2 = System.currentTimeMillis();
			Log.d(TAG, "getUserWithContactId query time: " + (t2-t1));

		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}
		return u;
	}

	/**
	 * No constant type column is selected here, so contactType is not set from the cursor. Returns
	 * null when no row has that email or the query fails.
	 */
	public static QliqUser getUserWithEmail(String email) {
		Cursor c = null;

		QliqUser u = null;
		try {
			IDbAdapter db = DbUtil.getReadableDatabase();

			c = db.rawQuery("select * from " + QliqUserDAO.DB_VIEW_QLIQ_USER 
					+ " WHERE qu_email = ?", new String[] { email });

			if (c.moveToFirst()) {
				u = cursorToFullQliqUser(c, "qu_");

			}

		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}
		return u;
	}
	/**
	 * A limit of 0 adds no limit or offset clause, so every matching row is returned.
	 */
	public static Cursor getAllUsersEx(CharSequence filter, int type, boolean checkFavoriteContacts, String localGroupName){
		return getAllUsersEx(filter, type, checkFavoriteContacts, localGroupName, 0, 0);
	}
	
	/**
	 * Returns a cursor already moved to its first row, so callers read row 0 before advancing.
	 * Returns null if the query throws before the cursor is created. localGroupName, when given,
	 * is the only bound parameter.
	 */
	private static Cursor getAllUsersEx(CharSequence filter, int type, 
			boolean checkFavoriteContacts, String localGroupName, int limit, int offset) {
		Cursor c = null;
		try {
			long t1 = System.currentTimeMillis();

			boolean filterByName = localGroupName != null;

			String sql;

			int userType = Contact.QliqContactType.QliqContactTypeQliqUser.toValue();

			//Building where clause by status type
			String condition;
			// The presence filters exclude only deleted users, while the default case also hides
			// qliqstor, qliqdirect and service users. FILTER_ANDROID also lands in the default
			// case, but its query below does not use this condition.
			switch (type) {
			case (QliqUserDAO.FILTER_AVAILABLE):{
				condition = " where (qliq_user.status != 'deleted') "
						+ " and (qliq_user.presence_status = "
						+ Integer.toString(QliqUser.EstablishedPresenceStatus.ONLINE.getId())
						+ ") ";
				break;
			}
			case (QliqUserDAO.FILTER_DND):{
				condition = " where (qliq_user.status != 'deleted') "
						+ " and (qliq_user.presence_status = "
						+ Integer.toString(QliqUser.EstablishedPresenceStatus.DO_NOT_DISTURB.getId())
						+ ") ";
				break;
			}
			case (QliqUserDAO.FILTER_AWAY):{
				condition = " where (qliq_user.status != 'deleted') "
						+ " and (qliq_user.presence_status = "
						+ Integer.toString(QliqUser.EstablishedPresenceStatus.AWAY.getId())
						+ ") ";
				break;
			}
			case (QliqUserDAO.FILTER_PENDING):{
				condition = " where (qliq_user.status != 'deleted') " +
										" and (qliq_user.status = 'pending') ";
				userType = Contact.QliqContactType.QliqContactTypeQliqUser.toValue();
				break;
			}
			default:
				condition = " where (qliq_user.status != 'deleted') "
						+ " and (qliq_user.status != 'qliqstor')"
						+ " and (qliq_user.status != 'qliqdirect')"
						+ " and (qliq_user.service != 1) ";
				break;
			}

			// The signed-in user never appears in the results; the id is written into the SQL as a
			// literal.
			String myQliqId = getMyUserId();
			if (myQliqId != null)
				condition += " and (qliq_user.qliq_id <> '" + myQliqId + "') ";

			String addressBookFilterCondition = "";

			if (filter != null && filter.length() != 0) {
				// quotes are doubled so the text stays inside the SQL literal
				String filterText = filter.toString().replace("'", "''");
				// Prefix match in either name order. Example: the filter "Ann L" matches first
				// name Ann with last name Lee through "Ann Lee", and "Lee A" matches the same user
				// through "Lee Ann".
				condition += " and" + 
						" ( ((qliq_user.first_name || ' ' || qliq_user.last_name) like '" + filterText + "%') or"
						+"        ((qliq_user.last_name || ' ' || qliq_user.first_name) like '" + filterText + "%')) ";

				addressBookFilterCondition = " where" + 
				" ( ((address_book.first_name || ' ' || address_book.last_name) like '" + filterText + "%') or"
				+"        ((address_book.last_name || ' ' || address_book.first_name) like '" + filterText + "%')) ";
			}

			// The selected column is the constant 0 unless favourites are checked. A local list
			// name overrides the favourites test because it is assigned last, and it supplies the
			// "?" bound to localGroupName.
			String favoritePresense = " , " + Integer.toString(0) + " " + QliqUserDAO.FIELD_SELECTED_QLIQ_USER;
			if (checkFavoriteContacts) {
				favoritePresense = ", ifnull((select contact_id"
						+ " from favorite_contacts" 
						+ "           where contact_id = qliq_user.contact_id" 
						+ " and contact_type = " + Integer.toString(userType)
						+ " limit 1), 0) " + QliqUserDAO.FIELD_SELECTED_QLIQ_USER;
			}
			if (filterByName) {
				favoritePresense = ", ifnull((select contact_id" 
						+ " from contact_local_list join local_list" 
						+ "          on (contact_id = qliq_user.contact_id "
						+" and list_id = id and name = ?) limit 1), 0) " + QliqUserDAO.FIELD_SELECTED_QLIQ_USER;
			}
			
			// load user from Android address book
			if (type == QliqUserDAO.FILTER_ANDROID) {
				sql = "select " + ContactGroupDAO.getFieldsForAndroidUser(Contact.QliqContactType.QliqContactTypeAddressBookContact.toValue()) +
						" from address_book" + addressBookFilterCondition;
			} else {
				// Adds the name of one group the user belongs to, taken by limit 1 with no
				// ordering, as the group column.
				String groupFields = ", ( select b.name from user_group a join qliq_group b" +
				"                           on (a.user_qliq_id =  " + QliqUserDAO.DB_TABLE_QLIQ_USER + ".qliq_id" +
				"                           and b.qliq_id = a.group_qliq_id) limit 1" 
				+ "   ) " + QliqUserDAO.FIELD_GROUP_QLIQ_USER;

				sql = " select " + ContactGroupDAO.getFieldsForQliqUser(userType) + favoritePresense + 
					groupFields +
					" from " + QliqUserDAO.DB_TABLE_QLIQ_USER + " left join contact"
					+ " on (" + QliqUserDAO.DB_TABLE_QLIQ_USER + ".contact_id" +
					" = contact.contact_id)" +condition; 
			}

 			String[] params = null;
			if (filterByName) {
				params = new String[] { localGroupName };
			}
			String sOffsetLimit = "";
			if (limit > 0) {
				sOffsetLimit = " limit " + Integer.toString(limit) + " offset " + Integer.toString(offset);
			}
			
			if (type == QliqUserDAO.FILTER_ANDROID) {
				c = DbUtil.getReadableDatabase().rawQuery(sql + ContactGroupDAO.getOrderForAndroidUser() + sOffsetLimit, params);
			} else {
				c = DbUtil.getReadableDatabase().rawQuery(sql + ContactGroupDAO.getOrderForQliqUser() + sOffsetLimit, params);
			}
			
			if (c != null) {
				c.moveToNext();
			}
			long t2 = System.currentTimeMillis();
			Log.d(TAG, "getAllUsersEx query time: " + (t2-t1));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Reads at most two rows, so a count above 1 means the table holds two or more users, my own
	 * row included.
	 */
	public static boolean hasMoreThenOneUser() {
		boolean bRes = false;

		try {
			long t1 = System.currentTimeMillis();
			Cursor c = DbUtil.getReadableDatabase().rawQuery("SELECT qliq_id FROM qliq_user LIMIT 2", null);
			if (c.moveToNext() && c.getCount() > 1) {
				bRes = true;
			}
			c.close();
			long t2 = System.currentTimeMillis();
			Log.d(TAG, "hasMoreThenOneUser query time: " + (t2-t1));
		} catch (RuntimeException e) {
			Log.e(TAG, "hasMoreThenOneUser failed:", e);
		}
		return bRes;
	}

	/**
	 * Reads by position, so the query must return columns in exactly this order. Indexes 10 and 11
	 * are skipped, the contact type is at 12, and middle_name is last at 16.
	 */
	public static QliqUser cursorToSummaryQliqUser(Cursor c) {
		QliqUser u = new QliqUser();

		int i = 0;
		u.qliqId = c.getString(i++);
		u.contactId = c.getLong(i++);

		u.profession = c.getString(i++);
		u.credentials = c.getString(i++);

		u.firstName = c.getString(i++);
		u.lastName = c.getString(i++);
		u.status = c.getString(i++);

		u.avatarUrl = c.getString(i++);
		u.establishedPresenceMessage = c.getString(i++);
		u.establishedPresenceStatus = QliqUser.EstablishedPresenceStatus.fromId(c.getInt(i++));

		// skipping two columns that are not read
		i++;
		i++;

		// Contact.FIELD_TYPE_QLIQ_USER
		u.contactType = Contact.QliqContactType.fromValue(c.getInt(i++));
		u.pagerInfo = c.getString(i++);
		u.isPagerUser = c.getInt(i++) > 0;
		u.service = c.getInt(i++) > 0;
		u.middleName = c.getString(i++);

		return u;
	}

	// column 0 holds the address book id, used both as qliq id and contact id
	public static QliqUser cursorToAndroidUser(Cursor cr) {
		QliqUser u = new QliqUser();
		int i = 0;
		u.qliqId = cr.getString(i);
		u.contactId = cr.getInt(i++);

		u.firstName = cr.getString(i++);
		u.lastName = cr.getString(i++); 
		u.mobile = cr.getString(i++); 
		u.phone = cr.getString(i++); 
		u.email = cr.getString(i++);
		u.avatarUrl = cr.getString(i++);

		u.contactType = Contact.QliqContactType.QliqContactTypeAddressBookContact;

		return u;
	}

	// mCursor must not be NULL
	private static Contact cursorToContact(Cursor mCursor, String table) {
		Contact c = new Contact();

		c.contactId = mCursor.getInt(mCursor.getColumnIndexOrThrow(table + "contact_id"));
		if (mCursor.getColumnIndex(table + "email") != -1) {
			c.email = mCursor.getString(mCursor.getColumnIndexOrThrow(table + "email"));
		}
		c.firstName = mCursor.getString(mCursor.getColumnIndexOrThrow(table + "first_name")); 
		if (mCursor.getColumnIndex(table + "middle_name") != -1) {
			c.middleName = mCursor.getString(mCursor.getColumnIndex(table + "middle_name"));
		}
		c.lastName = mCursor.getString(mCursor.getColumnIndexOrThrow(table + "last_name")); 
		if (mCursor.getColumnIndex(table + "address") != -1) {
			c.address = mCursor.getString(mCursor.getColumnIndex(table + "address"));
		}
		if (mCursor.getColumnIndex(table + "city") != -1) {
			c.city = mCursor.getString(mCursor.getColumnIndex(table + "city"));
		}
      
		if (mCursor.getColumnIndex(table + "state") != -1) {
			c.state = mCursor.getString(mCursor.getColumnIndex(table + "state"));
		}
      
		if (mCursor.getColumnIndex(table + "zip") != -1) {
			c.zip = mCursor.getString(mCursor.getColumnIndex(table + "zip"));
		}
		if (mCursor.getColumnIndex(table + "mobile") != -1) {
			c.mobile = mCursor.getString(mCursor.getColumnIndexOrThrow(table + "mobile"));
		}
		if (mCursor.getColumnIndex(table + "phone") != -1) {
			c.phone = mCursor.getString(mCursor.getColumnIndex(table + "phone"));
		}
		if (mCursor.getColumnIndex(table + "fax") != -1) {
			c.fax = mCursor.getString(mCursor.getColumnIndex(table + "fax"));
		}
		c.nameDescription = c.nameDescription = c.lastName + ", " + c.firstName;
		c.simpleName = c.firstName + " " + c.lastName;

		return c;
	}

	/**
	 * Required columns are looked up with getColumnIndexOrThrow and optional ones are checked
	 * first. Name and address fields come from cursorToContact with the same prefix. Example: Ann
	 * Lee with credentials MD gives "Lee, Ann MD".
	 */
	public static QliqUser cursorToFullQliqUser(Cursor mCursor, String aliasPrefix) {
		QliqUser u = new QliqUser();

		u.qliqId = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasPrefix + "qliq_id"));
		u.contactId = mCursor.getLong(mCursor.getColumnIndexOrThrow(aliasPrefix + "contact_id"));

		if (mCursor.getColumnIndex(aliasPrefix + "sip_uri") != -1) {
			u.sipUri = mCursor.getString(mCursor.getColumnIndex(aliasPrefix + "sip_uri")); 
		}

		if (mCursor.getColumnIndex(aliasPrefix + "public_key") != -1) {
			u.publicKey = mCursor.getString(mCursor.getColumnIndex(aliasPrefix + "public_key"));
		}
		if (mCursor.getColumnIndex(aliasPrefix + "npi") != -1) {
			u.npi = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasPrefix + "npi"));
		}
		u.credentials = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasPrefix + "credentials"));
		u.profession = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasPrefix + "profession"));

		if (mCursor.getColumnIndex(aliasPrefix + "taxonomy_code") != -1) {
			u.taxonomyCode = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasPrefix + "taxonomy_code"));
		}

		u.avatarUrl = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasPrefix + "avatar_url"));

		u.status = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasPrefix + "status"));
		u.establishedPresenceStatus = QliqUser.EstablishedPresenceStatus.fromId(mCursor.getInt(
            mCursor.getColumnIndexOrThrow(aliasPrefix + "presence_status")));
		u.establishedPresenceMessage = mCursor.getString(
            mCursor.getColumnIndexOrThrow(aliasPrefix + "presence_message"));
		if (mCursor.getColumnIndex(aliasPrefix + "forwarding_qliq_id") != -1) {
			u.establishedForwardingQliqId = mCursor.getString(
                mCursor.getColumnIndexOrThrow(aliasPrefix + "forwarding_qliq_id"));
		}
		u.pagerInfo = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasPrefix + "pager_info"));
		u.isPagerUser = mCursor.getInt(mCursor.getColumnIndexOrThrow(aliasPrefix + "is_pager_only_user")) > 0;
		u.service = mCursor.getInt(mCursor.getColumnIndexOrThrow(aliasPrefix + "service")) > 0;

		Contact c = cursorToContact(mCursor, aliasPrefix);
		if (c != null) {
			u.email = c.email;

			u.firstName = c.firstName;
			u.middleName = c.middleName;
			u.lastName = c.lastName;
			u.address = c.address;
			u.city = c.city;
			u.state = c.state;
			u.zip = c.zip;
			u.mobile = c.mobile;
			u.phone = c.phone;
			u.fax = c.fax;

			if (u.credentials != null && u.credentials.length() > 0) {
				u.nameDescription = u.lastName + ", " + u.firstName + " " + u.credentials;
			} else {
				u.nameDescription = u.lastName + ", " + u.firstName;
			}

			u.simpleName = u.firstName + " " + u.lastName;

			// These computed columns are looked up without the prefix, and contactType, selected
			// and groupName stay at their defaults when a query does not select them.
			int colIdx = mCursor.getColumnIndex(FIELD_TYPE_QLIQ_USER);
			if (colIdx != -1) {
				u.contactType = Contact.QliqContactType.fromValue(mCursor.getInt(colIdx));
			}
			colIdx = mCursor.getColumnIndex(FIELD_SELECTED_QLIQ_USER);
			if (colIdx != -1) {
				u.selected = mCursor.getInt(colIdx) != 0;
			}

			colIdx = mCursor.getColumnIndex(FIELD_GROUP_QLIQ_USER);
			if (colIdx != -1) {
				u.groupName = mCursor.getString(colIdx);
			}

		}

		return u;
	}

	/**
	 * Reads a user row from the getQliqUsersToCursor layout by index. isQliqUsers is true when the
	 * contact id is below 45000.
	 */
	public static QliqUser cursorToMatrixUser(Cursor cursor) {
		QliqUser user = new QliqUser();
		user.qliqId = cursor.getString(1);
		user.contactId = cursor.getLong(2);
		user.profession = cursor.getString(12);
		user.credentials = cursor.getString(5);
		user.mobile = cursor.getString(18);
		user.npi = cursor.getString(4);
		user.taxonomyCode = cursor.getString(6);
		user.status = cursor.getString(8);
		user.avatarUrl = cursor.getString(7);
		user.establishedPresenceMessage = cursor.getString(10);
		user.establishedPresenceStatus = QliqUser.EstablishedPresenceStatus.fromId(cursor.getInt(9));
		user.establishedForwardingQliqId = cursor.getString(11);
		user.email = cursor.getString(14);
		user.firstName = cursor.getString(15);
		user.lastName = cursor.getString(17);
		user.mobile = cursor.getString(18);
		user.contactType = Contact.QliqContactType.fromValue(cursor.getInt(19));
		user.isQliqUsers = user.contactId < 45000;
		return user;		
	}

	/**
	 * Group booleans were stored as "1" or "0" by getValue, so only 1 reads as true.
	 */
	private static QliqGroup cursorToMatrixGroup(Cursor cursor) {
		QliqGroup g = new QliqGroup();
        g.qliqId = cursor.getString(1);
		g.npi = cursor.getString(4);
		g.taxonomyCode = cursor.getString(6);
		g.parentQliqId = cursor.getString(20);	
        g.name = cursor.getString(21);
		g.acronym = cursor.getString(22);	
        g.openMembership = cursor.getInt(23) == 1;
		g.belongs = cursor.getInt(24) == 1;
		g.canBroadcast = cursor.getInt(25) == 1;
		g.canMessage = cursor.getInt(26) == 1;
		g.isDeleted = cursor.getInt(27) == 1;		
		return g;
	}
	
	/**
	 * A contact_id of -1 marks a group row, and any other value is read as a user.
	 */
	public static IRecipient cursorToMatrixIRecipient(Cursor cursor) {
		if (cursor.getLong(2) != -1) {
			return cursorToMatrixUser(cursor);
		} else {
			return cursorToMatrixGroup(cursor);
		}
	}

}
