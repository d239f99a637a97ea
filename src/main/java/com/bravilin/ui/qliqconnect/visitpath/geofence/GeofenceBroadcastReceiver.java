package com.bravilin.ui.qliqconnect.visitpath.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the geofence transitions of the visit geofence and hands them to
 * GeofenceTransitionsJobIntentService, which does the work off the main thread.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceTransitionsJobIntentService.Companion.enqueueWork(context, intent);
    }
}
