// Stand-in for com.google.android.gms.location.LocationCallback of Play services location:
// receives the locations that FusedLocationProviderClient delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
