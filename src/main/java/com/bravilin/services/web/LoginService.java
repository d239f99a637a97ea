/*
 * Logs a user in by posting a JSON request of credentials plus app and device state, shaped as
 * {"Message":{"Data":{...}}}, to the login URL and turning the reply into a Result. The reply must
 * pass the login_response schema before it is parsed. An "Error" reply stores its installer and
 * redirect URLs in the default shared preferences and is thrown as a QliqWebError. A success reply
 * fills Result and saves several settings as a side effect: feature info, security settings,
 * preference flags, API key, JWT and the file server URL. getOSVersion supplies the os_version
 * field, and saveFileServerInfo handles the optional file server block.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.pjsip.Sip;
import com.bravilin.sip.SipServerInfo;
import com.bravilin.utils.AppInfo;
import com.bravilin.utils.Log;
import com.bravilin.utils.QliqException;
import com.bravilin.utils.UnixTimestamp;
import com.bravilin.utils.UserNotifications;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that logs the user in to the server
 */
public class LoginService extends BaseService implements QliqJsonSchemaHeader {

    /**
     * Used as the log tag, and also prefixed to the message of the schema-failure exception in
     * login.
     */
    private static final String TAG = "LoginService";

    public LoginService(Context context) {
        this.mContext = context;
    }

    /**
     * Picks a label from Build.VERSION.SDK_INT and appends the release string, so SDK 26 with
     * release "8.0.0" gives "Oreo - 8.0.0". Any level without a case, such as 29, keeps the
     * default form "Android <release>".
     */
    public static String getOSVersion() {
        String versionName = "Android " + Build.VERSION.RELEASE;
        switch (Build.VERSION.SDK_INT) {
            case 1: versionName = "Base - " + Build.VERSION.RELEASE; break;
            case 2: versionName = "Base (1.1) -" + Build.VERSION.RELEASE; break;
            case 3: versionName = "CUPCAKE - " + Build.VERSION.RELEASE; break;
            case 4: versionName = "Donut - " + Build.VERSION.RELEASE; break;
            case 5: versionName = "Eclair - " + Build.VERSION.RELEASE; break;
            case 6: versionName = "Eclair (0.1) - " + Build.VERSION.RELEASE; break;
            case 7: versionName = "Eclair (MR1) - " + Build.VERSION.RELEASE; break;
            case 8: versionName = "Froyo - " + Build.VERSION.RELEASE; break;
            case 9: versionName = "Gingerbread - " + Build.VERSION.RELEASE; break;
            case 10: versionName = "Gingerbread (MR1) - " + Build.VERSION.RELEASE; break;
            case 11: versionName = "Honeycomb - " + Build.VERSION.RELEASE; break;
            case 12: versionName = "Honeycomb (MR1) - " + Build.VERSION.RELEASE; break;
            case 13: versionName = "Honeycomb (MR2) - " + Build.VERSION.RELEASE; break;
            case 14: versionName = "Icecream Sandwich - " + Build.VERSION.RELEASE; break;
            case 15: versionName = "Icecream Sandwich (MR1) - " + Build.VERSION.RELEASE; break;
            case 16: versionName = "JELLY_BEAN - " + Build.VERSION.RELEASE; break;
            case 17: versionName = "JELLY_BEAN_MR1 - " + Build.VERSION.RELEASE; break;
            case 18: versionName = "JELLY_BEAN_MR2 - " + Build.VERSION.RELEASE; break;
            case 19: versionName = "KITKAT - " + Build.VERSION.RELEASE; break;
            case 21: versionName = "LOLIPOP - " + Build.VERSION.RELEASE; break;
            case 22: versionName = "LOLIPOP (MR1) - " + Build.VERSION.RELEASE; break;
            case 23: versionName = "Marshmallow - " + Build.VERSION.RELEASE; break;
            case 24: versionName = "Nougat - " + Build.VERSION.RELEASE; break;
            case 25: versionName = "Nougat (MR1) - " + Build.VERSION.RELEASE; break;
            case 26: versionName = "Oreo - " + Build.VERSION.RELEASE; break;
            case 27: versionName = "Oreo (MR1) - " + Build.VERSION.RELEASE; break;
            case 28: versionName = "Pie - " + Build.VERSION.RELEASE; break;
            case 10000: versionName = "Current Development - " + Build.VERSION.RELEASE; break;
        }
        return versionName;
    }

    /**
     * Throws on a reply that fails the schema, on an "Error" reply and on malformed or incomplete
     * JSON. If the body is empty, it returns a Result in which only httpResponseCode is set and
     * every other field stays null or false.
     */
    public LoginService.Result login(String username, String password) throws Exception {
        Log.i(TAG, "Login for the user: " + username);
        final String appVerName = AppInfo.getInstance().getAppVersionName(mContext);
        final int appVerCode = AppInfo.getAppVersionCode(mContext);
        Log.i(TAG, appVerName + " (" + appVerCode + ")");

        JSONObject dataObject = new JSONObject();
        dataObject.put("password", password);
        dataObject.put("username", username);
        // Sent in milliseconds from getTimeInMillis(), whereas the logout request sends
        // getUnixTimestamp().
        dataObject.put("timestamp", UnixTimestamp.now().getTimeInMillis());
        dataObject.put("app_name", "qliq_connect");
        dataObject.put("app_version", String.valueOf(appVerCode));
        dataObject.put("app_platform", "Android");
        dataObject.put("os_version", getOSVersion());
        dataObject.put("device_uuid", Device.getUuid(mContext));
        dataObject.put("device_name", Device.getName());
        // battery_save is added only when battery saving is on, so the key is absent rather than
        // false otherwise; device_muted below is always sent.
        if (UserNotifications.isBatterySavingModeEnabled(mContext)) {
            dataObject.put("battery_save", true);
        }

        // The volume is sent as a string with a percent sign, so a reading of 70 becomes "70%".
        dataObject.put("device_ringer_volume", Device.getSoundVolume(mContext) + "%");

        if (Device.isSilentMode(mContext)) {
            dataObject.put("device_muted", true);
        } else {
            dataObject.put("device_muted", false);
        }

        final String deviceKey = Sip.getDeviceKey(mContext);

        // A null or empty device key leaves the field out of the request.
        if (!TextUtils.isEmpty(deviceKey)) {
            dataObject.put("device_key", deviceKey);
        }

        dataObject.put("lang_pref", mContext.getResources().getConfiguration().locale.getLanguage());
        dataObject.put("app_flavor", "gplay");

        // A Date is a bare instant, so the GMT calendar does not affect the result. The "Z"
        // formatter uses the device's default zone, so a device set to India time sends "+0530".
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);

        dataObject.put("timezone_utc_offset", localTime);

        JSONObject json_object_data = new JSONObject();
        json_object_data.put("Data", dataObject);

        JSONObject json_object_message = new JSONObject();
        json_object_message.put("Message", json_object_data);

        logJson(json_object_message, password);

        Log.i(TAG, "URL : " + ServerApi.getLoginUrl(username));

        Result result = new Result();

        // The response code is read after execute returns, and it is recorded even when the body
        // turns out empty.
        final RestClient restClient = new RestClient(ServerApi.getLoginUrl(username));
        final String responseString = restClient.execute(json_object_message.toString());
        result.httpResponseCode = restClient.getResponseCode();

        if (!TextUtils.isEmpty(responseString)) {
            // Validation runs on the raw string before any parsing, so a reply that is malformed
            // or off-schema never reaches the field reads below.
            if (!JSONSchemaValidator.validate(responseString, "login_response.schema", mContext)) {
                throw new QliqException(TAG + "Invalid JSON message received");
            }
            try {
                JSONObject jsonResponse = new JSONObject(responseString);
                // The reply carries the api key and jwt, so only its size is logged
                Log.i(TAG, "json Reply received, length: " + responseString.length());
                JSONObject json_message = jsonResponse.getJSONObject("Message");
                // Only error_msg is required here. The other error fields use optString, which
                // gives "" when absent. remote_auth_error is judged by presence alone, not by its
                // value.
                if (json_message.has("Error")) {
                    JSONObject json_error = json_message.getJSONObject("Error");
                    final QliqWebError qliqError = new QliqWebError(json_error.getString("error_msg"));
                    qliqError.setErrorCode(json_error.optString("error_code"));
                    qliqError.setInstallerUrl(json_error.optString("installer_url"));
                    qliqError.setRedirectUrl(json_error.optString("redirect_url"));
                    qliqError.setActionLabel(json_error.optString("action_label"));
                    qliqError.setActionUrl(json_error.optString("action_url"));
                    qliqError.setRemoteAuthError(json_error.has("remote_auth_error"));

                    // These URLs are committed synchronously before the throw, so they remain in
                    // preferences after the exception leaves this method.
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    final SharedPreferences.Editor editor = preferences.edit();

                    editor.putString("installer_url", qliqError.getInstallerUrl());
                    editor.putString("redirect_url", qliqError.getRedirectUrl());
                    editor.commit();

                    throw qliqError;
                }

                JSONObject data = json_message.getJSONObject("Data");
                result.qliqId = data.getString("qliq_id");
                result.publicKeyMd5 = data.getString("pubkey_md5");

                // Only the exact string "true" sets the flag, so "TRUE" or "1" give false. The key
                // itself is required, and a missing key throws JSONException.
                String temp_password = data.getString("temp_password");
                if (!TextUtils.isEmpty(temp_password) && temp_password.equals("true"))
                    result.tempPassword = true;
                else
                    result.tempPassword = false;


                // The optString fields fall back to "" when missing. current_version,
                // config_changed and the objects read below are required, and a missing one ends
                // in the QliqException "Error logging in".
                String show_alert = data.optString("show_alert");
                String current_version = data.getString("current_version");
                String installer_url = data.optString("installer_url");
                String redirect_url = data.optString("redirect_url");
                boolean config_changed = data.getBoolean("config_changed");

                JSONObject featuresObject = data.getJSONObject("features_info");
                // Feature info and security settings are saved as soon as they are read. A
                // JSONException later in the reply therefore leaves them stored even though login
                // fails.
                UserFeatureInfo.fromJson(featuresObject).save(mContext);

                JSONObject securitySettingsObject = data.getJSONObject("security_settings");
                SecuritySettings.parseJson(securitySettingsObject).save(mContext);

                // This editor collects config_changed, the URLs and the alert flag, and they are
                // all written together by the commit after the show_alert check.
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("config_changed", config_changed);
                editor.putString("installer_url", installer_url);
                editor.putString("redirect_url", redirect_url);

                JSONObject userObject = data.getJSONObject("user");
                result.user = UserConfigService.parseUser(username, userObject, data);

                String apiKey = data.optString("api_key");
                // An absent api_key or jwt is stored as "". The JWT is keyed by qliqId, which is
                // why qliq_id has to be read earlier.
                QliqPreferences.setApiKey(apiKey);

                String jwt = data.optString("jwt");
                QliqPreferences.setJwt(result.qliqId, jwt);

                saveFileServerInfo(data);

                // At most one alert flag is set per login. This code only ever sets these flags to
                // true and never clears them.
                if ("invite".equals(show_alert)) {
                    editor.putBoolean("invite", true);
                } else if ("invite_action".equals(show_alert)) {
                    editor.putBoolean("invite_action", true);
                } else if ("profile".equals(show_alert)) {
                    editor.putBoolean("profile", true);
                } else if ("sound_settings".equals(show_alert)) {
                    editor.putBoolean("sound_settings", true);
                }
                editor.commit();
                // The literal "null" is skipped because a JSON null read through getString comes
                // back as that string. Blank values are skipped as well.
                if (current_version != null
                        && current_version.trim().length() != 0
                        && !current_version.equals("null")) {
                    editor.putInt("current_version",
                            Integer.parseInt(current_version));
                    editor.commit();
                }

                // SIP Credentials
                JSONObject sipServerObj = data.getJSONObject("sip_server_info");
                result.sipServerInfo = UserConfigService.parseSipSever(sipServerObj);

                // Process Device Status
                JSONObject deviceStatus = data.getJSONObject("device_status");
                // Device status processing gets the credentials as well as the parsed block.
                result.deviceStatus = GetDeviceStatusService.processJson(mContext, username, password, deviceStatus);

                Log.i(TAG, "Successfully logged in");
            } catch (JSONException e) {
                // Only JSONException is wrapped here, with the original kept as the cause.
                throw new QliqException("Error logging in", e);
            }
        }
        return result;
    }

    /**
     * file_server_info is optional, and without it nothing changes. If the block is present but
     * has no url, "" is stored both in preferences and on the application object.
     */
    static void saveFileServerInfo(JSONObject data) {
        JSONObject fileServerInfoObject = data.optJSONObject("file_server_info");
        if (fileServerInfoObject != null) {
            String fileServerUrl = fileServerInfoObject.optString("url");
            QliqPreferences.setFileServerUrl(fileServerUrl);
            // update file server url in QliqApplication as well.
            QliqApplication.getApp().setFileServerUrl(fileServerUrl);
        }
    }

    /**
     * Only the success path fills the fields beyond httpResponseCode.
     */
    public final static class Result {
        public QliqUser user;
        public int httpResponseCode;
        public GetDeviceStatusService.DeviceStatus deviceStatus;
        public String qliqId;
        public String publicKeyMd5;
        public boolean tempPassword;
        public SipServerInfo sipServerInfo;
    }
}
