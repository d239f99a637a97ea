/*
 * Deletes a personal contact on the server and removes that contact's data locally, but only when
 * the server call reports success.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.utils.Log;

public class DeletePersonalContactService extends BaseService {
    private final static String TAG = "DeletePersonalContactService";

    public DeletePersonalContactService(Context context) {
        mContext = context;
    }

    public boolean deletePersonalContact(String username, String base64pwd, String qliqId) throws Exception {
        // Null or empty ids are rejected before any request is made.
        if (TextUtils.isEmpty(qliqId)) {
            throw new IllegalArgumentException("qliq id is required to delete personal contact");
        }

        Log.i(TAG, "Sending delete personal contact request for " + qliqId);

        // A false result leaves the local contact data untouched.
        boolean result = get(username, base64pwd, qliqId, "delete_personal_contact", false);

        if (result) {
            GetContactInfoService.deleteContactData(qliqId);
        }

        return result;
    }
}
