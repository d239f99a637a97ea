/*
 * Fetches one multiparty chat from the server in the background, stores it locally with its
 * private key re-encrypted under the "groupchat" passphrase, broadcasts the change and reports a
 * Result to a callback. enqueue keeps the base64 password in a field that the instance
 * storeMultiPartyData passes to the static storeMultiPartyData, which also takes an explicit
 * password and an optional local participant list. The static method builds a new MultiParty from
 * the Data object, saves it, and only then decrypts and forwards any structured attachments
 * embedded in Data. On server error 105 the callback instead marks the local multiparty as unable
 * to message.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.bravilin.QliqApplication;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.MultiParty;
import com.bravilin.models.qliqconnect.StructuredAttachment;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.MultiPartyDAO;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMultiPartyService extends BaseService
{
	private static final String TAG = "GetMultiPartyService";

	/**
	 * Set by enqueue and read on the OkHttp callback thread when the response is stored.
	 */
	private String mBase64Password;

	public GetMultiPartyService(Context context)
	{
		mContext = context;
	}

	/**
	 * The attachment body is itself a full JSON message, and the attachments are parsed from its
	 * Message.Data; a body that is not JSON throws JSONException, which the caller catches for
	 * that one item.
	 */
	private static void processMessageFromStructuredAttachment(String body) throws JSONException
	{
		ArrayList<StructuredAttachment> attachments = ChatMessage.parseOptionalStructuredAttachments(new JSONObject(body).getJSONObject("Message").getJSONObject("Data"));
		if (attachments != null)
		{
			QliqConnect.processStructuredAttachments(attachments);
		}
	}


	/**
	 * Each attachment is handled on its own, so one that can't be parsed or decrypted is logged
	 * and the loop goes on to the next; privateKey must already be the "groupchat"-encrypted form,
	 * because that is the passphrase used to open it.
	 */
	private static void processOptionalStructuredAttachments(JSONObject dataDict, String privateKey)
	{
		JSONArray optAttachments = dataDict.optJSONArray("structured_attachments");
		if (optAttachments != null)
		{
			for (int i = 0; i < optAttachments.length(); i++)
			{
				try
				{
					JSONObject attachmentDict = optAttachments.getJSONObject(i);
					String body = attachmentDict.getString("body");
					String contentType = attachmentDict.getString("content_type");
					// Binary attachments are encrypted with the multiparty's key
					if (TextUtils.equals(contentType, "application/octet-stream"))
					{
						try
						{
							body = Crypto.decryptWithKeyFromBase64(body, privateKey, "groupchat");
						}
						catch (Exception e)
						{
							// Setting body to null makes the emptiness check below skip this
							// attachment.
							body = null;
							Logger.getLogger(GetMultiPartyService.class.getName()).log(Level.SEVERE, "Could not decrypt MP's structured attachment", e);
						}
					}
					// Bodies of any other content type are used as they arrived, without
					// decryption.
					if (! TextUtils.isEmpty(body))
					{
						processMessageFromStructuredAttachment(body);
					}
				}
				catch (JSONException e)
				{
					Log.e(TAG, "Cannot parse structured attachment from MP response: '" + dataDict.toString() + "'", e);
				}
			}
		}
	}

	/**
	 * A false return from the save becomes a JSONException, so enqueue's inner catch reports it as
	 * JSON_PARSING_ERROR.
	 */
	private void storeMultiPartyData(JSONObject dataDict) throws JSONException
	{
		// isNew is false and no local participants are given, so ownership comes from any stored
		// record and the participants come from the response.
		if (storeMultiPartyData(dataDict, null, mBase64Password, false))
		{
			QliqConnect.broadcastMultipartyChange(mContext, dataDict.getString("qliq_id"), 0);
		}
		else
		{
			throw new JSONException("Could not store multiparty " + dataDict.optString("qliq_id"));
		}
	}

	public void enqueue(String username, String base64pwd, final String multipartyQliqId, final ResultCallback callback)
	{
		try
		{
			mBase64Password = base64pwd;

			Log.i(TAG, "Get multiparty request for:" + multipartyQliqId);

			JSONObject data = new JSONObject();
			data.put("password", base64pwd);
			data.put("username", username);
			data.put("multiparty_qliq_id", multipartyQliqId);
			JSONObject result = new JSONObject();
			result.put("Data", data);

			JSONObject body = new JSONObject();
			body.put("Message", result);

			String requestBody = body.toString();
			logJson(body, base64pwd);

			Request request = RestClient.newRequestBuilderWithApiKey()
					.url(ServerApi.getMultiPartyUrl(username))
					.post(RequestBody.create(MEDIA_TYPE_JSON, requestBody))
					.build();
			OkHttpClient client = QliqApplication.getApp().getOkHttpClient();
			client.newCall(request).enqueue(new Callback()
			{
				@Override
				public void onFailure(Call call, IOException e)
				{
					BaseService.onFailure(request, e, callback);
				}

				@Override
				public void onResponse(Call call, Response response)
				{
					Result result = new Result();
					try
					{
						// The HTTP status is recorded first, so it is still reported if reading or
						// parsing the body fails.
						result.networkErrorOrHttpStatus = response.code();
						JSONObject dataObject;
						String responseBody = response.body().string();
						JSONObject responseJson = new JSONObject(responseBody);
						JSONObject messageJson = responseJson.getJSONObject("Message");
						if (messageJson.has("Error"))
						{
							Log.e(TAG, " Error Message: " + responseBody);
							result.populateFromJsonMessage(messageJson);
							// Error 105 clears canMessage on the stored multiparty, and it
							// broadcasts only when the flag actually changes, so a repeated 105
							// causes no second broadcast.
							if (result.errorCode == 105)
							{
								MultiParty multiParty = MultiPartyDAO.getMultiParty(multipartyQliqId);
								if (multiParty != null)
								{
									if (multiParty.canMessage)
									{
										multiParty.canMessage = false;
										MultiPartyDAO.saveMultiParty(multiParty);
										QliqConnect.broadcastMultipartyChange(mContext, multipartyQliqId, 0);
									}
								}
							}
						}
						else
						{
							// The schema is applied only to responses without an Error object.
							if (! JSONSchemaValidator.validate(responseBody, "get_multiparty_response.schema", mContext))
							{
								Log.e(TAG, "Invalid JSON get_multiparty_response message received");
								result.setErrorCode(Result.JSON_SCHEMA_VALIDATION_FAILED);

							}
							else
							{
								try
								{
									dataObject = messageJson.getJSONObject("Data");
									GetMultiPartyService.this.storeMultiPartyData(dataObject);
									// Reached only when no JSONException was thrown, which means
									// the save reported success.
									result.errorCode = 0;
									Log.i(TAG, "Successfully parsed get_multiparty_response from the server");
								}
								catch (JSONException e)
								{
									Log.e(TAG, "Cannot parse get_multiparty_response from the server: '" + responseBody + "'", e);
									result.setErrorCode(Result.JSON_PARSING_ERROR);
								}
							}
						}
					}
					catch (Exception e)
					{
						// Any other failure, such as a body that is not JSON or a missing Message,
						// is recorded through setResponseException.
						result.setResponseException(e);
					}
					finally
					{
						if (response != null)
						{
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
			// Failures before enqueue report to the callback on the caller's own thread.
			if (callback != null)
			{
				Result result = new Result();
				result.errorMessage = e.getMessage();
				callback.onResponse(result);
			}
		}
	}

	/**
	 * Returns true only when the re-encryption and the save both succeed; JSONException from
	 * reading required fields is rethrown, and other failures return false. With isNew false, an
	 * existing record's isOwner is carried over; for example, a stored record with isOwner true
	 * gives a saved multiparty with isOwner true, while with no stored record it stays false.
	 */
	static boolean storeMultiPartyData(JSONObject dataDict, List<String> localParticipants, String base64Password, boolean isNew) throws JSONException
	{
		boolean ok = true;
		try
		{

			if (! isNew)
			{
				MultiParty existing = MultiPartyDAO.getMultiParty(dataDict.getString("qliq_id"));
				if (existing != null)
				{
					isNew = existing.isOwner;
				}
			}

			Log.i("storeMultiPartyData", "data");
			// A fresh object replaces the stored one, and canMessage is reset to true, so a
			// multiparty cleared after error 105 becomes messageable again after a successful
			// fetch.
			MultiParty multiParty = new MultiParty();
			multiParty.name = dataDict.optString("multiparty_name");
			multiParty.qliqId = dataDict.getString("qliq_id");
			multiParty.sipUri = dataDict.getString("sip_uri");
			multiParty.privateKey = dataDict.getString("private_key");
			multiParty.publicKey = dataDict.getString("public_key");
			multiParty.isOwner = isNew;
			multiParty.canMessage = true;
			// When localParticipants is given, the response's participants array is never read and
			// need not be present.
			if (localParticipants == null)
			{
				JSONArray participantsArray = dataDict.getJSONArray("participants");
				multiParty.participants = new ArrayList<MultiParty.Participant>(participantsArray.length());

				for (int i = 0; i < participantsArray.length(); i++)
				{
					JSONObject participantDict = participantsArray.getJSONObject(i);
					MultiParty.Participant participant = new MultiParty.Participant();
					// Each participant must have qliq_id, while a missing role becomes "".
					participant.qliqId = participantDict.getString("qliq_id");
					participant.role = participantDict.optString("role");
					multiParty.participants.add(participant);
				}
			}
			else
			{
				multiParty.participants = new ArrayList<MultiParty.Participant>(localParticipants.size());
				for (String participantId : localParticipants)
				{
					multiParty.addParticipant(participantId);
				}
			}

			String password = new String(Base64.decode(base64Password, Base64.NO_WRAP));

			try
			{
				// Re-encrypt the private key with the local group chat password
				multiParty.privateKey = Crypto.privateKeyToString(Crypto.getPrivateKeyFromString(multiParty.privateKey, password), "groupchat");
				if (! MultiPartyDAO.saveMultiParty(multiParty))
				{
					ok = false;
					Log.e(TAG, String.format("Cant save qliqGroup: %s", multiParty));
				}
			}
			catch (Exception ex)
			{
				// Exceptions from re-encryption or saving are logged and count as a failed store;
				// they are not rethrown.
				ok = false;
				Logger.getLogger(GetMultiPartyService.class.getName()).log(Level.SEVERE, null, ex);
			}

			// Attachments are processed only after a successful save, using the re-encrypted key.
			if (ok)
			{
				processOptionalStructuredAttachments(dataDict,
						multiParty.privateKey);
			}
			return ok;
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
			throw e;
		}
		finally
		{
			Log.i("process group info", "data end");
		}
	}
}
