/*
 * Keeps the mediafiles table in step with media files on disk: each row holds a file path, MIME
 * type, encryption key, deleted and archived flags, and a timestamp in seconds. Rows are written
 * through mediaFileToArgs and read back through cursorToMediaFile, which all the query methods
 * share. Archiving and restoring only flip the archived column, while delete first clears the
 * FileProvider cache and removes the file from disk, then deletes its row. saveMediaFile chooses
 * insert or update by whether the id already has a row, then sends the qliq.action.refresh.media
 * local broadcast. Readers log a RuntimeException and return an empty or partial list, or null for
 * single-row lookups.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.media.FileProvider;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.UnixTimestamp;

import java.util.ArrayList;
import java.util.List;

public class MediaFilesDAO {

	private static final String DB_TABLE_MEDIA_FILES = "mediafiles";
	private static final String TAG = MediaFilesDAO.class.getSimpleName();

	public static long insertMediaFile(MediaFile mediaFile) {
		ContentValues values = mediaFileToArgs(mediaFile);
		return DbUtil.getWritableDatabase().insert(DB_TABLE_MEDIA_FILES, null, values);
	}	

	/**
	 * Maps a MediaFile to column values without its id, so inserts get a database-assigned id. The
	 * timestamp is always the current time in seconds, so an update also moves a row's timestamp
	 * forward, which changes what deleteMediaFilesOlderThan removes.
	 */
	private static ContentValues mediaFileToArgs(MediaFile mediaFile) {
		ContentValues values = new ContentValues();
		values.put("file_path", mediaFile.filePath);
		values.put("file_mime_type", mediaFile.mimeType);
		values.put("encryption_key", mediaFile.encryptionKey);
		values.put("deleted", mediaFile.deleted);
		values.put("archived", mediaFile.archived);
		values.put("timestamp", System.currentTimeMillis() / 1000L);
		return values;
	}
	
	/**
	 * True when a row with the object's mediafileId exists; saveMediaFile uses this to choose
	 * between insert and update.
	 */
	private static boolean mediaFileExists(MediaFile mediaFile){
		String sql = "SELECT * FROM " + DB_TABLE_MEDIA_FILES
				+ " WHERE "
				+ "id" + " = ?";
		return DbUtil.exists(sql, String.valueOf(mediaFile.mediafileId));
	}

	/**
	 * Reads the current row into a MediaFile; deleted and archived are read as strings, and the
	 * seconds value is wrapped in UnixTimestamp. Throws IllegalArgumentException if a needed
	 * column is missing from the cursor.
	 */
	private static MediaFile cursorToMediaFile(Cursor cursor) {
		MediaFile mediaFile = new MediaFile();
		mediaFile.mediafileId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
		mediaFile.encryptionKey = cursor.getString(cursor.getColumnIndexOrThrow("encryption_key"));
		mediaFile.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("file_mime_type"));
		mediaFile.filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
		mediaFile.deleted = cursor.getString(cursor.getColumnIndexOrThrow("deleted"));
		mediaFile.archived = cursor.getString(cursor.getColumnIndexOrThrow("archived"));
		mediaFile.timestamp = new UnixTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
		return mediaFile;
	}

	/**
	 * Returns every row with deleted = 0, archived or not; on a RuntimeException the error is
	 * logged and the rows gathered so far are returned.
	 */
	public static List<MediaFile> getMediaFiles() {
		List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

		try {
			   String sql = "SELECT * FROM " + DB_TABLE_MEDIA_FILES + " WHERE " + "deleted" + " = 0";
			   Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, null);
			   if ( cursor != null) {
			        // moveToFirst returns false on an empty result, which keeps the do-while from
			        // reading a row that is not there.
			        if (cursor.moveToFirst()) {
			        	do {
			        		MediaFile mediaFile = cursorToMediaFile(cursor);
			        		mediaFiles.add(mediaFile);
			        		cursor.moveToNext();
			        	} while (!cursor.isAfterLast());
			        }
			        cursor.close();
			   }
		   } catch (RuntimeException e) {
		       Log.e(TAG, e.getMessage());
		   }

		return mediaFiles;
	}
	
	/**
	 * Runs the same query with an empty constraint, so no file-name filter is applied.
	 */
	public static List<MediaFile> getMediaFilesWithMimeTypes(String [] mimeTypes, boolean archived){
		return getMediaFilesWithMimeTypes( mimeTypes, archived, "");
	}
	
	
	/**
	 * Selects non-deleted files whose archived flag matches, whose MIME type is one of mimeTypes
	 * and whose path is not empty, then filters by constraint in Java.
	 */
	public static List<MediaFile> getMediaFilesWithMimeTypes(String [] mimeTypes, boolean archived, CharSequence constraint){
		List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

		try {
			StringBuilder mimeTypesStr = new StringBuilder();
			for (String type : mimeTypes) {
				if ( mimeTypesStr.length() > 0) {
					mimeTypesStr.append(',');
				}
				// Each type is wrapped in single quotes and joined with commas into the IN list:
				// {"image/png", "image/jpeg"} gives 'image/png','image/jpeg'.
				mimeTypesStr.append('\'').append(type).append('\'');
			}
			   String sql = "SELECT * FROM " + DB_TABLE_MEDIA_FILES + " WHERE " + "deleted" + " = 0 " +
					   "AND " + "archived" + " = " + (archived?1:0) + " AND " +
					   "file_mime_type" + " IN (" + mimeTypesStr + ") AND " + "file_path" + " <> '' ";			   

			   Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, null);
			   if ( cursor != null) {
				   String filter = "";
				   if ((constraint != null) && (constraint.length() != 0)) {
					   filter = constraint.toString().toUpperCase();
					}
			        if (cursor.moveToFirst()) {
			        	do {
			        		MediaFile mediaFile = cursorToMediaFile(cursor);
			        		String fileName = mediaFile.filePath; 
			        		// The filter is matched only against the text after the last
			        		// underscore of the path, or against the whole path if it has none.
			        		// Example: path "/media/123_Scan.pdf" and constraint "scan" give
			        		// "Scan.pdf" and "SCAN", and "SCAN.PDF" contains "SCAN", so the file
			        		// is kept.
			        		int index = fileName.lastIndexOf('_');
			        		if (index != -1) {
			        			fileName = fileName.substring(index+1);
			        		}
			        		if (TextUtils.isEmpty(filter) || fileName.toUpperCase().contains(filter) ) {
			        		   mediaFiles.add(mediaFile);
			        		}
			        		cursor.moveToNext();
			        	} while (!cursor.isAfterLast());
			        }
			        cursor.close();
			   }
		   } catch (RuntimeException e) {
		       Log.e(TAG, e.getMessage());
		   }

		return mediaFiles;
	}
	
	/**
	 * Returns unarchived files attached to messages sent from or to qliqId; a file attached to
	 * several such messages appears once per message. The deleted flag is not checked here.
	 */
	public static List<MediaFile> getMediaFilesWithQliqId(String qliqId) {
		List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
		try {
			// Only mediafiles columns and the two message user ids are selected, so the id and
			// other columns read by cursorToMediaFile come from mediafiles.
			String sql = "SELECT c.*, b." + "from_qliq_id" + ", b." + "to_qliq_id" +
					" from " + "message_attachment" + " a" +
					" join " + "message" + " b on " +
					          "(a." + "uuid" + " = b." + "uuid" + " and " +
					          "(b." + "from_qliq_id" + " = ? OR b." + "to_qliq_id" + " = ?))" +
					" join " + DB_TABLE_MEDIA_FILES + " c on " +
					          "(a." + "mediafile_id" + " = c." + "id" + " and c." + "archived" + " = 0)"; 
			
			   Cursor cursor = DbUtil.getReadableDatabase().rawQuery(sql, new String[] { qliqId, qliqId});
			   if ( cursor != null) {
			        if (cursor.moveToFirst()) {
			        	do {
			        		MediaFile mediaFile = cursorToMediaFile(cursor);
			        		String toUserId = cursor.getString(cursor.getColumnIndexOrThrow("to_qliq_id"));
			        		// The other party is set only when it is not qliqId: a message from
			        		// qliqId fills only the to fields, and one sent to qliqId fills only
			        		// the from fields. Each id that is set costs one QliqUserDAO lookup
			        		// per row.
			        		if (!qliqId.equals(toUserId)) {
			        			mediaFile.toUserId = toUserId;
			        			QliqUser user = QliqUserDAO.getUserWithId(toUserId);
			        			if (user != null) {
			        			    // The recipient name comes from nameDescription, while the
			        			    // sender name below comes from getDisplayName().
			        			    mediaFile.toUserDisplayName = user.nameDescription;
			        			}
			        		}	
			        		String fromUserId = cursor.getString(cursor.getColumnIndexOrThrow("from_qliq_id"));
			        		if (!qliqId.equals(fromUserId)) {
			        			mediaFile.fromUserId = fromUserId;	
			        			QliqUser user = QliqUserDAO.getUserWithId(fromUserId);
			        			if (user != null) {
			        			    mediaFile.fromUserDisplayName = user.getDisplayName();
			        			}
			        		}	
			        		mediaFiles.add(mediaFile);			        		
			        		cursor.moveToNext();
			        	} while (!cursor.isAfterLast());
			        }
			        cursor.close();
			   }
		   } catch (RuntimeException e) {
		       Log.e(TAG, e.getMessage());
		   }
		return mediaFiles;		
	}
	
	/**
	 * Returns null when no row matches. It also returns null if a RuntimeException is caught.
	 */
	public static MediaFile getMediaFileWithId(long id){
		// This placeholder is replaced by the first matching row, and every path that finds no row
		// returns null instead of it.
		MediaFile mediaFile = new MediaFile();
		try {
		String sql = "SELECT * FROM " + DB_TABLE_MEDIA_FILES + " WHERE " + "id" + " =?";
		Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(id) });
		if(cursor != null){
			if(cursor.moveToFirst()){
				mediaFile = cursorToMediaFile(cursor);
			}else{
				cursor.close();
				return null;
			}
			cursor.close();
		}else{
			return null;
		}
		} catch (RuntimeException e) {
		       Log.e(TAG, e.getMessage());
		       return null;
		   }
		return mediaFile;
	}

	/**
	 * Same lookup as getMediaFileWithId keyed on file_path: the first matching row, or null when
	 * none matches or a RuntimeException is caught.
	 */
	public static MediaFile getMediaFileWithPath(String path) {
		MediaFile mediaFile = new MediaFile();
		try {
		String sql = "SELECT * FROM " + DB_TABLE_MEDIA_FILES + " WHERE " + "file_path" + " =?";
		Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { path });
		if(cursor != null){
			if(cursor.moveToFirst()){
				mediaFile = cursorToMediaFile(cursor);
			}else{
				cursor.close();
				return null;
			}
			cursor.close();
		}else{
			return null;
		}
		} catch (RuntimeException e) {
		       Log.e(TAG, e.getMessage());
		       return null;
		}
		return mediaFile;
	}

	/**
	 * Clears the FileProvider cache, then deletes each file and its row one at a time; a null list
	 * only clears the cache.
	 */
	public static void deleteMediaFiles(List<MediaFile> mediaFiles)
	{

		FileProvider.clearCache();

		if (mediaFiles != null)
		{
			for (MediaFile mediaFile : mediaFiles)
			{
				delete(mediaFile);
			}
		}
	}

	/**
	 * Removes only rows with deleted = 0, because it works from getMediaFiles; each goes through
	 * delete, so its file on disk is removed as well.
	 */
	public static void deleteAll()
	{
		List<MediaFile> mediafies = getMediaFiles();
		deleteMediaFiles(mediafies);
	}

	/**
	 * The cache is cleared and the file on disk deleted before the row, so the file is gone even
	 * if the row delete then fails. Returns DbUtil.update's result for the row delete.
	 */
	public static boolean delete(MediaFile mediaFile) {
		FileProvider.clearCache();
		FileUtils.deleteFile(mediaFile.filePath);
		String sql = "DELETE FROM " + DB_TABLE_MEDIA_FILES + " WHERE " + "id" + " = ?";
		return DbUtil.update(sql,  String.valueOf(mediaFile.mediafileId));
	}
	
	/**
	 * Deletes rows only and leaves files on disk; rows with timestamp 0 are kept. Example:
	 * timestampSecs 1000 removes a row stamped 999 but keeps rows stamped 0 or 1000.
	 */
	public static boolean deleteMediaFilesOlderThan(long timestampSecs) {
		FileProvider.clearCache();
		String sql = "DELETE FROM " + DB_TABLE_MEDIA_FILES + " WHERE " +
                "timestamp" + " < ? AND " + "timestamp" + " != 0";
		return DbUtil.update(sql,  String.valueOf(timestampSecs));
	}
	
	/**
	 * Builds the IN list from List.toString: ids 4, 9 and 12 give "[4, 9, 12]", which is rewritten
	 * to "(4, 9, 12)". The ids are numbers, so they need no quoting; only the archived column
	 * changes.
	 */
	public static boolean archiveMediaFiles(List<MediaFile> mediaFiles) {
		List<String> ids = new ArrayList<String>();
		for (MediaFile mediaFile : mediaFiles) {
			ids.add(String.valueOf(mediaFile.mediafileId));
		}
		String sql = "UPDATE " + DB_TABLE_MEDIA_FILES + " SET " + 
				"archived" + " = 1 WHERE " + "id" + " IN " +
						ids.toString().replace("[", "(").replace("]", ")");				
		return DbUtil.update(sql,  null);
	}
	
	/**
	 * Reverses archiveMediaFiles with the same IN list, setting archived back to 0.
	 */
	public static boolean restoreMediaFiles(List<MediaFile> mediaFiles) {
		List<String> ids = new ArrayList<String>();
		for (MediaFile mediaFile : mediaFiles) {
			ids.add(String.valueOf(mediaFile.mediafileId));
		}
		String sql = "UPDATE " + DB_TABLE_MEDIA_FILES + 
		                   " SET " + "archived" + " = 0" +
				           " WHERE " + "id" + " IN " +
						ids.toString().replace("[", "(").replace("]", ")");				
		return DbUtil.update(sql,  null);
	}

	/**
	 * Inserts when no row has mediafileId and stores the new row id on the object; otherwise
	 * updates that row. The refresh broadcast is sent in both cases. Returns true only when an
	 * insert produced a positive id, so the update path returns false.
	 */
	public static boolean saveMediaFile(MediaFile mediaFile)
	{
		long insertId = 0;
		if (!mediaFileExists(mediaFile))
		{
			insertId = insertMediaFile(mediaFile);
			mediaFile.mediafileId = insertId;
		}
		else
		{
			updateMediaFile(mediaFile);
		}

		final Intent intent = new Intent("qliq.action.refresh.media");
		QliqApplication.sendLocalBroadcast(intent);

		return insertId > 0;
	}

	/**
	 * Rewrites every mapped column of the row with this id, timestamp included; true if at least
	 * one row changed.
	 */
	private static boolean updateMediaFile(MediaFile mediaFile)
	{
		ContentValues args = mediaFileToArgs(mediaFile);
		int rowsUpdated = DbUtil.getWritableDatabase()
				.update(DB_TABLE_MEDIA_FILES, args, "id" + " = ?",
						new String[] { String.valueOf(mediaFile.mediafileId) });

		return rowsUpdated > 0;
	}

}
