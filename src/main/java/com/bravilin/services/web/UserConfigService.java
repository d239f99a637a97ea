/*
 * Fetches the user's configuration from the server and stores it locally: feature info, the user's
 * own contact and user record, SIP and file server info, group memberships and escalated call
 * settings. There are two entry points. enqueue posts asynchronously through the app's OkHttp
 * client and reports a Result to a ResultCallback, while getUserConfig does the same work blocking
 * through RestClient. Both set mUserName, mBase64Password and mCallGetGroupContacts before
 * sending, then pass the schema-validated Data to storeUserConfigData. A static list of in-flight
 * instances lets each new enqueue flag older ones as canceled, and storeUserConfigData checks that
 * flag between steps.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.EscalatedCallInfo;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.DownloadContactsService;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.IDbAdapter;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.SipServerInfoDAO;
import com.bravilin.sip.SipServerInfo;
import com.bravilin.utils.Log;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.acra.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST service for getting user related information like assigned groups and
 * sip service info
 *
 */
public class UserConfigService extends BaseService {
    private static final String TAG = "UserConfigService";

    /**
     * Read in storeUserConfigData: when true, contacts are fetched for each group reported as new.
     */
    private boolean mCallGetGroupContacts;
    /**
     * Used as the owner id for avatar URLs and the user name for group contact requests; each
     * entry point sets it before storeUserConfigData runs.
     */
    private String mUserName;
    private String mBase64Password;

    // Keep track of all the requests in progress
    private static final List<UserConfigService> allRequests =
            Collections.synchronizedList(new ArrayList<>());

    /**
     * Receives the Result of enqueue from the OkHttp callback or from enqueue's own catch; it is
     * not called when no OkHttp client exists.
     */
    public interface ResultCallback {
        void onResponse(Result response);
    }

    /**
     * Adds SIP change flags to the base result; both start false and only saveSipServer sets them
     * true.
     */
    public static class Result extends BaseService.Result {
        /**
         * True only when the stored FQDN differs from the new one, and in that case
         * sipServerConfigChanged is true as well.
         */
        boolean sipServerFqdnChanged = false;

        /**
         * Will be true if sip server was changed (new FQDN, port, or transport).
         * False otherwise.
         */
        public boolean sipServerConfigChanged = false;
    }

    /**
     * Constructor
     *
     * @param ctx - Application Context
     */
    public UserConfigService(Context ctx) {
        mContext = ctx;
    }

    /**
     * All four keys are required: getString, getInt and getBoolean throw JSONException on a
     * missing key, so a partial sip_server_info aborts storeUserConfigData.
     */
    public static SipServerInfo parseSipSever(JSONObject sipServer) throws JSONException {
        SipServerInfo info = new SipServerInfo();
        info.fqdn = sipServer.getString("url");
        info.port = sipServer.getInt("port");
        info.transport = sipServer.getString("transport");
        info.multiDevice = sipServer.getBoolean("multi_device");
        return info;
    }

    /**
     * Missing required keys (primary_email, first_name, last_name, qliq_id, sip_uri) throw
     * JSONException, while the opt getters yield an empty string or false. Presence fields are
     * read from data rather than from user.
     */
    static QliqUser parseUser(String ownerId, JSONObject user, JSONObject data) throws JSONException {
        QliqUser u = new QliqUser();
        u.email = user.getString("primary_email");
        u.firstName = user.getString("first_name");
        u.middleName = user.optString("middle");
        u.lastName = user.getString("last_name");
        u.address = user.optString("address");
        u.city = user.optString("city");
        u.state = user.optString("state");
        u.zip = user.optString("zip");
        u.phone = user.optString("phone");
        u.mobile = user.optString("mobile");
        u.fax = user.optString("fax");
        u.qliqId = user.getString("qliq_id");
        u.sipUri = user.getString("sip_uri");
        u.npi = user.optString("npi");
        u.taxonomyCode = user.optString("taxonomy_code");
        u.credentials = user.optString("credentials");
        u.profession = user.optString("profession");
        u.status = user.optString("user_status");
        u.pagerInfo = user.optString("pager_info");
        u.isPagerUser = user.optBoolean("pager_user");
        u.service = user.optBoolean("service");
        String establishedPresenceStatus = data.optString("presence_status");
        String establishedPresenceMessage = data.optString("presence_message");
        String establishedForwardingQliqId = data.optString("forwarding_qliq_id");
        u.establishedPresenceStatus = QliqUser.EstablishedPresenceStatus.getFromString(establishedPresenceStatus);
        u.establishedPresenceMessage = establishedPresenceMessage;
        u.establishedForwardingQliqId = establishedForwardingQliqId;
        u.avatarUrl = user.optString("avatar");
        // A non-empty avatar path is expanded with the owner id through
        // AllContactsService.fullAvatarUrl; an empty one stays empty.
        if (!TextUtils.isEmpty(u.avatarUrl)) {
            u.avatarUrl = AllContactsService.fullAvatarUrl(ownerId, u.avatarUrl);
        }

        return u;
    }

    /**
     * Compares against the first stored server before saving, so the Result reports what changed.
     * With no stored server, both flags stay false. Example: stored x:5060 tcp and new x:5061 tcp
     * leaves the FQDN flag false but sets sipServerConfigChanged.
     */
    public static UserConfigService.Result saveSipServer(SipServerInfo serverInfo, String ownerId) {
        UserConfigService.Result result = new UserConfigService.Result();
        SipServerInfo curInfo = SipServerInfoDAO.getFirstSipServerInfo();
        if (curInfo != null) {
            // Carries over the stored id, so the new info is saved under the same sipServerId.
            serverInfo.sipServerId = curInfo.sipServerId;

            result.sipServerFqdnChanged = !TextUtils.equals(curInfo.fqdn, serverInfo.fqdn);
            if (result.sipServerFqdnChanged) {
                result.sipServerConfigChanged = true;
            } else {
                // Check whether the port or transport changed
                if (!curInfo.port.equals(serverInfo.port) || !TextUtils.equals(curInfo.transport,
                        serverInfo.transport)) {
                    result.sipServerConfigChanged = true;
                }
            }
        }

        // A failed save is only logged; the result is still returned with its flags.
        if (!SipServerInfoDAO.saveSipServerInfo(serverInfo)) {
            Log.e(TAG, String.format("Cant save SIP server information: %s", serverInfo));
        }

        return result;
    }

    /**
     * The contact is saved first so its id can be linked to the user. A non-positive id is logged,
     * but it is still assigned and the user save goes ahead.
     */
    public static void saveUser(QliqUser myUser) {
        long contactId = ContactDAO.saveContact(myUser);
        if (contactId <= 0) {
            Log.e(TAG, String.format("Cant save contact user: %s", myUser));
        }

        myUser.contactId = contactId;
        // setMyUser runs only after the user row saved successfully.
        if (!QliqUserDAO.saveUser(myUser)) {
            Log.e(TAG, String.format("Cant save logging user: %s", myUser));
        } else {
            // cache logging user
            QliqUserDAO.setMyUser(myUser);
        }
    }

    /**
     * The user must be parsed and saved first, because both removeGroupMembershipsForUser and
     * parseJsonAndSave take it. Memberships are then cleared and rebuilt from qliq_groups, and old
     * group ids left unmatched are handed to removal handling. Any exception is logged and
     * rethrown; on success the Result from saveSipServer is returned with errorCode 0.
     */
    private UserConfigService.Result storeUserConfigData(JSONObject data) throws Exception {
        UserConfigService.Result result = new UserConfigService.Result();
        result.sipServerFqdnChanged = false;

        try {
            Log.i("processGroupInfo", "data");
            // features_info is read and saved before the other required keys (qliq_groups,
            // sip_server_info, user) are read, so a missing later key throws after the features
            // are already saved.
            JSONObject jFeatureInfo = data.getJSONObject("features_info");
            UserFeatureInfo.fromJson(jFeatureInfo).save(mContext);
            Log.i("processGroupInfo", "saved UserFeatureInfo");
            JSONArray jGroups = data.getJSONArray("qliq_groups");
            JSONObject jSipServer = data.getJSONObject("sip_server_info");
            JSONObject jUser = data.getJSONObject("user");
            // jUser is passed as both user and data, so the presence fields come from the user
            // object.
            QliqUser loggingUser = parseUser(mUserName, jUser, jUser);
            saveUser(loggingUser);
            Log.i("processGroupInfo", "saved User");

            SipServerInfo sipServer = parseSipSever(jSipServer);
            // Replaces the initial result, so the SIP flags from this comparison are the ones
            // returned.
            result = saveSipServer(sipServer, mUserName);
            LoginService.saveFileServerInfo(data);
            Log.i("processGroupInfo", "saved sipServerInfo");

            // Remove all groups for that user. It will be re-saved below
            QliqGroupDAO.removeGroupMembershipsForUser(loggingUser);
            Log.i("processGroupInfo", "remove all group memberships");

            // A snapshot of group ids known before this sync. Each id seen in the reply is removed
            // from it, so what remains are groups the server no longer lists.
            HashSet<String> oldGroupIds = QliqGroupDAO.getAllNotDeletedGroupIds();

            // Holds new group ids from the server
            // for which we will need to retrieve contacts
            HashSet<String> fetchContacts = new HashSet<>();

            int cntGroups = 0;
            if (jGroups != null) {
                cntGroups = jGroups.length();
            }

            // A single database handle is passed to every group save in the loop.
            IDbAdapter db = DbUtil.getReadableDatabase();
            for (int i = 0; i < cntGroups; i++) {
                // Cancellation stops the loops and the marking of users as deleted. The other
                // later steps, including the broadcast, still run.
                if (mCanceled) {
                    break;
                }
                JSONObject jGroup = jGroups.getJSONObject(i);
                QliqGroup.SavingResult savingResult = QliqGroup.parseJsonAndSave(jGroup, loggingUser, db);
                // Only groups reported as new are queued for a contact fetch.
                if (savingResult.isNew) {
                    fetchContacts.add(savingResult.group.qliqId);
                }
                oldGroupIds.remove(savingResult.group.qliqId);
            }

            // Handle escalated call notify
            EscalatedCallInfo callInfo = new EscalatedCallInfo();
            JSONObject jEscalatedCallInfo = data.optJSONObject("escalated_callnotify_info");
            if (jEscalatedCallInfo != null) {
                callInfo = EscalatedCallInfo.fromJson(jEscalatedCallInfo);
                // A phone contact is added only when both the caller id name and number are
                // non-empty.
                if (!TextUtils.isEmpty(callInfo.getCallerIdName()) && !TextUtils.isEmpty(callInfo.getCallerIdNumber())) {
                    EscalatedCallInfo.addPhoneContact(mContext, callInfo);
                    Log.i("processGroupInfo", "EscalatedCallInfo.addPhoneContact");
                }
            }
            // Saved even when absent from the JSON, replacing the previous record
            callInfo.save(mContext);
            Log.i("processGroupInfo", "saved EscalatedCallInfo");

            // Mark users that share no group with the current user as deleted
            if (!mCanceled) {
                QliqUserDAO.updateStatusAsDeletedForUsersWithoutSharedGroups(loggingUser.qliqId);
                Log.i("processGroupInfo", "updateStatusAsDeletedForUsersWithoutSharedGroups");
            }

            // Marks success on the result from saveSipServer. Later steps that throw propagate out
            // of the method instead of changing this code.
            result.errorCode = 0;

            // Contacts are fetched one group at a time, blocking, with the stored credentials; a
            // cancel stops the loop before the next group.
            if (mCallGetGroupContacts) {
                for (String groupId : fetchContacts) {
                    if (mCanceled) {
                        break;
                    }
                    GetGroupContactsPagedService gcService = new GetGroupContactsPagedService( mContext);
                    gcService.getGroupContacts(mUserName, mBase64Password, groupId);
                }
            }

            // Now go through all old group ids
            // And try to handle this group
            // Handling means checking whether this group still in use
            // And if not
            // Call the correspondent method to handle this
            for (String groupId : oldGroupIds) {
                if (mCanceled) {
                    break;
                }
                QliqGroupDAO.handleRemovalOfGroupFromContacts(groupId);
            }
            Log.i("processGroupInfo", "handleRemovalOfGroupFromContacts");
            QliqApplication.sendLocalBroadcast(new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED"));

        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
            throw ex;
        } catch (Throwable e) {
            Log.e(TAG, e.getClass() + (e.getMessage() != null ? (": " + e.getMessage()) : ""));
            throw e;
        } finally {
            Log.i("processGroupInfo", "data end");
        }
        return result;
    }

    /**
     * The asynchronous variant. It cancels contact JSON downloads, any in-flight OkHttp call
     * tagged with this user name, and every other instance in allRequests. It then registers
     * itself and posts the request. When no OkHttp client exists it returns without any callback.
     */
    public void enqueue(final String userName, final String base64Password,
                        boolean callGetGroupContacts, boolean forceUpdate,
                        final ResultCallback callback) {
        try {

            Log.i(TAG, "Get UserConfigService: " + userName);
            OkHttpClient client = QliqApplication.getApp().getOkHttpClient();
            if (client == null) {
                return;
            }

            // Cancel JSON download requests
            DownloadContactsService.cancelDownload();

            // Cancel the current call if already running which was made from this service
            cancelCallWithTag(client, userName);

            // Cancel other user config requests
            synchronized (allRequests) {
                for (UserConfigService request : allRequests) {
                    // Only sets the flag; those instances stop at their next mCanceled check in
                    // storeUserConfigData.
                    request.mCanceled = true;
                }
                allRequests.add(this);
            }

            UserConfigService.Result result = new UserConfigService.Result();
            result.sipServerFqdnChanged = false;
            // Set before the call is queued, because the response callback reads them through
            // storeUserConfigData.
            mUserName = userName;
            mBase64Password = base64Password;
            mCallGetGroupContacts = callGetGroupContacts;

            JSONObject request = createBody(userName, base64Password,
                    "get_user_config_request.schema");

            JSONObject data = request.getJSONObject("Message").getJSONObject("Data");
            if (forceUpdate) {
                data.put("empty_database", true);
            }
            String json = request.toString();
            logJson(request, base64Password);

            // The user name doubles as the call tag, which is what cancelCallWithTag matches on
            // the next enqueue for the same user.
            client.newCall(RestClient.newRequestBuilderWithApiKey().url(ServerApi.getUserConfigUrl(userName)).tag(userName).post(
                    RequestBody.create(MEDIA_TYPE_JSON, json)).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // On a network failure the callback gets a Result carrying only the
                            // exception.
                            if (callback != null) {
                                UserConfigService.Result result = new UserConfigService.Result();
                                result.setResponseException(e);
                                callback.onResponse(result);
                            }

                            synchronized (allRequests) {
                                allRequests.remove(UserConfigService.this);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            UserConfigService.Result result = new UserConfigService.Result();
                            try {
                                // The HTTP status is recorded first, but it is lost when
                                // storeUserConfigData succeeds, because its returned Result
                                // replaces this one.
                                result.networkErrorOrHttpStatus = response.code();

                                String responseStr = response.body().string();
                                // dataRetrieved is cleared only by a server Error, a failed
                                // response schema check or a JSONException while storing.
                                boolean dataRetrieved = true;

                                if (!TextUtils.isEmpty(responseStr)) {
                                    JSONObject responseJson = new JSONObject(responseStr);
                                    JSONObject message = responseJson.getJSONObject("Message");
                                    // An Error reply fills the result's error fields from the
                                    // message and stores nothing.
                                    if (message.has("Error")) {
                                        Log.e(TAG, " Error Message: " + responseStr);
                                        result.populateFromJsonMessage(message);
                                        dataRetrieved = false;
                                    } else {
                                        // Validation runs before any local write, so a reply that
                                        // fails the schema stores nothing and gets
                                        // JSON_SCHEMA_VALIDATION_FAILED.
                                        if (!JSONSchemaValidator.validate(responseStr,
                                                "get_user_config_response.schema", mContext)) {
                                            result.setErrorCode(Result.JSON_SCHEMA_VALIDATION_FAILED);
                                            Log.e(TAG, "Invalid JSON group_info message received");
                                            dataRetrieved = false;
                                        } else {
                                            try {
                                                JSONObject data = message.getJSONObject("Data");
                                                result = storeUserConfigData(data);
                                                Log.i(TAG, "Successfully parsed group_info from the server");
                                            } catch (JSONException e) {
                                                Log.e(TAG, "Cannot parse user config data from the server", e);
                                                dataRetrieved = false;
                                            }
                                        }
                                    }
                                }

                                if (dataRetrieved) {
                                    setDataRetrieved(userName);
                                }
                            } catch (Throwable e) {
                                result.setResponseException(e);
                            } finally {
                                if (response != null) {
                                    // The response is closed before the callback runs, whatever
                                    // happened while parsing.
                                    IOUtils.safeClose(response);
                                }
                            }

                            if (callback != null) {
                                callback.onResponse(result);
                            }

                            // Deregistration follows the callback in both the failure and response
                            // paths.
                            synchronized (allRequests) {
                                allRequests.remove(UserConfigService.this);
                            }
                        }
                    });
        } catch (Throwable e) {
            // Setup failures are reported through the callback too. remove on the synchronized
            // list takes its lock itself.
            allRequests.remove(this);
            if (callback != null) {
                UserConfigService.Result result = new UserConfigService.Result();
                result.setResponseException(e);
                callback.onResponse(result);
            }
        }
    }

    /**
     * The blocking variant, run on the calling thread: it builds the request by hand, validates
     * it, posts it through RestClient and stores the reply. Unlike enqueue, it neither cancels
     * other requests nor registers in allRequests. A server Error is only logged and does not fill
     * the Result.
     */
    public UserConfigService.Result getUserConfig(String userName, String base64Password,
                                                  boolean callGetGroupContacts,
                                                  boolean forceUpdate) throws Exception {
        UserConfigService.Result result = new UserConfigService.Result();
        result.sipServerFqdnChanged = false;
        mUserName = userName;
        mBase64Password = base64Password;
        mCallGetGroupContacts = callGetGroupContacts;

        Log.i(TAG, "Get User Config for the user: "+userName);

        JSONObject data = new JSONObject();
        data.put("password", base64Password);
        data.put("username", userName);
        data.put("username", userName);
        data.put("device_uuid", Device.getUuid(mContext));
        if ( forceUpdate) {
            data.put("empty_database", true);
        }

        JSONObject message = new JSONObject();
        message.put("Data", data);

        JSONObject request = new JSONObject();
        request.put("Message", message);
        logJson(request, base64Password);

        // The request is checked against the schema before sending. On failure it returns with
        // error code JSON_SCHEMA_VALIDATION_FAILED and no network call.
        if (!JSONSchemaValidator.validate(request.toString(),
                "get_user_config_request.schema", mContext)) {
            Log.e(TAG, "Invalid JSON get_user_config_request message");
            result.setErrorCode(Result.JSON_SCHEMA_VALIDATION_FAILED);
            return result;
        }

        RestClient client = new RestClient(ServerApi.getUserConfigUrl(userName));
        String responce = client.execute(request.toString());
        boolean dataRetrieved = true;

        // An empty reply leaves the default result, and setDataRetrieved still runs.
        if (!TextUtils.isEmpty(responce)) {
            JSONObject responceJson = new JSONObject(responce);
            JSONObject responceMessage = responceJson.getJSONObject("Message");
            if (responceMessage.has("Error")) {
                Log.e(TAG, " Error Message: " + responce);
                dataRetrieved = false;
            } else {
                if (!JSONSchemaValidator.validate(responce,
                        "get_user_config_response.schema", mContext)) {
                    Log.e(TAG, "Invalid JSON group_info message received");
                    dataRetrieved = false;
                } else {
                    try {
                        JSONObject data1 = responceMessage.getJSONObject("Data");
                        // When already canceled, storing is skipped, yet the default result is
                        // returned and setDataRetrieved still runs.
                        if (!mCanceled) {
                            result = storeUserConfigData(data1);
                        }
                        Log.i(TAG, "Successfully parsed group_info from the server");
                    } catch (JSONException e) {
                        // Non-JSON exceptions from storeUserConfigData are not caught and
                        // propagate out of getUserConfig.
                        Log.e(TAG, "Cannot parse user config data from the server", e);
                        dataRetrieved = false;
                    }
                }
            }
        }
        if ( dataRetrieved ) {
            setDataRetrieved(userName);
        }
        return result;
    }
}
