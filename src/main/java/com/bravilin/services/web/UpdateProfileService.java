/*
 * Sends the user's editable profile fields to the server inside the Message → Data envelope with
 * credentials. It hands the request to BaseService.execute under the name "update_profile" and
 * returns its result.
 */
package com.bravilin.services.web;

import android.content.Context;

import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.utils.Log;

import org.json.JSONObject;

public class UpdateProfileService extends BaseService implements QliqJsonSchemaHeader {
    private static final String TAG = UpdateProfileService.class.getSimpleName();

    public UpdateProfileService(Context context) {
        super();
        mContext = context;
    }

    public boolean updateProfile(String login, String base64pwd, QliqUser me) throws Exception {
        com.bravilin.utils.Log.i(TAG, "Sending update profile to the server");

        JSONObject contentDict = new JSONObject();
        contentDict.put("password", base64pwd);
        contentDict.put("username", login);
        // The profession field is sent under the key "title".
        contentDict.put("title", me.profession);
        contentDict.put("city", me.city);
        contentDict.put("state", me.state);
        contentDict.put("mobile", me.mobile);
        contentDict.put("first_name", me.firstName);
        contentDict.put("last_name", me.lastName);
        contentDict.put("zip", me.zip);

        JSONObject data = new JSONObject();
        data.put("Data", contentDict);

        JSONObject requestDict = new JSONObject();
        requestDict.put("Message", data);

        logJson(requestDict, base64pwd);
        // Only the server is told of the change here. No local user record is written in this
        // method.
        return execute(login, "update_profile", requestDict);
    }
}
