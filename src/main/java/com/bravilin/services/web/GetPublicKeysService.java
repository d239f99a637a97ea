/*
 * Fetches a contact's public key from the server and stores it as a device record. getPublicKeys
 * keeps the qliqId in a field and calls the inherited get with the "get_contact_pubkey" action.
 * processData, which overrides the base class method, passes that stored qliqId and the response
 * data to storePublicKeysData. getPublicKeys must therefore run before the response is processed.
 */
package com.bravilin.services.web;

import android.content.Context;

import com.bravilin.models.qliqconnect.Device;
import com.bravilin.services.db.DeviceDAO;
import com.bravilin.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPublicKeysService extends BaseService {

    private static final String TAG = GetPublicKeysService.class.getSimpleName();

    String qliqId;

    public GetPublicKeysService(Context context) {
        this.mContext = context;
    }

    public boolean getPublicKeys(String username, String password, String qliqId) throws Exception {

        this.qliqId = qliqId;

        return get(username, password, qliqId, "get_contact_pubkey");
    }

    @Override
    protected void processData(JSONObject data) throws JSONException {
        storePublicKeysData(qliqId, data);
    }


    /**
     * Saves one Device row keyed by this handset's UUID, tagged with the given qliqId, the
     * platform "Android" and the top-level "public_key" string. A failed save is only logged.
     */
    public void storePublicKeysData(String qliqId, JSONObject dataDict) throws JSONException {

        try {
            Log.i("process all public keys", "data");

            // getJSONArray throws when "devices" is missing or is not an array, which aborts the
            // save, so the response must carry that key.
            JSONArray devices = dataDict.getJSONArray("devices");
            int count = devices != null ? devices.length() : 0;

            String uuid = Device.getUuid(mContext);
            Device device = new Device();
            device.uuid = uuid;
            device.qliqId = qliqId;
            device.platform = "Android";
            device.publicKey = dataDict.getString("public_key");
            if (!DeviceDAO.saveDevice(device)){
                Log.e(TAG, String.format("Cant save device: %s", device));
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());

            // The exception is logged and then rethrown, so the caller still sees the parse
            // failure.
            throw ex;
        } finally {
            Log.i("process device info", "data end");
        }

    }
}
