/*
 * Fetches the full message behind a push notification and hands it to the SIP layer. enqueue
 * builds a JSON request from the session credentials, the device UUID, and the push payload's call
 * id and sender. It also adds the X-server-context value, which getXServerContext pulls from the
 * "xheaders" JSON string. The request is posted asynchronously with OkHttp. On success the
 * callback writes "msg" and "xhash" into the same payload map and passes the map to the SIP
 * service, but only when the service is running and a session has started. Failures are logged,
 * and nothing is reported back to the caller.
 */
package com.bravilin.services.web;

import android.content.Context;

import com.bravilin.QliqApplication;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.sip.SipService;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.acra.util.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQliqMessageForPushService extends BaseService implements QliqJsonSchemaHeader {

    private static final String TAG = GetQliqMessageForPushService.class.getSimpleName();

    public GetQliqMessageForPushService(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the "X-server-context" value from the JSON object held in data["xheaders"]. It
     * returns "" when that entry is missing, cannot be parsed, or lacks the key. For example,
     * xheaders {"a":"1","X-server-context":"abc"} yields "abc". The key match is case-sensitive.
     */
    private String getXServerContext(final Map<String, String> data) {
        String xServerContext = null;
        try {
            String xheadersStr = data.get("xheaders");
            if (xheadersStr == null) {
                return "";
            }
            JSONObject jsonObject = new JSONObject(xheadersStr);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String currentKey = (String) iterator.next();
                String currentValue = jsonObject.getString(currentKey);
                if ("X-server-context".equals(currentKey)) {
                    xServerContext = currentValue;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Never returns null, so the request always carries an X-server-context field, possibly
        // empty.
        return xServerContext != null ? xServerContext : "";
    }

    /**
     * Returns as soon as the call is queued; the response is handled later on an OkHttp callback
     * thread. The callback writes into data, so the map passed in must accept put.
     */
    public void enqueue(final Map<String, String> data) {

        try {
            // Any exception while building the request, for example from missing credentials,
            // lands in the outer catch and no request is sent.
            String username = Session.getInstance().getCredentials().getEmail();
            String password = Session.getInstance().getCredentials().getPasswordBase64();
            String callId = data.get("call_id");
            String fromUser = data.get("fuser");
            Log.i(TAG, "Get message for push:" + callId);

            JSONObject dataJson = new JSONObject();
            dataJson.put("password", password);
            dataJson.put("username", username);
            dataJson.put("device_uuid", Device.getUuid(mContext));
            dataJson.put("callid", callId);
            dataJson.put("fromuser", fromUser);
            dataJson.put("X-server-context", getXServerContext(data));


            JSONObject values = new JSONObject();
            values.put("Data", dataJson);

            // The server expects the envelope {"Message":{"Data":{...}}}.
            JSONObject request = new JSONObject();
            request.put("Message", values);

            String requestData = request.toString();

            logJson(request, password);

            Request requestMessage = RestClient.newRequestBuilderWithApiKey()
                    .url(ServerApi.getMessageForPushUrl(username))
                    .post(RequestBody.create(MEDIA_TYPE_JSON, requestData))
                    .build();

            // The call is asynchronous; onFailure covers network-level errors and only logs them,
            // with no retry.
            QliqApplication.getApp().getOkHttpClient().newCall(requestMessage).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Get message for push request failed: " + e.toString());
                }

                @Override
                public void onResponse(Call request, Response response) {
                    Result result = new Result();
                    String responseJsonMessage;

                    try {
                        responseJsonMessage = response.body().string();

                        JSONObject json = new JSONObject(responseJsonMessage);
                        JSONObject message = json.getJSONObject("Message");


                        // An "Error" object inside Message marks a server-side failure. Codes 103
                        // to 105 get a specific log line, while any other code is logged only
                        // through the raw response above.
                        if (message.has("Error")) {
                            Log.e(TAG, "Error Message: " + responseJsonMessage);
                            JSONObject error = message.getJSONObject("Error");
                            result.errorCode = error.getInt("error_code");
                            result.errorMessage = error.getString("error_msg");

                            // 103 – The message is not found
                            // 104 – The fromuser in the request is not a contact of the user
                            // 105 – The fromuser is not a qliq user
                            if (result.errorCode == 103) {
                                Log.e(TAG, "The message is not found");
                            } else if (result.errorCode == 104) {
                                Log.e(TAG, "The fromuser in the request is not a contact of the user");
                            } else if (result.errorCode == 105) {
                                Log.e(TAG, "The fromuser is not a qliq user");
                            }
                        } else {
                            // On the success path both Data.message and Data.xhash are required. A
                            // missing one throws JSONException, which the catch below logs.
                            JSONObject msg = message.getJSONObject("Data");
                            String qliqMsg = msg.getString("message");
                            String qliqMsgXhash = msg.getString("xhash");

                            // The fetched message is added to the caller's push map, so the SIP
                            // service receives the original push fields together with the message
                            // and its hash.
                            data.put("msg", qliqMsg);
                            data.put("xhash", qliqMsgXhash);

                            // The message is delivered only when the service is running, a session
                            // has started and a SIP service exists. Otherwise it is dropped after
                            // logging.
                            if (Session.getInstance().isServiceRunning()) {
                                if(Session.getInstance().isSessionStarted()){
                                    SipService sipService = QliqService.getInstance().getSip();
                                    if(sipService != null) {
                                        sipService.processRemoteNotificationWithQliqMessage(data);
                                    }
                                }

                            }
                            Log.e(TAG, "get_qliq_message_for_push finished successfully");
                        }
                    } catch (Exception e) {
                        result.errorMessage = e.getMessage();
                        Log.e(TAG, "Get message for push request failed: " + e.toString());
                    } finally {
                        // Closing the response releases its body and connection on both the
                        // success and the error path.
                        if (response != null) {
                            IOUtils.safeClose(response);
                        }
                    }
                }
            });

        } catch (Throwable ex) {
            Log.e(TAG, "Get message for push request failed: " + ex.toString());

        }
    }

}
