/*
 * Sends the user's presence status and message to the server, optionally with a qliq id to forward
 * to. It wraps the fields in the Message → Data envelope and hands the request to
 * BaseService.execute under the name "set_presence_status".
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.utils.Log;

import org.json.JSONObject;

public class SetPresenceStatusService extends BaseService {
    private static final String TAG = SetPresenceStatusService.class.getSimpleName();

    public SetPresenceStatusService(Context context) {
        super();
        mContext = context;
    }

    public boolean setPresenceStatus(String login, String base64pwd, String status, String message, String forwardedQliqId) throws Exception {
        com.bravilin.utils.Log.i(TAG, "Set presence status for "+login);
        JSONObject contentDict = new JSONObject();
        contentDict.put("password", base64pwd);
        contentDict.put("username", login);
        contentDict.put("status", status);
        contentDict.put("message", message);
        // The forwarding key is sent only when an id is given, so a null or empty value leaves it
        // out of the request.
        if (!TextUtils.isEmpty(forwardedQliqId))
            contentDict.put("forwarding_qliq_id", forwardedQliqId);

        JSONObject data = new JSONObject();
        data.put("Data", contentDict);

        JSONObject requestDict = new JSONObject();
        requestDict.put("Message", data);

        logJson(requestDict, base64pwd);

        // The result is whatever BaseService.execute returns for this request.
        return execute(login, "set_presence_status", requestDict);
    }
}
