/*
 * Downloads the user's contacts page by page with blocking HTTP calls and records which page to
 * fetch next, per username, in the default SharedPreferences. The constructor builds the request
 * envelope once. Each getPagedContacts call sets the page number inside it, posts it, checks the
 * reply against the get_all_contacts_response schema, hands the Data section to
 * AllContactsService.storeAllContactsData, and saves the next page number, or -1 once the last
 * page is stored. cancel sets a flag that new calls and the later steps of a running call check,
 * so a stopped call returns early without storing.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.bravilin.QliqApplication;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPagedContactsService extends BaseService {
    private static final String TAG = "GetPagedContactsService";

    /**
     * The username is appended to this prefix, so each user keeps a separate next-page value.
     */
    private static final String PREFERENCE_KEY = "GetPagedContactsService_lastPage_";

    static final int PAGE_SIZE = 200;

    private final OkHttpClient client;
    private boolean mCanceled = false;
    private String mCurrentUserName;
    /**
     * jsonDict wraps contentDict, so changing the page in contentDict changes the body that every
     * later request serializes.
     */
    private JSONObject jsonDict;
    private JSONObject contentDict;
    private String apiUrl;


    public GetPagedContactsService(Context context, String username, String base64pwd) {
        mContext = context;
        mCurrentUserName = username;
        this.client = QliqApplication.getApp().getOkHttpClient();

        try {
            contentDict = new JSONObject();
            contentDict.put("password", base64pwd);
            contentDict.put("username", username);
            contentDict.put("device_uuid", Device.getUuid(mContext));
            // The page size is fixed for every request; the page number is added per call.
            contentDict.put("per_page", PAGE_SIZE);
            // wrap Data
            JSONObject dataDict = new JSONObject();
            dataDict.put("Data", contentDict);
            // wrap Message
            jsonDict = new JSONObject();
            jsonDict.put("Message", dataDict);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        apiUrl =ServerApi.getPagedContactsUrl(mCurrentUserName);
    }

    private static String getPreferenceKey(String username) {
        return PREFERENCE_KEY + username;
    }

    /**
     * Any value of 0 or more counts as in progress, and only the -1 saved after the last page
     * reads as finished. With nothing stored, the default 0 also counts as in progress.
     */
    public static boolean isInProgress(Context context, String username ) {
        int page =  getNextPageNumber(context, username );
        return page >=0 ;
    }

    public void cancel() {
        mCanceled = true;
    }

    public static int getNextPageNumber(Context context, String username ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int nextPage = prefs.getInt(getPreferenceKey(username), 0);
        return  nextPage;
    }

    public static void saveNextPageNumber(Context context, String username, int page) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(getPreferenceKey(username), page).apply();
    }

    /**
     * Blocks on the network, so it must run off the main thread. It returns errorCode 0 when
     * canceled, when the reply fails the schema, or when its Data cannot be parsed, so isError()
     * being false does not alone mean the page was stored. currentPage and totalPages are set only
     * on success, and an empty body or a non-2xx status throws instead.
     */
    public Result getPagedContacts(int page) throws Exception {
        Result result = new Result();
        if (mCanceled) return result;

        Log.i(TAG, "Get paged contacts for the user: " + mCurrentUserName + " page: " + page + " pagesize: "+PAGE_SIZE);

        // Writes the page into the shared body; each call replaces the previous value.
        contentDict.put("page", page);

        Request request = RestClient.newRequestBuilderWithApiKey()
                .url(apiUrl)
                .addHeader("User-Agent", "qliq 2.0.0")
                .addHeader("Connection", "close")
                .post(RequestBody.create(MEDIA_TYPE_JSON, jsonDict.toString()))
                .build();
        long startRequestingTime = SystemClock.uptimeMillis();
        Response response = client.newCall(request).execute();
        // try-with-resources on the response closes it on every path, including the early cancel
        // return and the thrown exceptions.
        try (response) {
            if (response.isSuccessful()) {
                String replyJson = response.body().string();
                if (TextUtils.isEmpty(replyJson)) {
                    Log.e(TAG, "Request failed with http status: " + response.code());
                    throw new Exception("Connection error");
                }

                if ( mCanceled) return result;

                Log.i(TAG, "Request time: " + (SystemClock.uptimeMillis() - startRequestingTime) / 1000.0 + " sec");
                // A reply without a Message object throws JSONException out of this method,
                // outside the inner catch.
                JSONObject jsonObject = new JSONObject(replyJson).getJSONObject("Message");

                if ( jsonObject.has("Error")) {
                    Log.e(TAG, " Error Message: " + replyJson);
                    // The server's error_code becomes the result's errorCode, so isError() reports
                    // it; nothing is stored and the page number is not advanced.
                    result.errorCode = jsonObject.getJSONObject("Error").getInt("error_code");
                } else if ( !JSONSchemaValidator.validate(replyJson, "get_all_contacts_response.schema", mContext)) {
                    Log.e(TAG, "Invalid response message for get_paged_contacts");
                } else if ( !mCanceled) {
                    try {
                        JSONObject responseData = jsonObject.getJSONObject("Data");

                        startRequestingTime = SystemClock.uptimeMillis();

                        AllContactsService.storeAllContactsData(responseData, mCurrentUserName);

                        Log.i(TAG, "Storing time: " + (SystemClock.uptimeMillis() - startRequestingTime) / 1000.0 + " sec");

                        int maxPages = responseData.getInt("total_pages");
                        result.errorCode = 0;
                        result.currentPage = page;
                        result.totalPages = maxPages;

                        // Example with total_pages 3: page 1 saves 2, page 2 saves 3, and page 3
                        // becomes -2, then -1, which marks the download finished.
                        if ( page >= maxPages ) {
                            page = -2; // becomes -1 (done) after the increment below
                        }
                        page += 1;
                        saveNextPageNumber(mContext, mCurrentUserName, page);
                        Log.i(TAG, "Successfully parsed all contacts from the server");

                    } catch (JSONException e) {
                        Log.e(TAG, "Cannot parse all contacts from the server", e);
                    }
                }
            } else {
                throw new IOException("Connection error " + response);
            }
        }
        return result;
    }

    public static class Result {
        public int errorCode;
        public int currentPage;
        public int totalPages;

        /**
         * Only a nonzero errorCode counts as an error; several paths in getPagedContacts return
         * without setting it.
         */
        public boolean isError() {
            return errorCode != 0;
        }

    }
}
