/*
 * Drives app-level tracking through the shared LocationLiveData and QliqLocationService. Starting
 * adds a forever observer that stores each non-null fix, requests updates on the disk IO executor
 * and starts the service. Stopping clears the flag, removes the observer and stops the service.
 */
package com.bravilin.domain.location

import android.app.Application
import android.content.Intent
import android.location.Location

import androidx.lifecycle.Observer

import com.bravilin.QliqPreferences
import com.bravilin.services.AsyncManager

class LocationManager(val application: Application) {

    private val locationLiveData = LocationLiveData.getInstance(application)

    @Volatile
    private var locationObserving = false

    private var lastLocation: Location? = null

    private val locationObserver = Observer<Location?> { location ->
        location?.let {
            lastLocation = location
        }
    }

    fun startLocationUpdate() {
        try {
            if (!locationObserving) {
                locationObserving = true
                locationLiveData.observeForever(locationObserver)
            }
            AsyncManager.getInstance().diskIO().execute {
                // The flag is read again after the 300 ms pause, so a stopLocationUpdate called in
                // between cancels the request.
                Thread.sleep(300)
                if (locationObserving)
                    locationLiveData.requestLocationUpdates()
            }
            // The service is started on every call, even when already observing.
            application.startService(Intent(application, QliqLocationService::class.java))
        } catch (ignore: Throwable) {

        }
    }

    fun startLocationUpdateIfNeed() {
        // Starts only when the stored visit-path state is positive.
        if (QliqPreferences.getVisitPathState() > 0) {
            startLocationUpdate()
        }
    }

    fun stopLocationUpdate() {
        try {
            locationObserving = false
            locationLiveData.removeObserver(locationObserver)
            application.stopService(Intent(application, QliqLocationService::class.java))
        } catch (ignore: Throwable) {
        }
    }
}
