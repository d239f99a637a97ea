/*
 * Fetches one group's key pair from the server in the background, checks both keys, re-encrypts
 * the private key under the "groupchat" passphrase, saves it on the local group record and reports
 * a Result to the caller's callback. getKeyPair stores the base64 password in a field, posts a
 * Message/Data JSON body and returns at once. Its OkHttp callback checks the response schema, then
 * either copies the server's error code or passes Data to storeKayPair. storeKayPair decodes that
 * same field, so it relies on getKeyPair having run first on this instance. ContactKeyPair is the
 * Result subtype that carries the stored keys.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.bravilin.QliqApplication;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.util.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class GetGroupKeyPairService extends BaseService
{
	private static final String TAG = "GetGroupKeyPairService";
	/**
	 * Written by getKeyPair and read later by storeKayPair on OkHttp's callback thread, where it
	 * is decoded to open the private key sent by the server.
	 */
	String mBase64Password;

	public GetGroupKeyPairService(Context context)
	{
		mContext = context;
	}

	/**
	 * The request body has the shape {"Message":{"Data":{"password","username","group_qliq_id"}}};
	 * the outcome arrives only through callback, on OkHttp's worker thread.
	 */
	public void getKeyPair(String username, String base64pwd, final String qliqId, final ResultCallback callback)
	{
		try
		{
			mBase64Password = base64pwd;

			Log.i(TAG, "Getting the group key pair from the server for " + username);

			JSONObject data = new JSONObject();
			data.put("password", base64pwd);
			data.put("username", username);
			data.put("group_qliq_id", qliqId);
			JSONObject result = new JSONObject();
			result.put("Data", data);

			JSONObject body = new JSONObject();
			body.put("Message", result);

			String requestBody = body.toString();
			logJson(body, base64pwd);

			Request request = RestClient.newRequestBuilderWithApiKey()
					.url(ServerApi.getGroupKeyPairUrl(username))
					.post(RequestBody.create(MEDIA_TYPE_JSON, requestBody))
					.build();
			QliqApplication.getApp().getOkHttpClient().newCall(request).enqueue(new Callback()
			{
				@Override
				public void onFailure(Call call, IOException e)
				{
					// A transport failure fills in only errorMessage; errorCode keeps whatever
					// default Result gives it.
					Result result = new Result();
					result.errorMessage = e.getMessage();
					if (callback != null)
					{
						callback.onResponse(result);
					}
				}

				@Override
				public void onResponse(Call call, Response response)
				{
					// Starts as an empty ContactKeyPair so the error branches below have an object
					// to fill; on success it is replaced by what storeKayPair returns.
					Result result = new ContactKeyPair();
					try
					{
						String responseBody = response.body().string();
						JSONObject responseJson = new JSONObject(responseBody);
						// The schema is checked before reading Message. A failed check is logged,
						// and the callback gets a Result with errorCode -2.
						if (!JSONSchemaValidator.validate(responseBody, "json-schema/services/get_group_keypair_response.schema", mContext))
						{
							Log.e(TAG, "Invalid JSON message received");
							result.errorCode = -2;
							result.errorMessage = "Invalid JSON message received";
						}
						else
						{
							JSONObject messageJson = responseJson.getJSONObject("Message");
							if (messageJson.has("Error"))
							{
								Log.e(TAG, " Error Message: " + responseBody);
								JSONObject errorJson = messageJson.getJSONObject("Error");
								// getInt throws if error_code is missing, and the outer catch then
								// sets only errorMessage.
								result.errorCode = errorJson.getInt("error_code");
							}
							else
							{
								try
								{
									JSONObject dataDict = messageJson.getJSONObject("Data");
									result = storeKayPair(qliqId, dataDict);
								}
								catch (JSONException e)
								{
									Log.e(TAG, "Cannot parse group key pair from the server", e);
									result.errorCode = -3;
									result.errorMessage = e.getMessage();
								}
							}
						}

					}
					catch (Exception ex)
					{
						result.errorMessage = ex.getMessage();
					}
					finally
					{
						if (response != null)
						{
							// Runs on every path, including failed parsing, so the response body
							// is released before the callback fires.
							IOUtils.safeClose(response);
						}
					}

					if (callback != null)
					{
						callback.onResponse(result);
					}
				}
			});
		}
		catch (Throwable e)
		{
			if (callback != null)
			{
				Result result = new Result();
				result.errorMessage = e.getMessage();
				callback.onResponse(result);
			}
		}

	}


	/**
	 * Looks up the group, reads both keys, requires both to be non-empty, opens the private key
	 * with the decoded password and parses the public key, then re-encrypts and saves. It returns
	 * a ContactKeyPair with errorCode 0 only when the save succeeds; a missing group, a failed
	 * save or a failed re-encryption yields null.
	 */
	public ContactKeyPair storeKayPair(String qliqId, JSONObject dataDict) throws Exception
	{
		try
		{
			Log.i("storeKeyPair", "data");

			QliqGroup group = QliqGroupDAO.getGroupWithQliqId(qliqId);
			if (group == null)
			{
				Log.e(TAG, "Cannot get group from database: " + qliqId);
				return null;
			}

			String publicKey = dataDict.getString("public_key");
			String privateKey = dataDict.getString("private_key");

			String password = new String(Base64.decode(mBase64Password, Base64.NO_WRAP));


			// A missing key field has already thrown JSONException in getString, so this check
			// catches keys that are present but empty.
			if (TextUtils.isEmpty(privateKey) || TextUtils.isEmpty(publicKey))
			{
				throw new Exception("There is no key pair on the web server");
			}

			if (! Crypto.isValidPrivateKey(privateKey, password))
			{
				throw new Exception("Cannot open private key from the web server");
			}

			if (! Crypto.isValidPublicKey(publicKey))
			{
				throw new Exception("Cannot open public key from the web server");
			}

			// Stays null when the save fails or the re-encryption throws; both are logged here and
			// not rethrown.
			ContactKeyPair result = null;
			try
			{
				// Re-encrypt the private key with the local group chat password
				group.privateKey = Crypto.privateKeyToString(Crypto.getPrivateKeyFromString(privateKey, password), "groupchat");
				group.publicKey = publicKey;

				if (QliqGroupDAO.saveGroup(group))
				{
					result = new ContactKeyPair();
					result.qliqId = qliqId;
					// The key returned is the re-encrypted "groupchat" form, not the one the
					// server sent.
					result.privateKey = group.privateKey;
					result.publicKey = group.publicKey;
					result.errorCode = 0;
				}
				else
				{
					Log.e(TAG, String.format("Cannot save group: %s", qliqId));
				}
			}
			catch (Exception ex)
			{
				Logger.getLogger(GetMultiPartyService.class.getName()).log(Level.SEVERE, null, ex);
			}

			Log.i(TAG, "Stored a group key pair from web server");
			return result;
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

	public static class ContactKeyPair extends Result
	{
		public String qliqId;
		public String privateKey;
		public String publicKey;

		/**
		 * isEmpty ignores privateKey while isValid needs all three fields, so a pair that has
		 * qliqId and publicKey but no private key is neither empty nor valid.
		 */
		public boolean isEmpty()
		{
			return TextUtils.isEmpty(qliqId) || TextUtils.isEmpty(publicKey);
		}

		public boolean isValid()
		{
			return ! TextUtils.isEmpty(qliqId) && ! TextUtils.isEmpty(privateKey) && ! TextUtils.isEmpty(publicKey);
		}
	}
}
