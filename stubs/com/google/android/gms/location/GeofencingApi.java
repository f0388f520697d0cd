/* Stand-in for Google Play services' GeofencingApi (Play services are not served here): keeps the fences it is
 * given per PendingIntent, reports success, and when the location set through
 * FusedLocationProviderApi.setMockLocation enters a fence, sends that fence's PendingIntent with an intent that
 * GeofencingEvent.fromIntent reads, as the real service would. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingApi {

    private static final String TAG = "GeofencingApi";

    private final Map<PendingIntent, List<Geofence>> mGeofences = new HashMap<>();
    private final Set<Geofence> mInside = new HashSet<>();
    private Context mContext;

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        mContext = client.getContext();
        List<Geofence> fences = mGeofences.get(pendingIntent);
        if (fences == null) {
            fences = new ArrayList<>();
            mGeofences.put(pendingIntent, fences);
        }
        for (Geofence geofence : request.getGeofences()) {
            // A fence with the same request id replaces the old one.
            for (Iterator<Geofence> it = fences.iterator(); it.hasNext(); ) {
                Geofence old = it.next();
                if (old.getRequestId().equals(geofence.getRequestId())) {
                    it.remove();
                    mInside.remove(old);
                }
            }
            fences.add(geofence);
        }
        update(LocationServices.FusedLocationApi.getLastLocation(client),
                (request.getInitialTrigger() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0);
        // Always succeeds, while Play services can fail, as with GEOFENCE_TOO_MANY_GEOFENCES past
        // 100 fences.
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        List<Geofence> removed = mGeofences.remove(pendingIntent);
        if (removed != null) {
            mInside.removeAll(removed);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /**
     * Marks which fences the location lies in and, if notify is set, sends an ENTER transition for
     * each newly entered fence that asked for it.
     */
    synchronized void update(Location location, boolean notify) {
        if (location == null) {
            return;
        }
        for (Map.Entry<PendingIntent, List<Geofence>> entry : mGeofences.entrySet()) {
            ArrayList<String> entered = new ArrayList<>();
            for (Geofence geofence : entry.getValue()) {
                Geofence.Builder.Fence fence = (Geofence.Builder.Fence) geofence;
                if (!fence.contains(location)) {
                    // Leaving a fence sends no EXIT event, unlike Play services.
                    mInside.remove(fence);
                } else if (mInside.add(fence) && (fence.mTransitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(fence.getRequestId());
                }
            }
            if (notify && !entered.isEmpty()) {
                Intent event = new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, entered);
                try {
                    // Sent at once on the calling thread, where Play services sends later.
                    entry.getKey().send(mContext, 0, event);
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "Geofence PendingIntent was cancelled", e);
                }
            }
        }
    }
}
