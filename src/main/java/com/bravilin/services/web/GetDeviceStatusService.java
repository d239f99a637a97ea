/*
 * Asks the server for this device's lock and wipe state and applies it to local preferences.
 * getDeviceStatus sends the request and handles empty, error and schema-invalid responses by
 * returning a DeviceStatus in its default state, with only webServiceErrorCode filled on error. It
 * passes a valid Data object to processJson, which maps the server states to local ones. For the
 * transitional states "locking", "unlocking" and "wiping", processJson reports back through
 * SetDeviceStatusService. receivedDataFromServer becomes true only when processJson finishes
 * without throwing.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.QliqPreferences;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get device status service - Gets the lock and wipe status of the device from the server
 */
public class GetDeviceStatusService extends BaseService implements QliqJsonSchemaHeader {
	//=== Constants ==

	private static final String TAG = GetDeviceStatusService.class.getSimpleName();

    public static final String ACTION_DEVICE_STATUS_CHANGED = "com.bravilin.services.web.DEVICE_STATUS_CHANGED";

    public static final String INTENT_EXTRA_LOCK_STATE = "lock_state";
    public static final String INTENT_EXTRA_WIPE_STATE = "wipe_state";
    public static final String INTENT_EXTRA_FORCE_LOCK = "force_lock";
    public static final String INTENT_EXTRA_FORCE_WIPE = "force_wipe";

    /**
     * Result returned by {@link GetDeviceStatusService#getDeviceStatus}
     */
    public static class DeviceStatus {
        public boolean lock;   //are we locked?
        public boolean wipe;   //are we forced to wipe data?
        public int webServiceErrorCode; //error code in case of error

        // should ignore lock and wipe if this flag is false. This means we didn't receive the data from server for
        //some reason, e.g. server problems or no internet connection on device.
        public boolean receivedDataFromServer;
    }

	//=== Methods ===

	public GetDeviceStatusService(Context context) {
        super();
		mContext = context;
	}

    public DeviceStatus getDeviceStatus(String userName, String password) throws Exception {

        DeviceStatus result = new DeviceStatus();

        // Without a device UUID no request is made, and the default result is returned with
        // receivedDataFromServer false.
        String uuid = Device.getUuid(mContext);
        if(TextUtils.isEmpty(uuid)){
            return result;
        }

        Log.i(TAG, "Get device status for " + uuid);

        JSONObject req = createBody(userName, password, "get_device_status_request.schema");

        RestClient rsc = new RestClient(ServerApi.getDeviceStatusUrl(userName));
        String response = rsc.execute(req.toString());

        // An empty response leaves the result at its defaults, so callers see
        // receivedDataFromServer false rather than an exception.
        if (!TextUtils.isEmpty(response)) {
            JSONObject message = new JSONObject(response).getJSONObject("Message");

            if (message.has("Error")) {
                // optInt gives 0 when error_code is absent.
                int errorCode = message.getJSONObject("Error").optInt("error_code");
                result.webServiceErrorCode = errorCode;
                Log.e(TAG, " Error Message: " + response);
            } else if (!JSONSchemaValidator.validate(response, "get_device_status_response.schema", mContext)) {
                Log.e(TAG, "Invalid JSON get_device_status_response message received");
            } else {
                try {
                    JSONObject data = message.getJSONObject("Data");
                    // The result is replaced entirely, so it is valid only as far as processJson
                    // sets it.
                    result = processJson(mContext, userName, password, data);
                } catch (JSONException e) {
                    Log.e(TAG, "Cannot parse device status from the server", e);
                }
            }
        }

        return result;
    }

    // Applies the lock and wipe state from the server data and reports changes back to the server
    public static DeviceStatus processJson(Context mContext, String userName, String password, JSONObject data) {
        DeviceStatus result = new DeviceStatus();

        try {
            String serverLockState = data.getString("lock_state");
            String serverWipeState = data.getString("wipe_state");

            //client actions
            boolean updateServer = false;
            // Lock states are checked first. Both "locking" and "locked" set lock and store
            // "locked", but only "locking" needs a report to the server. The wipe state is stored
            // exactly as received.
            if (serverLockState.equals("locking") || serverLockState.equals("locked")) {
                result.lock = true;
                QliqPreferences.setLockState("locked");
                QliqPreferences.setWipeState(serverWipeState);

                if (serverLockState.equals("locking")) {
                    updateServer = true;
                }
            } else if (serverLockState.equals("unlocking")) {
                QliqPreferences.setLockState("unlocked");
                QliqPreferences.setWipeState(serverWipeState);
                updateServer = true;
            } else if (serverWipeState.equals("wiping")) {
                result.wipe = true;

                QliqPreferences.setLockState(serverLockState);
                QliqPreferences.setWipeState("wiped");
                updateServer = true;
            }

            // The report back runs synchronously on the calling thread; its failure is only logged
            // and does not change the returned result.
            if (updateServer) {
                SetDeviceStatusService service = new SetDeviceStatusService(mContext);
                boolean success = service.setDeviceStatus(userName, password);
                if (!success)
                    Log.e(TAG, "Error setting up the lock and wipe status back to web server");
            }

            // Reached only without an exception; a missing lock_state or wipe_state is caught and
            // leaves receivedDataFromServer false.
            result.receivedDataFromServer = true;
            Log.i(TAG, "Successfully parsed device status from the server: " +serverLockState);
        } catch (Throwable e) {
            Log.e(TAG, "Cannot parse device status from the server", e);
        }

        return result;
    }

}
