/*
 * Creates contact invitations and applies actions to them through blocking REST calls.
 * createInvitation and invitationAction both wrap their fields as {"Message":{"Data":{...}}} and
 * validate the request against a bundled JSON schema before posting it with RestClient. Each
 * treats an empty body as an internal error and a Message.Error object as a QliqWebError, and
 * validates a successful response against a schema before changing local state. createInvitation
 * hands the response data to storeInvitationsData, which saves the recipient as a contact, a
 * pending user, a SIP contact and a sent invitation, then notifies the invitee. invitationAction
 * updates the stored invitation's status.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.R;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.InvitationDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.sip.service.QliqService;
import com.bravilin.utils.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationService extends BaseService {
    private static final String TAG = InvitationService.class.getSimpleName();

    public InvitationService(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the server's invitation_url. It throws if request validation fails, the response is
     * empty, the server reports an error or the response fails its schema. The caller waits on the
     * network call.
     */
    public String createInvitation(String username, String password, QliqUser sender, Contact recipient, boolean sendByEmail, boolean notifyRecipient) throws Exception {

        Log.i(TAG, "Start create invitation link");

        JSONObject recipientDetails = new JSONObject();

        String firstName = recipient.firstName;
        // Null name parts are sent as "" so the fields are always present.
        recipientDetails.put("first_name", firstName != null ? firstName : "");
        String middleName = recipient.middleName;
        recipientDetails.put("middle", middleName != null ? middleName : "");
        String lastName = recipient.lastName;
        recipientDetails.put("last_name", lastName != null ? lastName : "");

        // Only one contact channel is sent. With sendByEmail the email goes out; otherwise the
        // mobile goes out, and the other field is left out entirely.
        if (sendByEmail){
            String email = recipient.email;
            recipientDetails.put("email", email != null ? email : "");
        }
        else {
            String mobile = recipient.mobile;
            recipientDetails.put("mobile", mobile != null ? mobile : "");
        }

        JSONObject dataJson = new JSONObject();
        dataJson.put("username", username);
        dataJson.put("password", password);
        dataJson.put("sender_id", sender.qliqId);
        dataJson.put("invitation_type", "individual");
        dataJson.put("invitation_reason", "new");
        dataJson.put("device_uuid", Device.getUuid(mContext));
        dataJson.put("recipient_details", recipientDetails);
        dataJson.put("notify_recipient", notifyRecipient);

        JSONObject data = new JSONObject();
        data.put("Data", dataJson);
        JSONObject request = new JSONObject();
        request.put("Message", data);

        logJson(request, password);

        // A request that fails the schema fails locally with an internal error naming the schema,
        // without reaching the server.
        if (!JSONSchemaValidator.validate(request.toString(), "create_invitation_request.schema", mContext)) {
            Log.e(TAG, "Invalid JSON create_invitation_request message");

            throw new Exception(mContext.getString(R.string.internal_error, "create_invitation_request"));
        }

        RestClient webService = new RestClient(ServerApi.createInvitationUrl(username));
        String jsonResponse = webService.execute(request.toString());

        // A null or empty body becomes an exception carrying the HTTP response code. For example,
        // a 500 formats internal_error with "500".
        if (TextUtils.isEmpty(jsonResponse)) {
            Log.i(TAG, mContext.getString(R.string.internal_error, Integer.toString(webService.getResponseCode())));

            throw new Exception(mContext.getString(R.string.internal_error, Integer.toString(webService.getResponseCode())));
        } else {
            JSONObject json = new JSONObject(jsonResponse);
            JSONObject message = json.getJSONObject("Message");

            if (message.has("Error")) {
                Log.e(TAG, " Error Message: " + jsonResponse);

                JSONObject error = message.getJSONObject("Error");

                // error_msg is required, because getString throws if it is absent. error_code is
                // optional, because optString yields "" when it is missing.
                QliqWebError webError = new QliqWebError(error.getString("error_msg"));
                webError.setErrorCode(error.optString("error_code"));

                throw webError;
            } else {
                // Only non-error responses are checked against the response schema.
                if (!JSONSchemaValidator.validate(jsonResponse, "create_invitation_response.schema", mContext)) {
                    Log.e(TAG, "Invalid JSON message received");

                    throw new Exception(mContext.getString(R.string.internal_error, "create_invitation_response"));
                }

                try {
                    JSONObject data2 = message.getJSONObject("Data");
                    String invitationUrl = data2.getString("invitation_url");
                    // Local storage runs before the URL is returned, so a JSONException while
                    // saving reaches the caller and no URL is returned.
                    storeInvitationsData(data2, recipient);
                    Log.i(TAG, "Successfully saved created invitation");
                    return invitationUrl;
                }
                catch (JSONException ex) {
                    Log.e(TAG, "Cannot save created invitation", ex);

                    throw ex;
                }
            }
        }
    }

    /**
     * Sends accept, deny or cancel for the invitation with the given guid. Any other action value
     * adds no "action" field, and the request still goes to schema validation.
     */
    public void invitationAction(String username, String password, String invitationUuid, Invitation.Action action) throws Exception {
        Log.i(TAG, "Sending invitation action");

        JSONObject dataJson = new JSONObject();
        dataJson.put("username", username);
        dataJson.put("password", password);
        dataJson.put("invitation_guid", invitationUuid);
        if (action == Invitation.Action.ACCEPT) {
            dataJson.put("action", "accept");
        } else if (action == Invitation.Action.DENY) {
            dataJson.put("action", "deny");
        } else if (action == Invitation.Action.CANCEL) {
            dataJson.put("action", "cancel");
        }

        JSONObject data = new JSONObject();
        data.put("Data", dataJson);
        JSONObject request = new JSONObject();
        request.put("Message", data);

        logJson(request, password);

        if (!JSONSchemaValidator.validate(request.toString(), "invitation_action_request.schema", mContext)) {
            Log.e(TAG, "Invalid JSON message received");

            throw new Exception(mContext.getString(R.string.internal_error, "invitation_action_request"));
        }

        RestClient webService = new RestClient(ServerApi.getInvitationActionUrl(username));
        String jsonResponse = webService.execute(request.toString());

        if (TextUtils.isEmpty(jsonResponse)) {
            Log.i(TAG, mContext.getString(R.string.internal_error, Integer.toString(webService.getResponseCode())));

            throw new Exception(mContext.getString(R.string.internal_error, Integer.toString(webService.getResponseCode())));
        } else {
            JSONObject json = new JSONObject(jsonResponse);
            JSONObject message = json.getJSONObject("Message");

            if (message.has("Error")) {
                Log.e(TAG, " Error Message: " + jsonResponse);

                JSONObject error = message.getJSONObject("Error");

                QliqWebError webError = new QliqWebError(error.getString("error_msg"));
                webError.setErrorCode(error.optString("error_code"));

                throw webError;
            } else {
                if (!JSONSchemaValidator.validate(jsonResponse, "invitation_action_response.schema", mContext)) {
                    Log.e(TAG, "Invalid JSON message received");

                    throw new Exception(mContext.getString(R.string.internal_error, "invitation_action_response"));
                }

                try {
                    // The local update runs only after the server accepts the action. Any failure
                    // here, such as a lookup that finds no invitation, is logged and swallowed,
                    // and the method still returns normally.
                    Invitation invitation = InvitationDAO.getInvitationById(invitationUuid);

                    // Cancelling also removes the invitee's contact data and contact record, keyed
                    // by the invitation's qliqId.
                    if (Invitation.Action.CANCEL == action) {
                        invitation.status = Invitation.InvitationStatus.InvitationStatusCanceled;
                        GetContactInfoService.deleteContactData(invitation.qliqId);
                        GetContactInfoService.deleteContact(invitation.qliqId);
                    } else if (Invitation.Action.ACCEPT == action) {
                        invitation.status = Invitation.InvitationStatus.InvitationStatusAccepted;
                    } else if (Invitation.Action.DENY == action) {
                        invitation.status = Invitation.InvitationStatus.InvitationStatusDeclined;
                    }

                    InvitationDAO.updateInvitation(invitation);

                    Log.i(TAG, "Successfully updated invitation");
                }
                catch (Throwable ex) {
                    Log.e(TAG, "Cannot update invitation", ex);
                }
            }
        }
    }

    /**
     * The order of the writes matters. The contact is saved first to obtain contactId, and the
     * user is then found or created by that id and saved. Next the user goes to SipContactDAO with
     * its SIP URI and key, and last the invitation is saved. A required field missing from
     * dataDict throws JSONException partway through.
     */
    public void storeInvitationsData(JSONObject dataDict, Contact contact) throws JSONException {
        try {
            Log.i("Saving invitation response", "data");

            if (TextUtils.isEmpty(contact.email) && contact.mobile != null) {
                contact.email = contact.mobile.replaceAll("\\D+", "") + "@contacts.example";
            }

            // The id returned by saveContact is written back into the contact and links the user
            // row below.
            contact.contactId = ContactDAO.saveContact(contact);
            QliqUser qliqUser = QliqUserDAO.getUserWithContactId(contact.contactId);
            // An existing user for this contact is reused and overwritten; otherwise a new one is
            // created.
            if (qliqUser == null){
                qliqUser = new QliqUser();
            }
            qliqUser.qliqId = dataDict.getString("receiver_qliq_id");
            // The email was filled above when a mobile is known, so the mobile fallback is
            // reached only when both are missing.
            qliqUser.firstName = !TextUtils.isEmpty(contact.firstName) ? contact.firstName : !TextUtils.isEmpty(contact.email) ? contact.email : contact.mobile;
            qliqUser.middleName = contact.middleName;
            qliqUser.lastName = contact.lastName;
            qliqUser.email = contact.email;
            qliqUser.mobile = contact.mobile;
            // A user created by sending an invitation is stored with status "pending".
            qliqUser.status = "pending";
            qliqUser.contactId = contact.contactId;

            QliqUserDAO.saveUser(qliqUser);

            // sipUri and publicKey are assigned only after QliqUserDAO.saveUser has run. The user
            // is then passed to SipContactDAO.save.
            qliqUser.sipUri = dataDict.getString("sip_uri");
            qliqUser.publicKey = dataDict.getString("receiver_public_key");

            SipContactDAO.save(qliqUser);

            Invitation invitation = new Invitation();
            invitation.uuid = dataDict.getString("invitation_guid");
            invitation.url = dataDict.getString("invitation_url");
            // The invitation status comes from the server's connection_state through
            // Invitation.InvitationStatus.fromValue.
            invitation.status = Invitation.InvitationStatus.fromValue(dataDict.getString("connection_state"));
            invitation.contact = qliqUser;
            invitation.qliqId = dataDict.getString("receiver_qliq_id");
            invitation.operation = Invitation.InvitationOperation.sent;
            // invitedAt is the device's local time at the moment of saving, not a time supplied by
            // the server.
            invitation.invitedAt = Calendar.getInstance();
            invitation.name = qliqUser.getDisplayName();
            invitation.email = qliqUser.email;
            invitation.mobile = qliqUser.mobile;
            // A failed invitation save is only logged, and the invitee is still notified below.
            if (!InvitationDAO.saveInvitation(invitation)){
                Log.e(TAG, String.format("Cant save invitation: %s", invitation));
            }
            // The invitee's device learns of the invitation from this user's device.
            if (QliqService.getInstance() != null) {
                // When no QliqService instance exists, the invitation is only stored locally and
                // this notification is skipped.
                QliqService.getInstance().getConnect().sendInvitation(invitation.uuid, invitation.qliqId);
            }

        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());

            throw ex;
        }
    }
}
