/*
 * Downloads the members of one group 200 per request, saves each member's contact, user record and
 * group memberships, and once the last page is stored removes local members the server did not
 * return. getGroupContacts stores the credentials and the group id in fields and asks for page 1.
 * getPage sends and checks each request and passes the data to storeAllContactsData, which saves
 * that page and then calls getPage for the next one. Pages are therefore fetched by mutual
 * recursion on the calling thread, and the member snapshot from page 1 and the set of returned ids
 * stay in fields for the whole pass.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.utils.Log;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GetGroupContactsPagedService service retrieves the group contacts from the server page by page.
 **/
class GetGroupContactsPagedService extends BaseService {

    private static final String TAG = GetGroupContactsPagedService.class.getSimpleName();

    /**
     * Filled once by getGroupContacts and reused unchanged for every page request; mUserName is
     * also used to build avatar URLs.
     */
    private String mGroupQliqId;
    private String mUserName;
    private String mPassword;
    /**
     * Filled on page 1 with the ids of current members whose status is not "deleted".
     */
    private HashSet<String> mExistingUserIds = new HashSet<String>();
    /**
     * Holds every qliq_id saved on any page of this pass and is never cleared; GetGroupInfoService
     * creates a new instance for each fetch, so each pass starts with an empty set.
     */
    private HashSet<String> mActiveUserIds = new HashSet<String>();
    /**
     * Group members as stored before page 1's users were saved; stays null if page 1 was never
     * stored.
     */
    private List<QliqUser> mExistingUsers;
    private QliqGroup mGroup;
    private int mCount;

    GetGroupContactsPagedService(Context context) {
        mContext = context;
    }

    /**
     * Sends one page request and, on a valid reply, stores it. Storing requests the next page
     * before it returns, so the page 1 call ends only after the whole chain. A JSONException from
     * storing this page, or one raised by any later page's request, is caught below as an error
     * for this level; other exceptions reach the caller.
     */
    private void getPage(int page, int perPage) throws Exception {
        Log.i(TAG, "Get all contacts (paged) for group: " + mGroupQliqId + "; page=" + page,new Object[0]);

        boolean hasError = false;
        JSONObject reqData = new JSONObject();
        reqData.put("password", mPassword);
        reqData.put("username", mUserName);
        reqData.put("group_qliq_id", mGroupQliqId);
        reqData.put("device_uuid", Device.getUuid(mContext));
        reqData.put("page", page);
        reqData.put("per_page", perPage);

        JSONObject data = new JSONObject();
        data.put("Data", reqData);

        JSONObject message = new JSONObject();
        message.put("Message", data);

        logJson(message, mPassword);

        if (!JSONSchemaValidator.validate(message.toString(), "json-schema/services/get_group_contacts_request" +  ".schema",  mContext)) {
            Log.e(TAG, "Invalid request for get_group_paged_contacts", new Object[0]);
            return;
        }

        RestClient request = new RestClient(ServerApi.getGroupContactsPagedUrl(mUserName));
        String responseMessage = request.execute(message.toString());

        if (!TextUtils.isEmpty(responseMessage)) {
            JSONObject jsonObj = new JSONObject(responseMessage).getJSONObject("Message");

            // An Error reply is logged whole and stops the chain here, so no later page is
            // requested and no stale member is removed.
            if (jsonObj.has("Error")) {
                Log.e(TAG, " Error Message: " + responseMessage, new Object[0]);
                hasError = true;
            } else {
                if (!JSONSchemaValidator.validate(responseMessage, "json-schema/services/get_group_contacts_response.schema", mContext)) {
                    Log.e(TAG, "Invalid response message when receiving group contacts", new Object[0]);
                    hasError = true;
                } else {
                    try {
                        JSONObject dataDict = jsonObj.getJSONObject("Data");
                        storeAllContactsData(dataDict);
                        Log.i(TAG, "Successfully parsed group contacts from the server", new Object[0]);
                    } catch (JSONException e) {
                        Log.e(TAG, "Cannot parse group contacts from the server", e);
                        hasError = true;
                    }
                }
            }
        } else {
            Log.e(TAG, "Request failed with http status: " + request.getResponseCode(), new Object[0]);
            hasError = true;
        }

        if (!hasError) {
            // Reached once for each page level that finished without a server, schema or parse error. It
            // is keyed by the account user name.
            setDataRetrieved(this.mUserName);
        }
    }

    /**
     * Saves one page in a single transaction, then removes stale members if this is the last page,
     * or requests the next page if it is not. Example with total_pages 3: page 1 snapshots the
     * group's members and saves its users, page 2 saves its users, and page 3 saves its users and
     * removes each snapshot member whose qliq_id appeared on none of the three pages. A missing
     * required field throws before setTransactionSuccessful, so that page's transaction is rolled
     * back and the exception is rethrown.
     */
    private void storeAllContactsData(JSONObject dataDict) throws Exception {
        try {
            int currentPageIdx, totalPages;
            boolean isLastPage;

            Log.i("process group contacts", "data", new Object[0]);
            JSONArray qliqUsers = dataDict.getJSONArray("qliq_users");
            currentPageIdx = dataDict.getInt("current_page");
            totalPages = dataDict.getInt("total_pages");
            isLastPage = (currentPageIdx == totalPages);

            HashSet<String> usersToInformAboutAddress = new HashSet<String>();

            // The snapshot is taken before page 1 writes anything, so it shows the group as it was
            // before this pass.
            if (currentPageIdx == 1) {
                mGroup = QliqGroupDAO.getGroupWithQliqId(mGroupQliqId);
                mExistingUsers = QliqGroupDAO.getUsersOfGroup(mContext, mGroup);

                for (QliqUser u: mExistingUsers) {
                    if (!TextUtils.equals(u.status, "deleted")) {
                        mExistingUserIds.add(u.qliqId);
                    }
                }
            }

            try {
                // The next page is requested only after endTransaction below, so page transactions
                // never nest.
                DbUtil.getWritableDatabase().beginTransaction();

                int qu_count = qliqUsers == null ? 0 : qliqUsers.length();

                for (int i = 0; i < qu_count; i++) {
                    JSONObject userDict = qliqUsers.getJSONObject(i);

                    Contact contact = new Contact();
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

                    // With a null default the field stays null when the key is absent, instead of
                    // the empty string that optString returns otherwise; only a non-empty path
                    // becomes a full URL for this account.
                    qliqUser.avatarUrl = userDict.optString("avatar", null);
                    if (!TextUtils.isEmpty(qliqUser.avatarUrl)) {
                        qliqUser.avatarUrl = AllContactsService.fullAvatarUrl(mUserName, qliqUser.avatarUrl);
                    }

                    if (!QliqUserDAO.saveUserEx(qliqUser, contact.email)) {
                        Log.e(TAG, String.format("Cant save logging user: %s", qliqUser), new Object[0]);
                    }

                    // Recorded even when a save above failed, so the user is not removed as stale
                    // on the last page.
                    mActiveUserIds.add(qliqUser.qliqId);
                    usersToInformAboutAddress.add(qliqUser.qliqId);
                    // Memberships are replaced rather than merged: this user's group links are
                    // cleared and then rebuilt from shared_groups. When that key is absent or JSON
                    // null, isNull is true and none are added back.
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
            } finally {
                DbUtil.getWritableDatabase().endTransaction();
                Log.i("processGroupInfo", "data end", new Object[0]);
            }

            // Reached only when the final page itself was stored, because any failed page ends the
            // chain earlier; an interrupted pass removes nobody.
            if (isLastPage) {
                // Remove members that were not returned by the server on any page
                if (mExistingUsers != null) {
                    for (QliqUser existingUser : mExistingUsers) {
                        if (!mActiveUserIds.contains(existingUser.qliqId)) {
                            QliqGroupDAO.removeUserFromGroup(existingUser, mGroup);
                        }
                    }
                }
            } else {
                // The next request uses the same page size. That page's outcome is handled inside
                // the call and does not affect whether this level calls setDataRetrieved.
                getPage(currentPageIdx + 1, mCount);
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), new Object[0]);
            throw e;
        }
    }

    /**
     * The method handles retrieval of the group contacts from the server
     *
     * @param userName       - The account user name
     * @param base64Password - The Base64 encoded password
     * @param groupQliqId    - The group's qliqId
     */
    void getGroupContacts(String userName, String base64Password, String groupQliqId) throws Exception {
        this.mUserName = userName;
        this.mPassword = base64Password;
        this.mGroupQliqId = groupQliqId;
        this.mCount = 200;

        // The page size of 200 is kept in mCount so every later page asks for the same number of
        // members.
        getPage(1, mCount);
    }
}
