/*
 * Stores chat messages in the SQLite "message" table and reads them back as ChatMessage objects,
 * using static methods over DbUtil's readable and writable adapters. Writes go through
 * chatMessageToArgs, which turns a message into the column values used for both insert and update.
 * Full-row reads go through cursorToChatMessage, which maps columns by position and then fills in
 * the subject and display names by calling other DAOs, sometimes with a per-call user cache. Many
 * queries select work that is still outstanding: messages whose delivery status is outside the 2xx
 * range, unsent acks, opened, deleted and recalled notices, and rows whose revision is dirty. Most
 * read methods catch runtime failures, log them and return 0, null or an empty list instead of
 * throwing.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.MetaData;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.sip.SipContact;
import com.bravilin.utils.Log;
import com.bravilin.utils.UnixTimestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds no instance state: every field and method is static, and saveMessage is the only
 * synchronized member.
 */
public class ChatMessageDAO {

    private final static String TAG = ChatMessageDAO.class.getSimpleName();
    private static final String DB_TABLE_MESSAGE = "message";
    /**
     * Lists column names of the message table. The position-based reads in cursorToChatMessage
     * follow the table's own column order, not the order of this array.
     */
    private static final String[] ALL_MESSAGE_COLUMNS = {
            "id",
            "conversation_id",
            "from_qliq_id",
            "to_qliq_id",
            "message",
            "uuid",
            "ack_required",
            "priority",
            "timestamp",
            "self_delivery_status",
            "delivery_status",
            "failed_attempts",
            "last_sent_at",
            "ack_received_at",
            "received_at",
            "read_at",
            "ack_sent_at",
            "ack_sent_to_server_at",
            "call_id",
            "server_context",
            "has_attachment",
            "deleted",
            "type",
            "total_recipient_count",
            "delivered_recipient_count",
            "opened_recipient_count",
            "acked_recipient_count",
            "opened_sent",
            "status_text",
            "rev",
            "author",
            "seq",
            "is_rev_dirty",
            "version"
    };
    /**
     * Ends with the != operator so that a placeholder can be appended. getUnreadMessagesCount
     * appends "?" and binds the current user's qliq id, which leaves out messages the user sent.
     */
    private static final String SELECT_UNREAD_MESSAGE_COUNT_SQL = "SELECT COUNT(id) AS count FROM message WHERE deleted = 0 AND (read_at = 0 OR read_at IS NULL) AND from_qliq_id !=";

    /**
     * Builds the column values shared by insert and update. The id column is never put, so an
     * insert gets a new row key and an update leaves the key alone. metadata, priority,
     * deletedStatus, recalledStatus and type are dereferenced with no null check, so each must be
     * set before calling.
     */
    private static ContentValues chatMessageToArgs(ChatMessage chatMessage) {
        ContentValues args = new ContentValues();
        args.put("conversation_id", chatMessage.conversationId);
        args.put("from_qliq_id", chatMessage.fromUserId);
        args.put("to_qliq_id", chatMessage.toUserId);
        args.put("message", chatMessage.message);
        args.put("ack_required", chatMessage.ackRequired);
        args.put("priority", chatMessage.priority.getValue());
        // A null timestamp is left out of the values rather than written. On insert the column
        // then takes its schema default, and on update the stored value is kept. The five
        // timestamp checks that follow work the same way.
        if (chatMessage.timestamp != null)
        {
            args.put("timestamp", chatMessage.timestamp.getUnixTimestamp());
        }
        args.put("self_delivery_status", chatMessage.selfDeliveryStatus);
        args.put("delivery_status", chatMessage.getDeliveryStatus());
        args.put("status_text", chatMessage.statusTextFromServer);
        args.put("failed_attempts", chatMessage.failedAttempts);
        if (chatMessage.lastSentAt != null)
        {
            args.put("last_sent_at", chatMessage.lastSentAt.getUnixTimestamp());
        }
        if (chatMessage.ackReceivedAt != null)
        {
            args.put("ack_received_at", chatMessage.ackReceivedAt.getUnixTimestamp());
        }
        if (chatMessage.receivedAt != null)
        {
            args.put("received_at", chatMessage.receivedAt.getUnixTimestamp());
        }
        if (chatMessage.readAt != null)
        {
            args.put("read_at", chatMessage.readAt.getUnixTimestamp());
        }
        if (chatMessage.ackSentAt != null)
        {
            args.put("ack_sent_at", chatMessage.ackSentAt.getUnixTimestamp());
        }
        if (chatMessage.ackSentToServerAt != null)
        {
            args.put("ack_sent_to_server_at", chatMessage.ackSentToServerAt.getUnixTimestamp());
        }
        args.put("opened_sent", chatMessage.isOpenedSent);
        args.put("call_id", chatMessage.callId);
        args.put("server_context", chatMessage.serverContext);
        args.put("has_attachment", chatMessage.hasAttachment);
        // Enum fields are stored as their getValue() integers, and cursorToChatMessage turns them
        // back with fromValue.
        args.put("deleted", chatMessage.deletedStatus.getValue());
        args.put("recall_status", chatMessage.recalledStatus.getValue());
        args.put("type", chatMessage.type.getValue());
        args.put("total_recipient_count", chatMessage.totalRecipientCount);
        args.put("delivered_recipient_count", chatMessage.deliveredRecipientCount);
        args.put("opened_recipient_count", chatMessage.openedRecipientCount);
        args.put("acked_recipient_count", chatMessage.ackedRecipientCount);

        args.put("uuid", chatMessage.metadata.uuid);
        args.put("rev", chatMessage.metadata.rev);
        args.put("author", chatMessage.metadata.author);
        args.put("seq", chatMessage.metadata.seq);
        // Stored as 1 or 0 so that the is_rev_dirty = 1 and is_rev_dirty != 0 filters in the
        // unpushed queries match it.
        args.put("is_rev_dirty", chatMessage.metadata.isRevisionDirty ? 1 : 0);

        return args;
    }

    /**
     * Counts every row, deleted or not. A failed query is logged and yields 0.
     */
    public static long count() {
        long numSubs = 0L;

        Cursor cursor = null;

        try {
            IDbAdapter database = DbUtil.getReadableDatabase();
            cursor = database.rawQuery("SELECT COUNT(id) FROM message", null);
            if (cursor != null && cursor.moveToFirst())
            {
                numSubs = cursor.getLong(0);
            }
        } catch (RuntimeException re) {
            Log.e("SELECT FAILED", re.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return numSubs;
    }

    /**
     * Returns the new row id from the adapter's insert. saveMessage writes that id back into
     * messageId.
     */
    public static long createChatMessage(ChatMessage chatMessage) {
        ContentValues initialValues = chatMessageToArgs(chatMessage);
        return DbUtil.getWritableDatabase().insert(DB_TABLE_MESSAGE, null,
                initialValues);
    }

    /**
     * Maps the current row without recipient display info and without a known conversation, so the
     * subject is looked up by conversation id.
     */
    private static ChatMessage cursorToChatMessage(Cursor cursor) {
        return cursorToChatMessage(cursor, false);
    }

    /**
     * Removes one row by primary key and reports whether any row went. Rows in other tables that
     * refer to the message are not touched here.
     */
    public static boolean delete(Long id) {
        IDbAdapter db = DbUtil.getWritableDatabase();
        final boolean delete = db.delete(DB_TABLE_MESSAGE, "id = ?",
                new String[]{String.valueOf(id)}) > 0;
        return delete;
    }

    public static void deleteAll() {
        DbUtil.deleteAll(DB_TABLE_MESSAGE);
    }

    /**
     * Removes every message the given id sent or received, together with its attachments,
     * status-log rows and qliqstor status rows, inside one transaction opened on the writable
     * adapter.
     */
    public static void deleteMessagesAndAttachmentsForUser(String toQliqId) {
        IDbAdapter db = null;
        Cursor cursor = null;
        try {
            db = DbUtil.getWritableDatabase();
            db.beginTransaction();

            // Only ids are read, because each message's dependent rows must be found and deleted
            // before the message itself.
            cursor = db.query(DB_TABLE_MESSAGE,
                    new String[] {"id"},
                    "from_qliq_id = ? OR to_qliq_id = ?",
                    new String[] {toQliqId, toQliqId}, null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));

                    // The attachments, status log and qliqstor status rows are all keyed by this
                    // message id, and they are removed before ChatMessageDAO.delete drops the
                    // message row they reference.
                    List<ChatMessageAttachment> attachmentList = ChatMessageAttachmentDAO.getAttachmentsForMessageId(id);
                    for (ChatMessageAttachment att : attachmentList) {
                        ChatMessageAttachmentDAO.delete(att);
                    }

                    MessageStatusLogDAO.delete(id);
                    MessageQliqStorStatusDao.deleteRowsForMessageId(id);
                    ChatMessageDAO.delete(id);

                    cursor.moveToNext();
                }
            }

            // Reached only when the loop finishes without throwing. On an exception the stack
            // trace is printed and endTransaction closes a transaction that was never marked
            // successful.
            db.setTransactionSuccessful();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes rows outright instead of setting the deleted flag. The integer division keeps 2xx
     * statuses: 200 gives 200 / 100 = 2 and the row is spared, while 0 gives 0 and 408 gives 4, so
     * those rows go. Rows already flagged deleted are kept.
     */
    public static void deleteUndeliveredMessagesForUser(String toQliqId) {
        IDbAdapter db = DbUtil.getWritableDatabase();
        db.delete(DB_TABLE_MESSAGE, "(delivery_status / 100 != 2) AND deleted = 0 AND to_qliq_id = ?", new String[] { toQliqId } );
    }

    /**
     * Counts rows whose deleted column is non-zero. Errors are logged and give 0.
     */
    public static long deletedCount() {
        long numSubs = 0L;

        Cursor cursor = null;

        try {
            IDbAdapter database = DbUtil.getReadableDatabase();
            cursor = database.rawQuery("SELECT COUNT(id) FROM message WHERE deleted != 0", null);
            if (cursor != null && cursor.moveToFirst())
            {
                numSubs = cursor.getLong(0);
            }
        } catch (RuntimeException re) {
            Log.e("SELECT FAILED", re.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return numSubs;
    }

    /**
     * Resolves a recipient by contact type: multi-party chats and groups come from their own DAOs,
     * and users come from QliqUserDAO. Only a found user is added to qliqUserMap, so later rows
     * with the same id skip the lookup. An unhandled type or a missing entry gives null.
     */
    private static IRecipient getIRecipient(String qliqId, SipContact.SipContactType contactType, Map<String, QliqUser>qliqUserMap) {

        IRecipient qliqRecipient = null;

        if (contactType == SipContact.SipContactType.MultiPartyChat) {
            qliqRecipient = MultiPartyDAO.getMultiParty(qliqId);
        } else if (contactType == SipContact.SipContactType.Group) {
            qliqRecipient = QliqGroupDAO.getGroupWithQliqId(qliqId);
        } else if (contactType == SipContact.SipContactType.User) {
            QliqUser contact = QliqUserDAO.getUserWithId(qliqId);

            if (contact != null) {
                qliqRecipient = contact;

                if (qliqUserMap != null)
                    qliqUserMap.put(qliqId, contact);
            }
        }

        return qliqRecipient;
    }

    /**
     * Picks any one row still needing a push (is_rev_dirty = 1), with no ordering. Returns 0 both
     * when no row is dirty and when the query throws.
     */
    public static long getJustOneUnpushedMessageId() {
        long id = 0;
        try {
            IDbAdapter db = DbUtil.getWritableDatabase();
            String sql = "SELECT id FROM message WHERE is_rev_dirty = 1 LIMIT 1";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst())
                id = cursor.getLong(0);
            cursor.close();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return id;
    }
    /**
     * Works like getJustOneUnpushedMessageId, but only for messages sent by the given qliq id.
     */
    public static long getJustOneUnpushedMessageIdFromUser( String qliqId) {
        long id = 0;
        try {
            IDbAdapter db = DbUtil.getWritableDatabase();
            String sql = "SELECT id FROM message WHERE is_rev_dirty = 1 AND from_qliq_id = ? LIMIT 1";
            Cursor cursor = db.rawQuery(sql, new String[]{qliqId});
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Finds one dirty message from the given sender that still has to reach some qliqstor. The
     * LEFT OUTER JOIN keeps messages with no status row at all, and these pass through
     * s.qliqstor_qliq_id IS NULL. A message with status rows qualifies when one of those rows has
     * a status other than 1 and, if qliqstorList is non-empty, a qliqstor id outside that list.
     */
    public static long getJustOneUnpushedMessageIdFromUserWhereQliqStorNotIn( String qliqId, Set<String> qliqstorList) {
        long id = 0;
        try {
            IDbAdapter db = DbUtil.getReadableDatabase();

            // The open parentheses of the OR clause are closed by the "))" appended below, after
            // the optional NOT IN list.
            String sql = "SELECT DISTINCT m.id FROM message m LEFT OUTER JOIN message_qliqstor_status s ON (s.message_id = id) WHERE is_rev_dirty = 1 AND from_qliq_id = ? AND (s.qliqstor_qliq_id IS NULL OR (s.status != 1 ";
            List<String> args = new ArrayList<>();
            args.add(qliqId);

            // For qliqstorList {a, b} this appends " AND s.qliqstor_qliq_id NOT IN (?,?)" and the
            // args become [qliqId, a, b]. The loop adds each placeholder and its value together,
            // so they match in whatever order the set iterates.
            if (!qliqstorList.isEmpty()) {
                sql += " AND s.qliqstor_qliq_id NOT IN (";

                for (String id_ : qliqstorList) {
                    sql += "?,";
                    args.add(id_);
                }

                // Drops the comma after the last "?". The list is non-empty in this branch, so
                // there is always one comma to drop.
                sql = sql.substring(0, sql.length() - 1) + ")";
            }
            // With an empty list the filter reads "(s.qliqstor_qliq_id IS NULL OR (s.status != 1
            // )) LIMIT 1".
            sql += ")) LIMIT 1";

            Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));

            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        return id;
    }

    /**
     * Returns the newest non-deleted message of type 0 in a conversation, ordered by last_sent_at
     * with id breaking ties. The passed conversation supplies the subject, so no conversation
     * lookup is made. Returns null when there is no such message, and the finally block still
     * closes the cursor on that early return.
     */
    public static ChatMessage getLatestMsg(long conversationId, Conversation conversation) {
        ChatMessage msg = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil
                    .getWritableDatabase()
                    .rawQuery(
                            "SELECT * FROM message WHERE conversation_id =? AND deleted = 0" +
                            " AND type = 0 ORDER BY last_sent_at DESC, id DESC LIMIT 1 ",
                            new String[] { String.valueOf(conversationId) });
            if(cursor != null){
                if (!cursor.moveToFirst()) {
                    return null;
                }
                msg = cursorToChatMessage(cursor, conversation, null, false);
            }
        } catch (RuntimeException ex) {
            Log.e("MESSAGE SELECT FAILED", ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return msg;
    }

    /**
     * Works like getLatestMsg but takes only unread rows (read_at 0 or NULL) and skips any ids in
     * exceptIds. For exceptIds ["7", "9"] the SQL gains "AND id NOT IN (?,?) " and the args become
     * [conversationId, "7", "9"]. A null or empty list adds nothing.
     */
    public static ChatMessage getLatestUnreadMsg(long conversationId, List<String> exceptIds) {
        String sql_string = "SELECT * FROM message WHERE conversation_id =? "
                + "AND deleted = 0 AND type = 0 AND (read_at = 0 OR read_at IS NULL) ";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(conversationId));

        if (exceptIds != null && exceptIds.size() > 0) {
            sql_string += "AND id NOT IN (";
            for (String id : exceptIds) {
                sql_string += "?,";
                args.add(id);
            }
            // Replaces the last trailing comma with the closing parenthesis.
            sql_string = sql_string.substring(0, sql_string.length()-1) + ") ";
        }
        sql_string += "ORDER BY last_sent_at DESC, id DESC LIMIT 1 ";

        ChatMessage msg = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil.getWritableDatabase().rawQuery(sql_string, args.toArray(new String[0]));
            if(cursor != null){
                if (!cursor.moveToFirst()) {
                    return null;
                }
                msg = cursorToChatMessage(cursor);
            }
        } catch (RuntimeException ex) {
            Log.e("MESSAGE SELECT FAILED", ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return msg;
    }

    /**
     * Loads one message by primary key. Returns null when no row matches or the query throws.
     */
    public static ChatMessage getMessage(long id) {
        ChatMessage msg = null;
        try {
            IDbAdapter db = DbUtil.getWritableDatabase();
            String sql = "SELECT * FROM message WHERE id =? LIMIT 1 ";
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
            if (cursor.moveToFirst())
                msg = cursorToChatMessage(cursor);
            cursor.close();
        } catch (RuntimeException ex) {
            Log.e("MESSAGE SELECT FAILED", ex.getMessage());
        }
        return msg;
    }

    /**
     * Collects ids of clean rows (is_rev_dirty = 0) whose last_sent_at is before the given time.
     * Deleted rows are included. A NULL last_sent_at never satisfies the comparison, so such rows
     * are left out.
     */
    public static ArrayList<Long> getMessageIdsOlderThenAndNotDirty(UnixTimestamp time) {
        ArrayList<Long> ids = new ArrayList<Long>();
        try {
            IDbAdapter db = DbUtil.getWritableDatabase();
            String sql = "SELECT id FROM message WHERE is_rev_dirty = 0 AND last_sent_at < ?";
            Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(time.getUnixTimestamp())});
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return ids;
    }

    /**
     * Finds a message by its call id without recipient display info. Returns null when no row
     * matches or on error.
     */
    public static ChatMessage getMessageWithCallId(String call_id) {
        ChatMessage msg = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil.getWritableDatabase().rawQuery("SELECT * FROM message WHERE call_id =? LIMIT 1 ", new String[] { call_id });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    msg = cursorToChatMessage(cursor);
                }
                cursor.close();
            }
        } catch (RuntimeException ex) {
            Log.e("MESSAGE SELECT FAILED", ex.getMessage());
        }

        return msg;
    }

    /**
     * Unlike the other single-message lookups, this one passes loadToInfo true. A message sent by
     * the current user therefore also gets the recipient's display name and SIP URI.
     */
    public static ChatMessage getMessageWithUuid(String uuid) {
        ChatMessage msg = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil.getReadableDatabase().rawQuery("SELECT * FROM message WHERE uuid =? LIMIT 1 ", new String[] { uuid });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    msg = cursorToChatMessage(cursor, true);
                }
                cursor.close();
            }
        } catch (RuntimeException ex) {
            Log.e("MESSAGE SELECT FAILED", ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return msg;
    }

    /**
     * Pages through a conversation's non-deleted messages, highest id first. SQLite reads LIMIT
     * start,count as offset then row count, so start 20 and count 20 return the 21st through 40th
     * rows in that order.
     */
    public static List<ChatMessage> getMessages(Conversation conv,
            int start, int count) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        try {
            // start and count are ints formatted with %d, so only digits enter the SQL text.
            String sql = String.format("SELECT * FROM message WHERE conversation_id =? AND deleted = 0 ORDER BY id DESC LIMIT %d,%d", start, count);
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(
                    sql,
                    new String[] { String.valueOf(conv.conversationId) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // One map is shared across the page, so each sender's QliqUser is fetched once
                    // and later rows from the same sender read it from the map.
                    Map<String, QliqUser> qliqUserMap = new HashMap<String, QliqUser>();

                    do {
                        ChatMessage msg = cursorToChatMessage(cursor, conv, qliqUserMap, false);
                        messages.add(msg);
                    } while (cursor.moveToNext());
                }

                cursor.close();
                Log.i(TAG, "chat getMessages id="+conv.conversationId+" uuid="+(conv.uuid!=null ? conv.uuid : ""));
            }
        } catch (Throwable ex) {
            // Any Throwable, errors included, ends here. The method then returns the messages
            // gathered before the failure.
            ex.printStackTrace();
        }

        return messages;
    }

    /**
     * Derived rather than queried: every row not sent by the current user counts as received. With
     * 120 rows of which 45 are from the current user, this returns 75. Deleted rows are in both
     * counts.
     */
    public static long getMessagesReceived() {
        return count() - getMessagesSent();
    }

    /**
     * Counts rows sent by the current user, deleted ones included. SQLite treats == the same as =.
     */
    public static long getMessagesSent() {
        long numSubs = 0L;

        String myQliqId = QliqUserDAO.getMyUser().qliqId;
        Cursor cursor = null;

        try {
            IDbAdapter database = DbUtil.getReadableDatabase();
            cursor = database.rawQuery(
                    "SELECT COUNT(id) AS count FROM message WHERE from_qliq_id == ?", new String[] { myQliqId });
            if (cursor != null && cursor.moveToFirst())
            {
                numSubs = cursor.getLong(0);
            }
        } catch (RuntimeException re) {
            Log.e("SELECT FAILED", re.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return numSubs;
    }
    /**
     * Counts unread messages in archived, non-deleted conversations that are not care channels.
     */
    public static int getRegularUnreadArchivedMessagesCount() {
        return getUnreadMessagesCount(ConversationType.REGULAR_CONVERSATION_TYPE, true);
    }

    /**
     * Returns ids of messages whose from_qliq_id matches the argument, that require an ack, that
     * had an ack sent locally (ack_sent_at non-zero), and that have neither an ack receipt nor a
     * server-side send recorded. A messageCount of 0 or less removes the LIMIT. IS behaves like =
     * when the id is non-null.
     */
    public static ArrayList<Long> getUndeliveredAckMessageIdsForUserId(String toQliqId, int messageCount) {
        ArrayList<Long> ids = new ArrayList<Long>();
        try {
            IDbAdapter db = DbUtil.getWritableDatabase();
            String sql;
            if (messageCount > 0) {
                sql = "SELECT id FROM message WHERE ack_required = 1 AND deleted = 0 AND ack_sent_at != 0 AND ack_received_at = 0 AND ack_sent_to_server_at = 0 AND from_qliq_id IS ?  LIMIT " + String.valueOf(messageCount);
            } else {
                sql = "SELECT id FROM message WHERE ack_required = 1 AND deleted = 0 AND ack_sent_at != 0 AND ack_received_at = 0 AND ack_sent_to_server_at = 0 AND from_qliq_id IS ? ";
            }
            Cursor cursor = db.rawQuery(sql, new String[] { toQliqId });
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return ids;
    }

    /**
     * Uses the same ack conditions as getUndeliveredAckMessageIdsForUserId, but matches to_qliq_id
     * against the current user and returns full messages. With no current user nothing is queried
     * and the list stays empty.
     */
    public static ArrayList<ChatMessage> getUndeliveredAckMessages(int messageCount) {
        ArrayList<ChatMessage> aMessages = new ArrayList<ChatMessage>();
        try {
            IDbAdapter db = DbUtil.getWritableDatabase();
            String sql = "SELECT * FROM message WHERE ack_required = 1 AND deleted = 0 AND ack_sent_at != 0 AND ack_received_at = 0 AND ack_sent_to_server_at = 0 AND to_qliq_id = ? ";

            if (messageCount > 0) {
                sql = "SELECT * FROM message WHERE ack_required = 1 AND deleted = 0 AND ack_sent_at != 0 AND ack_received_at = 0 AND ack_sent_to_server_at = 0 AND to_qliq_id = ?  LIMIT " + String.valueOf(messageCount);
            }

            if (QliqUserDAO.getMyUser() != null) {
                Cursor cursor = db.rawQuery(sql, new String[] { QliqUserDAO.getMyUser().qliqId });
                if (cursor.moveToFirst()) {
                    do {
                        aMessages.add(cursorToChatMessage(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        return aMessages;
    }

    /**
     * Collects messages not sent by the current user that require an ack, had it sent locally, and
     * have no record of it reaching the server. Unlike the two ack queries above, ack_received_at
     * is not checked. A null or empty toQliqId drops the recipient filter.
     */
    public static List<ChatMessage> getUndeliveredAcksToQliqId(String toQliqId, int limit, int offset)
    {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        try {
            String myQliqId = QliqUserDAO.getMyUser().qliqId;
            StringBuilder sql = new StringBuilder();
            List<String> args = new ArrayList<>();

            sql.append("SELECT * FROM message WHERE ack_required = 1 AND ack_sent_at != 0 AND ack_sent_to_server_at = 0 AND message.deleted = 0 AND from_qliq_id != ?");
            args.add(myQliqId);

            if(!TextUtils.isEmpty(toQliqId))
            {
                sql.append(" AND to_qliq_id = ?");
                args.add(toQliqId);
            }

            // OFFSET is added only together with LIMIT. Limit 50 with offset 100 gives " LIMIT 50
            // OFFSET 100", while limit 0 returns every matching row whatever the offset.
            if (limit > 0) {
                sql.append(" LIMIT ");
                sql.append(String.valueOf(limit));
                if(offset > 0)
                {
                    sql.append(" OFFSET ");
                    sql.append(String.valueOf(offset));
                }
            }

            Cursor cursor = DbUtil.getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));

            if (cursor.moveToFirst())
            {
                do
                {
                    messages.add(cursorToChatMessage(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }

        return messages;
    }

    /**
     * Returns messages whose deleted column holds the DELETED_AND_NOT_SENT value, paged under the
     * same LIMIT/OFFSET rule. The enum value is concatenated into the SQL, so no bind args are
     * passed.
     */
    public static List<ChatMessage> getUndeliveredDeletedStatus(int limit, int offset)
    {
        List<ChatMessage> messages = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT * FROM message WHERE message.deleted = " + ChatMessage.DeletedStatus.DELETED_AND_NOT_SENT.getValue());

            if (limit > 0) {
                sql.append(" LIMIT ");
                sql.append(String.valueOf(limit));
                if(offset > 0)
                {
                    sql.append(" OFFSET ");
                    sql.append(String.valueOf(offset));
                }
            }

            Cursor cursor = DbUtil.getReadableDatabase().rawQuery(sql.toString(), null);

            if (cursor.moveToFirst())
            {
                do
                {
                    messages.add(cursorToChatMessage(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }

        return messages;
    }

    /**
     * Returns ids of non-deleted messages to the given recipient whose delivery status is outside
     * 2xx. A messageCount of 0 or less removes the LIMIT.
     */
    public static ArrayList<Long> getUndeliveredMessageIdsForUserId(String toQliqId, int messageCount) {
          ArrayList<Long> ids = new ArrayList<>();
          try {
        IDbAdapter db = DbUtil.getWritableDatabase();
        String sql;
        if (messageCount > 0) {
            sql = "SELECT id FROM message WHERE (delivery_status / 100 != 2) AND deleted = 0 AND to_qliq_id IS ?  LIMIT " + String.valueOf(messageCount);
        } else {
            sql = "SELECT id FROM message WHERE (delivery_status / 100 != 2) AND deleted = 0 AND to_qliq_id IS ? ";
        }
        Cursor cursor = db.rawQuery(sql, new String[] { toQliqId });
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
    } catch (RuntimeException ex) {
        ex.printStackTrace();
    }
    return ids;
}

    /**
     * Returns full messages sent by the current user whose delivery status is outside 2xx. If the
     * adapter or the current user is null, the query is skipped and the list comes back empty.
     */
    public static ArrayList<ChatMessage> getUndeliveredMessages(int messageCount) {
        ArrayList<ChatMessage> aMessages = new ArrayList<ChatMessage>();
        try {
            IDbAdapter db = DbUtil.getWritableDatabase();
            String sql = "SELECT * FROM message WHERE (delivery_status / 100 != 2) AND deleted = 0 AND from_qliq_id = ? ";

            if (messageCount > 0) {
                sql = "SELECT * FROM message WHERE (delivery_status / 100 != 2) AND deleted = 0 AND from_qliq_id = ?  LIMIT " + String.valueOf(messageCount);
            }

            if (db != null && QliqUserDAO.getMyUser() != null) {
                Cursor cursor = db.rawQuery(sql, new String[] { QliqUserDAO.getMyUser().qliqId });
                if (cursor.moveToFirst()) {
                    do {
                        aMessages.add(cursorToChatMessage(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        return aMessages;
    }

    /**
     * Adds two filters to the outside-2xx test on the current user's messages: an optional
     * recipient and a list of exact statuses to exclude. Any RuntimeException, including one from
     * a null statusList or from getMyUser() returning null, ends in the list built so far.
     */
    public static ArrayList<ChatMessage> getUndeliveredMessagesWithStatusNotIn(Set<Integer> statusList, String toQliqId, int limit, int offset) {
        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

        try {
            String myQliqId = QliqUserDAO.getMyUser().qliqId;
            StringBuilder sql = new StringBuilder();
            List<String> args = new ArrayList<>();

            sql.append("SELECT * FROM message WHERE (delivery_status / 100 != 2) AND from_qliq_id = ?");
            args.add(myQliqId);
            sql.append(" AND message.deleted = 0");

            if(!TextUtils.isEmpty(toQliqId))
            {
                sql.append(" AND to_qliq_id = ?");
                args.add(toQliqId);
            }

            // Statuses are written into the SQL as integer literals rather than bound, so {408,
            // 500} yields " AND delivery_status NOT IN (408,500)". The counter i puts a comma
            // before every value except the first.
            if(statusList.size() > 0)
            {
                sql.append(" AND delivery_status NOT IN ("  );

                int i = 0;
                for(Integer statusVal : statusList)
                {
                    if(i > 0)
                    {
                        sql.append(",");
                    }

                    sql.append(statusVal.toString());
                    i++;
                }

                sql.append(")");
            }

            if (limit > 0) {
                sql.append(" LIMIT ");
                sql.append(String.valueOf(limit));
                if(offset > 0)
                {
                    sql.append(" OFFSET ");
                    sql.append(String.valueOf(offset));
                }
            }

            Cursor cursor = DbUtil.getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));

            if (cursor.moveToFirst()) {
                do
                {
                    messages.add(cursorToChatMessage(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return messages;
    }

    /**
     * Returns messages from other senders that are read locally (read_at non-zero) but still have
     * opened_sent at 0, excluding deleted rows. Paging follows the LIMIT/OFFSET rule above.
     */
    public static List<ChatMessage> getUndeliveredOpenedStatus(int limit, int offset) {
        List<ChatMessage> messages = new ArrayList<>();
        try {
            String myQliqId = QliqUserDAO.getMyUser().qliqId;
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT * FROM message WHERE from_qliq_id != ?");
            sql.append(" AND read_at != 0 AND opened_sent = 0 AND message.deleted = 0");

            if (limit > 0) {
                sql.append(" LIMIT ");
                sql.append(String.valueOf(limit));
                if(offset > 0)
                {
                    sql.append(" OFFSET ");
                    sql.append(String.valueOf(offset));
                }
            }

            Cursor cursor = DbUtil.getReadableDatabase().rawQuery(sql.toString(), new String[] { myQliqId });

            if (cursor.moveToFirst())
            {
                do
                {
                    messages.add(cursorToChatMessage(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }

        return messages;
    }

    /**
     * Returns messages whose recall_status holds RECALLED_AND_NOT_SENT. No deleted filter is
     * applied, so deleted rows count too.
     */
    public static List<ChatMessage> getUndeliveredRecalledStatus(int limit, int offset)
    {
        List<ChatMessage> messages = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT * FROM message WHERE message.recall_status = " + ChatMessage.RecalledStatus.RECALLED_AND_NOT_SENT.getValue());

            if (limit > 0) {
                sql.append(" LIMIT ");
                sql.append(String.valueOf(limit));
                if(offset > 0)
                {
                    sql.append(" OFFSET ");
                    sql.append(String.valueOf(offset));
                }
            }

            Cursor cursor = DbUtil.getReadableDatabase().rawQuery(sql.toString(), null);

            if (cursor.moveToFirst())
            {
                do
                {
                    messages.add(cursorToChatMessage(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }

        return messages;
    }

    /**
     * ANY_CONVERSATION_TYPE skips the care-channel test and false skips the archive test. The
     * result is every unread, non-deleted message from other senders.
     */
    public static int getUnreadAllMessagesCount() {
        return getUnreadMessagesCount(ConversationType.ANY_CONVERSATION_TYPE, false);
    }

    /**
     * Counts unread messages in archived conversations that are linked to an fhir_encounter.
     */
    public static int getUnreadCareChannelArchivedMessagesCount() {
        return getUnreadMessagesCount(ConversationType.CARE_CHANNEL_TYPE, true);
    }

    /**
     * Counts unread messages in care-channel conversations, archived or not.
     */
    public static int getUnreadCareChannelMessagesCount() {
        return getUnreadMessagesCount(ConversationType.CARE_CHANNEL_TYPE, false);
    }

    /**
     * Counts unread messages in conversations not linked to an fhir_encounter, archived or not.
     */
    public static int getUnreadConversationMessagesCount() {
        return getUnreadMessagesCount(ConversationType.REGULAR_CONVERSATION_TYPE, false);
    }

    /**
     * Collects the distinct priorities of unread, non-deleted messages in unmuted conversations,
     * highest value first.
     */
    public static Set<ChatMessage.Priority> getUnreadMessagesPrioritiesDesc(ConversationType conversationType) {
        // The comparator puts larger values first and returns 0 for equal values, so the TreeSet
        // keeps one entry per priority value. Rows with priorities 1, 3, 3 and 2 give {3, 2, 1}.
        Set<ChatMessage.Priority> priorityList = new TreeSet<>(new Comparator<ChatMessage.Priority>() {
            @Override
            public int compare(ChatMessage.Priority l, ChatMessage.Priority r) {
                return ((l.getValue()) == (r.getValue())) ? 0 : ((l.getValue()) < (r.getValue())) ? 1 : -1;
            }
        });

        Cursor cursor = null;
        try {
            String queryString = "SELECT priority FROM message WHERE deleted = 0 AND (read_at = 0 OR read_at IS NULL)";
            // Only CARE_CHANNEL_TYPE gets IN. Every other type, ANY_CONVERSATION_TYPE included,
            // gets NOT IN and so excludes care channels, which are conversations whose uuid
            // matches an fhir_encounter row.
            queryString += " AND conversation_id " + ((conversationType == ConversationType.CARE_CHANNEL_TYPE) ? "" : "NOT") +
                    " IN (SELECT conversation.id FROM conversation JOIN fhir_encounter ON conversation.conversation_uuid = fhir_encounter.uuid)";
            // Messages in muted conversations are always left out here, whereas
            // getUnreadMessagesCount has no mute filter.
            queryString += " AND conversation_id IN (SELECT conversation.id FROM conversation WHERE is_muted = 0)";
            
            cursor = DbUtil.getWritableDatabase().rawQuery(queryString, null);
            if (cursor != null) {
                // On an empty result moveToFirst leaves the cursor past the last row, so the loop
                // body never runs and the set stays empty.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    ChatMessage.Priority priority = ChatMessage.Priority.fromValue(cursor.getInt(cursor.getColumnIndex("priority")));
                    priorityList.add(priority);
                    cursor.moveToNext();
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "UNREAD MESSAGES PRIORITIES SELECT FAILED", ex);
        } finally {
            if (cursor != null) cursor.close();
        }
        return priorityList;
    }

    /**
     * Existence is decided by messageId alone, never by uuid, and saveMessage relies on this to
     * choose between insert and update.
     */
    public static boolean isChatMessage(ChatMessage msg) {
        boolean result = false;
        String where = "SELECT id FROM message WHERE id = ?";
        result = DbUtil.exists(where, String.valueOf(msg.messageId));
        return result;
    }

    /**
     * Flags every message, deleted ones too, as needing a push.
     */
    public static boolean markAllChatMessagesDirty() {
        return DbUtil.update("UPDATE message SET is_rev_dirty = 1");
    }

    /**
     * Marks the sender's messages still at status 0 as timed out and adds one to their
     * failed_attempts. The new status 408 divides to 4, so these rows stay in the outside-2xx
     * undelivered queries.
     */
    public static void markAllSendingMessagesAsTimedOutForUser(String senderQliqId) {
        final int status = 408;		// REQUEST TIMEOUT

        String where = "UPDATE message SET delivery_status = " + status + ", failed_attempts = (failed_attempts + 1) WHERE delivery_status = 0 AND from_qliq_id = ?";
        DbUtil.update(where, senderQliqId);
    }

    /**
     * Flags messages as deleted when they are not yet deleted, are still dirty, and have a
     * last_sent_at before the given time.
     */
    public static boolean markAsDeletedMessagesOlderThenAndDirty(UnixTimestamp time) {
        String sql = "UPDATE message SET deleted = 1 WHERE deleted = 0 AND is_rev_dirty = 1 AND last_sent_at < ?";
        Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, new String[] {String.valueOf(time.getUnixTimestamp())});

        boolean result = cursor.moveToFirst();
        cursor.close();

        Cursor cursor_count = null;
        long changesCount = 0;

        try {
            // SQLite's changes() reports how many rows the most recent INSERT, UPDATE or DELETE on
            // the connection changed. The count is only logged and does not affect the return
            // value.
            cursor_count = DbUtil.getReadableDatabase().rawQuery("SELECT changes() as affected_row_count", null);
            if (cursor_count != null && cursor_count.moveToFirst())
            {
                changesCount = cursor_count.getLong(0);
            }
        } catch (RuntimeException re) {
            Log.e("SELECT FAILED", re.getMessage());
        } finally {
            if (cursor_count != null) cursor_count.close();
        }

        Log.i(TAG, "Marked as deleted old and dirty messages, affected count: " + changesCount);
        return result;
    }

    /**
     * Writes a raw delivery status. Any value from 200 to 299 takes the message out of every
     * outside-2xx query.
     */
    public static boolean saveDeliveryStatus(long messageId, int status) {
        String where = "UPDATE message SET delivery_status = ? WHERE id = ? ";

        return DbUtil.update(where, String.valueOf(status), String.valueOf(messageId));
    }

    /**
     * Synchronized on the class, so two concurrent saves of the same message are serialized and
     * cannot both find it missing and both insert.
     */
    public static synchronized boolean saveMessage(ChatMessage chatMessage) {
        long id = 0;
        try {
            if (!isChatMessage(chatMessage)) {
                Log.i(TAG, "create message uuid = \""+ chatMessage.metadata.uuid +"\" convId="+(chatMessage.conversationUuid!=null ? chatMessage.conversationUuid:""));
                id = createChatMessage(chatMessage);
                // The new row id is written back, so later saves of the same object take the
                // update path.
                chatMessage.messageId = id;
            } else {
                Log.i(TAG, "update message uuid = \""+ chatMessage.metadata.uuid +"\"");
                updateChatMessage(chatMessage);
            }
        } catch (RuntimeException ex) {
            Log.e("MESSAGE SAVE FAILED", ex.getMessage());
        }
        // True only after an insert that returned a positive id. The update branch leaves id at 0,
        // so it returns false whatever the update did, and a caught failure also gives false.
        return id > 0;
    }

    /**
     * The caller supplies the ack time, while saveMessageAsAckDelivered uses the current time.
     */
    public static boolean saveMessageAckReceivedAt(long messageId, long timeReceived) {
        String where = "UPDATE message SET ack_received_at =? WHERE id = ? ";
        return DbUtil.update(where, String.valueOf(timeReceived), String.valueOf(messageId));
    }

    /**
     * Stores seconds since the epoch, so a System.currentTimeMillis() of 5,250 ms becomes 5.
     */
    public static boolean saveMessageAsAckDelivered(long messageId) {
        String where = "UPDATE message SET ack_received_at =? WHERE id = ? ";
        return DbUtil.update(where, String.valueOf(System.currentTimeMillis()/1000), String.valueOf(messageId));
    }

    /**
     * Sets received_at to now in seconds and delivery_status to 200, which gives 200 / 100 = 2 and
     * keeps the row out of the undelivered queries.
     */
    public static boolean saveMessageAsDelivered(long messageId) {
        String where = "UPDATE message SET received_at =? , delivery_status = 200 WHERE id = ? ";
        return DbUtil.update(where, String.valueOf(System.currentTimeMillis()/1000), String.valueOf(messageId));
    }

    /**
     * Marks the row dirty as well as read, so the change is picked up by the unpushed queries.
     */
    public static boolean saveMessageAsRead(long messageId,
                                            long storeAndForwardMessageId, UnixTimestamp time) {
        return saveMessageAsRead(messageId, storeAndForwardMessageId, time, true);
    }

    public static boolean saveSelfDeliveryStatus(long messageId, int status) {
        String where = "UPDATE message SET self_delivery_status = ? WHERE id = ? ";

        return DbUtil.update(where, String.valueOf(status), String.valueOf(messageId));
    }

    /**
     * Matches by uuid rather than id. A failure is logged and gives false.
     */
    public static boolean setRevisionDirty(String uuid, boolean dirty) {
        boolean result = false;
        try {
            String where = "UPDATE message SET is_rev_dirty = ? WHERE uuid = ? ";
            result = DbUtil.update(where, String.valueOf(dirty ? 1 : 0), uuid);
        } catch (RuntimeException e) {
            Log.e(TAG, "setRevisionDirty failed:", e);
        }
        return result;
    }

    /**
     * Counts rows with a non-zero is_rev_dirty, deleted rows included.
     */
    public static long unpushedCount() {
        long numSubs = 0L;

        Cursor cursor = null;

        try {
            IDbAdapter database = DbUtil.getReadableDatabase();
            cursor = database.rawQuery( "SELECT COUNT(id) FROM message WHERE is_rev_dirty != 0", null);
            if (cursor != null && cursor.moveToFirst())
            {
                numSubs = cursor.getLong(0);
            }
        } catch (RuntimeException re) {
            Log.e("SELECT FAILED", re.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return numSubs;
    }

    /**
     * Counts rows whose read_at is exactly 0. Rows with a NULL read_at, which the other unread
     * queries treat as unread, are not counted here, and no deleted or sender filter applies.
     */
    public static long unreadCount() {
        long numSubs = 0L;

        Cursor cursor = null;

        try {
            IDbAdapter database = DbUtil.getReadableDatabase();
            cursor = database.rawQuery("SELECT COUNT(id) FROM message WHERE read_at = 0", null);
            if (cursor != null && cursor.moveToFirst())
            {
                numSubs = cursor.getLong(0);
            }
        } catch (RuntimeException re) {
            Log.e("SELECT FAILED", re.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return numSubs;
    }

    /**
     * Overwrites every column chatMessageToArgs puts, keyed by messageId. Returns false when no
     * row has that id.
     */
    public static boolean updateChatMessage(ChatMessage chatMessage) {
        ContentValues updateValues = chatMessageToArgs(chatMessage);
        return DbUtil.getWritableDatabase().update(DB_TABLE_MESSAGE, updateValues, "id = ?", new String[] {String.valueOf(chatMessage.messageId)}) > 0;
    }

    /**
     * Rewrites only the five metadata columns. seq and the dirty flag are bound as strings.
     */
    public static boolean updateMetadata(long id, MetaData metadata) {
        String where = "UPDATE message SET uuid=?, rev=?, author=?,seq=?, is_rev_dirty=? "
                + " WHERE id = ? ";

        int dirty = metadata.isRevisionDirty ? 1 : 0;
        return DbUtil.update(where, metadata.uuid, metadata.rev, metadata.author,
                String.valueOf(metadata.seq), String.valueOf(dirty),
                String.valueOf(id));
    }

    /**
     * Counts unread, non-deleted messages not sent by the current user. accountIsArchived limits
     * the count to archived, non-deleted conversations, and any type other than ANY adds the
     * care-channel IN or NOT IN test. Muted conversations are not excluded. A failed query is
     * logged and gives 0.
     */
    private static int getUnreadMessagesCount(ConversationType conversationType, boolean accountIsArchived) {
        String myQliqId = QliqUserDAO.getMyUser().qliqId;
        String sql_string = SELECT_UNREAD_MESSAGE_COUNT_SQL + "?";
        if(accountIsArchived) {
            sql_string += " AND conversation_id IN (SELECT conversation.id FROM conversation WHERE deleted = 0 AND archived = 1)";
        }
        if (conversationType != ConversationType.ANY_CONVERSATION_TYPE) {
            sql_string += " AND conversation_id " +
                          ((conversationType == ConversationType.CARE_CHANNEL_TYPE) ? "" : "NOT") +
                          " IN (SELECT conversation.id FROM conversation " +
                          "JOIN fhir_encounter ON conversation.conversation_uuid = fhir_encounter.uuid)";
        }
        
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = DbUtil.getReadableDatabase().rawQuery(sql_string, new String[] { myQliqId });
            if(cursor != null){
                if(cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (RuntimeException ex) {
            Log.w(TAG, "MESSAGE COUNT SELECT FAILED", ex);
        }
        return result;
    }

    /**
     * Maps the row with no known conversation and no user cache. loadToInfo decides whether
     * recipient info is looked up.
     */
    private static ChatMessage cursorToChatMessage(Cursor cursor, boolean loadToInfo) {
        return cursorToChatMessage(cursor, null, null, loadToInfo);
    }

    /**
     * Fills a ChatMessage from the current cursor row. Columns are read by position in the table's
     * own order, so the cursor must come from SELECT * on message. A projection, or a change to
     * the table's column order, shifts every field read after that point. After the row data, the
     * method derives recipientType and the recipient and sender display names, calling other DAOs
     * when the cursor has no display-name columns.
     */
    private static ChatMessage cursorToChatMessage(Cursor cursor, final Conversation conversation, Map<String, QliqUser> qliqUserMap, boolean loadToInfo) {
        ChatMessage cm = new ChatMessage();
        // A passed conversation saves one lookup per row for the subject. Without one, the subject
        // falls back to an empty string when no conversation matches.
        if (conversation!=null) {
            cm.subject = conversation.subject;
        } else {
            // The conversation id is read here from its column position, ahead of the position
            // reads below.
            Conversation conversationObj = ConversationDAO.getConversationWithId(cursor.getInt(1));
            cm.subject = (conversationObj!=null ? conversationObj.subject : "");
        }
        cm.metadata = new MetaData();
        // i advances once per read, so inserting, removing or reordering a read shifts every field
        // after it.
        int i = 0;

        cm.messageId = cursor.getInt(i++);
        cm.conversationId = cursor.getInt(i++);
        cm.fromUserId = cursor.getString(i++);
        cm.toUserId = cursor.getString(i++);
        cm.message = cursor.getString(i++);
        cm.metadata.uuid = cursor.getString(i++);
        cm.ackRequired = cursor.getInt(i++) > 0;
        cm.timestamp = new UnixTimestamp(cursor.getLong(i++));
        cm.setDeliveryStatus(cursor.getInt(i++));
        cm.failedAttempts = cursor.getInt(i++);
        cm.lastSentAt = new UnixTimestamp(cursor.getLong(i++));
        cm.ackReceivedAt = new UnixTimestamp(cursor.getLong(i++));
        cm.receivedAt = new UnixTimestamp(cursor.getLong(i++));
        cm.readAt = new UnixTimestamp(cursor.getLong(i++));
        cm.ackSentAt = new UnixTimestamp(cursor.getLong(i++));
        cm.metadata.rev = cursor.getString(i++);
        cm.metadata.author = cursor.getString(i++);
        cm.metadata.seq = cursor.getInt(i++);
        cm.metadata.isRevisionDirty = cursor.getInt(i++) > 0;
        i++; // column 19 is not mapped
        cm.callId = cursor.getString(i++);
        cm.hasAttachment = cursor.getInt(i++) > 0;
        cm.priority = ChatMessage.Priority.fromValue(cursor.getInt(i++));
        cm.deletedStatus = ChatMessage.DeletedStatus.fromValue(cursor.getInt(i++));
        cm.type = ChatMessage.Type.fromValue(cursor.getInt(i++));
        cm.ackSentToServerAt = new UnixTimestamp(cursor.getLong(i++));
        cm.totalRecipientCount = cursor.getInt(i++);
        cm.deliveredRecipientCount = cursor.getInt(i++);
        cm.selfDeliveryStatus = cursor.getInt(i++);
        cm.isOpenedSent = cursor.getInt(i++) > 0;
        cm.serverContext = cursor.getString(i++);
        cm.openedRecipientCount = cursor.getInt(i++);
        cm.ackedRecipientCount = cursor.getInt(i++);
        cm.recalledStatus = ChatMessage.RecalledStatus.fromValue(cursor.getInt(i++));
        cm.statusTextFromServer = cursor.getString(i++);

        // recipientType stays null when the recipient's SIP contact type is none of group,
        // multi-party chat or user.
        SipContact.SipContactType contactType = SipContactDAO.getTypeForQliqId(cm.toUserId);
        cm.recipientType = null;
        if (contactType == SipContact.SipContactType.Group) {
            cm.recipientType = "group";
        } else if (contactType == SipContact.SipContactType.MultiPartyChat) {
            cm.recipientType = "mp";
        } else if (contactType == SipContact.SipContactType.User) {
            cm.recipientType = "user";
        }

        if (cm.toUserId!=null) {
            // Display columns are used only when the query supplies them; getColumnIndex returns
            // -1 when a column is absent from the cursor.
            if (cursor.getColumnIndex("to_user_display_name") != -1) {
                cm.toUserDisplayName = cursor.getString(cursor.getColumnIndex("to_user_display_name"));
                cm.toUserSipUri = cursor.getString(cursor.getColumnIndex("to_user_sip_uri"));
            }
            else if (cm.isSentByUser() && loadToInfo) {
                // Recipient details are loaded only for messages the current user sent, and only
                // when loadToInfo is set. The cache is checked first, and getIRecipient adds found
                // users to it.
                IRecipient recipient = null;

                if (qliqUserMap != null) {
                    recipient = qliqUserMap.get(cm.toUserId);
                }

                if (recipient == null) {
                    recipient = getIRecipient(cm.toUserId, contactType, qliqUserMap);
                }

                if (recipient != null) {
                    cm.toUserDisplayName = recipient.getDisplayName();
                    cm.toUserSipUri = recipient.getSipUri();
                }
            }
        }

        if (cm.fromUserId != null) {
            // A message from the current user takes that user's display name directly, with no
            // column or cache lookup.
            if (cm.fromUserId.equals(QliqUserDAO.getMyUser().qliqId)) {
                cm.fromUserDisplayName = QliqUserDAO.getMyUser().getDisplayName();
            } else {
                if (cursor.getColumnIndex("from_user_display_name") != -1) {
                    cm.fromUserDisplayName = cursor.getString(cursor.getColumnIndex("from_user_display_name"));
                } else {

                    // A sender is looked up in the cache, then in QliqUserDAO, and a found user is
                    // cached for later rows. An unknown sender leaves fromUserDisplayName unset.
                    QliqUser qliqUser = null;

                    if (qliqUserMap != null)
                        qliqUser = qliqUserMap.get(cm.fromUserId);

                    if (qliqUser == null) {
                        qliqUser = QliqUserDAO.getUserWithId(cm.fromUserId);
                    }

                    if (qliqUser != null) {
                        cm.fromUserDisplayName = qliqUser.getDisplayName();

                        if (qliqUserMap != null)
                            qliqUserMap.put(cm.fromUserId, qliqUser);
                    }
                }
            }
        }

        return cm;
    }

    /**
     * Sets read_at and the dirty flag. Only when the update reports success does it broadcast a
     * local CHAT_MESSAGE_READ intent carrying both ids as strings; otherwise no broadcast is sent
     * and false is returned.
     */
    public static boolean saveMessageAsRead(long messageId, long storeAndForwardMessageId, UnixTimestamp time, boolean isDirty) {
        Log.i(TAG, "saveMessageAsRead id="+messageId);
        String where = "UPDATE message SET read_at=?, is_rev_dirty=? WHERE id = ? ";
        if (DbUtil.update(where, String.valueOf(time.getUnixTimestamp()), String.valueOf( isDirty ? 1 : 0), String.valueOf(messageId))) {
            Intent intent = new Intent("com.bravilin.qliqconnect.CHAT_MESSAGE_READ");
            intent.putExtra("id", Long.toString(storeAndForwardMessageId));
            intent.putExtra("messageId", Long.toString(messageId));
            QliqApplication.sendLocalBroadcast(intent);
            return true;
        }
        return false;
    }

    /**
     * Returns the newest unread, non-deleted type-0 message across all conversations. With
     * notMutedOnly set, only conversations whose is_muted is 0 are considered.
     */
    public static ChatMessage getLatestUnreadMsg(boolean notMutedOnly) {
        String sql_string = "SELECT * FROM message WHERE deleted = 0" +
                " AND type = 0 AND (read_at = 0 OR read_at IS NULL)";

        if (notMutedOnly)
            sql_string += " AND conversation_id IN (SELECT conversation.id FROM conversation WHERE is_muted = 0)";

        sql_string += " ORDER BY last_sent_at DESC, id DESC LIMIT 1 ";

        ChatMessage msg = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil.getReadableDatabase().rawQuery(sql_string, null);
            if(cursor != null){
                if (!cursor.moveToFirst()) {
                    return null;
                }
                msg = cursorToChatMessage(cursor);
            }
        } catch (RuntimeException ex) {
            Log.e("MESSAGE SELECT FAILED", ex.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return msg;
    }

    /**
     * Selects which conversations the unread counts cover. In getUnreadMessagesCount, ANY applies
     * no care-channel test, REGULAR excludes conversations linked to an fhir_encounter, and
     * CARE_CHANNEL keeps only those.
     */
    public enum ConversationType {
        ANY_CONVERSATION_TYPE,
        REGULAR_CONVERSATION_TYPE,
        CARE_CHANNEL_TYPE
    }

}
