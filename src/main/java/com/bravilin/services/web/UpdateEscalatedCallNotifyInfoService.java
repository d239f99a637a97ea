/*
 * Sends escalated-call notification settings to the server. The settings come from the
 * EscalatedCallInfo's own JSON, with credentials and the device uuid added. The result depends
 * only on the response body: true when it is non-empty and has no Error, false otherwise.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.EscalatedCallInfo;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;

import org.json.JSONObject;

public class UpdateEscalatedCallNotifyInfoService extends BaseService {
    private static final String TAG = UpdateEscalatedCallNotifyInfoService.class.getSimpleName();

    public UpdateEscalatedCallNotifyInfoService(Context context) {
        super();
        mContext = context;
    }

    public boolean update(String login, String base64pwd, EscalatedCallInfo callInfo) throws Exception {

        // The call info's JSON becomes the Data object itself. The credential and device_uuid puts
        // that follow overwrite any keys of the same name.
        JSONObject contentDict = callInfo.toJson();

        contentDict.put("password", base64pwd);
        contentDict.put("username", login);
        contentDict.put("device_uuid", Device.getUuid(mContext));

        JSONObject data = new JSONObject();
        data.put("Data", contentDict);

        JSONObject requestDict = new JSONObject();
        requestDict.put("Message", data);

        logJson(requestDict, base64pwd);

        RestClient rest = new RestClient(ServerApi.getUpdateEscalatedCallNotifyInfoUrl(login));
        String resp = rest.execute(requestDict.toString());

        // The HTTP status code is not consulted here, and no response schema check is done.
        if (!TextUtils.isEmpty(resp)) {
            JSONObject jObj = new JSONObject(resp);
            JSONObject message = jObj.getJSONObject("Message");

            if (message.has("Error")) {
                Log.e(TAG, " Error Message: " + resp);
                return false;
            } else {
                return true;
            }
        }

        return false;
    }
}
