/*
 * Asks the server about a username and turns the reply into a QliqUser. checkUser builds a
 * Message/Data request that describes the device, the app and the local time zone. It validates
 * the request against the ami_qliq_user_request schema and sends it through execute. processData
 * maps a response's data object onto a fresh QliqUser held in user, and checkUser returns that
 * user once execute reports success.
 */
package com.bravilin.services.web

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.bravilin.models.qliqconnect.QliqUser
import com.bravilin.utils.Log
import com.bravilin.utils.UnixTimestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.NoSuchElementException
import java.util.TimeZone
import org.json.JSONObject

class AmiQliqUserService(ctx: Context) : BaseService() {
    var user: QliqUser? = null

    init {
        mContext = ctx
    }

    @Throws(Exception::class)
    fun checkUser(username: String): QliqUser {
        val request = JSONObject()
        val message = JSONObject()
        val data = JSONObject()
        // The Z pattern yields the RFC 822 offset, such as -0500 for five hours behind UTC.
        val rfc822 = SimpleDateFormat("Z", Locale.US)
        val offset = rfc822.format(Date())
        val tz = TimeZone.getDefault()

        data.put("my_id", username)
        // Seconds are multiplied by 1000, so the server receives milliseconds.
        data.put("timestamp", UnixTimestamp.now().unixTimestamp * 1000)
        data.put("timezone_utc_offset", offset)
        data.put("timezone", tz.displayName)
        data.put("app_name", "qliqConnect")
        data.put("app_version", "4.0.5")
        data.put("build_number", 155)
        data.put("app_platform", "Android")
        data.put("device_name", Build.MANUFACTURER + " " + Build.MODEL)
        data.put("os_version", LoginService.getOSVersion())
        message.put("Data", data)
        request.put("Message", message)
        logJson(request, "n/a")

        validateBody("ami_qliq_user_request.schema", request)
        // On failure the exception carries the server's error message when mResult is set, and a
        // generic text otherwise. On success user is force-unwrapped, so this throws if nothing
        // assigned it.
        if (!execute(username, "ami_qliq_user", request)) {
            throw NoSuchElementException(
                if (mResult != null) mResult!!.errorMessage else "Invalid JSON response received"
            )
        }

        return user!!
    }

    /**
     * Each call replaces user with a new QliqUser. optString gives an empty string for a missing
     * key, while a null dataDict leaves the fields null. Without primary_group, profession is null
     * and service is false. Any error is logged and rethrown, and the exit is logged either way.
     */
    override fun processData(dataDict: JSONObject?) {
        try {
            Log.i("ami_qliq_user", "data[in]")
            user = QliqUser()
            if (user != null) {
                user!!.firstName = dataDict?.optString("first_name")
            }
            if (user != null) {
                user!!.lastName = dataDict?.optString("last_name")
            }
            if (user != null) {
                user!!.avatarUrl = dataDict?.optString("thumb_url")
            }
            // Only a non-empty thumb_url is expanded into a full URL by
            // AllContactsService.fullAvatarUrl.
            if (!TextUtils.isEmpty(user?.avatarUrl) && user != null) {
                user!!.avatarUrl =
                    AllContactsService.fullAvatarUrl(user!!.email, user!!.avatarUrl)
            }
            if (user != null) {
                user!!.email = dataDict?.optString("primary_email")
            }

            val group: JSONObject? = dataDict?.optJSONObject("primary_group")
            if (user != null) {
                user!!.profession = if (group != null) group.optString("name") else null
            }
            if (user != null) {
                user!!.service = if (group != null) group.optBoolean("sso_authentication") else false
            }
        } catch (e: Throwable) {
            Log.e("ami_qliq_user", e.message)
            throw e
        } finally {
            Log.i("ami_qliq_user", "data[out]")
        }
    }

    // fills the user with fixed sample values
    private fun fillSampleUser() {
        user = QliqUser()
        if (user != null) {
            user!!.firstName = "Sample"
        }
        if (user != null) {
            user!!.lastName = "User"
        }
        if (user != null) {
            user!!.avatarUrl = "/uploads/avatars/thumb_8403140b-f467-4de3-80ba-957845498ba3."
        }
        if (!TextUtils.isEmpty(user?.avatarUrl) && user != null) {
            user!!.avatarUrl = AllContactsService.fullAvatarUrl(user!!.email, user!!.avatarUrl)
        }
        if (user != null) {
            user!!.profession = "Sample Group"
        }
    }
}
