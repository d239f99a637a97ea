/*
 * Holds per-user feature flags and keeps them in private SharedPreferences as one JSON string
 * under a fixed key. fromJson reads flags from server JSON and treats any missing or unparseable
 * key as false. save writes toJson's output, and load reads it back, falling back to all-false
 * flags when nothing is stored or the text fails to parse. load and save both use the preference
 * file named after the class, so the two must stay in step.
 */
package com.bravilin.models.qliqconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravilin.utils.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeatureInfo implements Serializable {

    private static final String TAG = UserFeatureInfo.class.getSimpleName();
    /**
     * Key of the single preference entry that holds the whole JSON string.
     */
    private static String KEY_JSON = "UserFeatureInfo";

    public boolean care_channels;
    public boolean fill_and_sign;
    public boolean emr_integration;
    public boolean fax_integration;
    private boolean oncall_groups;
    private boolean kiteworks_integration;
    public boolean visit_path;
    public boolean video_calls;
    public boolean barcode_scanning;

    /**
     * optBoolean yields false for absent keys, so an empty object gives all-false flags, while
     * {"video_calls":true} sets only video_calls.
     */
    public static UserFeatureInfo fromJson(JSONObject json) {
        UserFeatureInfo myObj = new UserFeatureInfo();
        myObj.care_channels = json.optBoolean("care_channels");
        myObj.fill_and_sign = json.optBoolean("fill_and_sign");
        myObj.emr_integration = json.optBoolean("emr_integration");
        myObj.fax_integration = json.optBoolean("fax_integration");
        myObj.oncall_groups = json.optBoolean("oncall_groups");
        myObj.visit_path = json.optBoolean("visit_path");
        myObj.video_calls = json.optBoolean("video_calls");
        myObj.barcode_scanning = json.optBoolean("barcode_scanning");
        return myObj;
    }

    public static UserFeatureInfo load(Context context) {
        UserFeatureInfo myObj = new UserFeatureInfo();
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserFeatureInfo.class.getSimpleName(), Context.MODE_PRIVATE);
        String jsonAsString = sharedPreferences.getString(KEY_JSON, null);
        // When nothing is stored, the fresh all-false instance is returned without parsing. A
        // parse error is logged and returns that same instance.
        if (!TextUtils.isEmpty(jsonAsString)) {
            try {
                JSONObject json = new JSONObject(jsonAsString);
                myObj = fromJson(json);
            } catch (JSONException e) {
                Log.e(TAG, "Cannot parse JSON", e);
            }
        }
        return myObj;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("care_channels", care_channels);
        json.put("fill_and_sign", fill_and_sign);
        json.put("emr_integration", emr_integration);
        json.put("fax_integration", fax_integration);
        json.put("oncall_groups", oncall_groups);
        json.put("kiteworks_integration", kiteworks_integration);
        json.put("visit_path", visit_path);
        json.put("video_calls", video_calls);
        json.put("barcode_scanning", barcode_scanning);

        return json;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * load right after sees the new value. If toJson throws, the editor is never applied and the
     * stored value stays unchanged.
     */
    public void save(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(UserFeatureInfo.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString(KEY_JSON, toJson().toString());
            editor.apply();
        } catch (JSONException e) {
            Log.e(TAG, "Cannot save JSON", e);
        }
    }

}
