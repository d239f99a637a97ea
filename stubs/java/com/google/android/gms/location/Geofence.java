// Stand-in for com.google.android.gms.location.Geofence of Play services location: a circular
// region and the transitions out of (or into) it that GeofencingClient reports.
package com.google.android.gms.location;

public class Geofence {

    public static final long NEVER_EXPIRE = -1L;
    static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    /** Expiry time on the elapsed-realtime clock, or NEVER_EXPIRE. */
    final long expiresAt;
    final int transitionTypes;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expiresAt = builder.duration < 0 ? NEVER_EXPIRE
                : android.os.SystemClock.elapsedRealtime() + builder.duration;
        transitionTypes = builder.transitionTypes;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long duration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            duration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Nothing is checked here, unlike Play services, whose build throws
         * IllegalArgumentException when the request id, region or transition types are unset.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
