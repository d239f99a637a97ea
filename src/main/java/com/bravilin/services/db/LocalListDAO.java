/*
 * Stores named contact lists in the local_list table and links contacts to them through
 * contact_local_list, all through static methods over DbUtil's database. The add, remove and
 * member-lookup methods find a list by name rather than by id: they first resolve the name to a
 * local_list id, then act on the link rows. Rows are read back into ContactGroup objects typed
 * LocalList, and only the name is copied onto them. A SQLiteException during a read is printed and
 * turned into null, an empty list or -1.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.ContactGroup;

import java.util.ArrayList;
import java.util.List;

public class LocalListDAO {
	
	private static final String TAG = "LocalListDAO";
	
	/**
	 * Parent table of lists; the link table refers to its id column through list_id.
	 */
	public static final String DB_TABLE_LOCAL_LISTS = "local_list";
	/**
	 * Link table in which each row pairs one contact_id with one list_id.
	 */
	public static final String DB_TABLE_CONTACT_LISTS = "contact_local_list";
	
	
	/**
	 * Inserts only the group's name and lets the database assign the id; returns the new row id,
	 * or -1 when SQLiteDatabase.insert fails. Nothing here checks for an existing list with the
	 * same name.
	 */
	public static long createLocalList(ContactGroup list) {
		ContentValues values = localListToArgs(list);
		return DbUtil.getWritableDatabase().insert(DB_TABLE_LOCAL_LISTS, null, values);
	}
	
	private static ContentValues localListToArgs(ContactGroup list) {
		ContentValues values = new ContentValues();
		values.put("name", list.name);
		return values;
	}
	
	/**
	 * Deletes the list row with this id through DbUtil.update; link rows in contact_local_list
	 * that point at it are not touched by this method.
	 */
	public static boolean delete(String id) {
		String sql = "DELETE FROM " + DB_TABLE_LOCAL_LISTS + " WHERE " + "id" + " = ?";				
		return DbUtil.update(sql,  String.valueOf(id));
	}
	
	
	
	/**
	 * Reads every list with no ORDER BY, so the order is whatever SQLite returns. Unlike the other
	 * readers, a SQLiteException yields null instead of an empty list, so callers must check for
	 * null.
	 */
	public static List<ContactGroup> getLocalLists() {
		 
		List<ContactGroup> localLists = new ArrayList<ContactGroup>();
		 
		Cursor cursor = null;
		try {
			cursor = DbUtil.getReadableDatabase().query(DB_TABLE_LOCAL_LISTS, new String[] {"id", "name"}, null, null, null, null, null);

			if (cursor != null) {
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// below does not run.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContactGroup list = cursorToLocalList(cursor);
					localLists.add(list);
					cursor.moveToNext();
				}
			}		
		 } catch (SQLiteException sqle) {
			 sqle.printStackTrace();
			 localLists = null;
		 } finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		 }
		 return localLists;
	}
	
	
	/**
	 * Builds a group from the current row, always typed LocalList; only the name column is read,
	 * so the selected id is dropped. Throws IllegalArgumentException if the cursor has no name
	 * column.
	 */
	private static ContactGroup cursorToLocalList(Cursor cursor) {
		ContactGroup list = new ContactGroup();
		
		list.type = ContactGroup.ContactGroupType.LocalList;
		list.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		return list;
	}
	
// -------------------------------- Relation Contact-List -------------------------------------	
	
	public static List<ContactGroup> getLocalListsForContact(long contactId) { 
		// Collects the lists containing this contact, sorted by list name, by joining the
		// contact's link rows to their list rows; an empty result means no membership or a SQLite
		// error.
		List<ContactGroup> localLists = new ArrayList<ContactGroup>();

		String sql = "select b.* from " + DB_TABLE_CONTACT_LISTS + " a join " + DB_TABLE_LOCAL_LISTS + " b on " +
				 "(a." + "list_id" + " = b." + "id" + ")" +
				 " where (a." + "contact_id" + " = ?)" +
				 " order by b." + "name";
		
		Cursor cursor = null;
		try {
			cursor = DbUtil.getReadableDatabase().rawQuery(sql, new String[] { Long.toString(contactId)});
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContactGroup list = cursorToLocalList(cursor);
					if (list != null) {
						localLists.add(list);
					}
					cursor.moveToNext();
				}
			}
		 } catch (SQLiteException sqle) {
			 sqle.printStackTrace();
		 } finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		 }


		return localLists;


	}
	
	/**
	 * Links a contact to the list whose name equals list.name. Returns -1 if no list has that name
	 * or a query fails, 1 if the link already exists, and otherwise the row id of the new link
	 * row. Example: a list "Team" with id 7 and no (contactid, 7) row leads to an insert of
	 * (contactid, 7) and its row id is returned.
	 */
	public static long addContactToList(long contactid, ContactGroup list) {
		
		 // first check if the list with this name exist (local list)
		 String listName = list.name;
		 String[] LIST_PROJECTION = new String[] {
			    "id",			    
			    "name"
			  };
		 String selectClause = "name" + "=?";
		 
		 String listId = null;
		 Cursor cursor = null;
		 try {
			 // Limit "1" keeps only the first row with that name, so with duplicate names the
			 // contact is linked to whichever row SQLite returns first.
			 cursor = DbUtil.getReadableDatabase().query(DB_TABLE_LOCAL_LISTS, 
					 LIST_PROJECTION, selectClause, new String[] {listName}, null, null, null, "1");
			 if ((cursor != null) ) {
				 cursor.moveToFirst();
				 if (!cursor.isAfterLast()) {
					 listId = Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
					 // The name cursor is closed before the variable is reused, because finally
					 // closes only the cursor held when the method exits.
					 cursor.close();
					 cursor = DbUtil.getReadableDatabase().query(DB_TABLE_CONTACT_LISTS, 
							 new String[] {"contact_id", "list_id"},
							 "contact_id=? and list_id = ?", new String[] {Long.toString(contactid), listId}, null, null, null, "1");
					 // Checking for an existing link keeps the same pair from being inserted
					 // twice, which would make getContactsOfList return the contact twice.
					 if (cursor == null || !cursor.moveToFirst()) {
					   // Returning here still runs the finally block, which closes the link-table
					   // cursor.
					   return addContactToList(contactid, Integer.parseInt(listId));
					 } else {
						return 1; 
					 }
				 }
			 }
		 } catch (SQLiteException sqle) {
			 sqle.printStackTrace();
		 } finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		 }
		
		return -1;
	}
	
	/**
	 * Inserts the link row with no duplicate check; the name-based overload does that check before
	 * calling it.
	 */
	private static long addContactToList(long contactId, long listId) { 

		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		values.put("list_id", listId);
		return DbUtil.getWritableDatabase().insert(DB_TABLE_CONTACT_LISTS, null, values);
		
	}
	
	/**
	 * Resolves list.name to an id as addContactToList does, then deletes the matching link rows.
	 * Returns the number of rows deleted (0 if the contact was not in the list), or -1 if no list
	 * has that name or the lookup fails.
	 */
	public static long removeContactFromList(long contactid, ContactGroup list) {
		 String listName = list.name;
		 String[] LIST_PROJECTION = new String[] {
			    "id",			    
			    "name"
			  };
		 String selectClause = "name" + "=?";
		 
		 String listId = null;
		 Cursor cursor = null;
		 try {
			 cursor = DbUtil.getReadableDatabase().query(DB_TABLE_LOCAL_LISTS, 
					 LIST_PROJECTION, selectClause, new String[] {listName}, null, null, null, "1");
			 if ((cursor != null) ) {
				 cursor.moveToFirst();
				 if (!cursor.isAfterLast()) {
					 listId = Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
					 return removeContactFromList(contactid, Integer.parseInt(listId));					 
				 }
			 }
		 } catch (SQLiteException sqle) {
			 sqle.printStackTrace();
		 } finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		 }
		return -1;
	}
	
	private static long removeContactFromList(long contactid, long listId) {
		return DbUtil.getWritableDatabase().delete(DB_TABLE_CONTACT_LISTS, 
				"contact_id" + "=? AND " + "list_id" + "=?",
				new String[] {""+contactid, ""+listId});
	}
	
	/**
	 * Deletes every membership of the contact and returns the count of link rows removed; the list
	 * rows themselves remain.
	 */
	public static long removeContactFromAllLists(long contactid) {
			return DbUtil.getWritableDatabase().delete(DB_TABLE_CONTACT_LISTS, 
				"contact_id" + " = ?", 
				new String[] {String.valueOf(contactid)});		
	}
	
	/**
	 * Returns the named list's members as objects taken from allContacts, in the order the link
	 * rows come back; a contact_id with no match in allContacts is skipped. The WHERE on
	 * local_list.name drops link rows that have no matching list, despite the LEFT JOIN.
	 */
	public static List<Contact> getContactsOfList(ContactGroup list, List<Contact> allContacts)
	{
		List<Contact> contactsOfList = new ArrayList<Contact>();
		String listName = list.name;
		String sql = "SELECT * FROM "	+ DB_TABLE_CONTACT_LISTS
								+ " LEFT JOIN "	+ DB_TABLE_LOCAL_LISTS
											+ " ON " + DB_TABLE_CONTACT_LISTS + "." + "list_id" + " = "	+ DB_TABLE_LOCAL_LISTS + "." + "id"
								+ " WHERE " +  DB_TABLE_LOCAL_LISTS + "." + "name" + " = ?";
		Cursor cursor = null;
		try {
			cursor = DbUtil.getReadableDatabase().rawQuery(sql, new String[] { listName });
			
			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					int contactId = cursor.getInt(cursor.getColumnIndexOrThrow("contact_id"));
					// A linear search for each row, so the cost grows with link rows times the
					// size of allContacts.
					Contact contact = getContactById(contactId, allContacts);
					if(contact != null)
					{
						contactsOfList.add(contact);
					}

					cursor.moveToNext();
				}

			}

		} catch (SQLiteException sqle) {
			sqle.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return contactsOfList;
	}
	
	/**
	 * Returns one list picked by limit 1 with no ORDER BY, so which list comes back is up to
	 * SQLite; null when the table is empty or the query fails.
	 */
	public static ContactGroup getFirstLocalList() {
		 
		ContactGroup list = null;
		 
		Cursor cursor = null;
		try {
			cursor = DbUtil.getReadableDatabase().query(DB_TABLE_LOCAL_LISTS, new String[] {"id", "name"}, null, null, null, null, "1");

			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					list = cursorToLocalList(cursor);
				}
			}		
		 } catch (SQLiteException sqle) {
			 sqle.printStackTrace();
		 } finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		 }
		 return list;
	}
	
	/**
	 * Looks up a list by id; null when no row has that id or the query fails.
	 */
	private static ContactGroup getLocalListById(int localListId)
	{
		ContactGroup list = null;
		 
		 Cursor cursor = null;
		 try {
		 cursor = DbUtil.getReadableDatabase().query(DB_TABLE_LOCAL_LISTS, new String[] {"id", "name"},
				 "id" + "=?", new String[] {localListId + ""}, null, null, null);
		 
		 if (cursor != null) {
			 cursor.moveToFirst();
		 
			 if (!cursor.isAfterLast()) {
				list = cursorToLocalList(cursor);
			 }
		 } 	 
		 } catch (SQLiteException e) {
			 e.printStackTrace();
		 } finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		 }
		 return list;
	}
	
	/**
	 * Returns the first list with exactly this name, or null when none matches or the query fails.
	 */
	public static ContactGroup getLocalListByName(String name)
	{
		ContactGroup list = null;
		 
		 Cursor cursor = null;
		 try {
		 cursor = DbUtil.getReadableDatabase().query(DB_TABLE_LOCAL_LISTS, new String[] {"id", "name"},
				 "name" + "=?", new String[] { name }, null, null, null);
		 
		 if (cursor != null) {
			 cursor.moveToFirst();
		 
			 if (!cursor.isAfterLast()) {
				list = cursorToLocalList(cursor);
			 }
		 } 	 
		 } catch (SQLiteException e) {
			 e.printStackTrace();
		 } finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		 }
		 return list;
	}

	/**
	 * Returns the first contact whose contactId equals the given id, or null if none does.
	 */
	private static Contact getContactById(long contactId,
			List<Contact> allContacts)
	{
		for (Contact contact : allContacts) 
		{
			if(contact.contactId == contactId)
			{
				return contact;
			}
		}
		return null;
	}
}
