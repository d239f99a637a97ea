/*
 * Requests one group's details from the server asynchronously and reports the outcome through an
 * optional ResultCallback. enqueue skips the request when data was already retrieved for the
 * account, unless forced. Otherwise it keeps the credentials and group id in fields and posts the
 * request with OkHttp. The response callback validates the reply and calls storeGroupInfoData.
 * When saving reports a new group, the members of that group are fetched synchronously on the
 * callback thread before the result is delivered.
 */
package com.bravilin.services.web;

import android.content.Context;

import com.bravilin.QliqApplication;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.utils.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

import org.acra.util.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GroupInfo service handles the retrieval of the information about one of the user's groups.
 */
public class GetGroupInfoService extends BaseService implements QliqJsonSchemaHeader {

    private static final String TAG = GetGroupInfoService.class.getSimpleName();

    /**
     * Set by enqueue and read later on the OkHttp callback thread: mQliqId for error 103, and the
     * name and password for a new group's member fetch.
     */
    private String mQliqId;
    private String mBase64Password;
    private String mUserName;

    public GetGroupInfoService(Context context) {
        mContext = context;
    }

    public void enqueue(final String username,
                        final String base64Password,
                        String groupQliqId,
                        boolean forceRetrieve,
                        final ResultCallback callback) {
        try {
            Result result = new Result();

            // The skip is keyed only by user name, not by group id; the callback then receives a
            // fresh Result that this method has not filled.
            if (isDataRetrieved(username) && !forceRetrieve) {
                if (callback != null) {
                    callback.onResponse(result);
                }
                return;
            }

            this.mUserName = username;
            this.mBase64Password = base64Password;
            this.mQliqId = groupQliqId;
            Log.i(TAG, "Get group info request for:" + groupQliqId,new Object[0]);
            JSONObject message = createBody(username, base64Password, groupQliqId, null);
            String parameters = message.toString();

            logJson(message, base64Password);

            Request request = RestClient.newRequestBuilderWithApiKey()
                    .url(ServerApi.getGroupInfoUrl(username))
                    .post(RequestBody.create(MEDIA_TYPE_JSON, parameters))
                    .build();

            // enqueue returns at once, and both callbacks below run on an OkHttp worker thread
            // rather than on the caller's thread.
            QliqApplication.getApp().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network-level failure only errorMessage is filled; errorCode keeps
                    // whatever value a new Result starts with.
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
                        // Any failure while reading or parsing the body, or a Message missing an
                        // expected key, falls to the catch below, which records only errorMessage.
                        String responseMessage = response.body().string();
                        JSONObject jsonObj = new JSONObject(responseMessage).getJSONObject("Message");

                        if (jsonObj.has("Error")) {
                            Log.e(TAG, " Error Message: " + responseMessage, new Object[0]);
                            JSONObject error = jsonObj.getJSONObject("Error");
                            result.errorCode = error.getInt("error_code");
                            result.errorMessage = error.getString("error_msg");

                            // For error code 103 the group is passed to
                            // handleRemovalOfGroupFromContacts, using mQliqId as it stands when
                            // this runs.
                            if (result.errorCode == 103){
                                QliqGroupDAO.handleRemovalOfGroupFromContacts(mQliqId);
                            }
                        } else {
                            if (!JSONSchemaValidator.validate(responseMessage, "get_group_info_response.schema", mContext)) {
                                // Codes set here: -2 when the reply fails the schema, -3 when
                                // storing throws JSONException, and 0 after a successful store.
                                result.errorCode = -2;
                                Log.e(TAG, "Invalid JSON group_info message received", new Object[0]);
                            } else {
                                try {
                                    JSONObject dataDict = jsonObj.getJSONObject("Data");
                                    // errorCode 0 is set only after this returns. A non-JSON
                                    // exception from the member fetch jumps to the outer catch, so
                                    // setDataRetrieved is skipped.
                                    storeGroupInfoData(dataDict);
                                    result.errorCode = 0;
                                    Log.i(TAG, "Successfully parsed group_info from the server", new Object[0]);
                                } catch (JSONException e) {
                                    Log.e(TAG, "Cannot parse group info config data from the server", e);
                                    result.errorCode = -3;
                                }
                            }
                        }

                        if (!result.isError()) {
                            setDataRetrieved(username);
                        }
                    } catch (Exception e) {
                        result.errorMessage = e.getMessage();
                    } finally {
                        if (response != null) {
                            IOUtils.safeClose(response);
                        }
                    }

                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        } catch (Throwable e) {
            // Failures while building or enqueueing the request happen on the caller's thread and
            // are reported through the callback with only the message.
            if (callback != null) {
                Result result = new Result();
                result.errorMessage = e.getMessage();
                callback.onResponse(result);
            }
        }
    }

    /**
     * The method handles processing of the response message when one of the user's group info
     * is retrieved.
     *
     * @param dataDict - The data dictionary received from the server
     */
    public void storeGroupInfoData(JSONObject dataDict) throws Exception {
        try {
            Log.i("processGroupInfo", "data", new Object[0]);
            // When the save reports isNew, a new GetGroupContactsPagedService pulls all members of
            // result.group with the credentials stored by enqueue, so this relies on enqueue
            // having set them.
            QliqGroup.SavingResult result = QliqGroup.parseJsonAndSave(dataDict, null, DbUtil.getReadableDatabase());

            if (result.isNew) {
                GetGroupContactsPagedService allContactsService = new GetGroupContactsPagedService(mContext);
                allContactsService.getGroupContacts(mUserName, mBase64Password, result.group.qliqId);
            }
        } catch (JSONException e) {
            // JSONException is logged and rethrown, which the response handler maps to -3; other
            // exceptions pass through unlogged.
            Log.e(TAG, e.getMessage(), new Object[0]);
            throw e;
        } finally {
            Log.i("process group info", "data end", new Object[0]);
        }
    }

}
