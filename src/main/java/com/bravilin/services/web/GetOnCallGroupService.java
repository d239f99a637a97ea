/*
 * Fetches one on-call group from the server on OkHttp's background thread and merges it into the
 * locally stored list of on-call groups. enqueue wraps the credentials, device id, request reason
 * and the group's stored update time in a Message/Data JSON envelope and posts it. A successful
 * reply is parsed with Gson and handed to processOnCallGroupResponse, which replaces, appends or
 * removes the group in the list read from QliqGroupDAO and saves it back. Network failures and
 * non-2xx replies set the preference that asks for a full reload of all on-call groups. A
 * non-empty reply processed without throwing is followed by a local broadcast with oncall=true so
 * listeners refresh.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.OnCallGroupEnvelop;
import com.bravilin.models.qliqconnect.OnCallGroups;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.utils.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONObject;

public class GetOnCallGroupService extends BaseService implements QliqJsonSchemaHeader
{
    private static final String TAG = "GetOnCallGroupService";

    /**
     * Chooses the reason string sent to the server: ViewRequestReason sends "view-oncall",
     * ChangeNotificationRequestReason sends "change-notification".
     */
    public enum OnCallGroupRequestReason
    {
        ViewRequestReason,
        ChangeNotificationRequestReason
    }

    public GetOnCallGroupService(Context context)
    {
        mContext = context;
    }

    /**
     * Asynchronously requests a single on-call group from the server and stores the result.
     */
    public void enqueue(final String username, final String base64pwd, final String groupQliqId, final OnCallGroupRequestReason reason,
            final ResultCallback callback) throws Exception {

        Log.i(TAG, "GetOnCallGroupService for " + groupQliqId);

        JSONObject data = new JSONObject();
        data.put("password", base64pwd);
        data.put("username", username);
        data.put("group_qliq_id", groupQliqId);
        data.put("device_uuid", Device.getUuid(mContext));
        String reasonstr = "";

        // reason must not be null, because a switch on a null enum throws NullPointerException
        // before any request is built.
        switch(reason) {
            case ViewRequestReason:
                reasonstr = "view-oncall";
                break;
            case ChangeNotificationRequestReason:
                reasonstr = "change-notification";
                break;
        }
        data.put("reason", reasonstr);
        // Sends the update time stored for this group, read through QliqGroupDAO, together with
        // the request.
        data.put("last_updated_epoch", QliqGroupDAO.lastUpdatedOnCallGroup(groupQliqId));

        // wrap Data
        JSONObject dataDict = new JSONObject();
        dataDict.put("Data", data);

        // wrap Message
        JSONObject jsonDict = new JSONObject();
        jsonDict.put("Message", dataDict);

        Request request = RestClient.newRequestBuilderWithApiKey()
                .url(ServerApi.getOnCallGroupUrl(username)).post(RequestBody.create(MEDIA_TYPE_JSON, jsonDict.toString()))
                .build();

        // enqueue returns at once, and both callback methods run later on OkHttp's dispatcher
        // thread, so the merge and the broadcast happen off the main thread.
        QliqApplication.getApp().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Network Error while processing OnCallGroupService CN: "
                        + e.toString());
                // A transport failure sets the full-reload flag before BaseService.onFailure
                // reports the error for this request.
                GetOnCallGroupService.this.handleResponseError();
                BaseService.onFailure(request, e, callback);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                Result result = new Result();
                // The HTTP status is recorded for every reply, successful or not, before the body
                // is read.
                result.networkErrorOrHttpStatus = response.code();
                if (response.isSuccessful()) {
                    // try-with-resources closes the body once it is read, even when parsing
                    // throws.
                    try (ResponseBody body = response.body()) {
                        String replyJsonString = body.string();
                        // An empty body is not treated as an error: nothing is merged, no
                        // broadcast is sent, and the callback still gets the result with only the
                        // status set.
                        if (!TextUtils.isEmpty(replyJsonString)) {
                            try {
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                OnCallGroupEnvelop onCallGroup = gson.fromJson(replyJsonString, OnCallGroupEnvelop.class);
                                processOnCallGroupResponse(onCallGroup, groupQliqId, replyJsonString);

                                // Notify listeners that the on-call groups changed
                                Intent contactRefreshIntent = new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
                                contactRefreshIntent.putExtra("oncall",true);
                                QliqApplication.sendLocalBroadcast(contactRefreshIntent);

                            } catch (Throwable e) {
                                Log.e(TAG, "Cannot parse OnCallGroup from the server", e);
                                result.setResponseException(e);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "Failed OnCallGroupService response: " + response.toString());
                    // The unread response is closed here because only the successful branch closes
                    // its body through try-with-resources.
                    response.close();
                    handleResponseError();
                }

                // The callback is optional and is called once for each reply that reaches
                // onResponse, whichever branch ran.
                if (callback!=null) {
                    callback.onResponse(result);
                }
            }
        });
    }

    /**
     * Called from both the network-failure and the non-2xx paths; it leaves the stored list
     * untouched.
     */
    private void handleResponseError() {
        // if we have any problems, ask for a complete update
        QliqPreferences.setReloadOnCallGroups(true);
    }

    /**
     * Reads the stored list again, removes the first entry whose qliqId matches and saves it; if
     * no entry matches or no list is stored, nothing is written. Example: stored [A, B, C] and id
     * B leaves [A, C], saved once.
     */
    private static void deleteGroup(String groupQliqId) {
        // On Call Group is deleted, this means we shouldn't see it in the response
        Log.e(TAG, "Deleting group: " + groupQliqId);
        OnCallGroups onCallGroups = QliqGroupDAO.getOnCallGroups();
        if (onCallGroups != null && onCallGroups.message != null && onCallGroups.message.groups != null) {
            // See if group was previously stored in the cache
            for (int i = 0; i < onCallGroups.message.groups.size(); i++) {
                QliqGroup group = onCallGroups.message.groups.get(i);
                if (group.qliqId != null && group.qliqId.equals(groupQliqId)) {
                    onCallGroups.message.groups.remove(i);
                    QliqGroupDAO.saveOnCallGroups(onCallGroups);
                    return;
                }
            }
        }
    }

    /**
     * static synchronized locks on the class object, so two replies handled on different OkHttp
     * threads cannot interleave their read-modify-write of the stored list.
     */
    private static synchronized void processOnCallGroupResponse(OnCallGroupEnvelop onCallGroup, String groupQliqId, String replyJsonString) {

        Log.i(TAG, "processOnCallGroupResponse [in] " + groupQliqId);

        if (onCallGroup.message.error != null) {
            Log.e(TAG, " Error Message: " + replyJsonString);
            // Only error code 103 removes the group; any other error code leaves the stored list
            // unchanged and only logs the reply.
            if (onCallGroup.message.error.code == 103) {
                // On Call Group is deleted, this means we shouldn't see it in the response
                deleteGroup(groupQliqId);
            }
        } else {
            // Add "group" message to the list of "groups"
            OnCallGroups onCallGroups = QliqGroupDAO.getOnCallGroups();
            // If nothing is stored yet, the reply is dropped without setting the reload flag.
            if (onCallGroups != null && onCallGroups.message != null && onCallGroups.message.groups != null) {
                boolean add = true;
                // See if group was previously stored in the cache
                for (int i = 0; i < onCallGroups.message.groups.size(); i++) {
                    QliqGroup group = onCallGroups.message.groups.get(i);
                    // Matching uses the qliqId of the group in the reply. Example: stored [A, B]
                    // and reply B' replaces index 1, giving [A, B']; reply C matches nothing and
                    // is appended, giving [A, B, C].
                    if (group.qliqId != null && group.qliqId.equals(onCallGroup.message.group.qliqId)) {
                        onCallGroups.message.groups.set(i, onCallGroup.message.group);    // Replace older group entry
                        add = false;
                        break;
                    }
                }
                if (add) onCallGroups.message.groups.add(onCallGroup.message.group);
                // Sorting after every change keeps the stored list in the groups' natural order,
                // so an appended group does not stay at the end.
                Collections.sort(onCallGroups.message.groups);
                QliqGroupDAO.saveOnCallGroups(onCallGroups);
                Log.i(TAG, "Successfully parsed OnCallGroup from the server");
            } else {
                Log.e(TAG, "Cannot get all OnCallGroups");
            }
        }
        Log.i(TAG, "processOnCallGroupResponse [out]" + groupQliqId);
    }

}
