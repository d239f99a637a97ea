/*
 * Asks the server, through a blocking RestClient post, whether a recipient identified by email or
 * verified mobile is a member. The request is built as Message.Data with the caller's credentials
 * and checked against the request schema before sending. The reply is then checked against the
 * response schema, and only a valid reply holding a Data object yields true. A server Error, a
 * schema mismatch or an empty reply logs where applicable and returns false, while network or JSON
 * parse exceptions propagate.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class qliqMemberService extends BaseService {
    private static final String TAG = "qliqMemberService";

    /**
     * Constructor
     *
     * @param context - Application Context
     */
    public qliqMemberService(Context context) {
        mContext = context;
    }

    // recipientEmail - recipient's email,
    // recipientVerifiedMobile - recipient's verified mobile,
    // only one of them is sent; the email takes precedence
    public boolean isQliqMember(String userName, String base64Password,
                                    String recipientEmail, String recipientVerifiedMobile) throws Exception {
        JSONObject data = new JSONObject();
        data.put("password", base64Password);
        data.put("username", userName);
        // With both recipients null, Data carries only the credentials, and the request schema
        // check decides whether it is sent.
        if(recipientEmail!=null){
            data.put("recipient_email", recipientEmail);
        }
        else if(recipientVerifiedMobile!=null){
            data.put("recipient_verified_mobile", recipientVerifiedMobile);
        }

        JSONObject message = new JSONObject();
        message.put("Data", data);

        JSONObject request = new JSONObject();
        request.put("Message", message);
        logJson(request, base64Password);

        // A request that fails the schema returns false without contacting the server.
        if (!JSONSchemaValidator.validate(request.toString(), "is_qliq_member_request.schema", mContext)) {
            Log.e(TAG, "Invalid JSON is_qliq_member_request");
            return false;
        }


        RestClient client = new RestClient(ServerApi.isQliqMemberUrl(userName));
        String responce = client.execute(request.toString());

        // An empty reply skips all parsing and returns false.
        if (!TextUtils.isEmpty(responce)) {
            JSONObject responceJson = new JSONObject(responce);
            JSONObject responceMessage = responceJson.getJSONObject("Message");
            // An Error reply is logged and the method falls through to false.
            if (responceMessage.has("Error")) {
                Log.e(TAG, " Error Message: " + responce);
            } else {
                if (!JSONSchemaValidator.validate(responce, "is_qliq_member_response.schema", mContext)) {
                    Log.e(TAG, "Invalid JSON message received");
                } else {
                    try {
                        // The value is unused. Only a reply with Data reports a member; a
                        // missing Data is logged.
                        responceMessage.getJSONObject("Data");
                        Log.i(TAG, "Successfully parsed is_qliq_member from the server");
                        return true;
                    } catch (JSONException e) {
                        Log.e(TAG, "Cannot parse all contacts from the server", e);
                    }
                }
            }
        }

        return false;
    }

}
