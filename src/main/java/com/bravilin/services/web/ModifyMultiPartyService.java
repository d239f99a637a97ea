/*
 * Changes a multiparty's membership and name. The first step computes add and remove operations by
 * diffing the old and new member lists. Those operations are then sent as a schema-checked
 * request, and only after the server accepts them are they applied to the multiparty stored in the
 * local database. After a successful save, the change is broadcast locally and a
 * participants-changed event is sent when membership moved. The method returns true only if the
 * request is valid, the reply is valid and error-free, and the local save succeeds.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.MultiParty;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.MultiPartyDAO;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.sip.service.QliqService;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMultiPartyService extends BaseService implements QliqJsonSchemaHeader {
    private static final String TAG = "ModifyMultiPartyService";

    public ModifyMultiPartyService(Context context) {
        this.mContext = context;
    }

    /**
     * Removals are listed first, then additions. For example, old [a, b] and new [b, c] give
     * Remove a, then Add c. contains is a linear scan, so the cost is proportional to the product
     * of the list sizes. An id repeated in one list yields repeated operations.
     */
    public List<Operation> getMultipartyOperations(List<String> oldQliqIdList, List<String> newQliqIdList) {
        List<Operation> operations = new ArrayList<>();
        for (String qliqId : oldQliqIdList) {
            if (!newQliqIdList.contains(qliqId)) {
                operations.add(new Operation(qliqId, Operation.Type.Remove));
            }
        }
        for (String qliqId : newQliqIdList) {
            if (!oldQliqIdList.contains(qliqId)) {
                operations.add(new Operation(qliqId, Operation.Type.Add));
            }
        }
        return operations;
    }

    /**
     * Returns false in each of these cases: an invalid request, an empty reply, an invalid reply,
     * an "Error" reply, a JSON failure, a missing local multiparty, or a failed save.
     */
    public boolean modifyMultiParty(String username, String password, String multipartyQliqId, String multipartyDisplayName, List<Operation> operations) throws Exception {
        Log.i(TAG, "Modify multiparty request for: " + multipartyDisplayName + " operations.size=" + operations.size());
        boolean success = false;

        ArrayList<JSONObject> operationsList = new ArrayList<>();
        for (Operation operation : operations) {
            JSONObject operationObj = new JSONObject();
            operationObj.put("qliq_id", operation.qliqId);
            operationObj.put("operation", (operation.type == Operation.Type.Add ? "add" : "remove"));
            operationsList.add(operationObj);
        }

        JSONObject dataObject = new JSONObject();
        dataObject.put("password", password);
        dataObject.put("username", username);
        dataObject.put("multiparty_qliq_id", multipartyQliqId);
        dataObject.put("multiparty_name", multipartyDisplayName);
        // With no operations, "participants" is left out, so the call only renames the multiparty.
        if (operationsList.size() > 0) {
            dataObject.put("participants", new JSONArray(operationsList));
        }

        JSONObject json_object = new JSONObject();
        json_object.put("Data", dataObject);

        JSONObject json_object_message = new JSONObject();
        json_object_message.put("Message", json_object);

        logJson(json_object_message, password);

        // The request is validated before sending, and a failure returns false with no network
        // call.
        if (!JSONSchemaValidator.validate(json_object_message.toString(), "modify_multiparty_request.schema", mContext)) {
            Log.e(TAG, "Invalid JSON modify_multiparty_request message");
            return success;
        }

        final RestClient restClient = new RestClient(ServerApi.modifyMultiPartyUrl(username));
        final String responseString = restClient.execute(json_object_message.toString());

        // An empty body is treated as a network error and logged with the client's error message.
        if (!TextUtils.isEmpty(responseString)) {
            if (!JSONSchemaValidator.validate(responseString, "modify_multiparty_response.schema", mContext)) {
                Log.e(TAG, "Invalid JSON modify_multiparty_response message received");
                return success;
            }

            try {
                JSONObject jsonResponse = new JSONObject(responseString);
                JSONObject json_message = jsonResponse.getJSONObject("Message");
                if (json_message.has("Error")) {
                    Log.e(TAG, " Error Message: " + responseString);
                } else {
                    // "Data" must be present. Without it, getJSONObject throws, the catch logs the
                    // problem, and the method returns false.
                    json_message.getJSONObject("Data");
                    Log.i(TAG, "Successfully parsed modify_multiparty_response from the server");

                    ArrayList<String> addedParticipants = new ArrayList<>();
                    ArrayList<String> deletedParticipants = new ArrayList<>();

                    // The local copy changes only after the server accepts. If the multiparty is
                    // not in the database, the server has changed but the local copy has not.
                    MultiParty inMultiParty = MultiPartyDAO.getMultiParty(multipartyQliqId);
                    if (inMultiParty != null) {

                        for (Operation operation : operations) {
                            if (operation.type == Operation.Type.Add) {
                                inMultiParty.addParticipant(operation.qliqId);
                                addedParticipants.add(operation.qliqId);
                            } else if (operation.type == Operation.Type.Remove) {
                                inMultiParty.removeParticipant(operation.qliqId);
                                deletedParticipants.add(operation.qliqId);
                            }
                        }

                        // The name is overwritten even when the operation list is empty.
                        inMultiParty.name = multipartyDisplayName;
                        if (MultiPartyDAO.saveMultiParty(inMultiParty)) {
                            success = true;
                            // The broadcast goes out on every successful save. The event message
                            // below is sent only when at least one participant was added or
                            // removed, and it uses the multiparty id for its last two arguments as
                            // well.
                            QliqConnect.broadcastMultipartyChange(mContext, multipartyQliqId, 0);

                            if (addedParticipants.size() > 0 || deletedParticipants.size() > 0) {
                                QliqService.getInstance().getConnect().sendParticipantsChangedEventMessage(
                                        multipartyQliqId, multipartyDisplayName, addedParticipants, deletedParticipants,
                                        multipartyQliqId, multipartyQliqId);
                            }
                            success = true;
                        } else {
                            Log.e(TAG, String.format("Cannot save multiparty: %s", multipartyQliqId));
                        }
                    } else {
                        Log.e(TAG, "Cannot load existing mp from db to save changes after call to modify_multiparty, qliq id: " + multipartyQliqId);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Cannot parse modify_multiparty_response from the server", e);
            }
        } else {
            Log.e(TAG, "Network error. Cannot modify multiparty: " + restClient.getErrorMessage());
        }

        return success;
    }

    /**
     * Operations come from getMultipartyOperations and have package-private fields.
     * modifyMultiParty sends "add" for Add and "remove" for any other type.
     */
    public static class Operation {
        String qliqId;

        enum Type {
            Add,
            Remove
        }

        Type type;

        Operation(String qliqId, Type type) {
            this.qliqId = qliqId;
            this.type = type;
        }
    }
}
