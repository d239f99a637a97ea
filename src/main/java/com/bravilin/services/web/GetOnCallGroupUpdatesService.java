/*
 * Brings the whole stored list of on-call groups up to date in one request. It tells the server
 * which groups the device holds and when each was last updated, then applies the per-group changes
 * the server sends back. enqueue builds the Message/Data envelope with one
 * qliq_id/last_updated_epoch pair per distinct stored group and posts it asynchronously. A
 * successful reply is parsed with Gson and passed to processOnCallGroupResponse, which deletes,
 * appends or replaces entries by their status field, sorts the list and saves it through
 * QliqGroupDAO. Bad replies and a missing stored list set the preference asking for a complete
 * reload, and a reply processed without throwing is followed by a local broadcast with
 * oncall=true.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.OnCallGroup;
import com.bravilin.models.qliqconnect.OnCallGroupUpdatesEnvelop;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOnCallGroupUpdatesService extends BaseService implements QliqJsonSchemaHeader
{
    private static final String TAG = "GetOnCallGroupUpdatesService";

    public GetOnCallGroupUpdatesService(Context context)
    {
        mContext = context;
    }

    public void enqueue(final String username, final String base64pwd, final ResultCallback callback) throws Exception {

        Log.i(TAG, "GetOnCallGroupUpdatesService");

        JSONObject data = new JSONObject();
        data.put("password", base64pwd);
        data.put("username", username);
        data.put("device_uuid", Device.getUuid(mContext));

        // add the list of OnCall Groups and their latest stored timestamp
        JSONArray groups = new JSONArray();
        OnCallGroups onCallGroups = QliqGroupDAO.getOnCallGroups();

        // The map serves only as a set of ids already written: a qliqId seen twice in the stored
        // list is sent once, with the lastUpdated of its first occurrence. Example: stored [A(5),
        // B(7), A(9)] sends A:5 and B:7.
        Map<String, OnCallGroup> groupsMap = new HashMap<>();
        // With no stored list the array is sent empty; a stored list must have a non-null message
        // for the loop to run.
        if(onCallGroups != null) {
            for (OnCallGroup group : onCallGroups.message.groups) {
                if(!groupsMap.containsKey(group.qliqId)) {
                    JSONObject groupJson = new JSONObject();
                    groupJson.put("qliq_id", group.qliqId);
                    groupJson.put("last_updated_epoch", group.lastUpdated);
                    groups.put(groupJson);
                    groupsMap.put(group.qliqId, group);
                }
            }
        }
        data.put("oncall_groups", groups);
        data.put("reason", "view-oncall");

        // wrap Data
        JSONObject dataDict = new JSONObject();
        dataDict.put("Data", data);

        // wrap Message
        JSONObject jsonDict = new JSONObject();
        jsonDict.put("Message", dataDict);

        Request request = RestClient.newRequestBuilderWithApiKey()
                .url(ServerApi.getOnCallGroupUpdatesUrl(username)).post(RequestBody.create(BaseService.MEDIA_TYPE_JSON, jsonDict.toString()))
                .build();

        // Callback methods run later on OkHttp's dispatcher thread; enqueue itself returns as soon
        // as the call is queued.
        QliqApplication.getApp().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure only reports the exception message to the callback; unlike a
                // bad reply, it does not set the full-reload flag.
                Log.e(TAG, "Network Error while processing GetOnCallGroupUpdatesService: " + e.toString());
                Result result = new Result();
                result.errorMessage = e.getMessage();
                if (callback!=null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This result never gets an HTTP status. A parse failure records the exception, so
                // the callback sees an error, and asks for a complete update.
                Result result = new Result();
                if (response.isSuccessful()) {
                    try (ResponseBody body = response.body()) {
                        String replyJsonString = body.string();
                        // An empty body applies nothing, sends no broadcast and sets no flag; the
                        // callback still gets an empty result.
                        if (!TextUtils.isEmpty(replyJsonString)) {
                            try {
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                OnCallGroupUpdatesEnvelop onCallGroupUpdates = gson.fromJson(replyJsonString, OnCallGroupUpdatesEnvelop.class);
                                processOnCallGroupResponse(onCallGroupUpdates, replyJsonString);

                                // Notify listeners that the on-call groups changed
                                Intent contactRefreshIntent = new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
                                contactRefreshIntent.putExtra("oncall",true);
                                QliqApplication.sendLocalBroadcast(contactRefreshIntent);
                            } catch (Throwable e) {
                                Log.e(TAG, "Cannot parse OnCallGroup Updates from the server", e);
                                result.setResponseException(e);
                                QliqPreferences.setReloadOnCallGroups(true);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "Failed GetOnCallGroupUpdatesService response: " + response.toString());
                    // The error response is closed here since only the successful branch closes
                    // its body through try-with-resources.
                    response.close();

                    // if we have any problems, ask for a complete update
                    QliqPreferences.setReloadOnCallGroups(true);
                }
                if (callback!=null) {
                    callback.onResponse(result);
                }
            }
        });
    }

    /**
     * Removes every entry with the given qliqId from the list passed in, without saving; the
     * caller saves once after all changes. i-- keeps the loop on the index the next entry slid
     * into. Example: [A, X, X, B] deleting X removes index 1, steps back, removes the new index 1,
     * and ends with [A, B].
     */
    private static void deleteGroup(String groupQliqId, OnCallGroups onCallGroups) {
        // On Call Group is deleted, this means we shouldn't see it in the response
        Log.e(TAG, "Deleting group: " + groupQliqId);
        if (onCallGroups != null && onCallGroups.message != null && onCallGroups.message.groups != null) {
            // See if group was previously stored in the cache
            for (int i = 0; i < onCallGroups.message.groups.size(); i++) {
                QliqGroup group = onCallGroups.message.groups.get(i);
                if (group.qliqId != null && group.qliqId.equals(groupQliqId)) {
                    onCallGroups.message.groups.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * static synchronized serializes concurrent replies to this service, so each one reads,
     * changes and saves the stored list as one step.
     */
    private static synchronized void processOnCallGroupResponse(OnCallGroupUpdatesEnvelop onCallGroupChanges, String replyJsonString) {

        Log.i(TAG, "processOnCallGroupUpdatesResponse [in]");

        // A server error only logs the reply; the stored list is kept and the reload flag is not
        // set.
        if (onCallGroupChanges.message.error != null) {
            Log.e(TAG, " Error Message: " + replyJsonString);
        } else {
            // Apply the changed groups to the stored list of "groups"
            OnCallGroups onCallGroups = QliqGroupDAO.getOnCallGroups();
            if (onCallGroups != null && onCallGroups.message != null && onCallGroups.message.groups != null) {
                // get the "statuses"
                for (int i = 0; i < onCallGroupChanges.message.groups.size(); i++) {
                    OnCallGroup changedGroup = onCallGroupChanges.message.groups.get(i);
                    if("unknown".equals(changedGroup.status)) {
                        // "unknown" removes every stored entry with that qliqId.
                        deleteGroup(changedGroup.qliqId, onCallGroups);
                    } else if("added".equals(changedGroup.status)) {
                        // "added" appends without checking for an existing entry, so an id already
                        // stored would appear twice.
                        onCallGroups.message.groups.add(changedGroup);
                    } else if("updated".equals(changedGroup.status)) {
                        // See if group was previously stored in the cache
                        for (int j = 0; j < onCallGroups.message.groups.size(); j++) {
                            QliqGroup group = onCallGroups.message.groups.get(j);
                            if (changedGroup.qliqId != null && changedGroup.qliqId.equals(group.qliqId)) {
                                onCallGroups.message.groups.set(j, changedGroup);    // Replace older group entry
                            }
                        }
                    }
                }
                // resort
                Collections.sort(onCallGroups.message.groups);
                QliqGroupDAO.saveOnCallGroups(onCallGroups);
                Log.i(TAG, "Successfully parsed OnCallGroup Updates from the server");
            } else {
                Log.e(TAG, "Cannot get all OnCallGroups Updates, requesting all groups...");
                // With no stored list there is nothing to apply changes to, so a complete reload
                // is requested instead.
                QliqPreferences.setReloadOnCallGroups(true);
            }
        }
        Log.i(TAG, "processOnCallGroupUpdatesResponse [out]");
    }

}
