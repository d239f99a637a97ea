/*
 * Sends a password change request built from the user name, old and new passwords and the device
 * id, then reads the server's reply. An error reported by the server is thrown as QliqWebError.
 * Otherwise the reply must pass the "update_password_response.schema" check to count as success.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.utils.Log;

import org.json.JSONObject;

/**
 * Implements change password service
 */
public class ChangePasswordService extends BaseService {
    private static final String TAG = "ChangePasswordService";
    
    public ChangePasswordService(Context context) {
        mContext = context;
    }


    @SuppressWarnings("deprecation")
	public boolean changePassword(String qliqId, String oldPasswordBase64,  String newPasswordBase64) throws Exception {
        Log.i(TAG, "Sending change password request", new Object[0]);

        // Checked before any JSON is built, so an empty new password never reaches the server.
        if (TextUtils.isEmpty(newPasswordBase64))
        	throw new IllegalArgumentException("Password is required");
        
        JSONObject dataDict = new JSONObject();
        dataDict.put("password", oldPasswordBase64);
        dataDict.put("username", qliqId);
        dataDict.put("device_uuid", Device.getUuid(mContext));
        dataDict.put("new_password", newPasswordBase64); 

        JSONObject messageDict = new JSONObject();
        messageDict.put("Data", dataDict);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("Message", messageDict);

        // keep the new password out of the log as well
        logJson(new JSONObject(jsonObj.toString().replace(JSONObject.quote(newPasswordBase64), "\"[blocked]\"")), oldPasswordBase64);
        
        Log.v(TAG, "URL : " + ServerApi.getChangePasswordUrl(qliqId), new Object[0]);

        String result = new RestClient(ServerApi.getChangePasswordUrl(qliqId)).execute(jsonObj.toString());
        
        if (!TextUtils.isEmpty(result)) {
        	JSONObject resultDict = new JSONObject(result);
        	
            Log.e(TAG, "json Reply: " + result, new Object[0]);
        	
            JSONObject messageDict2 = resultDict.getJSONObject("Message");
         
			if (messageDict2.has("Error")) {
				JSONObject errorDict = messageDict2.getJSONObject("Error");
				QliqWebError err = new QliqWebError(errorDict.getString("error_msg"));
				// optString gives an empty string when "error_code" is missing, so the error is
				// still thrown with just its message.
				String errorCode = errorDict.optString("error_code");
				err.setErrorCode(errorCode);
				throw err;
			}
        	
            if (!JSONSchemaValidator.validate(result, "update_password_response.schema", mContext)) {
	        	Log.e(TAG, "Invalid JSON message received for change password service", new Object[0]);
	        	return false;
            }
            
 	        return true;
        }

        // An empty or null reply counts as failure here, unlike the base execute, which treats it
        // as success.
        return false;
    }
}
