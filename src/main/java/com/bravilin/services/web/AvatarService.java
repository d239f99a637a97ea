/*
 * Uploads or clears the current user's avatar on the server. Both methods build the same
 * {"Message":{"Data":{username,password}}} body, log it with the password masked, and send it
 * through RestClient with a PNG-labelled MediaFile. They then read the reply: an empty reply
 * counts as success, while a "Message.Error" key or the lack of a "Message.Data" object counts as
 * failure. Removal is done by uploading an empty temporary file.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.utils.Log;

import java.io.File;

import org.json.JSONObject;

/**
 *  Sets and removes the user's avatar on the server.
 */
public class AvatarService  {

    private static final String TAG = "AvatarService";

    
    /**
     * Returns false on a server error or on a reply without Data, and true otherwise. A reply that
     * is not JSON or lacks "Message" throws JSONException to the caller, as do a failed temp-file
     * creation and any exception from RestClient.
     */
    public static boolean removeAvatar(Context context, String qliqId, String passwordBase64) throws Exception {
    	Log.i(TAG, "Removing avatar", new Object[0]);

    	JSONObject dataDict = new JSONObject();
    	dataDict.put("password", passwordBase64);
    	dataDict.put("username", qliqId);

    	JSONObject messageDict = new JSONObject();
    	messageDict.put("Data", dataDict);

    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("Message", messageDict);

    	// keep the password out of the log
    	String loggedJson = jsonObj.toString();
    	if (!TextUtils.isEmpty(passwordBase64)) {
    		loggedJson = loggedJson.replace(JSONObject.quote(passwordBase64), "\"[blocked]\"");
    	}
    	Log.e(TAG, "Remove avatar json: " + loggedJson, new Object[0]);

    	// An empty file in the cache directory is sent as the avatar image, so the upload carries
    	// no picture.
    	File tempEmptyFile = File.createTempFile("empty_avatar", null, context.getCacheDir());
    	
    	MediaFile media = new MediaFile();
    	media.filePath = tempEmptyFile.getPath();
    	media.mimeType = "image/png";

    	String result;
    	try {
    		result = new RestClient(ServerApi.getSetAvatarUrl(qliqId)).execute(jsonObj.toString(), media);
    	

    	} finally {
    		// The file is deleted whether execute returns or throws.
    		tempEmptyFile.delete();
    	}
    	
    	// An empty or null reply skips every check and ends in true.
    	if (!TextUtils.isEmpty(result)) {
    		JSONObject resultDict = new JSONObject(result);
    		JSONObject messageDict2 = resultDict.getJSONObject("Message");

    		if (messageDict2.has("Error")) {
	    		Log.e(TAG, "Error while removing the avatar" +
	    	            " Error Message: " + result, new Object[0]);
	    		return false;
    		}

    		Log.i(TAG, "Response = " + result, new Object[0]);

    		try {
    			// The value is not used; the call only checks that "Data" is present and is an
    			// object.
    			messageDict2.getJSONObject("Data");
    		} catch (Exception e) {
    			Log.e(TAG, "Cannot parse web server's response for remove avatar: " + e, new Object[0]);
    			return false;
    		}
    	}
    	
    	return true;
	}

	/**
	 * Uses the same request and reply handling as removeAvatar, but uploads the file at filePath,
	 * always labelled image/png. The URL is built from the user name in QliqPreferences, while the
	 * body carries the qliqId argument.
	 */
	@SuppressWarnings("deprecation")
	public static boolean setAvatar(String qliqId, String passwordBase64, String filePath) throws Exception {
		Log.i(TAG, "Sending avatar to the server", new Object[0]);

		JSONObject dataDict = new JSONObject();
		dataDict.put("password", passwordBase64);
		dataDict.put("username", qliqId);

		JSONObject messageDict = new JSONObject();
		messageDict.put("Data", dataDict);

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("Message", messageDict);

		// keep the password out of the log
		String loggedJson = jsonObj.toString();
		if (!TextUtils.isEmpty(passwordBase64)) {
			loggedJson = loggedJson.replace(JSONObject.quote(passwordBase64), "\"[blocked]\"");
		}
		Log.e(TAG, "Set avatar json: " + loggedJson, new Object[0]);
		
		MediaFile media = new MediaFile();
		media.filePath = filePath;
		media.mimeType = "image/png";

		String result = new RestClient(ServerApi.getSetAvatarUrl(QliqPreferences.getUserName())).execute(jsonObj.toString(), media);

		if (!TextUtils.isEmpty(result)) {
			JSONObject resultDict = new JSONObject(result);
			JSONObject messageDict2 = resultDict.getJSONObject("Message");

			if (messageDict2.has("Error")) {
				Log.e(TAG, "Error while setting the avatar: " + filePath +
						" Error Message: " + result, new Object[0]);
				return false;
			}

			Log.i(TAG, filePath + " was successfully sent to the server", new Object[0]);
			Log.i(TAG, "Response = " + result, new Object[0]);

			try {
				messageDict2.getJSONObject("Data");
			} catch (Exception e) {
				Log.e(TAG, "Cannot parse web server's response for set avatar: " + e, new Object[0]);
				return false;
			}
		}
		
		return true;
	}
}
