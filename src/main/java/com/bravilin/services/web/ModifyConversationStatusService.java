/*
 * Sends the muted state of one conversation to the server asynchronously, through the
 * application's shared OkHttp client and a request builder that carries the API key. The outcome
 * reaches the optional callback as a Result, delivered on an OkHttp worker thread. A Result with
 * no errorCode or errorMessage set means success. Network failures, server "Error" replies, parse
 * failures and request-building failures all become an errorMessage or an errorCode on the same
 * Result type.
 */
package com.bravilin.services.web;

import android.content.Context;

import com.bravilin.QliqApplication;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.utils.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

import org.acra.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyConversationStatusService extends BaseService implements QliqJsonSchemaHeader {
    private static final String TAG = "ModifyConversationStatusService";

    public ModifyConversationStatusService(Context context) {
        this.mContext = context;
    }

    /**
     * The flag is sent as "muted" for a single conversation, wrapped in a one-element
     * "conversations" array.
     */
    public void enqueue(final String username, final String password, final String convUuid,
                        final boolean flag, final ResultCallback callback) {
        String requestJson = null;
        try {
            JSONObject data = new JSONObject();

            data.put("username", username);
            data.put("password", password);
            data.put("device_uuid", Device.getUuid(mContext));

            JSONArray jsonArray = new JSONArray();

            JSONObject convUuidObject = new JSONObject();
            convUuidObject.put("conversation_uuid", convUuid);
            convUuidObject.put("muted", flag);

            jsonArray.put(convUuidObject);

            data.put("conversations", jsonArray);

            JSONObject jsonMessageData = new JSONObject();
            jsonMessageData.put("Data", data);

            JSONObject json = new JSONObject();
            json.put("Message", jsonMessageData);

            requestJson = json.toString();
            logJson(json, password);

            // The body is posted with MEDIA_TYPE_JSON, which comes from the implemented schema
            // header interface.
            Request request = RestClient.newRequestBuilderWithApiKey()
                    .url(ServerApi.geModifyConversationStatusUrl(username))
                    .post(RequestBody.create(MEDIA_TYPE_JSON, requestJson))
                    .build();

            QliqApplication.getApp().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Result result = new Result();
                    result.errorMessage = e.getMessage();
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Result result = new Result();
                    try {
                        // The body is read before the try block's finally closes the response, and
                        // the response is closed on every path including the early return.
                        final String jsonResponse = response.body().string();
                        JSONObject jsonResponseObject = new JSONObject(jsonResponse);
                        JSONObject jsonMessage = jsonResponseObject.getJSONObject("Message");
                        // Both error_code and error_msg are required. If either is missing, the
                        // exception falls through to the catch, which records only a message.
                        if (jsonMessage.has("Error")) {
                            Log.e(TAG, " Error Message: " + jsonResponse);
                            JSONObject jsonError = jsonMessage.getJSONObject("Error");

                            result.errorCode = jsonError.getInt("error_code");
                            result.errorMessage = jsonError.getString("error_msg");

                            if (callback != null) {
                                callback.onResponse(result);
                            }
                            return;
                        }
                    } catch (Throwable e) {
                        // This covers a non-JSON body or a missing "Message". The callback is then
                        // called after the finally, with the exception text as the errorMessage.
                        result.errorMessage = e.getMessage();
                    } finally {
                        if (response != null) {
                            IOUtils.safeClose(response);
                        }
                    }
                    // A reply without "Error" reaches this point with an empty Result, which is
                    // the success case.
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        } catch (Throwable e) {
            // This catches failures that happen before the call is enqueued, such as while
            // building the JSON or the request, and reports them through the same callback.
            if (callback != null) {
                Result result = new Result();
                result.errorMessage = e.getMessage();
                callback.onResponse(result);
            }
        }
    }
}
