/*
 * Fetches all members of one group in a single request and saves each member's contact, user
 * record and group memberships in one database transaction. getGroupContacts builds and validates
 * the request and posts it. It then checks the reply for an Error key and against the response
 * schema, and passes the Data object to storeAllContactsData. Unlike the paged fetch, it removes
 * no local members that the server left out; it only adds or updates the users it receives.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GetGroupContactsService service retrieves the contacts of a group from the server and stores them locally
 */
public class GetGroupContactsService extends BaseService {

    private static final String TAG = GetGroupContactsService.class.getSimpleName();
    /**
     * Account user name from the latest getGroupContacts call, used by storeAllContactsData to
     * build full avatar URLs; it is still null if storeAllContactsData is called before any
     * getGroupContacts.
     */
    private String mCurrentUserName;

    public GetGroupContactsService(Context context) {
        mContext = context;
    }

    /**
     * The method handles retrieval of the group contacts from the server
     *
     * @param userName       - The account user name
     * @param base64Password - The Base64 encoded password
     * @param groupQliqId    - The group's qliqId
     */
    public boolean getGroupContacts(String userName, String base64Password, String groupQliqId) throws Exception {
        // Returns false only when the built request fails schema validation. Once the request has
        // been sent it returns true whatever the reply held, and success is recorded only through
        // setDataRetrieved.
        mCurrentUserName = userName;
        Log.i(TAG, "Get all contacts for group: " + groupQliqId,new Object[0]);

        boolean hasError = false;
        JSONObject reqData = new JSONObject();
        reqData.put("password", base64Password);
        reqData.put("username", userName);
        reqData.put("group_qliq_id", groupQliqId);

        JSONObject data = new JSONObject();
        data.put("Data", reqData);

        JSONObject message = new JSONObject();
        message.put("Message", data);

        logJson(message, base64Password);

        if (!JSONSchemaValidator.validate(message.toString(), "json-schema/services/get_group_contacts_request" +  ".schema",  mContext)) {
            Log.e(TAG, "Invalid request for get_group_contacts", new Object[0]);
            return false;
        }

        RestClient request = new RestClient(ServerApi.getGroupContactsUrl(userName));
        String responseMessage = request.execute(message.toString());

        if (!TextUtils.isEmpty(responseMessage)) {
            // A non-JSON reply, or one without a Message object, throws JSONException here,
            // outside the try below, so the exception leaves this method instead of setting
            // hasError.
            JSONObject jsonObj = new JSONObject(responseMessage).getJSONObject("Message");

            if (jsonObj.has("Error")) {
                Log.e(TAG, " Error Message: " + responseMessage, new Object[0]);
                hasError = true;
            } else {
                // Schema validation covers the full response text and runs only for replies
                // without an Error key.
                if (!JSONSchemaValidator.validate(responseMessage, "json-schema/services/get_group_contacts_response.schema", mContext)) {
                    Log.e(TAG, "Invalid response message when receiveing group contacts", new Object[0]);
                    hasError = true;
                } else {
                    try {
                        JSONObject dataDict = jsonObj.getJSONObject("Data");
                        // A JSONException from storing, such as a missing required field, has
                        // already rolled the transaction back and is turned into hasError here.
                        storeAllContactsData(dataDict);
                        Log.i(TAG, "Successfully parsed group contacts from the server", new Object[0]);
                    } catch (JSONException e) {
                        Log.e(TAG, "Cannot parse group contacts from the server", e);
                        hasError = true;
                    }
                }
            }
        }

        if (!hasError) {
            // The retrieved flag is keyed by the account user name, not by the group id.
            setDataRetrieved(userName);
        }
        return true;
    }


    /**
     * The method stores the group contacts received from the server
     *
     * @param dataDict - The data dictionary received from the server
     */
    public void storeAllContactsData(JSONObject dataDict) throws JSONException {
        // The transaction starts before the try, so the endTransaction in finally always pairs
        // with it. setTransactionSuccessful is reached only after every user is stored, so any
        // thrown exception rolls the whole batch back.
        DbUtil.getWritableDatabase().beginTransaction();
        try {
            Log.i("process group contacts", "data", new Object[0]);
            // qliq_users is required; if it is absent, getJSONArray throws and nothing from this
            // reply is committed.
            JSONArray qliqUsers = dataDict.getJSONArray("qliq_users");

            int qu_count = qliqUsers == null ? 0 : qliqUsers.length();

            for (int i = 0; i < qu_count; i++) {
                JSONObject userDict = qliqUsers.getJSONObject(i);

                Contact contact = new Contact();
                // primary_email, first_name, last_name, qliq_id and sip_uri are read with
                // getString and must be present; the other fields use optString and become empty
                // strings when absent.
                contact.email = userDict.getString("primary_email");
                contact.firstName = userDict.getString("first_name");
                contact.middleName = userDict.optString("middle");
                contact.lastName = userDict.getString("last_name");
                contact.address = userDict.optString("address");
                contact.city = userDict.optString("city");
                contact.state = userDict.optString("state");
                contact.zip = userDict.optString("zip");
                contact.phone = userDict.optString("phone");
                contact.mobile = userDict.optString("mobile");
                contact.fax = userDict.optString("fax");

                if (!ContactDAO.saveContactEx(contact)) {
                    Log.e(TAG, String.format("Cant save contact: %s", contact), new Object[0]);
                }

                QliqUser qliqUser = new QliqUser();
                qliqUser.qliqId = userDict.getString("qliq_id");
                qliqUser.sipUri = userDict.getString("sip_uri");
                qliqUser.npi = userDict.optString("npi");
                qliqUser.taxonomyCode = userDict.optString("taxonomy_code");
                qliqUser.credentials = userDict.optString("credentials");
                qliqUser.profession = userDict.optString("profession");
                qliqUser.status = userDict.optString("user_status");

                qliqUser.email = contact.email;
                qliqUser.firstName = contact.firstName;
                qliqUser.middleName = contact.middleName;
                qliqUser.lastName = contact.lastName;
                qliqUser.mobile = contact.mobile;
                qliqUser.establishedForwardingQliqId =  userDict.optString("forwarding_qliq_id");
                qliqUser.establishedPresenceMessage = userDict.optString("presence_message");
                qliqUser.establishedPresenceStatus = QliqUser.EstablishedPresenceStatus.getFromString(userDict.optString("presence_status"));

                // With the null default, avatarUrl stays null when the key is absent; only a
                // non-empty path is expanded using mCurrentUserName.
                qliqUser.avatarUrl = userDict.optString("avatar", null);
                if (!TextUtils.isEmpty(qliqUser.avatarUrl)) {
                    qliqUser.avatarUrl = AllContactsService.fullAvatarUrl(mCurrentUserName, qliqUser.avatarUrl);
                }

                // A failed contact or user save is only logged and the loop moves on, so one bad
                // record does not roll back the others.
                if (!QliqUserDAO.saveUserEx(qliqUser, contact.email)) {
                    Log.e(TAG, String.format("Cant save logging user: %s", qliqUser), new Object[0]);
                }

                // This user's memberships are cleared and rebuilt from shared_groups, so the
                // server's list replaces the local one; if shared_groups is missing or JSON null,
                // none are added.
                QliqGroupDAO.removeGroupMembershipsForUser(qliqUser);

                if (!userDict.isNull("shared_groups")) {
                    JSONArray shared_groups = userDict.getJSONArray("shared_groups");
                    int group_count = shared_groups == null ? 0 : shared_groups.length();
                    for (int j = 0; j < group_count; j++) {
                        JSONObject group = shared_groups.getJSONObject(j);
                        String id = group.getString("qliq_id");
                        String accessType = group.getString("access_type");
                        QliqGroup qliqGroup = new QliqGroup();
                        qliqGroup.qliqId = id;
                        qliqGroup.accessType = accessType;

                        if (!QliqGroupDAO.addUser(qliqUser, qliqGroup)) {
                            Log.e(TAG, String.format("Cant add user: %s to qliq Group: %s", qliqUser, qliqGroup), new Object[0]);
                        }
                    }
                }
            }

            DbUtil.getWritableDatabase().setTransactionSuccessful();
        } catch (JSONException e) {
            // The exception is logged and rethrown, and getGroupContacts catches it and sets
            // hasError.
            Log.e(TAG, e.getMessage(), new Object[0]);
            throw e;
        } finally {
            Log.i("processGroupInfo", "data end", new Object[0]);
            DbUtil.getWritableDatabase().endTransaction();
        }
    }
}
