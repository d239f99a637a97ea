/*
 * Sends a password-reset request for an email address, with an optional qliq id, as a Message.Data
 * JSON body. It reports whether the server replied with an error-free, schema-valid response.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.utils.Log;

import org.json.JSONObject;

public class ResetPasswordService extends BaseService {
	
	private static final String TAG = "ResetPasswordService";

	public ResetPasswordService(Context ctx) {
		super();
		this.mContext = ctx;
	}
	
	/**
	 * Sends a reset password request for the given email to the server.
	 * 
	 * @return
	 * 				true if the server accepted the request.
	 */
	public boolean resetPassword(String userName, String email, String qliqId)
			throws Exception {
		Log.i(TAG, "Sending reset password request", new Object[0]);
		boolean postResultFromServer = false;
		
		// An empty or null email is rejected with IllegalArgumentException before any request is
		// built.
		if (TextUtils.isEmpty(email)){
			throw new IllegalArgumentException("Email is required to reset password");
		}
		
		// Message.Data (content)
        JSONObject jsonContentDict = new JSONObject();
        jsonContentDict.put("email", email);
        // A blank qliq id is left out of the request rather than sent empty.
        if (!TextUtils.isEmpty(qliqId)) {
        	jsonContentDict.put("qliq_id", qliqId);
		}

		// Message
		JSONObject jsonMessageDict = new JSONObject();
		jsonMessageDict.put("Data", jsonContentDict);
		
		// Root JSON object.
		JSONObject jsonDict = new JSONObject();
		jsonDict.put("Message", jsonMessageDict);
		
		// Validation only selects the log level and message, and the request is sent even when it
		// fails the request schema.
		if (JSONSchemaValidator.validate(jsonDict.toString(), "reset_password_request.schema", mContext)){
			Log.v(TAG, "json request: " + jsonDict.toString(), new Object[0]);
		} else {
			Log.e(TAG, "json request: " + jsonDict.toString() + " is invalid", new Object[0]);
		}

		// Perform the deed.
		String apiUrlStr = ServerApi.getResetPasswordUrl(userName);
		RestClient restClient = new RestClient(apiUrlStr);
		String jsonStr = restClient.execute(jsonDict.toString());
		
		// An empty response, an Error object or a response that fails the schema all leave the
		// result false. A missing "Message" key throws JSONException to the caller.
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject jsonResponse = new JSONObject(jsonStr);
			JSONObject jsonMessage = jsonResponse.getJSONObject("Message");
			if (jsonMessage.has("Error")) {
				JSONObject jsonError = jsonMessage.getJSONObject("Error");
				Log.e(TAG, "Error #" + jsonError.getString("error_code") + ": " + jsonError.getString("error_msg"), new Object[0]);
			} else if (!JSONSchemaValidator.validate(jsonStr, "reset_password_response.schema", mContext)) {
				Log.e(TAG, "Invalid JSON message received for reset password service", new Object[0]);
			}else {
				postResultFromServer = true;
			}
		}
		return postResultFromServer;
	}
}
