/*
 * Creates a multiparty group on the server and returns its new qliq_id, or null when the request
 * fails. The request is built as {"Message":{"Data":{...}}} holding the credentials, group name,
 * participants and personal-group flag. It is checked against a request schema and then posted
 * through RestClient. The reply is checked against a response schema before its Data is stored
 * through GetMultiPartyService and a change broadcast goes out. The password given to
 * createMultiParty is kept in a field so storeMultiPartyData can pass it on, so that call depends
 * on createMultiParty having run first.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.sip.service.QliqService;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateMultiPartyService extends BaseService implements QliqJsonSchemaHeader {
    private final static String TAG = "CreateMultiPartyService";

    public CreateMultiPartyService(Context context) {
        mContext = context;
    }

    /**
     * Set by each createMultiParty call and read by storeMultiPartyData; it stays null until
     * createMultiParty has run.
     */
    private String mBase64Password;

    public String createMultiParty(String username, String base64pwd, String multipartyName, List<String> participants, boolean isPersonalGroup) throws Exception {
        String multipartyQliqId = null;

        mBase64Password = base64pwd;
        ArrayList<JSONObject> participantsJson = new ArrayList<>();
        // Each id becomes its own object, so participants ["a","b"] end up as
        // [{"qliq_id":"a"},{"qliq_id":"b"}].
        for (String qliqId : participants) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("qliq_id", qliqId);

            participantsJson.add(jsonObject);
        }

        Log.i(TAG, "Create multiparty request for:" + multipartyName);

        JSONObject data = new JSONObject();
        data.put("password", base64pwd);
        data.put("username", username);
        data.put("multiparty_name", multipartyName);
        data.put("participants", new JSONArray(participantsJson));
        data.put("personal_group", isPersonalGroup);

        JSONObject message = new JSONObject();
        message.put("Data", data);

        JSONObject requestMessage = new JSONObject();
        requestMessage.put("Message", message);

        logJson(requestMessage, base64pwd);

        // A request that fails the schema is never sent; the method logs it and returns null.
        if (JSONSchemaValidator.validate(requestMessage.toString(), "create_multiparty_request.schema", mContext)) {
            RestClient client = new RestClient(ServerApi.createMultiPartyUrl(username));
            String result = client.execute(requestMessage.toString());

            if (!TextUtils.isEmpty(result)) {
                // Parsing the body and reading Message happen outside the inner try, so malformed
                // JSON here is thrown to the caller rather than logged.
                JSONObject responseObject = new JSONObject(result);
                message = responseObject.getJSONObject("Message");

                if (message.has("Error")) {
                    Log.e(TAG, " Error Message: " + result);
                } else if (JSONSchemaValidator.validate(result, "create_multiparty_response.schema", mContext)) {

                    try {
                        data = message.getJSONObject("Data");
                        // Data is stored before qliq_id is read, so if qliq_id is missing the data
                        // stays stored, no broadcast is sent and null is returned.
                        storeMultiPartyData(data, participants);

                        multipartyQliqId = data.getString("qliq_id");

                        Log.i(TAG, "Successfully parsed create_multiparty_response from the server");

                        QliqConnect.broadcastMultipartyChange(mContext, multipartyQliqId, 0);
                    } catch (JSONException e) {
                        Log.e(TAG, "Cannot parse create_multiparty_response from the server", e);
                    }
                } else {
                    Log.e(TAG, "Invalid JSON create_multiparty_response message received");
                }
            } else {
                Log.e(TAG, "Network error. Cannot create multiparty : " + client.getErrorMessage());
            }
        } else {
            Log.e(TAG, "Invalid JSON create_multiparty_request message");
        }

        return multipartyQliqId;
    }

    public void sendParticipantsChangedEventMessage(String multipartyQliqId, String multipartyName, ArrayList<String> addedParticipants, ArrayList<String> removedParticipants) {
        QliqService.getInstance().getConnect().sendParticipantsChangedEventMessage(multipartyQliqId, multipartyName, addedParticipants, removedParticipants, multipartyQliqId, multipartyQliqId);
    }

    public void storeMultiPartyData(JSONObject data, List<String> participants) throws JSONException {
        GetMultiPartyService.storeMultiPartyData(data, participants, mBase64Password, true);
    }
}
