/*
 * Posts a support feedback subject and message, along with the user's credentials and a
 * caller-supplied device uuid, to the feedback endpoint. It reports true only when the server
 * replies with a non-empty body that has no Error and passes the send_feedback_response schema.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.utils.Log;

import org.json.JSONObject;

public class SupportFeedbackService extends BaseService {
    private static final String TAG = SupportFeedbackService.class.getSimpleName();

    public SupportFeedbackService(Context ctx) {
        mContext = ctx;
    }

    public boolean sendFeedback(String login, String base64pwd, String uuid, String subject, String message) throws Exception {
        com.bravilin.utils.Log.i(TAG, "Start sending feedback");

        JSONObject contentDict = new JSONObject();
        contentDict.put("username", login);
        contentDict.put("password", base64pwd);
        contentDict.put("device_uuid", uuid);
        contentDict.put("subject", subject);
        contentDict.put("message", message);

        JSONObject data = new JSONObject();
        data.put("Data", contentDict);

        JSONObject requestDict = new JSONObject();
        requestDict.put("Message", data);

        // The return value of this request validation is not checked, so the request is posted
        // either way.
        JSONSchemaValidator.validate(requestDict.toString(), "send_feedback_request.schema", mContext);
        logJson(requestDict, base64pwd);

        RestClient rest = new RestClient(ServerApi.getSendFeedbackUrl(login));
        String resp = rest.execute(requestDict.toString());

        // An empty response returns false, as the final line shows.
        if (!TextUtils.isEmpty(resp)) {
            JSONObject jObj = new JSONObject(resp);
            JSONObject message2 = jObj.getJSONObject("Message");

            // The server's error code and message are logged, and the method returns false.
            // getString also accepts a numeric error_code, turning it into text.
            if (message2.has("Error")) {
                JSONObject error = message2.getJSONObject("Error");
                String errCode = error.getString("error_code");
                String errMsg = error.getString("error_msg");
                com.bravilin.utils.Log.e(TAG, "Error #" + errCode + ": " + errMsg);

                return false;
            } else {
                if (!JSONSchemaValidator.validate(resp, "send_feedback_response.schema", mContext)) {
                    com.bravilin.utils.Log.e(TAG, "Invalid JSON message received for " + "send feedback service");
                    return false;
                } else {
                    return true;
                }
            }
        }

        return false;
    }
}
