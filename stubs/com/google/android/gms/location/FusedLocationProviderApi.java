/* Stand-in for Google Play services' FusedLocationProviderApi (Play services are not served here): there is no
 * location source; a caller (a test, or the start) sets the location with setMockLocation, which also drives
 * the geofences. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {

    private volatile Location mLastLocation;

    /**
     * Returns the last location set through setMockLocation, or null if none was set.
     */
    public Location getLastLocation(GoogleApiClient client) {
        return mLastLocation;
    }

    /**
     * No setMockMode call is needed first, unlike Play services.
     */
    public PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) {
        mLastLocation = location;
        LocationServices.GeofencingApi.update(location, true);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
