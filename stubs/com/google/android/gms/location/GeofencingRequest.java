/* Stand-in for Google Play services' GeofencingRequest (Play services are not served here): the fences to add
 * and the initial trigger. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

    private final List<Geofence> mGeofences;
    private final int mInitialTrigger;

    private GeofencingRequest(Builder builder) {
        mGeofences = builder.mGeofences;
        mInitialTrigger = builder.mInitialTrigger;
    }

    public List<Geofence> getGeofences() {
        return mGeofences;
    }

    public int getInitialTrigger() {
        return mInitialTrigger;
    }

    public static final class Builder {

        private final List<Geofence> mGeofences = new ArrayList<>();
        private int mInitialTrigger;

        public Builder setInitialTrigger(int initialTrigger) {
            mInitialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            mGeofences.addAll(geofences);
            return this;
        }

        /**
         * build() accepts an empty fence list here, whereas Play services throws
         * IllegalArgumentException when no geofence was added.
         */
        public GeofencingRequest build() {
            return new GeofencingRequest(this);
        }
    }
}
