/*
 * Builds SQLite queries and cursors for contact-group lists and their members, and turns group
 * rows into ContactGroup objects. getCursorContactGroupList produces the group list for one of
 * three filters: organisation groups with a pending-invitations row, local lists, or on-call
 * groups built in memory. cursorToContactGroup then maps each of those rows to a ContactGroup,
 * taking its badge count from shared preferences. The member queries for qliq groups and local
 * lists share the column list from getFieldsForQliqUser and the ordering from getOrderForQliqUser,
 * and getNameOfMembers reads up to four display names from their cursors. setAddressBookContacts
 * copies device address book entries into the address_book table inside one transaction.
 */
package com.bravilin.services.db;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.OnCallGroups;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.utils.Log;
import com.bravilin.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContactGroupDAO {
	private static final String TAG = ContactGroupDAO.class.getSimpleName();
	public static final String DB_TABLE_ADDRESS_BOOK = "address_book";
	private static final String DB_VIEW_QLIQ_GROUP_AND_SIP_CONTACT = "qliq_group_and_sip_contact";
	
	/**
	 * Column alias for the join button state. In the organisation query it is 0 for an open,
	 * undeleted group the user does not belong to, 1 for one the user belongs to, and null for
	 * every other row.
	 */
	public static final String FIELD_CAN_SHOW_BUTTON = "can_show_button";
	
    /**
     * Values accepted by getCursorContactGroupList. Any other value makes it return null without
     * running a query.
     */
    public static final int FILTER_ORG_GROUPS = 0;
    public static final int FILTER_MY_GROUPS = 1;
    public static final int FILTER_ON_CALL = 2;
	
	/**
	 * Codes written into the type column of group rows. cursorToContactGroup maps them back to
	 * ContactGroupType, and the outer ORDER BY type puts pending invitations (0) before user
	 * groups (6).
	 */
	private final static int pendingInvitations = 0;
	private final static int allContacts = 2;
	private final static int userGroup = 6;
	private final static int androidContacts = 4;
	private static final int localGroup = 8;
    private static final int onCallGroup = 16;

	/**
	 * Expects the name, acronym, _id and type columns produced by getCursorContactGroupList and
	 * throws if any of them is missing. A type code outside the mapped ones leaves type and
	 * badgeCounter at their defaults.
	 */
	public static ContactGroup cursorToContactGroup(Cursor mCursor, Context ctx) {
		ContactGroup contactGroup = new ContactGroup();
		contactGroup.name = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
		contactGroup.acronim = mCursor.getString(mCursor.getColumnIndexOrThrow("acronym"));
		contactGroup.id = mCursor.getString((mCursor.getColumnIndexOrThrow("_id")));		
		// When the row has a calc_acronym column, its value replaces acronym even if that value is
		// null, as it is on the pending-invitations row.
		if (mCursor.getColumnIndex("calc_acronym") != -1) {
			contactGroup.acronim = mCursor.getString(mCursor.getColumnIndexOrThrow("calc_acronym"));
		}
		int contactType = mCursor.getInt(mCursor.getColumnIndexOrThrow("type"));

        SharedPreferences prefs=  PreferenceManager.getDefaultSharedPreferences(ctx);
		if (contactType == pendingInvitations) {
			contactGroup.type = ContactGroup.ContactGroupType.PendingInvitations;
            contactGroup.badgeCounter = prefs.getInt("new_invite_count", 0);
		} else if (contactType == allContacts) {
			contactGroup.type = ContactGroup.ContactGroupType.AllContacts;
            contactGroup.badgeCounter = prefs.getInt("new_contacts_count", 0);
		} else if (contactType == androidContacts) {
			contactGroup.type = ContactGroup.ContactGroupType.AndroidContacts;
			contactGroup.badgeCounter = 0;
		} else if (contactType == userGroup) {
			contactGroup.type = ContactGroup.ContactGroupType.UserGroup;
            // The badge is the number of strings stored in preferences under the group's name as
            // key.
            Set<String> sResult = PreferenceUtils.getStringSet(ctx, contactGroup.name);
            contactGroup.badgeCounter = sResult.size();
        } else if (contactType == localGroup) {
            contactGroup.type = ContactGroup.ContactGroupType.LocalList;
            contactGroup.badgeCounter = 0;
        } else if (contactType == onCallGroup) {
            contactGroup.type = ContactGroup.ContactGroupType.OnCallGroup;
            contactGroup.badgeCounter = 0;
		}
		return contactGroup;
	}

	/**
	 * Supplies a null placeholder for can_show_button so that every arm of the UNION ALL has the
	 * same seven columns.
	 */
	public static String getDefValueCanShowButtonInQuery() {

		return " null " + FIELD_CAN_SHOW_BUTTON;
	}


	public static Cursor getCursorContactGroupList(CharSequence constraint,
                                                   Context ctx, int groupListFilter) {
		Cursor mCursor = null;
		try {
			long tStart = System.currentTimeMillis();
			
			String sqlWhere = "";
			// Percent signs in the user text are prefixed with the escape character declared in
			// the LIKE clause, so they match literally, and quotes are doubled to stay inside the
			// literal. For example, input a%b'c becomes like 'a¤%b''c%' escape '¤'.
			if (constraint != null && constraint.length() != 0) {
				sqlWhere = " where (name like '"
						+ constraint.toString().replaceAll("%", "¤%").replace("'", "''") + "%' escape '¤')";
			}
            // the user filter applies only to the group rows, not to the pending invitations row
            String sqlWhereUser = sqlWhere;
            // When a current user exists, only groups that user is linked to through user_group
            // are returned. The condition is joined with "and" if a name filter is already
            // present, or starts a new where clause otherwise.
            if (null != QliqUserDAO.getMyUser()) {
                if (!TextUtils.isEmpty(sqlWhere)) {
                    sqlWhereUser = sqlWhere + " and (user_qliq_id = " + QliqUserDAO.getMyUser().qliqId + ") ";
                } else {
                    sqlWhereUser = " where (user_qliq_id = " + QliqUserDAO.getMyUser().qliqId + ") ";
                }
            }
			String sql = "";
            switch (groupListFilter) {
                case FILTER_ORG_GROUPS : {
                    // The pending-invitations row is a constant row with type 0 and _id 0. It also
                    // gets sqlWhere, so it is shown only while its localised label still matches
                    // the typed prefix. calc_acronym is null for top-level groups (no
                    // parent_qliq_id), while calc_acronym2 always carries the group's calc_acronym
                    // and serves as a sort key.
                    sql = "select '" + ctx.getString(R.string.pending_invitations)
                            + "' as name, "
                            + Integer.toString(pendingInvitations)
                            + " as type, null acronym,  null calc_acronym, "
                            + " null calc_acronym2, " + getDefValueCanShowButtonInQuery() + ", " +
                            "0 _id " + sqlWhere + " union all  "
                            +
                            // ContactGroup rows
                            " select name, "
                            + Integer.toString(userGroup)
                            + ", qg.acronym,  case when qg.parent_qliq_id is null then null else qg.calc_acronym end calc_acronym,  qg.calc_acronym calc_acronym2, "
                            + " case when (qg.deleted = 0 AND qg.open_membership = 1 AND qg.belongs = 0) then 0 "
                            + "     when (qg.deleted = 0 AND qg.open_membership = 1 AND qg.belongs = 1) then 1 "
                            + "     else null "
                            + " end " + FIELD_CAN_SHOW_BUTTON + " , qg.qliq_id _id "
                            + " from user_group join qliq_group_and_sip_contact qg  "
                            + " on (user_group.group_qliq_id = qg.qliq_id) " + sqlWhereUser + "";
                    break;
                }
                case FILTER_MY_GROUPS: {
                    // Local lists take type 8, and their own id becomes _id. They have no acronyms
                    // and no button state.
                    sql = " select name, " + localGroup + " as type, null acronym, " +
                            " null calc_acronym,  null calc_acronym2, " + getDefValueCanShowButtonInQuery() + ", id _id" +
                            " from local_list" + sqlWhere;
                    break;
                }
                case FILTER_ON_CALL: {
                    // On-call groups are built in memory rather than queried, using a column set
                    // that differs from the SQL branches. Matching is a case-insensitive prefix
                    // test, an empty constraint keeps every group that has a name, and the cursor
                    // is returned straight away without the shared ordering or the timing log.
                    // Missing group data yields null.
                    OnCallGroups onCallGroups = QliqGroupDAO.getOnCallGroups();
                    if (onCallGroups != null && onCallGroups.message != null && onCallGroups.message.groups != null) {
                        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "qliq_id", "name", "type", "acronym", "calc_acronym", "qu_contact_id1", FIELD_CAN_SHOW_BUTTON});
                        for (QliqGroup group : onCallGroups.message.groups) {
                            if (group.name != null && (TextUtils.isEmpty(constraint) || group.name.toUpperCase().startsWith(constraint.toString().toUpperCase()))) {
                                matrixCursor.addRow(new String[]{group.qliqId, group.qliqId, group.name, String.valueOf(onCallGroup), null, null, group.qliqId, null});
                            }

                        }
                        matrixCursor.moveToFirst();
                        return matrixCursor;
                    }
                    return null;
                }
                default :
                    return null;
            }

			// Wrapping the union in an outer select applies one ordering to all arms: by type
			// code, then calc_acronym2, calc_acronym, and case-insensitive name.
			sql = "select * from (" + sql + ") order by type, calc_acronym2, calc_acronym, upper(name) ";

			// No arguments are bound here because every value is already inlined into the SQL
			// text.
			mCursor = DbUtil.getReadableDatabase().rawQuery(sql, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}

			long tEnd = System.currentTimeMillis() - tStart;
			Log.d(TAG, "getCursorContactGroupList query time: " + tEnd);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Aliases the address book contact_id as both _id and qliq_id, and adds the given type code as
	 * the constant column type_qliq_user.
	 */
	public static String getFieldsForAndroidUser(int contactType) {
		return " ADDRESS_BOOK.*, ADDRESS_BOOK.contact_id _id, ADDRESS_BOOK.contact_id qliq_id, "
				+ Integer.toString(contactType) + " type_qliq_user ";
	}
	
	/**
	 * The shared column list for the member queries. _id is the qliq_id, and qu_contact_id1 comes
	 * from the left-joined contact table, so it is null when no contact row matches.
	 */
	public static String getFieldsForQliqUser(int contactType) {
		return "   qliq_user.qliq_id, qliq_user.contact_id, qliq_user.profession, qliq_user.credentials, qliq_user.first_name, qliq_user.last_name, qliq_user.status, qliq_user.avatar_url " +
                " , qliq_user.presence_message, qliq_user.presence_status, qliq_user.qliq_id _id , contact.contact_id qu_contact_id1, " 
                + Integer.toString(contactType) + " type_qliq_user, qliq_user.pager_info, qliq_user.is_pager_only_user, qliq_user.service, qliq_user.middle_name ";
	}

	public static String getOrderForAndroidUser() {
		return " order by ADDRESS_BOOK.last_name collate nocase, ADDRESS_BOOK.first_name collate nocase";
	}
	
	public static String getOrderForQliqUser() {
		return " order by qliq_user.last_name collate nocase, qliq_user.first_name collate nocase";
	}	

	/**
	 * Returns members of one qliq group through user_group, optionally excluding the current user,
	 * and filters on a name prefix matched against both "first last" and "last first". When
	 * hasNumberRows is true the result is capped at four rows, which is enough for
	 * getNameOfMembers.
	 */
	public static Cursor getQliqGroupContacts(CharSequence constraint, String contactGroupId, boolean hasNumberRows) {
		Cursor mCursor = null;
		try {
			long tStart = System.currentTimeMillis();
			String groupByName = "";
			if (constraint != null && constraint.length() != 0) {
				groupByName = " and ( ((qliq_user.first_name || ' ' || qliq_user.last_name) like '"
						+ constraint.toString().replace("'", "''") + "%') or " +
                            "       ((qliq_user.last_name || ' ' || qliq_user.first_name) like '"
						+ constraint.toString().replace("'", "''") + "%')) ";
			}
			int qliqUserType = Contact.QliqContactType.QliqContactTypeQliqUser.toValue();

            String sWhereUnMe = "";
            String myUserId = QliqUserDAO.getMyUserId();
            if (!TextUtils.isEmpty(myUserId)) {
                // This adds the second placeholder. rawQuery needs one bound value per
                // placeholder, in order: the group id first, then the current user id.
                sWhereUnMe = " and (user_qliq_id <> ?) ";
            }


			String sql = " select " + getFieldsForQliqUser(qliqUserType) + " from qliq_user join user_group"
					+ " on (qliq_id = user_qliq_id)"
					+ " left join contact" +
					" on (qliq_user.contact_id = contact.contact_id)"
					+ " where group_qliq_id = ? " + sWhereUnMe + groupByName + getOrderForQliqUser();
			if (hasNumberRows) {
				sql = sql + " limit " + Integer.toString(4);
			}
            if (null != QliqUserDAO.getMyUser()) {
                // Supplies the user id for the exclusion placeholder added above.
                mCursor = DbUtil.getReadableDatabase().rawQuery(sql, new String[] { contactGroupId, myUserId });
            } else {
                mCursor = DbUtil.getReadableDatabase().rawQuery(sql, new String[] { contactGroupId });
            }
			if (mCursor != null) {
				mCursor.moveToFirst();
			}

			String sHasNumberRows = "";
            if (hasNumberRows) {
                sHasNumberRows = "true ";
            } else {
                sHasNumberRows = "false ";
            }
			long tEnd = System.currentTimeMillis() - tStart;
			Log.d(TAG, "getQliqGroupContacts query time: contactGroupId = "
                    + contactGroupId + "; constraint = " + constraint +
                    "; limitForLetter = " + sHasNumberRows + "; Time = " + tEnd);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Searches users across all groups: only users present in user_group are returned, and the
	 * current user is left out when known. group_qliq_user holds the name of one group the user
	 * belongs to, picked by the limit 1 subquery.
	 */
	public static Cursor getQliqGroupContacts(CharSequence constraint) {
		Cursor mCursor = null;
		try {
			long tStart = System.currentTimeMillis();
			String groupByName = "";
			if (constraint != null && constraint.length() != 0) {
				groupByName = " and ( ((qliq_user.first_name || ' ' || qliq_user.last_name) like '"
						+ constraint.toString().replace("'", "''") + "%') or " +
                                "       ((qliq_user.last_name || ' ' || qliq_user.first_name) like '"
						+ constraint.toString().replace("'", "''") + "%')) ";
			}
			int qliqUserType = Contact.QliqContactType.QliqContactTypeQliqUser.toValue();
			String myUser = "";
            if (null != QliqUserDAO.getMyUser()) {
                // ifnull turns a null qu_qliq_id into an empty string before comparing. Without
                // it, the comparison would yield null and drop those rows.
                myUser = " and (ifnull(qu_qliq_id, '') <> '" + QliqUserDAO.getMyUser().qliqId + "') ";
            }

			String sql = "select " + Integer.toString(qliqUserType)
					+ " type_qliq_user, " +
							"  (select a.qg_name from v_qliq_group" +
                        " a join user_group b" + 
                        "     on (a.qg_qliq_id = b.group_qliq_id and b.user_qliq_id = v_qliq_user.qu_qliq_id)" +
                            " limit 1" +
                            "  ) group_qliq_user " +
							", * from v_qliq_user where (qu_qliq_id in " +
                        "(select distinct user_qliq_id from user_group)) " + 
							myUser + groupByName;

			// Rows are sorted case-insensitively by first name, then last name, email and mobile.
			sql = sql + " order by qu_first_name collate nocase, qu_last_name collate nocase,  qu_email collate nocase, qu_mobile collate nocase ";

			mCursor = DbUtil.getReadableDatabase().rawQuery(sql, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}

			long tEnd = System.currentTimeMillis() - tStart;
			Log.d(TAG, "getQliqGroupContacts only constraint query time: " + tEnd);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return mCursor;
	}


	/**
	 * Maps null to an empty string, so address_book columns receive empty text instead of null.
	 */
	public static String getValue(String sValue) {
		if (null == sValue) {
			return "";
		}
		return sValue;
	}

	/**
	 * Runs at most once per cached list: if AddressBook already holds a contact list, the method
	 * returns before touching the database. Otherwise it caches the device entries, then replaces
	 * every address_book row inside one transaction.
	 */
	public static void setAddressBookContacts(ContentResolver contentResolver, Context context) {
        List<Contact> listContact = null;
        AddressBookService addressBookService = new AddressBookService();
        boolean isTransactionBegun = false;
        try {
            long tStart = System.currentTimeMillis();
            AddressBook addressBook = AddressBook.getInstanse(context);
            listContact = addressBook.getListContact();
            if (listContact != null) {
                return;
            }

            List<Contact> allEntries = addressBookService.getAllEntries(contentResolver);
            // The cache is filled before the database write, so even if an insert later fails it
            // stays set and later calls return early.
            addressBook.setListContact(allEntries);

            DbUtil.getReadableDatabase().beginTransaction();
            isTransactionBegun = true;

            Cursor mCursor = DbUtil.getReadableDatabase().rawQuery("delete from " + DB_TABLE_ADDRESS_BOOK, null);
            // moveToFirst makes the delete statement actually run, since a rawQuery statement
            // executes only when its cursor is first read.
            mCursor.moveToFirst();
            mCursor.close();

            boolean isSuccess = true;
            for (Contact contact : allEntries) {
                boolean isContact = DbUtil.update("INSERT INTO " + DB_TABLE_ADDRESS_BOOK
                        + " (contact_id, first_name, last_name, mobile, phone, email) values "
                        + " (?, ?, ?, ?, ?, ?) ",
                        contact.contactId + "", getValue(contact.firstName), getValue(contact.lastName),
                        getValue(contact.mobile), getValue(contact.phone), getValue(contact.email));
                // The first failed insert stops the loop. The transaction is then left unmarked,
                // so endTransaction rolls back the deletes and inserts together.
                if (!isContact) {
                    isSuccess = false;
                    break;
                }
            }
            if (isSuccess) {
                DbUtil.getWritableDatabase().setTransactionSuccessful();
            }
            long tEnd = System.currentTimeMillis() - tStart;
            Log.d(TAG, "setAddressBookContacts query time: " + tEnd);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The transaction is only ended on the path that began it.
            if (isTransactionBegun) {
                DbUtil.getWritableDatabase().endTransaction();
            }
        }
	}

	/**
	 * Returns members of a local list by joining contact_local_list to qliq_user on contact_id.
	 * Deleted users are skipped, and the current user is excluded by contact id when known. Bound
	 * values are the list id, then the current user's contact id, and hasNumberRows caps the
	 * result at four rows.
	 */
	public static Cursor getLocalGroupContacts(CharSequence constraint, String contactGroupId, boolean hasNumberRows) {
		Cursor mCursor = null;
		try {
			String groupByName = "";
			if (constraint != null && constraint.length() != 0) {
				groupByName = " and ( ((qliq_user.first_name || ' ' || qliq_user.last_name) like '"
						+ constraint.toString().replace("'", "''") + "%') or " +
                            "       ((qliq_user.last_name || ' ' || qliq_user.first_name) like '"
						+ constraint.toString().replace("'", "''") + "%')) ";
			}
			int qliqUserType = Contact.QliqContactType.QliqContactTypeQliqUser.toValue();
            String sWhereUnMe = "";
            if (null != QliqUserDAO.getMyUser()) {
                sWhereUnMe = " and (contact_local_list.contact_id <> ?) ";
            }

			String sql = " select " + getFieldsForQliqUser(qliqUserType)
					+ " from contact_local_list join qliq_user"
					+ " on (contact_local_list.contact_id = qliq_user.contact_id) "
					+ " left join contact" +
					" on (qliq_user.contact_id = contact.contact_id) "
					+ " where (qliq_user.status != 'deleted') "
					+ " AND list_id = ? " + sWhereUnMe + groupByName
					+ getOrderForQliqUser();
			if (hasNumberRows) {
				sql = sql + " limit " + Integer.toString(4);
			}
            if (null != QliqUserDAO.getMyUser()) {
                mCursor = DbUtil.getReadableDatabase().rawQuery(sql, new String[] { contactGroupId, Long.toString(QliqUserDAO.getMyUser().contactId) });
            } else {
                mCursor = DbUtil.getReadableDatabase().rawQuery(sql, new String[] { contactGroupId });
            }
			if (mCursor != null) {
				mCursor.moveToFirst();
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Runs the local-list member query with no name filter or row limit and stops at the first
	 * pager user. The cursor is closed before returning, and a null cursor gives false.
	 */
	public static boolean isPagerUsersContainsInGroup(String contactGroupId) {
        boolean isPager = false;
		Cursor mCursor = getLocalGroupContacts("", contactGroupId, false);

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					QliqUser qliqUser = QliqUserDAO.cursorToFullQliqUser(mCursor, "");
					if (qliqUser != null && qliqUser.isPagerUser) {
                        isPager = true;
                        break;
                    }
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return isPager;
	}
    /**
     * Picks the local-list or qliq-group member query from the group type, both limited to four
     * rows, and lets the overload close the cursor. Any Throwable is logged and turns into a null
     * result.
     */
    public static String[] getNameOfMembers(ContactGroup contactGroup) {
        try {
            Cursor mCursor;
            if (contactGroup.type == ContactGroup.ContactGroupType.LocalList) {
                mCursor = getLocalGroupContacts("", contactGroup.id, true);
            } else {
                mCursor = getQliqGroupContacts("", contactGroup.id, true);
            }
            return getNameOfMembers(mCursor, true);
        } catch (Throwable th) {
            Log.e(TAG, "getNameOfMembers failed:", th);
            return null;
        }
    }

	/**
	 * The column prefix is empty when a qliq_id column exists, which is the case for
	 * getFieldsForQliqUser rows, and "qu_" otherwise, for v_qliq_user rows. The size check runs
	 * before each add, so names are added at sizes 0 to 3 and the fifth row breaks the loop,
	 * giving at most four names. No names yields null rather than an empty array, and with isClose
	 * false the caller keeps the cursor open.
	 */
	public static String[] getNameOfMembers(Cursor mCursor, boolean isClose) {
		List<String> list = new ArrayList<String>();
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					QliqUser qliqUser = QliqUserDAO.cursorToFullQliqUser(mCursor, mCursor.getColumnIndex("qliq_id") != -1 ? "" : "qu_");
					if (list.size() > 3) {
                        break;
                    }
					list.add(qliqUser.getDisplayName());
				} while (mCursor.moveToNext());
			}
			if (isClose) {
                mCursor.close();
            }
		}
		if (list.size() <= 0) {
            return null;
        }
		return list.toArray(new String[list.size()]);
	}
}
