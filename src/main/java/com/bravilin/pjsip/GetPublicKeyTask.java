/*
 * Fetches a contact's public key from the server on a task handed to AsyncManager, stores it on
 * the matching local user, and reports the result to a listener under the requested qliqId. The
 * request body nests the username, password and qliq id as Message.Data and is posted through
 * RestClient to the URL ServerApi builds for the username. The reply's Message.Data or
 * Message.Error is then parsed. Only a non-empty key that passes Crypto.isValidPublicKey counts as
 * success; every other outcome is a failure, with the server's error code or 0.
 */
package com.bravilin.pjsip;

import android.text.TextUtils;

import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.Log;

import org.json.JSONObject;

public class GetPublicKeyTask implements QliqJsonSchemaHeader
{
    private static final String TAG = "GetPublicKeyTask";

    public void execute(String username, String password, String qliqId, PublicKeyDownloadListener keyDownloadListener)
    {
        AsyncManager.getInstance().execute(() -> {
            // Set just before the listener is called, so an exception thrown inside the listener
            // is only logged and does not cause a second, failure callback.
            boolean listenerTold = false;
            try
            {
                JSONObject subJson = new JSONObject();
                subJson.put("password", password);
                subJson.put("username", username);
                subJson.put("qliq_id", qliqId);
                JSONObject json = new JSONObject();
                json.put("Data", subJson);
                JSONObject rootJson = new JSONObject();
                rootJson.put("Message", json);

                String responseString = new RestClient(ServerApi.getContactPubKeyUrl(username)).execute(rootJson.toString());

                String publicKey = null;
                int errorCode = 0;
                // A null or empty reply skips parsing and ends as a failure with code 0.
                if (!TextUtils.isEmpty(responseString)) {
                    JSONObject responseJson = new JSONObject(responseString);

                    // getJSONObject throws when Message is absent, unlike the opt calls below,
                    // which return null.
                    JSONObject messageJson = responseJson.getJSONObject("Message");

                    JSONObject dataJson = messageJson.optJSONObject("Data");
                    JSONObject errorJson = messageJson.optJSONObject("Error");

                    // Data wins when both Data and Error are present; if neither is present, the
                    // result is a failure with code 0.
                    if (dataJson != null) {
                        // A missing qliq_id or public_key throws, and the listener is then told
                        // of a failure with code 0.
                        String qliqId1 = dataJson.getString("qliq_id");
                        String receivedKey = dataJson.getString("public_key");

                        // A key that fails validation leaves publicKey null, so the listener gets
                        // a failure with code 0 and nothing is saved.
                        if (!TextUtils.isEmpty(qliqId1) && !TextUtils.isEmpty(receivedKey) && Crypto.isValidPublicKey(receivedKey)) {
                            // Only a user already stored locally is updated; the key is still
                            // reported when no such user exists.
                            QliqUser user = QliqUserDAO.getUserWithId(qliqId1);
                            if (user != null) {
                                user.publicKey = receivedKey;
                                QliqUserDAO.saveUser(user);
                                Log.d(TAG, "Successfully updated public key for user " + qliqId1);
                            }
                            publicKey = receivedKey;
                        }
                    } else {
                        if (errorJson != null) {
                            // A missing error_msg throws, so a failure with code 0 is reported.
                            String errorMsg = errorJson.getString("error_msg");
                            // optInt yields 0 when error_code is absent or not numeric.
                            errorCode = errorJson.optInt("error_code");
                            Log.e(TAG, "Cannot get public key: " + errorMsg);
                        }
                    }
                }

                if (keyDownloadListener != null) {
                    listenerTold = true;
                    // For example, the reply
                    // {"Message":{"Error":{"error_msg":"x","error_code":5}}} reaches here with
                    // publicKey null and errorCode 5, giving onPublicKeyDownloadFailed(qliqId, 5).
                    if (TextUtils.isEmpty(publicKey)) {
                        keyDownloadListener.onPublicKeyDownloadFailed(qliqId, errorCode);

                    } else {
                        // Reports the requested qliqId rather than the qliq_id returned by the
                        // server.
                        keyDownloadListener.onPublicKeyDownloaded(qliqId, publicKey);
                    }
                }
            } catch (Throwable e) {
                // Parse and network exceptions end here and, unless the listener was already told,
                // are reported as a failure with code 0.
                Log.e(TAG, "Cannot get public key: " + e.getMessage());
                e.printStackTrace();
                if (keyDownloadListener != null && !listenerTold) {
                    keyDownloadListener.onPublicKeyDownloadFailed(qliqId, 0);
                }
            }
        });
    }
}
