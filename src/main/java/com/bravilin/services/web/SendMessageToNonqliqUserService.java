/*
 * Sends a message through the server to a recipient who is reached by email or mobile number, then
 * records the result locally as an ordinary chat. The constructor builds a request envelope
 * Message → Data holding the credentials and device uuid. setRequestValues adds the recipient,
 * subject, body, ids and attachments into that same Data object, so it must run before send(). The
 * two convenience send overloads do that step themselves. On success, store() creates or reuses
 * the local user for the recipient and saves the conversation, message and status logs.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.models.qliqconnect.BroadcastType;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.MessageStatusLog;
import com.bravilin.models.qliqconnect.MetaData;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.MessageStatusLogDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.sip.service.QliqService;
import com.bravilin.utils.Helper;
import com.bravilin.utils.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessageToNonqliqUserService extends BaseService {
    private static final String TAG = SendMessageToNonqliqUserService.class.getSimpleName();
    private String mCurrentUserName;
    private String apiUrl;
    private String mMessageUuid;
    private String mConversationUuid;
    /**
     * Copies of the last setRequestValues arguments, which send() hands to store() once the server
     * accepts the message.
     */
    private String mSubject, mMessage, mEmail, mMobile;
    /**
     * The inner Data dictionary. jsonDict holds this same object by reference, so keys added to it
     * later still appear in the posted body.
     */
    private JSONObject mContentDict;
    private JSONObject jsonDict;

    public static class Result extends BaseService.Result {
        public QliqUser qliqUser;
        public String messageUuid;
        public String conversationUuid;
    }

    /**
     * Builds only the credential part of the request and the endpoint URL for the current login.
     * If any put throws, the error is printed and construction goes on.
     */
    public SendMessageToNonqliqUserService(Context context, String login, String base64pwd) {
        mContext = context;
        mCurrentUserName = login;
        try {
            mContentDict = new JSONObject();
            mContentDict.put("password", base64pwd);
            mContentDict.put("username", login);
            mContentDict.put("device_uuid", Device.getUuid(mContext));
            JSONObject data = new JSONObject();
            data.put("Data", mContentDict);
            jsonDict = new JSONObject();
            jsonDict.put("Message", data);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        apiUrl = ServerApi.getQliqMessageToNonQliqUserUrl(mCurrentUserName);
    }

    /**
     * Gets or creates the local QliqUser for the server's receiver_qliq_id. It may fetch the
     * user's public info, then makes sure a chat message with the server's call_id exists. Every
     * key it reads with getString must be present in qliqUserData, or a JSONException ends the
     * call.
     */
    private QliqUser store(String subject, String text, JSONObject qliqUserData, String email, String mobile) throws Exception {
        QliqUser qliqUser = QliqUserDAO.getUserWithId(qliqUserData.getString("receiver_qliq_id"));
        // When the recipient is unknown, an inactive placeholder is saved, first as a contact and
        // then as a user. It is named after whichever address was given. For example, with an
        // empty email and mobile "5551234" it becomes "Mobile 5551234".
        if (qliqUser == null) {
            qliqUser = new QliqUser();
            qliqUser.status = "inactive";
            qliqUser.email = email;
            qliqUser.mobile = mobile;
            if (TextUtils.isEmpty(email)) {
                qliqUser.firstName = "Mobile";
                qliqUser.lastName = mobile;
            } else {
                qliqUser.firstName = "Email";
                qliqUser.lastName = email;
            }
            qliqUser.contactType = Contact.QliqContactType.QliqContactTypeQliqUser;
            long id = ContactDAO.saveContact(qliqUser);
            // A failed contact save is only logged, and the id is still assigned.
            if (id <= 0) {
                Log.e(TAG, String.format("Cant save contact: %s", qliqUser));
            }
            qliqUser.contactId = id;
            qliqUser.qliqId = qliqUserData.getString("receiver_qliq_id");
            qliqUser.sipUri = qliqUserData.getString("sip_uri");
            qliqUser.publicKey = qliqUserData.getString("receiver_public_key");
            if (!QliqUserDAO.saveUser(qliqUser)) {
                Log.e(TAG, String.format("Cant save logging user: %s", qliqUser));
            }
        }
        String connectionState = qliqUserData.getString("connection_state");
        String messageUrl = qliqUserData.getString("message_url");
        android.util.Log.i(TAG, "message url: "+messageUrl);
        // Public contact info is requested for every connection_state except "pending".
        if (!TextUtils.equals(connectionState, "pending")) {
            //get public info
            new GetContactInfoService(mContext).getContactById(qliqUser.qliqId);
        }
        // The message uuid sent as call_id comes back here. A hit means the message already exists
        // locally, so it is only re-marked rather than duplicated.
        String callId = qliqUserData.getString("call_id");
        ChatMessage chatMessage = ChatMessageDAO.getMessageWithUuid(callId);
        if (chatMessage == null) {
            QliqConnect qliqConnect = QliqService.getInstance().getConnect();
            String conversationUuid = qliqUserData.getString("conversation_id");
            BroadcastType broadcastType = BroadcastType.NotBroadcastType;
            // The server's conversation_id is reused. A new one-to-one, non-broadcast conversation
            // with that uuid is created only when none is stored yet.
            Conversation conversation = ConversationDAO.getConversationWithUuid(conversationUuid);
            if (conversation == null) {
                ArrayList<IRecipient> recipients = new ArrayList<>();
                recipients.add(qliqUser);
                conversation = qliqConnect.createConversation(subject, recipients, broadcastType, false, conversationUuid);
            }
            ChatMessage message = qliqConnect.createMessage(Helper.getUsername(), qliqUser, subject, text, false, ChatMessage.Priority.NORMAL, ChatMessage.Type.NORMAL, null, null, broadcastType, callId, conversation.conversationId, null);
            message.selfDeliveryStatus = 202;//msg send to server
            message.deliveryStatus = 202;//msg send to server
            ChatMessageDAO.saveMessage(message);
            // One MessageStatusLog object is saved twice: first with status 2, then with status
            // 202 and the recipient's qliq id added.
            MessageStatusLog first = new MessageStatusLog();
            first.messageId = message.messageId;
            first.msgTimestamp = message.lastSentAt;
            first.status = 2;
            MessageStatusLogDAO.saveMessageStatusLog(first);
            first.status = 202;
            first.qliqId = qliqUser.qliqId;
            MessageStatusLogDAO.saveMessageStatusLog(first);
        } else {
            chatMessage.selfDeliveryStatus = 703;//msg auto rply from contact to visible for my message
            chatMessage.deliveryStatus = 703;//msg auto rply from contact to visible for my message
            ChatMessageDAO.saveMessage(chatMessage);
        }
        return qliqUser;
    }

    /**
     * Starts a new conversation with a freshly generated message uuid and no attachments.
     */
    public Result send(String email, String mobile, String subject, String messageText) throws Exception {
        return send(email, mobile, subject, messageText, MetaData.generateUuid(), MetaData.generateUuid(), null);
    }

    /**
     * Only one recipient channel is sent: email wins when both are given, and an empty object is
     * sent when neither is. The subject key is left out when it is empty. call_id carries the
     * message uuid, which store() later uses to find the local message.
     */
    public void setRequestValues(String email, String mobile, String subject, String messageText, String conversationUuid, String messageUuid, JSONArray attachments) throws Exception {
        mMessageUuid = messageUuid;
        mConversationUuid = conversationUuid;
        mSubject = subject;
        mMessage = messageText;
        mEmail = email;
        mMobile = mobile;
        JSONObject recipientDetails = new JSONObject();
        if (!TextUtils.isEmpty(email)) {
            recipientDetails.put("email", email);
        } else if (!TextUtils.isEmpty(mobile)) {
            recipientDetails.put("mobile", mobile);
        }
        mContentDict.put("recipient_details", recipientDetails);
        if (!TextUtils.isEmpty(subject)) {
            mContentDict.put("subject", subject);
        }
        mContentDict.put("body", messageText);
        mContentDict.put("notify_recipient", true);
        mContentDict.put("conversation_id", conversationUuid);
        mContentDict.put("call_id", messageUuid);
        mContentDict.put("api_version", 3);
        // With null attachments the key is not written, so any attachments value from an earlier
        // call on this instance remains.
        if (attachments != null) {
            mContentDict.put("attachments", attachments);
        }
    }

    public Result send(String email, String mobile, String subject, String messageText, String conversationUuid, String messageUuid, JSONArray attachments) throws Exception {
        setRequestValues(email, mobile, subject, messageText, conversationUuid, messageUuid, attachments);
        return send();
    }

    /**
     * The result always carries the conversation and message uuids, even when the server reports
     * an error. A non-2xx HTTP status throws IOException instead of returning.
     */
    public Result send() throws Exception {
        Result res = new Result();
        res.conversationUuid = mConversationUuid;
        res.messageUuid = mMessageUuid;
        Request request = RestClient.newRequestBuilderWithApiKey()
                .url(apiUrl)
                .post(RequestBody.create(MEDIA_TYPE_JSON, jsonDict.toString()))
                .build();

        android.util.Log.i(TAG, "Sending message to NonQliq user");

        // try-with-resources closes the OkHttp response whether parsing succeeds or throws.
        try (Response response = QliqApplication.getApp().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("Connection error " + response);

            String responseBody = response.body().string();
            // An empty body returns the result without touching errorCode, qliqUser or the local
            // database.
            if (!TextUtils.isEmpty(responseBody)) {
                JSONObject jObj = new JSONObject(responseBody).getJSONObject("Message");

                // A server-side error fills errorCode and errorMessage from the Error object and
                // skips all local storage.
                if (jObj.has("Error")) {
                    android.util.Log.e(TAG, " Error Message: " + responseBody);

                    res.errorCode = jObj.getJSONObject("Error").getInt("error_code");
                    res.errorMessage = jObj.getJSONObject("Error").getString("error_msg");
                } else {
                    JSONObject userData = jObj.getJSONObject("Data");
                    res.errorCode = 0;
                    // Local records are written only on the success path, using the values saved
                    // by setRequestValues.
                    res.qliqUser = store(mSubject, mMessage, userData, mEmail, mMobile);
                }
            }
        }

        return res;
    }
}
