/*
 * Writes a server-supplied list of users into the local database and announces the change.
 * storeAllContactsData walks the "qliq_users" array inside one writable-database transaction. For
 * each entry it saves a Contact, then a QliqUser that copies the contact's name, email and mobile,
 * then replaces that user's group memberships with the entry's "shared_groups". Relative avatar
 * paths become full URLs through fullAvatarUrl. A USER_MODIFIED_BROADCAST goes out only after the
 * transaction has ended without an exception.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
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
 * Stores the users returned by the server as contacts, users and group memberships.
 */
public class AllContactsService extends BaseService implements QliqJsonSchemaHeader {
	private static final String TAG = "AllContactsService";

	// Server root used for relative avatar URLs.
	private static final String BASE_URI = "http://server.example:8080";

	
    /**
     * Stores the context on the base service, where methods such as createBody and isDataRetrieved
     * read it; the static storage method below does not use it.
     */
    public AllContactsService(Context context) {
        super.mContext = context;
    }

    static String fullAvatarUrl(String QliqUserID, String sShortAvatarUrl) {
        String avatarURL = sShortAvatarUrl;
        // Absolute URLs are used as they are
        if (avatarURL == null || !(avatarURL.startsWith("https://") || avatarURL.startsWith("http://"))) {
            if (QliqUserID != null)
                avatarURL = ServerApi.getAvatarUrl(QliqUserID, avatarURL);
            else
                avatarURL = BASE_URI + avatarURL;
        }

        return avatarURL;
    }

    static void storeAllContactsData(JSONObject dataDict, String QliqUserID) throws JSONException {
        // All users are committed together. setTransactionSuccessful is reached only after the
        // last entry, so a JSONException on any entry rolls back the users already processed; a
        // missing "qliq_id" or "sip_uri" is one such case.
        DbUtil.getWritableDatabase().beginTransaction();
        try {
            JSONArray users = dataDict.getJSONArray("qliq_users");

            int count = users == null ? 0 : users.length();
            for (int i = 0; i < count; ++i) {
                JSONObject userObj = users.getJSONObject(i);

                Contact contact = new Contact();
                // The getString fields here (primary_email, first_name, last_name) are required
                // and throw JSONException when absent, while the optString fields fall back to an
                // empty string.
                contact.email = userObj.getString("primary_email");
                contact.firstName = userObj.getString("first_name");
                contact.middleName = userObj.optString("middle");
                contact.lastName = userObj.getString("last_name");
                contact.address = userObj.optString("address");
                contact.city = userObj.optString("city");
                contact.state = userObj.optString("state");
                contact.zip = userObj.optString("zip");
                contact.phone = userObj.optString("phone");
                // the literal strings "null" and "undefined" mean no phone
                if ("null".equals(contact.phone) || "undefined".equals(contact.phone)) {
                    contact.phone = null;
                }
                contact.mobile = userObj.optString("mobile");
                contact.fax = userObj.optString("fax");
                
                // A failed save is only logged; the loop goes on and the user row is still
                // written.
                if (!ContactDAO.saveContactEx(contact)) {
                    Log.e(TAG, String.format("Cant save contact: %s", contact), new Object[0]);
                }

                QliqUser user = new QliqUser();
                user.qliqId = userObj.getString("qliq_id");
                user.sipUri = userObj.getString("sip_uri");
                user.npi = userObj.optString("npi");
                user.taxonomyCode = userObj.optString("taxonomy_code");
                user.credentials = userObj.optString("credentials");
                // the literal strings "null" and "undefined" mean no credentials
                if ("null".equals(user.credentials) || "undefined".equals(user.credentials)) {
                    user.credentials = null;
                }
                user.profession = userObj.optString("profession");
                user.status = userObj.optString("user_status");
                
                // These fields come from the contact just built, so both rows hold the same name,
                // email and mobile.
                user.email = contact.email;
                user.firstName = contact.firstName;
                user.middleName = contact.middleName;
                user.lastName = contact.lastName;
                user.mobile = contact.mobile;
                
                user.establishedForwardingQliqId = userObj.optString("forwarding_qliq_id");
                
                user.establishedPresenceMessage = userObj.optString("presence_message");
                user.establishedPresenceStatus = QliqUser.EstablishedPresenceStatus.getFromString(userObj.optString("presence_status"));
                
                // Passing null as the fallback keeps a missing avatar null rather than empty, and
                // the emptiness check keeps fullAvatarUrl from being called for it.
                user.avatarUrl = userObj.optString("avatar", null);
                if (!TextUtils.isEmpty(user.avatarUrl)) {
                    user.avatarUrl = AllContactsService.fullAvatarUrl(QliqUserID, user.avatarUrl);
                }
                
                user.pagerInfo = userObj.optString("pager_info");
                user.isPagerUser = userObj.optBoolean("pager_user");
                user.service = userObj.optBoolean("service");
                
                // The contact's email is passed alongside the user, and a failed save is only
                // logged.
                if (!QliqUserDAO.saveUserEx(user, contact.email)) {
                    Log.e(TAG, String.format("Cant save logging user: %s", user), new Object[0]);
                }
                
                // Memberships are cleared before the groups are re-added, so the stored set
                // follows the server's list. When "shared_groups" is missing or null, the user is
                // left with no group memberships.
                QliqGroupDAO.removeGroupMembershipsForUser(user);
                
                if (!userObj.isNull("shared_groups")) {
	                JSONArray groups = userObj.getJSONArray("shared_groups");
	
	                int groupsCount = groups == null? 0: groups.length();
	                for (int j = 0; j < groupsCount; ++j) {
	                    JSONObject groupObj = groups.getJSONObject(j);
	                    String qliqId = groupObj.getString("qliq_id");
	                    String accessType = groupObj.getString("access_type");
	
	                    QliqGroup qliqGroup = new QliqGroup();
	                    qliqGroup.qliqId = qliqId;
	                    qliqGroup.accessType = accessType;
	                    
	                    // A failed membership insert is only logged, and the remaining groups are
	                    // still tried.
	                    if (!QliqGroupDAO.addUser(user, qliqGroup)) {
		                    Log.e(TAG, String.format("Cant add user: %s" +
		                    		" to qliq Group: %s", user, qliqGroup), new Object[0]);
	                    }
	                }
                }
            }

            DbUtil.getWritableDatabase().setTransactionSuccessful();
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), new Object[0]);
            throw e;
        } finally {
        	DbUtil.getWritableDatabase().endTransaction();
        }

        // Reached only when the transaction block finished without throwing, since a rethrown
        // JSONException leaves the method before this line.
        QliqApplication.sendLocalBroadcast(new Intent("USER_MODIFIED_BROADCAST"));
    }
}
