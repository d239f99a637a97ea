/*
 * Sends the "update_sip_credentials" command through the base class get call with the stored user
 * name and password, and returns its boolean result.
 */
package com.bravilin.services.web;

import android.content.Context;

import com.bravilin.QliqPreferences;
import com.bravilin.json.schema.QliqJsonSchemaHeader;

public class UpdateSipCredentialsService extends BaseService implements QliqJsonSchemaHeader {

	public UpdateSipCredentialsService(Context context) {
        mContext = context;
    }

	public boolean execute() throws Exception {
        return get(QliqPreferences.getUserName(), QliqPreferences.getPassword(), "update_sip_credentials");
	}

}
