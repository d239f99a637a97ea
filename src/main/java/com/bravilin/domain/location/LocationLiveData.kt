/*
 * A process-wide LiveData streams fused-provider locations while it has active observers. onActive
 * starts updates only when fine location is granted, and onInactive removes them. The callback
 * publishes the newest fix of each result as the value. The locationObserving flag stops
 * requestLocationUpdates, which LocationManager also calls directly, from registering the callback
 * twice.
 */
package com.bravilin.domain.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices

class LocationLiveData(private val appContext: Context) : LiveData<Location>() {

    companion object {
        /**
         * Updates are requested every 3000 ms, and at most every 1500 ms. isValidLocation rejects
         * fixes older than 3 minutes or with an accuracy radius above 1000 metres.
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

    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(appContext)
    }

    private val locationRequest: LocationRequest by lazy {
        LocationRequest.create().apply {
            setInterval(LOCATION_UPDATE_INTERVAL)
            setFastestInterval(LOCATION_UPDATE_INTERVAL / 2)
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val location = locationResult.getLastLocation()
            // Setting value dispatches the fix to active observers and replaces any earlier one.
            value = location
        }
    }

    fun isLocationPermissionEnabled() =
        ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    override fun onActive() {
        super.onActive()
        try {
            // Without permission it returns silently, and observers get nothing until updates are
            // requested again.
            if (!isLocationPermissionEnabled())
                return
            requestLocationUpdates()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private var locationObserving = false

    override fun onInactive() {
        super.onInactive()
        // Clearing the flag lets the next onActive or requestLocationUpdates register the callback
        // again.
        locationObserving = false
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    fun requestLocationUpdates() {
        try {
            if (!locationObserving) {
                locationObserving = true
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
            }
        } catch (throwable: Throwable) {
            // Clearing the flag on failure lets a later call retry.
            locationObserving = false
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
