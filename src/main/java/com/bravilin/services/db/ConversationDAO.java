package com.bravilin.services.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.models.qliqconnect.BroadcastType;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.MetaData;
import com.bravilin.models.qliqconnect.MultiParty;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.sip.SipContact;
import com.bravilin.sip.service.QliqService;
import com.bravilin.utils.Log;
import com.bravilin.utils.UnixTimestamp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationDAO {

    private static final String TAG = "ConversationDAO";

	private static final String DB_TABLE_CONVERSATION = "conversation";

    private static final String DB_TABLE_CONVERSATION_LEG = "conversation_leg";

    /**
     * Marks all unread messages as read, then flags each conversation archived and sends one
     * broadcast per conversation. The delete extra reports the deleted flag held in memory. Null
     * entries are skipped, and an empty list returns before touching the database.
     */
    public static void archiveConversations(List<Conversation> conversations) {
        if (conversations.isEmpty()) {
            return;
        }

        clearUndreadMessagesFromConversations(conversations);

        for(Conversation conv : conversations) {
            if(conv == null) {
                continue;
            }
            String sql = "UPDATE " + DB_TABLE_CONVERSATION + " SET archived = 1 WHERE id =? ";
            DbUtil.update(sql, String.valueOf(conv.conversationId));

            Intent intent = new Intent("com.bravilin.ACTION_CONVERSATION_ARCHIVED");
            intent.putExtra("id", Long.toString(conv.conversationId));
            intent.putExtra("delete", (conv.deleted ? 1 : 0));
            intent.putExtra("archive", 1);
            QliqApplication.sendLocalBroadcast(intent);
        }
    }

    public static void clearUndreadMessagesFromConversations( List<Conversation> conversations) {
        for(Conversation conv : conversations) {
            markAllMessagesAsRead(conv);
        }
        QliqApplication.sendLocalBroadcast(new Intent("RECENTS_CHANGED_BROADCAST"));
    }

    /**
     * Both created_at and last_updated are set to the current time in seconds. Because of this,
     * updateConversation also overwrites created_at with the update time.
     */
    public static ContentValues conversationToArgs(Conversation conversation) {
        Long time = System.currentTimeMillis() / 1000L;
        ContentValues args = new ContentValues();
        args.put("subject", conversation.subject);
        args.put("contact_qliq_id", conversation.contactQliqId);
        args.put("created_at", String.valueOf(time));
        args.put("last_updated", String.valueOf(time));
        args.put("archived", conversation.archived);
        args.put("deleted", conversation.deleted);
        args.put("conversation_uuid", conversation.uuid);
        args.put("is_broadcast", Integer.valueOf(conversation.broadcastType.toValue()));
        args.put("redirect_qliq_id", conversation.redirectQliqId);
        args.put("group_qliq_id", conversation.groupQliqId);
        args.put("is_muted", conversation.isMuted);
        return args;
    }

    /**
     * Counts every conversation row, archived and deleted included. Returns 0 on error.
     */
    public static long count() {
        String sql = "SELECT COUNT(id) FROM " + DB_TABLE_CONVERSATION;
        Cursor cursor = null;
        long res=0;
        try {
            cursor = DbUtil.getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                res = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.e("SELECT FAILED", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Reads the shared conversation columns from either a plain conversation row or the joined
     * list query. In the joined query, id_conversation and deleted_conversation carry the
     * conversation's own id and deleted flag, so they take precedence over id and deleted.
     * group_qliq_id is read only when the result set has it.
     */
    private static Conversation cursorToConversation(Cursor cursor) {
        Conversation conversation = new Conversation();

        if (cursor.getColumnIndex("id_conversation") != -1) {
            conversation.conversationId = cursor.getInt(cursor
                    .getColumnIndexOrThrow("id_conversation"));
        } else {
            conversation.conversationId = cursor.getInt(cursor
                    .getColumnIndexOrThrow("id"));
        }

        conversation.subject = cursor.getString(cursor
                .getColumnIndexOrThrow("subject"));
        conversation.contactQliqId = cursor.getString(cursor
                .getColumnIndexOrThrow("contact_qliq_id"));
        conversation.archived = (cursor.getInt(cursor
                .getColumnIndexOrThrow("archived")) > 0);
        conversation.deleted  = (cursor.getInt(cursor
                .getColumnIndexOrThrow("deleted")) > 0);
        if (cursor.getColumnIndex("deleted_conversation") != -1) {
            conversation.deleted = (cursor.getInt(cursor
                    .getColumnIndexOrThrow("deleted_conversation")) > 0);
        }
        conversation.uuid = cursor.getString(cursor
                .getColumnIndexOrThrow("conversation_uuid"));
        conversation.broadcastType = BroadcastType
                .fromValue(cursor.getInt(cursor
                        .getColumnIndexOrThrow("is_broadcast")));
        conversation.redirectQliqId = cursor.getString(cursor
                .getColumnIndexOrThrow("redirect_qliq_id"));

        if (cursor.getColumnIndex("group_qliq_id") != -1) {
            conversation.groupQliqId = cursor.getString(cursor
                    .getColumnIndexOrThrow("group_qliq_id"));
        }

        conversation.isMuted = (cursor.getInt(cursor
                .getColumnIndexOrThrow("is_muted")) > 0);

        return conversation;
    }

    public static void deleteAll() {
        DbUtil.deleteAll(DB_TABLE_CONVERSATION);
    }

    /**
     * Flags every conversation with this contact as deleted. Messages are left untouched and no
     * broadcast is sent.
     */
    public static void deleteConversationByContactQliqId(String contactQliqId) {
        String sql = "UPDATE " + DB_TABLE_CONVERSATION + " SET "
                + "deleted = 1 WHERE "
                + "contact_qliq_id = ? ";
        DbUtil.update(sql, contactQliqId);
    }

    /**
     * Soft-deletes each conversation. All unread messages are marked read first, and then the
     * still-undeleted messages and the conversation itself are flagged deleted. Null entries are
     * skipped, and each conversation sends its own removal broadcast. An empty list does nothing.
     */
    public static void deleteConversations( List<Conversation> conversations)  {
        if (conversations.isEmpty()) {
            return;
        }

        clearUndreadMessagesFromConversations(conversations);
        String lastMessageUuid = null;
        for(Conversation conv : conversations) {
            if(conv == null) {
                continue;
            }

            // Takes the uuid of one undeleted message from the first conversation that has one.
            // The lookup runs before that conversation's messages are flagged below. After the
            // loop it is used only to check that the message row still exists before asking the
            // connection to start sending.
            if (lastMessageUuid == null) {
                String sql = "SELECT uuid FROM message"
                        +" WHERE deleted = 0 AND conversation_id = "+Long.toString(conv.conversationId) + " LIMIT 1";
                Cursor cursor = null;
                try {
                    cursor = DbUtil.getReadableDatabase().rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            lastMessageUuid = cursor.getString(0);
                        }
                        cursor.close();
                    }
                } catch (RuntimeException e) {
                    Log.e("SELECT FAILED", e.getMessage());
                }
            }

            // Only rows with deleted = 0 are changed, so messages that already have a deleted
            // status keep it.
            String sql = "UPDATE message SET " +
                    "deleted = ? WHERE " +
                    "conversation_id = ? and " +
                    "deleted = 0";
            DbUtil.update(sql,
                    String.valueOf(ChatMessage.DeletedStatus.DELETED_AND_NOT_SENT.getValue()),
                    String.valueOf(conv.conversationId));

            // The conversation row is kept and only flagged. deleteFromDb removes the row itself.
            sql = "UPDATE " + DB_TABLE_CONVERSATION + " SET deleted = 1 WHERE id =? ";
            DbUtil.update(sql, String.valueOf(conv.conversationId));

            Intent intent = new Intent("com.bravilin.ACTION_CONVERSATION_REMOVED");
            intent.putExtra("id", Long.toString(conv.conversationId));
            intent.putExtra("delete", 1);
            intent.putExtra("archive", conv.archived ? 1 : 0);
            QliqApplication.sendLocalBroadcast(intent);
        }

        if (lastMessageUuid != null) {
            if (ChatMessageDAO.getMessageWithUuid(lastMessageUuid) != null) {
                if (QliqService.isRunning() && QliqService.getInstance().getConnect() != null) {
                    QliqService.getInstance().getConnect().startSending();
                }
            }
        }
    }

    /**
     * Deletes the conversation row outright. Its messages are not touched here.
     */
    public static boolean deleteFromDb(Conversation conv) {

        Log.i(TAG, String.format("deleteFromDb Conversation with id=%d", conv.conversationId));

        boolean res = DbUtil.getWritableDatabase().delete(DB_TABLE_CONVERSATION, "id = ?",
                new String[]{String.valueOf(conv.conversationId)}) > 0;
        return res;
    }

    /**
     * Uses the first matching row. Limit and paging are ignored when a convId is given.
     */
    public static AdaptableConversation getAdaptableConversationById(String convId) {
        List<AdaptableConversation> list = getAdaptableConversationsCommon(false, false, null, null,
                convId, 200, 0, null, false, null);
        if(list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Uses the first matching row. Limit and paging are ignored when a uuid is given.
     */
    public static AdaptableConversation getAdaptableConversationByUuid(String uuid) {
        List<AdaptableConversation> list = getAdaptableConversationsCommon(false, false, null, uuid,
                null, 200, 0, null, false, null);
        if(list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static List<AdaptableConversation> getAdaptableConversations(int limit, int page, CharSequence filter) {
        return getAdaptableConversations(false, false, limit, page, filter);
    }

    public static List<AdaptableConversation> getAdaptableConversationsByUser(boolean archived, boolean deleted, String userId, int limit, int page, CharSequence filter) {
        return getAdaptableConversationsCommon(archived, deleted, userId, null, null, limit, page, filter, false, null);
    }

    /**
     * Builds the conversation-list query from three parts and runs it with positional arguments.
     * The parts are an inner select over conversation, outer joins to the latest message and its
     * sender and recipient, and an optional text filter. A non-empty uuid or convId selects a
     * single conversation and ignores archived, deleted and limit. Errors are logged and give an
     * empty or partial list, never an exception.
     */
    private static List<AdaptableConversation> getAdaptableConversationsCommon(boolean archived, boolean deleted, String userId, String uuid, String convId, int limit, int page, CharSequence filter, boolean forCare, String patientUuid) {
        List<AdaptableConversation> list = new ArrayList<AdaptableConversation>();
        Cursor cursor = null;
        try {
            String sql = "";
            if (filter == null || filter.length() == 0) {
                sql = "";
            } else {
                // A conversation matches when the term appears in its subject or latest message
                // text, or in the name of its contact. For a group contact the parent group's name
                // also counts, and for a multiparty contact the name of any participant counts.
                // User names are built as "last, first" plus credentials, with email and then
                // mobile used when there is no first name.
                sql = "where (c.subject like '%' || ? || '%') " +
                        "   or (ifnull(a.message, '') like '%' || ? || '%') " +

                        " or exists " +
                        "       ( select t0.contact_qliq_id " +
                        "        from sip_contact t0 join qliq_user t1 on (t0.contact_qliq_id = t1.qliq_id) " +
                        "        where (t0.contact_qliq_id = c.contact_qliq_id) and (t0.type = " + Integer.toString(SipContact.SipContactType.User.toValue()) + ") " +
                        "         and ((case when t1.last_name is null then '' " +
                        "                     else t1.last_name || ', ' end || " +
                        "                ifnull(t1.first_name, ifnull(t1.email, ifnull(t1.mobile, ''))) || " +
                        "                ifnull(t1.credentials, '')) like '%' || ? || '%') " +
                        "        union" +
                        "        select t0.contact_qliq_id " +
                        "        from sip_contact t0 join qliq_group t1 on (t0.contact_qliq_id = t1.qliq_id) " +
                        "                       left join qliq_group t2 on (t1.parent_qliq_id = t2.qliq_id) " +
                        "        where (t0.contact_qliq_id = c.contact_qliq_id) and (t0.type = " + Integer.toString(SipContact.SipContactType.Group.toValue()) + ") " +
                        "         and ((t1.name like '%' || ? || '%') or (t2.name like '%' || ? || '%')) " +


                        "        union " +
                        "        select distinct t0.contact_qliq_id " +
                        "        from sip_contact t0 join multiparty t1 on (t0.contact_qliq_id = t1.qliq_id) " +
                        "                            join multiparty_participants t2 on (t1.qliq_id = t2.multiparty_qliq_id) " +
                        "                            join qliq_user t3 on (t2.participant_qliq_id = t3.qliq_id) " +
                        "        where (t0.contact_qliq_id = c.contact_qliq_id) and (t0.type = " + Integer.toString(SipContact.SipContactType.MultiPartyChat.toValue()) + ") " +
                        "         and ((case when t3.last_name is null then '' " +
                        "                else t3.last_name || ', ' end || " +
                        "                ifnull(t3.first_name, " +
                        "                       ifnull(t3.email, " +
                        "                              ifnull(t3.mobile, ''))) || " +
                        "                ifnull(t3.credentials, '')) like '%' || ? || '%') " +

                        "      )";
            }
            long startTime = System.currentTimeMillis();

            String sqlForCare;
            if (forCare) {
                if (TextUtils.isEmpty(patientUuid)) {
                    sqlForCare = " select " +

                            "     c.id id_conversation, c.* " +
                            "    , a.message message, a.from_qliq_id from_qliq_id, a.last_sent_at last_sent_at, a.received_at received_at, a.timestamp timestamp " +
                            "    , c.deleted deleted_conversation, a.deleted message_deleted " +
                            "    , b.type recipient_type " +
                            "    , to_qliq_user.last_Name || ', ' || to_qliq_user.first_Name || " +
                            "     ifnull(' ' || to_qliq_user.credentials, '') to_user_display_name " +
                            "    , to_user_sip_contact.sip_uri to_user_sip_uri " +
                            "    , from_qliq_user.last_Name || ', ' || from_qliq_user.first_Name || " +
                            "     ifnull(' ' || from_qliq_user.credentials, '') from_user_display_name " +
                            " from " + "  " +
                            "  ( select " +
                            "      conversation.* " +
                            "    , (SELECT a.id FROM message a " +
                            "      WHERE a.conversation_id = conversation.id and a.deleted = 0 AND a.type = 0" +
                            "      ORDER BY a.last_sent_at DESC, a.id DESC LIMIT 1) message_id" +
                            "    , (SELECT count(id) AS count FROM message " +
                            "       WHERE deleted = 0 AND (read_at = 0 OR read_at IS NULL)" +
                            "       AND conversation_id = conversation.id) unreadMessageCount " +
                            "   from conversation " +
                            "   where  ";
                    // Care channels are conversations whose uuid appears in fhir_encounter. The
                    // non-care branch below excludes exactly those, so one conversation is never
                    // in both lists.
                    sqlForCare = sqlForCare + "conversation_uuid IN (SELECT uuid FROM fhir_encounter) AND ";
                } else {
                    sqlForCare =
                            " select " +
                                    "     c.id id_conversation, c.* " +
                                    "    , a.message message, a.from_qliq_id from_qliq_id, a.last_sent_at last_sent_at, a.received_at received_at, a.timestamp timestamp " +
                                    "    , c.deleted deleted_conversation, a.deleted message_deleted " +
                                    "    , b.type recipient_type " +
                                    "    , to_qliq_user.last_Name || ', ' || to_qliq_user.first_Name || " +
                                    "     ifnull(' ' || to_qliq_user.credentials, '') to_user_display_name " +
                                    "    , to_user_sip_contact.sip_uri to_user_sip_uri " +
                                    "    , from_qliq_user.last_Name || ', ' || from_qliq_user.first_Name || " +
                                    "     ifnull(' ' || from_qliq_user.credentials, '') from_user_display_name " +
                                    " from " + "  " +
                                    "  ( select " +
                                    "      conversation.* " +
                                    "    , (SELECT a.id FROM message a " +
                                    "      WHERE a.conversation_id = conversation.id and a.deleted = 0 AND a.type = 0" +
                                    "      ORDER BY a.last_sent_at DESC, a.id DESC LIMIT 1) message_id" +
                                    "    , (SELECT count(id) AS count FROM message " +
                                    "       WHERE deleted = 0 AND (read_at = 0 OR read_at IS NULL)" +
                                    "       AND conversation_id = conversation.id) unreadMessageCount " +
                                    "   from conversation " +
                                    "   where  " +
                                    "conversation_uuid IN (SELECT uuid FROM fhir_encounter WHERE fhir_encounter.patient = (SELECT id FROM fhir_patient WHERE uuid = ?) ) AND ";
                }
            } else {
                sqlForCare = " select " +

                        "     c.id id_conversation, c.* " +
                        "    , a.message message, a.from_qliq_id from_qliq_id, a.last_sent_at last_sent_at, a.received_at received_at, a.timestamp timestamp " +
                        "    , c.deleted deleted_conversation, a.deleted message_deleted " +
                        "    , b.type recipient_type " +
                        "    , to_qliq_user.last_Name || ', ' || to_qliq_user.first_Name || " +
                        "     ifnull(' ' || to_qliq_user.credentials, '') to_user_display_name " +
                        "    , to_user_sip_contact.sip_uri to_user_sip_uri " +
                        "    , from_qliq_user.last_Name || ', ' || from_qliq_user.first_Name || " +
                        "     ifnull(' ' || from_qliq_user.credentials, '') from_user_display_name " +
                        " from " + "  " +
                        "  ( select " +
                        "      conversation.* " +
                        "    , (SELECT a.id FROM message a " +
                        "      WHERE a.conversation_id = conversation.id and a.deleted = 0 AND a.type = 0" +
                        "      ORDER BY a.last_sent_at DESC, a.id DESC LIMIT 1) message_id" +
                        "    , (SELECT count(id) AS count FROM message " +
                        "       WHERE deleted = 0 AND (read_at = 0 OR read_at IS NULL)" +
                        "       AND conversation_id = conversation.id) unreadMessageCount " +
                        "   from conversation " +
                        "   where  ";

                // Lookups by id or uuid always go through this branch, so they only find
                // conversations that are not care channels.
                sqlForCare = sqlForCare + "conversation_uuid NOT IN (SELECT uuid FROM fhir_encounter) AND ";
            }
            // Limits the list to conversations addressed to the user directly, to any group the
            // user belongs to, or to any multiparty the user is in. This clause is skipped when a
            // uuid or convId is given.
            if (!TextUtils.isEmpty(userId) && TextUtils.isEmpty(uuid) && TextUtils.isEmpty(convId)) {
                sqlForCare = sqlForCare +
                        "  contact_qliq_id in (select ? " +
                        "         union all " +
                        "         select group_qliq_id from user_group where user_qliq_id = ? " +
                        "         union all " +
                        "         select multiparty_qliq_id from multiparty_participants" +
                        " where participant_qliq_id = ? " +
                        "        ) and ";
            }

            if (!TextUtils.isEmpty(uuid)) {
                sqlForCare = sqlForCare + " conversation_uuid = ?";
            } else if (!TextUtils.isEmpty(convId)) {
                sqlForCare = sqlForCare + " id = ?";
            } else {
                // List mode only shows conversations with at least one undeleted type 0 message
                // whose id is positive, newest last_updated first.
                sqlForCare = sqlForCare + "" +
                        "   archived = ? AND deleted = ?" +
                        "   " + "" +
                        "   " + "  AND ((SELECT id FROM message " +
                        "         WHERE type = 0 AND deleted = 0 AND conversation_id = conversation.id LIMIT 1) > 0) " +
                        "    " + "  ORDER BY conversation.last_updated desc ";
            }


            sql =
                    sqlForCare +
                            " ) c left join message a on (c.message_id = a.id) " +
                            "      left join sip_contact b on (a.to_qliq_id = b.contact_qliq_id) " +
                            "     left join qliq_user to_qliq_user on (a.to_qliq_id = to_qliq_user.qliq_id) " +
                            "      left join sip_contact to_user_sip_contact on (to_qliq_user.qliq_id = to_user_sip_contact.contact_qliq_id) " +
                            "     left join qliq_user from_qliq_user on (a.from_qliq_id = from_qliq_user.qliq_id)" +
                            sql;

            // page is passed straight through as the row offset, not a page number. For example,
            // limit 20 with page 40 returns rows 41 to 60. A limit of 0 or less returns every row.
            if (limit > 0 && TextUtils.isEmpty(uuid) && TextUtils.isEmpty(convId)) {
                sql = sql + " limit " + Integer.toString(limit) + " offset " + Integer.toString(page);
            }

            // Argument order must follow the order of the placeholders in the text. First comes
            // the patient uuid, then three copies of userId, then either archived and deleted, the
            // uuid or the convId, and last the filter values. Changing the order in either place
            // shifts every later value.
            ArrayList<String> args = new ArrayList<String>();
            // The patient placeholder comes first in the query text
            if (forCare && !TextUtils.isEmpty(patientUuid)) {
                args.add(patientUuid);
            }
            if (!TextUtils.isEmpty(userId)) {
                args.add(userId);
                args.add(userId);
                args.add(userId);
                args.add(String.valueOf(archived ? 1 : 0));
                args.add(String.valueOf(deleted ? 1 : 0));
            } else if (!TextUtils.isEmpty(uuid)) {
                args.add(uuid);
            } else if (!TextUtils.isEmpty(convId)) {
                args.add(convId);
            } else {
                args.add(String.valueOf(archived ? 1 : 0));
                args.add(String.valueOf(deleted ? 1 : 0));
            }
            // One value for each of the six filter placeholders at the end of the query
            if (filter != null && filter.length() != 0) {
                // The six filter placeholders are subject, latest message text, user display name,
                // group name, parent group name and multiparty participant name.
                for (int i = 0; i < 6; i++) {
                    args.add(filter.toString());
                }
            }
            String[] argsArray = args.toArray(new String[args.size()]);
            cursor = DbUtil.getReadableDatabase().rawQuery(sql, argsArray);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    Conversation c = cursorToConversation(cursor);

                    int unreadMessageCount;
                    unreadMessageCount = cursor.getInt(cursor.getColumnIndexOrThrow("unreadMessageCount"));

                    String latestMessageText;
                    latestMessageText = cursor.getString(cursor.getColumnIndexOrThrow("message"));

                    c.fromQliqId = cursor.getString(cursor.getColumnIndexOrThrow("from_qliq_id"));

                    Long lastSendAt = null;
                    try {
                        lastSendAt = cursor.getLong(cursor.getColumnIndexOrThrow("last_sent_at"));
                    } catch (Throwable e) {
                    }


                    Long receivedAt = null;
                    try {
                        receivedAt = cursor.getLong(cursor.getColumnIndexOrThrow("received_at"));
                    } catch (Throwable e) {
                    }

                    Long timestamp = null;
                    try {
                        timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                    } catch (Throwable e) {
                    }

                    // Falls back to the current time when no usable time is found. For messages
                    // from others, last_sent_at is used first; for the user's own messages,
                    // received_at is used first. Either way the raw timestamp column is the second
                    // choice, and the "> 0" checks skip zero values.
                    UnixTimestamp latestMessageTs = UnixTimestamp.now();
                    if (!isSentByUser(c.fromQliqId)) {
                        if (lastSendAt != null && lastSendAt > 0) {
                            latestMessageTs = new UnixTimestamp(lastSendAt);
                        } else if (timestamp != null) {
                            latestMessageTs = new UnixTimestamp(timestamp);
                        }
                    } else {
                        if (receivedAt != null && receivedAt > 0) {
                            latestMessageTs = new UnixTimestamp(receivedAt);
                        } else if (timestamp != null) {
                            latestMessageTs = new UnixTimestamp(timestamp);
                        }
                    }

                    AdaptableConversation adaptableConversation = new AdaptableConversation(c, latestMessageText, unreadMessageCount);
                    String latestMessageDate;
                    // The times are equal only when the current-time fallback was kept and the
                    // clock has not moved since. That case uses the other formatting overload.
                    if (latestMessageTs.getTime() == UnixTimestamp.now().getTime()) {
                        latestMessageDate = latestMessageTs.toFormattedDate();
                    } else {
                        latestMessageDate = latestMessageTs.toFormattedDate(true);
                    }

                    adaptableConversation.latestTimestampText = latestMessageDate;
                    adaptableConversation.recipientData = adaptableConversation.conversation.getContactNameEx();
                    // "; " separators in the recipient name are shown as ", ".
                    adaptableConversation.recipientNameText = adaptableConversation.recipientData.recipientName.replace("; ", ", ");

                    list.add(adaptableConversation);


                } while (cursor.moveToNext());
            }

        } catch (RuntimeException e) {

            e.printStackTrace();
            Log.e(TAG, "getAdaptableConversationsCommon error: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public static List<AdaptableConversation> getArchivedAdaptableConversations(int limit, int page, CharSequence filter) {
        return getAdaptableConversations(true, false, limit, page, filter);
    }

    /**
     * Returns active care channels followed by archived ones for the patient, with no limit.
     * Deleted channels are excluded.
     */
    public static List<AdaptableConversation> getCareChannelsForPatient(String patientUuid) {
        List<AdaptableConversation> list = getAdaptableConversationsCommon(false, false, null, null,
                null, 0, 0, null, true, patientUuid);
        list.addAll(getAdaptableConversationsCommon(true, false, null, null,
                null, 0, 0, null, true, patientUuid));
        return list;
    }

    /**
     * With a null patient uuid this returns care channels for every encounter, not deleted, with
     * no limit.
     */
    public static List<AdaptableConversation> getCareChannelConversationsArchived(boolean archived) {
        List<AdaptableConversation> list = getAdaptableConversationsCommon(archived, false, null, null,
                null, 0, 0, null, true, null);
        return list;
    }

    /**
     * Returns the id of an undeleted conversation with this subject and contact, or 0 when there
     * is none, when userId is null, or on error.
     */
    public static long getConversationId(String userId, String subject) {

        long id = 0;
        if (userId != null) {
            Cursor cursor = null;
            try {
                String sql = "SELECT " + DB_TABLE_CONVERSATION + ".id " +
                        "FROM " + DB_TABLE_CONVERSATION + " " +
                        "WHERE " + DB_TABLE_CONVERSATION + ".subject = ?" +
                        " AND " + DB_TABLE_CONVERSATION + ".contact_qliq_id = ?" +
                        " AND " + DB_TABLE_CONVERSATION + ".deleted = 0";

                cursor = DbUtil.getReadableDatabase().rawQuery(
                        sql,
                        new String[]{subject, userId});
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(cursor
                            .getColumnIndexOrThrow("id"));
                }
            } catch (RuntimeException e) {
                Log.e("SELECT FAILED", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return id;
    }

    /**
     * Returns 0 when the uuid is null, when no row matches, or on error. Deleted and archived
     * conversations still match.
     */
    public static long getConversationIdWithUuid(String uuid) {

        long id = 0;
        if (uuid != null) {
            String sql = "SELECT " + DB_TABLE_CONVERSATION + ".id " +
                    "FROM " + DB_TABLE_CONVERSATION + " " +
                    "WHERE conversation_uuid = ? ";
            Cursor cursor = null;

            try {
                cursor = DbUtil.getReadableDatabase().rawQuery(
                        sql,
                        new String[]{uuid});
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(cursor
                            .getColumnIndexOrThrow("id"));
                }
            } catch (RuntimeException e) {
                Log.e("SELECT FAILED", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return id;
    }

    /**
     * Subjects from every conversation, deleted included. Duplicates collapse into one entry.
     */
    public static Set<String> getConversationSubjects() {

        Set<String> subjects = new HashSet<String>();

        Cursor cursor = null;

        try {
            cursor = DbUtil.getReadableDatabase().query(DB_TABLE_CONVERSATION,
                    new String[]{"subject"}, null, null, null,
                    null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    subjects.add(cursor.getString(cursor
                            .getColumnIndex("subject")));

                    cursor.moveToNext();
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return subjects;
    }

    /**
     * Returns null when no row matches or on error.
     */
    public static Conversation getConversationWithId(long id) {
        String sql;
        sql = "SELECT * " +
                " FROM " + DB_TABLE_CONVERSATION + " " +
                " WHERE conversation.id = ? " +
                " ORDER BY " + DB_TABLE_CONVERSATION + ".last_updated DESC ";

        Cursor cursor = null;

        Conversation c = null;

        try {
            cursor = DbUtil.getReadableDatabase().rawQuery(sql,
                    new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                c = cursorToConversation(cursor);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return c;
    }

    public static Conversation getConversationWithUuid(String uuid) {
        String sql;
        sql = "SELECT * " +
                " FROM " + DB_TABLE_CONVERSATION + " " +
                " WHERE conversation.conversation_uuid = ? " +
                " ORDER BY " + DB_TABLE_CONVERSATION + ".last_updated DESC ";

        Cursor cursor = null;

        Conversation c = null;

        try {
            cursor = DbUtil.getReadableDatabase().rawQuery(sql,
                    new String[]{String.valueOf(uuid)});
            if (cursor != null && cursor.moveToFirst()) {
                c = cursorToConversation(cursor);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return c;
    }

    /**
     * Returns multiparty conversations whose contact has no row in multiparty, including deleted
     * ones.
     */
    public static List<Conversation> getConversationsWithMissingContacts() {

        String sql = "SELECT * FROM " + DB_TABLE_CONVERSATION +
                " JOIN sip_contact" +
                " ON (" + DB_TABLE_CONVERSATION + ".contact_qliq_id = " +
                "sip_contact.contact_qliq_id)" +
                " WHERE " +
                DB_TABLE_CONVERSATION + ".contact_qliq_id" +
                " IN (SELECT contact_qliq_id FROM sip_contact" +
                " WHERE type" +
                " = " + String.valueOf(SipContact.SipContactType.MultiPartyChat.toValue()) + ")" +
                " AND " +
                DB_TABLE_CONVERSATION + ".contact_qliq_id" +
                " NOT IN (SELECT qliq_id FROM multiparty)";

        Cursor cursor = DbUtil.getReadableDatabase().rawQuery(sql, null);

        List<Conversation> list = new ArrayList<Conversation>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursorToConversation(cursor));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Returns undeleted conversations in which every message is deleted, or which have no messages
     * at all.
     */
    public static List<Conversation> getConversationsWithOnlyDeletedMessages() {
        String sql = "SELECT * FROM " +
                DB_TABLE_CONVERSATION +
                " WHERE " +
                "deleted = 0 AND " +
                "id NOT IN (SELECT DISTINCT " +
                "conversation_id FROM " +
                "message WHERE " +
                "deleted = 0)";

        Cursor cursor = DbUtil.getReadableDatabase().rawQuery(sql, null);

        List<Conversation> list = new ArrayList<Conversation>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursorToConversation(cursor));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    public static List<Conversation> getConversationsWithQliqId(String contactQliqId) {
        List<Conversation> list = new ArrayList<Conversation>();
        if (contactQliqId != null) {
            Cursor cursor = DbUtil.getReadableDatabase().rawQuery(
                    "SELECT * FROM " + DB_TABLE_CONVERSATION
                            + " WHERE contact_qliq_id"
                            + " = ?", new String[]{contactQliqId});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToConversation(cursor));
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns conversations with no message rows at all, deleted ones included.
     */
    public static List<Conversation> getConversationsWithoutMessages() {
        String sql = "SELECT * FROM " + DB_TABLE_CONVERSATION
                + " WHERE id NOT IN (SELECT DISTINCT "
                + "conversation_id"
                + " FROM message)";

        Cursor cursor = DbUtil.getReadableDatabase().rawQuery(sql, null);

        List<Conversation> list = new ArrayList<Conversation>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursorToConversation(cursor));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return list;

    }

    /**
     * Unlike count(), this counts only conversations that have at least one undeleted type 0
     * message with a positive id.
     */
    public static long getCountConversations() {
        Cursor cursor = null;
        long res = 0;
        try {
            String sql = "SELECT COUNT(id) FROM " + DB_TABLE_CONVERSATION +
                    "  WHERE ((SELECT id FROM message " +
                    "WHERE type = 0 AND deleted = 0 AND conversation_id = conversation.id LIMIT 1) > 0) ";
            cursor = DbUtil.getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                res = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * The join to sip_contact means a conversation is counted once for each matching sip_contact
     * row.
     */
    public static Long getGroupConversation() {
        long res = 0;        String sql = "SELECT COUNT(id) AS count FROM conversation" +
                " JOIN sip_contact ON (conversation.contact_qliq_id = sip_contact.contact_qliq_id)" +
                " WHERE conversation.contact_qliq_id IN (SELECT contact_qliq_id FROM sip_contact WHERE type = " +
                SipContact.SipContactType.Group.toValue() + ") AND conversation.contact_qliq_id NOT IN (SELECT qliq_id FROM multiparty)";

        Cursor cursor = null;

        try {
            cursor = DbUtil.getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                res = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.e("SELECT FAILED", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    public static Long getIndividualConversations() {
        long res = 0;
        String sql = "SELECT COUNT(id) AS count FROM conversation" +
                " JOIN sip_contact ON (conversation.contact_qliq_id = sip_contact.contact_qliq_id)" +
                " WHERE conversation.contact_qliq_id IN (SELECT contact_qliq_id FROM sip_contact WHERE type = "
                + SipContact.SipContactType.User.toValue() + ") AND conversation.contact_qliq_id NOT IN (SELECT qliq_id FROM multiparty)";

        Cursor cursor = null;

        try {
            cursor = DbUtil.getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                res = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.e("SELECT FAILED", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Counts multiparty conversations whose multiparty row exists.
     * getConversationsWithMissingContacts returns the ones whose multiparty row is missing.
     */
    public static Long getMultipleConversations() {
        long res = 0;
        String sql = "SELECT COUNT(id) AS count FROM conversation" +
                " JOIN sip_contact ON (conversation.contact_qliq_id = sip_contact.contact_qliq_id)" +
                " WHERE conversation.contact_qliq_id IN (SELECT contact_qliq_id FROM sip_contact WHERE type = "
                + SipContact.SipContactType.MultiPartyChat.toValue() + ")" +
                " AND conversation.contact_qliq_id IN (SELECT qliq_id FROM multiparty)";

        Cursor cursor = null;

        try {
            cursor = DbUtil.getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                res = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.e("SELECT FAILED", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Counts unread messages across the given conversations, deleted messages included. The
     * trailing comma of the id list is replaced by the closing parenthesis, so ids 3 and 7 give
     * "in ( 3,7 )". The empty check above keeps the list from becoming "in ( )". Returns 0 on a
     * query error.
     */
    public static int getUnreadMessagesCountForConversations(List<Conversation> conversations) {
        if (conversations.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(id) AS count FROM message WHERE  (read_at = 0 OR read_at IS NULL) ");

        sql.append("AND conversation_id in ( ");
        for(Conversation conv : conversations) {
            sql.append(String.valueOf(conv.conversationId)).append(",");
        }
        sql.replace(sql.length() - 1, sql.length(), " )");

        String query = sql.toString();
        int count = 0;
        try {
            Cursor cursor = DbUtil.getReadableDatabase().rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                } else {
                    cursor.close();
                    return 0;
                }
                cursor.close();
            }
        } catch (RuntimeException e) {
            Log.e("SELECT FAILED", e.getMessage());
        }
        return count;
    }

    public static List<QliqUser> getUsers(int conversationId) {
        Conversation conv = getConversationWithId(conversationId);
        List<QliqUser> users = getUsers(conv);
        return users;
    }

    /**
     * A match counts only if its id is positive. Deleted and archived conversations count too.
     */
    static boolean hasConversationsWithQliqId(String contactQliqId) {
        Cursor cursor = DbUtil.getReadableDatabase().rawQuery("SELECT id FROM conversation WHERE contact_qliq_id = ? LIMIT 1", new String[]{contactQliqId});
        boolean result = false;
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                result = true;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Returns false when there is no current user or no sender.
     */
    private static boolean isSentByUser(String senderId) {
        return senderId != null && QliqUserDAO.getMyUser() != null
                && senderId.equals(QliqUserDAO.getMyUser().qliqId);
    }

    /**
     * Only messages still unread are stamped, with the current time in seconds. is_rev_dirty is
     * set on exactly those rows. A null conversation does nothing.
     */
    public static void markAllMessagesAsRead( Conversation conversation) {
        if (conversation != null) {
            long time = System.currentTimeMillis() / 1000L;
            String sql = "UPDATE message"
                    + " SET read_at=?,"
                    + " is_rev_dirty=1"
                    + " WHERE conversation_id = ? "
                    + "AND (read_at=0 OR "
                    + "read_at IS NULL) ";
            DbUtil.update(sql, Long.valueOf(time).toString(), String.valueOf(conversation.conversationId));
        }
    }

    /**
     * Clears both archived and deleted and marks all messages read. No restore broadcast is sent.
     */
    public static void restoreConversations( List<Conversation> conversations) {
        if (conversations.isEmpty()) {
            return;
        }

        clearUndreadMessagesFromConversations(conversations);

        for(Conversation conversation : conversations) {
            String sql = "UPDATE " + DB_TABLE_CONVERSATION + " SET "
                    + "archived = 0, "
                    + "deleted = 0"
                    + " WHERE id =? ";
            DbUtil.update(sql, String.valueOf(conversation.conversationId));
        }
    }

    /**
     * Clears only the archived flag, so a deleted conversation stays deleted.
     */
    public static void setConversationActive(long id) {
        String sql = "UPDATE " + DB_TABLE_CONVERSATION + " SET "
                + "archived = 0"
                + " WHERE "
                + "id = ?";
                DbUtil.update(sql, String.valueOf(id));
    }

    /**
     * Rewrites every column from the object. Returns false when no row has the id or the update
     * throws.
     */
    public static boolean updateConversation(Conversation conv) {
        try {
            ContentValues put = conversationToArgs(conv);

            int rows = DbUtil.getWritableDatabase().update(
                    DB_TABLE_CONVERSATION,
                    put,
                    "id = ?",
                    new String[]{String.valueOf(conv.conversationId)});
            return rows > 0;
        } catch (RuntimeException e) {
            Log.e("UPDATE FAILED", e.getMessage());
        }
        return false;
    }

    /**
     * groupQliqId is written as given, so passing null clears the stored value.
     */
    public static void updateConversationBroadcast(long conversationId, BroadcastType broadcastType, String groupQliqId) {
        String sql = "UPDATE " + DB_TABLE_CONVERSATION + " SET "
                + "is_broadcast = ?, "
                + "group_qliq_id = ? "
                + "WHERE id = ?";
        DbUtil.update(sql, String.valueOf(broadcastType.toValue()), groupQliqId, String.valueOf(conversationId));
    }

    /**
     * time is stored as given, with no unit conversion.
     */
    public static void updateConversationLastUpdated(long conversationId, long time) {
        String sql = "UPDATE " + DB_TABLE_CONVERSATION + " SET "
                + "last_updated = ? WHERE id = ?";

        DbUtil.update(sql, String.valueOf(time), String.valueOf(conversationId));
    }

    /**
     * Stores the flag as "1" or "0", then broadcasts the change with the id as a string.
     */
    public static void updateMuted(long conversationId, boolean muted) {
        String sql = "UPDATE " + DB_TABLE_CONVERSATION + " SET "
                + "is_muted = ? WHERE id = ?";

        DbUtil.update(sql, muted ? "1" : "0", String.valueOf(conversationId));

        Intent intent = new Intent("com.bravilin.ACTION_CONVERSATION_MUTED");
        intent.putExtra("id", Long.toString(conversationId));
        QliqApplication.sendLocalBroadcast(intent);

    }

    public static long addConversation(String contactQliqId, String subject, BroadcastType isBroadcast) {
        return addConversation(contactQliqId, subject, isBroadcast, MetaData.generateUuid(), null, null);
    }

    /**
     * A null contact is stored as "-1", and an empty or null uuid is replaced by a generated one.
     * A new conversation always starts neither archived nor deleted. The returned value is the row
     * id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public static long addConversation(String contactQliqId, String subject,
                                       BroadcastType broadcastType, String uuid, String redirectQliqId, String groupQliqId) {

        Conversation conversation = new Conversation();
        conversation.contactQliqId = contactQliqId != null ? contactQliqId : "-1";
        conversation.subject = subject;
        conversation.archived = false;
        conversation.deleted = false;
        if(TextUtils.isEmpty(uuid)) {
            uuid = MetaData.generateUuid();
        }
        conversation.uuid = uuid;
        conversation.broadcastType = broadcastType;
        conversation.redirectQliqId = redirectQliqId;
        conversation.groupQliqId = groupQliqId;

        ContentValues put = conversationToArgs(conversation);

        long newId = DbUtil.getWritableDatabase().insert(DB_TABLE_CONVERSATION, null, put);
        Log.i(TAG, String.format("addConversation with ID=%d for user %s", newId, contactQliqId));
        return newId;
    }

    public static List<AdaptableConversation> getAdaptableConversations(boolean archived, boolean deleted, int limit, int page, CharSequence filter) {
        return getAdaptableConversationsByUser(archived, deleted, null, limit, page, filter);
    }

    /**
     * Stamps the current time in seconds.
     */
    public static void updateConversationLastUpdated(long id) {
        String sql = "UPDATE " + DB_TABLE_CONVERSATION + " SET "
                + "last_updated = ? WHERE id = ?";
        DbUtil.update(sql, String.valueOf(System.currentTimeMillis() / 1000L), String.valueOf(id));
    }

    /**
     * A user contact gives that one user, and a multiparty contact gives its participants with
     * their roles set. Any other contact type, a null conversation, or users missing from the user
     * table are left out, so the list may be empty.
     */
    public static List<QliqUser> getUsers(Conversation conv) {
        List<QliqUser> participants = new ArrayList<QliqUser>();

        String contactQliqId = null;
        if (conv != null) {
            contactQliqId = conv.contactQliqId;

            SipContact.SipContactType type = SipContactDAO.getTypeForQliqId(conv.contactQliqId);
            if (type == SipContact.SipContactType.User) {
                QliqUser user = QliqUserDAO.getUserWithId(contactQliqId);
                if(user != null) {
                    participants.add(user);
                }
            } else if (type == SipContact.SipContactType.MultiPartyChat) {
                List<MultiParty.Participant> users =  MultiPartyDAO.getParticipanstOfMultiParty(contactQliqId);
                for (MultiParty.Participant user : users) {
                    QliqUser qUser = QliqUserDAO.getUserWithId(user.qliqId);
                    if(qUser != null) {
                        qUser.participantRole = user.role;
                        participants.add(qUser);
                    }
                }
            }
        }
        return participants;
    }

    public static List<Conversation> getConversationsWithQliqId(String contactQliqId, boolean archived, boolean deleted) {
        List<Conversation> list = new ArrayList<Conversation>();
        if (contactQliqId != null) {
            String sql;
            sql = "SELECT * " +
                    " FROM " + DB_TABLE_CONVERSATION + " " +
                    " WHERE conversation.contact_qliq_id = ? AND conversation.archived = ? AND conversation.deleted = ? " +
                    " ORDER BY " + DB_TABLE_CONVERSATION + ".last_updated DESC ";

            Cursor cursor = null;

            try {
                cursor = DbUtil.getReadableDatabase().rawQuery(sql,
                        new String[]{contactQliqId, String.valueOf(archived), String.valueOf(deleted)});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(cursorToConversation(cursor));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (RuntimeException e) {
                Log.e(TAG, e.getMessage());
            }

        }
        return list;
    }
}
