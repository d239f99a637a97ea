/*
 * Data access for groups stored in the local SQLite database: group rows in qliq_group,
 * memberships in user_group, the qliqStor user assigned to a group in group_qliqstor, and
 * per-group keys in sip_contact. Group reads go through selectQuery, which joins qliq_group to
 * sip_contact, and each row is turned into a QliqGroup by cursorToGroup; groupToArgs does the
 * reverse for inserts and updates. Writes to a group row are followed by a matching SipContactDAO
 * call, so the two tables are kept in step. On-call groups are not kept in the database but in
 * shared preferences, cached in a static field.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.OnCallGroup;
import com.bravilin.models.qliqconnect.OnCallGroups;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.web.UpdateGroupMembershipService;
import com.bravilin.utils.Log;
import com.bravilin.utils.PreferenceUtils;
import com.bravilin.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QliqGroupDAO {
	
	private static final String TAG = QliqGroupDAO.class.getSimpleName();
	
    public static final String DB_TABLE_QLIQ_GROUP = "qliq_group";
    public static final String DB_VIEW_QLIQ_GROUP = "v_qliq_group";
    public static final String DB_TABLE_USER_GROUP = "user_group";

	public static final String aliasQliqGroupTable = "qg";
	public static final String aliasQliqUserTable = "qu";
	
	public static final String keyGroupsName = "GROUPS";
	
    /**
     * Column order matches the keys written by groupToArgs; selectColumns prefixes them with the
     * "g" alias of qliq_group.
     */
    private static final String[] allGroupColumns = new String[] {
    	"qliq_id", "parent_qliq_id", "name", "acronym", "address", "city", "state", "zip", "phone", "fax", "npi", "taxonomy_code",
    	"open_membership", "belongs", "can_broadcast", "can_message", "deleted",
    };

    /**
     * Selected without a table prefix, so they must not clash with qliq_group column names in the
     * joined query.
     */
    private static final String[] allSipContactColumns = new String[] {
        "sip_uri", "private_key", "public_key",
    };

    private static final String[] allUserGroupColumns = new String[] {
        "user_qliq_id", "group_qliq_id", "access_type",
    };
    
    /**
     * Lazily filled cache of the on-call groups for the process, set by getOnCallGroups on first
     * read and replaced by saveOnCallGroups.
     */
    private static OnCallGroups sOnCallGroups;

    public static final String FIELD_PARENT_ACRONYM = "parent_acronym";
    public static final String FIELD_TYPE_QLIQ_UNION = "type_qliq_union";

    
	/**
	 * Chooses insert or update by first checking for a row with the same qliq_id, so it costs one
	 * extra query; the two-argument overload skips that check when the caller already knows.
	 */
	public static boolean saveGroup(QliqGroup qliqGroup) {
	    
		if (!isGroup(qliqGroup)) {
		    
            long result = createGroup(qliqGroup);
            // The insert result is a row id, so any positive value counts as success.
            return result > 0 ? true : false;
		    
		} else {
		    
		    return updateGroup(qliqGroup);
		}
	}

    public static boolean saveGroup(QliqGroup qliqGroup, boolean isAlreadyExist) {

        if (isAlreadyExist) {
            return updateGroup(qliqGroup);
        } else {
            return createGroup(qliqGroup) > 0;
        }
    }
	
    /**
     * Uses "insert or replace", so a row that clashes on a unique key is replaced instead of
     * failing; returns true unless execSQL throws, and any runtime failure is logged and reported
     * as false.
     */
    public static boolean addUser(QliqUser user, QliqGroup qliqGroup) {

        boolean result = false;

        try {
            long prof = System.currentTimeMillis();

            String sql = "insert or replace into user_group (user_qliq_id, group_qliq_id, access_type)" +
                    " values (?, ?, ?)";

            String user_qliq_id = user.qliqId;
            String group_qliq_id = qliqGroup.qliqId;
            // The access type comes from the group object, not the user, so the caller must set
            // qliqGroup.accessType before calling.
            String access_type = qliqGroup.accessType;

            IDbAdapter db = null;

            db = DbUtil.getWritableDatabase();
            db.execSQL(sql,
                    new String[]{
                            user_qliq_id,
                            group_qliq_id,
                            access_type
                    });

            result = true;

        } catch (RuntimeException e) {
            Log.e(TAG, "addUser error: "+e.getMessage());
        }
        return result;
    }

    /**
     * Same row as addUser but through a plain insert with no exception handling, returning the
     * insert result unchanged.
     */
    public static long addUserToGroup(QliqUser user, QliqGroup qliqGroup) {
        ContentValues vals = new ContentValues();
        vals.put("user_qliq_id", user.qliqId);
        vals.put("group_qliq_id", qliqGroup.qliqId);
        vals.put("access_type", qliqGroup.accessType);
        return DbUtil.getWritableDatabase().insert(DB_TABLE_USER_GROUP, null, vals);
    }

    /**
     * The sip_contact row is saved only when the group insert does not return -1, so a failed
     * insert leaves no orphan key row.
     */
    public static long createGroup(QliqGroup qliqGroup) {
        ContentValues vals = groupToArgs(qliqGroup);
        long result = DbUtil.getWritableDatabase().insert("qliq_group", null, vals);
        if (result > -1) SipContactDAO.save(qliqGroup);
        return result;
    }

	private static QliqGroup cursorToGroup(Cursor mCursor) {
	    return cursorToGroup(mCursor, "");
	}

	/**
	 * Removes the group row and its qliqStor mapping; user_group and sip_contact rows are left
	 * alone, and the result reflects only the qliq_group delete.
	 */
	public static boolean delete(String qliqId) {
		
		boolean result = false; 
		
		result = DbUtil.getWritableDatabase().delete(DB_TABLE_QLIQ_GROUP, "qliq_id = ?", 
				new String[] {qliqId}) > 0;
		
		// remove group from group_qliqstor table
		QliqGroup group = new QliqGroup();
		group.qliqId = qliqId;
		deleteQliqStorForGroup(group);
		
		return result;
	}

    public static boolean deleteQliqStorForGroup(QliqGroup group) {
        boolean result = false;
        result = DbUtil.update("DELETE FROM group_qliqstor WHERE group_qliq_id = ?", group.qliqId);
        return result;
    }

    public static boolean deleteUserFromAllGroups(String userQliqId) {
        boolean result = false;
        try {
            long prof = System.currentTimeMillis();

            result = DbUtil.getWritableDatabase().delete(DB_TABLE_USER_GROUP, "user_qliq_id = ?",
                    new String[]{userQliqId}) > 0;

            Log.d(TAG, "deleteUserFromAllGroups query time: " + (System.currentTimeMillis() - prof));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }
	
	/**
	 * Includes groups whose row has deleted = 0 regardless of sip_contact rows, unlike getGroups
	 * which goes through the inner join of selectQuery; any error is printed and the ids collected
	 * so far are returned.
	 */
	public static HashSet<String> getAllNotDeletedGroupIds() {
		
	    HashSet<String> ids = new HashSet<String>();
	    
	    Cursor mCursor = null;
		try {
			
			mCursor = DbUtil.getReadableDatabase().rawQuery("SELECT qliq_id FROM qliq_group WHERE deleted = 0", 
                    null);
			
			if (mCursor.moveToFirst()) {
				do {
					
				    String qliqId = mCursor.getString(0);
				    ids.add(qliqId);
					
				} while (mCursor.moveToNext());
			}
		
		} catch (Throwable e) {
			
		    e.printStackTrace();
			
		} finally {
			
			if (mCursor != null) mCursor.close();
		} 
		
		return ids;
	}

    /**
     * The table name is placed into the SQL text as is, not bound as an argument; returns 0 when
     * the query fails.
     */
    public static int getCountRecs(String sTableName) {
        int result = 0;
        Cursor c = null;
        try {
            long prof = System.currentTimeMillis();
            c = DbUtil.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + sTableName,
                    null);

            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
            Log.d(TAG, "getCountRecs query time: " + (System.currentTimeMillis() - prof));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
	
	/**
	 * Builds one cursor of groups followed by users for a picker list, either part optional. With
	 * filter "Jo", each name test becomes like 'Jo%', so a user matches on "first last" or "last
	 * first" starting with Jo, and a group matches on its name. Returns null if a query throws.
	 */
	public static Cursor getCursorGroupsAndContacts(CharSequence filter, boolean loadGroups, boolean loadUsers) {
        MergeCursor groupsAndContactsCursor = null;
        try {
            long prof = System.currentTimeMillis();

            Cursor cUser = null;
            Cursor cGroup = null;

            String strWhereNameFilter = "";

            if (loadUsers) {

                if (filter != null && filter.length() != 0) {
                    strWhereNameFilter =
                            " and ( ((qliq_user.first_name || ' ' || qliq_user.last_name) like ? || '%') or " +
                                    "       ((qliq_user.last_name || ' ' || qliq_user.first_name) like ? || '%')) ";
                }


                int contactTypeValue = Contact.QliqContactType.QliqContactTypeQliqUser.toValue();
                String strWhereBase = "";
                if (QliqUserDAO.getMyUser() != null) {
                    // Excludes the signed-in user and users whose status is 'deleted'; only added
                    // when the own user is known, which also decides whether the first placeholder
                    // exists.
                    strWhereBase = " (qliq_user.qliq_id <> ? and qliq_user.status != 'deleted') ";
                }
                String strWhere = "";
                if (!TextUtils.isEmpty(strWhereBase) || !TextUtils.isEmpty(strWhereNameFilter)) {
                    strWhere = " where " + (TextUtils.isEmpty(strWhereBase) ? " 1 = 1 " : strWhereBase) + strWhereNameFilter;
                }

                String sql = " select " + ContactGroupDAO.getFieldsForQliqUser(contactTypeValue) +
                        " from qliq_user" +
                        " left join contact on (qliq_user.contact_id = contact.contact_id) " +
                        strWhere +
                        ContactGroupDAO.getOrderForQliqUser();

                // arguments in the order of the placeholders: own qliq id first, then the name filter
                List<String> userArgs = new ArrayList<String>();
                // Arguments must follow the order of the placeholders: own qliq id first (if
                // present), then the filter twice for the two name forms.
                if (QliqUserDAO.getMyUser() != null) {
                    userArgs.add(QliqUserDAO.getMyUser().qliqId);
                }
                if (filter != null && filter.length() != 0) {
                    userArgs.add(filter.toString());
                    userArgs.add(filter.toString());
                }
                cUser = DbUtil.getReadableDatabase().rawQuery(sql,
                        userArgs.isEmpty() ? null : userArgs.toArray(new String[0]));
            }


            if (loadGroups) {
                // The id is aliased as _id, the column name Android cursor adapters look up;
                // parent_acronym is the parent group's acronym, or the group's own when it has no
                // parent row.
                String sql = " select qliq_group.qliq_id _id, qliq_group.*, " +
                        " case when qparent.acronym is not null then qparent.acronym " +
                        "      else qliq_group.acronym end as parent_acronym " +
                        " from qliq_group left join qliq_group qparent on (qliq_group.parent_qliq_id = qparent.qliq_id) " +
                        " where qliq_group.deleted = 0 ";
                String[] groupArgs = null;
                if (filter != null && filter.length() != 0) {
                    sql += "and (qliq_group.name like ? || '%')";
                    groupArgs = new String[]{filter.toString()};
                } else {
                    // Reached only when the filter is empty, in which case strWhereNameFilter is
                    // still the empty string, so nothing is appended.
                    sql += strWhereNameFilter;
                }
                // Sorts by parent acronym, then group name, both case-insensitive, so subgroups of
                // one parent sit together.
                sql += " order by qparent.acronym collate nocase, qliq_group.name collate nocase ";

                cGroup = DbUtil.getReadableDatabase().rawQuery(sql, groupArgs);
            }

            if (cUser == null && cGroup != null) {
                groupsAndContactsCursor = new MergeCursor(new Cursor[]{cGroup});
            } else if (cUser != null && cGroup == null) {
                groupsAndContactsCursor = new MergeCursor(new Cursor[]{cUser});
            } else {
                // Groups come before users in the merged list.
                groupsAndContactsCursor = new MergeCursor(new Cursor[]{cGroup, cUser});
            }


            groupsAndContactsCursor.moveToFirst();


            Log.d(TAG, "getCursorGroupsAndContacts query time: " + (System.currentTimeMillis() - prof));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return groupsAndContactsCursor;
    }
	
	/**
	 * Reads through the caller's adapter instead of DbUtil; returns null when no sip_contact row
	 * exists for the id, and otherwise a group holding only the two keys.
	 */
	public static QliqGroup getGroupKeys(String qliqId, IDbAdapter writableDb) {
		
	    QliqGroup result = null;
	    
		try {
			
			Cursor cursor = writableDb.rawQuery("SELECT private_key, public_key FROM sip_contact WHERE contact_qliq_id = ?",
					new String[] { qliqId });
			
			if (cursor.moveToFirst()) {
				result = new QliqGroup();
				result.privateKey = cursor.getString(0);
				result.publicKey = cursor.getString(1);
			} 
		
			cursor.close();
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * Returns the first matching row only, or null when none matches or the query fails.
	 */
	public static QliqGroup getGroupWithName(String groupName) {
		
	    QliqGroup resultedGroup = null;
	    
		try {
		
	        long prof = System.currentTimeMillis();
	        
	        Cursor cursor = DbUtil.getReadableDatabase().rawQuery(selectQuery() + " WHERE name = ?", 
					new String[] { groupName });
			
			if (cursor.moveToFirst()) {
				resultedGroup = cursorToGroup(cursor);
			} 
		
			cursor.close();
			
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} 
		
		return resultedGroup;
	}
	
	/**
	 * The g alias is needed here because sip_contact is joined in; a group without a sip_contact
	 * row is not found.
	 */
	public static QliqGroup getGroupWithQliqId(String qliqId) {

	    QliqGroup result = null;
	    
		try {
		
	        long prof = System.currentTimeMillis();
	        
	        Cursor cursor = DbUtil.getReadableDatabase().rawQuery(
	        		selectQuery() +
	        		" WHERE g.qliq_id = ?", 
					new String[] { qliqId });
			
			if (cursor.moveToFirst()) {
				result = cursorToGroup(cursor);
			} 		
		
			cursor.close();
			
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * Only groups not flagged deleted and having a sip_contact row are returned; on error the
	 * groups read so far are kept.
	 */
	public static List<QliqGroup> getGroups() {
		
		List<QliqGroup> groups = new ArrayList<QliqGroup>();
			
		try {
		
            long prof = System.currentTimeMillis();
	        Cursor cursor = DbUtil.getReadableDatabase().rawQuery(selectQuery() + " WHERE deleted = 0", 
					null);
			
			if (cursor.moveToFirst()) {
				do {
					
					QliqGroup qliqGroup = cursorToGroup(cursor);
					groups.add(qliqGroup);
					
				} while (cursor.moveToNext());
			}
		
			cursor.close();
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} 
		
		return groups;
	}
	
	/**
	 * Reads from the v_qliq_group view, whose columns carry the "qg_" prefix, hence the alias
	 * passed to cursorToGroup; results are ordered by group name. A null id returns an empty list
	 * before any query.
	 */
	public static List<QliqGroup> getGroupsOfUser(String qliqIdForQliqUser) {
	    
		List<QliqGroup> qliqGroups = new ArrayList<QliqGroup>();

        Cursor cursor = null;
		try {
			if (qliqIdForQliqUser == null) {
				return qliqGroups;
			}
		
            long prof = System.currentTimeMillis();

            cursor = DbUtil.getReadableDatabase()
                    .rawQuery("select b.* from "+DB_TABLE_USER_GROUP+" a join "+DB_VIEW_QLIQ_GROUP+" b on (a.group_qliq_id = b.qg_qliq_id) " +
                            " where a.user_qliq_id=? order by qg_name", new String[] {qliqIdForQliqUser});

            if (cursor.moveToFirst()) {
                do {
                    QliqGroup qliqGroup = cursorToGroup(cursor, "qg_");
                    qliqGroups.add(qliqGroup);
                } while (cursor.moveToNext());
            }
			
			Log.i(TAG, "ContactDetailsActivity: getGroupsOfUser query time: " + (System.currentTimeMillis() - prof) + " qliqId "
					+ qliqIdForQliqUser + " qliqGroups size:" + qliqGroups.size());
		} catch (Throwable e) {
            Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		} 
		
		return qliqGroups;
	}
	
	/**
	 * Counts rows with access type 'member' for the group, leaving out the signed-in user; with no
	 * own user it returns 0 without querying. A group of four members including the own user gives
	 * 3.
	 */
	public static int getMemberCountForQliqId(String groupQliqId) {
	
	    int memberCount = 0;
	    Cursor cursor = null;
	    
		try {
		    
            QliqUser myUser = QliqUserDAO.getMyUser();
            if (myUser == null) {
                return 0;
            }

            long prof = System.currentTimeMillis();

            String sql = "SELECT COUNT(group_qliq_id) FROM user_group WHERE access_type = 'member' AND group_qliq_id = ? " +
                    " AND user_qliq_id != ? ";
            cursor = DbUtil.getReadableDatabase().rawQuery(sql, new String[]{groupQliqId, myUser.qliqId});
			
			if (cursor.moveToFirst()) {
				memberCount = cursor.getInt(0);
			} 
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return memberCount;
	}
	
	/**
	 * Only the first mapping row is used; the loop breaks after one lookup. Returns null when no
	 * row exists or the user lookup finds nothing.
	 */
	public static QliqUser getQliqStorForGroup(String groupQliqId) {
	    
	    QliqUser result = null;
	    
	    try {
	        
	        long prof = System.currentTimeMillis();
	        
	        Cursor cursor = DbUtil.getReadableDatabase().rawQuery("SELECT qliq_id FROM group_qliqstor WHERE group_qliq_id = ?", 
	                new String[] {groupQliqId});
	                
	        while(cursor.moveToNext()){
	            String qliqId = cursor.getString(0);
	            result = QliqUserDAO.getUserWithId(qliqId);
	            break;
	        }
	        
	        cursor.close();
	    
	        Log.d(TAG, "getQliqStorForGroup query time: "+(System.currentTimeMillis()-prof));
	        
	    } catch (RuntimeException e) {
	        Log.e(TAG, "Getting qliqStor id for group " + groupQliqId + " failed:", e);
	    }
	    
	    return result;
	}

    /**
     * LIMIT 1 plus the break means at most one user lookup, from whichever mapping row SQLite
     * returns first.
     */
    public static QliqUser getQliqStorOfAnyGroup() {

        QliqUser result = null;

        try {

            Cursor cursor = DbUtil.getReadableDatabase().rawQuery("SELECT qliq_id FROM group_qliqstor LIMIT 1",
                    null);

            while(cursor.moveToNext()){
                String qliqId = cursor.getString(0);
                result = QliqUserDAO.getUserWithId(qliqId);
                break;
            }

            cursor.close();

        } catch (RuntimeException e) {
            Log.e(TAG, "Getting qliqStor of any group failed:", e);
        }

        return result;
    }

	/**
	 * Every membership row counts here regardless of access type; the own id is skipped by a
	 * trimmed comparison, and each remaining user is looked up with a separate query.
	 */
	public static List<QliqUser> getUsersOfGroup(Context context, QliqGroup qliqGroup) {

	    List<QliqUser> users = new ArrayList<QliqUser>();
	    
		try {
		    
	        long prof = System.currentTimeMillis();
	        
			Cursor cursor = DbUtil.getWritableDatabase().query(DB_TABLE_USER_GROUP, allUserGroupColumns, 
					"group_qliq_id=?", new String[] {qliqGroup.qliqId}, null, null, null);
			
    		String userQliqId = QliqPreferences.getQliqId();
			
			if (cursor.moveToFirst()) {
				
			    do {
			        
                    if (!userQliqId.trim().equals(cursor.getString(0).trim())) {
                        QliqUser user = QliqUserDAO.getUserWithId(cursor.getString(0));
                        users.add(user);
                    }
					
				} while (cursor.moveToNext());
			}
		
			cursor.close();
			
			Log.d(TAG, "getUsersOfGroup query time: " + (System.currentTimeMillis() - prof));
			
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} 
		
		return users;
	}
	
	/**
	 * Only rows whose access_type is exactly 'member' or 'non-member' are returned, depending on
	 * isMember.
	 */
	public static List<Contact> getUsersWithMembership(Context context, QliqGroup qliqGroup, boolean isMember) {
	
	    ArrayList<Contact> users = new ArrayList<Contact>();
	    
		try {
			
		    long prof = System.currentTimeMillis();
            String accessType = isMember ? "member" : "non-member";
        	
			Cursor cursor = DbUtil.getWritableDatabase().query(DB_TABLE_USER_GROUP, allUserGroupColumns, 
					"group_qliq_id = ? AND access_type = ?", new String[] {qliqGroup.qliqId, accessType}, null, null, null);
			
			String userQliqId = QliqPreferences.getQliqId();
			if (cursor.moveToFirst()) {
				
			    do {
			        
			        if (!userQliqId.equals(cursor.getString(0).trim())) {
			            
    			        QliqUser qliqUser = QliqUserDAO.getUserWithId(cursor.getString(0));
    			        // The user object itself is tagged with the group name and contact type,
    			        // since QliqUser is used as a Contact.
    			        Contact contact = qliqUser;
    			        contact.groupName = qliqGroup.name;
    			        contact.contactType = Contact.QliqContactType.QliqContactTypeQliqUser;
    					users.add(contact);
			        }
					
				} while (cursor.moveToNext());
			}
		
			cursor.close();
			
			Log.d(TAG, "getUsersWithMembership query time: "+(System.currentTimeMillis()-prof));
			
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} 
		
		return users;
	}
	
	/**
	 * Booleans are stored as 1 or 0, which cursorToGroup reads back by comparing with 1.
	 */
	public static ContentValues groupToArgs(QliqGroup qliqGroup) {
	    
	    ContentValues vals = new ContentValues();
	    
	    vals.put("qliq_id", qliqGroup.qliqId);
	    vals.put("parent_qliq_id", qliqGroup.parentQliqId);
	    vals.put("name", qliqGroup.name);
	    vals.put("acronym", qliqGroup.acronym);
	    vals.put("address", qliqGroup.address);
	    vals.put("city", qliqGroup.city);
	    vals.put("state", qliqGroup.state);
	    vals.put("zip", qliqGroup.zip);
	    vals.put("phone", qliqGroup.phone);
	    vals.put("fax", qliqGroup.fax);
	    vals.put("npi", qliqGroup.npi);
	    vals.put("taxonomy_code", qliqGroup.taxonomyCode);
	    
	    vals.put("open_membership", qliqGroup.openMembership ? 1 : 0);
        vals.put("belongs", qliqGroup.belongs ? 1 : 0);
        vals.put("can_broadcast", qliqGroup.canBroadcast ? 1 : 0);
        vals.put("can_message", qliqGroup.canMessage ? 1 : 0);
        
        vals.put("deleted", qliqGroup.isDeleted ? 1 : 0);
        
        return vals;
	}
	
	/**
	 * One getGroupWithQliqId query per mapping row; ids with no matching group (or no sip_contact
	 * row) are skipped instead of adding null.
	 */
	public static Set<QliqGroup> groupsForQliqStor(QliqUser qliqStor) {
	    
	    Set<QliqGroup> result = new HashSet<QliqGroup>();
	    try {
	        
            long prof = System.currentTimeMillis();
            Cursor cursor = DbUtil.getReadableDatabase().rawQuery(
                    "SELECT group_qliq_id FROM group_qliqstor " +
                    "WHERE qliq_id =  ?" , 
                    new String[] {qliqStor.qliqId});
            
            while (cursor.moveToNext()) {
                String qliqId = cursor.getString(0);
                QliqGroup group = getGroupWithQliqId(qliqId);
                if (group != null) {
                    result.add(group);
                }
            }
            
            cursor.close();
    
			Log.d(TAG, "groupsForQliqStor query time: " + (System.currentTimeMillis() - prof));
			
			
		} catch (RuntimeException e) {
		    Log.e(TAG, "Getting groups for qliqStor " + qliqStor.qliqId + " failed:", e);
		}
	    
	    return result;
	}
	
	/**
	 * Clears the group locally: first users marked through QliqUserDAO while the group's
	 * user_group rows still exist, then those rows, then the group itself. When conversations
	 * refer to the group, the row is kept but flagged deleted with messaging and broadcasting off;
	 * otherwise it is removed together with its qliqStor mapping.
	 */
	public static void handleRemovalOfGroupFromContacts(String groupId) {
	    Log.i(TAG, "The " + groupId + " has been removed from our contacts");
	    QliqUserDAO.setUsersBelongingToThisGroupOnlyStatusAsDeleted(groupId);
	    removeAllUsers(groupId);
	    QliqGroup group = getGroupWithQliqId(groupId);
	    if (group != null) {
    	    if (ConversationDAO.hasConversationsWithQliqId(groupId)) {
    	        Log.i(TAG, "There are conversations with the group; marking group as deleted in local db");
    	        group.canBroadcast = false;
    	        group.canMessage = false;
    	        group.isDeleted = true;
    	        updateGroup(group);
    	    } else {
    	        Log.i(TAG, "No conversations with the group; deleting group from local db");
    	        delete(groupId);
    	    }
	    } else {
	        Log.i(TAG, "The group doesn't exist in local db, nothing to delete");
	    }
	}
	
	/**
	 * Checks only qliq_group, with no join, so it can be true for a group that getGroupWithQliqId
	 * would not return.
	 */
	public static boolean isGroup(QliqGroup qliqGroup) {
		
		return DbUtil.exists("SELECT qliq_id FROM qliq_group WHERE qliq_id = ?", qliqGroup.qliqId);
	}

	/**
	 * Gets boolean indicator whether there is any users, having isPagerOnlyUser=true at the specified group
	 * @param groupQliqId Group ID
	 * @return Boolean indicator whether there is any users, having isPagerOnlyUser=true at the specified group
	 */
	public static boolean isPagerUsersContainsInGroup(String groupQliqId) {
		boolean isPagerUsersContainsInGroup = false;

		QliqUser myUser = QliqUserDAO.getMyUser();
		if (myUser == null) {
			return false;
		}

		Cursor cursor = null;
		try {
			// Counts users of the group other than the signed-in user whose is_pager_only_user is
			// 1; any access type counts, and false is returned when there is no own user or the
			// query fails.
			String sql = "SELECT COUNT(is_pager_only_user) AS PAGER_USERS_COUNT FROM " +
				"(SELECT * FROM qliq_user WHERE qliq_id IN " +
				"(SELECT user_qliq_id FROM user_group WHERE group_qliq_id = ? and user_qliq_id != ?)) " +
				"WHERE is_pager_only_user = 1";

			cursor = DbUtil.getReadableDatabase().rawQuery(sql, new String[]{groupQliqId, myUser.qliqId});

			int result = 0;

			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}

			isPagerUsersContainsInGroup = (result > 0) ? true : false;

		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return isPagerUsersContainsInGroup;
	}

	/**
	 * True only when a membership row exists and its access_type is exactly "member"; a
	 * 'non-member' row and a missing row both give false, the latter also logging a warning.
	 */
	public static boolean isMember(QliqUser user, QliqGroup qliqGroup) {
	    
	    boolean isMember = false;
	    Cursor cursor = null;
	    
		try {
	        
	        long prof = System.currentTimeMillis();
	        
			cursor = DbUtil.getReadableDatabase().query(DB_TABLE_USER_GROUP, allUserGroupColumns, 
					"user_qliq_id = ? AND group_qliq_id = ?", new String[] {user.qliqId, qliqGroup.qliqId},
					null, null, null);
			
			if (cursor.moveToFirst()) {
				String accessTypeString = 
						cursor.getString(cursor.getColumnIndexOrThrow("access_type"));
				isMember = accessTypeString.equals("member");
			} else {
			    Log.w(TAG, "The user doesn't belong to specified group");
			}
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return isMember;
	}
	
	/**
	 * Appends a condition with " and " only when x is true. For example addCondition(true, "a =
	 * 1", "") gives "a = 1", then addCondition(true, "b = 2", "a = 1") gives "a = 1 and b = 2",
	 * while x false returns where unchanged.
	 */
	public static final String addCondition(boolean x, String str, String where) {
	    if (x) {
	        if (TextUtils.isEmpty(where)) {
	            return str;
	            
	        } else {
	            return where +  " and " + str;
	        }
	    } else {
	        return where;
	    }
	}
    
	/**
	 * On a fresh cursor moveToNext is true exactly when there is at least one row, so any mapping
	 * to this user gives true.
	 */
	public static boolean isQliqStorOfAnyGroup(String qliqId) {
	    
	    boolean result = false;
	    
	    try {
	        Cursor cursor = DbUtil.getReadableDatabase().rawQuery(
	                "SELECT qliq_id FROM group_qliqstor " +
	                "WHERE qliq_id = ?" , 
	                new String[] {qliqId});
	        
	        result = cursor.moveToNext();
	        
	        cursor.close();
	        
        } catch (RuntimeException e) {
            Log.e(TAG, "Getting qliqStor id for group " + qliqId + " failed:", e);
        }
	    
	    return result;
	}
	
	public static boolean isUserInGroup(QliqUser user, QliqGroup group) {
	    return isUserInGroup(user, group.qliqId);
	}
	
	/**
	 * Unlike isMember, any membership row counts, whatever its access type.
	 */
	public static boolean isUserInGroup(QliqUser user, String groupQliqId) {
	    
	    boolean result = false;
		
		try {
		
	        long prof = System.currentTimeMillis();
	        
	        result = DbUtil.exists(
                    "SELECT user_qliq_id " +
                    "FROM user_group " +
                    "WHERE user_qliq_id = ?" +
                        (" AND " +
                    	"group_qliq_id = ?"), 
                    user.qliqId, groupQliqId);
			
		} catch (RuntimeException e) {
		    Log.e(TAG, "isUserInGroup error: "+e.getMessage());
		} 
		
		return result;
	}
	
	/**
	 * Applies all join and leave operations in one transaction: a Join sets belongs to 1, every
	 * other type sets it to 0. If any update throws, endTransaction rolls everything back and
	 * false is returned; an empty list commits nothing and returns true. An unknown group id
	 * updates no rows without error.
	 */
	public static boolean joinOrLeaveGroups(List<UpdateGroupMembershipService.GroupOperation> operations) {
	    
	    IDbAdapter db = null;
	    boolean result = false;
	    
	    try {
	        
	        db = DbUtil.getWritableDatabase();
	    	
			db.beginTransaction();
	    	
	        ContentValues vals = new ContentValues();
	        vals.put("belongs", 0);
	        
	        ContentValues vals2 = new ContentValues();
	        vals2.put("belongs", 1);
	        
	        for (UpdateGroupMembershipService.GroupOperation operation : operations) {
	        	if (operation.type == UpdateGroupMembershipService.GroupOperation.Type.Join) {
	        		db.update(DB_TABLE_QLIQ_GROUP, vals2, "qliq_id = ?", new String[] {operation.groupQliqId});
	        	} else {
	        		db.update(DB_TABLE_QLIQ_GROUP, vals, "qliq_id = ?", new String[] {operation.groupQliqId});
	        	}
	        }
	        
	        // Must be the last statement in the try; endTransaction in the finally block commits
	        // only when this has been reached.
	        db.setTransactionSuccessful();
	        
	        result = true;
	        
	        
	    } catch (RuntimeException e) {
	        // failure is reported through the false result
	    } finally {
	    	if (db != null) {
	    	    db.endTransaction();
	    	}
	    }
	    
	    return result;
	}
	
	/**
	 * Returns the lastUpdated of the first on-call group with the given id, or 0 when no on-call
	 * groups are cached or stored, or none matches.
	 */
	public static long lastUpdatedOnCallGroup(String groupQliqId) {
		OnCallGroups onCallGroups = getOnCallGroups();
		if (onCallGroups != null) {
			for (OnCallGroup onCallGroup : onCallGroups.message.groups) {
				if (onCallGroup.qliqId != null && onCallGroup.qliqId.equals(groupQliqId)) {
					return onCallGroup.lastUpdated;
				}
			}
		}
		return 0;
	}
	
	/**
	 * True only when at least one row was deleted, so a group with no memberships gives false.
	 */
	public static boolean removeAllUsers(String groupQliqId) {
	    return DbUtil.getWritableDatabase().delete(DB_TABLE_USER_GROUP, "group_qliq_id = ?", new String[] {groupQliqId}) > 0;
	}
	
	public static void removeGroupMembershipsForUser(QliqUser qliqUser) {
	    DbUtil.getWritableDatabase().delete(DB_TABLE_USER_GROUP, "user_qliq_id=?", 
	            new String[] {qliqUser.qliqId});
	}
	
	public static void removeUserFromGroup(QliqUser user, QliqGroup qliqUserGroup) {
	    
	    DbUtil.getWritableDatabase().delete(DB_TABLE_USER_GROUP, "user_qliq_id = ? AND group_qliq_id = ?", 
	            new String[] {user.qliqId, qliqUserGroup.qliqId});
	}
	
	/**
	 * Insert or replace on group_qliqstor, so an existing row that clashes on a unique key is
	 * replaced instead of failing.
	 */
	public static boolean setQliqStorForGroup(QliqGroup group, QliqUser qliqStor) {
	    
	    return DbUtil.update(
	            "INSERT OR REPLACE INTO group_qliqstor (group_qliq_id, qliq_id) " +
	            "VALUES (?, ?)",
	            group.qliqId, qliqStor.qliqId);
	}
	
	/**
	 * The sip_contact update runs only when a qliq_group row changed, so updating a group that is
	 * not stored does nothing and returns false.
	 */
	public static boolean updateGroup(QliqGroup qliqGroup) {
	    
	    ContentValues vals = groupToArgs(qliqGroup);
	    
	    boolean result = DbUtil.getWritableDatabase().update(DB_TABLE_QLIQ_GROUP, vals, 
	            "qliq_id = ?", new String[] {qliqGroup.qliqId}) > 0;
		
	    if (result) SipContactDAO.update(qliqGroup);
	    
	    return result;
	}

	/**
	 * Maps a row to a QliqGroup, with every column name prefixed by aliasField ("" for selectQuery
	 * rows, "qg_" for the view). Id, names, npi, taxonomy and the flags are required and throw if
	 * missing; address, contact and key columns are read only when present.
	 */
	public static QliqGroup cursorToGroup(Cursor mCursor, String aliasField) {
	    
	    QliqGroup qliqGroup = new QliqGroup();

	    qliqGroup.qliqId = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "qliq_id"));
	    qliqGroup.parentQliqId = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "parent_qliq_id"));
	    qliqGroup.name = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "name"));
	    qliqGroup.acronym = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "acronym"));

        if (mCursor.getColumnIndex(aliasField + "address") != -1) qliqGroup.address = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "address"));
        if (mCursor.getColumnIndex(aliasField + "city") != -1) qliqGroup.city = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "city"));
        if (mCursor.getColumnIndex(aliasField + "state") != -1) qliqGroup.state = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "state"));
        if (mCursor.getColumnIndex(aliasField + "zip") != -1) qliqGroup.zip = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "zip"));
	    
        if (mCursor.getColumnIndex(aliasField + "phone") != -1) qliqGroup.phone = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "phone"));
        if (mCursor.getColumnIndex(aliasField + "fax") != -1) qliqGroup.fax = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "fax"));
        
        if (mCursor.getColumnIndex(aliasField + "sip_uri") != -1) qliqGroup.sipUri = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "sip_uri"));
        if (mCursor.getColumnIndex(aliasField + "private_key") != -1) qliqGroup.privateKey = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "private_key"));
        if (mCursor.getColumnIndex(aliasField + "public_key") != -1) qliqGroup.publicKey = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "public_key"));
        
        qliqGroup.npi = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "npi"));
        qliqGroup.taxonomyCode = mCursor.getString(mCursor.getColumnIndexOrThrow(aliasField + "taxonomy_code"));
        qliqGroup.openMembership = mCursor.getInt(mCursor.getColumnIndexOrThrow(aliasField + "open_membership")) == 1;
        qliqGroup.belongs = mCursor.getInt(mCursor.getColumnIndexOrThrow(aliasField + "belongs")) == 1;
        qliqGroup.canBroadcast = mCursor.getInt(mCursor.getColumnIndexOrThrow(aliasField + "can_broadcast")) == 1;
        qliqGroup.canMessage = mCursor.getInt(mCursor.getColumnIndexOrThrow(aliasField + "can_message")) == 1;
        
        qliqGroup.isDeleted = mCursor.getInt(mCursor.getColumnIndexOrThrow(aliasField + "deleted")) == 1;

        // Looked up without the alias prefix; when present, as in the groups query of
        // getCursorGroupsAndContacts, it replaces the acronym read above.
        if (mCursor.getColumnIndex(FIELD_PARENT_ACRONYM) != -1) {
            qliqGroup.acronym = mCursor.getString(mCursor.getColumnIndexOrThrow(FIELD_PARENT_ACRONYM));
        }

	    return qliqGroup;
	}
	
	/**
	 * Both flags must match exactly, so false means the flag must be 0, not "either".
	 * getGroups(false, true) returns groups that are not open but that the user belongs to.
	 */
	public static List<QliqGroup> getGroups(boolean mustBeOpen, boolean mustBelongTo) {
		
		List<QliqGroup> groups = new ArrayList<QliqGroup>();
			
		try {
		
            long prof = System.currentTimeMillis();
            String mo = mustBeOpen ? "1" : "0";
            String mbt = mustBelongTo ? "1" : "0";
            
	        Cursor cursor = DbUtil.getReadableDatabase().rawQuery(selectQuery() + " WHERE deleted = 0 AND open_membership = ? AND belongs = ?", 
					new String[] {mo, mbt});
			
			if (cursor.moveToFirst()) {
				do {
					QliqGroup qliqGroup = cursorToGroup(cursor);
					groups.add(qliqGroup);
				} while (cursor.moveToNext());
			} 
		
			cursor.close();
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} 
		
		return groups;
	}
	
	/**
	 * Once set, the cached value is returned on every later call, whatever id QliqPreferences then
	 * reports; if the stored object is missing and the read yields null, the field stays null and
	 * the next call reads preferences again.
	 */
	public static OnCallGroups getOnCallGroups() {
		if (sOnCallGroups != null) {
			return sOnCallGroups;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(QliqApplication.getApp());
		sOnCallGroups = (OnCallGroups) PreferenceUtils.getObject(sp, getOnCallGroupsPreferenceKey(QliqPreferences.getQliqId()));
		return sOnCallGroups;
	}
	
	/**
	 * The key depends on the qliq id, so each signed-in user has a separate stored entry.
	 */
	private static String getOnCallGroupsPreferenceKey(String qliqId) {
		return "onCallGroups_" + qliqId;
	}
	
	private static String selectColumns() {
		// group columns followed by the joined sip_contact columns
		String selectColumns = "SELECT g." + StringUtils.join(allGroupColumns, ", ") 
                + ", " + StringUtils.join(allSipContactColumns, ", ") + " ";
		return selectColumns;
	}
	
	/**
	 * Inner join, so only groups that have a sip_contact row are returned by the queries built on
	 * this.
	 */
	private static String selectQuery() {
		String selectQuery = selectColumns() + " FROM qliq_group g INNER JOIN sip_contact ON sip_contact.contact_qliq_id = g.qliq_id ";
		return selectQuery;
	}

    public static void saveOnCallGroups(OnCallGroups onCallGroups) {
    	// Locks on the class so the cache field and the stored copy are changed together when two
    	// threads save at once.
    	synchronized (QliqGroupDAO.class) {
	    	sOnCallGroups = onCallGroups;
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(QliqApplication.getApp());
			PreferenceUtils.setObject(sp, onCallGroups, QliqGroupDAO.getOnCallGroupsPreferenceKey(QliqPreferences.getQliqId()));
    	}
    }

}
