// Stand-in for com.google.android.gms.location.GeofencingEvent of Play services location: reads the
// transition (or error) that the stand-in GeofencingClient put into the PendingIntent it sent.
package com.google.android.gms.location;

import android.content.Intent;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

    private final int mErrorCode;
    private final int mTransition;

    private GeofencingEvent(int errorCode, int transition) {
        mErrorCode = errorCode;
        mTransition = transition;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1));
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }
}
