// Stand-in for com.google.android.gms.location.GeofencingClient of Play services location (whose
// client needs the Google Play services app). While geofences are registered it listens to
// android.location.LocationManager's GPS provider; when a location crosses a geofence's circle in
// a direction the geofence asks for (or the first location lies on the side the request's initial
// trigger names) it sends the geofence's PendingIntent with the transition, which GeofencingEvent
// reads back.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class GeofencingClient {

    /** One geofence as registered, with the side of it the last location was on. */
    private static final class Registered {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        int initialTrigger;
        /** 0 until a location is seen, then ENTER (inside) or EXIT (outside). */
        int side;

        Registered(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    private static final List<Registered> REGISTERED = new ArrayList<>();
    private static LocationListener sListener;

    private final Context mContext;

    GeofencingClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        try {
            synchronized (REGISTERED) {
                for (Geofence geofence : request.geofences) {
                    for (int i = REGISTERED.size() - 1; i >= 0; i--) {
                        if (REGISTERED.get(i).geofence.requestId.equals(geofence.requestId)) {
                            REGISTERED.remove(i);
                        }
                    }
                    // Any number of geofences is kept here, unlike Play services, which allows 100
                    // per app and otherwise fails with GEOFENCE_TOO_MANY_GEOFENCES.
                    REGISTERED.add(new Registered(geofence, pendingIntent, request.initialTrigger));
                }
                listen();
            }
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            for (int i = REGISTERED.size() - 1; i >= 0; i--) {
                if (REGISTERED.get(i).pendingIntent.equals(pendingIntent)) {
                    REGISTERED.remove(i);
                }
            }
            listen();
        }
        return Tasks.forResult(null);
    }

    /** Listens while any geofence is registered; must hold REGISTERED. */
    private void listen() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (REGISTERED.isEmpty()) {
            if (sListener != null) {
                manager.removeUpdates(sListener);
                sListener = null;
            }
            return;
        }
        if (sListener == null) {
            sListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    check(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                // Turning the provider off leaves the geofences registered, unlike Play services,
                // which drops them all and reports GEOFENCE_NOT_AVAILABLE.
                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Only GPS fixes are used, with no minimum time or distance, for as long as any
            // geofence is registered. Play services geofencing draws on its fused locations
            // instead.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, sListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                check(last);
            }
        }
    }

    private void check(Location location) {
        List<Registered> fired = new ArrayList<>();
        List<Integer> transitions = new ArrayList<>();
        synchronized (REGISTERED) {
            long now = SystemClock.elapsedRealtime();
            for (int i = REGISTERED.size() - 1; i >= 0; i--) {
                Registered registered = REGISTERED.get(i);
                Geofence geofence = registered.geofence;
                if (geofence.expiresAt != Geofence.NEVER_EXPIRE && now > geofence.expiresAt) {
                    REGISTERED.remove(i);
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(geofence.latitude, geofence.longitude,
                        location.getLatitude(), location.getLongitude(), distance);
                int side = distance[0] <= geofence.radius
                        ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                boolean report = registered.side == 0
                        ? (registered.initialTrigger & side) != 0
                        : registered.side != side;
                registered.side = side;
                if (report && (geofence.transitionTypes & side) != 0) {
                    fired.add(registered);
                    transitions.add(side);
                }
            }
            if (REGISTERED.isEmpty()) {
                listen();
            }
        }
        for (int i = 0; i < fired.size(); i++) {
            // Each firing geofence gets its own intent that holds only the transition. Play
            // services sends one intent for geofences crossed together and adds them and the
            // triggering location.
            Intent intent = new Intent();
            intent.putExtra(GeofencingEvent.EXTRA_TRANSITION, transitions.get(i));
            try {
                fired.get(i).pendingIntent.send(mContext, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                synchronized (REGISTERED) {
                    REGISTERED.remove(fired.get(i));
                }
            }
        }
    }
}
