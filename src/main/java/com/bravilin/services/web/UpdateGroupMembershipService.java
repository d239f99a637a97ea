/*
 * Joins or leaves groups on the server, and on success applies the same changes to the local group
 * table. The public joinGroups and leaveGroups turn QliqGroup lists into GroupOperation entries,
 * one per group. The shared private method then sends them all in a single request. The request is
 * validated against a schema before it is posted, and the response is validated before the local
 * change. A local change that succeeds is announced with a local broadcast.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateGroupMembershipService extends BaseService implements QliqJsonSchemaHeader {
    private static final String TAG = UserConfigService.class.getSimpleName();

    /**
     * One requested change to one group. Its toString gives the "operation" value written into the
     * request.
     */
    public static class GroupOperation {

        public static enum Type {
            Join, Leave
        }

        public String groupQliqId;
        public Type type;

        GroupOperation(String qliqId, Type type) {
            this.groupQliqId = qliqId;
            this.type = type;
        }

        /**
         * Any type other than Join, including null, is sent as "leave".
         */
        @Override
        public String toString() {
            if (type == Type.Join) {
                return "join";
            }
            return "leave";
        }
    }

    public UpdateGroupMembershipService(Context context) {
        super();
        mContext = context;
    }

    /**
     * Keeps input order. An empty list gives an empty operations list, which is still sent as an
     * empty groups array.
     */
    public static List<GroupOperation> getJoinOperations(List<QliqGroup> qliqGroupsToJoin) {
        List<GroupOperation> operations = new ArrayList<>();
        for (QliqGroup groupToJoin : qliqGroupsToJoin) {
            operations.add(new GroupOperation(groupToJoin.qliqId, GroupOperation.Type.Join));
        }
        return operations;
    }

    public static List<GroupOperation> getLeaveOperations(List<QliqGroup> qliqGroupsToLeave) {
        List<GroupOperation> operations = new ArrayList<>();
        for (QliqGroup groupToLeave : qliqGroupsToLeave) {
            operations.add(new GroupOperation(groupToLeave.qliqId, GroupOperation.Type.Leave));
        }
        return operations;
    }

    /**
     * Returns false on request or response schema failure, or on a server Error. It returns true
     * after a valid reply and also after an empty reply, but the local database is only updated
     * after a valid one.
     */
    private boolean updateGroupMembership(String login, String base64pwd, List<GroupOperation> groupOperations) throws Exception {

        com.bravilin.utils.Log.i(TAG, "Updating membership for groups");

        JSONObject contentDict = new JSONObject();
        contentDict.put("password", base64pwd);
        contentDict.put("username", login);

        JSONArray groupsJson = new JSONArray();
        for (GroupOperation groupOperation : groupOperations) {
            JSONObject groupOperationJson = new JSONObject();
            groupOperationJson.put("qliq_id", groupOperation.groupQliqId);
            groupOperationJson.put("operation", groupOperation.toString());
            groupsJson.put(groupOperationJson);
        }

        contentDict.put("groups", groupsJson);

        JSONObject data = new JSONObject();
        data.put("Data", contentDict);

        JSONObject requestDict = new JSONObject();
        requestDict.put("Message", data);

        logJson(requestDict, base64pwd);

        if (!JSONSchemaValidator.validate(requestDict.toString(), "update_group_membership_request.schema", mContext)) {
            Log.e(TAG, "Invalid JSON update_group_membership_request");
            return false;
        }

        RestClient rest = new RestClient(ServerApi.getUpdateGroupMembershipUrl(login));
        String resp = rest.execute(requestDict.toString());

        if (!TextUtils.isEmpty(resp)) {
            JSONObject jObj = new JSONObject(resp);
            JSONObject message = jObj.getJSONObject("Message");

            if (message.has("Error")) {
                Log.e(TAG, " Error Message: " + resp);
                return false;
            } else {
                if (!JSONSchemaValidator.validate(resp, "update_group_membership_response.schema", mContext)) {
                    Log.e(TAG, "Invalid JSON update_group_membership_response message received");
                    return false;
                }

                // The broadcast goes out only when the DAO reports that it applied the change.
                // Either way, the method still returns true.
                if (QliqGroupDAO.joinOrLeaveGroups(groupOperations)) {
                    QliqApplication.sendLocalBroadcast(new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED"));
                }

                return true;
            }
        }

        // An empty response counts as success, with no local change and no broadcast.
        return true;
    }

    public boolean joinGroups(String login, String base64pwd, List<QliqGroup> qliqGroupsToJoin) throws Exception {
        List<GroupOperation> groupOperations = getJoinOperations(qliqGroupsToJoin);
        return updateGroupMembership(login, base64pwd, groupOperations);
    }

    public boolean leaveGroups(String login, String base64pwd, List<QliqGroup> qliqGroupsToLeave) throws Exception {
        List<GroupOperation> groupOperations = getLeaveOperations(qliqGroupsToLeave);
        return updateGroupMembership(login, base64pwd, groupOperations);
    }
}
