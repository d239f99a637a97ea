/*
 * Logs a user out by first clearing local state (the paged-contacts page counter and the stored
 * last network login time), then posting a schema-checked logout request to the server. The return
 * value tells the caller whether to proceed with logout: it is false only when the request fails
 * its schema, the reply fails its schema, or the reply lacks "Data". A server "Error" reply and an
 * empty body both still return true.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.utils.KeychainUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.UnixTimestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutService extends BaseService {

    private static final String TAG = "LogoutService";

    public LogoutService(Context context) {
        this.mContext = context;
    }

    /**
     * The local resets come first, so they happen even when this method later returns false.
     */
    public boolean logout(String username, String password, String qliqId) throws Exception {
        boolean shouldLogout = true;

        GetPagedContactsService.saveNextPageNumber(mContext, username, 0);
        KeychainUtils.remove("lastNetworkLoginTime");

        Log.i(TAG, "Logout for the user" + username);

        JSONObject dataObject = new JSONObject();
        dataObject.put("password", password);
        dataObject.put("username", username);
        dataObject.put("qliq_id", qliqId);
        dataObject.put("uuid", Device.getUuid(mContext));
        dataObject.put("timestamp", UnixTimestamp.now().getUnixTimestamp());

        JSONObject json_object = new JSONObject();
        json_object.put("Data", dataObject);

        JSONObject json_object_message = new JSONObject();
        json_object_message.put("Message", json_object);

        logJson(json_object_message, password);

        // The request is checked before sending, and a failure returns false without any network
        // call.
        if (!JSONSchemaValidator.validate(json_object_message.toString(), "logout_request.schema", mContext)) {
            Log.e(TAG, "Invalid JSON message received");
            return false;
        }

        final RestClient restClient = new RestClient(ServerApi.getLogoutUrl(username));
        final String responseString = restClient.execute(json_object_message.toString());

        // An empty body, for example from a network failure, skips every check and leaves
        // shouldLogout true.
        if (!TextUtils.isEmpty(responseString)) {
            JSONObject jsonResponse = new JSONObject(responseString);
            JSONObject json_message = jsonResponse.getJSONObject("Message");
            // Error replies are checked before the schema, so an error is logged but the logout
            // still proceeds.
            if (json_message.has("Error")) {
                Log.e(TAG, " Error Message: " + responseString);
            } else if (!JSONSchemaValidator.validate(responseString, "logout_response.schema", mContext)) {
                Log.e(TAG, "Invalid JSON message received");
                shouldLogout = false;
            } else {
                try {
                    // Only the presence of "Data" is checked; its contents are ignored.
                    json_message.getJSONObject("Data");
                    Log.i(TAG, "Successfully logged out from the server");
                } catch (JSONException e) {
                    Log.e(TAG, "Cannot log out from the server", e);
                    shouldLogout = false;
                }
            }
        }
        return shouldLogout;
    }
}
