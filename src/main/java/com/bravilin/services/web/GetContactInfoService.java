/*
 * Fetches one user's contact record from the server and stores it locally. Calls go either through
 * enqueue, which is asynchronous over OkHttp, or through the synchronous getContactBy* methods,
 * which build a search criterion and hand it to getContactInfo over RestClient.
 * storeContactInfoData saves the contact row first to get its contactId, then the user row, then
 * rebuilds the user's group memberships from the response. It counts groups the user newly joined
 * in shared preferences and sends a local USER_MODIFIED_BROADCAST. mContext, set in the
 * constructor, is needed for schema validation, string resources and preferences.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.utils.Log;
import com.bravilin.utils.PreferenceUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import org.acra.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for obtaining information for a single qliq user from the server
 * and storing it in the local database.
 */
public class GetContactInfoService extends BaseService implements QliqJsonSchemaHeader {


    public static final String CURRENT_NEW_INVITATIONS_COUNT_KEY = "new_invite_count";
    /**
     * Default-preferences key for a running total of newly seen group memberships;
     * storeContactInfoData adds to it under a class-level lock.
     */
    public static final String CURRENT_NEW_CONTACTS_COUNT_KEY = "new_contacts_count";

    private static final String TAG = GetContactInfoService.class.getSimpleName();;


    //=== Methods ===

    public GetContactInfoService(Context context) {
        super();
        // mContext is inherited from BaseService and must be set before any method that validates
        // schemas, reads resources or touches preferences.
        mContext = context;
    }

    /** Deletes all contacts data and removes them from all groups
     */
    public static void deleteContact(String qliqId){
        // An unknown id gives null, and then nothing is deleted.
        QliqUser contact = QliqUserDAO.getUserWithId(qliqId);
        if (contact != null) {
            // The contact row and favorites are keyed by contactId while the other tables use the
            // qliq id, so both ids come from the loaded user.
            ContactDAO.deleteContact(contact.contactId);
            QliqUserDAO.deleteUser(contact.qliqId);
            ContactDAO.removeFavoriteContactById(contact.contactId);
            SipContactDAO.deleteSipContactByUserId(qliqId);
            QliqGroupDAO.deleteUserFromAllGroups(qliqId);
            ChatMessageDAO.deleteMessagesAndAttachmentsForUser(qliqId);
        }
    }


    /** Deletes undelivered messages, marks the user as deleted and removes the user from all groups
     */
    public static void deleteContactData(String qliqId){
        // Unlike deleteContact, the user row is kept with status "deleted" so it can still be
        // looked up; only undelivered messages are removed.
        QliqUser contact = QliqUserDAO.getUserWithId(qliqId);
        if (contact != null) {
            ChatMessageDAO.deleteUndeliveredMessagesForUser(qliqId);
            contact.status = "deleted";
            QliqUserDAO.saveUser(contact);
            QliqGroupDAO.deleteUserFromAllGroups(qliqId);
        }
    }



    /**        Public API (asynchronous)
     * @param changeNotification not used
     * @param callback result callback
     */
    public void enqueue(final String username,
                        final String base64pwd,
                        final String qliqId,
                        boolean changeNotification,
                        final ResultCallback  callback)
    {
        try {

            Log.i(TAG, "Get contact info the user: "+qliqId );
            JSONObject body = createBody(username, base64pwd, qliqId, null);
            final String bodyString = body.toString();
            logJson(body, base64pwd);
            Request request = RestClient.newRequestBuilderWithApiKey()
                    .url(ServerApi.getContactInfoUrl(username))
                    .post(RequestBody.create(MEDIA_TYPE_JSON,bodyString))
                    .build();




            // OkHttp runs both callbacks below on a background thread, so callback.onResponse is
            // not invoked on the main thread.
            Call call =
            QliqApplication.getApp().getOkHttpClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures go through BaseService.onFailure, which receives the
                    // caller's callback.
                    BaseService.onFailure(request, e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Result result = new Result();
                    try {
                        // The HTTP status is recorded before parsing, so it is kept even if
                        // parsing throws.
                        result.networkErrorOrHttpStatus = response.code();
                        String responseBodyString = response.body().string();
                        JSONObject el = new JSONObject(responseBodyString);
                        JSONObject message = el.getJSONObject("Message");
                        // An Error object takes priority over schema validation; the early return
                        // skips setDataRetrieved, but the finally block still closes the response
                        // and the callback is invoked once.
                        if (message.has("Error")) {
                            Log.e(TAG, " Error Message: " + responseBodyString);
                            result.populateFromJsonMessage(message);
                            // Only codes 103 and 104 trigger the local soft delete of the
                            // requested user; other error codes are just reported.
                            if (result.errorCode == 103 ||
                                result.errorCode == 104) {
                                deleteContactData(qliqId);
                            }
                            if (callback != null) {
                                callback.onResponse(result);
                            }
                            return;
                        } else if (!JSONSchemaValidator.validate(responseBodyString, "get_contact_info_response.schema", mContext)) {
                            result.setErrorCode(Result.JSON_SCHEMA_VALIDATION_FAILED);
                            Log.e(TAG, "Invalid JSON message received");
                        } else {
                            try {
                                JSONObject jDataDict = message.getJSONObject("Data");

                                storeContactInfoData(jDataDict, username, base64pwd);
                                Log.i(TAG, "Successfully parsed contact info from the server");

                            } catch (JSONException e) {
                                Log.e(TAG, "Cannot parse contact info from the server", e);
                                // A parse failure while storing is captured in the result instead
                                // of propagating, so the callback still runs.
                                result.setResponseException(e);
                            }
                        }
                        // Reached after schema failure, successful storing or a caught parse
                        // error, but not after the early Error return or an exception thrown
                        // earlier.
                        setDataRetrieved(username); // data retrieved by now
                    } catch (Throwable e) {
                        // Any other failure, such as a non-JSON body or a missing Message object,
                        // becomes a response exception rather than escaping the callback.
                        result.setResponseException(e);
                    }finally {
                        // Closing in finally releases the response on every path, including the
                        // early return.
                        IOUtils.safeClose(response);
                    }
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });

        } catch (Throwable e) {
            // send exception back via callback
            if (callback != null) {
                        // Exceptions while building or enqueuing the request are delivered through
                        // the callback instead of being thrown.
                        Result result = new Result();
                        result.setRequestException(e);
                        callback.onResponse(result);
            }
        }
    }

    /**        Public API (synchronous)
     * @return qliq user object or null if error
     * @throws Exception on connection error
     */
    public QliqUser getContactByEmail(String contactEmail) throws Exception {
        Log.i(TAG, "Get contact info the user " + contactEmail);

        JSONObject data = new JSONObject();
        data.put("email", contactEmail);
        // The Result is local, so callers cannot see the server error code; a null return covers
        // both not-found and server error.
        Result ret = new Result();

        return getContactInfo(data, ret);
    }

    /**        Public API (synchronous)
     * @return qliq user object or null if error
     * @throws Exception on connection error
     */
    public QliqUser getContactById(String contactQliqId) throws Exception {
        Log.i(TAG, "Get contact info the user " + contactQliqId);

        JSONObject data = new JSONObject();
        data.put("qliq_id", contactQliqId);
        Result ret = new Result();

        return getContactInfo(data, ret);
    }

    /** Public API (synchronous)
     *  Sends a request to search for a user by the given phone, stores the found user in the database
     *  and returns the found qliq user. If the user was not found null is returned.
     */
    public QliqUser getContactByPhone(String contactMobile) throws Exception {
        Log.i(TAG, "Get contact info the user " + contactMobile);

        JSONObject data = new JSONObject();
        // All non-digits are stripped before sending, e.g. "(555) 123-4567" becomes "5551234567".
        data.put("mobile", contactMobile.replaceAll("\\D+", ""));
        Result ret = new Result();

        return getContactInfo(data, ret);
    }

    /** Sends a request to search for a user by the given criteria, stores the found user in the database
     *  and returns the found qliq user. If the user was not found null is returned.
     */
    public QliqUser getContactInfo(JSONObject data, Result ret) throws Exception {

        String  username = QliqPreferences.getUserName();
        String  password = QliqPreferences.getPassword();
        // Spaces are encoded as %20, e.g. "a b" becomes "a%20b". The encoded form goes into the
        // request body and the URL, and is passed on to storeContactInfoData.
        username = username.replace(" ", "%20");

        data.put("password", password);
        data.put("username", username);
        JSONObject message = new JSONObject();
        message.put("Data", data);

        JSONObject req = new JSONObject();
        req.put("Message", message);
        logJson(req, password);
        String requestBodyString = req.toString();
        // The request is checked against its schema before sending; a failure throws without
        // contacting the server.
        if (!JSONSchemaValidator.validate( requestBodyString, "get_contact_info_request.schema", mContext)) {
            Log.e(TAG, "Invalid JSON get_contact_info_request message");
            throw new Exception(mContext.getString(R.string.internal_error, "get_contact_info_request"));
        }

        RestClient rsc = new RestClient(ServerApi.getContactInfoUrl(username));
        String responseBodyString = rsc.execute(requestBodyString);
        // An empty response is treated as no connectivity and thrown with the localized
        // no-internet text.
        if (TextUtils.isEmpty(responseBodyString)) {
            Log.i(TAG, mContext.getString(R.string.no_internet));
            throw new Exception(mContext.getString(R.string.no_internet));
        }
        JSONObject el = new JSONObject(responseBodyString);
        JSONObject jMessage = el.getJSONObject("Message");
        // A server error fills ret and returns null without storing anything.
        if (jMessage.has("Error")) {

            Log.e(TAG, " Error Message: " + responseBodyString);
            JSONObject jError = jMessage.getJSONObject("Error");
            ret.errorCode = jError.getInt("error_code");
            ret.errorMessage = jError.getString("error_msg");
            return null;

        } else if (!JSONSchemaValidator.validate(responseBodyString, "get_contact_info_response.schema", mContext)) {
            Log.e(TAG, "Invalid JSON message received");
            throw new Exception(mContext.getString(R.string.internal_error, "get_contact_info_response"));
        } else {

            try {
                JSONObject jDataDict = jMessage.getJSONObject("Data");
                // Because username is the %20-encoded form here, that form is used when building
                // avatar URLs and group-info requests.
                QliqUser contact = storeContactInfoData(jDataDict, username, password);
                Log.i(TAG, "Successfully parsed contact info from the server");
                ret.errorCode = 0;
                return contact;

            } catch (JSONException e) {
                Log.e(TAG, "Cannot parse contact info from the server", e);
            }
        }
        return null;
    }

    /** Helper to store qilq user object into app database
     *  @return stored qliq user object
    @throws JSONException if can't parse message
    */
    public QliqUser storeContactInfoData(JSONObject jDataDict, String userName, String password) throws JSONException {
        try {
            Log.i("process all contacts", "data");
            // Missing primary_email, first_name, last_name, qliq_id or sip_uri makes getString
            // throw JSONException. The optional fields use optString, which gives an empty string
            // when absent.
            JSONObject userObject = jDataDict.getJSONObject("qliq_user");
            QliqUser qliqUser = new QliqUser();

            qliqUser.email = userObject.getString("primary_email");
            qliqUser.firstName = userObject.getString("first_name");
            qliqUser.middleName = userObject.optString("middle");
            qliqUser.lastName = userObject.getString("last_name");
            qliqUser.address = userObject.optString("address");
            qliqUser.city = userObject.optString("city");
            qliqUser.state = userObject.optString("state");
            qliqUser.zip = userObject.optString("zip");
            qliqUser.phone = userObject.optString("phone");
            qliqUser.mobile = userObject.optString("mobile");
            qliqUser.fax = userObject.optString("fax");

            // The contact row is saved before the qliq fields are read, and its id links the user
            // row. A non-positive id is only logged, and processing continues with it.
            long contactId1 = ContactDAO.saveContact(qliqUser);
            if (contactId1 <= 0) {
                Log.e(TAG, String.format("Cant save contact: %s", qliqUser));
            }
            qliqUser.contactId = contactId1;

            // If qliq_id is missing, the contact row saved above already exists when the exception
            // is thrown.
            qliqUser.qliqId = userObject.getString("qliq_id");

            qliqUser.sipUri = userObject.getString("sip_uri");
            qliqUser.npi = userObject.optString("npi");
            qliqUser.taxonomyCode = userObject.optString("taxonomy_code");
            qliqUser.credentials = userObject.optString("credentials");
            qliqUser.profession = userObject.optString("profession");
            qliqUser.status = userObject.optString("user_status");
            qliqUser.establishedForwardingQliqId = userObject.optString("forwarding_qliq_id");
            qliqUser.establishedPresenceMessage = userObject.optString("presence_message");
            qliqUser.establishedPresenceStatus = QliqUser.EstablishedPresenceStatus.getFromString(userObject.optString("presence_status"));
            qliqUser.contactType = Contact.QliqContactType.QliqContactTypeQliqUser;
            qliqUser.avatarUrl = userObject.optString("avatar");
            // Only non-empty avatar paths are expanded to full URLs.
            if (!TextUtils.isEmpty(qliqUser.avatarUrl)) {
                qliqUser.avatarUrl = AllContactsService.fullAvatarUrl(userName, qliqUser.avatarUrl);
            }
            qliqUser.pagerInfo = userObject.optString("pager_info");
            qliqUser.isPagerUser = userObject.optBoolean("pager_user");
            qliqUser.service = userObject.optBoolean("service");

            // API behavior: creates or updates user info
            if (!QliqUserDAO.saveUser(qliqUser, false)) {
                Log.e(TAG, String.format("Cant save logging user: %s", qliqUser));
            }

            //Check if user is already in the local group, else get group details to show
            ArrayList<String> newGroupUserId = new ArrayList<>();
            // A missing or null shared_groups leaves existing memberships untouched and skips all
            // group work.
            if (!userObject.isNull("shared_groups")) {
                JSONArray sharedGroupArray = userObject.getJSONArray("shared_groups");
                int groupsCount = (sharedGroupArray == null) ? 0 : sharedGroupArray.length();
                for (int j = 0; j < groupsCount; j++) {
                    JSONObject groupObject = sharedGroupArray.getJSONObject(j);

                    String groupQliqId = groupObject.getString("qliq_id");
                    if (!QliqGroupDAO.isUserInGroup(qliqUser, groupQliqId)) {
                        newGroupUserId.add(groupQliqId);
                    }
                }

                // All memberships are cleared and rebuilt from the response, so groups not listed
                // are dropped.
                QliqGroupDAO.removeGroupMembershipsForUser(qliqUser);

                for (int j = 0; j < groupsCount; j++) {
                    JSONObject groupObject = sharedGroupArray.getJSONObject(j);
                    String groupQliqId = groupObject.getString("qliq_id");
                    String userGroupAccess = groupObject.getString("access_type");

                    QliqGroup qliqGroup = QliqGroupDAO.getGroupWithQliqId(groupQliqId);

                    // An unknown group is saved as a placeholder so addUser has a row to join. Its
                    // details are then requested asynchronously with no callback, and a failure
                    // there is only logged.
                    if (qliqGroup == null) {
                        qliqGroup = new QliqGroup();
                        qliqGroup.qliqId = groupQliqId;
                        qliqGroup.name = "<not yet retrieved>";
                        QliqGroupDAO.saveGroup(qliqGroup);
                        try {
                            new GetGroupInfoService(mContext).enqueue(userName, password, qliqGroup.qliqId, true, null);
                        } catch (Exception e) {
                            Log.e(TAG, "Cannot get missing shared group with qliq id: " + qliqGroup.qliqId, e);
                        }
                    }
                    // The access type is set on the in-memory group just before addUser stores the
                    // membership.
                    qliqGroup.accessType = userGroupAccess;

                    if (!QliqGroupDAO.addUser(qliqUser, qliqGroup)) {
                        Log.e(TAG, String.format("Cant add user: %s to qliq Group: %s", qliqUser, qliqGroup));
                    }
                    // Newly joined users are added to a string set in preferences keyed by the
                    // group's name; for a placeholder group, that key is the placeholder name.
                    if (newGroupUserId.contains(groupQliqId)) {
                        Set<String> newUsers = PreferenceUtils.getStringSet(mContext, qliqGroup.name);
                        newUsers.add(qliqUser.qliqId);
                        PreferenceUtils.putStringSet(mContext, qliqGroup.name, newUsers);
                    }
                }
            }

            // The counter update is a read-modify-write, so it runs under the class lock and is
            // committed synchronously; e.g. a stored 2 plus 3 new groups gives 5.
            if (newGroupUserId.size() > 0) {
              synchronized (GetContactInfoService.class) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                int currentNewContactCount = preferences.getInt(CURRENT_NEW_CONTACTS_COUNT_KEY, 0);
                SharedPreferences.Editor editor = preferences.edit();
                int newCount = currentNewContactCount + newGroupUserId.size();
                editor.putInt(CURRENT_NEW_CONTACTS_COUNT_KEY, newCount);
                editor.commit();
              }
            }

            // The broadcast is sent even if the contact or user save failed.
            Intent broadcast = new Intent("USER_MODIFIED_BROADCAST");
            broadcast.putExtra("qliqUserId", qliqUser.qliqId);
            QliqApplication.sendLocalBroadcast(broadcast);

            return qliqUser;

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } finally {
            Log.i("process contact info", "data end");
        }
    }
}
