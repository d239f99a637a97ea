/*
 * Persists group conversations as a row in the multiparty table plus one row per member in
 * multiparty_participants, with the SIP address and key pair held in sip_contact. saveMultiParty
 * checks whether the qliq id already has a multiparty row and dispatches to createMultiParty or
 * updateMultiParty. Both hand the object to SipContactDAO.save, clear the stored member rows and
 * insert the current list. getMultiParty reverses this by joining multiparty with sip_contact and
 * then loading members with getParticipanstOfMultiParty. The remaining readers return member
 * display names or check whether any member is still an active user.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravilin.models.qliqconnect.MultiParty;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.utils.Log;

import java.util.ArrayList;

public class MultiPartyDAO {

    private static final String TAG = MultiPartyDAO.class.getSimpleName();
    
    private static final String DB_TABLE_MULTIPARTY_PARTICIPANTS = "multiparty_participants";
    private static final String DB_TABLE_MULTIPARTY = "multiparty";

    
    /**
     * These are the columns read back by getParticipanstOfMultiParty; multiparty_qliq_id is
     * selected but not copied into the Participant.
     */
    private static final String[] allParticipantColumns = { "multiparty_qliq_id", 
																         "participant_qliq_id", 
																         "participant_role"};

	private static boolean createMultiParty(MultiParty multiParty) {

        // not created yet
        ContentValues values = multiPartyToArgs(multiParty);

        // SQLiteDatabase.insert returns -1 on failure, so any row id of 0 or more counts as
        // success; if the multiparty row fails, no participant or sip_contact writes happen.
        boolean _success = DbUtil.getWritableDatabase().insert(DB_TABLE_MULTIPARTY, null, values) > -1;

        if (_success) {
        	// clean up all participants
        	DbUtil.getWritableDatabase().delete(DB_TABLE_MULTIPARTY_PARTICIPANTS, "multiparty_qliq_id = ?", new String[] { multiParty.qliqId });
        	
        	//also insert multi party into sip contacts
        	SipContactDAO.save(multiParty);
        	
        	// _success stays true only if every participant insert succeeds.
        	for (MultiParty.Participant participant : multiParty.participants) {
        		
        		values = new ContentValues();
        		values.put("multiparty_qliq_id", multiParty.qliqId);
        		values.put("participant_qliq_id", participant.qliqId);
        		values.put("participant_role", participant.role);
        		
        		// Each insert is attempted even after an earlier one fails; for example, with
        		// three participants where the second fails, the other two are still written and
        		// the method returns false.
        		_success &= DbUtil.getWritableDatabase().insert(DB_TABLE_MULTIPARTY_PARTICIPANTS, null, values) > -1;
        	}
        }

        return _success;
    }
	
	private static MultiParty cursorToMutliParty(Cursor mCursor) {
		
		MultiParty multiParty = new MultiParty();

        multiParty.qliqId = mCursor.getString(mCursor.getColumnIndexOrThrow("qliq_id"));
        multiParty.name = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
        // is_owner is written from a Boolean by multiPartyToArgs and read back with any positive
        // integer meaning true, while can_message is written as 1 or 0 and only 1 counts as true.
        multiParty.isOwner = mCursor.getInt(mCursor.getColumnIndexOrThrow("is_owner")) > 0;
        // sip_uri and the two keys come from the joined sip_contact row, not from the multiparty
        // table.
        multiParty.sipUri = mCursor.getString(mCursor.getColumnIndexOrThrow("sip_uri"));
        multiParty.privateKey= mCursor.getString(mCursor.getColumnIndexOrThrow("private_key"));
        multiParty.publicKey = mCursor.getString(mCursor.getColumnIndexOrThrow("public_key"));
        multiParty.canMessage = mCursor.getInt(mCursor.getColumnIndexOrThrow("can_message")) == 1;

        return multiParty;
        
	}
	
    public static boolean delete(String qliqId) {

        String[] args = new String[]{qliqId };
        // Only the multiparty row is removed; this method does not touch participant or
        // sip_contact rows for the same id.
        boolean success = DbUtil.getWritableDatabase().delete(DB_TABLE_MULTIPARTY, "qliq_id = ?", args) > 0;

        return success; 
    }
    
    public static boolean deleteAll() {
        // Returns false for a table that is already empty, since the count of deleted rows is then
        // 0.
        boolean success = DbUtil.getWritableDatabase().delete(DB_TABLE_MULTIPARTY, null, null) > 0;

        return success;
    }
    
    /**
     * Delete a user from all multiparties he participates in
     */
    public static boolean deleteFromMultiPartyByUserId(String userId) {
    	// True when the user was removed from at least one multiparty.
    	return DbUtil.getWritableDatabase().delete(DB_TABLE_MULTIPARTY_PARTICIPANTS, "participant_qliq_id = ?", new String[] { userId }) > 0;
    }

    public static MultiParty getMultiParty(String multiPartyQliqId) {
    	
        MultiParty result = null;
        Cursor cursor = null;
        try {
            long timeInMillis = System.currentTimeMillis();
            
            // Because of the INNER JOIN, a multiparty without a matching sip_contact row yields no
            // row, so the method returns null just as it does for an unknown id.
            String querryOfFullMultiParty = "SELECT qliq_id, name, is_owner, sip_uri, private_key, public_key, can_message" +
					            		  " FROM multiparty INNER" +  
					            		  " JOIN sip_contact ON sip_contact.contact_qliq_id = multiparty.qliq_id" +
					            		  " WHERE qliq_id = ?";
            
            cursor = DbUtil.getReadableDatabase().rawQuery(querryOfFullMultiParty, new String[] { multiPartyQliqId });

            // Only the first row is used; participants are loaded by a separate query after the
            // main fields are read.
            if (cursor.moveToFirst()) {
                result = cursorToMutliParty(cursor);
                ArrayList<MultiParty.Participant> participants = getParticipanstOfMultiParty(multiPartyQliqId);
                result.participants = participants;
            }
            cursor.close();
        } catch (RuntimeException e) {
            // On a failed query the error is logged and null is returned.
            Log.e(TAG, "MULTIPARTY SELECT FAILED " + e.getMessage());
        }

        return result;
    }
    
    public static ArrayList<MultiParty.Participant> getParticipanstOfMultiParty(String multiPartyQliqId) {

    	 ArrayList<MultiParty.Participant> participants = new ArrayList<MultiParty.Participant>();
         
         try {
             long now = System.currentTimeMillis();
             // Rows are selected by multiparty id only, with no order clause.
             Cursor cursor = DbUtil.getWritableDatabase().query(DB_TABLE_MULTIPARTY_PARTICIPANTS, allParticipantColumns, "multiparty_qliq_id=?", new String[] {  multiPartyQliqId }, null, null, null);
             
             if (cursor.moveToFirst()) {
            	 
           	 do {
                 MultiParty.Participant participant = new MultiParty.Participant();
                 participant.qliqId = cursor.getString(cursor.getColumnIndexOrThrow("participant_qliq_id"));
                 participant.role = cursor.getString(cursor.getColumnIndexOrThrow("participant_role"));
                 
                 participants.add(participant);
                } while (cursor.moveToNext());
             }


             cursor.close();
         } catch (RuntimeException e) {
             // On failure the list built so far, possibly empty, is returned.
             Log.e(TAG, "Cannot get participants for multiparty qliq_id: " + multiPartyQliqId + ": " + e.getMessage());
         }

         return participants;
    }
    
    /**
     * 
     * @param multiPartyQliqId
     * @return array of up to four participant display names, null if the query fails
     */
    public static String[] getParticipantsNames(String multiPartyQliqId){
    	String participantList[] = null;
        Cursor cursor = null;
        try {
        	long startTime = System.currentTimeMillis();
            // The join with v_qliq_user drops members that have no user row, and LIMIT 4 caps the
            // rows read.
            cursor = DbUtil.getReadableDatabase().rawQuery(
            		"select * from multiparty_participants a join v_qliq_user b "+ 
            		"on (a.participant_qliq_id = b.qu_qliq_id) " +
            		" where multiparty_qliq_id = ? limit 4",
            		new String[] { multiPartyQliqId });
            
            // The array is allocated after the query, so a throwing rawQuery leaves null to be
            // returned; otherwise it has exactly four slots. With two matching members the result
            // is {name1, name2, null, null}.
            participantList = new String[4];
            
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    int index = 0;
                    do {
                        // The "qu_" prefix tells cursorToFullQliqUser which prefixed view columns
                        // to read.
                        QliqUser user = QliqUserDAO.cursorToFullQliqUser(cursor, "qu_");

                        if (index > 3) {
                            break;
                        }
                        participantList[index] = user.getDisplayName();
                        index++;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            Log.d(TAG, "getArrayParticipantsNames query time: " + String.valueOf((System.currentTimeMillis() - startTime)));
        } catch (RuntimeException e) {
            Log.e(TAG, "getArrayParticipantsNames FAILED " + e.getMessage());
        }
        return participantList;
    }
    
    public static boolean hasNonDeletedParticipants(String qliqId) {
    	// Participants with no user row are skipped; the first one whose status is anything other
    	// than "deleted" returns true, so an empty multiparty gives false.
    	ArrayList<MultiParty.Participant> participants = getParticipanstOfMultiParty(qliqId);
    	
    	for (MultiParty.Participant participant: participants) {
    		QliqUser user = QliqUserDAO.getUserWithId(participant.qliqId);
    		if (user != null) {
    			if (!TextUtils.equals("deleted", user.status)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    private static boolean isMultiParty(MultiParty multiparty) {
        String[] qArgs = new String[]{multiparty.qliqId};
        String qStr = "SELECT qliq_id FROM " + DB_TABLE_MULTIPARTY + " WHERE qliq_id = ? LIMIT 1";
        return DbUtil.exists(qStr, qArgs);
    }

	/**
	 * Writes only the multiparty table's own columns; sip_uri and the keys are left to
	 * SipContactDAO.save.
	 */
	public static ContentValues multiPartyToArgs(MultiParty multiParty) {
        ContentValues values = new ContentValues();
        values.put("qliq_id", multiParty.qliqId);
        values.put("name", multiParty.name);
        values.put("is_owner", multiParty.isOwner);
        values.put("can_message", multiParty.canMessage?1:0);
        
        return values;
    }
    
    public static boolean saveMultiParty(MultiParty multiParty) {

        // For example, a qliq id already in multiparty takes the update path, which rewrites all
        // member rows rather than merging them.
        if (!isMultiParty(multiParty)) {
            return createMultiParty(multiParty);
        } else {
            return updateMultiParty(multiParty);
        }
    }
    
    public static boolean updateMultiParty(MultiParty multiParty) {

        ContentValues values = multiPartyToArgs(multiParty);
        // The number of updated rows is not checked, so a missing row still leads on to the
        // sip_contact save and the member rewrite.
        DbUtil.getWritableDatabase().update(DB_TABLE_MULTIPARTY, values, "qliq_id = ?", new String[] { multiParty.qliqId });
        
    	//also insert multi party into sip contacts
    	SipContactDAO.save(multiParty);
        // clean up all participants
        DbUtil.getWritableDatabase().delete(DB_TABLE_MULTIPARTY_PARTICIPANTS, "multiparty_qliq_id = ?", new String[] { multiParty.qliqId });
        boolean _success = true;
        
        	// This loop runs after the delete, so the stored members become exactly this list.
        	for (MultiParty.Participant participant : multiParty.participants) {
        		
        		values = new ContentValues();
        		values.put("multiparty_qliq_id", multiParty.qliqId);
        		values.put("participant_qliq_id", participant.qliqId);
        		values.put("participant_role", participant.role);
        		
        		_success &= DbUtil.getWritableDatabase().insert(DB_TABLE_MULTIPARTY_PARTICIPANTS, null, values) > -1;
        	}

        // As in createMultiParty, this is true only if every participant insert succeeded.
        return _success;
    }
}
