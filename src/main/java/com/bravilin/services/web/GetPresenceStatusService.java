/*
 * Requests a contact's presence status from the server, stores it on the matching local user, then
 * notifies listeners by local broadcast. Both getPresenceStatus overloads delegate to the base
 * class with the action name get_presence_status. The processData override passes the reply data
 * to storePresenceStatusData, which updates and saves the user and broadcasts only when the save
 * succeeds.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.Intent;

import com.bravilin.QliqApplication;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPresenceStatusService extends BaseService
{
    private static final String TAG = "GetPresenceStatusService";

    public GetPresenceStatusService(Context context)
    {
        mContext = context;
    }

    public boolean getPresenceStatus(String username, String base64pwd, String qliqId) throws Exception
    {
        return get(username, base64pwd, qliqId, "get_presence_status");
    }

    @Override
    protected void processData(JSONObject dataDict) throws JSONException
    {
        storePresenceStatusData(dataDict);
    }

    public void storePresenceStatusData(JSONObject responseObject) throws JSONException {
        boolean notifyUi = storePresenceStatusDataForUser(responseObject);
        // The broadcast carries the qliq_id from the reply and is sent only when a stored user was
        // found and saved.
        if (notifyUi) {
            // notify UI about contacts change
            broadcastPresenceChange(responseObject.getString("qliq_id"));
        }
    }

    public boolean getPresenceStatus(String username, String base64pwd, String qliqId, String reason ) throws Exception {
        return get(username, base64pwd, qliqId, reason, "get_presence_status");
    }

    private static void broadcastPresenceChange(String qliqId) {
        Intent contactRefreshIntent = new Intent("com.bravilin.ACTION_PRESENCE_CHANGED");
        contactRefreshIntent.putExtra("qliqId", qliqId);
        QliqApplication.sendLocalBroadcast(contactRefreshIntent);
    }

    private static boolean storePresenceStatusDataForUser(JSONObject responseObject) throws JSONException {
        boolean isNeedNotifyUi = false;
        try {
            // An id with no local user is ignored and returns false, so no broadcast is sent.
            QliqUser qliqUser = QliqUserDAO.getUserWithId(responseObject.getString("qliq_id"));
            if (qliqUser != null) {
                // presence_status is required and getString throws if it is missing, but the
                // message and forwarding id use optString, so a missing value is stored as an
                // empty string rather than null.
                String presenceStatusString = responseObject.getString("presence_status");
                String message;
                String forwardingQliqId;
                message = responseObject.optString("presence_message");
                forwardingQliqId = responseObject.optString("forwarding_qliq_id");

                qliqUser.establishedPresenceStatus = QliqUser.EstablishedPresenceStatus.getFromString(presenceStatusString);
                qliqUser.establishedPresenceMessage = message;
                qliqUser.establishedForwardingQliqId = forwardingQliqId;
                Log.i("storePresenceStatusData", "qliqId: " + qliqUser.qliqId +  " status=" + presenceStatusString);
                boolean isSaved = QliqUserDAO.saveUser(qliqUser);
                if (!isSaved) {
                    Log.e(TAG, String.format("Cant save presence status for user: %s", qliqUser));
                } else {
                    isNeedNotifyUi = true;
                }
            }
        } catch (JSONException exception) {
            Log.e(TAG, exception.getMessage());
            // The exception is logged and rethrown, so a malformed reply reaches the caller of
            // processData instead of being swallowed.
            throw exception;
        }
        return isNeedNotifyUi;
    }
}
