/*
 * Downloads the account's security settings and saves them on the device. getSecuritySettings
 * calls the inherited get with the "get_security_settings" action. processData, which overrides
 * the base class method, parses the data with SecuritySettings.parseJson and saves the result
 * using the context.
 */
package com.bravilin.services.web;

import android.content.Context;

import com.bravilin.models.common.SecuritySettings;
import com.bravilin.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSecuritySettingsService extends BaseService {

    private static final String TAG = GetSecuritySettingsService.class.getSimpleName();

    public GetSecuritySettingsService(Context context) {
        this.mContext = context;
    }

    public boolean getSecuritySettings(String username, String password) throws Exception {
        return get(username, password, "get_security_settings");
    }

    @Override
    protected void processData(JSONObject data) throws JSONException {
        try {
            Log.i("get_security_settings", "data");

            SecuritySettings securitySettings = SecuritySettings.parseJson(data);
            securitySettings.save(mContext);

        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());

            // The exception is logged and then rethrown, so the parse failure reaches the caller
            // and nothing is saved.
            throw ex;
        } finally {
            Log.i("get_security_settings", "data end");
        }
    }
}
