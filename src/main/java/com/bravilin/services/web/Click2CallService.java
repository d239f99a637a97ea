/*
 * Asks the server, asynchronously, to connect a caller and a callee phone number. enqueue builds
 * the usual {"Message":{"Data":{...}}} body with the user name, the token as password and the
 * device id. It posts the body with the application's shared OkHttpClient and reports the outcome
 * to the optional callback as a Result. Server errors fill errorCode and errorMessage, while
 * network and parsing failures fill only errorMessage.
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
import org.json.JSONObject;

/**
 * Implements click2call service
 */
public class Click2CallService extends BaseService implements QliqJsonSchemaHeader {

    private static final String TAG = "Click2CallService";

    public Click2CallService(Context context) {
        mContext = context;
    }

    /**
     * Returns at once. The callback runs later on an OkHttp worker thread rather than on the
     * caller's thread, and is skipped whenever it is null.
     */
    public void enqueue(final String username, final String token,
                        final String callerPhoneNumber,
                        final String calleePhoneNumber,
                        final BaseService.ResultCallback callback) {
        try {
            JSONObject dataDict = new JSONObject();
            dataDict.put("username", username);
            dataDict.put("password", token);
            dataDict.put("device_uuid", Device.getUuid(mContext));
            dataDict.put("caller", callerPhoneNumber);
            dataDict.put("callee", calleePhoneNumber);

            JSONObject messageDict = new JSONObject();
            messageDict.put("Data", dataDict);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Message", messageDict);

            String json = jsonObj.toString();

            // The token sits in the "password" field, so it is the value masked in the log.
            logJson(jsonObj, token);

            Request request = RestClient.newRequestBuilderWithApiKey()
                    .url(ServerApi.getClick2CallUrl(username))
                    .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                    .build();

            QliqApplication qliqApplication = QliqApplication.getApp();
            qliqApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures leave errorCode and the status at 0, so only errorMessage
                    // describes them.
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
                        // The body is read as text whatever the HTTP status; a non-JSON body or a
                        // missing "Message" lands in the catch below.
                        String responseStr = response.body().string();
                        JSONObject resultDict = new JSONObject(responseStr);
                        JSONObject messageDict = resultDict.getJSONObject("Message");
                        if (messageDict.has("Error")) {
                            Log.e(TAG, " Error Message: " + responseStr, new Object[0]);
                            JSONObject errorDict = messageDict.getJSONObject("Error");
                            result.errorCode = errorDict.getInt("error_code");
                            result.errorMessage = errorDict.getString("error_msg");
                            if (callback != null) {
                                callback.onResponse(result);
                            }
                            // The finally block still closes the response before this return takes
                            // effect.
                            return;
                        }

                    } catch (Throwable e) {
                        // Catching Throwable turns any parsing failure into a Result with only
                        // errorMessage set, which is passed on below.
                        result.errorMessage = e.getMessage();
                    } finally {
                        if (response != null) {
                            IOUtils.safeClose(response);
                        }
                    }
                    // Reached on success with an empty Result, or after a parsing failure with
                    // errorMessage set.
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        } catch (Throwable e) {
            // Covers failures while the request is built, such as a JSONException from put, before
            // anything is enqueued.
            if (callback != null) {
                Result result = new Result();
                result.errorMessage = e.getMessage();
                callback.onResponse(result);
            }
        }
    }

}
