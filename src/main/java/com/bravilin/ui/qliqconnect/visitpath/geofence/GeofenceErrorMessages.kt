package com.bravilin.ui.qliqconnect.visitpath.geofence

import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.GeofenceStatusCodes
import com.bravilin.R

/**
 * Maps geofencing errors to localized error messages.
 */
object GeofenceErrorMessages {
    fun getErrorString(context: Context, e: Exception): String {
        // Only ApiException carries a status code; any other exception gets the generic
        // unknown-error text.
        return if (e is ApiException) {
            // Error result returned from Google Play services. Pass to getErrorString().
            getErrorString(context, e.statusCode)
        } else {
            // Unknown error.
            context.resources.getString(R.string.unknown_geofence_error)
        }
    }

    /**
     * Returns a string containing localizable error messages from an error code returned by
     * GeofenceStatusCodes. These messages can be shown to end users.
     * @param context A Context for computing the error message.
     * @param errorCode The error code returned.
     * @return An error message.
     */
    fun getErrorString(context: Context, errorCode: Int): String {
        val mResources = context.resources

        // Codes other than these three, including success, fall back to the unknown-error string.
        return when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> mResources.getString(R.string.geofence_not_available)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> mResources.getString(R.string.geofence_too_many_geofences)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> mResources.getString(R.string.geofence_too_many_pending_intents)
            else -> mResources.getString(R.string.unknown_geofence_error)
        }
    }

}
