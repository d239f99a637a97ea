/*
 * Sends query and update requests over SIP to a remote data store user and keeps at most one
 * request outstanding at a time. When a request is already outstanding, new requests wait in one
 * of two maps: queries keyed by subject, updates keyed by document uuid. When the outstanding
 * request ends (response, failed SIP status, timeout or cancel), finishRequestAndDequeAnother
 * reports the final status to its callback and sends the next queued request, checking queries
 * before updates. Query responses arrive as numbered pages that are checked against the requestId,
 * the stored database uuid and the expected page order. A single Handler-posted runnable applies a
 * 60 second response timeout, and pull sequence counters and database uuids are persisted through
 * QliqStorDAO.
 */
package com.bravilin.network.qliqstor;

import android.os.Handler;
import android.text.TextUtils;

import com.bravilin.models.common.JsonMessage;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.MetaData;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.pjsip.SipMessage;
import com.bravilin.pjsip.SipMessageStatusListener;
import com.bravilin.services.db.QliqStorDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.sip.JsonMessageListener;
import com.bravilin.sip.SipService;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both for incoming JSON responses and for delivery status of its own SIP sends. Those two
 * events are matched to the outstanding request by requestId and by the descriptor attached as SIP
 * userData.
 */
public class QliqStorClient implements JsonMessageListener, SipMessageStatusListener {
	/**
	 * Queries pull pages of records; updates push one document keyed by uuid.
	 */
	public enum RequestType {
		QueryRequestType,
		UpdateRequestType
	}

	/**
	 * Final value is handed to onQueryFinished or onUpdateFinished. Trying is set on creation, and
	 * WaitingForResponseStatus is set only when the timeout is armed, which is the state the
	 * timeout runnable checks.
	 */
	public enum RequestStatus {
		None,
		Completed,
		InvalidResponse, // general purpose error
		CallbackError, // callback returned error
		RequestSendingFailedStatus,
		ResponseTimedOutStatus,
		ResponseErrorStatus,
		DatabaseUuidMismatchErrorStatus,
		RequestCancelledStatus,
		Trying,
		WaitingForResponseStatus,
	}

	/**
	 * One descriptor per request. It lives in mSentRequest while outstanding or in a queue map
	 * while waiting, and it is also attached to the SIP message as userData so status callbacks
	 * can be matched.
	 */
	private static class RequestDescriptor {
		RequestType requestType;
		String userId;
		String subject;
		String requestId;
		String uuid; // Used by update requests
		String json;
		String databaseUuid; // Used to validate the responses
		RequestStatus status;
		/**
		 * Paging state for queries; previousPage starts at 0, so the first accepted page must be
		 * page 1.
		 */
		int pageCount;
		int previousPage;
		/**
		 * Only the callback matching requestType is set by sendQuery or sendUpdate.
		 */
		QliqStoreQueryCallback query;
		QliqStoreUpdateCallback update;
		HashMap<String, String> extraHeaders; // Used by update requests

		public RequestDescriptor() {
			status = RequestStatus.None;
		}
	}

	private static final String TAG = "QliqStorClient";
	private static final String KEY_REQUEST_ID = "requestId";
	private static final String KEY_ERROR = "error";
	private static final String KEY_ERROR_CODE = "code";
	private static final String KEY_ERROR_MESSAGE = "message";
	private static final String KEY_QUERY = "query";
	private static final String KEY_REQUEST = "request";
	private static final String KEY_LIMIT = "limit";
	private static final String KEY_DATABASE_INFO = "databaseInfo";
	private static final String KEY_DATABASE_UUID = "databaseUuid";
	private static final String KEY_METADATA = "metadata";
	private static final String KEY_METADATA_SEQ = "metadata.seq";
	private static final String KEY_DOLLAR_QUERY = "$query";
	private static final String KEY_DOLLAR_ORDER_BY = "$orderby";
	private static final String KEY_DOLLAR_GT = "$gt";
	private static final String KEY_RESULT = "result";

	/**
	 * One minute, rearmed after each accepted query page and on a 200 SIP status.
	 */
	private static final long RESPONSE_TIMEOUT_INTERVAL = 60*1000;

	/**
	 * Static and pre-incremented, so ids stay distinct across instances in the process and the
	 * first id uses 1.
	 */
	private static long mSeq;
	
	private SipService mSip;
	/**
	 * The single outstanding request; every send path only sends when this is null.
	 */
	private RequestDescriptor mSentRequest;
	/**
	 * Keyed by subject, so only one query per subject can wait; sendQuery also refuses a second
	 * one.
	 */
	private HashMap<String, RequestDescriptor> mQueuedQueryRequests = new HashMap<>();
	/**
	 * Keyed by document uuid; a later update for the same uuid replaces the waiting one and keeps
	 * its requestId.
	 */
	private HashMap<String, RequestDescriptor> mQeuedUpdateRequests = new HashMap<>();
	private Handler mHandler = new Handler();
	/**
	 * One shared runnable instance, so removeCallbacks always cancels whatever timeout is pending.
	 */
	private ResponseTimedOutRunnable mResponseTimedOutRunnable = new ResponseTimedOutRunnable();
	/**
	 * Updated from every matched response, including to null when the response had no
	 * databaseInfo.
	 */
	private String mRecentDatabaseUuid;
	
	public QliqStorClient(SipService sip) {
		mSip = sip;
		// Subscribes only to "response" messages for the query and update commands, for any
		// subject.
		sip.addJsonMessageListener("response", "query", "*", this);
		sip.addJsonMessageListener("response", "update", "*", this);
	}
	
	/**
	 * Produces ids such as "qscia-3-" followed by the current epoch millis.
	 */
	private String generateRequestId() {
		/* I'll expect a single requestId is unique enaough in the scope of a single subject */
		return "qscia-" + String.valueOf(++mSeq) + "-" + String.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * Wraps the fields as {"Message":{"Type","Command","Subject","Data"}}. Returns null if
	 * building the JSON fails.
	 */
	private static String formatMessage(String type, String command, String subject, Object data) {
		String json = null;
		
		try {
			JSONObject jsonMessage = new JSONObject();
			jsonMessage.put("Type", type);
			jsonMessage.put("Command", command);
			jsonMessage.put("Subject", subject);
			jsonMessage.put("Data", data);
			
			JSONObject messageContainer = new JSONObject();
			messageContainer.put("Message", jsonMessage);
			
			json = messageContainer.toString();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * Builds an upsert whose condition is "_id" set to the text ObjectId("<uuid>") and whose
	 * modifier is {"$set": doc}. response_required is written only when false, and null is
	 * returned on a JSON error.
	 */
	private JSONObject generateUpdateJson(JSONObject doc, String uuid, String requestId, boolean isResponseRequired) {
		String mongoId = String.format("ObjectId(\"%s\")", uuid);

		JSONObject json = null;

		try {
			json = new JSONObject();
			
			JSONObject cond = new JSONObject();
			cond.put("_id", mongoId);

			JSONObject mod = new JSONObject();
			mod.put("$set", doc);

			json.put(KEY_REQUEST_ID, requestId);
			json.put("flags", "upsert");
			json.put("condition", cond);
			json.put("modifier", mod);
			if (!isResponseRequired)
				json.put("response_required", false);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		return json;
	}
	
	/**
	 * Validates and delivers one page of the outstanding query. On an accepted middle page it
	 * rearms the timeout; a last page, a bad page or a rejected page ends the request.
	 */
	private void processDataServerQueryPage(JSONObject resultObject, String subject, String fromUserId) {
		boolean finishRequest = false;
		// Local copy, because finishRequestAndDequeAnother replaces the field with the next
		// request.
		RequestDescriptor mSentRequest = this.mSentRequest;
		
		if (mSentRequest == null) {
			return;
		}
		if (mSentRequest.requestType != RequestType.QueryRequestType) {
			Log.e(TAG, "The active request isn't of query type (type: " + mSentRequest.requestType + ")");
			return;
		}
		
		try {
			// Missing keys throw here; the catch below only logs, so the response is ignored and
			// the request keeps waiting for the timeout.
			String requestId = resultObject.getString(KEY_REQUEST_ID);
			int pageCount = resultObject.getInt("pageCount");
			int page = resultObject.getInt("page");
			int totalNumberOfRecords = resultObject.getInt("count");

			if (TextUtils.isEmpty(requestId) || !requestId.equals(mSentRequest.requestId)) {
				Log.e(TAG, "Received requestId doesn't match the sent one for " + subject + " query, received: '" + requestId + "', sent: '" + mSentRequest.requestId + "'");
				return;
			}
			
			JSONObject databaseInfo = resultObject.optJSONObject(KEY_DATABASE_INFO);
			// A databaseInfo object without databaseUuid throws and is handled the same way as
			// other missing keys.
			String receivedDatabaseUuid = (databaseInfo != null) ? databaseInfo.getString(KEY_DATABASE_UUID) : null;
			// Recorded before the match check, so it reflects even a mismatching response.
			mRecentDatabaseUuid = receivedDatabaseUuid;
			// An absent or empty uuid skips validation entirely.
			if (!TextUtils.isEmpty(receivedDatabaseUuid)) {
				if (!receivedDatabaseUuid.equals(mSentRequest.databaseUuid)) {
					Log.e(TAG, "Database uuid doesn't match in response received from user: " + fromUserId);
					finishRequest = true;
					mSentRequest.status = RequestStatus.DatabaseUuidMismatchErrorStatus;
					/* Reset the seq counter */
					Log.v(TAG, "Resetting pull counter for subject " + subject + " and user " + fromUserId);
					// The remote database changed, so the pull seq is reset to 0 and the new uuid
					// stored; the next query then pulls from the beginning.
					QliqStorDAO.setLastSubjectSeq(0, subject, fromUserId, QliqStorDAO.SyncOperation.PULL, false);
					QliqStorDAO.setLastSubjectDatabaseUuid(receivedDatabaseUuid, subject, fromUserId, QliqStorDAO.SyncOperation.PULL);
				}
			}
			
			if (!finishRequest) {
				if (pageCount < 1) {
					Log.e(TAG, "Invalid response received from user: " + fromUserId + ", pageCount: " + pageCount);
					finishRequest = true;
					mSentRequest.status = RequestStatus.InvalidResponse;
				}
				else {
					mSentRequest.pageCount = pageCount;
					// Pages must arrive strictly in order. For example, with previousPage 2 only
					// page 3 is accepted; page 4 or a repeated page 2 ends the request as
					// InvalidResponse.
					if ((page < 1 || page > pageCount) ||
						(page != mSentRequest.previousPage + 1)) {
						Log.e(TAG, "Invalid response received from user: " + fromUserId + ", pageCount: " + pageCount + ", page: " + page + ", previous page: " + mSentRequest.previousPage);
						finishRequest = true;
						mSentRequest.status = RequestStatus.InvalidResponse;
					}
					else {
						mSentRequest.previousPage = page;
						// Without a query callback the page is still accepted, but its results are
						// not read.
						if (mSentRequest.query != null) {
							JSONArray results = resultObject.getJSONArray("results");
							// The uuid is stored only after the callback accepts the page. A false
							// return aborts the query with CallbackError.
							if (mSentRequest.query.onQueryPageReceived(fromUserId, subject, mSentRequest.requestId, results, page, pageCount, totalNumberOfRecords)) {
								/* Remember the database uuid once the page has been processed */
								if (!TextUtils.isEmpty(receivedDatabaseUuid))
									QliqStorDAO.setLastSubjectDatabaseUuid(receivedDatabaseUuid, subject, fromUserId, QliqStorDAO.SyncOperation.PULL);
							}
							else {
								finishRequest = true;
								mSentRequest.status = RequestStatus.CallbackError;
							}
						}
					}
				}
			}
			if (finishRequest)
				finishRequestAndDequeAnother(mSentRequest);
			else {
				// Reaching the last page, for example page 3 with pageCount 3, completes the
				// query; otherwise the timeout is rearmed for the next page.
				if (page == mSentRequest.pageCount) {
					mSentRequest.status = RequestStatus.Completed;
					finishRequestAndDequeAnother(mSentRequest);
				}
				else
					scheduleResponseTimeOutTimerForRequest(mSentRequest);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the JSON response to the outstanding update. Once the requestId matches, the request
	 * is always finished, whatever the outcome.
	 */
	private void processDataServerUpdateResponse(JSONObject resultObject, String subject, String fromUserId) {
		boolean finishRequest = false;
		RequestDescriptor mSentRequest = this.mSentRequest;
		
		if (mSentRequest == null) {
			return;
		}
		if (mSentRequest.requestType != RequestType.UpdateRequestType) {
			Log.e(TAG, "The active request isn't of update type");
			return;
		}
		
		String requestId = resultObject.optString(KEY_REQUEST_ID);
		// A missing or different requestId is only logged. The update stays outstanding until a
		// SIP status or the timeout ends it.
		if (!TextUtils.isEmpty(requestId) && requestId.equals(mSentRequest.requestId)) {
			JSONObject databaseInfo = resultObject.optJSONObject(KEY_DATABASE_INFO);
			String receivedDatabaseUuid = (databaseInfo != null) ? databaseInfo.optString(KEY_DATABASE_UUID) : null;
			mRecentDatabaseUuid = receivedDatabaseUuid;
			if (!TextUtils.isEmpty(receivedDatabaseUuid)) {
				if (!receivedDatabaseUuid.equals(mSentRequest.databaseUuid)) {
					Log.e(TAG, "Database uuid doesn't match in response received from user: " + fromUserId);
					finishRequest = true;
					mSentRequest.status = RequestStatus.DatabaseUuidMismatchErrorStatus;
				}
			}
			
			if (!finishRequest) {
				JSONObject result = resultObject.optJSONObject(KEY_RESULT);
				JSONObject error = resultObject.optJSONObject(KEY_ERROR);
				// Success requires a result object and no error object.
				if (result != null && error == null) {
					try {
						JSONObject metadata = result.getJSONObject(KEY_METADATA);
						MetaData metaData = new MetaData();
						
						metaData.uuid = metadata.getString("uuid");
						metaData.rev = metadata.getString("rev");
						
						Log.v(TAG, "Received update response for requestId: " + mSentRequest.requestId + ", uuid: " + metaData.uuid + ", rev: " + metaData.rev);
						mSentRequest.update.onUpdateSuccessful(fromUserId, subject, requestId, metaData.uuid, metaData);
						mSentRequest.status = RequestStatus.Completed;
						if (!TextUtils.isEmpty(receivedDatabaseUuid))
							QliqStorDAO.setLastSubjectDatabaseUuid(receivedDatabaseUuid, subject, fromUserId, QliqStorDAO.SyncOperation.PUSH);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					// Code and message stay -1 and null when the error fields cannot be read.
					int code = -1;
					String message = null;
					try {
						code = error.getInt(KEY_ERROR_CODE);
						message = error.getString(KEY_ERROR_MESSAGE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.v(TAG, "Received update error for requestId: " + mSentRequest.requestId + " code: " + code + ", message: " + message);
					mSentRequest.update.onUpdateFailed(fromUserId, subject, requestId, mSentRequest.uuid, code, message);
					mSentRequest.status = RequestStatus.ResponseErrorStatus;
				}
			}
			
			finishRequestAndDequeAnother(mSentRequest);
		}
		else {
			Log.e(TAG, "Received requestId doesn't match the sent one for " + subject + " update, received: '" + requestId + "', sent: '" + mSentRequest.requestId + "'");
		}
	}
	
	/**
	 * A 2xx SIP status counts as update success. Only the locally known uuid is reported, since no
	 * rev is available here.
	 */
	private void processDataServerUpdateStatusChange(int status, String subject, String toQliqId) {
		RequestDescriptor mSentRequest = this.mSentRequest;
		if (mSentRequest == null) {
			return;
		}
		if (mSentRequest.requestType != RequestType.UpdateRequestType) {
			Log.e(TAG, "The active request isn't of update type");
			return;
		}
		
		MetaData metaData = new MetaData();
		metaData.uuid = mSentRequest.uuid;
		mSentRequest.update.onUpdateSuccessful(toQliqId, subject, mSentRequest.requestId, metaData.uuid, metaData);
		mSentRequest.status = RequestStatus.Completed;
		finishRequestAndDequeAnother(mSentRequest);
	}
	
	/**
	 * Replaces any pending timeout with a fresh one. Setting WaitingForResponseStatus is what lets
	 * the runnable act.
	 */
	private void scheduleResponseTimeOutTimerForRequest(RequestDescriptor requestDescriptor) {
		requestDescriptor.status = RequestStatus.WaitingForResponseStatus;
		mHandler.removeCallbacks(mResponseTimedOutRunnable);
		mHandler.postDelayed(mResponseTimedOutRunnable, RESPONSE_TIMEOUT_INTERVAL);
	}

	/**
	 * Sends a dequeued request. Updates go through toSipMessage so the extra headers can be
	 * attached, and only updates ask for a response. Queries leave uuid null, which gives the
	 * message id "qsp-null".
	 */
	private void sendRequest(RequestDescriptor newRequest) {
		if (null == mSentRequest) {
			Log.v(TAG, "The queued request for " + newRequest.subject + " of type " + newRequest.requestType + " has been sent");
			mSentRequest = newRequest;
			boolean responseRequired = (newRequest.requestType == RequestType.UpdateRequestType);
			String messageId = "qsp-" + newRequest.uuid;
			
			if (responseRequired) {
				SipMessage sipMessage = mSip.toSipMessage(newRequest.userId, newRequest.json, responseRequired, false, messageId, ChatMessage.Priority.UNKNOWN, null, null, null, 0, null, this, newRequest);
				sipMessage.extraHeaders = newRequest.extraHeaders;
				mSip.sendMessage(sipMessage);
			}
			else
				mSip.sendMessage(newRequest.userId, newRequest.json, responseRequired, false, messageId, ChatMessage.Priority.UNKNOWN, null, null, null, 0, null, this, newRequest);
		}
		else
			Log.e(TAG, "Trying to send a request while already have an outstanding one");
	}

	/**
	 * Sent without a status listener or userData, so its delivery status never reaches this
	 * client.
	 */
	private void sendCancelRequest(RequestDescriptor requestDescriptor) {
		if (requestDescriptor != null) {
			Log.v(TAG, "The cancel for request for " + requestDescriptor.subject + " of type " + requestDescriptor.requestType + " has been sent");
			try {
				JSONObject data = new JSONObject();
				data.put("requestId", requestDescriptor.requestId);
				String msg = QliqStorClient.formatMessage(QliqStorClient.KEY_REQUEST, "cancel", requestDescriptor.subject, data);
				mSip.sendMessage(requestDescriptor.userId, msg, false, false, null, ChatMessage.Priority.UNKNOWN, null, null, null, 0, null, null, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears mSentRequest only if it is this descriptor, cancels any pending timeout and reports
	 * the current status to the finished callback.
	 */
	private void finishRequest(RequestDescriptor requestDescriptor) {
		if (requestDescriptor != null) {
			if (mSentRequest == requestDescriptor)
				mSentRequest = null;
			mHandler.removeCallbacks(mResponseTimedOutRunnable);
			if (requestDescriptor.requestType == RequestType.QueryRequestType)
				requestDescriptor.query.onQueryFinished(requestDescriptor.userId, requestDescriptor.subject, requestDescriptor.requestId, requestDescriptor.status);
			else if (requestDescriptor.requestType == RequestType.UpdateRequestType)
				requestDescriptor.update.onUpdateFinished(requestDescriptor.userId, requestDescriptor.subject, requestDescriptor.requestId, requestDescriptor.uuid, requestDescriptor.status);
		}
	}
	
	/**
	 * Finishes the request, then sends at most one queued request. The query map is checked first,
	 * and the entry chosen within a map follows HashMap iteration order.
	 */
	private void finishRequestAndDequeAnother(RequestDescriptor requestDescriptor) {
		finishRequest(requestDescriptor);
		boolean sent = false;
		HashMap<String, RequestDescriptor>[] requestHash;
		// An array of the two queues so both can be walked in one loop, queries first.
		requestHash = (HashMap<String, RequestDescriptor>[]) new HashMap[] {mQueuedQueryRequests, mQeuedUpdateRequests};
		
		for (HashMap<String, RequestDescriptor> rhash : requestHash) {
			if (!sent) {
				/* Send a queued request through Iterator so that we can safely remove the entry */
				Iterator<Map.Entry<String, RequestDescriptor>> iterator = rhash.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, RequestDescriptor> pair = iterator.next();
					RequestDescriptor queuedRequestDescriptor = (RequestDescriptor) pair.getValue();
					if (queuedRequestDescriptor != null) {
						iterator.remove();
						sendRequest(queuedRequestDescriptor);
						sent = true;
						break;
					}
				}
			}
		}
	}


	@Override
	public void onSipMessageStatusChanged(SipMessage sipMessage, String toQliqId, int errorCode, String toStatus, int chatMessageRowId, int priority, int messageType) {
		/* At the moment the client assumes it only receives a single status message for datastore requests.
		 * What this also means is that until the datastore message SIP
		 * transaction is completely finished we can't send another SIP message to the datastore.
		 * 
		 * For the updates: we'll assume successful delivery after a 2xx code was received back */

		if (sipMessage == null)
			return;
		
		// Statuses for cancel messages carry no descriptor and are ignored here.
		if (sipMessage.userData instanceof RequestDescriptor) {
			RequestDescriptor requestDescriptor = (RequestDescriptor) sipMessage.userData;
			
			// A status for a request that is no longer outstanding, such as one already timed out,
			// is dropped.
			if (requestDescriptor != mSentRequest)
				return;
			// A 200 arms the response timeout. For updates the 2xx branch below then finishes the
			// request at once, which cancels that timer.
			if (errorCode == 200)
				scheduleResponseTimeOutTimerForRequest(requestDescriptor);
			// Updates succeed on any 2xx. A query with a 2xx code other than 200, such as 202,
			// falls into the failure branch below.
			if ((errorCode / 100 == 2) && (requestDescriptor.requestType == RequestType.UpdateRequestType))
				processDataServerUpdateStatusChange(errorCode, requestDescriptor.subject, requestDescriptor.userId);
			else if (errorCode != 200) {
				/* Notify the client that the sending failed */
				switch (requestDescriptor.requestType) {
				case QueryRequestType:
					requestDescriptor.query.onQuerySendingFailed(requestDescriptor.userId, requestDescriptor.subject, requestDescriptor.requestId);
					break;
				case UpdateRequestType:
					requestDescriptor.update.onUpdateSendingFailed(requestDescriptor.userId, requestDescriptor.subject, requestDescriptor.requestId, requestDescriptor.uuid);
					break;
				}
				
				requestDescriptor.status = RequestStatus.RequestSendingFailedStatus;
				finishRequestAndDequeAnother(requestDescriptor);
			}
		}
	}

	@Override
	public void onJsonMessageReceived(JsonMessage jsonMessage, Map extra) {
		QliqUser user;
		
		if (jsonMessage.type.equals("response")) {
			user = QliqUserDAO.getUserWithId(jsonMessage.fromQliqId);
			if (user != null) {
				if (jsonMessage.command.equals("query")) {
					processDataServerQueryPage(jsonMessage.data, jsonMessage.subject, user.qliqId);
				}
				else if (jsonMessage.command.equals("update")) {
					processDataServerUpdateResponse(jsonMessage.data, jsonMessage.subject, user.qliqId);
				}
			}
		}
	}
	
	/**
	 * Acts only in WaitingForResponseStatus, so a request still in Trying (no 200 status yet) is
	 * never timed out by it.
	 */
	private class ResponseTimedOutRunnable implements Runnable {

		@Override
		public void run() {
			if (mSentRequest != null && mSentRequest.status == RequestStatus.WaitingForResponseStatus) {
				Log.e(TAG, "Response timed out for subject " + mSentRequest.subject + " for query type " + mSentRequest.requestType);
				mSentRequest.status = RequestStatus.ResponseTimedOutStatus;
				finishRequestAndDequeAnother(mSentRequest);
			}
		}
	}

	public String getRecentDatabaseUuid() {
		return mRecentDatabaseUuid;
	}

	/**
	 * True only when the outstanding request has this type and an equal subject.
	 */
	public boolean hasSentRequest(RequestType requestType, String subject) {
		RequestDescriptor rd = mSentRequest;
		boolean sent = false;
		if (rd != null) {
			if (rd.requestType == requestType ) {
				if (rd.subject.equals(subject))
					sent = true; 
			}
		}
		
		return sent;
	}

	public boolean hasQueuedRequest(RequestType requestType, String subject) {
		boolean queued = false;
		
		switch (requestType) {
		case QueryRequestType:
			queued = mQueuedQueryRequests.containsKey(subject);
			break;
		case UpdateRequestType:
			queued = mQeuedUpdateRequests.containsKey(subject);
			break;
		}
		
		return queued;
	}

	/**
	 * Returns true if there is a sent or a queued request, false otherwise
	 */
	public boolean hasRequestInProgress(RequestType requestType, String subject) {
		// Combines the outstanding check with the queue-key check.
		return hasSentRequest(requestType, subject) || hasQueuedRequest(requestType, subject);
	}

	/**
	 * Cancels the queued query for the subject and every queued update with that subject. Each one
	 * gets a cancel message, RequestCancelledStatus and its finished callback, without dequeuing
	 * another request.
	 */
	public void cancelAllRequestsForSubject(String subject) {
		ArrayList<RequestDescriptor> requestDescriptors = new ArrayList<>();
		RequestDescriptor rd;

		rd = mQueuedQueryRequests.get(subject);
		if (rd != null) {
			requestDescriptors.add(rd);
			mQueuedQueryRequests.remove(subject);
		}

		// Updates are keyed by uuid, so every entry's subject has to be compared.
		for (Iterator<Map.Entry<String, RequestDescriptor>> it = mQeuedUpdateRequests.entrySet().iterator(); it.hasNext();) {
			rd = it.next().getValue();
			if (rd.subject.equals(subject)) {
				requestDescriptors.add(rd);
				it.remove();
			}
		}

		for (RequestDescriptor rdd : requestDescriptors) {
			sendCancelRequest(rdd);
			rdd.status = RequestStatus.RequestCancelledStatus;
			finishRequest(rdd);
		}

		// The outstanding request gets no cancel message and keeps its current status; it is
		// finished and the next queued request is sent.
		RequestDescriptor sent = mSentRequest;
		if (sent != null && sent.subject.equals(subject))
			finishRequestAndDequeAnother(mSentRequest);
	}

	/**
	 * Returns the new requestId, or "" when the user is null, a query for the subject is already
	 * in progress, or JSON building fails. A negative lastSeq means the stored pull seq is used.
	 */
	public String sendQuery(QliqUser user, String subject, QliqStoreQueryCallback callback, JSONObject query, int limit, long lastSeq) {
		if (user == null) {
			Log.v(TAG, "Cannot send query: no QliqStor specified.");
			return "";
		}
		
		if (hasRequestInProgress(RequestType.QueryRequestType, subject)) {
			Log.v(TAG, "Already have an outstanding query for: " + subject);
			return "";
		}
		
		String requestId = generateRequestId();
		String json = null;
		if (lastSeq < 0) {
			/* Genearet the query with lastKnownSeq */
			lastSeq = QliqStorDAO.lastSubjectSeq(subject, user.qliqId, QliqStorDAO.SyncOperation.PULL);
		}
		try {
			/* Merge incoming query with seq */
			JSONObject gt = new JSONObject();
			// For example, lastSeq 42 gives {"$query":{..., "metadata.seq":{"$gt":42}},
			// "$orderby":{"metadata.seq":1}}, so records come back in seq order after the last one
			// seen.
			gt.put(KEY_DOLLAR_GT, lastSeq);
			JSONObject queryJson = (query == null)?new JSONObject():query;
			// A non-null caller query object is modified in place by this put.
			queryJson.put(KEY_METADATA_SEQ, gt);

			JSONObject sort = new JSONObject();
			sort.put(KEY_METADATA_SEQ, 1);
			query = new JSONObject();
			query.put(KEY_DOLLAR_QUERY, queryJson);
			query.put(KEY_DOLLAR_ORDER_BY, sort);

			JSONObject jsonData = new JSONObject();
			jsonData.put(KEY_REQUEST_ID, requestId);
			jsonData.put(KEY_QUERY, query);
			if (limit > 0)
				jsonData.put(KEY_LIMIT, limit);
			json = QliqStorClient.formatMessage(QliqStorClient.KEY_REQUEST, "query", subject, jsonData);
			RequestDescriptor requestDescriptor = new RequestDescriptor();
			requestDescriptor.requestType = QliqStorClient.RequestType.QueryRequestType;
			requestDescriptor.userId = user.qliqId;
			requestDescriptor.subject = subject;
			requestDescriptor.requestId = requestId;
			requestDescriptor.pageCount = 0;
			requestDescriptor.previousPage = 0;
			requestDescriptor.query = callback;
			requestDescriptor.status = RequestStatus.Trying;
			requestDescriptor.json = json;
			// The stored pull uuid is what incoming pages are validated against.
			requestDescriptor.databaseUuid = QliqStorDAO.lastSubjectDatabaseUuid(subject, requestDescriptor.userId, QliqStorDAO.SyncOperation.PULL);
			if (null == mSentRequest) {
				// Send the query
				Log.v(TAG, "The query for " + subject + " has been sent");
				mSentRequest = requestDescriptor;
				mSip.sendMessage(requestDescriptor.userId, requestDescriptor.json, false, false, null, ChatMessage.Priority.UNKNOWN, null, null, null, 0, null, this, requestDescriptor);
			}
			else {
				Log.v(TAG, "The query for " + subject + " has been queued");
				// Waits until finishRequestAndDequeAnother sends it.
				mQueuedQueryRequests.put(subject, requestDescriptor);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			requestId = "";
		}

		return requestId;
	}

	/**
	 * Always returns a requestId for a non-null user. When an update for the same uuid is already
	 * queued, its requestId is reused and the newer descriptor replaces it in the queue.
	 */
	public String sendUpdate(QliqUser user, JSONObject jo, HashMap<String, String> extraHeaders, String uuid, String subject, QliqStoreUpdateCallback callback, boolean responseRequired) {
		if (user == null) {
			Log.v(TAG, "Cannot send query: no QliqStor specified.");
			return "";
		}
		
		String requestId;
		String json = null;
		RequestDescriptor requestDescriptor = mQeuedUpdateRequests.get(uuid);
		
		if (requestDescriptor != null) {
			Log.v(TAG, "There is already an existing update request for " + subject + " overwriting it");
			requestId = requestDescriptor.requestId;
		}
		else
			requestId = generateRequestId();
		
		// responseRequired only changes the JSON flag; the SIP send below always asks for a
		// response.
		json = QliqStorClient.formatMessage(QliqStorClient.KEY_REQUEST, "update", subject, generateUpdateJson(jo, uuid, requestId, responseRequired));
		requestDescriptor = new RequestDescriptor();
		requestDescriptor.requestType = QliqStorClient.RequestType.UpdateRequestType;
		requestDescriptor.userId = user.qliqId;
		requestDescriptor.subject = subject;
		requestDescriptor.uuid = uuid;
		requestDescriptor.requestId = requestId;
		requestDescriptor.update = callback;
		requestDescriptor.status = RequestStatus.Trying;
		requestDescriptor.json = json;
		// Update responses are validated against the uuid stored for push, not the one stored for
		// pull.
		requestDescriptor.databaseUuid = QliqStorDAO.lastSubjectDatabaseUuid(subject, requestDescriptor.userId, QliqStorDAO.SyncOperation.PUSH);
		requestDescriptor.extraHeaders = extraHeaders;
		
		if (null == mSentRequest) {
			Log.v(TAG, "The update for " + subject + " uuid " + uuid + " has been sent");
			mSentRequest = requestDescriptor;
			// And send it
			String messageId = "qsp-" + uuid;
			SipMessage sipMessage = mSip.toSipMessage(requestDescriptor.userId, requestDescriptor.json, true, false, messageId, ChatMessage.Priority.UNKNOWN, null, null, null, 0, null, this, requestDescriptor);
			sipMessage.extraHeaders = extraHeaders;
			mSip.sendMessage(sipMessage);
		}
		else {
			Log.v(TAG, "The update for " + subject + " uuid " + uuid + " has been queued");
			// Replaces any queued update for the same uuid.
			mQeuedUpdateRequests.put(uuid, requestDescriptor);
		}

		return requestId;
	}

	public SipService getSip() {
		return mSip;
	}

}
