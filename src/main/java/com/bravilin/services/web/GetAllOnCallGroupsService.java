/*
 * Fetches all on-call groups from the server, either on a background thread through enqueue or
 * directly through get. get posts the credentials as JSON through the app's OkHttp client and
 * parses the reply with Gson. It then sorts the groups, saves them through QliqGroupDAO and sends
 * a local broadcast so listeners reload. A per-user retrieved mark lets later non-forced calls
 * return early while saved groups exist. Failures in enqueue set a preference asking for a later
 * reload.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.OnCallGroups;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONObject;

public class GetAllOnCallGroupsService extends BaseService implements QliqJsonSchemaHeader {
    private final static String TAG = "GetAllOnCallGroupsService";

    public GetAllOnCallGroupsService(Context context) {
        mContext = context;
    }

    /**
     * Called with null when there are no credentials and with the thrown error otherwise; the
     * callback gets a Result carrying that exception.
     */
    private void handleResponseError(final ResultCallback callback, Throwable e) {

        QliqPreferences.setReloadOnCallGroups(true);

        if(callback != null) {
            Result result = new Result();
            result.setResponseException(e);
            callback.onResponse(result);
        }
    }

    public void enqueue(final ResultCallback callback) {
        final Credentials credentials = Session.getInstance().getCredentials();

        if (credentials != null) {
            // The callback runs on this new thread on success or failure, but on the caller's
            // thread when credentials are missing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This call always forces a refresh, so the cached early return in get
                        // never applies here.
                        Result result = get(credentials.getEmail(), credentials.getPasswordBase64(), true);

                        if(callback != null) {
                            callback.onResponse(result);
                        }
                    } catch (Throwable e) {
                        handleResponseError(callback, e);
                        Log.e(TAG, "Failed GetAllOnCallGroupsService response: " + e.toString());
                    }
                }
            }).start();

        } else {
            Log.e(TAG, "Invalid credentials");

            handleResponseError(callback, null);
        }
    }

    public Result get(String username, String base64pwd, boolean forceRefresh) throws Exception {
        boolean flag = false;

        Result result = new BaseService.Result();

        // Returns an empty Result with no request when this user is marked retrieved, no refresh
        // is forced and saved groups exist.
        if(isDataRetrieved(username) && !forceRefresh && (QliqGroupDAO.getOnCallGroups()!=null)){

            return result;
        }

        Log.i(TAG, "Get GetAllOnCallGroupsService");

        JSONObject body = createBody(username, base64pwd, null);
        Request request = RestClient.newRequestBuilderWithApiKey()
                .url(ServerApi.getAllOnCallGroupsUrl(username))
                .post(RequestBody.create(MEDIA_TYPE_JSON, body.toString())).build();

        // try-with-resources closes the response, including when the IOException below is thrown.
        try (Response response = QliqApplication.getApp().getOkHttpClient().newCall(request).execute()) {


            if (response.isSuccessful()) {
                String responseString = response.body().string();
                if (!TextUtils.isEmpty(responseString)) {

                    try {
                        OnCallGroups onCallGroups = new Gson().fromJson(responseString, OnCallGroups.class);

                        if (onCallGroups.message.error==null) {

                            // Sorting uses the groups' natural ordering, so they are saved already
                            // ordered.
                            Collections.sort(onCallGroups.message.groups);
                            QliqGroupDAO.saveOnCallGroups(onCallGroups);
                            Intent intent = new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
                            intent.putExtra("oncall",true);
                            QliqApplication.sendLocalBroadcast(intent);

                            Log.i(TAG, "Successfully parsed OnCallGroups from the server");
                        } else {
                            Log.e(TAG, " Error Message: " + responseString);
                            result.errorCode = onCallGroups.message.error.code;
                            result.errorMessage = onCallGroups.message.error.message;

                            // A server error leaves the data marked as not retrieved
                            return result;
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "Cannot parse OnCallGroups from the server", e);
                        result.setResponseException(e);
                        // A parse failure is reported in the result rather than thrown, and the
                        // flag keeps the data from being marked retrieved.
                        flag = true;
                    }
                }

            } else {
                // A non-2xx status is thrown, which enqueue turns into a reload request and an
                // error result.
                throw new IOException("Connection error " + response);
            }

        }

        // This point is reached after a saved response or an empty body, so both mark the data
        // retrieved.
        if(flag==false){
            setDataRetrieved(username);
        }

        return result;
    }
}
