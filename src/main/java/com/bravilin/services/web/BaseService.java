/*
 * Base for services that exchange JSON bodies of the form {"Message":{"Data":{...}}} with the
 * server. The get overloads build a body with createBody, which logs it with the password masked
 * and can validate it against a schema named after the service URL. They then hand the body to
 * execute, which posts it synchronously and either records the server's error in mResult or passes
 * the reply's "Data" to processData, the hook subclasses override. Result describes an outcome,
 * with negative codes for local network failures and codes from 10000 up for local JSON failures.
 * Per-user "data retrieved" flags live in the default shared preferences.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravilin.QliqPreferences;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.utils.Log;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class which holds service call result. All data retrieving
 * services are derived from this class.
 */
public class BaseService implements QliqJsonSchemaHeader {
    private static final String TAG = "BaseService";
    public boolean mCanceled;
    public String mCustomServerUrl;
    protected Context mContext;

    public static final int INVALID_CREDENTIALS_ERROR = 100;
    public static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Assigned by execute only when the reply holds an Error; a successful or empty reply leaves
     * the earlier value in place.
     */
    public Result mResult;

    public BaseService() {
        mCanceled = false;
    }

    /**
     * Makes all requests with the given request tag canceled.
     * @param client instance of OkHttpClient
     * @param tag - the request tag
     */
    public static void cancelCallWithTag(OkHttpClient client, String tag) {
        // Queued and running calls are checked separately, so both calls not yet started and calls
        // in flight get cancelled. tag must not be null, since equals is called on it.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Converts the IOException through setResponseException, so a SocketTimeoutException becomes
     * TIMEOUT_ERROR. Nothing is reported when callback is null.
     */
    protected static void onFailure(Request request, IOException e, ResultCallback callback) {
        if (callback != null) {
            Result result = new Result();
            result.setResponseException(e);
            callback.onResponse(result);
        }
    }

    /**
     * Handles the Data dictionary of a successful response; derived classes override it.
     *
     * @param dataDict Data dictionary from JSON response
     */
    protected void processData(JSONObject dataDict) throws JSONException {
    }

    public JSONObject createBody(String qliqId, String passwordBase64, String requestSchemaName) throws Exception {
        return createBody(qliqId, passwordBase64, null, requestSchemaName);
    }

    /**
     * screenName, when given, is sent as "qliq_id". With requestSchemaName null the body is not
     * validated; otherwise a body that fails validation makes validateBody throw IOException
     * before anything is sent.
     */
    public JSONObject createBody(String qliqId, String passwordBase64, String screenName, String requestSchemaName) throws Exception {
        JSONObject dataDict = new JSONObject();
        dataDict.put("username", qliqId);
        dataDict.put("password", passwordBase64);
        dataDict.put("device_uuid", Device.getUuid(mContext));
        if (screenName != null) {
            dataDict.put("qliq_id", screenName);
        }

        JSONObject messageDict = new JSONObject();
        messageDict.put("Data", dataDict);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("Message", messageDict);

        logJson(jsonObj, passwordBase64);

        // Validate body against JSON schema, if any
        if (requestSchemaName != null) {
            validateBody(requestSchemaName, jsonObj);
        }

        return jsonObj;
    }

    public boolean get(String qliqId, String passwordBase64, String screenName, String serviceURL) throws Exception {
        Log.i(TAG, serviceURL + " for:" + screenName, new Object[0]);
        // The schema name is derived from the service URL, so service "foo" is checked against
        // "foo_request.schema".
        return execute(qliqId, serviceURL, createBody(qliqId, passwordBase64, screenName, serviceURL + "_request.schema"));
    }

    public boolean get(String qliqId, String passwordBase64, String screenName, String serviceURL, boolean validateRequestBody) throws Exception {
        Log.i(TAG, serviceURL + " for:" + screenName, new Object[0]);
        return execute(qliqId, serviceURL, createBody(qliqId, passwordBase64, screenName, validateRequestBody ? serviceURL + "_request.schema" : null));
    }

    public boolean get(String qliqId, String passwordBase64, String serviceURL) throws Exception {
        Log.i(TAG, serviceURL, new Object[0]);
        return execute(qliqId, serviceURL, createBody(qliqId, passwordBase64, null, serviceURL + "_request.schema"));
    }

    public boolean get(String serviceURL, boolean validateRequestBody) throws Exception {
        Log.i(TAG, serviceURL, new Object[0]);
        // Spaces in the stored user name become %20, so "a b" becomes "a%20b". That encoded form
        // is used for both the URL and the body's "username".
        final String qliqId = QliqPreferences.getUserName().replace(" ", "%20");
        return execute(qliqId, serviceURL, createBody(qliqId, QliqPreferences.getPassword(), null, validateRequestBody ? serviceURL + "_request.schema" : null));
    }

    public boolean get(String qliqId, String passwordBase64, String screenName, String reason, String serviceURL) throws Exception {
        Log.i(TAG, serviceURL + " for:" + screenName, new Object[0]);
        JSONObject object = createBody(qliqId, passwordBase64, screenName, serviceURL + "_request.schema");
        // "reason" is added after createBody has run its validation, so the schema check never
        // sees it.
        JSONObject data = object.getJSONObject("Message").getJSONObject("Data");
        data.put("reason", reason);
        return execute(qliqId, serviceURL, object);
    }

    /**
     * Returns false when the reply carries "Error" (error_code and error_msg go into mResult) or
     * when "Data" is missing or processData throws JSONException. Returns true for a processed
     * reply, and also for an empty or null one. A reply that is not JSON, lacks "Message", or has
     * an Error without both fields throws to the caller.
     */
    public boolean execute(String qliqId, String serviceURL, JSONObject jsonDict) throws Exception {
        String result = new RestClient(ServerApi.geUrl(qliqId, serviceURL)).execute(jsonDict.toString());

        if (!TextUtils.isEmpty(result)) {

            JSONObject resultDict = new JSONObject(result);

            JSONObject messageDict = resultDict.getJSONObject("Message");
            if (messageDict.has("Error")) {

                Log.e(TAG, " Error Message: " + result, new Object[0]);

                JSONObject errorDict = messageDict.getJSONObject("Error");
                mResult = new Result();
                mResult.errorCode = errorDict.getInt("error_code");
                mResult.errorMessage = errorDict.getString("error_msg");
                return false;
            } else {
                try {
                    processData(messageDict.getJSONObject("Data"));
                    Log.i(TAG, "Successfully parsed " + serviceURL + " response from the server", new Object[0]);
                } catch (JSONException e) {
                    Log.e(TAG, "Cannot parse " + serviceURL + " response from the server", e);
                    return false;
                }
            }
        }
        return true;
    }


    public interface ResultCallback {
        void onResponse(Result result);
    }


    /**
     * Outcome of a server request: network or HTTP status and server error.
     */

    public static class Result {
        public static final int JSON_PARSING_ERROR = 10000;
        public static final int JSON_SCHEMA_VALIDATION_FAILED = 10001;
        public static final int REQUEST_SENDING_ERROR = -100;
        public static final int UNKNOWN_NETWORK_ERROR = -99;
        public static final int TIMEOUT_ERROR = -4;
        public int networkErrorOrHttpStatus = 0;
        public int errorCode = 0;
        public String errorMessage;

        /**
         * 0 (the default) and 200 both count as no network error. For example, status
         * TIMEOUT_ERROR (-4) or 500 is an error, and so is status 200 with errorCode 7.
         */
        public boolean isError() {
            return networkErrorOrHttpStatus != 0 && networkErrorOrHttpStatus != 200
                    || errorCode != 0;
        }

        public boolean isNetworkOrHttpError() {
            return networkErrorOrHttpStatus != 0 && networkErrorOrHttpStatus != 200;
        }

        public void populateFromJsonMessage(JSONObject jMessage) {
            // HTTP success is marked before the error is read. A message with a malformed Error
            // therefore ends as status 200 with errorCode JSON_PARSING_ERROR, and isError returns
            // true.
            this.networkErrorOrHttpStatus = 200; // successfully processed (just from JSON perspective)
            if (jMessage.has("Error")) {
                try {
                    JSONObject jError = jMessage.getJSONObject("Error");
                    errorCode = jError.getInt("error_code");
                    errorMessage = jError.getString("error_msg");
                } catch (JSONException e) {
                    setErrorCode(JSON_PARSING_ERROR);
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only the two JSON codes get a fixed message; any other code keeps the existing
         * errorMessage.
         */
        void setErrorCode(int errorCode) {
            this.errorCode = errorCode;

            switch (errorCode) {
                case JSON_PARSING_ERROR: {
                    this.errorMessage = "Cannot parse JSON Error object";
                    break;
                }
                case JSON_SCHEMA_VALIDATION_FAILED:
                    this.errorMessage = "JSON schema validation failed";
                    break;
            }
        }

        /**
         * REQUEST_SENDING_ERROR is neither 0 nor 200, so isNetworkOrHttpError returns true
         * afterwards.
         */
        public void setRequestException(Throwable t) {
        	this.networkErrorOrHttpStatus = REQUEST_SENDING_ERROR;
        	errorMessage = t.getLocalizedMessage();
		}
        
        // Setup from exception (network or http errors)
        void setResponseException(Throwable t) {
            // A JSONException sets errorCode, a timeout sets the network status, and anything else
            // goes through setErrorCode(-1), which sets only the code. In every case errorMessage
            // ends up as the exception's message, replacing any fixed text.
            if (t instanceof JSONException) {
                errorCode = JSON_PARSING_ERROR;
            } else if (t instanceof SocketTimeoutException) {
                networkErrorOrHttpStatus = TIMEOUT_ERROR;
            } else {
                setErrorCode(-1);
            }
            errorMessage = t.getLocalizedMessage();
        }
    }

    /**
     * Never returns false; a body that fails the named schema is logged and reported by
     * IOException.
     */
    protected boolean validateBody(String schemaName, JSONObject jsonBody) throws IOException {
        if (!JSONSchemaValidator.validate(jsonBody.toString(), schemaName, mContext)) {
            Log.e(TAG, "Invalid JSON: " + schemaName, new Object[0]);
            throw new IOException("Invalid JSON: " + schemaName);
        }

        return true;
    }

    /**
     * Logs the request JSON with the password blocked out.
     */
    protected void logJson(JSONObject jsonDict, String passwordBase64) {
        // log jsonDict without passwordBase64
        if (TextUtils.isEmpty(passwordBase64)) {
            Log.v(TAG, "json request: " + jsonDict.toString(), new Object[0]);
        } else {
            Log.v(TAG, "json request: " +  jsonDict.toString().replace(JSONObject.quote(passwordBase64), "\"[blocked]\""), new Object[0]);
        }
    }

    public boolean isDataRetrieved(String qliqid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The key joins the user id with the runtime class's simple name, so each subclass keeps
        // its own flag per user, such as "u1_AllContactsService". An unset key reads as false.
        String keyName = qliqid + "_" + getClass().getSimpleName();
        return prefs.getBoolean(keyName, false);
    }

    public void setDataRetrieved(String qliqid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = prefs.edit();
        String keyName = qliqid + "_" + getClass().getSimpleName();
        edit.putBoolean(keyName, true);
        // commit writes synchronously, so the flag is stored by the time this returns.
        edit.commit();
    }

    /**
     * Within this class, mResult is assigned only by execute on an error reply, so this can return
     * null.
     */
    public Result getRequestResult() {
        return mResult;
    }

}
