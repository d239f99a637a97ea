/*
 * Fetches the user's own key pair from the server, waiting for the response text, and hands Data
 * to Crypto's saveKeysForUser together with the decoded account password. getKeyPair keeps the
 * base64 password in a field that storeKayPair reads, so the two must run in that order on one
 * instance. An invalid-credentials error logs the user out and throws, while empty, malformed or
 * unstorable responses make getKeyPair return false.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.Log;

import org.json.JSONObject;

public class GetKeyPairService extends BaseService
{
	private static final String TAG = "GetKeyPairService";
	/**
	 * Set by getKeyPair and decoded in storeKayPair; it is not passed as a parameter.
	 */
	String mBase64Pwd;


	public GetKeyPairService(Context context)
	{
		mContext = context;
	}

	public boolean getKeyPair(String username, String base64pwd, String qliqId) throws Exception
	{
		mBase64Pwd = base64pwd;
		Log.i(TAG, "Getting the key pair from the server for " + username);
		boolean isError = false;
		JSONObject body = createBody(username, base64pwd, qliqId, "get_key_pair_request.schema");

		String json = new RestClient(ServerApi.getKeyPairUrl(username)).execute(body.toString());

		// An empty or null response counts as a failure, and nothing is parsed.
		if (! TextUtils.isEmpty(json))
		{
			JSONObject dataObject;
			JSONObject responseJson = new JSONObject(json);
			JSONObject messageJson = responseJson.getJSONObject("Message");
			if (messageJson.has("Error"))
			{
				JSONObject errorDict;
				Log.e(TAG, " Error Message: " + json);

				errorDict = messageJson.getJSONObject("Error");
				// optString gives "" when error_code is absent, so a missing code never matches; a
				// numeric 100 in the JSON becomes "100" and does match.
				String errorCode = errorDict.optString("error_code");

				// Error code 100 means invalid credentials
				if (TextUtils.equals(errorCode, "100"))
				{
					// The saved credentials are erased before the exception is thrown, so they are
					// already gone when the caller sees the error.
					QliqConnect.logoutAndEraseSavedCredentials(mContext, null, "Logging out due to 'invalid credentials' error for get_key_pair");
					throw new RuntimeException(errorDict.optString("error_msg"));
				}
			}
			else
			{
				// The schema is checked only on responses without an Error object.
				if (! JSONSchemaValidator.validate(json, "get_key_pair_response.schema", mContext))
				{
					Log.e(TAG, "Invalid JSON message received");
					isError = true;
				}
				else
				{
					try
					{
						dataObject  = messageJson.getJSONObject("Data");
						storeKayPair(username, dataObject);
					}
					catch (Exception e)
					{
						// storeKayPair rethrows its failures, and here they turn into a false
						// return rather than an exception.
						Log.e(TAG, "Cannot parse key pair from the server", e);
						isError = true;
					}
				}
			}

		}
		else
		{
			isError = true;
		}

		return ! isError;
	}

	public void storeKayPair(String username, JSONObject dataDict) throws Exception
	{
		try
		{
			Log.i(TAG, "storeKayPair");
			String privateKey   = dataDict.getString("private_key");
			String publicKey = dataDict.getString("public_key");
			// The decoded plaintext password goes to saveKeysForUser with both keys exactly as the
			// server sent them.
			String password = new String(Base64.decode(mBase64Pwd, Base64.NO_WRAP));

			Crypto.getInstance().saveKeysForUser(username, password, privateKey, publicKey);

			Log.i(TAG, "Stored a new key pair from web server");
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			Log.i("storeKeyPair", "data end");
		}
	}
}
