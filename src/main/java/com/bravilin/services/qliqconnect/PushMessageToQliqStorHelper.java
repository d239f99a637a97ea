/*
 * Pushes the current user's chat messages to the qliqStor users that archive them, one message and
 * one qliqStor at a time, through QliqStorClient and its update callbacks. startPushing fetches
 * one dirty message, pushMessageToQliqStors queues the qliqStors whose status for it is not
 * success and builds one JSON document with headers, and pushMessageToNextQliqStor sends it to the
 * head of the queue. The callbacks record per-qliqStor status, and onUpdateFinished advances the
 * queue. When the queue empties, the message is marked clean and the next one is fetched. All
 * progress lives in instance fields, so one message and one request are outstanding at a time.
 */
package com.bravilin.services.qliqconnect;

import android.text.TextUtils;

import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.MessageStatusLog;
import com.bravilin.models.qliqconnect.MetaData;
import com.bravilin.models.qliqconnect.MultiParty;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.sip.SipContact.SipContactType;
import com.bravilin.network.qliqstor.QliqStorClient;
import com.bravilin.network.qliqstor.QliqStoreUpdateCallback;
import com.bravilin.qx.web.QliqStorDao;
import com.bravilin.qx.web.StringVector;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.MessageQliqStorStatusDao;
import com.bravilin.services.db.MessageStatusLogDAO;
import com.bravilin.services.db.MultiPartyDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.utils.ISO8601DateParser;
import com.bravilin.utils.Log;
import com.bravilin.utils.StringUtils;
import com.bravilin.utils.UnixTimestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own update callbacks, matching them to the current push by request id, or by
 * message uuid in onUpdateFinished.
 */
public class PushMessageToQliqStorHelper  implements QliqStoreUpdateCallback {
	private static final String TAG = "PushMessageToQliqStorHelper";

	/**
	 * 1800 seconds: a failed qliqStor is left out of message selection until more than this has
	 * passed since its first recorded failure.
	 */
	private static final long QLIQSTOR_AFTER_FAILURE_WAIT_INTERVAL_SECS = 60*30;

	/**
	 * Queue of qliqStors still to receive the current message; pushMessageToNextQliqStor takes
	 * from the front.
	 */
	private ArrayList<QliqUser> mUnpushedQliqStors;
	/**
	 * Built once per message and sent unchanged, with the headers below, to every queued qliqStor.
	 */
	private JSONObject mPushedMessageDoc;
	private HashMap<String, String> mPushedMessageHeaders;
	/**
	 * Non-null while a message is being pushed; pushMessageToQliqStors refuses another message
	 * until onMessagePushedToAllQliqStors clears it.
	 */
	private ChatMessage mPushedMessage;
	private QliqUser mPushedQliqStor;
	/**
	 * Id returned by sendUpdate for the current send; success and failure callbacks carrying any
	 * other id are ignored, and isPushInProgress reads it.
	 */
	private String mPushedRequestId;
	/**
	 * When true, onMessagePushedToAllQliqStors does not chain to the next message; startPushing
	 * resets it to false.
	 */
	private boolean mIsPushingDisabled;
	/**
	 * Set when any qliqStor did not take the current message, so the message stays dirty and the
	 * chain stops.
	 */
	private boolean mPushedMessageIncomplete;
	private QliqStorClient mQliqStorClient;

	/**
	 * qliqStor id to the time of its first failure in the current wait window; the keys are handed
	 * to the message query as the failed set.
	 */
	private HashMap<String, Date> mFailedQliqStorLastPushTimes;

	public PushMessageToQliqStorHelper(QliqStorClient qliqStorClient) {
		mQliqStorClient = qliqStorClient;
		mIsPushingDisabled = false;
		mPushedMessage = null;
		mFailedQliqStorLastPushTimes = new HashMap<String, Date>();
		mUnpushedQliqStors = new ArrayList<QliqUser>();
	}

	/**
	 * Delegates to the SIP layer of the client to shift a timestamp; every time written into the
	 * pushed document passes through here.
	 */
	private UnixTimestamp adjustTimeForNetwork(UnixTimestamp validTime) {
		return mQliqStorClient.getSip().adjustTimeForNetwork(validTime);
	}

	/**
	 * Builds a recipient's display name by contact type, or returns null for any other type or a
	 * missing contact. Example: a group named Cardiology whose parent has acronym ABC gives
	 * "Group: ABC - Cardiology", and without that parent acronym "Group: Cardiology". A
	 * multi-party with users B and A gives "A, B" after sorting, and participants with no user row
	 * are dropped.
	 */
	private String getDisplayNameForQliqId(String qliqId) {
		String displayName = null;

		SipContactType qliqIdType = SipContactDAO.getTypeForQliqId(qliqId);

		if(qliqIdType == SipContactType.User) {
			QliqUser u = getUserForQliqId(qliqId);
			if(u != null) {
				displayName = u.getDisplayName();
			}

		} else if(qliqIdType == SipContactType.Group) {
			QliqGroup group = QliqGroupDAO.getGroupWithQliqId(qliqId);
			if(group != null) {
				StringBuilder displayNameBuilder = new StringBuilder();
				displayNameBuilder.append("Group: ");

				if(!TextUtils.isEmpty(group.parentQliqId)) {
					QliqGroup parentGroup = QliqGroupDAO.getGroupWithQliqId(group.parentQliqId);
					if(parentGroup != null && !TextUtils.isEmpty(parentGroup.acronym)) {
						displayNameBuilder.append(parentGroup.acronym);
						displayNameBuilder.append(" - ");
					}
				}
				displayNameBuilder.append(group.name);
				displayName = displayNameBuilder.toString();
			}
		} else if(qliqIdType == SipContactType.MultiPartyChat) {
			ArrayList<String> participantNames = new ArrayList<String>();
			ArrayList<MultiParty.Participant> participants = MultiPartyDAO.getParticipanstOfMultiParty(qliqId);

			for (MultiParty.Participant participant : participants) {
				QliqUser user = getUserForQliqId(participant.qliqId);
				if(user != null) {
					participantNames.add(user.getDisplayName());
				}
			}
			Collections.sort(participantNames);
			displayName = StringUtils.join(participantNames, ", ");
		}

		return displayName;
	}

	/**
	 * Answers the current user from getMyUser and everyone else from QliqUserDAO; getMyUser is
	 * called again for the return value.
	 */
	private QliqUser getUserForQliqId(String qliqId) {

		if(TextUtils.equals(getMyUser().qliqId, qliqId)) {
			return getMyUser();
		} else {
			return QliqUserDAO.getUserWithId(qliqId);
		}
	}

	/**
	 * Builds the JSON document and extra headers for one message, returning null if any JSON put
	 * fails. The metadata is a fresh MetaData carrying only the message uuid at version 1, with
	 * seq removed before it is embedded.
	 */
	private MessageDocAndHeaders messageToQliqStorDoc(ChatMessage chatMessage) {
		MetaData metadata = MetaData.createNew();
		metadata.uuid = chatMessage.metadata.uuid;
		metadata.version = 1;
		JSONObject metadataJson = metadata.toJson();
		metadataJson.remove("seq");

		try {
			HashMap<String, String> headers = new HashMap<String, String>();
			JSONObject qliqStorChatDoc = new JSONObject();
			qliqStorChatDoc.put("toUserId", chatMessage.toUserId);
			qliqStorChatDoc.put("fromUserId", chatMessage.fromUserId);

			qliqStorChatDoc.put("text", chatMessage.message);
			qliqStorChatDoc.put("uuid", chatMessage.metadata.uuid);
			qliqStorChatDoc.put("requiresAck", chatMessage.ackRequired);
			qliqStorChatDoc.put("subject", chatMessage.subject);
			qliqStorChatDoc.put("metadata", metadataJson);

			// Priority is written only when it is not NORMAL; toUserName and fromUserName are
			// added only when a name could be resolved.
			if(chatMessage.priority != ChatMessage.Priority.NORMAL) {				qliqStorChatDoc.put("priority", chatMessage.priority.toString());			}			String originalToName = getDisplayNameForQliqId(chatMessage.toUserId);			if(!TextUtils.isEmpty(originalToName)) {				qliqStorChatDoc.put("toUserName", originalToName);			}						QliqUser fromUser = getUserForQliqId(chatMessage.fromUserId);			if(fromUser != null) {				qliqStorChatDoc.put("fromUserName", fromUser.getDisplayName());			}
			// conversationUuid, recipientType and participants are written only when the
			// conversation exists.
			Conversation conversation = ConversationDAO.getConversationWithId(chatMessage.conversationId);
			if(conversation != null) {
				if(!TextUtils.isEmpty(conversation.uuid)) {					qliqStorChatDoc.put("conversationUuid", conversation.uuid);				}
				String recipientType = null;
				// The recipient type comes from the conversation's contact, not from toUserId; a
				// type other than the three handled writes no recipientType.
				SipContactType type = SipContactDAO.getTypeForQliqId(conversation.contactQliqId);

				if(type == SipContactType.Group) {
					recipientType = "group";

				} else if(type == SipContactType.MultiPartyChat) {
					List<MultiParty.Participant> participants = MultiPartyDAO.getParticipanstOfMultiParty(conversation.contactQliqId);
					if(participants != null) {

						// Check if myself is in the participants list; add myself if not.
						// Also on this opportunity add all the participants to the JSON doc
						//
						String myQliqId = QliqUserDAO.getMyUserId();
						// Example: participants A and B with my id C give participants [A, B, C];
						// if C is already listed it is not appended again.
						boolean myselfIsNotParticipant = true;
						JSONArray participantsJson = new JSONArray();
						for (MultiParty.Participant p : participants) {
							participantsJson.put(p.qliqId);
							if(TextUtils.equals(myQliqId, p.qliqId)) {
								myselfIsNotParticipant = false;
							}
						}

						if(myselfIsNotParticipant) {
							participantsJson.put(myQliqId);
						}

						qliqStorChatDoc.put(("participants"), participantsJson);						
					}
					
					// Only multi-party messages carry the X-original-to header, which names the
					// multi-party id with a type=mp suffix.
					headers.put("X-original-to", conversation.contactQliqId + ";type=mp;");
					
					recipientType = "mp";

				} else if(type == SipContactType.User) {
					recipientType = "user";
				}

				if(!TextUtils.isEmpty(recipientType)) {
					qliqStorChatDoc.put("recipientType", recipientType);
				}

			}

			// Each status log row is sent with its time network-adjusted and formatted as ISO
			// 8601; statusLog is omitted when there are none.
			List<MessageStatusLog> statuses = MessageStatusLogDAO.getMessageStatusLogs(chatMessage.messageId);
			if(!statuses.isEmpty()) {
				JSONArray statusesJson = new JSONArray();
				for (MessageStatusLog status : statuses) {
					JSONObject statusJson = new JSONObject();
					statusJson.put("time", ISO8601DateParser.toString(adjustTimeForNetwork(status.msgTimestamp)));
					statusJson.put("status", status.statusText());
					statusesJson.put(statusJson);
				}
				qliqStorChatDoc.put("statusLog", statusesJson);
			}

			// Sent messages carry creation, last send, delivery status, failure and recall fields;
			// received ones carry receipt, ack sent and read times.
			if(chatMessage.isSentByUser()) {
				qliqStorChatDoc.put("createdAt", ISO8601DateParser.toString(adjustTimeForNetwork(chatMessage.timestamp)));
				qliqStorChatDoc.put("lastSentAt", ISO8601DateParser.toString(adjustTimeForNetwork(chatMessage.lastSentAt)));
				qliqStorChatDoc.put("sentFromDevice", "Android");

				qliqStorChatDoc.put("deliveryStatus", ChatMessage.statusString(chatMessage.getDeliveryStatus()));

				if(chatMessage.failedAttempts > 0) {
					qliqStorChatDoc.put("failedAttempts", chatMessage.failedAttempts);
				}

				if(chatMessage.recalledStatus != ChatMessage.RecalledStatus.NOT_RECALLED) {
					qliqStorChatDoc.put("recalled", true);
				}

				// An ack time is written only when an ack was required and the stored timestamp is
				// positive, so a zero timestamp is never sent.
				if(chatMessage.ackRequired && chatMessage.ackReceivedAt != null && chatMessage.ackReceivedAt.getUnixTimestamp() > 0) {
					qliqStorChatDoc.put("ackReceivedAt", ISO8601DateParser.toString(adjustTimeForNetwork(chatMessage.ackReceivedAt)));
				}

			} else {
				qliqStorChatDoc.put("receivedAt", ISO8601DateParser.toString(adjustTimeForNetwork(chatMessage.receivedAt)));
				qliqStorChatDoc.put("receivedOnDevice", "Android");

				if(chatMessage.ackRequired && chatMessage.ackSentAt != null && chatMessage.ackSentAt.getUnixTimestamp() > 0) {
					qliqStorChatDoc.put("ackSentAt", ISO8601DateParser.toString(adjustTimeForNetwork(chatMessage.ackSentAt)));
				}

				if(chatMessage.isRead()) {
					qliqStorChatDoc.put("readAt", ISO8601DateParser.toString(adjustTimeForNetwork(chatMessage.readAt)));
				}
			}

			// Each attachment gets mime, url, key, a fixed encryptionMethod of 1 and fileName;
			// thumbnail, size and checksum are added only when present.
			Set<ChatMessageAttachment> attachments = chatMessage.getAttachments();
			if(!attachments.isEmpty()) {
				JSONArray attachmentsJson = new JSONArray();

				for (ChatMessageAttachment attachment : attachments) {

					JSONObject attachmentJson = new JSONObject();					attachmentJson.put("mime", attachment.mime);					attachmentJson.put("url", attachment.url);					attachmentJson.put("key", attachment.key);
					attachmentJson.put("encryptionMethod", 1);					attachmentJson.put("fileName", attachment.fileName);					if(!TextUtils.isEmpty(attachment.thumbnail)) {						attachmentJson.put("thumbnail", attachment.thumbnail);					}					if(attachment.size > 0) {						attachmentJson.put("size", attachment.size);					}					if(!TextUtils.isEmpty(attachment.checksum)) {						attachmentJson.put("checksum", attachment.checksum);					}					attachmentsJson.put(attachmentJson);				}
				qliqStorChatDoc.put("attachments", attachmentsJson);			}
			
			return new MessageDocAndHeaders(qliqStorChatDoc, headers);			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Clearing the dirty flag and deleting the status rows keeps this message from being selected
	 * again. The next message is then pushed, which continues the chain. A message that some
	 * qliqStor did not take stays dirty, and the chain stops until the next startPushing().
	 */
	private void onMessagePushedToAllQliqStors() {
		mPushedMessageDoc = null;
		mPushedMessageHeaders = null;
		mPushedQliqStor = null;

		// mPushedMessage is cleared in both branches so a new message can be taken;
		// mPushedMessageIncomplete stays set until the next pushMessageToQliqStors resets it,
		// which the check below relies on.
		if(mPushedMessage != null && !mPushedMessageIncomplete) {
			Log.i(TAG, "Message " + mPushedMessage.metadata.uuid + " has been pushed to all qliqStors");	
			
			ChatMessageDAO.setRevisionDirty(mPushedMessage.metadata.uuid, false);
			
			MessageQliqStorStatusDao.deleteRowsForMessageId(mPushedMessage.messageId);

			mPushedMessage = null;
		} else if(mPushedMessage != null) {
			Log.i(TAG, "Message " + mPushedMessage.metadata.uuid + " was not pushed to all qliqStors, keeping it for a later push");
			mPushedMessage = null;
		}

		if(!mIsPushingDisabled && !mPushedMessageIncomplete) {			pushJustOneUnpushedMessage();		}
	}

	/**
	 * Expired failure entries are dropped first so those qliqStors count again, and the remaining
	 * failed ids go to the query. If no message id is returned or the message cannot be loaded,
	 * nothing is pushed and the chain ends here.
	 */
	private void pushJustOneUnpushedMessage() {
		removeFailedQliqStorsThatAreAfterWaitTime();

		long msgId = ChatMessageDAO.getJustOneUnpushedMessageIdFromUserWhereQliqStorNotIn(getMyUser().qliqId, mFailedQliqStorLastPushTimes.keySet());
		if (msgId > 0) {
			ChatMessage chatMessage = ChatMessageDAO.getMessage(msgId);
			if (chatMessage != null) {
				pushMessageToQliqStors(chatMessage);
			} else {
				Log.e(TAG, "Cannot load message with id: " + msgId);
			}			
		} else {
			Log.v(TAG, "No messages to push");			
		}
	}

	/**
	 * Sends the shared document to the head of the queue, then waits for onUpdateFinished to call
	 * back in. When sendUpdate gives no request id, the message is flagged incomplete and the next
	 * qliqStor is tried at once, so if every send fails the recursion walks the whole queue and
	 * ends in onMessagePushedToAllQliqStors.
	 */
	private void pushMessageToNextQliqStor() {
		
		if(mUnpushedQliqStors.isEmpty()) {
			onMessagePushedToAllQliqStors();
		} else {
			mPushedQliqStor = mUnpushedQliqStors.get(0);
			mUnpushedQliqStors.remove(0);

			Log.i(TAG, "Pushing message to next qliqStor: " + mPushedQliqStor.qliqId);

			mPushedRequestId = mQliqStorClient.sendUpdate(mPushedQliqStor, mPushedMessageDoc, mPushedMessageHeaders, mPushedMessage.metadata.uuid, "chat-message", this, false);
			if(TextUtils.isEmpty(mPushedRequestId)) {
				mPushedMessageIncomplete = true;
				pushMessageToNextQliqStor();
			}
		}
	}

	/**
	 * Returns false only when another message is outstanding. Otherwise it resets per-message
	 * state and queues the pending qliqStors. With none queued it finishes at once, clearing the
	 * dirty flag; otherwise it builds the document and starts the sends.
	 */
	private boolean pushMessageToQliqStors(ChatMessage chatMessage) {
		if (mPushedMessage != null) {
			Log.i(TAG, "There is already an outstanding chat-message push to qliqStor, skipping");
			return false;
		} else {

			mPushedMessage = chatMessage;
			mPushedMessageIncomplete = false;
			mPushedMessageDoc = null;
			mPushedMessageHeaders = null;

			// qliqStors whose status for this message is not success (1)
			List<String> unpushedQliqStorIds = MessageQliqStorStatusDao.getQliqStorIdsForMessageAndStatusNotEqual(chatMessage.messageId, 1);
			for (String qliqStorId : unpushedQliqStorIds) {
				QliqUser qliqStor = QliqUserDAO.getUserWithId(qliqStorId);
				// Ids with no user row are skipped, so a message whose only pending qliqStors are
				// unknown is treated as fully pushed.
				if(qliqStor != null) {					mUnpushedQliqStors.add(qliqStor);				}			}
						if(mUnpushedQliqStors.isEmpty()) {				Log.i(TAG, "No (more) qliqStors to push the message to");				onMessagePushedToAllQliqStors();								} else {
				Log.i(TAG, "Initiating message push " + chatMessage.metadata.uuid + " to qliqStors");

				MessageDocAndHeaders mesDocAndHeaders = messageToQliqStorDoc(chatMessage);
				if(mesDocAndHeaders != null) {
					mPushedMessageDoc = mesDocAndHeaders.doc;
					mPushedMessageHeaders = mesDocAndHeaders.headers;
				
					pushMessageToNextQliqStor();
				}
			}
		}

		return true;
	}

	/**
	 * Resolves the qliqStor ids that QliqStorDao reports for a contact into users, skipping ids
	 * with no user row; an empty set means none were found.
	 */
	public static Set<QliqUser> qliqStorsForQliqId(String qliqId) {
		HashSet<QliqUser> qliqStorUsers = new HashSet<QliqUser>();

		StringVector qliqStorIds = QliqStorDao.qliqStorsForQliqId(qliqId);

		for(int i = 0; i<qliqStorIds.size();i++) {			QliqUser qliqStorUser = QliqUserDAO.getUserWithId(qliqStorIds.get(i));			if (qliqStorUser != null){				qliqStorUsers.add(qliqStorUser);			}		}

		return qliqStorUsers;
	}

	/**
	 * Walks the map with its iterator so entries can be removed during the loop. Example: a
	 * failure recorded 1801 seconds ago is removed (1801 > 1800), while one exactly 1800 seconds
	 * old stays for another round.
	 */
	private void removeFailedQliqStorsThatAreAfterWaitTime() {
		Date now = new Date();

		Iterator<Map.Entry<String, Date>> iterator = mFailedQliqStorLastPushTimes.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Date> entry = iterator.next();
			if(secondsTo(entry.getValue(), now) > QLIQSTOR_AFTER_FAILURE_WAIT_INTERVAL_SECS) {
				Log.v(TAG, "Removing " + entry.getKey() + " from the list of offline qliqStors");
				iterator.remove();
			}
		}
	}

	/**
	 * Whole seconds from d1 to d2, truncated by integer division: 2999 ms gives 2, and the result
	 * is negative when d2 is earlier.
	 */
	private long secondsTo(Date d1, Date d2) {
		return  (d2.getTime() - d1.getTime())/1000;
	}

	public QliqUser getMyUser() {
		return QliqUserDAO.getMyUser();
	}

	/**
	 * True from a non-empty sendUpdate result until onUpdateFinished for that request clears the
	 * id.
	 */
	public boolean isPushInProgress() {
		return !TextUtils.isEmpty(mPushedRequestId);
	}

	@Override
	public void onUpdateFailed(String userId, String subject, String requestId, String uuid, int errorCode, String errorMessage) {
		if(mPushedMessage != null && TextUtils.equals(mPushedRequestId, requestId)) {
			Log.e(TAG, "Update for " + subject + " uuid: " + uuid + " sent to " + mPushedQliqStor.qliqId + " failed with error: " + errorCode + " (" + errorMessage + ")");
			MessageQliqStorStatusDao.setStatus(mPushedMessage.messageId, mPushedQliqStor.qliqId, -1);

			if(!mFailedQliqStorLastPushTimes.containsKey(mPushedQliqStor.qliqId)) {				mFailedQliqStorLastPushTimes.put(mPushedQliqStor.qliqId, new Date());			}		}
	}

	@Override
	public void onUpdateFinished(String userId, String subject, String requestId, String uuid, QliqStorClient.RequestStatus status) {
		// Clearing the id first makes isPushInProgress false even when the uuid check below does
		// not match.
		if(TextUtils.equals(mPushedRequestId, requestId)){			mPushedRequestId = null;		}
		
		// This advances on the message uuid rather than the request id. With any status other
		// than Completed the message is marked as not fully pushed, so it stays dirty and is
		// retried with a later push.
		if(mPushedMessage != null && TextUtils.equals(mPushedMessage.metadata.uuid, uuid)) {
			if(status != QliqStorClient.RequestStatus.Completed) {
				mPushedMessageIncomplete = true;
			}
			pushMessageToNextQliqStor();
		}
	}

	@Override
	public void onUpdateSendingFailed(String userId, String subject, String requestId, String uuid) {
		if(mPushedMessage != null && TextUtils.equals(mPushedRequestId, requestId)) {
			Log.e(TAG, "Update for " + subject + " uuid: " + uuid + " failed to send to " + mPushedQliqStor.qliqId);

			MessageQliqStorStatusDao.setStatus(mPushedMessage.messageId, mPushedQliqStor.qliqId, -1);

			if(!mFailedQliqStorLastPushTimes.containsKey(mPushedQliqStor.qliqId)) {				mFailedQliqStorLastPushTimes.put(mPushedQliqStor.qliqId, new Date());			}		}
	}

	@Override
	public void onUpdateSuccessful(String userId, String subject, String requestId, String uuid, MetaData metadata) {
		if(mPushedMessage != null && TextUtils.equals(mPushedRequestId, requestId)){
			if(TextUtils.equals(mPushedMessage.metadata.uuid, uuid)) {
				Log.i(TAG, "Update for " + subject + " uuid: " + uuid + " sent to " + mPushedQliqStor.qliqId + " was succesfull");

				MessageQliqStorStatusDao.setStatus(mPushedMessage.messageId, mPushedQliqStor.qliqId, 1);

				MessageStatusLog msl = new MessageStatusLog();
				msl.messageId = mPushedMessage.messageId;				msl.msgTimestamp = UnixTimestamp.now();								msl.status = 15;				msl.qliqId = mPushedQliqStor.qliqId;				MessageStatusLogDAO.saveMessageStatusLog(msl);
				if(mFailedQliqStorLastPushTimes.containsKey(mPushedQliqStor.qliqId)) {					mFailedQliqStorLastPushTimes.remove(mPushedQliqStor.qliqId);				}
			}
		}
	}

	/**
	 * A message's qliqStors are those found for its recipient, toUserId.
	 */
	public Set<QliqUser> qliqStorsForMessage(ChatMessage chatMessage) {
		Set<QliqUser> qliqStors = qliqStorsForQliqId(chatMessage.toUserId);
		return qliqStors;
	}

	/**
	 * Resets every qliqStor for the message to status 0 and logs status 16 once per qliqStor,
	 * reusing one MessageStatusLog with only qliqId changed. It then marks the message dirty in
	 * memory and in the database so the message query can select it. With no qliqStors the message
	 * is marked clean instead.
	 */
	public void setMessageUnpushedToAllQliqStors(ChatMessage chatMessage) {

		Log.i(TAG, "Marking message " + chatMessage.metadata.uuid + " as unpushed");
		Set<QliqUser> qliqStors = qliqStorsForMessage(chatMessage);
		if(!qliqStors.isEmpty()) {
			MessageQliqStorStatusDao.insertOrUpdateRowsForMessageId(chatMessage.messageId, qliqStors, 0);

			MessageStatusLog msl = new MessageStatusLog();
			msl.messageId = chatMessage.messageId;
			msl.msgTimestamp = UnixTimestamp.now();			msl.status = 16;
			for (QliqUser qliqStor : qliqStors) {
				msl.qliqId = qliqStor.qliqId;					MessageStatusLogDAO.saveMessageStatusLog(msl);			}			
			chatMessage.metadata.setRevisionDirty(true);
			ChatMessageDAO.setRevisionDirty(chatMessage.metadata.uuid, true);

		} else {
			chatMessage.metadata.setRevisionDirty(false);
			ChatMessageDAO.setRevisionDirty(chatMessage.metadata.uuid, false);
		}
	}

	/**
	 * Re-enables chaining and starts one message unless a request is outstanding, in which case
	 * the callbacks carry the push on.
	 */
	public void startPushing() {
		mIsPushingDisabled = false;
		
		if(!isPushInProgress()) {
			pushJustOneUnpushedMessage();
		}
	}
	
	/**
	 * Pairs the document and headers that messageToQliqStorDoc returns together.
	 */
	private static class MessageDocAndHeaders {
		JSONObject doc;
		HashMap<String, String> headers;
		
		public MessageDocAndHeaders(JSONObject doc, HashMap<String, String> headers) {
			this.doc = doc;
			this.headers = headers;
		}
	}
}
