// Stand-in for com.google.android.gms.location.LocationServices of Play services location
// (com.google.android.gms:play-services-location, whose clients need the Google Play services app,
// which Robolectric lacks): clients that hand on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
