/*
 * Stores and loads chat message attachment records in the message_attachment table through the
 * database handle from DbUtil. Two private helpers convert between ChatMessageAttachment objects
 * and table rows, and the query, insert and update methods go through them, so the column names
 * live in those two places. Query methods build lists or single objects from raw SQL, print and
 * swallow runtime errors, and return whatever was collected. Rows are keyed by their numeric id,
 * which insertAttachment writes back into the object so later update and delete calls can find the
 * row.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAttachmentDAO {
	private final static String TAG = "ChatMessageAttachmentDAO";
	
	private final static String DB_TABLE_MESSAGE_ATTACHMENTS = "message_attachment";
	
	/**
	 * Maps the attachment fields to their columns, with encryptedPath going to local_path. The row
	 * id is not included, so an update never changes it.
	 */
	private static ContentValues chatMessageAttachmentToArgs(ChatMessageAttachment msgAttachment) {
		ContentValues args = new ContentValues();
		args.put("uuid", msgAttachment.messageUuid);
		args.put("url", msgAttachment.url);
		args.put("local_path", msgAttachment.encryptedPath);
		args.put("original_path", msgAttachment.originalPath);
		args.put("status", msgAttachment.status);
		args.put("thumbnail", msgAttachment.thumbnail);
		args.put("enc_key", msgAttachment.key);
		args.put("enc_method ", msgAttachment.encryptionMethod); 
		args.put("file_size", msgAttachment.size); 
		args.put("checksum", msgAttachment.checksum); 
		args.put("mime", msgAttachment.mime);
		args.put("file_name", msgAttachment.fileName);
		args.put("decrypted_path", msgAttachment.decryptedPath);
		// mediafile_id is written only when a MediaFile is attached, so an update with no
		// MediaFile leaves the stored link as it was rather than clearing it.
		if (msgAttachment.mediaFile != null) {
		    args.put("mediafile_id", msgAttachment.mediaFile.mediafileId);
		}
		return args;
	}

	/**
	 * Builds an attachment from the cursor's current row, so the cursor must already be
	 * positioned. getColumnIndexOrThrow throws if the query did not select a needed column, and
	 * the callers' catch blocks absorb that.
	 */
	private static ChatMessageAttachment cursorToChatMessageAttachment(Cursor cursor) {
		ChatMessageAttachment msgAttachment = new ChatMessageAttachment();
		msgAttachment.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
		msgAttachment.messageUuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
		msgAttachment.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		msgAttachment.encryptedPath = cursor.getString(cursor.getColumnIndexOrThrow("local_path"));
		msgAttachment.originalPath = cursor.getString(cursor.getColumnIndexOrThrow("original_path"));
		msgAttachment.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		msgAttachment.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
		msgAttachment.key = cursor.getString(cursor.getColumnIndexOrThrow("enc_key"));
		msgAttachment.encryptionMethod = cursor.getInt(cursor.getColumnIndexOrThrow("enc_method"));
		msgAttachment.size = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
		msgAttachment.checksum = cursor.getString(cursor.getColumnIndexOrThrow("checksum"));
		msgAttachment.mime = cursor.getString(cursor.getColumnIndexOrThrow("mime"));
		msgAttachment.fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
		msgAttachment.decryptedPath = cursor.getString(cursor.getColumnIndexOrThrow("decrypted_path"));
		
		// A link value of zero or below means no media file. Otherwise only a MediaFile holding
		// this id is attached, and its other fields are not loaded here.
		long mediaFileId = cursor.getLong(cursor.getColumnIndexOrThrow("mediafile_id"));
		if (mediaFileId > 0) {
		    msgAttachment.mediaFile = new MediaFile();
		    msgAttachment.mediaFile.mediafileId = mediaFileId;
		}
		
		return msgAttachment;
	}

	/**
	 * Removes the row matching the attachment's id and reports whether one was removed. Unlike
	 * deleteAll, files on disk are not touched here.
	 */
	public static boolean delete(ChatMessageAttachment msgAttachment) {
		int rows = DbUtil.getWritableDatabase().delete(DB_TABLE_MESSAGE_ATTACHMENTS, "id = ?", new String[]{String.valueOf(msgAttachment.id)});
		boolean ret = rows > 0;
		return ret;
	}
	
	/**
	 * Deletes both file copies of every attachment before clearing the table, because the paths
	 * are lost once the rows are gone. If reading fails, getAttachments returns an empty or
	 * partial list and the table is still cleared.
	 */
	public static void deleteAll() {
		for (ChatMessageAttachment att : getAttachments()) {
			FileUtils.deleteFile(att.decryptedPath);
			FileUtils.deleteFile(att.encryptedPath);
		}
		DbUtil.deleteAll(DB_TABLE_MESSAGE_ATTACHMENTS);
	}

	public static List<ChatMessageAttachment> getAttachments() {
		List<ChatMessageAttachment> list = new ArrayList<>();

		// Errors are printed and the rows read so far are returned, so an empty list can mean
		// either no rows or a failure.
		try {
			String sql = "SELECT * FROM message_attachment";
			Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { });
			if (cursor.moveToFirst()) {
				do {
					ChatMessageAttachment msgAttachment = cursorToChatMessageAttachment(cursor);
					list.add(msgAttachment);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return list;
	}

	public static ChatMessageAttachment getAttachmentsByPath(String path) {
		ChatMessageAttachment attachment = null;

		try {
			// LIKE makes % and _ in the path act as wildcards, and only the first matching row is
			// returned; null means no match or an error.
			String sql = "SELECT * FROM message_attachment WHERE local_path LIKE ? ";
			Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { path });
			if (cursor != null && cursor.moveToFirst()) {
				attachment = cursorToChatMessageAttachment(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return attachment;
	}

	public static List<ChatMessageAttachment> getAttachmentsForMediaFileId(Long id) {
	    List<ChatMessageAttachment> list = new ArrayList<>();

        try {
            String sql = "SELECT * FROM message_attachment WHERE mediafile_id = ?";
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(id) });
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageAttachment msgAttachment = cursorToChatMessageAttachment(cursor);
                    list.add(msgAttachment);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return list;
	}

    public static List<ChatMessageAttachment> getAttachmentsForMessageId(Long messageId) {
        List<ChatMessageAttachment> list = new ArrayList<>();

        try {
            // The subquery turns the message id into its uuid. If no message has that id, the
            // comparison with NULL matches nothing and the list is empty.
            String sql = "SELECT * FROM message_attachment WHERE uuid = (SELECT uuid FROM message WHERE id = ?)";
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(messageId) });
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageAttachment msgAttachment = cursorToChatMessageAttachment(cursor);
                    list.add(msgAttachment);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return list;
    }

	public static List<ChatMessageAttachment> getAttachmentsWithDecryptedPath() {
		List<ChatMessageAttachment> list = new ArrayList<>();

		try {
			// Selects only rows that still record a decrypted file path.
			String sql = "SELECT * FROM message_attachment WHERE decrypted_path IS NOT NULL ";
			Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					ChatMessageAttachment msgAttachment = cursorToChatMessageAttachment(cursor);
					list.add(msgAttachment);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns null when no row has this id or the query fails.
	 */
	public static ChatMessageAttachment getAttachmentsWithId(long attachmentId) {
		ChatMessageAttachment msgAttachment = null;

		try {
				String sql = "SELECT * FROM message_attachment WHERE id = ? LIMIT 1";
				Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(attachmentId) });
				if (cursor.moveToFirst()) {
					msgAttachment = cursorToChatMessageAttachment(cursor);
				}
				cursor.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return msgAttachment;
	}

	public static List<ChatMessageAttachment> getAttachmentsWithUuid(String uuid) {
		List<ChatMessageAttachment> list = new ArrayList<>();

		try {
				String sql = "SELECT * FROM message_attachment WHERE uuid = ?";
				Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] { uuid });
				if (cursor.moveToFirst()) {
					do {
						ChatMessageAttachment msgAttachment = cursorToChatMessageAttachment(cursor);
						list.add(msgAttachment);
					} while (cursor.moveToNext());
				}
				cursor.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return list;
	}

	public static long insertAttachment(ChatMessageAttachment msgAttachment) {
		ContentValues args = chatMessageAttachmentToArgs(msgAttachment);
		// insert returns -1 on failure, and the object's id is updated only for a positive row id,
		// so callers should check the return value.
		long newId = DbUtil.getWritableDatabase().insert(DB_TABLE_MESSAGE_ATTACHMENTS, null, args);
		if (newId > 0) {
			msgAttachment.id = newId;
		}
		return newId;
	}

	public static boolean updateAttachment(ChatMessageAttachment msgAttachment) {
		boolean ret = false;

		try {
			ContentValues args = chatMessageAttachmentToArgs(msgAttachment);
			// Matches on msgAttachment.id, so the object must have been inserted or loaded first;
			// an id with no row yields false.
			if(DbUtil.getWritableDatabase().update(DB_TABLE_MESSAGE_ATTACHMENTS, args, "id = ?", new String[] { String.valueOf(msgAttachment.id) }) > 0) {
				ret = true;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
		return ret;
	}

}
