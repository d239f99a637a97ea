/*
 * Holds one chat message and converts it to and from JSON: parseJsonData fills the fields,
 * attachments and structured attachments from an incoming data object, and toJson writes them back
 * inside a fixed Message/Data envelope. A single int, deliveryStatus, carries either an HTTP code
 * or one of the EXTRA_STATUS codes, and isSent, isDelivered and both statusString methods read
 * their answer from it. Attachments sit in a set guarded by hasAttachment and are loaded from the
 * database on first use. Identity is metadata.uuid, so metadata must be set before equals,
 * hashCode or toJson is called, as getInstance and parseJsonData do.
 */
package com.bravilin.models.qliqconnect;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bravilin.models.sip.SipContact;
import com.bravilin.services.db.ChatMessageAttachmentDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.utils.ISO8601DateParser;
import com.bravilin.utils.Log;
import com.bravilin.utils.UnixTimestamp;
import com.bravilin.utils.UriPathUtils;
import com.bravilin.utils.UserNotifications;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {

    public static final String FIELD_TO_USER_ID = "toUserId";
    public static final String FIELD_CONVERSATION_ID = "id";
    public static final String FIELD_CONVERSATION_UUID = "conversationuuid";
    public static final String FIELD_CONVERSATION_DELETE = "delete";
    public static final String FIELD_CONVERSATION_ARCHIVE = "archive";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_DELETED_STATUS = "deletedStatus";
    public static final String FIELD_RECALLED_STATUS = "recalledStatus";
    public static final String FIELD_UUID = "uuid";

    /**
     * App-defined codes stored in deliveryStatus next to HTTP codes; READ (298) and SYNCED (299)
     * divide by 100 to 2, so isSent treats them as sent, while SENT_BY_WEBSERVICE (703) is not
     * counted as sent.
     */
    public static final int EXTRA_STATUS_CANNOT_GET_PUBLIC_KEY = 1000;
    public static final int EXTRA_STATUS_PUBLIC_KEY_MISMATCH = 1001;
    public static final int EXTRA_STATUS_TOO_MANY_RETRIES = 1002;
    public static final int EXTRA_STATUS_SENT_TO_RECIPIENT_BY_WEBSERVICE = 702;
    public static final int EXTRA_STATUS_SENT_BY_WEBSERVICE = 703;
    public static final int EXTRA_STATUS_READ = 298;
    public static final int EXTRA_STATUS_SYNCED = 299;
    public static final int EXTRA_STATUS_NOT_CONTACT = 1104;
    public static final int EXTRA_STATUS_NOT_MEMBER_OF_GROUP = 1105;
    public static final int EXTRA_STATUS_PUBLIC_KEY_NOT_SET = 1106;
    public static final int EXTRA_STATUS_ATTACHMENT_UPLOAD_FAILED = 1006;

    public enum DeletedStatus {
        NOT_DELETED(0),
        DELETED_AND_NOT_SENT(1),
        DELETED_AND_SENT(2);

        private final int value;

        DeletedStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 1 or 2 reads as NOT_DELETED.
         */
        public static DeletedStatus fromValue(int statusValue) {
            switch (statusValue) {
                case 0:
                    return DeletedStatus.NOT_DELETED;
                case 1 :
                    return DeletedStatus.DELETED_AND_NOT_SENT;
                case 2:
                    return DeletedStatus.DELETED_AND_SENT;
                default:
                    return DeletedStatus.NOT_DELETED;
            }
        }
    }


    public enum RecalledStatus {
        NOT_RECALLED(0),
        RECALLED_AND_NOT_SENT(1),
        RECALLED_AND_SENT(2);

        private final int value;

        RecalledStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 1 or 2 reads as NOT_RECALLED.
         */
        public static RecalledStatus fromValue(int statusValue) {
            switch (statusValue) {
                case 0:
                    return RecalledStatus.NOT_RECALLED;
                case 1 :
                    return RecalledStatus.RECALLED_AND_NOT_SENT;
                case 2:
                    return RecalledStatus.RECALLED_AND_SENT;
                default:
                    return RecalledStatus.NOT_RECALLED;
            }
        }
    }

    public enum Type {
        UNKNOWN(-1),
        NORMAL(0),
        EVENT(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only -1 gives UNKNOWN; every other unmatched code falls back to NORMAL.
         */
        public static Type fromValue(int typeValue) {
            switch (typeValue) {
                case -1:
                    return Type.UNKNOWN;
                case 0:
                    return Type.NORMAL;
                case 1:
                    return Type.EVENT;
                default:
                    return Type.NORMAL;
            }
        }

        @Override
        public String toString() {
            // Only EVENT has a wire name; NORMAL and UNKNOWN both print as "".
            if(value == 1){
                return TYPE_EVENT;
            }
            return "";
        }
        public static Type parseString(final String type) {

            // Null or "" gives NORMAL, so a message with no "type" key parses as NORMAL, while any
            // other unmatched text gives UNKNOWN.
            if (TYPE_EVENT.equals(type)) {
                return EVENT;
            } else if (TextUtils.isEmpty(type)) {
                return NORMAL;
            } else {
                return UNKNOWN;
            }
        }
    }

    public enum Priority {
        UNKNOWN(-1),
        NORMAL(0),
        FOR_YOUR_INFORMATION(1),
        AS_SOON_AS_POSSIBLE(2),
        URGENT(3);

        private final int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * No code yields UNKNOWN here: -1 and any other unmatched code fall back to NORMAL.
         */
        public static Priority fromValue(int priorityValue) {
            switch (priorityValue) {
                case 0:
                    return Priority.NORMAL;
                case 1 :
                    return Priority.FOR_YOUR_INFORMATION;
                case 2:
                    return Priority.AS_SOON_AS_POSSIBLE;
                case 3:
                    return Priority.URGENT;
                default:
                    return Priority.NORMAL;
            }
        }

        @Override
        public String toString() {
            switch (value) {
                case -1:
                    return "";
                case 0:
                    return "normal";
                case 1 :
                    return PRIORITY_FYI;
                case 2:
                    return PRIORITY_ASAP;
                case 3:
                    return PRIORITY_URGENT;
                default:
                    return "normal";
            }
        }

        public static Priority parseString(final String priority) {

            // The comparison is case-sensitive and also accepts "fiy" for FOR_YOUR_INFORMATION;
            // anything else, including null, "" or "URGENT" in capitals, gives NORMAL.
            if (PRIORITY_FYI.equals(priority) || "fiy".equals(priority)) {
                return FOR_YOUR_INFORMATION;
            } else {
                if (PRIORITY_ASAP.equals(priority)) {
                    return AS_SOON_AS_POSSIBLE;
                } else {
                    if (PRIORITY_URGENT.equals(priority)) {
                        return URGENT;
                    } else {
                        return NORMAL;
                    }
                }
            }
        }

        /**
         * UNKNOWN, the only value outside 0 to 3, maps to UNDEFINED.
         */
        public UserNotifications.EventPriority toEventPriority() {
            switch (value) {
                case 0:
                    return UserNotifications.EventPriority.NORMAL;
                case 1:
                    return UserNotifications.EventPriority.FYI;
                case 2:
                    return UserNotifications.EventPriority.ASAP;
                case 3:
                    return UserNotifications.EventPriority.URGENT;
                default:
                    return UserNotifications.EventPriority.UNDEFINED;
            }
        }
    }

    private static final String TAG = ChatMessage.class.getSimpleName();

    private static final String PRIORITY_ASAP = "asap";

    private static final String PRIORITY_URGENT = "urgent";

    private static final String PRIORITY_FYI = "fyi";
    private static String TYPE_EVENT = "event";



    public long messageId;
    public long conversationId;
    public String conversationUuid;
    public String fromUserId;
    public String fromUserDisplayName;
    public String toUserId;
    public String toUserDisplayName;
    public String toUserSipUri;
    public String subject;
    public String message;
    public String recipientType;
    public UnixTimestamp timestamp;
    public UnixTimestamp receivedAt;
    public UnixTimestamp lastSentAt;
    public UnixTimestamp readAt;
    /**
     * The status defined as the HTTP code response.
     */
    public int deliveryStatus = 0;
    public String statusTextFromServer;
    public boolean ackRequired;
    public UnixTimestamp ackReceivedAt;
    public UnixTimestamp ackSentAt;
    public UnixTimestamp ackSentToServerAt;
    public boolean hasAttachment;
    /**
     * Kept in step with hasAttachment: addAttachment sets the flag and clearAttachments resets it.
     */
    private HashSet<ChatMessageAttachment> attachments = new HashSet<ChatMessageAttachment>();
    public Priority priority = Priority.NORMAL;
    public Type type = Type.NORMAL;
    public DeletedStatus deletedStatus = DeletedStatus.NOT_DELETED;
    public RecalledStatus recalledStatus = RecalledStatus.NOT_RECALLED;
    public List<StructuredAttachment> structuredAttachments;

    /**
     * Duplicates, as judged by ChatMessageAttachment's equals and hashCode, collapse in the set,
     * but the flag is still set.
     */
    public void addAttachment(ChatMessageAttachment atta) {
        attachments.add(atta);
        hasAttachment = true;
    }

    public void clearAttachments() {
        attachments.clear();
        hasAttachment = false;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if ((object == null) || (getClass() != object.getClass())) {
            return false;
        }

        ChatMessage chatMessageObj = (ChatMessage) object;
        return metadata.uuid.equals(chatMessageObj.metadata.uuid);
    }

    /**
     * Loads from the database by metadata.uuid only when the flag says attachments exist but none
     * are in memory; loaded entries stay cached, but an empty result means the query repeats on
     * every call. The live set is returned, so callers' changes affect this message.
     */
    public final HashSet<ChatMessageAttachment> getAttachments() {
        if (hasAttachment && attachments.size() == 0) {
            List<ChatMessageAttachment> larray = ChatMessageAttachmentDAO
                    .getAttachmentsWithUuid(metadata.uuid);
            for (ChatMessageAttachment atta : larray) {
                attachments.add(atta);
            }
        }
        return attachments;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    /**
     * The set is a HashSet, so "first" is whichever element its iterator gives, not the first one
     * added.
     */
    public ChatMessageAttachment getFirstAttachment() {
        ChatMessageAttachment attachment = null;
        if (hasAttachment) {
            Iterator<ChatMessageAttachment> attachments = getAttachments().iterator();
            if (attachments.hasNext()) {
                attachment = attachments.next();
            }
        }
        return attachment;
    }

    public String getUuid() {
        return metadata != null ? metadata.uuid : null;
    }

    public boolean hasStructuredAttachments() {
        return structuredAttachments != null && !structuredAttachments.isEmpty();
    }

    @Override
    public int hashCode() {
        return metadata.uuid.hashCode();
    }

    /**
     * True when either timestamp is set and non-zero.
     */
    public boolean isAcked() {
        if ((ackReceivedAt == null || ackReceivedAt.getUnixTimestamp() == 0)
                && (ackSentAt == null || ackSentAt.getUnixTimestamp() == 0)) {
            return false;
        }
        return true;
    }

    public boolean isDelivered() {
        // Only exactly 200 counts; a read message (298) or a partly delivered one (202) is not
        // delivered here.
        return deliveryStatus == HttpURLConnection.HTTP_OK;
    }

    public boolean isGroupConversation() {
        return (TextUtils.equals(recipientType, "group")) || (TextUtils.equals(recipientType, "mp"));
    }

    public boolean isRead() {
        return readAt != null && readAt.getUnixTimestamp() > 0;
    }

    /**
     * Returns true if the message is scheduled to be sent (not sent but not failed.)
     */
    public boolean isSending() {
        // Zero is the initial value, so a new message stays in this state until a status is
        // stored.
        return deliveryStatus == 0;
    }

    public boolean isSent() {
        // E.g. 200, 202, 298 and 299 give 2 after integer division and count as sent, as does 702;
        // 404 or 1002 do not.
        return deliveryStatus / 100 == 2 || deliveryStatus == EXTRA_STATUS_SENT_TO_RECIPIENT_BY_WEBSERVICE;
    }

    public boolean isSentByUser() {
        // Compares against the current user's qliqId; false when either side is null.
        return (fromUserId != null && QliqUserDAO.getMyUser() != null && fromUserId
                .equals(QliqUserDAO.getMyUser().qliqId));
    }

    public UnixTimestamp recentEventTimestamp() {
        // parseJsonData fills lastSentAt from "createdAt", so for parsed messages with a valid
        // date that value wins over timestamp.
        return (lastSentAt != null && (lastSentAt.getUnixTimestamp() > 0)) ? lastSentAt : timestamp;
    }

    public void setDeliveryStatus(int status) {
        this.deliveryStatus = status;
        // Server text belongs to the previous status, so it is cleared; statusString would
        // otherwise show it in place of the new status text.
        statusTextFromServer = null;
    }

    public JSONObject toJson() throws JSONException {
        // Produces
        // {"Message":{"Data":{...},"Type":"u2u","Command":"extended-im","Subject":"text"}}; Data
        // uses the same keys parseJsonData reads. Structured attachments are not written.
        Log.v(TAG, "toJson() timestamp: " + this.timestamp
                + ", " + ISO8601DateParser.toString(this.timestamp));
        JSONObject jsonWrapper = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject contentJson = new JSONObject();

        data.put("text", this.message);
        data.put("createdAt", ISO8601DateParser.toString(this.timestamp));
        // Throws NullPointerException if metadata is unset.
        data.put("messageId", this.metadata.uuid);
        data.put("requiresAcknowledgement", this.ackRequired);

        if (!TextUtils.isEmpty(this.subject)) {
            data.put("conversationSubject", this.subject);
        }

        if (!TextUtils.isEmpty(this.conversationUuid)) {
            data.put("conversationUuid", this.conversationUuid);
        }

        data.put("toUserId", toUserId);

        // The recipient type is looked up from the contact stored for toUserId, not taken from the
        // recipientType field; an unmatched or null contact type leaves the key out.
        SipContact.SipContactType sipContactType = SipContactDAO.getTypeForQliqId(toUserId);
        String recipientType = null;
        if (sipContactType == SipContact.SipContactType.Group) {
            recipientType = "group";
        } else if (sipContactType == SipContact.SipContactType.MultiPartyChat) {
            recipientType = "mp";
        } else if (sipContactType == SipContact.SipContactType.User) {
            recipientType = "user";
        }
        if (!TextUtils.isEmpty(recipientType)) {
            data.put("recipientType", recipientType);
        }

        // NORMAL priority and type are omitted, and parseString turns an absent key back into
        // NORMAL.
        if (priority != Priority.NORMAL) {
            data.put("priority", priority.toString());
        }

        if (type != Type.NORMAL) {
            data.put("type", type.toString());
        }

        if (hasAttachment) {
            JSONArray jsonAttachments = new JSONArray();
            // getAttachments() also loads attachments stored only in the database when none are
            // in memory yet.
            for (ChatMessageAttachment a : getAttachments()) {
                JSONObject jsonA = new JSONObject();
                jsonA.put("mime", a.mime);
                jsonA.put("url", a.url);
                jsonA.put("key", a.key);
                // The method is always written as 1, whatever the attachment's own
                // encryptionMethod holds.
                jsonA.put("encryptionMethod", 1);
                jsonA.put("fileName", a.fileName);
                if (!TextUtils.isEmpty(a.thumbnail)) {
                    jsonA.put("thumbnail", a.thumbnail);
                }
                if (a.size > 0) {
                    jsonA.put("size", a.size);
                }
                if (!TextUtils.isEmpty(a.checksum)) {
                    jsonA.put("checksum", a.checksum);
                }
                jsonAttachments.put(jsonA);
            }
            data.put("attachments", jsonAttachments);
        }

        contentJson.put("Data", data);
        contentJson.put("Type", "u2u");
        contentJson.put("Command", "extended-im");
        contentJson.put("Subject", "text");
        jsonWrapper.put("Message", contentJson);
        return jsonWrapper;
    }

    public String statusString() {
        String text;
        // Branch order decides the text: a recall hides everything else, then partial delivery,
        // then read, then the plain status text.
        if (recalledStatus != RecalledStatus.NOT_RECALLED) {
            text = "Recalled";
        } else if (deliveryStatus == 202 && deliveredRecipientCount > 0
                && deliveredRecipientCount < totalRecipientCount) {
            text = "Delivered to " + Integer.toString(this.deliveredRecipientCount) + " of "
                    + Integer.toString(totalRecipientCount);
            if (openedRecipientCount > 0) {
                text += " (read by " + Integer.toString(this.openedRecipientCount) + ")";
            }
        } else if ((deliveryStatus == HttpURLConnection.HTTP_OK
                || deliveryStatus == EXTRA_STATUS_READ) && openedRecipientCount > 0) {
            text = "Read";
            if (openedRecipientCount > 0 && openedRecipientCount < totalRecipientCount) {
                text = "Read by " + Integer.toString(openedRecipientCount) + " of "
                        + Integer.toString(totalRecipientCount);
            }
        } else {
            text = ChatMessage.statusString(deliveryStatus);
            // Server-provided text only replaces the plain status text
            if (!TextUtils.isEmpty(statusTextFromServer)) {
                text = statusTextFromServer;
            }
        }
        return text;
    }

    public static ChatMessage getInstance(String uuid) {
        // A null or empty uuid keeps whatever uuid MetaData.createNew puts in place.
        ChatMessage msg = new ChatMessage();
        msg.metadata = MetaData.createNew();
        if (!TextUtils.isEmpty(uuid)) {
            msg.metadata.uuid = uuid;
        }
        return msg;
    }

    /**
     * Reads the inner data object: "messageId" is required and a missing one throws JSONException,
     * while the other keys are optional and optString leaves "" rather than null for absent text
     * fields.
     */
    public static ChatMessage parseJsonData(JSONObject json) throws JSONException, ParseException {
        ChatMessage msg = new ChatMessage();
        msg.metadata = new MetaData();
        msg.metadata.uuid = json.getString("messageId");
        msg.metadata.isRevisionDirty = false;

        msg.toUserId = json.optString("toUserId");
        msg.recipientType = json.optString("recipientType");
        msg.message = json.optString("text");
        msg.subject = json.optString("conversationSubject");
        msg.conversationUuid = json.optString("conversationUuid");
        msg.ackRequired = json.optBoolean("requiresAcknowledgement");
        msg.priority = Priority.parseString(json.optString("priority"));
        msg.type = Type.parseString(json.optString("type"));

        // A fresh timestamp is set even when "createdAt" is missing; a date that fails to parse is
        // logged and skipped rather than thrown.
        msg.lastSentAt = new UnixTimestamp();
        String createdAtStr = json.optString("createdAt");
        if (!TextUtils.isEmpty(createdAtStr)) {
            try {
                Date createdAt = ISO8601DateParser.parse(createdAtStr);
                msg.lastSentAt.setTime(createdAt);
            } catch (ParseException e) {
                Log.e(TAG, "Cannot parse 'createdAt' value: " + createdAtStr + ", error: "
                        + e.getMessage());
            }
        }
        // addAttachment sets the flag again for each entry, so it ends true only when the array
        // has at least one element.
        msg.hasAttachment = false;
        JSONArray array = json.optJSONArray("attachments");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ChatMessageAttachment atta = new ChatMessageAttachment();
                // "url" and "key" are required per entry; a missing one throws JSONException and
                // aborts the whole parse.
                atta.url = obj.getString("url");
                atta.key = obj.getString("key");
                atta.fileName = obj.optString("fileName");
                atta.thumbnail = obj.optString("thumbnail");
                atta.encryptionMethod = obj.optInt("encryptionMethod");
                atta.size = obj.optLong("size");
                atta.checksum = obj.optString("checksum");
                atta.mime = obj.optString("mime");
                // Without a mime type one is guessed from the file name's extension, and it may
                // still be null when the platform knows no type for it.
                if (TextUtils.isEmpty(atta.mime)) {
                    String ext = UriPathUtils.getExtension(atta.fileName);
                    if (!TextUtils.isEmpty(ext)) {
                        atta.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    }
                }
                msg.addAttachment(atta);
            }
        }
        msg.structuredAttachments = parseOptionalStructuredAttachments(json);
        return msg;
    }

    /**
     * Returns null when the key is absent and an empty list when the array is empty; each entry
     * must have "type" and a "data" object or JSONException is thrown.
     */
    public static ArrayList<StructuredAttachment> parseOptionalStructuredAttachments(JSONObject json) throws JSONException {
        ArrayList<StructuredAttachment> result = null;
        JSONArray sarray = json.optJSONArray("structuredAttachments");
        if (sarray != null) {
            result = new ArrayList<>();
            for (int i = 0; i < sarray.length(); i++) {
                JSONObject obj = sarray.getJSONObject(i);
                StructuredAttachment attachment = new StructuredAttachment();
                attachment.type = obj.getString("type");
                attachment.data = obj.getJSONObject("data");
                result.add(attachment);
            }
        }
        return result;
    }

    /**
     * Maps one status code to its text; 202 and 702 share "Waiting for Recipient", and the codes
     * grouped in a case share its message.
     */
    public static String statusString(int status) {
        String text;
        switch (status) {
            case 0:
                text = "Sending...";
                break;
            case HttpURLConnection.HTTP_OK:
                text = "Delivered";
                break;
            case EXTRA_STATUS_READ:
                text = "Read";
                break;
            case EXTRA_STATUS_SYNCED:
                text = "Synced";
                break;
            case EXTRA_STATUS_CANNOT_GET_PUBLIC_KEY:
            case 491:
                text = "Network error. Pending";
                break;
            case HttpURLConnection.HTTP_ACCEPTED:
                text = "Waiting for Recipient";
                break;
            case EXTRA_STATUS_SENT_TO_RECIPIENT_BY_WEBSERVICE:
                text = "Waiting for Recipient";
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                text = "Error. Recipient not found.";
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            case HttpURLConnection.HTTP_UNAVAILABLE:
            case 70018:
                text = "No Connection (" + String.valueOf(status) + "). Pending";
                break;
            case 493:
                text = "Encryption error. Pending";
                break;
            case EXTRA_STATUS_PUBLIC_KEY_MISMATCH:
                text = "Encryption Key mismatch. Pending";
                break;
            case EXTRA_STATUS_TOO_MANY_RETRIES:
                text = "Error. Too many retries";
                break;
            case EXTRA_STATUS_ATTACHMENT_UPLOAD_FAILED:
                text = "Attachment sending error. Pending";
                break;
            case EXTRA_STATUS_NOT_CONTACT:
                text = "Error. Recipient not a contact";
                break;
            case EXTRA_STATUS_PUBLIC_KEY_NOT_SET:
                text = "Error. PK not set for contact";
                break;
            case EXTRA_STATUS_NOT_MEMBER_OF_GROUP:
                text = "Error. Not a member of group";
                break;
            default:
                // Unlisted codes split on the hundreds digit, e.g. 500 gives "Server error (500).
                // Pending" and 412 gives "Error (412). Pending"; 503 has its own case and gives
                // "No Connection (503). Pending".
                text = (status / 100) == 5 ? "Server error (" + String.valueOf(status)
                        + "). Pending" : "Error (" + String.valueOf(status) + "). Pending";
        }
        return text;
    }

    /**
     * Holds the uuid that equals, hashCode, getAttachments and toJson all rely on.
     */
    public MetaData metadata;
    public String callId;
    public boolean isOpenedSent;
    /**
     * The number of failed retries.
     */
    public int failedAttempts;
    /**
     * statusString compares the delivered and opened counts against this total to choose between
     * "of" wording and plain "Read".
     */
    public int totalRecipientCount;
    public int deliveredRecipientCount;
    public int ackedRecipientCount;
    public int openedRecipientCount;
    public int selfDeliveryStatus;
    public String serverContext;
}
