package com.bravilin.domain.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location

import androidx.core.content.a
import androidx.lifecycle.LiveData

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.b_2
import com.google.android.gms.location.g_2
import com.google.android.gms.location.i_2

class LocationLiveData(private val appContext: Context) : LiveData<Location>() {

    companion object {
        /**
         * In milliseconds; the request below also uses half of it, 1500 ms.
         */
        const val LOCATION_UPDATE_INTERVAL = 3000L
        const val FRESH_PERIOD_IN_MIN = 3
        const val ACCURACY = 1000f
        @Volatile
        private var instance: LocationLiveData? = null

        fun getInstance(context: Context) =
                instance ?: synchronized(this) {
                    instance ?: LocationLiveData(context).also { instance = it }
                }
    }

    private val fusedLocationClient: b_2 by lazy {
        i_2.a(appContext)
    }

    private val locationRequest: LocationRequest by lazy {
        LocationRequest.d().apply {
            x(LOCATION_UPDATE_INTERVAL)
            p(LOCATION_UPDATE_INTERVAL / 2)
            y(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }
    }

    private val locationCallback = object : g_2() {
        override fun onLocationResult(locationResult: LocationResult) {
            val location = locationResult.d()
            // Assigning value goes through LiveData.setValue, which must run on the main thread.
            value = location
        }
    }

    fun isLocationPermissionEnabled() =
        a.a(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * This runs when the first active observer appears. Without fine-location permission nothing
     * is requested and observers receive nothing.
     */
    @SuppressLint("MissingPermission")
    override fun onActive() {
        super.onActive()
        try {
            if (!isLocationPermissionEnabled())
                return
            requestLocationUpdates()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Guards against registering the same callback twice when both onActive and LocationManager
     * request updates.
     */
    private var locationObserving = false

    override fun onInactive() {
        super.onInactive()
        // Cleared so the next onActive registers the callback again.
        locationObserving = false
        fusedLocationClient.o(locationCallback)
    }

    fun requestLocationUpdates() {
        try {
            if (!locationObserving) {
                locationObserving = true
                fusedLocationClient.p(locationRequest, locationCallback, null)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Clears the last delivered location, so observers only receive locations
     * delivered after this call.
     */
    fun resetLastValue() {
        value = null
    }
}
