/* Stand-in for Google Play services' Geofence (Play services are not served here): a circular region with a
 * request id and the transitions it reports. */
package com.google.android.gms.location;

import android.location.Location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {

        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            // Fences never expire here.
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * build() checks nothing here and always returns a fence, unlike Play services, which
         * throws IllegalArgumentException when the request id, the circular region, the transition
         * types or the expiration duration was never set.
         */
        public Geofence build() {
            return new Fence(this);
        }

        static final class Fence implements Geofence {

            private final String mRequestId;
            private final double mLatitude;
            private final double mLongitude;
            private final float mRadius;
            final int mTransitionTypes;

            private Fence(Builder builder) {
                mRequestId = builder.mRequestId;
                mLatitude = builder.mLatitude;
                mLongitude = builder.mLongitude;
                mRadius = builder.mRadius;
                mTransitionTypes = builder.mTransitionTypes;
            }

            @Override
            public String getRequestId() {
                return mRequestId;
            }

            boolean contains(Location location) {
                float[] distance = new float[1];
                Location.distanceBetween(mLatitude, mLongitude, location.getLatitude(), location.getLongitude(), distance);
                return distance[0] <= mRadius;
            }

            @Override
            public String toString() {
                return "Geofence[" + mRequestId + " " + mLatitude + "," + mLongitude + " r=" + mRadius + "]";
            }
        }
    }
}
